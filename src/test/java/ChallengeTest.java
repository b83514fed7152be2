/*
 * Plays challenges from end to end on the real canvas: management's boss page, the opponent's
 * story scene, the sink round, then the result scene. The gauge outcome is forced by writing
 * WashScreen's cursorPos. Each test sets rank and money first, because the statics carry over
 * between tests in the same JVM.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChallengeTest extends GameDriver
{
	// Management's boss page with the finger on the challenge entry; fire asks.
	static DialogBox challenge() throws Exception
	{
		management();
		key(RIGHT);
		key(RIGHT);
		key(DOWN);
		key(FIRE);
		// The box holds either the challenge question or the refusal.
		return (DialogBox) get(canvas.screen, "messageBox");
	}

	// Yes to the challenge, through the opponent's script to the sink.
	static int accept() throws Exception
	{
		key(LEFT_SOFT);
		assertEquals(77, GameProgress.screenCode);
		assertEquals(0, GameProgress.mode);
		frames(1);
		int label = StoryTest.label((BattleScene) canvas.screen);
		// The right soft key skips the script, one press a frame, until the wash screen is built.
		pressUntilScreen(RIGHT_SOFT, 88, 80);
		toSink();
		return label;
	}

	// Plays the story scene after the round and returns the label it played.
	static int afterRound()
	{
		// Fifteen frames for the result, then fire leaves the wash screen for the story scene.
		frames(15);
		key(FIRE);
		assertEquals(77, GameProgress.screenCode);
		frames(1);
		try
		{
			return StoryTest.label((BattleScene) canvas.screen);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aChallengeNeedsMoreMoneyThanTheFee() throws Exception
	{
		GameProgress.rank = 0;
		// Money equal to the fee is refused, so a challenge needs more than the fee.
		GameProgress.money = LevelTable.CHALLENGE_FEES[0];
		assertEquals("金钱不足.", get(challenge(), "bodyText"));
		// The refusal box closes by itself within 12 frames, and the player stays on management.
		frames(12);
		assertEquals(66, GameProgress.screenCode);
	}

	@Test
	public void aChallengeIsWonOnTheGaugesTopAndPaysTwiceTheFee() throws Exception
	{
		GameProgress.rank = 1;
		GameProgress.money = 30000;
		assertEquals("想要挑战?", get(challenge(), "bodyText"));
		assertEquals("the opponent's script", 6, accept());
		// The fee is paid on accepting: 30000 - 10000 shows that the rank-1 fee is 20000.
		assertEquals(10000, GameProgress.money);
		assertEquals(0, get(wash(), "cursorPos"));
		set(wash(), "cursorPos", 50);
		// One dish is scrubbed clean and finished with key 0 (code 48), and the round ends on
		// frame 7, the challenge-won result.
		WashTest.dish(1);
		scrubClean();
		key(48);
		untilFrame(7, 30);
		assertEquals(2, GameProgress.rank);
		assertEquals(10000 + 2 * LevelTable.CHALLENGE_FEES[1], GameProgress.money);
		assertEquals("the win scene", 7, afterRound());
		statsToManagement();
	}

	@Test
	public void aChallengeIsLostOnTheGaugesBottom() throws Exception
	{
		GameProgress.rank = 1;
		GameProgress.money = 30000;
		challenge();
		accept();
		set(wash(), "cursorPos", -54);
		// Left alone with the gauge at -54, the round ends on frame 8, the challenge-lost result,
		// and the paid fee is not returned.
		untilFrame(8, 60);
		assertEquals(1, GameProgress.rank);
		assertEquals(10000, GameProgress.money);
		assertEquals("the loss scene", 8, afterRound());
		pressUntilScreen(RIGHT_SOFT, 66, 80);
	}

	@Test
	public void theLastWinPlaysTheEndingAndStartsTheLadderAgain() throws Exception
	{
		GameProgress.rank = 7;
		// One more than the fee, the least money a challenge accepts.
		GameProgress.money = LevelTable.CHALLENGE_FEES[7] + 1;
		challenge();
		accept();
		set(wash(), "cursorPos", 54);
		WashTest.dish(1);
		scrubClean();
		key(48);
		untilFrame(7, 30);
		assertEquals(8, GameProgress.rank);
		assertEquals("the ending", 25, afterRound());
		pressUntilScreen(RIGHT_SOFT, 0, 80);
		assertEquals(0, GameProgress.rank);
		// rank is set to 5 first, so that the load proves the 0 came from the store.
		GameProgress.rank = 5;
		GameProgress.load();
		assertEquals("stored after the ending", 0, GameProgress.rank);
	}
}
