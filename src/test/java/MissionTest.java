/*
 * Tests missions (mode 1): the management test page that gates them by rank, the pass and fail
 * outcomes with their result frames (5 passed, 6 failed) and the events that follow, and the rules
 * of each level. Most tests start a mission straight on the wash screen with mission(level) and
 * skip management. The gauge is forced through WashScreen's cursorPos.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MissionTest extends GameDriver
{
	// Management's test page, where the finger is on the test entry.
	static ManageScreen testPage()
	{
		management();
		key(RIGHT);
		return (ManageScreen) canvas.screen;
	}

	// Confirms the test and plays up to the mission's sink.
	static void startMission() throws Exception
	{
		key(FIRE);
		assertEquals("想要升级测试吗?", get(get(canvas.screen, "messageBox"), "bodyText"));
		key(LEFT_SOFT);
		assertEquals(77, GameProgress.screenCode);
		assertEquals(1, GameProgress.mode);
		frames(1);
		assertEquals("a mission goes straight to play", 88, GameProgress.screenCode);
		// Forty-five frames bring the wash screen to frame 101 with the level's intro event, so
		// level 1 shows event 4.
		frames(45);
		assertEquals(101, frameOf());
		assertEquals("its intro event", 3 + GameProgress.level, get(wash(), "eventId"));
		toSink();
	}

	@Test
	public void theTestIsRefusedUntilTheRankReachesTheTask() throws Exception
	{
		GameProgress.rank = 0;
		GameProgress.level = 1;
		testPage();
		key(FIRE);
		// At rank 0 the level-1 test is refused, and the box closes by itself.
		assertEquals("级别 5挑战百分比.", get(get(canvas.screen, "messageBox"), "bodyText"));
		frames(12);
		assertEquals(66, GameProgress.screenCode);
	}

	@Test
	public void aMissionIsPassedByPlayAndRaisesTheWorkGrade() throws Exception
	{
		GameProgress.rank = 0;
		GameProgress.level = 0;
		GameProgress.money = 0;
		testPage();
		startMission();
		// Full dishes are washed and finished until the round's earnings reach the level's target.
		while (!Rect.isCleared())
		{
			WashTest.dish(1);
			scrubClean();
			WashTest.finish();
		}
		set(wash(), "cursorPos", 54);
		// With the gauge pushed to 54, the round ends on frame 5, the passed result.
		untilFrame(5, 10);
		assertEquals(1, GameProgress.level);
		// Money was 0 before, so afterwards it is exactly the round's earnings.
		assertEquals(Rect.earnings(), GameProgress.money);
		frames(15);
		key(FIRE);
		assertEquals("the success event", 11, get(wash(), "eventId"));
		pressUntilScreen(FIRE, 77, 30);
		statsToManagement();
	}

	@Test
	public void aBrokenDishFailsTheFirstMissionStraightBackToManagement() throws Exception
	{
		GameProgress.rank = 0;
		GameProgress.level = 0;
		testPage();
		startMission();
		set(wash(), "returnCount", wash().getSlots());
		// With returnCount already at the slot count, finishing this clean dish ends the round on
		// frame 6.
		WashTest.dish(1);
		scrubClean();
		key(48);
		untilFrame(6, 60);
		frames(15);
		key(FIRE);
		assertEquals("the failure event", 19, get(wash(), "eventId"));
		pressUntilScreen(FIRE, 77, 30);
		frames(1);
		assertEquals(66, GameProgress.screenCode);
		// Failing leaves the work grade at 0.
		assertEquals(0, GameProgress.level);
	}

	// Starts mission level in the sink, as the test page does.
	static void mission(int level)
	{
		GameProgress.level = (byte) level;
		startRound(1);
		toSink();
	}

	@Test
	public void theMissionRulesFailADirtyDishAnOverflowAndALeftoverItem() throws Exception
	{
		// Level 1: finishing a dish that was never scrubbed fails.
		mission(1);
		WashTest.dish(1);
		key(48);
		untilFrame(6, 30);

		// Level 3: a queue count over the slot count fails, even with the dish clean.
		mission(3);
		set(wash(), "queueCount", wash().getSlots() + 1);
		WashTest.dish(1);
		scrubClean();
		key(48);
		untilFrame(6, 30);

		mission(7);
		// Level 7: the dish carries an item piece that scrubClean leaves in place, so finishing it
		// fails.
		WashTest.dish(7, 1);
		key(35);
		key(49);
		scrubClean();
		key(48);
		untilFrame(6, 30);
	}

	@Test
	public void theStubbornDishMissionEndsAfterItsOneDish() throws Exception
	{
		GameProgress.money = 0;
		mission(5);
		// Every cell starts at 100 in the stubborn-dish mission.
		for (int cell = 0; cell < 9; cell++)
			assertEquals(100, WashTest.cells()[cell]);
		// Twenty-eight scrubs on each of the nine cells, with soap refilled whenever it is empty,
		// leave the dish empty.
		for (int cell = 0; cell < 9; cell++)
			for (int scrub = 0; scrub < 28; scrub++)
			{
				if (wash().getSoapCount() == 0)
					key(35);
				key(49 + cell);
			}
		assertTrue(wash().hasOnlyEmpty());
		key(48);
		untilFrame(5, 30);
		// The one dish passes the mission: level 5 becomes 6 and the round pays.
		assertEquals(6, GameProgress.level);
		assertTrue(GameProgress.money > 0);
	}

	@Test
	public void thePhotoFrameMissionKeepsStageSpritesInsideItsDish() throws Exception
	{
		StageSprite sprite = new StageSprite();
		// The same stage gives a 65-wide bound in a work day and 60 in mission level 4.
		GameProgress.mode = 2;
		sprite.setStage(27);
		assertEquals(65, ((Rect) get(sprite, "bounds")).width);
		GameProgress.mode = 1;
		GameProgress.level = 4;
		sprite.setStage(27);
		assertEquals(60, ((Rect) get(sprite, "bounds")).width);
	}
}
