/*
 * Draws an animated metronome with OpenGL ES 1.x: a body image, a pendulum hand turned by the
 * angle theta about a fixed pivot, the hand's centre cap and a frames-per-second counter.
 * GLSurfaceView calls onSurfaceChanged, which fits a centred 3:2 viewport and loads the textures,
 * and then onDrawFrame every frame, which resets the projection and calls renderMain. renderMain
 * advances theta through tickTheta from the wall-clock time since the last tick, draws, then
 * sleeps in fpsManage to hold the frame rate. startMove, stopMove and setZero change the shared
 * theta and direction under the same lock that tickTheta uses.
 */
package jp.co.norrazo.Metronome;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer {

	private Context mContext;
	private int mWidth;
	private int mHeight;
	private int h_offst;
	private int w_offset;
	private int body,hari,hariCenter;
	private float theta;
	/**
	 * Swing direction: 1 or -1 while moving, and 0 when stopped, which makes tickTheta ease theta
	 * back to zero.
	 */
	private int vector;
	private int flamesPerSecond;
	/**
	 * Degrees of hand travel per millisecond.
	 */
	private float rPerMsec;
	
	private int flamesInSec = 0;
	private int fps = 0;
	private long fpsCountStartTime,beforeSleepTime,renderTime;
	private long lastUpdateTime;
	private long goFirstMsec = -80;
	
	private int numberTexture;
	
	public MyRenderer(Context con){
		fpsCountStartTime = System.currentTimeMillis();
		renderTime=0;
		beforeSleepTime = 0;
		mContext = con;
		changeFlamerate(30);
	}
	// set flamerate manualy.
	public void changeFlamerate(int flames){
		this.flamesPerSecond = flames;
	}
	// set bpm
	public void setBeat(int beat){
		// Stops motion; startMove sets the direction again after this call.
		vector = 0;
		float r_bps = beat/60f;
		// 0.12 turns beats per second into degrees per millisecond: at 120 bpm, 2 beats/s × 0.12 =
		// 0.24 degrees/ms, so one 500 ms beat moves the hand 120 degrees, one full travel from -60
		// to 60.
		this.rPerMsec = r_bps*0.12f;
	}
	// theta calculate
	public synchronized void tickTheta(){
		long now = System.currentTimeMillis();
		// Elapsed milliseconds since the previous tick, so the angle follows real time rather than
		// the frame count.
		long sa = now - this.lastUpdateTime;
		if(vector!=0){
			// 240 degrees is a whole swing there and back.
			this.theta += this.rPerMsec*sa % 240*vector;
			// An overshoot is reflected back from each end it passes and the swing reverses each time,
			// e.g. 62 becomes 58 moving the other way.
			while(this.theta > 60f || this.theta < -60f){
				if(this.theta >= 60f){
					this.theta = 60 - (this.theta-60);
					this.vector = -vector;
				} else if (this.theta <= -60f){
					this.theta = -60 - (this.theta+60);
					this.vector = -vector;				
				}
			}
		} else {
			// Stopped: theta steps 3 degrees per frame toward 0 and snaps to 0 once inside ±3, the
			// state isStandby checks for.
			if(this.theta > 3f) this.theta -= 3f;
			else if(this.theta < -3f) this.theta += 3f;
			else this.theta = 0f;
		}
		this.lastUpdateTime = now;
	}
	// offset theta by the time elapsed since the event.
	public synchronized void setZero(long tm){
		// How long ago the start event happened; theta is advanced by that time so a late start
		// stays in step with the beat.
		this.goFirstMsec = System.currentTimeMillis() - tm;
		this.theta = this.rPerMsec*this.goFirstMsec*vector;
	}
	// start metronome
	public synchronized void startMove(int beat,long tm){
		// setBeat clears vector, so the direction must be set after it, and setZero needs both
		// rPerMsec and vector already set.
		setBeat(beat);
		this.theta = 0f;
		this.vector = 1;		
		setZero(tm);
	}
	// get theta
	private synchronized float getTheta(){
		return this.theta;
	}
	// stop metronome
	public synchronized void stopMove(){
		this.vector = 0;
	}
	// is metronome stoping
	public synchronized boolean isStandby(){
		return this.theta == 0f;
	}
	private void drawFlamesInSecond(GL10 gl){
		long nowTime = System.currentTimeMillis();
		// The shown count is refreshed about once a second with the frames counted over that
		// second.
		if(nowTime - this.fpsCountStartTime > 1000){
			this.fps = this.flamesInSec;
			this.flamesInSec = 0;
			this.fpsCountStartTime = nowTime;
		}
		this.flamesInSec++;
		GraphicUtil.drawNumbers(
				gl,
				1.30f,
				-0.90f,
				0.10f,
				0.10f,
				numberTexture,
				this.fps,2,
				1f,1f,1f,1f);
		GraphicUtil.drawNumber(
				gl,
				1.45f,
				-0.90f,
				0.10f,
				0.10f,
				numberTexture,
				10,
				 1f,1f,1f,1f);		
	}
	
	private void fpsManage(){
		if(this.flamesPerSecond > 0){
			this.renderTime = System.currentTimeMillis()-this.beforeSleepTime;
			this.beforeSleepTime = System.currentTimeMillis();
			// Sleeps in 10 ms steps until render time plus waiting reaches the frame budget,
			// 1000/30 = 33 ms at 30 fps in integer milliseconds.
			while(System.currentTimeMillis()-this.beforeSleepTime + this.renderTime < 1000/this.flamesPerSecond) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {}
			}	
			// the next frame's render time counts from here.
			this.beforeSleepTime = System.currentTimeMillis();
		}
	}
	public void renderMain(GL10 gl){
		this.tickTheta();

		gl.glEnable(GL10.GL_BLEND);
		GraphicUtil.drawTexture(gl, 0f, -0.04f, 3.0f, 2.0f, body, 1.0f, 1.0f, 1.0f, 1.0f);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
			// Applied to the vertices in reverse order, these three steps rotate the hand about
			// the pivot (0, -0.8375) rather than the origin.
			gl.glTranslatef(0f,-0.8375f,0f);
			gl.glRotatef(this.getTheta(),0,0,1);
			gl.glTranslatef(0f,0.8375f,0f);
			GraphicUtil.drawTexture(gl, 0f, 0f, 2.0f, 2.0f, hari, 1.0f, 1.0f, 1.0f, 1.0f);
		gl.glPopMatrix();
		// Drawn after the hand so the cap covers its pivot.
		GraphicUtil.drawTexture(gl, 0f, 0f, 2.0f, 2.0f, hariCenter, 1.0f, 1.0f, 1.0f, 1.0f);
		this.drawFlamesInSecond(gl);
		gl.glDisable(GL10.GL_BLEND);
		this.fpsManage();
	}
	
	public void touched(float base_x, float base_y){
		
	}
// ==================================== Handlers ================================================//
	public void onDrawFrame(GL10 gl) {
		// The projection is rebuilt every frame; its 3 by 2 unit box matches the 3:2 viewport from
		// onSurfaceChanged.
		gl.glViewport(w_offset, h_offst, mWidth, mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		gl.glOrthof(-1.50f,1.50f, -1.00f, 1.00f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		gl.glClearColor(0.0f,0.0f,0.0f,1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		this.renderMain(gl);
	}
	//画面サイズが設定/変更された際に呼ばれる
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int w=0,h=0;
		// Grows a 3:2 rectangle until it reaches either screen side: for 1280x720 the loop stops
		// at 1080x720, giving offsets 100 and 0.
		while(width>w&&height>h){
			w=w+3;h=h+2;
		}
		w_offset=(width-w)/2;
		h_offst=(height-h)/2;
		gl.glViewport(w_offset, h_offst, w, h);
		mWidth=w;mHeight=h;
		// Textures are loaded here, so every size change reloads them.
		loadTextures(gl);
	}
	
	//画面作成時やEGLコンテキストがロスト時に呼ばれる
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}
// ==================================== Handlers End ============================================//

	private void loadTextures(GL10 gl){
		this.numberTexture = GraphicUtil.loadTexture(gl, mContext.getResources(), R.drawable.num);
		this.body = GraphicUtil.loadTexture(gl, mContext.getResources(), R.drawable.body);
		this.hari = GraphicUtil.loadTexture(gl, mContext.getResources(), R.drawable.hari);
		this.hariCenter = GraphicUtil.loadTexture(gl, mContext.getResources(), R.drawable.haricenter);
	}
}
