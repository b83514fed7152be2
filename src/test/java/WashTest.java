/*
 * Checks one work round of the wash screen piece by piece. It covers grading and combos in the
 * sink, overflowing or full queues, items found in a dish, the whole-dish piece and the bomb, the
 * stack and tray phases, pay at the gauge's end, the in-game menu, and upgrades carried into the
 * next round. Before each test every upgrade level and goal is reset and a new round is driven to
 * the sink, because the static GameProgress would otherwise carry values over from earlier tests.
 * Dish contents are written straight into the nine cells, and input is sent as character key
 * codes.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class WashTest extends GameDriver
{
	@Before
	public void workDay()
	{
		// GameProgress fields are static, so each one is zeroed here; otherwise an upgrade set by
		// an earlier test would change soap counts, slots and barStep.
		GameProgress.level = 0;
		GameProgress.handItemLevel = 0;
		GameProgress.soapLevel = 0;
		GameProgress.queueLevel = 0;
		GameProgress.stackLevel = 0;
		GameProgress.goalDone = new boolean[3];
		startRound(2);
		toSink();
	}

	// The dish in the sink gets these cells.
	static void dish(int... values) throws Exception
	{
		// Missing values pad with 0, an empty cell, so dish(1) gives one dirty cell and eight
		// empty ones; values past the ninth are ignored.
		for (int i = 0; i < 9; i++)
			cells()[i] = (byte) (i < values.length ? values[i] : 0);
	}

	// '0' finishes the dish; back in the sink with the next one.
	static void finish()
	{
		key(48);
		untilFrame(1, 80);
	}

	static int[] grades()
	{
		// Five grade counters: index 0 counts excellent dishes and 4 broken ones, while the tests
		// read 1 and 2 for dishes marked down.
		int[] counts = new int[5];
		Rect.readStats(counts);
		return counts;
	}

	@Test
	public void dirtLeftAndQueueOverflowGradeTheDishAndExcellentRunsAreTheCombo() throws Exception
	{
		int bonus = GameCanvas.levelTable.bonus;
		set(wash(), "queueCount", 5);
		dish(2, 1);
		scrubClean();
		// dish(2, 1) needs two scrubs for the 2 and one for the 1, so three soap uses are spent.
		assertEquals("two scrubs for double dirt, one soap each", LevelTable.SOAP_USES[0] - 3, wash().getSoapCount());
		finish();
		dish(1);
		scrubClean();
		finish();
		assertEquals(2, Rect.currentCombo());
		dish(1, 1);
		finish();
		// The unscrubbed dish(1, 1) leaves two dirty cells; it is graded 2 and resets the combo to
		// 0.
		assertEquals("two dirty cells left", 1, grades()[2]);
		assertEquals(0, Rect.currentCombo());
		set(wash(), "queueCount", wash().getSlots() + 2);
		dish(1);
		scrubClean();
		finish();
		assertEquals("an overflowing wash queue costs a grade", 1, grades()[1]);
		assertEquals(2, grades()[0]);
		assertEquals(2, Rect.maxCombo());
		// A dish at grade index g scores 5 - g bonuses here: two at 0, one at 2 and one at 1 give
		// 5 + 5 + 3 + 4 = 17 bonuses.
		assertEquals((5 + 5 + 3 + 4) * bonus, Rect.getSkillScore());
		assertEquals("combo money, 1 then 2 times the comboBonus", 3 * GameCanvas.levelTable.comboBonus, Rect.getStaminaScore());
	}

	@Test
	public void aFullReturnQueueBreaksTheDish() throws Exception
	{
		set(wash(), "returnCount", wash().getSlots());
		dish(1);
		scrubClean();
		finish();
		assertEquals(1, grades()[4]);
		assertTrue(Rect.brokenCount() > 0);
		assertEquals(wash().getSlots(), wash().countQueue(2000));
	}

	@Test
	public void itemsFoundInADishAndTheirCountDown() throws Exception
	{
		int bonus = GameCanvas.levelTable.bonus;
		dish(3, 4, 7, 1);
		// After '#', keys '1' to '3' reach cells 0 to 2, which hold 3, 4 and 7; each yields the
		// item asserted after it.
		key(35);
		key(49);
		assertEquals("the bonus piece pays five bonuses", 5 * bonus, Rect.getSkillScore());
		key(50);
		assertEquals("one more hand item", 1, GameProgress.handItemCount);
		key(51);
		int soapItem = GameProgress.soapItemCount();
		assertTrue(soapItem > 0);
		frames(3);
		// Three sink frames take three off the soap item's count.
		assertEquals("counted down once a sink frame", soapItem - 3, GameProgress.soapItemCount());
		// Three presses of '5' spend the one hand item and empty every cell.
		key(53);
		key(53);
		key(53);
		assertEquals("5, 5, 5 spends the hand item on the whole dish", 0, GameProgress.handItemCount);
		assertTrue(wash().hasOnlyEmpty());

		untilFrame(1, 80);
		dish(8, 1, 1);
		// Here cell 0 holds 8, which gives the clean item that the next tap uses on the whole
		// dish.
		key(35);
		key(49);
		assertTrue(GameProgress.cleanItemCount() > 0);
		key(50);
		assertTrue("with the clean item a tap scrubs the whole dish", wash().hasOnlyEmpty());
		int graded = grades()[0];
		// Frame 22 comes before the return to the sink, when the cleaned dish is graded.
		untilFrame(22, 5);
		untilFrame(1, 80);
		assertTrue("and the clean dish finishes by itself as excellent", grades()[0] > graded);
	}

	@Test
	public void aWholeDishPieceClearsItAndTheBombBreaksTheWaitingDishes() throws Exception
	{
		// Piece 5 in cell 0 clears the whole dish when it is read.
		dish(5, 1, 1, 2);
		key(35);
		key(49);
		assertTrue(wash().hasOnlyEmpty());
		finish();
		dish(1);
		scrubClean();
		finish();
		assertEquals(2, wash().countQueue(2000));
		int broken = Rect.brokenCount();
		// Piece 9 is the bomb; frame 25 plays before the sink returns with the waiting dishes
		// broken.
		dish(9, 1);
		key(35);
		key(49);
		untilFrame(25, 5);
		untilFrame(1, 80);
		assertEquals("the bomb empties the return queue", 0, wash().countQueue(2000));
		assertTrue(Rect.brokenCount() >= broken + 3);
	}

	@Test
	public void theStackAndTrayPhasesBreakWhatFallsAndWhatMissesItsColour() throws Exception
	{
		dish(1);
		scrubClean();
		finish();
		dish(1);
		scrubClean();
		finish();
		// '*' ends the sink phase and opens the stack, frame 2.
		key(42);
		untilFrame(2, 40);
		set(wash(), "stackPos", new int[] {13, 0, 0});
		int broken = Rect.brokenCount();
		key(52);
		assertEquals("the top dish fell", 52, frameOf());
		untilFrame(2, 40);
		assertEquals(broken + 1, Rect.brokenCount());
		assertEquals(1, wash().countQueue(2000));
		set(wash(), "barValue", 0);
		untilFrame(3, 60);
		int kind = wash().getPicked();
		int[] columns = (int[]) get(wash(), "columnColors");
		// Uses column 0 unless it has the dish's colour, else column 1, on the assumption that the
		// two columns differ.
		int wrong = columns[0] != kind ? 0 : 1;
		key(49 + wrong);
		untilFrame(1, 60);
		assertEquals("a wrong colour breaks", broken + 2, Rect.brokenCount());
		assertEquals(0, Rect.dishCount());
	}

	@Test
	public void theGaugesEndPaysTheRoundAndKeepsTheBestFigures() throws Exception
	{
		// Money starts at 100 so the check can show that the round's earnings are added to it.
		GameProgress.money = 100;
		GameProgress.bestEarning = 0;
		GameProgress.bestCombo = 0;
		dish(1);
		scrubClean();
		finish();
		set(wash(), "cursorPos", 54);
		untilFrame(4, 10);
		assertEquals(100 + Rect.earnings(), GameProgress.money);
		assertEquals(Rect.earnings(), GameProgress.bestEarning);
		assertEquals(1, GameProgress.bestCombo);
	}

	@Test
	public void theInGameMenuResumesChangesSpeedAndQuitsWithoutPay() throws Exception
	{
		GameProgress.gameSpeed = 0;
		GameProgress.money = 100;
		key(RIGHT_SOFT);
		assertEquals(0, MenuSelector.currentMenu);
		// While the menu is open, cursorPos must stay put over 20 frames.
		int cursor = ((Integer) get(wash(), "cursorPos")).intValue();
		frames(20);
		assertEquals("the round is frozen", cursor, get(wash(), "cursorPos"));
		key(DOWN);
		key(FIRE);
		assertEquals(1, GameProgress.gameSpeed);
		key(UP);
		key(FIRE);
		assertEquals(-1, MenuSelector.currentMenu);
		frames(20);
		// At gameSpeed 1 the round limit reads 150, and with the menu closed the cursor moves
		// again.
		assertEquals(150, wash().getLimit());
		assertFalse(cursor == ((Integer) get(wash(), "cursorPos")).intValue());

		key(RIGHT_SOFT);
		// The third menu item quits to screen 66 without paying, so money stays 100.
		key(DOWN);
		key(DOWN);
		key(FIRE);
		frames(1);
		assertEquals(66, GameProgress.screenCode);
		assertEquals(-1, MenuSelector.currentMenu);
		assertEquals(100, GameProgress.money);
	}

	@Test
	public void theUpgradesBoughtShowInTheNextRound() throws Exception
	{
		// These levels apply only to a round started after they are set, hence the second
		// startRound.
		GameProgress.handItemLevel = 2;
		GameProgress.soapLevel = 1;
		GameProgress.queueLevel = 1;
		GameProgress.stackLevel = 3;
		GameProgress.goalDone = new boolean[] {true, true, false};
		startRound(2);
		toSink();
		assertEquals("hand items a round", 2, GameProgress.handItemCount);
		assertEquals("queue slots", LevelTable.QUEUE_SLOTS[1], wash().getSlots());
		// barStep starts at 7 and grows by 6 for each stack level, so level 3 gives 7 + 18 = 25.
		assertEquals("the stack bar drains faster", 7 + 3 * 6, get(wash(), "barStep"));
		finish();
		// Finishing a dish refills the soap to the count for soap level 1.
		assertEquals("soap refilled by itself, with more uses", LevelTable.SOAP_USES[1], wash().getSoapCount());
		// Only cell 1 is dirty; taps '1' then '3' span the row, and the cell between them is
		// scrubbed.
		dish(0, 1, 0, 0, 0, 0, 0, 0, 0);
		key(49);
		key(51);
		assertEquals("a line of taps scrubs its middle", 0, cells()[1]);
	}
}
