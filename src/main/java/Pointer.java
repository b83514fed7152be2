/*
 * Draws numbers and money amounts as white system-font text on the shared off-screen graphics. The
 * font size comes from SIZES and the anchor from ANCHORS, both by index. For example,
 * drawNumber(170, 4, 3, 2, 150) draws "150" in large bold with its right end at x 170.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws numbers in the MIDP fonts: size 0 small, 1 medium, 2 large, 3 large bold; align 0 left,
 * 1 centre, 2 right (x is then the right end, where the callers draw a currency icon).
 */
public class Pointer
{
	private static final int[] SIZES = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE, Font.SIZE_LARGE};
	private static final int[] ANCHORS = {Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.HCENTER, Graphics.TOP | Graphics.RIGHT};

	public void drawNumber(int x, int y, int size, int align, int value)
	{
		drawText(x, y, size, align, String.valueOf(value));
	}

	// The value with a currency sign, centred on x.
	public void drawMoney(int x, int y, int size, int value)
	{
		drawText(x, y, size, 1, "$" + value);
	}

	private void drawText(int x, int y, int size, int align, String text)
	{
		Graphics g = GameCanvas.graphics;
		g.setFont(Font.getFont(Font.FACE_SYSTEM, size == 3 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, SIZES[size]));
		g.setColor(255, 255, 255);
		g.drawString(text, x, y, ANCHORS[align]);
		// The default font is restored so that text drawn afterwards does not use the number font.
		g.setFont(Font.getDefaultFont());
	}
}
