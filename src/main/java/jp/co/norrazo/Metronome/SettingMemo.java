/*
 * Keeps the settings as one string in a private file named settings.txt. save overwrites the file;
 * load reads it back, and stores and returns the default 120_4_1 when the file is missing,
 * unreadable or not three underscore-separated parts.
 */
package jp.co.norrazo.Metronome;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class SettingMemo {
	private static final String FILE_NAME="settings.txt";

	public static boolean save(Context con,String str){
		try {
			// MODE_PRIVATE without append replaces any earlier contents.
			OutputStream outputStream =
			    con.openFileOutput(FILE_NAME,
			                  Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(
					new OutputStreamWriter(outputStream, "UTF-8"));
			writer.append(str);
			writer.close();
			// PrintWriter keeps a failed write or close for checkError.
			return !writer.checkError();
		} catch (IOException e) {
		}

		// the file could not be opened.
		return false;
	}
	public static String load(Context con){
		String status ="";
		try {
			InputStream stream =
			    con.openFileInput(FILE_NAME);
			BufferedReader br = 
				new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String wk;
			while (null != (wk = br.readLine())) {
			    // Lines are joined with no separator, so line breaks in a saved string are lost.
			    status += wk;
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// fall back to defaults (bpm_beat_divides) when nothing valid was stored
		if (status == "" || status.split("_").length != 3){
			// split drops trailing empty parts, so "120_4_" gives two parts and is replaced by
			// these defaults.
			status = "120_4_1";
			// Stored so that the next load finds valid values.
			save(con,status);
		}
		return status;
	}
}
