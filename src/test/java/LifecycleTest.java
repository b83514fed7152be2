/*
 * Checks the MIDlet lifecycle on the shared canvas. A pause stops the frames of the canvas thread
 * and a resume goes on with the same screen; the title's quit entry ends the MIDlet. Sorting by
 * name runs the quit test last, since no test can run after it.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// The quit comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest extends GameDriver
{
	@Test
	public void aPauseStopsTheFramesAndAResumeGoesOnWhereTheGameWas() throws Exception
	{
		dish midlet = (dish) MIDletBridge.getCurrentMIDlet();
		BaseScreen2 screen = canvas.screen;
		// The canvas thread is let run here, the only test where the real loop makes the frames.
		canvas.suspended = false;
		midlet.pauseApp();
		assertTrue(canvas.suspended);
		int frame = frameOf();
		int tick = canvas.screen.tick;
		Thread.sleep(500);
		// tick is read before and after a 500 ms wait; it must not move while the MIDlet is
		// paused, and it must grow after the resume.
		assertEquals("no frames while paused", tick, canvas.screen.tick);
		midlet.startApp();
		assertFalse(canvas.suspended);
		Thread.sleep(500);
		assertSame("the same game goes on", screen, canvas.screen);
		assertEquals(frame, frameOf());
		assertTrue(canvas.screen.tick > tick);
		// Hands control back to the tests, so the loop makes no more frames.
		canvas.suspended = true;
	}

	@Test
	public void quitFromTheTitleEndsTheMidlet() throws Exception
	{
		titleMenu();
		// The sixth title entry, quit.
		chooseTitleItem(5);
		assertTrue(GameCanvas.quitRequested);
		// Waits up to 5 seconds (100 times 50 ms) for the loop to end and dish to clear its
		// instance.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() != null && !destroyed(); i++)
			Thread.sleep(50);
		assertTrue(destroyed());
	}

	static boolean destroyed() throws Exception
	{
		java.lang.reflect.Field field = dish.class.getDeclaredField("instance");
		field.setAccessible(true);
		return field.get(null) == null;
	}
}
