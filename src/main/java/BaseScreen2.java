import javax.microedition.lcdui.Graphics;

/**
 * Base for full-screen drawing: a limit with a change counter, an optional value, and bar
 * transitions drawn with horizontal lines.
 */
public abstract class BaseScreen2
{
	//Determines whether this value would have been set or not.
	private boolean hasValue = false;
	//Value that would be taken with .getValue() method.
	private int value = 0;
	//Value returned by getLimit().
	private int limit = 100;
	
	protected Point point = new Point();
	//Rectangle filled by drawRowAt().
	protected Rect clipRect = new Rect();
	//Default drawing color.
	protected Color defaultColor = Color.BLACK;
	//Painting object.
	protected Graphics graphics = null;
	//Shared counter, set by reset().
	protected static int frame = 0;
	//Incremented on each limit change, cleared by reset().
	protected int tick = 0;
	
	protected int width = 176;
	protected int height = 202;
	protected int originX = 0;
	protected int originY = 0;
	protected int scale = 1;
	//It takes originX if height is below 180, otherwise scale.
	protected int scaleMode = (height < 180 ? originX : scale);
	//The two values of scaleMode: originX's and scale's.
	protected int LAYOUT_NORMAL = 0;
	protected int LAYOUT_LARGE = 1;
	//Value restored by resetLimit().
	protected int maxLimit = 100;
	protected boolean paused = false;
	protected int fontSize = 28;
	//GameProgress game param object.
	protected GameProgress progress = GameCanvas.progress;
	//LevelTable game param object.
	protected LevelTable levelTable = GameCanvas.levelTable;
	//Graphics game param object.
	protected Graphics canvasGraphics = GameCanvas.graphics;
	//DialogBox game param object.
	protected DialogBox dialogBox = GameCanvas.dialogBox;
	//Pointer game param object.
	protected Pointer pointer = GameCanvas.pointer;
	//TextWriter game param object.
	protected TextWriter textWriter = GameCanvas.textWriter;
	//MusicPlayer game param object.
	protected MusicPlayer musicPlayer = GameCanvas.musicPlayer;
	
	public void attachGraphics()
	{
		graphics = GameCanvas.graphics;
	}
	//Called with a key code; does nothing by default.
	public void onKey(int keyCode){}
	
	public int getLimit()
	{
		return limit;
	}
	
	//Sets current limit value.
	protected void setLimit(int i)
	{
		limit = i;
		tick++;
	}
	//Restores limit to maxLimit.
	protected void resetLimit()
	{
		limit = maxLimit;
		tick++;
	}
	
	//Sets 'value' value.
	protected void setValue(int v)
	{
		hasValue = true;
		value = v;
	}
	
	//Resets current state.
	public void reset(int f)
	{
		frame = f;
		tick = 0;
		maxLimit = 100;
		paused = false;
	}
	
	/**
	 * Returns -1 until setValue() is called, so a stored -1 reads the same as no value.
	 */
	public int getValue()
	{
		if(hasValue)
			return value;
		return -1;
	}
	
	public void fillColor(Color color)
	{
		fillRgb(color.red,color.green,color.blue);
	}
	
	//Fills background with given RGB value.
	public void fillRgb(int r,int g,int b)
	{
		// graphics is null until attachGraphics() has been called.
		graphics.setColor(r,g,b);
		graphics.fillRect(0,0,width,height);
	}
	
	//Draws horizontal line in given y pixel height.
	public void drawRow(int y)
	{
		drawRowAt(y,defaultColor,0,0);
	}
	//Draws horizontal line in given y pixel height with given color
	public void drawRowColor(int y,Color color)
	{
		drawRowAt(y,color,0,0);
	}
	
	//Draws horizontal line in given y pixel height with given color, x position and width.
	public void drawRowAt(int y,Color color,int x,int w)
	{
		// x and w both 0 mean the full width, so a zero-width line at x 0 cannot be requested.
		if(x == 0 && w == 0)
		{
			clipRect.setBounds(0,y,width,1);
		}else{
			clipRect.setBounds(x,y,w,1);
		}
		graphics.setColor(color.red,color.green,color.blue);
		graphics.fillRect(clipRect.x,clipRect.y,clipRect.width,clipRect.height);
	}
	
	//Draws horizontal animated bars with upward direction.
	public boolean drawUpBars(int i)
	{
		// Returns false once the panels have left the screen; step i moves each one 12 pixels.
		// With height 202 this happens from i = 17.
		boolean moving = true;
		int topY = -1 * (i * 12);
		if(topY < (-1 * height))
		{
			topY = (-1 * height - 6);
			moving = false;
		}
		for(int j=0;j<height - 6;j+=2)
		{
			drawRow(topY);
			topY+=2;
		}
		drawRowColor(topY, new Color(255,73,0));
		drawRowColor(topY + 2, new Color(255,146,0));
		drawRowColor(topY + 4, new Color(255,255,85));
		int bottomY = height + (i * 12);
		// With an even height, the top panel's lines fall on even rows and the bottom panel's on
		// odd rows, so the two never overlap.
		if(height % 2 == 0)
			bottomY++;
		if(bottomY > height * 2)
			bottomY = height * 2;
		for(int j=0;j<height - 6;j+=2)
		{
			drawRow(bottomY);
			bottomY-=2;
		}
		drawRowColor(bottomY, new Color(255,73,0));
		drawRowColor(bottomY - 2, new Color(255,146,0));
		drawRowColor(bottomY - 4, new Color(255,255,85));
		return moving;
	}
	
	//Draws horizontal animated bars with downward direction.
	public boolean drawDownBars(int i)
	{
		// Returns false once the panels have closed, that is, when i * 12 exceeds height.
		boolean moving = true;
		int topY = (-1 * height) + (i * 12);
		if(topY > 0)
		{
			topY = 0;
			moving = false;
		}
		for(int j=0;j<height + 10;j+=2)
		{
			drawRow(topY);
			topY+=2;
		}
		drawRowColor(topY, new Color(255,73,0));
		drawRowColor(topY + 2, new Color(255,146,0));
		drawRowColor(topY + 4, new Color(255,255,85));
		int bottomY = (height*2) - (i * 12);
		if(height % 2 == 0)
			bottomY++;
		if(bottomY < height)
			bottomY = height + 1;
		for(int j=0;j<height + 10;j+=2)
		{
			drawRow(bottomY);
			bottomY-=2;
		}
		drawRowColor(bottomY, new Color(255,73,0));
		drawRowColor(bottomY - 2, new Color(255,146,0));
		drawRowColor(bottomY - 4, new Color(255,255,85));
		return moving;
	}	
}
