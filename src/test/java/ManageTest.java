/*
 * Drives the management screen through its upgrade, statistics and save-page entries, checking
 * money, levels, dialog text and which screen comes next. Progress is set in GameProgress before
 * the screen is built. GameProgress.load proves what the screen wrote to the store.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ManageTest extends GameDriver
{
	// The management screen on its save page.
	static ManageScreen manage()
	{
		management();
		return (ManageScreen) canvas.screen;
	}

	static DialogBox box(ManageScreen screen) throws Exception
	{
		return (DialogBox) get(screen, "messageBox");
	}

	@Test
	public void anUpgradeIsBoughtAndRefusedForMoneyAndAtItsCap() throws Exception
	{
		GameProgress.handItemLevel = 0;
		GameProgress.money = 5000;
		ManageScreen screen = manage();
		key(LEFT);
		// LEFT leads to the upgrade page, whose four entries are cursor states 200 to 203.
		assertEquals(200, screen.getCursorState());
		key(FIRE);
		assertEquals("你想要升级吗?", get(box(screen), "bodyText"));
		key(LEFT_SOFT);
		// Buying with exactly 5000 leaves 0, so the first hand-item level costs 5000.
		assertEquals("equal money is enough", 0, GameProgress.money);
		assertEquals(1, GameProgress.handItemLevel);
		assertFalse(box(screen).isVisible());
		GameProgress.load();
		assertEquals("the purchase is stored", 1, GameProgress.handItemLevel);
		assertEquals(0, GameProgress.money);

		// Fire again with no money left brings the cash refusal.
		key(FIRE);
		assertEquals("现金不足.", get(box(screen), "bodyText"));
		frames(12);
		assertFalse("the refusal closes by itself", box(screen).isVisible());

		// stackLevel 3 is at its cap, so even 999999 buys nothing and the money stays.
		GameProgress.stackLevel = 3;
		GameProgress.money = 999999;
		key(DOWN);
		key(DOWN);
		key(DOWN);
		assertEquals(203, screen.getCursorState());
		key(FIRE);
		assertEquals("你不能升级.", get(box(screen), "bodyText"));
		assertEquals(999999, GameProgress.money);
	}

	@Test
	public void theThirdSaveEntryGoesBackToTheTitle() throws Exception
	{
		manage();
		key(DOWN);
		key(DOWN);
		key(FIRE);
		// One more frame, so the title screen has been built.
		frames(1);
		assertEquals(0, GameProgress.screenCode);
	}

	@Test
	public void theStatisticsBoxOpensAndClosesWithTheRightSoftKey() throws Exception
	{
		ManageScreen screen = manage();
		key(DOWN);
		key(FIRE);
		assertTrue(box(screen).isVisible());
		// Cursor state 11 is the statistics box, which the right soft key closes.
		assertEquals(11, screen.getCursorState());
		key(RIGHT_SOFT);
		assertFalse(box(screen).isVisible());
	}

	@Test
	public void theFirstSaveEntryGoesToWorkAndTheStorySkipsItsScriptAfterTheFirstVisit() throws Exception
	{
		GameProgress.level = 0;
		manage();
		key(FIRE);
		// previousScreen 66 is recorded when the story scene is built from management.
		assertEquals(77, GameProgress.screenCode);
		assertEquals(2, GameProgress.mode);
		assertEquals(66, GameProgress.previousScreen);
		// After one frame the scene hands over to the wash screen.
		frames(1);
		assertEquals(88, GameProgress.screenCode);
	}

	@Test
	public void theStoredProgressSurvivesANewStart() throws Exception
	{
		GameProgress.money = 1234;
		GameProgress.rank = 3;
		GameProgress.level = 2;
		GameProgress.soapLevel = 2;
		GameProgress.goalDone[1] = true;
		GameProgress.bestCombo = 17;
		// The management screen stores the progress on entry, and the new canvas then reads it.
		manage();

		// A second canvas runs the constructor again: it rebuilds the shared parts, loads the
		// progress and shows the title. Its thread starts suspended, so it makes no frames.
		canvas = new GameCanvas((dish) org.microemu.MIDletBridge.getCurrentMIDlet());
		assertEquals(0, GameProgress.screenCode);
		assertEquals(1234, GameProgress.money);
		assertEquals(3, GameProgress.rank);
		assertEquals(2, GameProgress.level);
		assertEquals(2, GameProgress.soapLevel);
		assertTrue(GameProgress.goalDone[1]);
		assertEquals(17, GameProgress.bestCombo);
		titleMenu();
		// The first title entry continues to management.
		chooseTitleItem(0);
		assertEquals("continue opens management", 66, GameProgress.screenCode);
	}
}
