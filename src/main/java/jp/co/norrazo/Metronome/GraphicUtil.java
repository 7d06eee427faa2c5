/*
 * Loads bitmap resources into OpenGL ES 1.0 textures and draws tinted, textured quads centred on a
 * point, including digits taken from the cells of a number sheet. Every draw goes through
 * drawQuad. It enables texturing and the vertex and texture-coordinate arrays, draws, and then
 * disables them again, so the caller's GL state is left with them off.
 */
package jp.co.norrazo.Metronome;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GraphicUtil {
	public static int loadTexture(GL10 gl, Resources r, int resId){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turns off density scaling, so the texture keeps the image's own pixel size.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(r, resId, options);
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// texImage2D has already copied the pixels into GL, so the bitmap can be freed here, and
		// the returned name is what later draws bind.
		bitmap.recycle();
		return textures[0];
	}
	public static void drawTexture(GL10 gl, float x, float y, float width, float height, int texture, float r, float g, float b, float a){
		drawQuad(gl, x, y, width, height, texture, 0f, 0f, 1f, r, g, b, a);
	}
	// the num sheet is a 4x4 grid: cells 0-9 are the digits, cell 10 the mark after them.
	public static void drawNumber(GL10 gl, float x, float y, float width, float height, int texture, int number, float r, float g, float b, float a){
		drawQuad(gl, x, y, width, height, texture, number % 4 * 0.25f, number / 4 * 0.25f, 0.25f, r, g, b, a);
	}
	// number as figures digits with leading zeros, most significant first, the group centred at x.
	public static void drawNumbers(GL10 gl, float x, float y, float width, float height, int texture, int number, int figures, float r, float g, float b, float a){
		if(figures == 0) return;
		// Worked example: number 7, figures 2, x 1.30, width 0.10 first recurses to draw 0 centred
		// at 1.25, then draws 7 centred at 1.35; digits above the requested count are dropped by
		// the divisions.
		drawNumbers(gl, x - width / 2, y, width, height, texture, number / 10, figures - 1, r, g, b, a);
		drawNumber(gl, x + width * (figures - 1) / 2, y, width, height, texture, number % 10, r, g, b, a);
	}
	private static void drawQuad(GL10 gl, float x, float y, float width, float height, int texture, float u, float v, float size, float r, float g, float b, float a){
		// The vertices go top-left, top-right, bottom-left, bottom-right, so the triangle strip
		// forms two triangles covering the rectangle, with the cell corner (u, v) on the top-left.
		float left = x - width / 2, right = x + width / 2, top = y + height / 2, bottom = y - height / 2;
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer(left, top, right, top, left, bottom, right, bottom));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer(u, v, u + size, v, u, v + size, u + size, v + size));
		gl.glColor4f(r, g, b, a);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
	private static FloatBuffer buffer(float... values){
		// GL reads these floats straight from memory, so the buffer must be direct and in native
		// byte order, at 4 bytes per float; resetting the position makes GL read from the first
		// value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
