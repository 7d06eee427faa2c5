/*
 * Runs a metronome screen whose tempo, beats per bar and divisions per beat are shown, stored
 * through SettingMemo and changed by a seek bar and buttons. Every change ends in changed(), which
 * reads the tempo from the seek bar, refreshes the text, saves the setting and restarts playback
 * if it is running. While running, run() plays one tone per division on the main Handler and
 * reposts itself, and start() and stop() also drive the GL renderer's swing and an ongoing
 * notification.
 */
package jp.co.norrazo.Metronome;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class MetronomeActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Runnable {
	private GLSurfaceView glView;
	private MyRenderer renderer;
	private NotificationController notification;
	private ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
	private Handler handler = new Handler();
	private SeekBar bpmSeekBar;
	/**
	 * bpm mirrors the seek bar, beat and divides are kept at 1 or more, and clicks counts the
	 * divisions played since the last start.
	 */
	private int bpm, beat, divides, clicks;
	private long startUptime;
	private boolean running;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		renderer = new MyRenderer(this);
		glView = new GLSurfaceView(this);
		glView.setRenderer(renderer);
		((ViewGroup)findViewById(R.id.relativeForGL)).addView(glView);
		notification = new NotificationController(this, R.drawable.icon, getString(R.string.app_name));
		notification.setONGOING_EVENT();
		notification.setNO_CLEAR();
		// bpm_beat_divides
		String[] memo = SettingMemo.load(this).split("_");
		beat = Integer.parseInt(memo[1]);
		divides = Integer.parseInt(memo[2]);
		bpmSeekBar = findViewById(R.id.bpmSeekBar);
		// The listener is attached only after this, so this call does not trigger changed(); the
		// explicit changed() at the end fills bpm and the views.
		bpmSeekBar.setProgress(Integer.parseInt(memo[0]));
		bpmSeekBar.setOnSeekBarChangeListener(this);
		for(int id : new int[]{R.id.minusBtn, R.id.pulsBtn, R.id.beatMinus, R.id.beatPlus, R.id.devidMinus, R.id.devidPlus, R.id.startBtn}){
			findViewById(id).setOnClickListener(this);
		}
		changed();
	}
	public void onClick(View v){
		switch(v.getId()){
		// the seek bar keeps the tempo in its range and reports the change.
		case R.id.minusBtn: bpmSeekBar.setProgress(bpm - 1); return;
		case R.id.pulsBtn: bpmSeekBar.setProgress(bpm + 1); return;
		case R.id.beatMinus: beat = Math.max(1, beat - 1); break;
		case R.id.beatPlus: beat++; break;
		case R.id.devidMinus: divides = Math.max(1, divides - 1); break;
		case R.id.devidPlus: divides++; break;
		case R.id.startBtn: if(running) stop(); else start(); return;
		}
		changed();
	}
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		changed();
	}
	public void onStartTrackingTouch(SeekBar seekBar){}
	public void onStopTrackingTouch(SeekBar seekBar){}
	private void changed(){
		bpm = bpmSeekBar.getProgress();
		((TextView)findViewById(R.id.bpmView)).setText(String.valueOf(bpm));
		((TextView)findViewById(R.id.beatView)).setText(String.valueOf(beat));
		((TextView)findViewById(R.id.devidView)).setText(String.valueOf(divides));
		SettingMemo.save(this, bpm + "_" + beat + "_" + divides);
		if(running) start();
	}
	private void start(){
		// Removing any pending click first stops a restart caused by a settings change from
		// running two chains at once; calling run() directly plays the first click immediately.
		handler.removeCallbacks(this);
		running = true;
		clicks = 0;
		startUptime = SystemClock.uptimeMillis();
		renderer.startMove(bpm, System.currentTimeMillis());
		notification.showNotification(getString(R.string.app_name), getString(R.string.tempo) + " " + bpm + ", " + getString(R.string.beat) + " " + beat + ", " + getString(R.string.divides) + " " + divides);
		run();
	}
	private void stop(){
		running = false;
		handler.removeCallbacks(this);
		renderer.stopMove();
		notification.clearNotification();
	}
	// one click; each click's time counts from the start, so the clicks do not drift.
	public void run(){
		// This is the planned uptime of this click: at 90 bpm with 1 division the clicks fall at
		// 0, 666, 1333 and 2000 ms after the start. setZero gets this planned moment even when the
		// handler runs late.
		long at = startUptime + clicks * 60000L / (bpm * divides);
		// the renderer counts in wall-clock time.
		if(clicks % divides == 0) renderer.setZero(System.currentTimeMillis() - (SystemClock.uptimeMillis() - at));
		// With beat 2 and divides 2, clicks 0 to 4 give the bar accent, a division, a beat, a
		// division and the next accent.
		tone.startTone(clicks % (beat * divides) == 0 ? ToneGenerator.TONE_DTMF_A : clicks % divides == 0 ? ToneGenerator.TONE_DTMF_1 : ToneGenerator.TONE_DTMF_0, 50);
		clicks++;
		handler.postAtTime(this, startUptime + clicks * 60000L / (bpm * divides));
	}
	@Override
	protected void onPause(){
		super.onPause();
		glView.onPause();
	}
	@Override
	protected void onResume(){
		super.onResume();
		glView.onResume();
	}
	@Override
	protected void onDestroy(){
		stop();
		// stop() has already removed the pending click, so run() cannot use the generator after it
		// is released.
		tone.release();
		super.onDestroy();
	}
}
