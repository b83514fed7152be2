/**
 * Mutable RGB triple with three shared constants; setRgb and copyFrom overwrite the components in
 * place.
 */
public class Color
{
	public int red;
	public int green;
	public int blue;
	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color WHITE = new Color(255, 255, 255);
	public static final Color RED = new Color(255, 0, 0);

	Color()
	{
	}

	Color(int red, int green, int blue)
	{
		setRgb(red, green, blue);
	}

	public void setRgb(int red, int green, int blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * Copies the three values, not the reference, so later changes to either object leave the
	 * other unchanged.
	 */
	public void copyFrom(Color other)
	{
		this.red = other.red;
		this.green = other.green;
		this.blue = other.blue;
	}
}
