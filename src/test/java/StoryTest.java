/*
 * Plays a new game from the title to management through the GameDriver harness. The title menu
 * opens the story scene, and the right soft key skips its script. The tutorial wash round then
 * runs through its sink, stack and tray phases, with an event scene before each one. Screen fields
 * are read and forced by name through get and set, so renaming one of those fields breaks this
 * test only when it runs. After the pay and a boss comment, the story scene plays again, and the
 * stats lead on to management with the money kept.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StoryTest extends GameDriver
{
	@Test
	public void newGamePlaysTheOpeningTheTutorialDayTheStatsAndReachesManagement() throws Exception
	{
		titleMenu();
		chooseTitleItem(0);
		key(FIRE);
		assertEquals(77, GameProgress.screenCode);
		BattleScene story = (BattleScene) canvas.screen;
		frames(45);
		String first = (String) get(get(story, "textWindow"), "bodyText");
		assertNotNull("the opening script shows its first line", first);
		key(FIRE);
		// assertNotSame compares references, so this passes for any new String object, even one
		// with the same text.
		assertNotSame("a key shows the next line", first, get(get(story, "textWindow"), "bodyText"));
		key(RIGHT_SOFT);
		frames(1);
		assertEquals("the right soft key ends the script", 88, GameProgress.screenCode);

		// Each tutorial phase is entered the same way: wait for event scene 101, check its
		// eventId, press fire through it, then wait for the phase's own frame.
		untilFrame(101, 60);
		assertEquals("tutorial event 0 before the countdown", 0, get(wash(), "eventId"));
		pressUntilScreenFrame(10);
		untilFrame(1, 60);
		scrubClean();
		// Key 48 is '0', which finishes the dish; '*' (42) then ends the sink phase.
		key(48);
		untilFrame(1, 60);
		key(42);
		untilFrame(101, 30);
		assertEquals("tutorial event 1 before the stack", 1, get(wash(), "eventId"));
		pressUntilScreenFrame(50);
		untilFrame(2, 30);
		set(wash(), "barValue", 0);
		untilFrame(101, 60);
		assertEquals("tutorial event 2 before the tray", 2, get(wash(), "eventId"));
		assertFalse(GameProgress.resumePending);
		pressUntilScreenFrame(80);
		untilFrame(3, 30);
		int kind = wash().getPicked();
		int[] columns = (int[]) get(wash(), "columnColors");
		// Picks the column whose colour matches the picked dish and presses '1' plus its index.
		// For example, columns {4, 2, 7} with kind 2 gives column 1 and key 50. If neither of the
		// first two columns matches, column 2 is assumed.
		int column = columns[0] == kind ? 0 : columns[1] == kind ? 1 : 2;
		key(49 + column);
		untilFrame(1, 60);
		assertEquals(1, Rect.dishCount());

		set(wash(), "cursorPos", 54);
		untilFrame(4, 100);
		int paid = Rect.earnings();
		assertTrue(paid > 0);
		assertEquals(paid, GameProgress.money);
		frames(15);
		key(FIRE);
		assertEquals("a boss comment", 101, frameOf());
		int comment = ((Integer) get(wash(), "eventId")).intValue();
		// The allowed eventId range depends on the round's result: 27 to 35 when Rect.isCleared,
		// 36 to 41 otherwise.
		assertTrue(Rect.isCleared() ? comment >= 27 && comment <= 35 : comment >= 36 && comment <= 41);
		pressUntilScreen(FIRE, 77, 30);
		assertEquals(88, GameProgress.previousScreen);
		assertEquals(0, Rect.stageType);

		frames(1);
		assertEquals("label 2 plays", 2, label((BattleScene) canvas.screen));
		// readStats fills five grade counters; the round graded exactly three dishes in all.
		int[] grades = new int[5];
		Rect.readStats(grades);
		assertEquals("one grade each for the sink, the stack and the tray", 3, grades[0] + grades[1] + grades[2] + grades[3] + grades[4]);
		statsToManagement();
		assertEquals(paid, GameProgress.money);
		assertEquals(1, GameProgress.visits);
	}

	// The label the script was sought at: the operand of the (0, label) pair it starts from.
	static int label(BattleScene story) throws Exception
	{
		return ((Integer) get(story, "operand")).intValue();
	}

	// Presses fire through an event scene until WashScreen goes on to scene s.
	static void pressUntilScreenFrame(int s)
	{
		// The cap of 40 presses makes a scene that never ends fail on the assertion instead of
		// hanging.
		for (int i = 0; i < 40 && frameOf() == 101; i++)
			key(FIRE);
		assertEquals(s, frameOf());
	}
}
