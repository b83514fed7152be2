/*
 * Runs the pop-up menus in the shared dialog box. select opens a menu, keyToIndex moves the
 * highlight or confirms an entry, and draw lays out the box, the rows and the pointer icon on each
 * frame while a menu is open. currentMenu is static, so any screen sees the open menu and
 * DialogBox can read it. The caller acts on the answer from keyToIndex; the game speed is the only
 * choice handled here.
 */
import javax.microedition.lcdui.Canvas;

/**
 * The pop-up menus, drawn in the shared DialogBox: 0 in game (resume, game speed, quit), 1 new
 * game (yes, no), 2 help, 3 options (game speed), 4 about.
 */
public class MenuSelector extends BaseScreen
{
	// The open menu, -1 when none is. DialogBox draws the publisher lines while it is 4.
	public static int currentMenu = -1;
	private static final String[] TITLES = {"暂停", "新游戏?", "帮助", "设置", ""};
	private static final String[] SPEEDS = {"快", "中", "慢"};
	private static final String HELP = "#:洗涤液 1-9:擦洗 0:刷洗完成 *:移走盘子 4,6:控制盘子 1,2,3:放入盒子 右软键:菜单";
	private SpriteImage icon;
	private Rect iconRect = new Rect(20, 0, 20, 20);
	private int item;

	public MenuSelector(SpriteImage icon)
	{
		this.icon = icon;
	}

	public void select(int menu)
	{
		currentMenu = menu;
		// Each opening starts on the first entry.
		this.item = 0;
	}

	public boolean isActive()
	{
		return currentMenu != -1;
	}

	/**
	 * Built fresh on each call, so the speed label always shows the current setting; help and
	 * about have no entries.
	 */
	private String[] items()
	{
		String speed = "速度:" + SPEEDS[GameProgress.gameSpeed];
		switch (currentMenu)
		{
		case 0:
			return new String[] {"继续", speed, "退出"};
		case 1:
			return new String[] {"是", "否"};
		case 3:
			return new String[] {speed, "返回"};
		}
		return new String[0];
	}

	// Answers 0 for yes in the new-game menu, 1 for quit in the in-game menu, otherwise -1.
	public int keyToIndex(int key)
	{
		int count = items().length;
		switch (key)
		{
		case -1:
		case Canvas.KEY_NUM2:
			// Up wraps around: on entry 0 of three, (0 + 3 - 1) % 3 gives 2. The count check keeps
			// the menus without entries from a modulo by zero.
			if (count > 0)
				this.item = (this.item + count - 1) % count;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			if (count > 0)
				this.item = (this.item + 1) % count;
			break;
		// The right soft key closes any menu without an answer.
		case -7:
			close();
			break;
		case -5:
		case -6:
		case Canvas.KEY_NUM5:
			return choose();
		}
		return -1;
	}

	private int choose()
	{
		// The speed entries cycle 0, 1, 2, 0 and leave the menu open.
		if ((currentMenu == 0 && this.item == 1) || (currentMenu == 3 && this.item == 0))
		{
			GameProgress.gameSpeed = (GameProgress.gameSpeed + 1) % 3;
			return -1;
		}
		int answer = -1;
		if (currentMenu == 0 && this.item == 2)
			answer = 1;
		else if (currentMenu == 1 && this.item == 0)
			answer = 0;
		// Every other entry closes the menu, resume and no included.
		close();
		return answer;
	}

	// The shared box keeps no menu title for the dialogs that come after.
	private void close()
	{
		currentMenu = -1;
		GameCanvas.dialogBox.setTextLines("", "");
	}

	public void draw()
	{
		if (!isActive())
			return;
		DialogBox box = GameCanvas.dialogBox;
		String[] items = items();
		// Rows of 18 pixels plus 40 for the title and edges, so the in-game menu is 40 + 18 * 3 =
		// 94 pixels high and the new-game menu 76.
		int boxHeight = 40 + 18 * items.length;
		if (currentMenu == 4)
		{
			box.show(160, 130, 1);
			box.setTextLines("", "");
		}
		else if (currentMenu == 2)
		{
			box.show(150, 150, 1);
			box.setTextLines(HELP, TITLES[2]);
		}
		else
		{
			box.show(120, boxHeight, 1);
			box.setTextLines("", TITLES[currentMenu]);
		}
		box.open();
		int top = (this.screenHeight - boxHeight) / 2 + 24;
		for (int i = 0; i < items.length; i++)
		{
			this.textWriter.setColor(Color.BLACK);
			this.textWriter.drawAligned(10000, top + 18 * i, items[i]);
		}
		// The icon sits 6 pixels inside the left edge of the 120-wide centred box, 2 pixels above
		// the highlighted row's text.
		if (items.length > 0)
			this.icon.drawInClip(this.iconRect, (this.screenWidth - 120) / 2 + 6, top + 18 * this.item - 2);
	}
}
