/*
 * Runs the intro and main menu as phases chosen by this.frame: a splash image, a stepped studio
 * animation, a scrolling title cutscene, a title drop where menu items slide in, an idle menu and
 * a selection confirm. attachGraphics sends each call to the drawer for the current phase. That
 * drawer paints one step from this.tick and either passes setLimit a wait or moves on by calling
 * reset with the next phase's case number. onKey skips ahead through the early phases, and in the
 * idle menu it hands keys to handleMenuKey. The confirm phase acts on the chosen item at its third
 * step. All phases share the sprites, clip rectangles and menu index that initSprites builds once.
 */
import javax.microedition.lcdui.Canvas;

public class TitleScreen extends BaseScreen2
{
	final int MENU_START = 0;
	final int MENU_CONTINUE = 1;
	final int MENU_OPTIONS = 0;
	final int MENU_SOUND = 1;
	final int MENU_HELP = 2;
	final int MENU_EXTRA = 3;
	final int MENU_BACK = 4;
	final int MENU_QUIT = 5;
	private SpriteImage logoSprite;
	private SpriteImage pressStartSprite;
	private SpriteImage titleSprite;
	private SpriteImage splashLogoSprite = null;
	private SpriteImage menuTitleSprite;
	private SpriteImage menuListSprite;
	private SpriteImage menuBoxSprite;
	private SpriteImage itemIconSprite = null;
	private String cursorSoundPath;
	private String menuSelectSoundPath = null;
	private MenuSelector menuCursor = null;
	private Rect titleClipRect;
	private Rect itemSrcRect;
	private int menuIndex;
	private int tickCounter;
	private SpriteImage studioLogoSprite;
	private SpriteImage studioCatSprite;
	private SpriteImage studioLightSprite = null;
	private String catJumpPath;
	private String catWinkPath = null;

	public TitleScreen()
	{
		initSprites();
		reset(0);
	}

	private void initSprites()
	{
		this.splashLogoSprite = new SpriteImage("/128_namologo.png", 10002, 20002);

		this.logoSprite = new SpriteImage("/logo.png");
		this.pressStartSprite = new SpriteImage("/press_start.png");
		this.itemIconSprite = new SpriteImage("/item_icon.png");

		// Picks one of two title images by comparing scaleMode with scale; the same test later
		// decides whether extra rows are drawn around the title.
		if (scaleMode == scale)
		{
			this.titleSprite = new SpriteImage("/title_magi_w.png", 0, 20002);
		}
		else
			this.titleSprite = new SpriteImage("/title_magi.png", 0, 20002);
		initStudioScene();
		this.titleClipRect = new Rect();
		this.itemSrcRect = new Rect();
		int clipY = 0;
		int logoY;
		// When scaleMode equals originX the logo and press-start images sit at y 80 and 136;
		// otherwise at y 106 and 163.
		if (scaleMode == originX)
		{
			logoY = 80;
		}
		else
		{
			logoY = 106;
		}

		if (this.logoSprite != null)
			this.logoSprite.setOffset(10002, logoY);
		int pressStartY;
		if (scaleMode == originX)
		{
			pressStartY = 136;
		}
		else
		{
			pressStartY = 163;
		}

		if (this.pressStartSprite != null)
			this.pressStartSprite.setOffset(10002, pressStartY);
		// The clip is one screen wide and anchored at the right end of the title image. For
		// example, an image 300 wide with width 176 starts the clip at x 124.
		this.titleClipRect.set(this.titleSprite.width - width, clipY, width, this.titleSprite.height);
		// Centers a 114-pixel menu block vertically; a height of 202 gives menuTop 44, with the
		// item list 15 pixels lower.
		int menuTop = (height - 114) / 2;
		this.menuTitleSprite = new SpriteImage("/menutitle.png", 1, menuTop);
		this.menuListSprite = new SpriteImage("/menulist.png", 0, menuTop + 15);
		this.menuBoxSprite = new SpriteImage("/menubox.png");
		this.cursorSoundPath = "res/sound/se/cursor.mmf";

		this.menuSelectSoundPath = "res/sound/se/menuselect.mmf";
		// The highlighted item starts at 0 or 1 depending on visits.
		if (GameProgress.visits == 0)
			this.menuIndex = 0;
		else
			this.menuIndex = 1;
		this.menuCursor = new MenuSelector(this.itemIconSprite);
		this.tickCounter = 0;
		System.gc();
	}

	public void attachGraphics()
	{
		this.graphics = GameCanvas.graphics;
		// Phase numbers 0 to 5 match the case numbers used with reset and this.frame elsewhere in
		// this class.
		switch (this.frame)
		{
		case 0:
			drawLogo();
			return;
		case 1:
			stepStudioLogo();
			return;
		case 2:
			drawCutscene();
			return;
		case 3:
			drawTitleDrop();
			return;
		case 4:
			drawMenuIdle();
			return;
		case 5:
			drawMenuConfirm();
			return;
		}

	}
	private void drawLogo()
	{
		if (this.splashLogoSprite != null)
		{
			GameCanvas.graphics. setColor(170,34,136);
			GameCanvas.graphics.fillRect(0, 202,176, 6);
			splashLogoSprite.draw(); 
		}
		// At tick 30 the splash moves on to phase 1, the studio animation.
		if (this.tick == 30)
			reset(1);
		setLimit(100);
	}

	private void stepStudioLogo()
	{
		this.paused = true;

		// runStudioSequence returns -1 only after its last step, which moves on to phase 2.
		int delay = runStudioSequence(this.tick);
		if (delay < 0)
		{
			reset(2);
		}
		else
		{
			setLimit(delay);
		}
	}

	private void drawCutscene()
	{
		String cutinPath;
		// Tick 0 clears to black, restores the full clip (height 146) at the right end of the
		// image and sets paused so that keys can skip ahead.
		if (this.tick == 0)
		{
			musicPlayer.play();
			fillColor(Color.BLACK);
			this.titleClipRect.set(this.titleSprite.width - width, 0, width, 146);
			this.paused = true;
		}

		if ((this.tick >= 0) && (this.tick < 41))
		{
			// Ticks 0 to 40 shift the clip 2 pixels left each, 82 pixels in all. Tick 40 then
			// holds on a longer wait of 500.
			this.titleClipRect.x -= 2;
			GameCanvas.graphics.setColor(0, 0, 0);
			GameCanvas.graphics.fillRect(0, 202,176, 6);
			this.titleSprite.drawInClip(this.titleClipRect, 0, 20002);
			this.maxLimit = 10;
			if (this.tick == 40)
				this.maxLimit = 500;
		}
		else
		{
			// Tick 41 is a white fill with a wait of 300, tick 42 draws the full title and logo,
			// and later ticks repeat that with a blinking press-start image.
			if (this.tick == 41)
			{
				cutinPath = "res/sound/se/cutin.mmf";
				Object soundData = null;
				fillColor(Color.WHITE);
				this.maxLimit = 300;
			}
			else if (this.tick == 42)
			{
				if (scaleMode == scale)
				{
					fillColor(new Color(109, 0, 0));
					drawRow(this.titleSprite.offsetY - 1);
					drawRow(this.titleSprite.offsetY + this.titleSprite.height);
				}
				this.titleClipRect.x = 0;
				this.titleSprite.drawClipped(this.titleClipRect);
				if (this.logoSprite != null)
					this.logoSprite.draw();
			}
			else
			{
				this.maxLimit = 200;

				if (scaleMode == scale)
				{
					fillColor(new Color(109, 0, 0));
					drawRow(this.titleSprite.offsetY - 1);
					drawRow(this.titleSprite.offsetY + this.titleSprite.height);
				}
				GameCanvas.graphics.setColor(109, 0, 0);
				GameCanvas.graphics.fillRect(0, 202,176, 6);
				this.titleSprite.drawClipped(this.titleClipRect);
				if (this.logoSprite != null)
					this.logoSprite.draw();
				// The press-start image shows when tick % 7 is 0, 1 or 2: three ticks out of every
				// seven.
				if ((this.tick % 7 < 3) && (this.pressStartSprite != null))
				{
					this.pressStartSprite.draw();

				}
			}
		}
		if (this.tick == 45)
		{
			musicPlayer.play();
		}
		setLimit(this.maxLimit);
	}

	private void drawMenuIdle()
	{
		this.paused = true;
		drawMenuFrame();
		setLimit(50);
	}

	private void drawTitleDrop()
	{
		// Tick 0 draws the backdrop and menu title, and ticks 1 to 23 slide items in. At tick 24
		// this method sets the idle phase directly and returns without calling setLimit.
		if (this.tick == 0)
		{
			musicPlayer.play();
			this.titleClipRect.x = 0;

			GameCanvas.graphics.setColor(109, 0, 0);
			GameCanvas.graphics.fillRect(0, 202,176, 6);
			this.titleSprite.drawClipped(this.titleClipRect);
			this.menuTitleSprite.draw();
		}
		else if (this.tick >= 24)
		{
			this.frame = 4;
			drawMenuFrame();
			this.paused = true;
			return;
		}
		else
		{
			// Slide the menu items in from the left, one item every four ticks.
			drawMenuItemAt(this.tick / 4, 0, this.tick % 4 * 25 - 75);
		}
		setLimit(10);
	}

	private void drawMenuConfirm()
	{
		GameCanvas.graphics.setColor(109, 0, 0);
		GameCanvas.graphics.fillRect(0, 202,176, 6);
		this.titleSprite.drawClipped(this.titleClipRect);
		this.menuTitleSprite.draw();
		for (int item = 0; item < 6; item++)
		{
			drawMenuItem(item, 0);
		}

		// Tick 0 draws the chosen item highlighted and pushed 5 pixels left, and tick 1 draws it
		// back in place. Tick 2 acts on it and returns without setLimit, since activateMenuItem
		// may already have changed the phase.
		switch (this.tick)
		{
		case 0:
			musicPlayer.play();

			drawMenuItemAt(this.menuIndex, 1, -5);
			break;

		case 1:
			drawMenuItem(this.menuIndex, 1);
			break;

		case 2:
			drawMenuItem(this.menuIndex, 1);
			activateMenuItem();
			return;
		}

		setLimit(50);
	}

	private void activateMenuItem()
	{
		// Items 0, 2, 3 and 4 open the submenu with codes 1 to 4 and return to the idle phase.
		// Item 1 calls setValue, with 77 and mode 2 on the first visit and 66 afterwards. Item 5
		// sets GameCanvas.quitRequested.
		switch (this.menuIndex)
		{
		case 0:
			this.menuCursor.select(1);
			break;

		case 1:
			if (GameProgress.visits == 0)
			{
				GameProgress.mode = 2;
				setValue(77);
			}
			else
			{
				setValue(66);
			}

			return;
		case 2:
			this.menuCursor.select(2);
			break;

		case 3:
			this.menuCursor.select(3);
			break;

		case 4:
			this.menuCursor.select(4);
			break;

		case 5:
			GameCanvas.quitRequested = true;
			return;
		}

		reset(4);
	}

	private void drawMenuFrame()
	{
		if (scaleMode == scale)
		{
			fillColor(new Color(109, 0, 0));
			drawRow(this.titleSprite.offsetY - 1);
			drawRow(this.titleSprite.offsetY + this.titleSprite.height);
		}

		this.titleClipRect.x = 0;

		GameCanvas.graphics.setColor(109, 0, 0);
		GameCanvas.graphics.fillRect(0, 202,176, 6);
		this.titleSprite.drawClipped(this.titleClipRect);
		this.menuTitleSprite.draw();
		// All six items are drawn, and only the one at menuIndex uses the highlighted row.
		for (int item = 0; item < 6; item++)
		{
			if (this.menuIndex == item)
				drawMenuItem(item, 1);
			else
			{
				drawMenuItem(item, 0);
			}
		}
		// An active submenu is drawn over the menu.
		if (this.menuCursor.isActive())
			this.menuCursor.draw();
	}

	private void drawMenuItem(int item, int state)
	{
		drawMenuItemAt(item, state, 0);
	}

	private void drawMenuItemAt(int item, int state, int offset)
	{
		// state 1 selects the lower 16-pixel row of the box image. A negative offset trims the box
		// from the left. For example, offset -50 gives clip x 50 and width 25, drawn at x 0, so
		// only its right 25 pixels show.
		this.itemSrcRect.set(0, state * 16, 75, 16);
		// Items are 17 pixels apart starting 14 below the menu title; item 5 sits 99 pixels below
		// it.
		int itemY = this.menuTitleSprite.offsetY + 14 + item * 17;

		if (offset < 0)
		{
			this.itemSrcRect.x = (offset * -1);
			this.itemSrcRect.width = (75 + offset);
		}

		this.menuBoxSprite.drawInClip(this.itemSrcRect, 0, itemY);
		// Each label is a 46x13 row of the list image, drawn 8 pixels in, or 13 when highlighted,
		// plus the slide offset.
		this.itemSrcRect.set(0, item * 13, 46, 13);
		if (state == 0)
			this.menuListSprite.drawInClip(this.itemSrcRect, offset + 8, itemY + 1);
		else
			this.menuListSprite.drawInClip(this.itemSrcRect, offset + 13, itemY + 1);
	}

	public void onKey(int key)
	{
		// Keys do nothing until the current phase has set paused.
		if (!this.paused)
			return;
		if (this.frame == 0)
		{
			reset(1);
			return;
		}

		if (this.frame == 1)
		{
			reset(2);
			return;
		}

		if (this.frame == 2)
		{
			// A key during the scroll jumps to tick 41, the white flash; a key after that moves on
			// to the title drop.
			if (this.tick < 41)
				this.tick = 41;
			else
				reset(3);
			return;
		}

		if (this.frame == 4)
			handleMenuKey(key);
		return;
	}

	public void handleMenuKey(int key)
	{
		// While the submenu is active it takes every key, and the main highlight does not move.
		if (this.menuCursor.isActive())
		{
			selectMenuOption(key);
			return;
		}
		switch (key)
		{
		default:
			return;
		// Keys -6, -5 and 5 start the confirm phase for the highlighted item.
		case -6:
		case -5:
		case Canvas.KEY_NUM5:
			reset(5);
			return;
		case -2:
		case -3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM8:
			// The index wraps: moving on from item 5 returns to 0, and moving back from item 0
			// goes to 5.
			if (this.menuIndex < 5)
				this.menuIndex += 1;
			else
				this.menuIndex = 0;
			return;
		case -4:
		case -1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM6:
			if (this.menuIndex > 0)
				this.menuIndex -= 1;
			else
				this.menuIndex = 5;
			break;
		}
	}

	public void selectMenuOption(int key)
	{
		int index = this.menuCursor.keyToIndex(key);

		// -1 from keyToIndex means the key matched nothing, and only index 0 is acted on. It marks
		// the game as started, saves progress and then takes the same mode 2 and setValue(77) path
		// as the first-visit continue item.
		if (index == -1)
			return;

		switch (index)
		{
		case 0:
			GameCanvas.gameStarted = true;
			GameProgress.save();
			GameProgress.mode = 2;
			setValue(77);
			break;
		}
	}

	public void initStudioScene()
	{
		loadStudioAssets();
	}

	private void loadStudioAssets()
	{
		// Centers the 54x20 studio logo. The light sprite starts 20 pixels to the left of it at
		// the same height.
		this.studioLogoSprite = new SpriteImage("/tabbylogo.png", (width - 54) / 2, (height - 20) / 2);
		this.studioCatSprite = new SpriteImage("/tabbycat.png", 10002, 20002);
		this.studioLightSprite = new SpriteImage("/logolight.png", this.studioLogoSprite.offsetX - 20, this.studioLogoSprite.offsetY);

		this.catJumpPath = "res/intro/cat_jump.mmf";
		this.catWinkPath = "res/intro/cat_wink.mmf";
		System.gc();
	}

	// Draws one step of the intro animation and returns the delay before the next step, or -1 when done.
	public int runStudioSequence(int step)
	{
		// Refreshed before drawing because drawStudioCard paints its tinted fill through
		// this.graphics, not GameCanvas.graphics.
		this.graphics = GameCanvas.graphics;
		// Starts from the centered 22x19 card. Steps 7 to 16 raise it by the amounts below, and
		// every step above 16 raises it by 20.
		Point pos = new Point((width - 22) / 2, (height - 19) / 2);
		fillColor(Color.WHITE);

		switch (step)
		{
		case 7:
			pos.y -= 40;
			// The logo moves +2 at step 7, -4 at step 8 and +2 at step 9, so it ends where it
			// began.
			this.studioLogoSprite.moveBy(2, 0);
			drawRowAt(this.studioLogoSprite.offsetY, new Color(255, 146, 171), 0, width /2);
			drawRowAt(this.studioLogoSprite.offsetY + this.studioLogoSprite.height, new Color(255, 146, 171), width /2, width);
			break;
		case 9:
			pos.y -= 38;
			this.studioLogoSprite.moveBy(2, 0);
			break;
		case 10:
			pos.y -= 30;
			break;
		case 11:
			pos.y -= 20;
			break;
		case 12:
			pos.y -= 30;
			break;
		case 13:
			pos.y -= 24;
			break;
		case 14:
			pos.y -= 20;
			break;
		case 15:
			pos.y -= 24;
			break;
		case 16:
			pos.y -= 20;
			break;
		case 8:
			pos.y -= 39;
			this.studioLogoSprite.moveBy(-4, 0);
			drawRowAt(this.studioLogoSprite.offsetY, new Color(255, 146, 171), 0, width/2 - 30);
			drawRowAt(this.studioLogoSprite.offsetY + this.studioLogoSprite.height, new Color(255, 146, 171), width/2 + 30, width);
		}

		if (step > 16)
			pos.y -= 20;
		// Steps 0 to 6 draw the tinted card with palette index equal to the step, a fade in. Steps
		// 71 to 77 use 77 - step, running the palette back from 6 to 0.
		if (step < 7)
		{
			drawStudioCard(pos.x, pos.y, 0, step);

		}
		else if ((step > 70) && (step < 78))
		{
			drawStudioCard(pos.x, pos.y, 0, 77 - step);
			this.studioLogoSprite.draw();
		}
		else
		{	
			int mode;
			// Between those ranges the card uses mode 3 at steps 20 and 60, mode 2 at steps 30 and
			// 35, and mode 1 otherwise.
			if ((step == 20) || (step == 60))
				mode = 3;
			else if ((step == 30) || (step == 35))
				mode = 2;
			else
				mode = 1;
			drawStudioFrame(pos.x, pos.y, mode);
			this.studioLogoSprite.draw();
			// The light moves 5 pixels on each of steps 11 to 24, 70 pixels in all.
			if ((step > 10) && (step < 25))
			{
				this.studioLightSprite.draw();
				this.studioLightSprite.moveBy(5, 0);
			}
		}

		int next = 10;
		// Steps 6 and 76 hold for a wait of 1000 and every other step waits 10. Step 77 puts the
		// light back to its start so the sequence can run again, then reports -1.
		if ((step == 6) || (step == 76))
			next = 1000;
		else if (step == 77)
		{
			this.studioLightSprite.setOffset(this.studioLogoSprite.offsetX - 20, this.studioLogoSprite.offsetY);

			next = -1;
		}

		return next;
	}

	private void drawStudioFrame(int x, int y, int mode)
	{
		drawStudioCard(x, y, mode, 0);
	}

	private void drawStudioCard(int x, int y, int mode, int colorIndex)
	{
		// Seven tint rows; a colorIndex of 7 or more uses the last row.
		int[][] palette = {  { 255, 255, 255 }, { 255, 255, 255 }, { 219, 255, 255 }, { 255, 219, 255 }, { 255, 182, 255 }, { 255, 182, 171 }, { 255, 146, 171 } };

		Rect srcRect = new Rect(0, 0, 22, 19);

		Rect dstRect = new Rect(x, y, 22, 19);
		Rect overlaySrc = new Rect(0, 38, 22, 12);
		Color color = new Color();
		color = Color.WHITE;
		// Mode 0 fills the card area with the tint and draws row 0 of the cat image. Modes 1 to 3
		// draw row 19. Mode 2 adds the 22x12 overlay at y, and mode 3 adds a 6-pixel overlay from
		// row 51 thirteen pixels lower.
		switch (mode)
		{
		default:
			break;
		case 0:
			Color tint;
			if (colorIndex < 7)
			{
				tint = new Color(palette[colorIndex][0], palette[colorIndex][1], palette[colorIndex][2]);
			}
			else
			{
				tint = new Color(palette[6][0], palette[6][1], palette[6][2]);
			}

			graphics.setColor(tint.red, tint.green, tint.blue);
			graphics.fillRect(dstRect.x, dstRect.y, dstRect.width, dstRect.height);

			break;
		case 1:
		case 2:
			srcRect.y = 19;
			break;
		case 3:
			srcRect.y = 19;

			overlaySrc.y = 51;
			overlaySrc.height = 6;
		}
		 
		GameCanvas.graphics.setColor(255,255,255);
		GameCanvas.graphics.fillRect(0, 202,176, 6);

		this.studioCatSprite.drawInClip(srcRect, x, y);
		if (mode == 2)	{
			GameCanvas.graphics.setColor(255,255,255);
			GameCanvas.graphics.fillRect(0, 202,176, 6);
			this.studioCatSprite.drawInClip(overlaySrc, x, y);
		}	else if (mode == 3){
			GameCanvas.graphics.setColor(255,255,255);
			GameCanvas.graphics.fillRect(0, 202,176, 6);
			this.studioCatSprite.drawInClip(overlaySrc, x, y + 13);
		}
	}
}
