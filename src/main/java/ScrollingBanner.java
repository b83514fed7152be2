/**
 * Moves one 10x8 frame of a shared image down the screen while swaying sideways and flipping
 * between two frames. init sets the row, speed, sway range and start point; each update call
 * advances one step and draws. setImage must be called before the first update.
 */
public class ScrollingBanner extends BaseScreen
{
	private boolean frameToggle;
	private boolean movingLeft;
	private int rowIndex;
	private int speed;
	private int range;
	private int frameCounter;
	private SpriteImage image;
	private Rect spriteRect = new Rect();
	private Point basePos = new Point();
	private Point currentPos = new Point();

	public void setImage(SpriteImage image)
	{
		this.image = image;
	}

	public void init(int row, int speed, int range, int baseX, int baseY)
	{
		// Rows above 3 are clamped, so the clip's y is 0, 8, 16 or 24.
		if (row > 3)
			row = 3;
		this.rowIndex = row;

		this.speed = speed;
		// An odd range starts with x decreasing.
		if (range % 2 == 0)
			this.movingLeft = false;
		else
		{
			this.movingLeft = true;
		}
		this.range = range;

		this.spriteRect.set(0, this.rowIndex * 8, 10, 8);

		this.basePos.setPosition(baseX, baseY);

		this.currentPos.setPosition(baseX, baseY);
		this.frameCounter = 0;
	}

	public void update()
	{
		this.currentPos.y += this.speed;
		// Past y 172 (screenHeight - 30) the sprite restarts at y 22 with the same base x. This
		// also resets its direction and frame counter.
		if (this.currentPos.y > this.screenHeight - 30)
		{
			init(this.rowIndex, this.speed, this.range, this.basePos.x, 22);
		}

		// x moves one pixel per update and turns only after passing base ± range. For example,
		// base 50 with range 5 turns at 56 and at 44.
		if (!this.movingLeft)
		{
			this.currentPos.x += 1;
			if (this.currentPos.x > this.basePos.x + this.range)
				this.movingLeft = true;
		}
		else
		{
			this.currentPos.x -= 1;
			if (this.currentPos.x < this.basePos.x - this.range)
			{
				this.movingLeft = false;
			}
		}

		this.frameCounter += 1;
		// frameCounter starts at 0, so the frame flips every speed + 1 updates; speed 2 flips
		// every third update between columns 0 and 10.
		if (this.frameCounter > this.speed)
		{
			this.frameToggle = (!this.frameToggle);
			this.frameCounter = 0;
		}

		if (this.frameToggle)
			this.spriteRect.x = 10;
		else
			this.spriteRect.x = 0;
		this.image.drawInClip(this.spriteRect, this.currentPos.x, this.currentPos.y);
	}
}
