/**
 * Draws pieces of one font image: the constructor sets up 22 fixed source rectangles, and each
 * draw method picks one by index. computeGlyphPosition writes the target into the shared
 * drawPoint, which drawGlyph and drawGlyphAt read right after, so each position step must directly
 * precede its draw.
 */
public class FontScreen extends BaseScreen
{
	private SpriteImage fontImage = null;
	private Rect[] glyphs;
	private Point drawPoint;

	public FontScreen()
	{
		this.fontImage = new SpriteImage("/font.png");
		// Valid indexes are 0 to 21; any other index throws ArrayIndexOutOfBoundsException in the
		// draw methods.
		this.glyphs = new Rect[22];
		for (int i = 0; i < 22; i++)
		{
			this.glyphs[i] = new Rect();
		}
		this.glyphs[0].set(0, 0, 68, 22);
		this.glyphs[1].set(68, 0, 59, 22);
		this.glyphs[2].set(127, 0, 36, 22);
		this.glyphs[3].set(0, 22, 77, 22);
		this.glyphs[4].set(77, 22, 90, 22);
		this.glyphs[5].set(0, 44, 72, 22);
		this.glyphs[6].set(72, 44, 55, 22);
		this.glyphs[7].set(44, 77, 37, 13);
		this.glyphs[8].set(105, 77, 56, 11);
		this.glyphs[9].set(33, 66, 31, 11);
		this.glyphs[10].set(94, 66, 43, 11);
		this.glyphs[11].set(81, 77, 24, 11);
		this.glyphs[12].set(64, 66, 30, 11);
		this.glyphs[13].set(0, 66, 33, 11);
		this.glyphs[14].set(0, 77, 44, 20);
		this.glyphs[15].set(0, 97, 112, 3);
		this.glyphs[16].set(127, 44, 40, 9);
		this.glyphs[17].set(0, 100, 50, 13);
		this.glyphs[18].set(112, 88, 24, 11);
		this.glyphs[19].set(127, 53, 38, 11);
		this.glyphs[20].set(50, 100, 63, 11);
		this.glyphs[21].set(113, 100, 40, 11);
		this.drawPoint = new Point();
		this.drawPoint.y = 0;
		this.drawPoint.x = 0;
		System.gc();
	}
	 
	// Special x values: -100 places the glyph by mode, -3 centers it; y == -1 centers vertically.
	private void computeGlyphPosition(int glyphIndex, int x, int y, int mode)
	{
		int glyphWidth = this.glyphs[glyphIndex].width;
		int glyphHeight = this.glyphs[glyphIndex].height;
		int centerX = (this.screenWidth - glyphWidth) / 2;
		int centerY = (this.screenHeight - glyphHeight) / 2;
		int offsetX = 0;
		int offsetY = 0;

		switch (x)
		{
		// With x = -100 the mode picks the column. Mode 0 gives 10 - width, so a 68-wide glyph
		// starts at -58 and only 10 pixels show. Mode 1 gives 10, modes 2 to 5 center it, and
		// modes 6 to 9 center it plus 1 to 4 pixels.
		case -100:
			switch (mode)
			{
			case 0:
				this.drawPoint.x = ((glyphWidth - 10) * -1);
				break;

			case 1:
				this.drawPoint.x = 10;
				break;

			case 2:
			case 3:
			case 4:
			case 5:
				this.drawPoint.x = centerX;

				break;
			case 6:
				this.drawPoint.x = (centerX + 1);
				break;

			case 7:
				this.drawPoint.x = (centerX + 2);
				break;

			case 8:
				this.drawPoint.x = (centerX + 3);
				break;

			case 9:
				this.drawPoint.x = (centerX + 4);
			}

			break;
		case -3:
			this.drawPoint.x = centerX;
			break;
		default:
			// Any other x becomes (x / 8) * mode. With mode 9, x = 20 gives 18. Only when the
			// product is exactly 9, as with x from 8 to 15 and mode 9, is x used unchanged.
			int tileIndex = x / 8;
			this.drawPoint.x = (tileIndex * mode);
			if (this.drawPoint.x == 9)
			{
				this.drawPoint.x = x;
			}
		}

		switch (y)
		{
		case -1:
			this.drawPoint.y = centerY;
			break;
		default:
			this.drawPoint.y = y;
		}
	} 
	
	public void drawGlyph(int glyphIndex, int x, int y)
	{
		// Mode 9 is passed, so a plain x goes through the x / 8 * 9 rule, and x = -100 centers the
		// glyph 4 pixels right.
		computeGlyphPosition(glyphIndex, x, y, 9);
		this.fontImage.drawInClip(this.glyphs[glyphIndex], this.drawPoint.x, this.drawPoint.y);
	}

	public void drawGlyphAt(int glyphIndex, int x, int y, int mode)
	{
		computeGlyphPosition(glyphIndex, x, y, mode);
		this.fontImage.drawInClip(this.glyphs[glyphIndex], this.drawPoint.x, this.drawPoint.y);
	}

	/**
	 * No position rules apply; x and y are used as given.
	 */
	public void drawGlyphSimple(int glyphIndex, int x, int y)
	{
		this.fontImage.drawInClip(this.glyphs[glyphIndex], x, y);
	} 
}
