/**
 * Shows one 60 by 60 cell (65 by 65 for some stages) of a sprite sheet chosen by the stage,
 * animated by a frame index of 0 to 8, plus an optional highlight cut from the same sheet.
 */
public class StageSprite extends BaseScreen
{
	//Sprite files, selected by setStage
	public static final String[] SPRITE_FILES = new String[] {
		"sli.png","magi.png","reina.png","regi.png","mario.png",
		"dr.png","block.png","gamer.png","master.png"
	};
	//Current sprite file index
	private int spriteIndex = 0;
	//X positions of the sprite for each frame
	private int[] OFFSETS_X = new int[] { 7,14,20,27,34,41,48,54,60 };
	//Y offsets from the screen bottom for each frame
	private int[] OFFSETS_Y = new int[] { 0,5,20,35,50,57,58,59,60 };
	//Current value of stage
	private int stage;
	//Current frame of sprite
	private int frame;
	//Current loaded sprite
	private SpriteImage sprite = new SpriteImage("/" + SPRITE_FILES[spriteIndex]);
	//Sprite view area
	private Rect bounds;
	private Rect highlightBounds;
	
	public StageSprite()
	{
		stage = -1;
		frame = 0;
		bounds = new Rect();
		highlightBounds = new Rect();
		// Requests collection after the first sprite sheet has been loaded by the field
		// initializer.
		System.gc();
	}
	
	//Set current stage value and load sprite of it
	public void setStage(int st)
	{
		// x selects the sheet column (0 or 60/65) and fileIndex the sheet; stages not listed keep
		// column 0 of the first file.
		int x = 0;
		int fileIndex = 0;
		// Cleared on every call, so a stage with no highlight case draws an empty highlight rather
		// than the previous one.
		highlightBounds.setBounds(0,0,0,0);
		stage = st;
		switch(st)
		{
		case 1:
			highlightBounds.setBounds(0,70,30,35);
			break;
		case 2:
			highlightBounds.setBounds(30,70,30,35);
			break;
		case 3:
			highlightBounds.setBounds(60,70,30,35);
			break;
		case 4:
			highlightBounds.setBounds(90,70,30,35);
			break;
		case 5:x=60;break;
		case 6:x=60;highlightBounds.setBounds(120,0,30,35);	break;
		case 7:x=60;highlightBounds.setBounds(120,35,30,35);break; 
		case 8:x=60;highlightBounds.setBounds(120,70,30,35);break;
		case 9:fileIndex=1;		break;
		case 10:fileIndex=1;highlightBounds.setBounds(130,0,25,25);	break;
		case 11:fileIndex=1;highlightBounds.setBounds(130,25,25,25);break; 
		case 12:fileIndex=1;x=65;	break;
		case 13:fileIndex=2;		break;
		case 14:fileIndex=2;highlightBounds.setBounds(125,0,25,25);	break;
		case 15:fileIndex=2;x=60;	break;
		case 16:fileIndex=2;x=60;highlightBounds.setBounds(120,25,30,30);break;
		case 17:fileIndex=3;		break;
		case 18:fileIndex=3;highlightBounds.setBounds(60,0,25,25);	break;
		case 19:fileIndex=4;		break;
		case 20:fileIndex=4;x=60;		break;
		case 21:fileIndex=8;		break;
		case 22:fileIndex=8;highlightBounds.setBounds(60,0,30,30);break; 
		case 23:fileIndex=5;		break;
		case 24:fileIndex=5;highlightBounds.setBounds(120,0,25,25);break; 
		case 25:fileIndex=5;x=60;		break;
		case 26:fileIndex=5;x=60;highlightBounds.setBounds(120,0,25,25);break; 
		case 27:fileIndex=6;		break;
		case 28:fileIndex=6;highlightBounds.setBounds(65,0,30,30);break; 
		case 29:fileIndex=7;		break;
		case 30:fileIndex=7;highlightBounds.setBounds(60,0,25,25);break;
		}
		//Load sprite of current stage
		if (spriteIndex != fileIndex)
		{
			// Dropping the old image before creating the new one lets it be collected while the
			// new sheet loads, so two sheets are not held at once.
			sprite = null;
			sprite = new SpriteImage("/" + SPRITE_FILES[fileIndex]);
			spriteIndex = fileIndex;
		}
		//Set view area according to X offset values
		bounds.setBounds(x,0,60,60);
		//Exceptions
		if (stage == 9 || stage == 10 || stage == 11 || stage == 12 || stage == 27 || stage == 28)
			bounds.setBounds(x,0,65,65);
		// Applied last, so mission 4's photo-frame dish keeps the 60 by 60 size inside the dish.
		if (GameProgress.mode == 1 && GameProgress.level == 4)
			bounds.setBounds(x,0,60,60);
	}
	
	private void drawHighlight(int startX, int startY)
	{
		int x = 15;
		int y = 15;
		// A copy, because stage 26 reuses r for a second region and highlightBounds must stay
		// unchanged for later draws.
		Rect r = new Rect(highlightBounds.x,highlightBounds.y,highlightBounds.width,highlightBounds.height);
		switch(stage)
		{
		// Highlight position relative to the sprite's draw point; stages not listed use 15,15.
		case 9:case 10:case 11:case 12:x=25;y=30;break;
		case 13:case 14:x=20;y=15;break;
		case 15:case 16:x=10;y=20;break;
		case 17:case 18:y=25;break;
		case 23:case 24:x=10;y=20;break;
		case 25:case 26:x=10;y=20;break;
		case 27:case 28:x=10;y=25;break;
		}
		sprite.drawInClip(r, startX + x, startY + y);
		if (stage == 26)
		{
			r.setBounds(120,25,20,10);
			sprite.drawInClip(r, startX + 34, startY + 45);
		}
	}
	
	public int getStage(){return stage;}
	
	//Reload the first sprite file and clear stage and frame
	public void reset()
	{
		sprite = null;
		spriteIndex = 0;
		sprite = new SpriteImage("/" + SPRITE_FILES[spriteIndex]);
		stage = -1;
		frame = 0;
	}
	
	//Draw sprite icon according to set sprite stage
	public void drawCurrent()
	{
		// -1 means no stage has been set since construction or reset().
		if (stage == -1)
			return;
		int startY = 0;
		int startX = 0;
		int y = screenHeight - 78;
		switch (stage)
		{
		case 0:case 1:case 2:case 3:case 4:
			startX = (screenWidth - 60) / 2;
			y = screenHeight - 60;
			if (layout == LAYOUT_LARGE)
				startX += 27;
			break;
		case 9 :case 10:case 11:case 12:
			// Stages 9 to 12 slide in from the left edge: frame 0 gives x = 7 - 65 = -58, and
			// frame 8 gives 60 - 65 = -5.
			startX = OFFSETS_X[frame] - 65; 
			y = screenHeight - 83;
			break;
		case 27:case 28:
			startX = screenWidth - OFFSETS_X[frame];
			y = screenHeight - 83;
			break;
		// Other stages slide in from the right edge: frame 0 gives screenWidth - 7, and frame 8
		// gives screenWidth - 60.
		default:startX = screenWidth - OFFSETS_X[frame];break;
		}
		if (layout == LAYOUT_LARGE)
		{
			// Both branches subtract topMargin; the wash screen (88) also moves the sprite 27 pixels left.
			if (GameCanvas.progress.screenCode == 88)
			{
				startX -= 27;
				y -= topMargin;
			}
			else 
				y -= topMargin;
		}
		sprite.drawInClip(bounds, startX, y);
		drawHighlight(startX, y);
	}
	
	//Draw sprite icon in given point
	public void drawAt(int X,int Y)
	{
		if (stage == -1)
			return;
		sprite.drawInClip(bounds, X, Y);
		drawHighlight(X, Y);
	}
	
	//Draw sprite icon with given frame index
	public void selectFrame(int index)
	{
		// index must be 0 to 8, the length of OFFSETS_X and OFFSETS_Y; it is stored so drawCurrent
		// repeats this position.
		frame = index;
		int startY = 0;
		int startX = 0;
		int y = screenHeight - 78;
		switch (stage)
		{
		case 0:case 1:case 2:case 3:case 4:
			startX = (screenWidth - 60) / 2;
			// Stages 0 to 4 rise from the bottom: index 0 puts the top at screenHeight, and index
			// 8 puts it at screenHeight - 60, the drawCurrent position.
			y = screenHeight - OFFSETS_Y[index];
			if (layout == LAYOUT_LARGE)
				startX += 27;
			break;
		case 9:case 10:case 11:case 12:
			startX = OFFSETS_X[index] - 65;
			y = screenHeight - 83;
			break;
		case 27:case 28:
			startX = screenWidth - OFFSETS_X[index];
			y = screenHeight - 83;
			break;
		default:startX = screenWidth - OFFSETS_X[index];break;
		}
		if (layout == LAYOUT_LARGE)
		{
			if (GameCanvas.progress.screenCode == 88)
			{
				startX -= 27;
				y -= topMargin;
			}
			else 
				y -= topMargin;
		}
		sprite.drawInClip(bounds, startX, y);
		drawHighlight(startX, y);
	}
	
	//Selects and draws frame 8 - k, counted back from the last frame.
	public void selectFrameFromEnd(int k){selectFrame(8 - k);}
	
	public int getFrame(){return frame;}
}
