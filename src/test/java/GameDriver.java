/*
 * Starts the MIDlet once and keeps its canvas suspended, so the canvas's own thread never runs a
 * frame and the tests advance the game by calling frame and keyPressed directly. Helpers built on
 * these step until a screen id or a frame of the current screen is reached, and fail the test when
 * their limit runs out. Private screen fields are read and written by reflection. The navigation
 * helpers (titleMenu, management, toSink, statsToManagement) encode how many frames and keys each
 * screen needs before it takes input.
 */
import javax.microedition.lcdui.Display;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet headless in MicroEmulator (once per JVM: Maven forks one for each test class)
 * and drives its real canvas: the tests run the frames and press the keys.
 */
public abstract class GameDriver
{
	/**
	 * Key codes as the canvas receives them; number keys arrive as their character codes, so 48 is
	 * 0, 49 to 57 are 1 to 9, and 35 is #.
	 */
	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	static GameCanvas canvas;

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		if (canvas != null)
			return;
		// Records are kept in memory, so nothing stored outlives the JVM.
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "dish"});
		while (canvas == null)
		{
			Thread.sleep(50);
			// Polls every 50 ms until the MIDlet has made its canvas current.
			canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
		// While suspended, the canvas thread only sleeps, so every frame here comes from a test
		// call.
		canvas.suspended = true;
		org.junit.Assert.assertTrue("the MIDlet starts on the title", canvas.screen instanceof TitleScreen);
	}

	static void frames(int count)
	{
		for (int i = 0; i < count; i++)
			canvas.frame();
	}

	static void key(int code)
	{
		// Each key is followed by one frame, so the screen acts on it before the next key.
		canvas.keyPressed(code);
		canvas.frame();
	}

	// Runs frames until the screen with this id is built; fails after max frames.
	static void untilScreen(int id, int max)
	{
		for (int i = 0; i < max && GameProgress.screenCode != id; i++)
			canvas.frame();
		org.junit.Assert.assertEquals("screen", id, GameProgress.screenCode);
	}

	static int frameOf()
	{
		// The frame of the current screen, shared as a static of BaseScreen2.
		return BaseScreen2.frame;
	}

	// A fresh title screen, driven through the splash, the studio intro and the pan to its menu.
	static TitleScreen titleMenu()
	{
		canvas.showScreen(0);
		frames(32);
		key(FIRE);
		key(FIRE);
		key(FIRE);
		frames(25);
		org.junit.Assert.assertEquals(4, frameOf());
		return (TitleScreen) canvas.screen;
	}

	// Moves the title menu's highlight down to item and confirms it.
	static void chooseTitleItem(int item)
	{
		for (int i = 0; i < item; i++)
			key(DOWN);
		key(FIRE);
		frames(3);
	}

	static Object get(Object owner, String name) throws Exception
	{
		// getDeclaredField finds only the fields declared on the owner's own class, not inherited
		// ones.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception
	{
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	// Runs frames until the current screen's frame is f, and one frame of it; fails after max.
	static void untilFrame(int f, int max)
	{
		for (int i = 0; i < max && frameOf() != f; i++)
			canvas.frame();
		org.junit.Assert.assertEquals("frame", f, frameOf());
		// The extra call runs frame f once, so its step has happened on return. With max 0, as
		// toSink uses it, this only checks the frame and runs it.
		canvas.frame();
	}

	// Presses key, one a frame, until the screen with this id is built; fails after max presses.
	static void pressUntilScreen(int code, int id, int max)
	{
		for (int i = 0; i < max && GameProgress.screenCode != id; i++)
			key(code);
		org.junit.Assert.assertEquals("screen", id, GameProgress.screenCode);
	}

	// The management screen, past its intro and its save notice, on the save page.
	static void management()
	{
		canvas.showScreen(66);
		untilFrame(2, 60);
		frames(10);
	}

	// Ends a story scene with the right soft key, runs its stats screen and leaves it with a key.
	static void statsToManagement()
	{
		for (int i = 0; i < 60 && frameOf() != 2; i++)
			key(RIGHT_SOFT);
		org.junit.Assert.assertEquals("the stats screen", 2, frameOf());
		frames(60);
		pressUntilScreen(FIRE, 66, 100);
	}

	static WashScreen wash()
	{
		return (WashScreen) canvas.screen;
	}

	// A work day, mission or challenge built as the management screen builds it.
	static WashScreen startRound(int mode)
	{
		GameProgress.mode = mode;
		GameProgress.resumePending = false;
		canvas.showScreen(88);
		return wash();
	}

	// From a new round to the sink phase, past the bars, any intro event and the countdown.
	static void toSink()
	{
		// On frame 101, an intro event, fire is pressed; on any other frame the code 5000 is sent,
		// one press and one frame each time.
		for (int i = 0; i < 400 && frameOf() != 1; i++)
			key(frameOf() == 101 ? FIRE : 5000);
		untilFrame(1, 0);
	}

	static byte[] cells() throws Exception
	{
		return (byte[]) get(wash(), "slotState");
	}

	// Soap, then scrubs every dirty cell of the dish in the sink clean (item pieces stay).
	static void scrubClean() throws Exception
	{
		key(35);
		// Cells holding 1 or 2 are dirty. Soap is refilled with # whenever it runs out, and key 49
		// + cell scrubs that cell, so 51 scrubs cell 2.
		for (int cell = 0; cell < 9; cell++)
			while (cells()[cell] == 1 || cells()[cell] == 2)
			{
				if (wash().getSoapCount() == 0)
					key(35);
				key(49 + cell);
			}
	}
}
