/*
 * Draws and drives a box that holds wrapped text and optional button images. The caller first
 * calls show or showWithTimer, which store the size, center both rectangles, reset the colors and,
 * for some types, recolor and move the box. Text is set with setText or setTextLines. open then
 * makes the box visible and draws it once. After that, draw repaints it every frame and counts the
 * timer down, and handleKey turns a key code into 0, 1 or 2 for the caller. The dialog type picks
 * the button art, the position, the colors, whether the box itself is painted and whether the box
 * closes by itself.
 */
import javax.microedition.lcdui.Graphics;

public class DialogBox extends BaseScreen
{
	private final int maxLength = 256;
	private boolean visible;
	private int dialogType;
	/**
	 * rects[0] is the outer frame; rects[1] sits 2 pixels inside it on every side and holds the
	 * text and button positions.
	 */
	private Rect[] rects = new Rect[2];
	private int dialogWidth;
	private int dialogHeight;
	private String titleText = new String();
	private String bodyText = new String();
	/**
	 * Counts down once per draw; it also sets the blink phase of the type-1 button.
	 */
	private int timer;
	private SpriteImage buttonSprite = null;
	private Rect buttonRect;
	private Color boxColor = null;
	private Color textColor = null;

	public DialogBox()
	{
		this.buttonSprite = new SpriteImage("/button.png");
		this.visible = false;
		this.dialogWidth = 0;
		this.dialogHeight = 0;
		this.dialogType = 0;
		this.timer = 0;
		this.rects[0] = new Rect();
		this.rects[1] = new Rect();
		this.buttonRect = new Rect();
		this.boxColor = new Color(255, 255, 255);
		this.textColor = new Color(0, 0, 0);

		System.gc();
	}

	public void draw()
	{
		int shiftX = 0;
		// Only on screen code 88 in the large layout are both rectangles recentered horizontally
		// each frame. The type-3 image is then also pulled 30 pixels left.
		if ((this.layout == this.LAYOUT_LARGE) && ((GameCanvas.progress.screenCode == 88)))
		{
			this.rects[0].x = ((this.screenWidth - this.rects[0].width) / 2);
			this.rects[1].x = ((this.screenWidth - this.rects[1].width) / 2);
			shiftX -= 30;
		}
		// The buttons sit 12 pixels above the bottom of the inner rectangle.
		int buttonY = this.rects[1].y + this.rects[1].height - 12;
		if (this.visible)
		{
			if (this.dialogType != 6)
			{
				// First a grey outline one pixel outside rects[0], then a black fill, then the
				// inner fill in boxColor. The inner fill leaves a 2-pixel black frame around the
				// text area.
				GameCanvas.graphics.setColor(200, 200, 200);

				GameCanvas.graphics.drawRect(this.rects[0].x - 1, this.rects[0].y - 1, this.rects[0].width+1, this.rects[0].height+1);
				GameCanvas.graphics.setColor(0, 0, 0);
				GameCanvas.graphics.fillRect(this.rects[0].x, this.rects[0].y, this.rects[0].width, this.rects[0].height);
				GameCanvas.graphics.setColor(this.boxColor.red, this.boxColor.green, this.boxColor.blue);
				GameCanvas.graphics.fillRect(this.rects[1].x, this.rects[1].y, this.rects[1].width, this.rects[1].height);
			}
			this.textWriter.setColor(new Color(0, 0, 0));
			switch (this.dialogType)
			{
			case 0:
				// Two 18x7 clips from the button image are drawn: one 10 pixels in from the inner
				// left edge and one 30 pixels in from its right edge.
				this.buttonRect.set(79, 0, 18, 7);

				this.buttonSprite.drawInClip(this.buttonRect, this.rects[1].x + 10, buttonY);
				this.buttonRect.set(82, 7, 18, 7);
				this.buttonSprite.drawInClip(this.buttonRect, this.rects[1].x + this.rects[1].width - 30, buttonY);
				break;
			case 1:
				buttonY += 3;
				// The row alternates with the timer: row 0 when timer % 11 is 0, 1 or 2, row 7 on
				// the other eight values. The clip's x and width stay as showWithTimer set them
				// for type 1, (0, 0, 73, 7).
				if (this.timer % 11 < 3)
					this.buttonRect.y = 0;
				else
					this.buttonRect.y = 7;
				this.buttonSprite.drawInClip(this.buttonRect, 10002, buttonY);
				break;
			case 3:
			case 4:
				// Type 3 draws an 11x20 clip near the right edge and type 4 draws one at x 19,
				// both at the inner bottom edge.
				if (this.dialogType == 3)
				{
					this.buttonRect.set(97, 0, 11, 20);
					this.buttonSprite.drawInClip(this.buttonRect, shiftX + (this.screenWidth - 30), buttonY + 12);
				}
				else
				{
					this.buttonRect.set(108, 0, 11, 20);
					this.buttonSprite.drawInClip(this.buttonRect, 19, buttonY + 12);
				}
			}

			// A titleText of two or more characters selects the title layout: titleText on top and bodyText
			// wrapped 18 pixels lower.
			if (this.titleText.length() > 1)
			{
				this.textWriter.setColor(this.textColor);
				this.textWriter.drawAligned(10000, this.rects[1].y + 2, this.titleText);
				// lineRect is the same object as rects[1], so the +18 shift moves the inner
				// rectangle itself. The -18 afterwards restores it for later frames and for button
				// placement.
				Rect lineRect = new Rect();
				lineRect = this.rects[1];
				lineRect.y += 18;
				this.textWriter.drawWrapped(lineRect, this.bodyText);
				lineRect.y -= 18;
			}
			else
			{
				this.textWriter.setColor(this.textColor);
				if (this.dialogType != 6)
				{
					this.textWriter.drawWrapped(this.rects[1], this.bodyText);

					// When MenuSelector.currentMenu is 4, fixed text lines are drawn at fixed
					// screen positions over the wrapped body text.
					if (MenuSelector.currentMenu == 4)
					{

						GameCanvas.graphics.drawString("'疯狂洗碗工'", 13, 39,Graphics.TOP | Graphics.LEFT);
						GameCanvas.graphics.drawString("示例科技公司代", 13, 55,Graphics.TOP | Graphics.LEFT);
				
						GameCanvas.graphics.drawString("理发行", 13, 71,Graphics.TOP | Graphics.LEFT);
						GameCanvas.graphics.drawString("客服电话：", 13, 87,Graphics.TOP | Graphics.LEFT);
						GameCanvas.graphics.drawString("000-00000000", 13, 101,Graphics.TOP | Graphics.LEFT);
						GameCanvas.graphics.drawString("00000000000.", 13, 113,Graphics.TOP | Graphics.LEFT);
						GameCanvas.graphics.drawString("support@publisher.example.", 13, 125,Graphics.TOP | Graphics.LEFT);
						GameCanvas.graphics.drawString("wap.publisher.example", 13, 137,Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					// Outlined text: black copies shifted by one pixel, then the text in white.
					this.textWriter.setColor(Color.BLACK);
					// The four one-pixel shifts (left, right, back, up, down, back) leave rects[1]
					// where it started before the white pass.
					this.rects[1].x -=1;
					this.textWriter.drawWrapped(this.rects[1], this.bodyText);
					this.rects[1].x +=2;
					this.textWriter.drawWrapped(this.rects[1], this.bodyText);
					this.rects[1].x -=1;
					this.rects[1].y -=1;
					this.textWriter.drawWrapped(this.rects[1], this.bodyText);
					this.rects[1].y +=2;
					this.textWriter.drawWrapped(this.rects[1], this.bodyText);
					this.rects[1].y -=1;	
					this.textWriter.setColor(Color.WHITE);
					this.textWriter.drawWrapped(this.rects[1], this.bodyText);
				}
			}
		}

		// show starts the timer at 100, so a type-2 box closes on its 101st draw. Every other type
		// is wound back to 500000 and never closes this way.
		this.timer -= 1;
		if (this.timer < 0)
			if (this.dialogType == 2)
			{
				close();
			}
			else
				this.timer = 500000;
	}

	public void show(int width, int height, int type)
	{
		// Uses a timer of 100 draws.
		showWithTimer(width, height, type, 100);
	}

	public void showWithTimer(int width, int height, int type, int time)
	{
		// The size is stored first because setPosition, called below for types 3 to 6, builds both
		// rectangles from dialogWidth and dialogHeight.
		this.dialogWidth = width;
		this.dialogHeight = height;
		this.dialogType = type;
		this.timer = time;
		this.boxColor.copyFrom(Color.WHITE);
		this.textColor.copyFrom(Color.BLACK);
		// The box is centered first. For example, 120x60 gives rects[0] = (28, 71, 120, 60) and
		// rects[1] = (30, 73, 116, 56).
		this.rects[0].set((this.screenWidth - this.dialogWidth) / 2, (this.screenHeight - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight);
		this.rects[1].set((this.screenWidth - this.dialogWidth) / 2 + 2, (this.screenHeight - this.dialogHeight) / 2 + 2, this.dialogWidth - 4, this.dialogHeight - 4);
		// Types 0, 1 and 2 keep the centered position and the white box with black text; types 3
		// to 6 replace both.
		switch (type)
		{
		case 0:
			this.buttonRect.set(79, 0, 18, 7);
			break;
		case 1:
			this.buttonRect.set(0, 0, 73, 7);
			break;
		case 3:
			setColors(Color.WHITE, Color.BLACK);
			// Types 3 and 4 use y 10 in the small layout and y 44 in the large one; type 3 sits
			// 112 pixels from the right edge, type 4 at x 2.
			if (this.layout == this.LAYOUT_SMALL)
				setPosition(this.screenWidth - 112, 10);
			else
				setPosition(this.screenWidth - 112, 44);
			break;
		case 4:
			setColors(Color.RED, Color.WHITE);
			if (this.layout == this.LAYOUT_SMALL)
				setPosition(2, 10);
			else
				setPosition(2, 44);
			break;
		case 5:
			// Types 5 and 6 are centered as if 110 pixels wide, at y 30 or y 50 depending on the
			// layout.
			setColors(new Color(73, 146, 171), Color.WHITE);
			if (this.layout == this.LAYOUT_SMALL)
				setPosition((this.screenWidth - 110) / 2, 30);
			else
				setPosition((this.screenWidth - 110) / 2, 50);
			break;
		case 6:
			setColors(Color.BLACK, Color.WHITE);
			if (this.layout == this.LAYOUT_SMALL)
				setPosition((this.screenWidth - 110) / 2, 30);
			else
				setPosition((this.screenWidth - 110) / 2, 50);
			break;
		case 2:
		}
	}

	/**
	 * Keeps the current size and the 2-pixel inset between the outer and inner rectangles.
	 */
	public void setPosition(int x, int y)
	{
		this.rects[0].set(x, y, this.dialogWidth, this.dialogHeight);
		this.rects[1].set(x + 2, y + 2, this.dialogWidth - 4, this.dialogHeight - 4);
	}

	public void setColors(Color box, Color text)
	{
		// Copies into the box's own Color objects, so the shared constants passed in are never
		// modified by later color changes.
		this.boxColor.copyFrom(box);

		this.textColor.copyFrom(text);
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public void open()
	{
		this.visible = true;

		// Draws at once so the box shows on the same frame; this call also counts the timer down
		// once.
		draw();
	}

	public void close()
	{
		this.visible = false;
	}

	public void setText(String text)
	{
		this.bodyText = text;
	}

	/**
	 * A title of length 0 or 1 leaves draw in the untitled layout.
	 */
	public void setTextLines(String body, String title)
	{
		this.bodyText = body;
		this.titleText = title;
	}

	public int getDialogType()
	{
		return this.dialogType;
	}

	/**
	 * Returns 2 when hidden or when the key does nothing for this type. Types 1, 3, 4 and 5 return
	 * 0 for -7, -11 and -8. Type 0 returns 0 for -6 and 1 for -7, -11 and -8. Types 2 and 6 always
	 * return 2.
	 */
	public int handleKey(int key)
	{
		if (!this.visible)
			return 2;
		if (((this.dialogType == 1) || (this.dialogType == 3) || (this.dialogType == 4) || (this.dialogType == 5)) && ((key == -7) || (key == -11) || (key == -8)))
			return 0;
		if (this.dialogType == 0)
		{
			if (key == -6)
				return 0;
			if ((key == -7) || (key == -11) || (key == -8))
				return 1;
		}
		return 2;
	}
}
