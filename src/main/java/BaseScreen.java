/*
 * Base class that gives each screen a fixed 176x202 screen size, a layout flag and references to
 * the shared GameCanvas objects. Those references are copied from GameCanvas's static fields when
 * each screen is constructed.
 */
import javax.microedition.lcdui.Graphics;

public class BaseScreen
{
	// Layout settings.
	// 0 means small
	// 1 means large
	protected int LAYOUT_SMALL = 0;
	protected int LAYOUT_LARGE = 1;

	protected int screenWidth = 176;
	  protected int screenHeight = 202;
	  protected int layout;
	  protected int topMargin = 28;
	  protected GameProgress progress = GameCanvas.progress;
	  protected LevelTable levelTable = GameCanvas.levelTable;
	  protected Graphics graphics = GameCanvas.graphics;
	  protected TextWriter textWriter = GameCanvas.textWriter;
	  protected Pointer pointer = GameCanvas.pointer;
	  protected MusicPlayer musicPlayer = GameCanvas.musicPlayer;

	public BaseScreen()
	{
		// The height fields are set before this body runs and screenHeight is 202, so layout
		// always becomes LAYOUT_LARGE here.
		this.layout = this.screenHeight < 180 ? this.LAYOUT_SMALL : this.LAYOUT_LARGE;
	}
}
