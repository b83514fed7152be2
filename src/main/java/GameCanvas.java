/*
 * Builds the shared game objects once, then runs a loop thread that steps the current screen one
 * frame at a time and swaps in whatever screen id that frame returns. Screens reach the shared
 * parts through the public statics. They all draw on one 176 by 208 off-screen image, which paint
 * copies to the display. frame and keyPressed are synchronized on the canvas, so a key is never
 * handled in the middle of a frame. The loop idles while suspended, and on quitRequested it stops
 * the music and quits the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas that starts the screens: it builds the shared parts, runs the frame loop, hands keys
 * on and switches screens by the id a screen passes to setValue (0 title, 66 management, 77
 * story scenes, 88 wash).
 */
public class GameCanvas extends Canvas implements Runnable
{
	public static GameProgress progress;
	public static LevelTable levelTable;
	public static TextWriter textWriter;
	public static Pointer pointer;
	public static MusicPlayer musicPlayer;
	public static DialogBox dialogBox;
	// The off-screen frame every screen draws on.
	public static Graphics graphics;
	public static boolean dirty;
	public static boolean stageRequested;
	public static boolean sceneChanged;
	public static boolean redrawRequested;
	public static boolean gameStarted;
	public static boolean quitRequested;
	// No frames run while the MIDlet is paused.
	public boolean suspended = true;
	BaseScreen2 screen;
	private Image frameImage;

	public GameCanvas(dish midlet)
	{
		setFullScreenMode(true);
		this.frameImage = Image.createImage(176, 208);
		// Set before the shared parts and the first screen are built, so any of them can draw on
		// it from the start.
		graphics = this.frameImage.getGraphics();
		progress = new GameProgress();
		levelTable = new LevelTable();
		textWriter = new TextWriter();
		pointer = new Pointer();
		musicPlayer = new MusicPlayer();
		dialogBox = new DialogBox();
		// Loaded before the title is built, so the title starts from the stored progress.
		GameProgress.load();
		showScreen(0);
		// The thread starts with suspended still true, so no frame runs until the MIDlet clears
		// it.
		new Thread(this).start();
	}

	void showScreen(int id)
	{
		// Only a story scene records where it came from; going from 66 to 77 leaves previousScreen
		// at 66.
		if (id == 77)
			GameProgress.previousScreen = GameProgress.screenCode;
		// screenCode changes even for an id with no case below, and the old screen object then
		// stays current.
		GameProgress.screenCode = id;
		switch (id)
		{
		case 0:
			this.screen = new TitleScreen();
			break;
		case 66:
			this.screen = new ManageScreen();
			break;
		case 77:
			this.screen = new BattleScene();
			break;
		case 88:
			this.screen = new WashScreen();
			break;
		}
	}

	// One frame: the screen's driver, then the screen it asks for.
	synchronized void frame()
	{
		this.screen.attachGraphics();
		int next = this.screen.getValue();
		// -1 means stay on this screen; any other value builds a fresh screen, and the old one's
		// state is dropped.
		if (next != -1)
			showScreen(next);
	}

	public void run()
	{
		while (!quitRequested)
		{
			if (!this.suspended)
			{
				frame();
				repaint();
			}
			try
			{
				// The pause comes from the current screen even while suspended, so the loop keeps
				// waking to notice a resume or a quit.
				Thread.sleep(this.screen.getLimit());
			}
			catch (InterruptedException e)
			{
			}
		}
		musicPlayer.stop();
		dish.quit();
	}

	protected synchronized void keyPressed(int keyCode)
	{
		this.screen.onKey(keyCode);
	}

	protected void paint(Graphics g)
	{
		g.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
