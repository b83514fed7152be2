/**
 * Holds one row of level parameters read from a difficulty table by loadRow.
 */
public class LevelTable
{
	public int kind;		// set by loadRow
	public int startDishes;		// set by loadRow
	public int cursorSpeed;		// set by loadRow
	public int queueInterval;		// set by loadRow
	public int dirtChance;		// set by loadRow
	public int doubleDirtChance;		// set by loadRow
	public int itemChance;		// set by loadRow
	public int target;		// set by loadRow
	public int bonus;		// set by loadRow
	public int comboBonus;		// set by loadRow
	public int speed;		// set by loadRow
	
	/**
	 * Rows of 11 ints in field order, kind through speed. Column 0 equals row index + 1. WORK_ROWS
	 * has 9 rows (index 0 to 8); MISSION_ROWS and CHALLENGE_ROWS have 8 (index 0 to 7).
	 */
	public static final int WORK_ROWS[] = {1,3,6,70,2,0,15,2500,9,1,90,2,4,5,60,3,0,15,5000,17,2,160,3,5,5,60,4,20,15,6000,25,2,200,4,6,4,50,4,30,15,
		12000,70,5,600,5,6,4,50,5,30,15,20000,100,8,800,6,7,4,40,5,40,15,56000,300,15,1000,7,8,4,40,6,40,15,160000,700,50,1200,8,8,4,35,6,50
		,15,350000,1500,120,1800,9,9,4,35,7,55,15,400000,2000,180,2200};
	public static final int MISSION_ROWS[] = {1,4,2,50,2,0,50,2500,15,3,150,2,4,2,40,3,0,100,5000,15,1,150,3,4,2,100000000,4,20,10,12000,30,3,
		300,4,6,2,50,9,100,20,18000,200,20,800,5,6,3,50,5,30,10,25000,300,30,1000,6,1,5,100000000,9,0,0,100000,20000,0,0,7,8,2,30,6,40,90,
		180000,900,120,4800,8,8,2,35,9,50,100,450000,1200,150,5000};
	public static final int CHALLENGE_ROWS[] = {1,5,6,34,4,0,15,5000,5,1,50,2,5,6,31,5,20,15,10000,10,1,100,3,6,5,28,5,30,15,25000,20,2,300,4,
		6,5,25,6,40,15,45000,50,5,500, 5,7,5,22,6,50,15,80000,100,8,800,6,7,4,19,7,60,15,260000,200,10,1000,7,8,4,16,8,70,15,600000,400,50,2000,8,9,3,
		13,9,80,15,800000,800,80,4000};
	
	public static final int WORK_ITEMS[] = {100,0,0,0,0,0,0,65,0,35,0,0,0,0,33,21,26,0,0,3,17,37,17,18,0,0,3,25,36,13,16,
		11,0,3,21,34,12,16,9,9,3,17,29,10,20,9,9, 3,20,27,10,20,8,8,3,24,25,10,20,7,7,3,28};
	
	public static final int MISSION_ITEMS[] = {36,0,14,0,0,0,50,100,0,0,0,0,0,0,40,20,25,0,0,15,0,0,60,40,0,0,0,0,0,20,0,35,0,0,45,0,35,0
		,14,14,0,37,0,0,0,0,0,0,100,0,0,0,50,50,0,0};
	
	public static final int CHALLENGE_ITEMS[] = {0,0,32,0,0,3,65,0,20,20,0,0,3,57,0,13,19,10,0,3,55,0,12,18,0,10,3,57,0,10,18,8,8,3,53,0, 
		10,17,7,7,3,56,0,10,15,6,6,2,61,0,10,10,5,5,2,68};
	
	public static final int CHALLENGE_FEES[] = {8000,20000,60000,150000,400000,1000000,2500000,7000000};
	
	public static final int SOAP_USES[] = {5,8,10,12,14};
	
	public static final int SOAP_PRICES[] = {5000,30000,80000,350000,0};
	
	public static final int QUEUE_SLOTS[] = {6,7,8,10,12};
	
	public static final int QUEUE_PRICES[] = {8000,35000,90000,400000,0};
	
	public static final int HAND_ITEM_PRICES[] = {5000,8000,10000,15000,20000,40000,80000,100000,120000,150000,0};
	
	public static final int STACK_PRICES[] = {15000,120000,450000,0};
	
	public static final int GOAL_PRICES[] = {150000,1000000,2000000};
	
	public static final String DESCRIPTIONS[] = { 
		"塞伊马先生是助理洗碗工.","维拉是玛里奥唯一的女儿.","维丽有很丰富的洗碗经验.","麦斯特是个洗碗工.",
		"星迪是个游戏玩家.","博士是洗碗研究会负责人.","玛里奥先生成立了洗涤工厂.","名人–世界最强的流浪者."};
		
	public static final String LABELS[] = {"出现","消费","地狱","踢出去","彻底清洁","500年","可怕的目录","最后的挑战"};
	
	void loadRow(int index, int mode)
	{
		// mode 2 reads WORK_ROWS, 1 reads MISSION_ROWS and any other value reads CHALLENGE_ROWS.
		// Index 2 reads elements 22 to 32; an index past the last row throws
		// ArrayIndexOutOfBoundsException.
		int data[] = new int[11];
		for(int i = 0;i < 11; i++)//each row has 11 columns
		{
			if(mode == 2)
				data[i] = WORK_ROWS[index * 11 + i];
			else if(mode == 1)
				data[i] = MISSION_ROWS[index * 11 + i];
			else
				data[i] = CHALLENGE_ROWS[index * 11 + i];
		}		
		kind = data[0];
		startDishes = data[1];
		cursorSpeed = data[2];
		queueInterval = data[3];
		dirtChance = data[4];
		doubleDirtChance = data[5];
		itemChance = data[6];
		target = data[7];
		bonus = data[8];
		comboBonus = data[9];
		speed = data[10];
	}
}
