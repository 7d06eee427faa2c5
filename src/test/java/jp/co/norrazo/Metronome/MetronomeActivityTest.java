/*
 * Robolectric tests drive MetronomeActivity through its real views. They check what it shows, what
 * SettingMemo stores, the tones recorded by the shadow ToneGenerator and the posted notification.
 * The helpers join the three text views in the same bpm_beat_divides form the setting is stored
 * in, so screen and store compare as one string. Timed clicks play only when the test advances the
 * main looper.
 */
package jp.co.norrazo.Metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MetronomeActivityTest {
	private Activity start(String stored){
		// The setting is saved before the activity is built, because onCreate reads it; null
		// stores nothing, and the tests then expect 120_4_1.
		if(stored != null) SettingMemo.save(RuntimeEnvironment.getApplication(), stored);
		return Robolectric.buildActivity(MetronomeActivity.class).setup().get();
	}
	private String shown(Activity activity){
		return text(activity, R.id.bpmView) + "_" + text(activity, R.id.beatView) + "_" + text(activity, R.id.devidView);
	}
	private String text(Activity activity, int id){
		return ((TextView)activity.findViewById(id)).getText().toString();
	}
	private void click(Activity activity, int id, int times){
		for(int i = 0; i < times; i++) activity.findViewById(id).performClick();
	}

	@Test
	public void startShowsStoredSettingsOrDefaults(){
		Activity activity = start("90_3_2");
		assertEquals("90_3_2", shown(activity));
		assertEquals(90, ((SeekBar)activity.findViewById(R.id.bpmSeekBar)).getProgress());
		// A memo with only two fields is expected to fall back to the defaults.
		assertEquals("120_4_1", shown(start("7_7")));
	}

	@Test
	public void tempoFollowsSeekBarAndButtonsAndStopsAtOne(){
		Activity activity = start(null);
		((SeekBar)activity.findViewById(R.id.bpmSeekBar)).setProgress(60);
		click(activity, R.id.pulsBtn, 2);
		assertEquals("62_4_1", shown(activity));
		assertEquals("62_4_1", SettingMemo.load(activity));
		((SeekBar)activity.findViewById(R.id.bpmSeekBar)).setProgress(2);
		// From 2, the third press asks the seek bar for 0, and the test expects the tempo to stay
		// at 1.
		click(activity, R.id.minusBtn, 3);
		assertEquals("1_4_1", SettingMemo.load(activity));
	}

	@Test
	public void beatAndDividesStepAndStopAtOne(){
		Activity activity = start(null);
		// From the default beat of 4, three presses reach 1, so the fourth press checks the lower
		// clamp; divides goes from 1 to 3.
		click(activity, R.id.beatMinus, 4);
		click(activity, R.id.devidPlus, 2);
		assertEquals("120_1_3", shown(activity));
		click(activity, R.id.beatPlus, 1);
		// From 3 divisions, two presses reach 1, so the last press is clamped.
		click(activity, R.id.devidMinus, 3);
		assertEquals("120_2_1", SettingMemo.load(activity));
	}

	@Test
	public void startClicksAndSwingsUntilStop() throws Exception {
		Activity activity = start("120_2_2");
		MyRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		renderer.tickTheta(); // a frame of the GL host, which does not run here
		click(activity, R.id.startBtn, 1);
		// At 120 bpm with 2 divisions a click is due every 250 ms, so 1000 ms of looper time plays
		// the clicks at 0, 250, 500, 750 and 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		List<Integer> tones = new ArrayList<>();
		for(ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) tones.add(tone.type());
		int accent = ToneGenerator.TONE_DTMF_A, beat = ToneGenerator.TONE_DTMF_1, division = ToneGenerator.TONE_DTMF_0;
		assertEquals(Arrays.asList(accent, division, beat, division, accent), tones);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Tempo 120, Beat 2, Divides 2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
		// The renderer counts wall-clock time, which idling the looper does not move, so real time
		// has to pass before the swing can show.
		Thread.sleep(50);
		renderer.tickTheta();
		assertFalse(renderer.isStandby());

		click(activity, R.id.startBtn, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The count is still five because stop removed the pending click, so idling plays nothing
		// more.
		assertEquals(5, ShadowToneGenerator.getPlayedTones().size());
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		for(int i = 0; i < 20; i++) renderer.tickTheta();
		assertTrue(renderer.isStandby());
	}
}
