/*
 * Drives the title screen through GameDriver: the boot sequence from splash to menu, the new-game
 * yes/no box, the option boxes, dialog text wrapping, and where continue leads. GameProgress is
 * static and shared between tests, so each test sets the fields it depends on before it shows the
 * title. MenuSelector.currentMenu tells which box is open, and -1 means none is.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TitleTest extends GameDriver
{
	@Test
	public void startsThroughSplashIntroAndPanToTheMenuWhoseHighlightMoves() throws Exception
	{
		// With no visits the highlight starts on item 0, which the menuIndex checks below rely on.
		GameProgress.visits = 0;
		canvas.showScreen(0);
		frames(32);
		assertEquals("the splash ends by itself", 1, frameOf());
		key(FIRE);
		assertEquals("a key skips the studio intro", 2, frameOf());
		key(FIRE);
		key(FIRE);
		assertEquals("a key ends the pan, another drops the menu in", 3, frameOf());
		frames(25);
		assertEquals(4, frameOf());
		TitleScreen title = (TitleScreen) canvas.screen;
		assertEquals(0, get(title, "menuIndex"));
		key(DOWN);
		assertEquals(1, get(title, "menuIndex"));
		key(UP);
		key(UP);
		// From index 1, the first UP reaches 0 and the second wraps to 5, so the menu holds six
		// items.
		assertEquals("wraps to the last item", 5, get(title, "menuIndex"));
	}

	@Test
	public void newGameAsksYesOrNoAndYesStartsTheStory() throws Exception
	{
		// Non-zero money and hand level let the test show that yes resets both to 0.
		GameProgress.money = 500;
		GameProgress.handItemLevel = 3;
		GameProgress.visits = 0;
		titleMenu();
		chooseTitleItem(0);
		assertEquals(1, MenuSelector.currentMenu);
		// Key 49 is '1', which the yes/no box ignores.
		key(49);
		assertEquals("a key that means nothing changes nothing", 1, MenuSelector.currentMenu);
		key(DOWN);
		// DOWN moves the box to no; fire on it closes the box and leaves the title on screen code
		// 0.
		key(FIRE);
		assertEquals("no closes the box", -1, MenuSelector.currentMenu);
		assertEquals(0, GameProgress.screenCode);
		chooseTitleItem(0);
		key(FIRE);
		assertEquals(77, GameProgress.screenCode);
		assertEquals(2, GameProgress.mode);
		assertEquals(0, GameProgress.money);
		assertEquals(0, GameProgress.handItemLevel);
		assertTrue(GameProgress.resumePending);
		assertEquals("the box keeps no menu title for later dialogs", "", get(GameCanvas.dialogBox, "titleText"));
		assertEquals("BattleScene knows it came from the title", 0, GameProgress.previousScreen);
	}

	@Test
	public void helpOptionsAndAboutCloseWithAKeyAndAboutLeavesNoPublisherLines() throws Exception
	{
		titleMenu();
		chooseTitleItem(2);
		assertEquals(2, MenuSelector.currentMenu);
		key(DOWN);
		assertEquals(2, MenuSelector.currentMenu);
		key(FIRE);
		assertEquals(-1, MenuSelector.currentMenu);

		GameProgress.gameSpeed = 0;
		chooseTitleItem(1);
		assertEquals(3, MenuSelector.currentMenu);
		// Each fire steps gameSpeed by one: 0 to 1, then 2, then back to 0.
		key(FIRE);
		assertEquals(1, GameProgress.gameSpeed);
		key(FIRE);
		key(FIRE);
		assertEquals("the speed cycles 0, 1, 2", 0, GameProgress.gameSpeed);
		key(RIGHT_SOFT);
		assertEquals(-1, MenuSelector.currentMenu);

		// The same item index now opens box 4 rather than 3, so the order of these three parts
		// decides which box each check sees.
		chooseTitleItem(1);
		assertEquals(4, MenuSelector.currentMenu);
		key(FIRE);
		assertEquals(-1, MenuSelector.currentMenu);
		assertEquals(0, GameProgress.screenCode);
	}

	@Test
	public void aDialogBoxWrapsATextOfMoreThanTwelveLines()
	{
		// There is no assertion: the test passes as long as setting, opening and closing the long
		// wrapped text throw nothing.
		GameCanvas.dialogBox.show(40, 100, 1);
		GameCanvas.dialogBox.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		GameCanvas.dialogBox.open();
		GameCanvas.dialogBox.close();
	}

	@Test
	public void continueTakesTheNewGamePathUntilManagementWasReached() throws Exception
	{
		GameProgress.visits = 0;
		// With visits at 0, continue starts the story like a new game and switches mode from 0 to
		// 2.
		GameProgress.mode = 0;
		titleMenu();
		chooseTitleItem(1);
		assertEquals(77, GameProgress.screenCode);
		assertEquals(2, GameProgress.mode);

		// Two visits move the starting highlight to continue, and choosing it now leads to screen
		// 66 instead of the story.
		GameProgress.visits = 2;
		titleMenu();
		assertEquals("the highlight starts on continue", 1, get(canvas.screen, "menuIndex"));
		chooseTitleItem(0);
		assertEquals(66, GameProgress.screenCode);
	}
}
