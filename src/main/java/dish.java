import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class dish extends MIDlet
{
	public static boolean paused = false;
	private static dish instance;
	private GameCanvas screen = null;
	public static boolean started = false;

	public dish()
	{
		instance = this;
	}

	protected void startApp()
	{
		// startApp runs again on every resume; the started flag stops the canvas from being
		// rebuilt, and a resume only lets the frames run again.
		if (! started)
		{
			started = true;
			this.screen = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(this.screen);
			System.gc();
		}
		this.screen.suspended = false;
		paused = false;
	}
	protected void destroyApp(boolean unconditional)
	{
	}
	protected void pauseApp()
	{
		// screen stays null until startApp has run once, so this relies on that order.
		this.screen.suspended = true;
		paused = true;
		GameCanvas.musicPlayer.pause();
	}
	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
