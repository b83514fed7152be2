import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//This class draws texts in screen.
public class TextWriter extends BaseScreen
{
	private int x;
	private int y;
	
	private Color textColor = new Color(255,255,255);
	
	private Rect textRect = new Rect();
	
	private Font font = Font.getDefaultFont();

	public TextWriter()
	{
		x = 0;
		y = 0;
	}
	
	//Sets text position.
	public void setPosition(int x,int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public void setColor(Color color)
	{
		textColor.copyFrom(color);
		GameCanvas.graphics.setColor(color.red,color.green,color.blue);
	}
	
	//Draws text in given point.
	public void drawText(String s)
	{
		GameCanvas.graphics.setColor(textColor.red,textColor.green,textColor.blue);
		GameCanvas.graphics.drawString(s,x,y,Graphics.TOP | Graphics.LEFT);
	}

	//Draws text horizontally centered on display.
	private void drawCentered(String s)
	{
		// Measured with the default font.
		int textWidth = font.charsWidth(s.toCharArray(),0,s.length());
		int left = (screenWidth - textWidth) / 2;
		GameCanvas.graphics.setColor(textColor.red,textColor.green,textColor.blue);
		GameCanvas.graphics.drawString(s,left,y,Graphics.TOP | Graphics.LEFT);
	}
	
	//Draws text at given point; an x of 10000 centers it horizontally.
	public void drawAligned(int x,int y,String s)
	{
		setPosition(x,y);
		// 10000 is a marker for centering, not a coordinate.
		if(x == 10000)
		{
			this.drawCentered(s);
			return;
		}
		drawText(s);
	}
	
	//Draws text in given text area.
	public void drawWrapped(Rect area,String s)
	{
		drawWrappedChars(area,s.toCharArray());
	}
	
	//Draws text in given text area.
	public void drawWrappedChars(Rect area,char[] chars)
	{
		// Leaves a margin of two 'a' widths inside the area.
		int areaWidth = area.width - (2 * font.charWidth('a'));
		int numLines = 0;
		int lineSpacing = 16;
		// Each line holds at least one character; an empty text yields one empty line.
		String[] lines = new String[chars.length + 1];
		StringBuffer line = new StringBuffer(128);
		boolean endReached = false;
		int numCharsAdded = 0;
		int currentCharsIndex = 0;
		int targetLineIndex = 0;
		while(!endReached)
		{
			boolean isFullLine = false;
			int currentLineLength = 0;
			while(!isFullLine)
			{
				int currentWidth = font.charsWidth(chars,currentCharsIndex,currentLineLength);
				// A line is cut at the first length whose width reaches areaWidth, or at the end
				// of the text. Empty input yields one empty line.
				if((currentWidth >= areaWidth) || (currentCharsIndex + currentLineLength == chars.length))
				{
					//This block wraps eventual shattered words with dash
					char char1 = 0;
					char char2 = 0;
					// At the end of the text both chars stay 0, so the last line never gets a
					// dash.
					if(currentCharsIndex + currentLineLength < chars.length)
					{
						char1 = chars[currentCharsIndex + currentLineLength - 1];
						char2 = chars[currentCharsIndex + currentLineLength];
					}
					line.append(chars,currentCharsIndex,currentLineLength);
					// A dash is added only when both sides of the cut are ASCII letters; other
					// scripts are cut without one.
					if(((char2 >= 'A') && (char2 <= 'Z')) || ((char2 >= 'a') && (char2 <= 'z')))
					{
						if(((char1 >= 'A') && (char1 <= 'Z')) || ((char1 >= 'a') && (char1 <= 'z')))
						{
							line.append('-');
						}
					}
					lines[targetLineIndex] = line.toString();
					line.setLength(0);
					currentCharsIndex += currentLineLength;
					numLines++;
					isFullLine = true;
				}
				if(currentCharsIndex == chars.length)
				{
					endReached = true;
				}
				currentLineLength++;
			}
			targetLineIndex++;
		}
		for(int i = 0; i < numLines; i++)
		{
			// Lines are 16 pixels apart, starting 1 pixel above the area top and 2 pixels in from
			// its left.
			GameCanvas.graphics.drawString(lines[i],area.x + 2,area.y - 1 + (lineSpacing * i),Graphics.TOP | Graphics.LEFT);
		}
	}		
}
