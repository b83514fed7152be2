/*
 * Holds the player's progress as statics that every screen reads and writes, along with round-only
 * values such as the item timers, which are never stored. saveProgress writes the stored fields
 * into one record in a fixed order, and load reads them back in the same order, so a field added
 * to one must go at the same place in the other. newGame supplies the defaults: load applies them
 * first and save stores them. Item effects are counted in sink frames: addItem adds time,
 * countDownItems spends it, and beginStage clears it when a round starts.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * The player's progress, shared by every screen as statics and stored in one RecordStore record.
 */
public class GameProgress
{
	// Sink frames an extra, soap or clean item found in a dish stays in force.
	private static final int ITEM_FRAMES = 100;
	private static final String STORE_NAME = "dish";

	// The opponent index, 0 to 7 (8 after the last win).
	public static byte rank;
	// The work grade and mission index, 0 to 8.
	public static byte level;
	// 0 challenge, 1 mission, 2 work day.
	public static int mode;
	// 0 until the management screen was first reached.
	public static int visits;
	public static int money;
	// Upgrades bought on the management screen: hand items a round, soap, queue slots, stack speed.
	public static int handItemLevel;
	public static int soapLevel;
	public static int queueLevel;
	public static int stackLevel;
	// Goals 204 to 206: a line scrubs its middle, auto soap refill, auto finish of a clean dish.
	public static boolean[] goalDone = new boolean[3];
	// The tutorial is still to show.
	public static boolean resumePending;
	// The screen left when BattleScene was built, and the current screen.
	public static int previousScreen;
	public static int screenCode;
	public static int handItemCount;
	// 0 fast, 1, 2 slow.
	public static int gameSpeed;
	public static int bestEarning;
	public static int bestCombo;
	public static int totalDishes;
	// Rounds played and items found.
	public static int roundsPlayed;
	public static int itemsFound;
	public static boolean dirty;
	// Frames left of the extra, soap and clean items.
	private static int[] itemFrames = new int[3];

	/**
	 * Item 4 adds a hand item. Items 6, 7 and 8 add 100 frames to the extra, soap and clean
	 * timers, with item minus 6 picking the slot, so two soap items found back to back give 200
	 * frames. Any other item number falls outside the timer array.
	 */
	public static void addItem(int item)
	{
		itemsFound++;
		if (item == 4)
			handItemCount++;
		else
			itemFrames[item - 6] += ITEM_FRAMES;
	}

	// Item 7 is goal 1 (auto soap refill) and item 6 goal 2 (auto finish of a clean dish).
	public static boolean hasItem(int item)
	{
		// 8 - item maps items 8, 7 and 6 to goals 0, 1 and 2.
		return goalDone[8 - item];
	}

	public static int extraItemCount()
	{
		return itemFrames[0];
	}

	public static int soapItemCount()
	{
		return itemFrames[1];
	}

	public static int cleanItemCount()
	{
		return itemFrames[2];
	}

	// Runs once per sink frame.
	public static void countDownItems()
	{
		// Timers stop at zero, so a timer already at 0 stays at 0.
		for (int i = 0; i < 3; i++)
			if (itemFrames[i] > 0)
				itemFrames[i]--;
	}

	public static void beginStage()
	{
		// Each round starts with as many hand items as were bought (handItemLevel 2 gives 2), and
		// no item timer carries over from the last round.
		handItemCount = handItemLevel;
		for (int i = 0; i < 3; i++)
			itemFrames[i] = 0;
		roundsPlayed++;
	}

	// Starts a new game and stores it.
	public static void save()
	{
		// The stored record is overwritten with the defaults, so the previous game is gone once
		// this runs.
		newGame();
		saveProgress();
	}

	// Every field to its new-game value; the game speed is a setting and stays.
	private static void newGame()
	{
		rank = 0;
		level = 0;
		mode = 0;
		visits = 0;
		money = 0;
		handItemLevel = 0;
		soapLevel = 0;
		queueLevel = 0;
		stackLevel = 0;
		for (int i = 0; i < 3; i++)
			goalDone[i] = false;
		resumePending = true;
		handItemCount = 0;
		bestEarning = 0;
		bestCombo = 0;
		totalDishes = 0;
		roundsPlayed = 0;
		itemsFound = 0;
	}

	/**
	 * mode, screenCode, previousScreen, handItemCount and the item timers are not written; they
	 * are set again each run or each round.
	 */
	public static void saveProgress()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(rank);
			out.writeByte(level);
			out.writeInt(visits);
			out.writeInt(money);
			out.writeInt(handItemLevel);
			out.writeInt(soapLevel);
			out.writeInt(queueLevel);
			out.writeInt(stackLevel);
			for (int i = 0; i < 3; i++)
				out.writeBoolean(goalDone[i]);
			out.writeBoolean(resumePending);
			out.writeInt(gameSpeed);
			out.writeInt(bestEarning);
			out.writeInt(bestCombo);
			out.writeInt(totalDishes);
			out.writeInt(roundsPlayed);
			out.writeInt(itemsFound);
			byte[] data = bytes.toByteArray();
			// true creates the store on the first save.
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// The progress is always record 1. The first save adds it to the empty store, where
			// RecordStore numbers records from 1, and later saves overwrite it in place.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	// After the ending the ladder starts again from the first opponent.
	public static void resetLevel()
	{
		rank = 0;
	}

	// Reads the stored progress; with none, the new-game values.
	public static void load()
	{
		// With no stored record, getRecord(1) throws and every field keeps the new-game value set
		// here. A record cut short keeps the fields read before the break. gameSpeed is not reset
		// by newGame, so without a record the current speed stays.
		newGame();
		try
		{
			// true creates an empty store on a first run; getRecord(1) on that store then throws.
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			rank = in.readByte();
			level = in.readByte();
			visits = in.readInt();
			money = in.readInt();
			handItemLevel = in.readInt();
			soapLevel = in.readInt();
			queueLevel = in.readInt();
			stackLevel = in.readInt();
			for (int i = 0; i < 3; i++)
				goalDone[i] = in.readBoolean();
			resumePending = in.readBoolean();
			gameSpeed = in.readInt();
			bestEarning = in.readInt();
			bestCombo = in.readInt();
			totalDishes = in.readInt();
			roundsPlayed = in.readInt();
			itemsFound = in.readInt();
		}
		catch (Exception e)
		{
		}
	}
}
