import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//This class used to manage all kinds of images in app.
public class SpriteImage extends BaseScreen
{
	//Image object.
	private Image image = null;
	//X offset for drawing this image in given point.
	public int offsetX;
	//Y offset for drawing this image in given point.	
	public int offsetY;
	//Image width.
	public int width;
	//Image height.
	public int height;
	//Image clip rectangle.
	private Rect clip = new Rect();
	
	//Constructor
	public SpriteImage(String resourcePath)
	{
		loadImage(resourcePath);
	}
	
	//Constructor
	public SpriteImage(String resourcePath,int offsetX,int offsetY)
	{
		loadImage(resourcePath);
		setOffset(offsetX,offsetY);
	}
	
	//Draws image in given point.
	public void drawAt(int x,int y)
	{
		GameCanvas.graphics.drawImage(image,resolveX(x,width),resolveY(y,height),Graphics.TOP | Graphics.LEFT);
	}
	
	//Loads an image from given resource path.
	public void loadImage(String resourcePath)
	{
		try
		{
			// Any failure is swallowed, leaving image, size and offsets unchanged; on a new object
			// image stays null and the size stays 0.
			image = Image.createImage(resourcePath);
			offsetX = 0;
			offsetY = 0;
			width = image.getWidth();
			height = image.getHeight();
		}catch(Exception e){}
	}
	
	//Sets offsets.
	public void setOffset(int ofX,int ofY)
	{
		// Stores resolved coordinates, so a later -10000 yields a real position and not a marker.
		offsetX = resolveX(ofX,width);
		offsetY = resolveY(ofY,height);
	}
	
	//Resolves X value and returns it. -10000 takes the offset, 10001 to 10003 take locational values.
	private int resolveX(int x,int size)
	{
		int x2 = x;
		if(x2 == -10000)
		{
			x2 = offsetX;
		}
		if(x2 > 10000)
		{
			switch(x2)
			{
			//Takes first pixel of screen.
			case 10001:
				x2 = 0;
				break;
			//Takes center pixel of screen.
			case 10002:
				x2 = (screenWidth - size) / 2;
				break;
			//Takes last pixel of screen.
			case 10003:
				x2 = screenWidth - size;
				break;
			}
		}
		return x2;
	}
	
	//Resolves Y value and returns it. -10000 takes the offset, 20001 to 20003 take locational values.
	private int resolveY(int y,int size)
	{
		int y2 = y;
		if(y2 == -10000)
		{
			y2 = offsetY;
		}
		if(y2 > 20000)
		{
			switch(y2)
			{
				//Takes first pixel of screen.
				case 20001:
					y2 = 0;
					break;
				//Takes center pixel of screen.
				case 20002:
					y2 = (screenHeight - size) / 2;
					break;
				//Takes last pixel of screen.
				case 20003:
					y2 = screenHeight - size;
					break;
			}
		}
		return y2;
	}
	
	//Moves image offset value with amount of x increased and y increased values.
	public void moveBy(int dx,int dy)
	{
		// A marker adds a position, not a distance; for example, 10002 adds the centered x.
		offsetX += resolveX(dx,width);
		offsetY += resolveY(dy,height);
	}
	
	//Draws this image in it's offset.
	public void draw()
	{
		drawAt(offsetX,offsetY);
	}
	
	//Draws image clipped with given clip rectangle.
	public void drawClipped(Rect clip)
	{
		Graphics g = GameCanvas.graphics;
		// The clip window sits at the image's offset plus clip.x, clip.y, so that region shows
		// where it lies in the image.
		Point p = new Point(resolveX(offsetX,clip.width),resolveY(offsetY,clip.height));
		g.setClip(p.x + clip.x,p.y + clip.y,clip.width,clip.height);
		drawAt(resolveX(offsetX,clip.width),resolveY(offsetY,clip.height));
		g.setClip(0,0,screenWidth,screenHeight);
	}
	
	//Draws image clipped with given clip rectangle and clip xy position.
	public void drawInClip(Rect clip,int x,int y)
	{
		int x2 = resolveX(x,clip.width);
		int y2 = resolveY(y,clip.height);
		Graphics g = GameCanvas.graphics;
		g.setClip(x2,y2,clip.width,clip.height);
		// Shifting the image by -clip.x, -clip.y places the clip region's top-left at x2, y2.
		drawAt(x2 - clip.x,y2 - clip.y);
		// Restores the full screen, not any clip that was set before the call.
		g.setClip(0,0,screenWidth,screenHeight);
	}
}
