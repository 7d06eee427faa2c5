/*
 * Checks MyRenderer's drawing and GraphicUtil.drawNumbers without a GL surface. Both are given a
 * proxy GL10 that hands out texture names and records each quad as its bound texture, its left
 * edge and the top-left corner of its texture cell.
 */
package jp.co.norrazo.Metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyRendererTest {
	private final List<String> quads = new ArrayList<>();
	private int textures, bound;
	/**
	 * left is the first vertex's x, which drawQuad sets to the quad's left edge; angle is the last
	 * rotation passed.
	 */
	private float left, angle;
	private FloatBuffer coords;

	// stands in for the GL surface, which cannot run here: it names textures and records each quad drawn.
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
		switch(method.getName()){
		case "glGenTextures": ((int[])args[1])[0] = ++textures; break;
		case "glBindTexture": bound = (Integer)args[1]; break;
		case "glViewport": quads.add("viewport " + Arrays.toString(args)); break;
		case "glRotatef": angle = (Float)args[0]; break;
		case "glVertexPointer": left = ((FloatBuffer)args[3]).get(0); break;
		case "glTexCoordPointer": coords = (FloatBuffer)args[3]; break;
		case "glDrawArrays": quads.add(String.format("%d at %.2f cell %.2f,%.2f", bound, left, coords.get(0), coords.get(1))); break;
		}
		return null;
	});

	@Test
	public void drawsTheSwingingNeedleOverTheBody() throws Exception {
		MyRenderer renderer = new MyRenderer(RuntimeEnvironment.getApplication());
		renderer.onSurfaceChanged(gl, 800, 480);
		assertEquals(4, textures);
		renderer.onDrawFrame(gl);
		renderer.startMove(120, System.currentTimeMillis());
		Thread.sleep(50);
		quads.clear();
		renderer.onDrawFrame(gl);
		// The needle is expected to have turned at least 0.24 degrees per millisecond over the 50
		// ms slept, and no more than 60 degrees.
		assertTrue("angle " + angle, angle >= 0.24f * 50 && angle <= 60);
		// Cell 0.50,0.50 is number 10, since 10 % 4 = 2 and 10 / 4 = 2, each times 0.25.
		assertEquals(Arrays.asList("viewport [40, 0, 720, 480]",
				"2 at -1.50 cell 0.00,0.00", "3 at -1.00 cell 0.00,0.00", "4 at -1.00 cell 0.00,0.00",
				"1 at 1.20 cell 0.00,0.00", "1 at 1.30 cell 0.00,0.00", "1 at 1.40 cell 0.50,0.50"), quads);
	}

	@Test
	public void drawsNumbersWithLeadingZerosMostSignificantFirst(){
		GraphicUtil.drawNumbers(gl, 1.30f, -0.90f, 0.10f, 0.10f, 1, 7, 2, 1f, 1f, 1f, 1f);
		// Digit 0, centred at 1.25, has its left edge at 1.20; 7 sits in column 3, row 1, so its
		// cell starts at 0.75,0.25.
		assertEquals(Arrays.asList("1 at 1.20 cell 0.00,0.00", "1 at 1.30 cell 0.75,0.25"), quads);
	}
}
