/**
 * A rectangle, and, as statics, the record of the round being played: its grades, combos, broken
 * and trayed dishes, and the money they make.
 */
public class Rect
{
	public int x;
	public int y;
	public int width;
	public int height;

	// How the round ended, set by WashScreen's result frames 4 to 8: 0 work day over, 1 mission
	// passed, 2 mission failed, 3 challenge won, 4 challenge lost.
	public static int stageType;
	// Grade counts, 0 excellent to 4 poor.
	private static int[] grades = new int[5];
	/**
	 * The current run of excellent grades; any other grade or a broken dish sets it back to 0.
	 */
	private static int combo;
	private static int longestCombo;
	private static int broken;
	private static int trayed;
	private static int steps;
	// Money from items and all-clear bonuses, from grades, and from combos.
	private static int itemMoney;
	private static int gradeMoney;
	private static int comboMoney;

	public Rect()
	{
	}

	public Rect(int x, int y, int width, int height)
	{
		set(x, y, width, height);
	}

	public void set(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setBounds(int x, int y, int width, int height)
	{
		set(x, y, width, height);
	}

	/**
	 * Clears the whole round record, so the next round's counts and pay start from zero.
	 */
	public static void reset()
	{
		for (int i = 0; i < 5; i++)
			grades[i] = 0;
		combo = 0;
		longestCombo = 0;
		broken = 0;
		trayed = 0;
		steps = 0;
		itemMoney = 0;
		gradeMoney = 0;
		comboMoney = 0;
	}

	public static void addScore(int amount)
	{
		itemMoney += amount;
	}

	// A grade pays (5 - grade) times the level's bonus; a run of excellent grades is the combo,
	// and each step of it pays combo * comboBonus, as drawCombo shows.
	public static void addGrade(int grade)
	{
		grades[grade]++;
		// With bonus 10 and comboBonus 5, two excellent grades pay 50 + 5 and then 50 + 10; a
		// grade 2 after them pays 30 and ends the combo.
		gradeMoney += (5 - grade) * GameCanvas.levelTable.bonus;
		if (grade == 0)
		{
			combo++;
			if (combo > longestCombo)
				longestCombo = combo;
			comboMoney += combo * GameCanvas.levelTable.comboBonus;
		}
		else
			combo = 0;
	}

	public static void breakDish()
	{
		broken++;
		// A broken dish ends the combo but adds or takes no money here.
		combo = 0;
	}

	// A dish landed in its tray column.
	public static void trayDish()
	{
		trayed++;
	}

	// One frame of a tray drop: a landing takes three.
	public static void step()
	{
		steps++;
	}

	public static int currentCombo()
	{
		return combo;
	}

	public static int maxCombo()
	{
		return longestCombo;
	}

	public static int dishCount()
	{
		return trayed;
	}

	public static int brokenCount()
	{
		return broken;
	}

	public static int score()
	{
		// Grade, item and tray pay, without the combo pay, which earnings adds on top.
		return getSkillScore() + getHealthScore();
	}

	public static int bonusScore()
	{
		return comboMoney;
	}

	public static int earnings()
	{
		return score() + bonusScore();
	}

	public static boolean isCleared()
	{
		// Reaching the target exactly counts as cleared.
		return earnings() >= GameCanvas.levelTable.target;
	}

	public static void readStats(int[] values)
	{
		for (int i = 0; i < 5; i++)
			values[i] = grades[i];
	}

	public static int getItemUseCount()
	{
		// Answers the number of broken dishes.
		return brokenCount();
	}

	public static int getBonusScore()
	{
		return bonusScore();
	}

	// Money from grades, items and all-clear bonuses.
	public static int getSkillScore()
	{
		return gradeMoney + itemMoney;
	}

	// The tray phase's pay: five bonuses a landed dish, scaled by the share of drop frames that
	// went to landings.
	public static int getHealthScore()
	{
		if (steps == 0)
			return 0;
		// Example: with bonus 10, 4 dishes landed in 12 drop frames (all of them landings) give
		// 5*10*4*3*4/12 = 200, the full 5*10*4; the same 4 landings in 24 frames give 100. With no
		// drop frames the pay is 0, which also avoids dividing by zero.
		return 5 * GameCanvas.levelTable.bonus * trayed * 3 * trayed / steps;
	}

	public static int getStaminaScore()
	{
		// The same combo pay that bonusScore answers.
		return comboMoney;
	}

	public static int getItemScore()
	{
		// The round's total earnings.
		return earnings();
	}
}
