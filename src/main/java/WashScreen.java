/*
 * Runs one round of the dish game as a chain of scenes. attachGraphics is called once per frame
 * and hands control to the run method for the current scene. That method draws the scene and then
 * either stays with setLimit or passes the next scene number to reset. onKey stores a pressed key
 * in keyCode, and the play scenes read it once and clear it back to 5000. A dish comes off the
 * wash queue onto a nine-cell board, and finished dishes join the return queue; the stack phase
 * loses dishes from it when the stack falls, and the tray phase empties it by sorting dishes into
 * coloured columns. The queues, board cells, panel, gauge cursor, stack and trays are fields
 * shared by all scenes, while GameProgress, levelTable and Rect hold progress and scores.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;

/**
 * WashScreen runs the dish-washing game as a set of scenes. The scene number in frame picks a run*
 * method, and tick counts the steps inside that scene. Play cycles through three phases: sink
 * (scene 1), stack (scene 2) and tray (scene 3), with scene 100 sliding between them. A key code
 * of 5000 means no key is pending.
 */
public class WashScreen extends BaseScreen2 {
    /**
     * This flag is true only while the mission music play call in runEvent is running.
     */
    static boolean inMissionMusic;
    /**
     * Set true whenever runEvent runs. Only the -7 skip path sets it back to false.
     */
    static boolean eventMode = false;
    /**
     * scriptOp and scriptArg hold the pair of chainCodes at scriptPos. The op picks what runEvent
     * does, and the arg is either an event id or an index into lines.
     */
    private int scriptOp;
    private int scriptArg;
    private SpriteImage sinkTileImage;
    private SpriteImage sinkImage;
    private SpriteImage bgTileImage;
    private SpriteImage itemIconImage;
    private SpriteImage judgeImage;
    private SpriteImage bibcockImage;
    private SpriteImage waterImage;
    private SpriteImage flowerImage;
    private SpriteImage goImage;
    private SpriteImage wideBgImage;

    /* 评价音效 */
    private String[] scoreSounds = {"/exellent.mid", "res/sound/se/great.mmf", "/good.mid", "res/sound/se/bad.mmf", "/poor.mid"};

    /**
     * Played whenever a dish breaks: in runBreakDish, runBomb, runStackFall and drawTrayMiss.
     */
    private String destroySoundPath;
    /**
     * Played by runStackBuild on steps 6 and 10 and by drawTrayMatch on its step 2.
     */
    private String traySoundPath;
    private String pendingSound = null;
    /**
     * One 50 px-wide frame of judgeImage. drawGrade moves x to grade * 50 and sets the height to
     * 18 on its first step and to 60 after that.
     */
    private Rect judgeClip;
    /**
     * A 60 by 70 frame of waterImage. drawTap switches x between 0 and 60 to animate the water.
     */
    private Rect waterClip;
    /**
     * Reused to draw the wide-layout overlay over the 176 by 208 area.
     */
    private Rect screenRect;
    /**
     * 1 is the sink phase, 2 the stack phase and 3 the tray phase. runPhaseSlide moves it 1 to 2
     * to 3 to 1.
     */
    private int phaseNum;
    /**
     * Last key delivered by onKey. clearKey resets it to 5000, so each key is handled at most
     * once.
     */
    private int keyCode;
    /**
     * Step count for drawBgScroll while scene 2 is shown. runStackBuild sets it back to 0 whenever
     * a stack is built.
     */
    private int bgScroll;
    /**
     * Guards loadResources so that its images are created only once.
     */
    private boolean initialized;
    /**
     * Set true while runEvent is stepping through a script.
     */
    private boolean scriptRunning;
    /**
     * -1 means no event is pending. drawCombo can set a cheer event here, and runPhaseSlide plays
     * it before sliding back to the sink phase.
     */
    private int eventId;
    /**
     * Decides where runEvent goes when a script ends. 0 resumes the phase that asked for the
     * event, 1 returns to the phase slide, 2 to 4 leave through setValue(77), and 5 goes to the
     * countdown.
     */
    private int eventKind;
    /**
     * Index of the current pair in chainCodes. It always moves by two, so it stays even.
     */
    private int scriptPos;
    private FontScreen glyphFont = null;
    /**
     * Thirty flower sprites. drawFlowers gives them new values on its step 1 and updates them on
     * every other step.
     */
    private ScrollingBanner[] banners = null;
    /**
     * Static and created by loadResources. The countdown, result screens, runEvent, initRound and
     * drawBoardAt all draw with it.
     */
    public static StageSprite stageSprite = null;
    /**
     * In-game menu. handleMenu opens it on key -7, and while it is active it takes the whole
     * frame.
     */
    private MenuSelector selector = null;
    /**
     * Selects the bottom panel. 1 is the soap panel in the sink phase, 2 the balance bar in the
     * stack phase, and 3 the combo and dish counts in the tray phase. slidePanel moves it 1 to 2
     * to 3 to 1.
     */
    int panelState;
    /**
     * soapAnim and soapTick run the two-frame refill animation that drawPanel shows after
     * refillSoap.
     */
    int soapAnim;
    int soapTick;
    /**
     * soapMax is the number of uses one refill gives, read from LevelTable.SOAP_USES at the soap
     * level. soapCount is what is left, and a scrub with zero soap leaves a cell unchanged.
     */
    int soapMax;
    int soapCount;
    /**
     * Set when the refill animation finishes.
     */
    boolean soapUsed;
    SpriteImage panelImage;
    SpriteImage cursorImage;
    SpriteImage soapImage;
    private String pongSound = null;
    /**
     * A 120 px-wide strip of panelImage. x 240, 120 and 0 select the panels for states 1, 2 and 3,
     * and drawPanelIcon narrows it to 40 by 18 for a moment.
     */
    Rect panelClip;
    Rect iconRect;
    Rect barRect;
    /**
     * barStep and barValue drive the balance bar. barValue starts at 800 and loses barStep on each
     * stack-phase frame; resetBar sets both values.
     */
    int barStep;
    int barValue;
    private int handRight = 0;
    private int handBottom = 0;
    /**
     * handOffset and handTop give the top-left corner of the 60 by 60 board. handPoints are
     * offsets from this corner.
     */
    private int handOffset = 0;
    private int handTop = 0;
    /**
     * Nine offsets in a 3 by 3 layout, one per board cell, where a hand sprite is drawn.
     */
    private Point[] handPoints;
    /**
     * 1 while a hand animation runs and 0 when the hand is idle.
     */
    private int handState;
    /**
     * Cell of the tap before the current one, or -1 when that earlier animation had already ended.
     * handleHandInput pairs it with handIndex.
     */
    private int handPrev;
    /**
     * Current cell 0 to 8, -1 for none, or 55 when the whole dish is scrubbed at once.
     */
    private int handIndex;
    /**
     * The cell between two paired taps, or -1 when there is no pair.
     */
    private int comboSlot;
    /**
     * Frames drawn since the tap. drawHandStep ends the animation after frame 9.
     */
    private int handFrame;
    private SpriteImage handImage;
    private Rect handRect;
    /**
     * The last three scrub keys, oldest first, used to spot three presses of 5 in a row. Empty
     * places hold 5000.
     */
    int[] handHistory;
    private SpriteImage pieceImage = null;
    private SpriteImage boardImage = null;
    private SpriteImage dirtImage = null;
    private String polishSound;
    private String itemSound;
    private String bombSound = null;
    /**
     * A 60 by 60 frame of boardImage at x = kind * 60 for the dish on the board.
     */
    private Rect dishCell;
    private Rect boardRect;
    /**
     * A 20 by 20 small dish frame at x = 180 + kind * 20. It is used for the dish being sorted in
     * the tray phase.
     */
    private Rect pickedCell;
    /**
     * Walks over the nine 20 by 20 cells in drawSlots.
     */
    private Rect smallRect;
    /**
     * pickedKind is the kind of the dish on the board or being sorted. pickedKey is key 1, 2 or 3
     * as chosen in the tray phase.
     */
    private int pickedKind = 0;
    private int pickedKey = 0;
    /**
     * The nine board cells, in rows of three. 0 is clean, 1 or 2 is layers of dirt, 3 to 9 are
     * item codes (9 sets off the bomb), and 100 to 127 is stubborn dirt that each scrub moves
     * toward 128.
     */
    private byte[] slotState;
    /**
     * 100 item codes built by initBoard. fillSlots takes entry roll % 100 when a cell gets an
     * item; entries left unfilled are 0, which leaves that cell clean.
     */
    private int[] slotTable;

    /**
     * Event scripts that runEvent reads two ints at a time. A pair with op 0 starts the event
     * whose id is its second number, and a pair with op 1 ends it. Any other op is a stage number
     * for stageSprite, and its second number indexes lines.
     */
    private int[] chainCodes = {
            0, 0, 8, 0, 8, 1, 6, 2, 5, 3, 5, 4, 5, 5, 5, 6, 5, 7, 5, 8, 5, 9, 5, 10, 5, 11,
            1, 0, 0, 1, 5, 12, 5, 13, 5, 14, 5, 15, 5, 16, 5, 17,
            1, 1, 0, 2, 5, 18, 5, 19, 5, 20, 5, 21, 5, 22, 5, 23, 5, 24, 5, 25, 5, 26,
            1, 2, 0, 3, 8, 27, 5, 28, 5, 29, 5, 30, 6, 31, 6, 32, 5, 33, 5, 34,
            1, 3, 0, 4, 8, 35, 8, 36, 7, 37, 6, 38, 6, 39, 8, 40,
            1, 4, 0, 5, 8, 41, 6, 42, 6, 43, 7, 44, 7, 45, 7, 46,
            1, 5, 0, 6, 7, 47, 7, 48, 7, 49, 6, 50, 6, 51, 5, 52, 5, 53,
            1, 6, 0, 7, 8, 54, 6, 55, 5, 56, 5, 57, 5, 58, 8, 59,
            1, 7, 0, 8, 5, 60, 5, 61, 5, 62, 5, 63, 5, 64, 5, 65, 8, 66,
            1, 8, 0, 9, 8, 67, 7, 68, 7, 69, 5, 70, 5, 71, 5, 72, 8, 73, 8, 74,
            1, 9, 0, 10, 8, 75, 5, 76, 5, 77, 5, 78, 5, 79, 5, 80, 5, 81, 8, 82,
            1, 10, 0, 11, 8, 83, 5, 84,
            1, 11, 0, 12, 8, 85, 8, 86,
            1, 12, 0, 13, 8, 87, 8, 88,
            1, 13, 0, 14, 8, 89, 5, 90,
            1, 14, 0, 15, 8, 91, 8, 92,
            1, 15, 0, 16, 8, 93, 7, 94,
            1, 16, 0, 17, 8, 95, 7, 96,
            1, 17, 0, 18, 5, 97, 8, 98,
            1, 18, 0, 19, 8, 99,
            1, 19, 0, 20, 8, 100,
            1, 20, 0, 21, 8, 101,
            1, 21, 0, 22, 8, 102,
            1, 22, 0, 23, 7, 103,
            1, 23, 0, 24, 7, 104,
            1, 24, 0, 25, 8, 105,
            1, 25, 0, 26, 8, 106,
            1, 26, 0, 27, 8, 107,
            1, 27, 0, 28, 17, 108,
            1, 28, 0, 29, 8, 109,
            1, 29, 0, 30, 13, 110,
            1, 30, 0, 31, 19, 111,
            1, 31, 0, 32, 13, 112,
            1, 32, 0, 33, 17, 113,
            1, 33, 0, 34, 19, 114,
            1, 34, 0, 35, 8, 115,
            1, 35, 0, 36, 5, 116,
            1, 36, 0, 37, 5, 117,
            1, 37, 0, 38, 5, 118,
            1, 38, 0, 39, 5, 119,
            1, 39, 0, 40, 5, 120,
            1, 40, 0, 41, 5, 121,
            1, 41, 0, 42, 8, 127,
            1, 42, 0, 43, 8, 130,
            1, 43, 0, 44, 8, 132,
            1, 44, 0, 45, 8, 133,
            1, 45, 0, 46, 17, 124,
            1, 46, 0, 47, 17, 125,
            1, 47, 0, 48, 17, 128,
            1, 48, 0, 49, 17, 131,
            1, 49, 0, 50, 19, 122,
            1, 50, 0, 51, 19, 123,
            1, 51, 0, 52, 19, 126,
            1, 52, 0, 53, 19, 129,
            1, 53, 0, 54, 8, 137,
            1, 54, 0, 55, 8, 138,
            1, 55, 0, 56, 8, 141,
            1, 56, 0, 57, 8, 145,
            1, 57, 0, 58, 8, 146,
            1, 58, 0, 59, 17, 135,
            1, 59, 0, 60, 17, 136,
            1, 60, 0, 61, 17, 139,
            1, 61, 0, 62, 17, 142,
            1, 62, 0, 63, 17, 144,
            1, 63, 0, 64, 19, 134,
            1, 64, 0, 65, 19, 140,
            1, 65, 0, 66, 19, 143,
            1, 66, 0, 67, 19, 147,
            1, 67,
    };

    /**
     * Dialogue text, indexed by the second number of any chainCodes pair whose op is neither 0 nor
     * 1.
     */
    private String[] lines = {"\u597d\u4e45\u4e0d\u89c1\u4e86\uff0c\u6211\u7684\u540d\u5b57\u662f\u8428\u62c9.",
            "\u6211\u662f\u4f60\u7684\u5b66\u957f.",
            "\u8ba9\u6211\u7ed9\u4f60\u4e00\u4e2a\u7b80\u5355\u7684\u4ecb\u7ecd.",
            "\u5728\u89c4\u5b9a\u7684\u65f6\u95f4\u5185\u5c3d\u91cf\u5237\u66f4\u591a\u76d8\u5b50.",
            "\u6700\u540e\u9760\u5929\u6570\u8ba1\u7b97\u76d8\u5b50\u7684\u6570\u91cf.",
            "\u597d\u7684\uff0c\u8ba9\u6211\u4eec\u4ece\u6d17\u76d8\u5b50\u5f00\u59cb.",
            "\u9996\u5148\uff0c\u6309#\u952e\u55b7\u4e0a\u6d17\u6da4\u6db2",
            "\u63091-9\u952e\u6e05\u9664\u76d8\u5b50\u4e0a\u7684\u6c61\u6e0d.",
            "\u7136\u540e\u63090\u5237\u6d17\u76d8\u5b50", "\u5237\u6d17\u524d\u8981\u6e05\u6d17\u5e72\u51c0.",
            "\u6309*\u952e\u5c06\u76d8\u5b50\u79fb\u8d70.", "\u597d\u7684\uff0c\u8ba9\u6211\u4eec\u8bd5\u8bd5\u5427.",
            "\u7136\u540e\u4f60\u5fc5\u987b\u79fb\u52a8\u76d8\u5b50.",
            "\u4f60\u73b0\u5728\u770b\u5230\u7684\u662f\u76d8\u5b50\u79fb\u52a8.",
            "\u63094\uff0c6\u63a7\u5236\u76d8\u5b50", "\u76f4\u5230\u65f6\u95f4\u7ed3\u675f.",
            "\u76d8\u5b50\u4f1a\u5de6\u53f3\u79fb\u52a8", "\u4e0d\u8981\u8ba9\u76d8\u5b50\u6389\u4e0b\u6765.",
            "\u597d,\u8ba9\u6211\u4eec\u770b\u770b\u8fd9\u5173\u5427.", "\u8fd9\u6709\u4e09\u4e2a\u76d2\u5b50.",
            "\u6309\u5bf9\u5e94\u76841\uff0c2\uff0c3\u6309\u952e", "\u5c06\u76d8\u5b50\u653e\u5b50\u76d2\u5b50\u91cc.",
            "\u989c\u8272\u8981\u76f8\u540c.", "\u8fd9\u6837\u5c31\u53ef\u4ee5\u5b8c\u6210\u4e86.",
            "\u5982\u679c\u4f60\u8fd8\u662f\u89c9\u5f97\u96be\uff0c\u8bf7\u770b\u83dc\u5355.",
            "\u5c06\u901f\u5ea6\u51cf\u4e0b\u6765\uff0c\u4f60\u4f1a\u611f\u89c9\u5bb9\u6613\u4e9b.",
            "\u5f53\u76ee\u6807\u8fbe\u5230\u4e86\uff0c\u4f60\u4f1a\u5f97\u5230\u79ef\u5206.",
            "\u5df2\u7ecf\u6709\u80fd\u529b\u6311\u6218\u4e86? \u8fd9\u4e48\u5feb",
            "\u8ba9\u6211\u4ecb\u7ecd\u4e00\u4e0b\u4efb\u52a1\u7684\u7b80\u4ecb.",
            "\u8fd9\u4e2a\u4efb\u52a1\u662f\u6e05\u9664\u4e0d\u65ad\u589e\u52a0\u7684\u76d8\u5b50.",
            "\u5982\u679c\u6ca1\u6709\u8fbe\u5230\u4efb\u52a1\u5931\u8d25.",
            "\u70b8\u5f39\u7206\u70b8\u610f\u5473\u7740\u5931\u8d25..",
            "\u5728\u73a9\u7684\u65f6\u5019\u8981\u7279\u522b\u5c0f\u5fc3.",
            "\u5728\u4efb\u52a1\u7ed3\u675f\u540e\uff0c\u4f60\u7684\u94b1\u4e5f\u4f1a\u589e\u52a0.",
            "\u5982\u679c\u4f60\u60f3\u63d0\u9ad8\u4f60\u7684\u85aa\u6c34\uff0c\u73b0\u5728\u5c31\u5f00\u59cb\u5427!",
            "\u597d\u6d88\u606f\uff0c\u4f60\u77e5\u9053\u4ee3\u7406\u5904\u5c31\u5728\u4f60\u5bb6\u9644\u8fd1\u5417?",
            "\u4f60\u5c06\u4ece\u4ee3\u7406\u5904\u5f97\u5230\u60c5\u62a5.",
            "\u4f46\u662f\u8981\u5c0f\u5fc3\u94b1\u88ab\u9a97\u8d70.",
            "\u5728\u739b\u4e3d\u5965\u627e\u5230\u4ed6\u4e4b\u524d\u4f60\u5fc5\u987b\u6323\u5230\u540c\u6837\u7684\u94b1.",
            "\u53ef\u4ee5\u7528\u76f8\u540c\u7684\u65b9\u6cd5\u6323\u94b1,",
            "\u5982\u679c\u76d8\u5b50\u4e0d\u5e72\u51c0\uff0c\u4efb\u52a1\u5931\u8d25.",
            "\u54e6\uff0c\u592a\u597d\u4e86\uff0c\u6765\u5e2e\u6211",
            "\u739b\u4e3d\u5965\u5148\u751f\u8bf4\u6211\u8fd8\u6ca1\u6709\u8db3\u591f\u7684\u7ecf\u9a8c.",
            "\u4ed6\u7ed9\u6211\u597d\u591a\u7684\u5de5\u4f5c\u91cf.",
            "\u5728\u5de5\u4f5c\u5b8c\u6210\u524d\u6211\u4ec0\u4e48\u4e5f\u5e72\u4e0d\u4e86.",
            "\u4efb\u52a1\u592a\u91cd\u4e86\uff0c\u80fd\u5e2e\u5e2e\u6211\u5417.",
            "\u4e0d\u8981\u6253\u788e\u76d8\u5b50,\u8981\u4e0d\u4efb\u52a1\u4f1a\u5931\u8d25\u7684.",
            "\u8fd9\u4e48\u810f,\u8fd9\u662f\u4ec0\u4e48?",
            "\u6211\u4eca\u5929\u65b0\u4e70\u7684\u76d8\u5b50\u6389\u8fdb\u4e0b\u6c34\u9053\u4e86.",
            "\u76d8\u5b50\u548c\u6211\u90fd\u559c\u6b22\u8fd9\u4e2a.",
            "\u5728\u739b\u4e3d\u5965\u56de\u6765\u524d,\u4f60\u5fc5\u987b\u6e05\u7406\u5e72\u51c0.",
            "\u6211\u5f97\u81ea\u5df1\u5e72\u4e86.",
            "\u4f60\u53ef\u4ee5\u5c1d\u8bd5\u4e00\u4e9b\u5237\u6d17\u6280\u80fd.",
            "\u5982\u679c\u6ca1\u6709\u6e05\u7406\u5e72\u51c0,\u4efb\u52a1\u5c31\u7ed3\u675f.",
            "\u6765\u5427,\u8ba9\u6211\u4eec\u628a\u5b83\u4eec\u5f04\u5e72\u51c0",
            "\u6211\u4eec\u8981\u5237\u6d17\u5de5\u505a\u4ec0\u4e48.....",
            "\u597d\u5427\u4f60\u53bb\u6e05\u6d17\u8fd9\u4e2a\u7167\u7247\u6846\u67b6.",
            "\u7167\u7247\u4e0a\u662f\u540d\u6e05\u6d17\u5de5", "\u5f88\u96be\u627e\u5230\u6c61\u57a2",
            "\u5982\u679c\u6ca1\u6709\u6e05\u6d17\u5b8c\u6216\u8005\u70b8\u5f39\u7206\u70b8,\u4efb\u52a1\u5c06\u7ed3\u675f.",
            "\u4f60\u53c8\u6709\u9ebb\u70e6\u4e86.",
            "\u6211\u4eec\u5728\u4ed3\u5e93\u53d1\u73b0\u4e86\u4e00\u4e2a\u5f88\u65e7\u7684\u76d8\u5b50,",
            "\u5728\u6d17\u5e72\u51c0\u540e,\u739b\u4e3d\u5965\u5c06\u50cf\u4f20\u5bb6\u5b9d\u4f3c\u7684\u4fdd\u7559\u5b83.",
            "\u4f60\u53ef\u80fd\u4f1a\u6e05\u6d17\u7684\u5f88\u56f0\u96be,\u6211\u9700\u8981\u4f60\u7684\u5e2e\u52a9.",
            "\u6240\u4ee5\u4f60\u4e00\u5b9a\u662f\u75c5\u4eba.",
            "\u50cf\u5b8c\u6210\u5176\u4ed6\u76ee\u6807\u4e00\u6837\u5b8c\u6210\u5b83. ",
            "\u5982\u679c\u6ca1\u6709\u5b8c\u6210,\u4efb\u52a1\u5931\u8d25!",
            "\u5371\u9669,\u4e00\u4e2a\u6050\u6016\u5206\u5b50\u95ef\u5165\u9152\u5e97!",
            "\u4ed6\u8bd5\u56fe\u5728\u76d8\u5b50\u4e0a\u653e\u7f6e\u70b8\u5f39.",
            "\u800c\u4e14\u5a01\u80c1\u5230\u4e86\u987e\u5ba2.",
            "\u5f53\u4ed6\u9762\u4e34\u8b66\u5bdf\u7684\u65f6\u5019,\u6211\u628a\u76d8\u5b50\u5077\u8d70\u4e86.",
            "\u5c3d\u7ba1\u5e94\u8be5\u628a\u5b83\u7ed9\u8b66\u5bdf, ",
            "\u4e3a\u4e86\u9152\u5e97\u7684\u540d\u8a89,\u6211\u5fc5\u987b\u628a\u76d8\u5b50\u6d17\u5e72\u51c0.",
            "\u5426\u5219\u4efb\u52a1\u4f1a\u5931\u8d25.",
            "\u5982\u679c\u70b8\u5f39\u7206\u70b8\uff0c\u4efb\u52a1\u4f1a\u5931\u8d25,\u5c0f\u5fc3!!!",
            "\u4f60\u5df2\u7ecf\u53d8\u5f97\u5f88\u53ef\u6015\u4e86\uff0c\u4f46\u8fd8\u9700\u8981\u6211\u7684\u627f\u8ba4.",
            "\u8ba9\u6211\u5728\u505a\u6700\u540e\u4e00\u4e2a\u6d4b\u8bd5.",
            "\u5982\u679c\u4f60\u80fd\u901a\u8fc7\u6700\u540e\u7684\u6d4b\u8bd5,\u4f60\u5c31\u80fd\u88ab\u6211\u627f\u8ba4.",
            "\u73b0\u5728\u5c31\u53bb\u5b8c\u6210\u4efb\u52a1", "", "",
            "\u5c3d\u7ba1\u8fd9\u770b\u4e0a\u53bb\u5f88\u5bb9\u6613.",
            "\u663e\u793a\u4f60\u7684\u80fd\u529b\u5427,\u5c31\u73b0\u5728\uff01",
            "\u592a\u597d\u4e86,\u597d\u5e72\u51c0\u7684\u76d8\u5b50.",
            "\u55e8,\u867d\u7136\u6211\u4e0d\u662f\u4f60\u7684\u540e\u53f0.",
            "\u54e6,\u597d\u591a\u6280\u5de7\u963f,\u592a\u597d\u4e86! ",
            "\u6211\u5c06\u7528\u8fd9\u4e2a\u53bb\u4e70DVD", "\u8c22\u8c22.",
            "\u5982\u679c\u4f60\u6ca1\u4ec0\u4e48\u4e8b\u505a\uff0c\u5c31\u966a\u6211\u4f1a~", "\u5b8c\u6210\u4e86?!",
            "\u597d\u5feb\u554a!!", "\u505a\u7684\u597d.",
            "\u6211\u5728\u5237\u7897\u540e\u53d8\u5f97\u66f4\u5e05\u4e86\uff0c\u54c8\u54c8\u2026",
            "\u76d8\u5b50\u770b\u4e0a\u53bb\u5f88\u65b0\uff0c\u50cf\u955c\u5b50~", "\u522b\u52a8,\u739b\u4e3d\u5965.",
            "\u8b66\u5bdf\u5230\u4e86!",
            "\u4f46\u662f\u76d8\u5b50\u592a\u5e72\u51c0\u4ee5\u81f3\u4e8e\u4e0d\u80fd\u53bb\u9664\u70b8\u5f39.",
            "\u4f60\u73b0\u5728\u5df2\u7ecf\u5f88\u53d7\u5c0a\u656c\u4e86\uff0c\u4e00\u4e2a\u771f\u6b63\u7684\u5237\u7897\u5de5!",
            "\u6211\u5e0c\u671b\u4f60\u4f1a\u6210\u529f",
            "\u4ec0\u4e48\uff0c\u4f60\u751a\u81f3\u4e0d\u80fd\u505a\u8fd9\u4e2a?",
            "\u4f60\u592a\u7b28\u4e86\uff0c\u8001\u638c\u63e1\u4e0d\u4e86\u6280\u5de7!!",
            "\u4f60\u4ec0\u4e48\u90fd\u5e72\u4e0d\u4e86!", "\u6211\u505a\u4e86\u4ec0\u4e48!",
            "\u6e05\u6d01\u5de5\u4f5c\u505a\u7684\u4e71\u4e03\u516b\u7cdf!", "\u4f60\u8fd8\u662f\u56de\u5bb6\u5427!",
            "\u70b8\u5f39\u7206\u70b8\u4e86!!!!!", "\u54c8\u54c8\uff0c\u4f60\u4e0d\u80fd\u6311\u6218\u6211!!",
            "\u54c7!\u597d\u591a\u7684\u7ea2\u5229\u963f! ", "\u4e0d\u8981\u6ee1\u8db3", "\u505a\u7684\u5f88\u597d.",
            "\u8fd9\u6ca1\u4ec0\u4e48!", "\u4f46\u4e0d\u8981\u6ee1\u8db3", "\u597d\u5de5\u4f5c\u597d\u529f\u592b",
            "\u8fd9\u4e2a\u7ed3\u679c\u6211\u662f\u53ef\u4ee5\u63a5\u53d7\u7684.",
            "\u5e0c\u671b\u4f60\u4ee5\u540e\u90fd\u80fd\u50cf\u4eca\u5929\u8fd9\u4e48\u5de5\u4f5c!",
            "\u6211\u4f1a\u7ed9\u4f60\u989d\u5916\u7684\u5956\u91d1", "\u4f60\u505a\u4e86\u4ec0\u4e48",
            "\u5982\u679c\u4f60\u50cf\u8fd9\u6837\u5de5\u4f5c\uff0c\u4f60\u4f1a\u627e\u4e0d\u5230\u5de5\u4f5c\u7684.",
            "\u4f60\u4e0d\u91cd\u89c6\u4ed6\uff0c\u8fd9\u8ba9\u6211\u5f88\u5931\u671b.",
            "\u867d\u7136\u6ca1\u6709\u8fbe\u5230\u9884\u5148\u7684\u4ef7\u503c\uff0c\u4f46\u4e5f\u4e0d\u8981\u5931\u671b.",
            "\u9274\u4e8e\u4f60\u7684\u80fd\u529b\uff0c\u4f60\u5f88\u56f0\u96be\u5728\u8fd9\u4e2a\u884c\u4e1a\u5e72.",
            "\u4f60\u4e0d\u79ef\u6781\uff0c\u8fd8\u662f\u56de\u53bb\u518d\u7ec3\u4e60\u7ec3\u4e60\u5427.",
            "\u4f60\u5929\u751f\u5c31\u662f\u4e2a\u5237\u7897\u5de5!", "\u76d8\u5b50\u50cf\u65b0\u7684\u4e00\u6837!!",
            "\u5929\u624d!", "\u76d8\u5b50\u5f88\u4eae\u554a!!!", "\u597d\u6280\u672f!!",
            "\u597d\u5feb\u7684\u901f\u5ea6\u554a!", "\u592a\u5feb\u4e86!", "\u597d\u51fa\u8272\u7684\u6280\u672f!",
            "\u9ad8\u624b!", "\u4f60\u80af\u5b9a\u4f1a\u66f4\u6709\u6f5c\u529b!", "\u592a\u68d2\u4e86!!",
            "\u4f60\u60f3\u9760\u8fd9\u4e2a\u8c0b\u751f\u5417?", "\u4f60\u7b80\u76f4\u5c31\u662f\u4e2a\u5929\u624d!!",
            "\u5929\u624d!!", "\u4f60\u5f88\u9002\u5408\u5237\u76d8\u5b50!!",
            "\u6211\u7684\u624b\u5728\u54ea\uff0c\u6211\u770b\u4e0d\u89c1\u4ed6\u4e86!",
            "\u8fd9\u5c06\u4f7f\u4f60\u6210\u4e3a\u5237\u7897\u5c4a\u7684\u9738\u4e3b.",
            "\u8fd9\u662f\u4ec0\u4e48\uff0c\u597d\u60ca\u4eba\u7684\u6280\u80fd!", "\u4f60\u5f88\u806a\u660e!!",
            "\u54c8\uff0c\u592a\u5feb\u4e86!!", "\u7ed9\u6211\u7559\u4e0b\u4e86\u5f88\u6df1\u7684\u5370\u8c61.",
            "\u6839\u672c\u5c31\u4e0d\u50cf\u4e00\u4e2a\u521d\u5b66\u8005.", "\u7cbe\u529b\u5145\u6c9b.",
            "\u597d\u5389\u5bb3??", "\u8d85\u4e4e\u60f3\u8c61!", "\u592a\u4f1f\u5927\u4e86!"};

    /**
     * Counts down to the next automatic wash-queue dish and restarts from queueReset.
     */
    private int queueDelay;
    private int queueReset;
    /**
     * Queue capacity, read from LevelTable.QUEUE_SLOTS at the queue level. The wash queue may hold
     * three more than this, and the HUD warns while it does.
     */
    private int queueSlots;
    /**
     * queueCount and returnCount are the lengths of washQueue and returnQueue.
     */
    private int queueCount;
    private int returnCount;
    /**
     * fullShake and overflowShake cycle from 0 to 3 to shake the full and overflow HUD icons.
     */
    private int fullShake;
    private int overflowShake;
    private int queueY;
    /**
     * Both queues hold dish kinds with the front at index 0. takeQueue shifts the rest down.
     */
    private int[] washQueue;
    private int[] returnQueue;
    private SpriteImage queueImage;
    private Rect queueRect;
    private Rect queueBar;
    private Rect fullIcon;
    private Rect queueIconB;
    /**
     * 0 in mode 2, 1 in mode 1 and 2 otherwise. It sets the cursor's direction and what
     * getCursorState reports.
     */
    private int cursorMode;
    private int cursorX;
    /**
     * Gauge cursor position, kept within -55..55 by tickPoll and moveCursor.
     */
    private int cursorPos;
    /**
     * Counts frames up to cursorSpeed, at which point the cursor moves one unit.
     */
    private int cursorTick;
    private int cursorSpeed;
    Rect pointRect;
    private SpriteImage gaugeImage;
    private SpriteImage cursorMainImage;
    private SpriteImage characterImage;
    /**
     * 9 by 9 and 13 by 13 cursor frames. drawCursorFrame shifts both to x 13 for their second
     * look.
     */
    private Rect[] markerClips;
    private Rect characterClip;
    /**
     * Cycles 0 to 4: three frames of the small marker, then two of the large one.
     */
    private int cursorFrame;
    /**
     * Direction of the top dish's drift; true means toward positive positions.
     */
    private boolean stackDir;
    /**
     * Position of the hands under the stack, in units of stackSpacing px. Each left or right key
     * moves it by 4.
     */
    private int stackShift;
    /**
     * Offsets of the top, middle and lower dishes. stepStack moves the top one, and the other two
     * follow it.
     */
    private int[] stackPos = new int[3];
    /**
     * Units the top dish drifts per frame.
     */
    private int stackStep;
    /**
     * Falls counted since the last stack end. runStackEnd uses this count as the grade.
     */
    private int droppedCount;
    private SpriteImage stackImage;
    private Rect stackCell;
    private Rect stackHead;
    /**
     * stackBaseX centres the 40 px hands and stackCellX centres the 30 px dishes. stackSpacing is
     * px per unit.
     */
    private int stackBaseX;
    private int stackCellX;
    private int stackSpacing;
    /**
     * Row tops, from the hands (0) up to the top dish (4).
     */
    private int[] stackY = new int[5];
    private Random stackRandom;
    private SpriteImage trayImage;
    private Rect trayBar = new Rect();
    /**
     * Top-left corner of the 78 px tray.
     */
    private Point trayPos = new Point();
    /**
     * Marks per column, at most 10.
     */
    private int[] trayStack = new int[3];
    /**
     * Colour index of each column, a permutation of 0, 1, 2 set by initTrayRound. A dish matches a
     * column when its kind equals this index.
     */
    private int[] columnColors = new int[3];
    private Color[] trayColors = new Color[3];
    /**
     * Counts consecutive matches and resets to 0 on a miss.
     */
    private int streak;

    /**
     * loadResources must run before initRound. initCursorMover needs the rects built by
     * initGauge, and initRound calls stageSprite, which loadResources creates.
     */
    public WashScreen() {
        this.initialized = false;
        // -1 in both eventId and eventKind means no event is pending.
        this.eventId = -1;
        this.eventKind = -1;
        loadResources();
        initRound();
        // Start at scene 0, runTitle.
        reset(0);
    }

    /**
     * Creates every image, clip and helper once; because of initialized, later calls return at
     * once. Many positions shift by fontSize or fixed amounts in the large layout. The init
     * helpers each create their own images and fields, and stageSprite and selector are built
     * after them so the menu can share itemIconImage.
     */
    private void loadResources() {
        if (this.initialized) {
            return;
        }

        this.bgTileImage = new SpriteImage("/bg_tile.png");
        this.sinkTileImage = new SpriteImage("/sinktile.png", 0, this.scaleMode == LAYOUT_LARGE ? 60 + fontSize : 60);
        this.sinkImage = new SpriteImage("/sink.png", 10002, this.scaleMode == LAYOUT_LARGE ? 61 + fontSize : 61);
        this.judgeImage = new SpriteImage("/judge.png", 10002, 20002);
        this.judgeClip = new Rect(0, 0, 50, 60);
        this.bibcockImage = new SpriteImage("/bibcock.png");
        this.waterImage = new SpriteImage("/water.png");
        this.waterClip = new Rect(0, 0, 60, 70);
        this.screenRect = new Rect();
        this.flowerImage = new SpriteImage("/flowereffect.png");
        // All thirty banners share flowerImage and are reused by every flower effect.
        this.banners = new ScrollingBanner[30];

        for (int index = 0; index < 30; index++) {
            this.banners[index] = new ScrollingBanner();
            this.banners[index].setImage(this.flowerImage);
        }

        this.itemIconImage = new SpriteImage("/item_icon.png");
        this.goImage = new SpriteImage("/go.png", 10002, 20002);

        if (this.scaleMode == LAYOUT_LARGE) {
            // Only the large layout loads wideBgImage, and only that layout draws it, since
            // attachGraphics and runTitle check scaleMode first.
            this.wideBgImage = new SpriteImage("/wide_bg.png");
        }

        // initGauge must run before initRound because initCursorMover fills the clips it creates.
        // initPanel's resetBar reads stackLevel from GameProgress.
        initBoard();
        initGauge();
        initHand();
        initQueue();
        initPanel();
        this.glyphFont = new FontScreen();
        initStack();
        initTray();
        stageSprite = new StageSprite();
        this.selector = new MenuSelector(this.itemIconImage);
        this.destroySoundPath = "/dish_destroy.wav";
        this.traySoundPath = "/dish_tray.wav";
        this.initialized = true;
        System.gc();
    }

    /**
     * Called once per frame: takes the canvas graphics and runs the handler for the scene held in
     * frame. Unknown scene numbers draw nothing. In the large layout the wide frame is drawn
     * afterwards on every scene except the title, so it always lies on top of what the scene drew.
     */
    public void attachGraphics() {
        this.graphics = GameCanvas.graphics;
        // runEvent sets dirty back to true when a script ends.
        GameCanvas.dirty = false;

        switch (frame) {
            case 0:
                runTitle();
                break;

            case 1:
                runSink();
                break;

            case 2:
                runStack();
                break;

            case 3:
                runTray();
                break;

            // Scenes 4 to 8 share one handler, which tells them apart by frame.
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                runResultScreen();
                break;

            case 10:
                runCountdown();
                break;

            case 20:
                runLoading();
                break;

            case 22:
                runFinishDish();
                break;

            case 23:
                runBreakDish();
                break;

            case 24:
                runQueueCleared();
                break;

            case 25:
                runBomb();
                break;

            case 50:
                runStackBuild();
                break;

            case 51:
                runStackEnd();
                break;

            case 52:
                runStackFall();
                break;

            case 80:
                runTrayLoad();
                break;

            case 81:
                runTrayDrop();
                break;

            case 100:
                runPhaseSlide();
                break;

            case 101:
                runEvent();
                break;

            default:
                break;
        }

        if (this.scaleMode == LAYOUT_LARGE && frame != 0) {
            GameCanvas.graphics.setColor(255, 0, 0);
            GameCanvas.graphics.fillRect(0, 202, 176, 6);
            this.screenRect.set(0, 0, 176, 208);
            this.wideBgImage.drawClipped(this.screenRect);
        }
    }

    /**
     * Plays two bar wipes, then branches to the next scene. Example with height 208: ticks 0 to 19
     * draw bars down, ticks 20 to 40 redraw the scene and draw bars up, and tick 41 picks the
     * scene. Mode 1 plays event 3 plus the level (kind 5, which then goes to the countdown). A
     * pending resume plays event 0; otherwise the countdown starts at once.
     */
    private void runTitle() {
        if (tick < height / 10) {
            drawDownBars(tick);
        } else if (tick >= height / 10 && tick < height / 5) {
            redraw();

            if (scaleMode == LAYOUT_LARGE) {
                this.screenRect.set(0, 0, 176, 208);
                wideBgImage.drawClipped(screenRect);
                drawUpBars(tick - height / 10);
            } else {
                drawUpBars(tick - height / 10);
            }
        } else if (GameProgress.mode == 1) {
            this.eventKind = 5;
            this.eventId = 3 + GameProgress.level;
            this.reset(101);
            return;
        } else if (GameProgress.resumePending) {
            this.eventKind = 0;
            this.eventId = 0;
            reset(101);
            return;
        } else {
            reset(10);
            return;
        }

        // Only the drawing branches reach this line; the branches that switch scene return first.
        setLimit(10);
    }

    /**
     * Counts down before play. Ticks 0 to 9 animate the ready text, with the ready sound on tick
     * 3. Tick 10 shows go, and tick 11 plays the go sound and fills the first queue. Ticks 12 to
     * 21 shake the go image, and tick 22 starts the round. Each step sets maxLimit before the
     * shared resetLimit call at the end.
     */
    private void runCountdown() {
        String soundFile = null;

        if (tick < 10) {
            soundFile = "/ready.wav";

            if (tick == 0) {
                stageSprite.setStage(0);
            }

            if (tick == 3) {
                musicPlayer.play(soundFile, false);
            }

            redraw();

            // The first five ticks show frames 3 to 7 of stage 0; later ticks alternate between
            // stages 0 and 1.
            if (tick < 5) {
                stageSprite.selectFrame(tick + 3);
            } else {
                stageSprite.setStage(tick % 2 == 0 ? 0 : 1);
                stageSprite.drawCurrent();
            }

            this.glyphFont.drawGlyphAt(6, -100, -1, tick);
            soundFile = null;
            maxLimit = 150;
        } else if (tick == 10) {
            stageSprite.setStage(4);
            stageSprite.drawCurrent();
            this.goImage.drawAt(10002, 20002);
            maxLimit = 300;
        } else if (tick == 11) {
            musicPlayer.play("/go.wav", false);
            soundFile = null;

            // levelTable.startDishes sets how many dishes are queued at the start. In mission level 2 they
            // go straight to the return queue, because that level is played only in the tray
            // phase.
            for (int count = 0; count < levelTable.startDishes; count++) {
                if (GameProgress.mode == 1 && GameProgress.level == 2) {
                    addDish(2000, 10);
                } else {
                    addDish(1000, 10);
                }

                drawQueues();
                stageSprite.setStage(4);
                stageSprite.drawCurrent();
                this.goImage.drawAt(10002, 20002);
            }
        } else if (tick < 22) {
            int goY = (height - this.goImage.height) / 2;
            // shake is indexed by tick - 12, so ticks 12 to 21 use all ten entries and the image
            // settles on the last two zeros. For example, tick 12 is 4 px up and tick 13 is 4 px
            // down.
            int[] shake = {-4, 4, -3, 3, -2, 2, -1, 1, 0, 0};
            redraw();

            if (tick < 17) {
                stageSprite.setStage(4);
                stageSprite.drawCurrent();
            } else {
                stageSprite.setStage(0);
                stageSprite.selectFrameFromEnd(tick - 17);
            }

            this.goImage.drawAt(10002, goY + shake[tick - 12]);
            maxLimit = 10;
        } else if (tick == 22) {
            // Drops any key pressed during the countdown so that it is not taken as the first play
            // key.
            clearKey();

            // Mission level 2 is played only in the tray phase, matching initRound's phaseNum 3.
            // Other rounds load their first dish in scene 20.
            if (GameProgress.mode == 1 && GameProgress.level == 2) {
                reset(3);
            } else {
                reset(20);
            }

            return;
        }

        resetLimit();
    }

    /**
     * Animates the move from the current phase to the next, then sets phaseNum and switches scene.
     * Each branch uses tick as a step counter and draws at 20 px per step. slidePanel is given the
     * same steps, so the panel state changes on the tick the slide ends. A resume in progress
     * plays events 1 and 2 before the stack and tray phases, and the resume flag is cleared only
     * after the second.
     */
    private void runPhaseSlide() {
        if (this.phaseNum == 1) {
            switch (tick) {
                // Ticks 0 and 1 hold the sink scene still before it moves.
                case 0:
                case 1:
                    redraw();
                    this.sinkImage.draw();
                    drawBoard();
                    drawPanelIcon(0);
                    break;

                // Ticks 2 to 7 move the sink and board right by 20 px per step: tick 2 puts the
                // board 20 px right of centre and tick 7 puts it 120 px right. Meanwhile the panel
                // and the hands slide in with step tick - 2, from 0 to 5.
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    drawBackgroundTiles();
                    drawBgScroll(tick - 2);
                    sinkImage.drawAt((width - 114) / 2 + 20 * (tick - 1), -10000);
                    drawBackdrop();
                    drawQueues();
                    drawBoardAt((width - 60) / 2 + 20 * (tick - 1), (height - 60) / 2);
                    slidePanel(tick - 2);
                    drawStackSlide(tick - 2, this.phaseNum);
                    break;

                case 8:
                    // The music stops on every phase change, before the next scene starts.
                    this.phaseNum = 2;
                    musicPlayer.stop();

                    if (GameProgress.resumePending) {
                        this.eventId = 1;
                        this.eventKind = 0;
                        reset(101);
                    } else {
                        reset(50);
                    }

                    return;

                default:
                    break;
            }
        } else if (this.phaseNum == 2) {
            switch (tick) {
                // New tray colours are chosen as the tray begins to slide in.
                case 0:
                    initTrayRound();
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    break;

                case 6:
                    this.phaseNum = 3;
                    musicPlayer.stop();

                    if (GameProgress.resumePending) {
                        this.eventId = 2;
                        this.eventKind = 0;
                        GameProgress.resumePending = false;
                        reset(101);
                    } else {
                        reset(80);
                    }

                    return;

                // Ticks past 6 only keep the timer running, because the scene already switched at
                // tick 6.
                default:
                    setLimit(10);
                    return;
            }

            // Only ticks 0 to 5 reach here. The tray slides in from the left (x -76 + tick * 20),
            // and slidePanel moves panelState from 2 to 3 on step 5.
            drawBackgroundTiles();
            drawBgScroll(tick);
            drawBackdrop();
            drawQueues();
            slidePanel(tick);
            drawStackSlide(tick, this.phaseNum);
            drawTraySlide(tick);
        } else {
            // A cheer event queued by drawCombo is played before the slide. Its end (eventKind 1)
            // clears eventId and re-enters this scene.
            if (this.eventId != -1) {
                reset(101);
                return;
            }

            switch (tick) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    drawBackgroundTiles();
                    // The background scroll runs backwards, from step 11 down to 0.
                    drawBgScroll(11 - tick);
                    drawBackdrop();
                    drawQueues();
                    slidePanel(tick);

                    // Ticks 0 to 4 slide the tray and right-hand stack left and out. Ticks 5 to 10
                    // slide the hands left from step 5 to 0. Ticks 6 to 11 bring the sink and
                    // board back: 100 px right of centre at tick 6, centred at tick 11.
                    if (tick < 5) {
                        drawTraySlide(4 - tick);
                        drawStackSlide(4 - tick, 2);
                    }

                    if (tick >= 5 && tick < 11) {
                        drawStackSlide(10 - tick, 1);
                    }

                    if (tick > 5 && tick < 12) {
                        this.sinkImage.drawAt((width - 114) / 2 + (11 - tick) * 20, -10000);
                        drawBoardAt((width - 60) / 2 + (11 - tick) * 20, (height - 60) / 2);
                    }

                    break;

                // slidePanel already set panelState back to 1 on step 11, so the sink resumes with
                // the soap panel.
                case 12:
                    this.phaseNum = 1;
                    reset(1);
                    return;

                default:
                    break;
            }
        }

        setLimit(10);
    }

    /**
     * Scenes 4 to 8: result screens. Ticks below 10 play the intro with a 100 timer. onKey
     * jumps tick to 100 to leave. The frame number maps to a glyph and to Rect.stageType (4 to 0, 5 to
     * 1, 6 to 2, 7 to 3, 8 to 4).
     */
    private void runResultScreen() {
        // Ticks 0 to 9 play the intro, and maxLimit 100 is the timer passed to setLimit.
        if (tick < 10) {
            redraw();
            int glyph = 0;

            // Glyph for each scene: 4 uses 5, 5 uses 1, 6 uses 2, 7 uses 0, and 8 uses 3.
            switch (frame) {
                case 4:
                    glyph = 5;
                    break;

                case 5:
                    glyph = 1;
                    break;

                case 6:
                    glyph = 2;
                    break;

                case 7:
                    glyph = 0;
                    break;

                case 8:
                    glyph = 3;
                    break;

                default:
                    break;
            }

            if (tick < 5) {
                stageSprite.setStage(0);
                stageSprite.selectFrame(tick + 3);
            } else {
                stageSprite.setStage(tick % 2 == 0 ? 0 : 1);
                stageSprite.drawCurrent();
            }

            this.glyphFont.drawGlyphAt(glyph, -100, -1, tick);

            if (tick == 1 && frame != 7 && frame != 5 && frame != 8 && frame == 6) {
            }

            maxLimit = 100;
        } else {
            // onKey sets tick to 100, so reaching here means the player chose to leave.
            if (tick >= 100) {
                // Mode 2 goes on to a random event: 27 to 35 after a cleared round and 36 to 41
                // otherwise, with the offsets from randomVal % 9 and % 6. Kind 4 then ends with
                // setValue(77).
                if (GameProgress.mode == 2) {
                    int randomVal = new Random().nextInt();

                    if (randomVal < -1) {
                        randomVal *= -1;
                    }

                    if (Rect.isCleared()) {
                        this.eventId = 27 + randomVal % 9;
                    } else {
                        this.eventId = 36 + randomVal % 6;
                    }

                    this.eventKind = 4;
                    this.reset(101);
                    return;
                }

                // Mode 1 goes on to a level event. Scene 5 (stageType 1) plays event 10 plus the
                // level, any other result plays 19 plus the level, and both end with setValue(77).
                if (GameProgress.mode == 1) {
                    if (Rect.stageType == 1) {
                        this.eventId = 10 + GameProgress.level;
                        this.eventKind = 2;
                    } else {
                        this.eventId = 19 + GameProgress.level;
                        this.eventKind = 3;
                    }

                    this.reset(101);
                    return;
                }

                musicPlayer.stop();
                setValue(77);
                return;
            }

            // paused is set from tick 15, which lets onKey accept the key that leaves this screen.
            if (tick == 15) {
                paused = true;
            }

            switch (frame) {
                case 4:
                    redraw();
                    this.glyphFont.drawGlyph(5, -3, -1);
                    Rect.stageType = 0;
                    break;

                // Scenes 5 and 7 show flowers. drawFlowers(tick - 9) sets them up at tick 10, the
                // first tick of this branch.
                case 5:
                    drawFlowers(tick - 9);
                    this.glyphFont.drawGlyph(1, -3, -1);
                    Rect.stageType = 1;
                    break;

                case 6:
                    redraw();
                    this.glyphFont.drawGlyph(2, -3, -1);
                    Rect.stageType = 2;
                    break;

                case 7:
                    drawFlowers(tick - 9);
                    this.glyphFont.drawGlyph(0, -3, -1);
                    Rect.stageType = 3;
                    break;

                case 8:
                    redraw();
                    this.glyphFont.drawGlyph(3, -3, -1);
                    Rect.stageType = 4;
                    break;

                default:
                    break;
            }

            // The stage sprite changes on every third tick.
            stageSprite.setStage(tick % 3 != 0 ? 0 : 1);
            stageSprite.drawCurrent();
        }

        setLimit(maxLimit);
    }

    /**
     * Scene 1, the sink phase. The timer length comes from the speed setting. sinkCode returns 1
     * to stay here or the scene to switch to.
     */
    private void runSink() {
        // Setting paused lets onKey store keys during play.
        this.paused = true;
        this.maxLimit = timeLimit();

        // While the menu is open, or has just been opened, the sink logic is skipped for this
        // frame.
        if (handleMenu()) {
            return;
        }

        int next = sinkCode();

        // Staying in the sink: held items count down, and the timer comes from the game speed.
        if (next == 1) {
            GameProgress.countDownItems();
            redraw();
            setLimit(timeLimit());
        } else {
            redraw();
            // The hand animation is reset before leaving so that it does not carry into the next
            // scene.
            clearHand();
            this.reset(next);
        }
    }

    /**
     * Runs one sink-phase frame of game logic and returns the next scene, or 1 to stay. The gauge
     * and the queue timer always advance first. A gauge end reported by applyResult wins over any
     * key, and the key is read only when there is no gauge end.
     */
    private int sinkCode() {
        tickPoll();
        updateQueueTimer();
        int result = applyResult();

        if (result == 0) {
            result = sinkKey();
        }

        // This check runs after applyResult and sinkKey, so a finished dish overrides either
        // result. With the clean item, the dish goes to scene 22. With the extra item, it goes to
        // 22 only if the return queue has room, otherwise to 23, where the dish breaks.
        if (hasOnlyEmpty() && GameProgress.cleanItemCount() > 0) {
            result = 22;
        } else if (hasOnlyEmpty() && (GameProgress.extraItemCount() > 0 || GameProgress.hasItem(6))) {
            if (countQueue(2000) < getSlots()) {
                result = 22;
            } else {
                result = 23;
            }
        }

        return result;
    }

    /**
     * Reads and clears the pending key and turns it into a scene number. Key 0 finishes the dish
     * (22) when the return queue has room, and breaks it (23) when the queue is full. Star or -3
     * slides to the stack phase, but only when the return queue is not empty. Any other key goes
     * to pollBar first, and becomes a scrub only if pollBar did not take it; pollBar returns 1 for
     * #.
     */
    private int sinkKey() {
        int key = this.keyCode;
        clearKey();
        int next = 1;

        if (key == 5000) {
            return next;
        }

        if (key == Canvas.KEY_NUM0) {
            if (countQueue(2000) < getSlots()) {
                next = 22;
            } else {
                next = 23;
            }
        } else if (key != Canvas.KEY_STAR && key != -3) {
            if (pollBar(key) == 0) {
                // startHand returns -1 when nothing was scrubbed, so soap is spent only when a
                // cell changed or the whole dish was scrubbed.
                int hit = startHand(key, getSoapCount());

                if (hit > -1) {
                    useSoap();

                    // 3 is the bonus item value, worth bonus * 5. 9 is the bomb, which goes to
                    // scene 25.
                    if (hit == 3) {
                        Rect.addScore(levelTable.bonus * 5);
                    } else if (hit == 9) {
                        next = 25;
                    }
                }
            }
        } else if (countQueue(2000) != 0) {
            next = 100;
        }

        return next;
    }

    /**
     * Draws the item icons in a column at the left, 21 px apart, each from a 20 by 20 clip of
     * itemIconImage whose x picks the icon. The clean item is drawn alone and hides all the
     * others. The hand item also shows its count beside it.
     */
    private void drawLeftIcons() {
        Rect clip = new Rect(20, 0, 20, 20);
        int y = 22;
        int x = 1;

        if (this.scaleMode == LAYOUT_LARGE) {
            // The large layout moves the column 29 px right and 29 px down.
            y += 29;
            x += 29;
        }

        if (GameProgress.cleanItemCount() > 0) {
            clip.x = 100;
            this.itemIconImage.drawInClip(clip, x, y);
            return;
        }

        if (GameProgress.handItemCount > 0) {
            this.itemIconImage.drawInClip(clip, x, y);
            pointer.drawNumber(x + 22, y + 8, 1, 0, GameProgress.handItemCount);
            y += 21;
        }

        if (GameProgress.soapItemCount() > 0 || GameProgress.hasItem(7)) {
            clip.x = 80;
            this.itemIconImage.drawInClip(clip, x, y);
            y += 21;
        }

        if (GameProgress.extraItemCount() > 0 || GameProgress.hasItem(6)) {
            clip.x = 60;
            this.itemIconImage.drawInClip(clip, x, y);
        }
    }

    /**
     * Brings the next wash-queue dish onto the board. On tick 0 it takes the front dish, and
     * setPicked fills its cells with fresh dirt and items; an empty wash queue goes to scene 24
     * instead. Ticks 0 to 3 slide the board up and left toward the centre from offsets of 60, 30,
     * 10 and 2 px. Tick 4 refills soap when a soap, item 7 or clean item is held, then returns to
     * the sink.
     */
    private void runLoading() {
        Point center = new Point((width - 60) / 2, (height - 60) / 2);
        int[] offsets = {60, 30, 10, 2};

        if (tick == 0) {
            if (countQueue(1000) < 1) {
                reset(24);
                return;
            }

            setPicked(takeQueue(1000));
        }

        if (tick < 4) {
            redraw();
            drawBoardAt(center.x + offsets[tick], center.y + offsets[tick]);
        } else if (tick == 4) {
            // Keys pressed while the dish slides in are thrown away.
            clearKey();

            if (GameProgress.soapItemCount() > 0 || GameProgress.hasItem(7) || GameProgress.cleanItemCount() > 0) {
                refillSoap();
            }

            reset(1);
            return;
        }

        setLimit(10);
    }

    /**
     * Animation for a finished dish in scene 22, one step per tick. Ticks 0 to 2 show the tap
     * running, and ticks 3 to 6 show the grade from calcDish. Ticks 7 to 10 move the board down
     * and left out of view, and tick 11 decides what comes next.
     */
    private void runFinishDish() {
        Point center = new Point((width - 60) / 2, (height - 60) / 2);
        byte[] offsets = {2, 10, 30, 60};
        int shiftX = 0;
        int shiftY = 0;

        switch (tick) {
            // Case 0 empties the soap, then falls through to draw the tap the same way as ticks 1
            // and 2.
            case 0:
                clearSoap();

            case 1:
            case 2:
                drawTap(tick);
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                drawGrade(calcDish(), tick - 3);
                break;

            case 7:
                // With the clean item, the grade is recorded as 0 and the next dish loads at once.
                // Otherwise tick 7 falls through and draws the first slide step, with offset 2.
                if (GameProgress.cleanItemCount() > 0) {
                    Rect.addGrade(0);
                    reset(20);
                    return;
                }

            case 8:
            case 9:
            case 10:
                redraw();
                // offsets[tick - 7] moves the board 2, 10, 30 and 60 px left and down on ticks 7
                // to 10.
                drawBoardAt(center.x - offsets[tick - 7], center.y + offsets[tick - 7]);
                drawCombo();
                break;

            case 11:
                // Mission level 5 is judged here. Passing canAdvance adds the earnings, raises the
                // level and goes to scene 5; failing goes to scene 6. Other mode 1 levels only
                // check canAdvance, and do not add the dish to the return queue.
                if (GameProgress.mode == 1) {
                    if (GameProgress.level == 5) {
                        if (canAdvance()) {
                            GameProgress.money += Rect.earnings();
                            GameProgress.level++;
                            reset(5);
                        } else {
                            reset(6);
                        }

                        return;
                    }

                    if (!canAdvance()) {
                        reset(6);
                        return;
                    }
                } else {
                    // Outside mode 1, the finished dish joins the return queue with its kind,
                    // which the tray phase later matches by colour.
                    addDish(2000, getPicked());
                }

                reset(20);
                return;

            default:
                break;
        }

        setLimit(100);
    }

    /**
     * Animation for a dish that breaks because the return queue is full (scene 23). It runs like
     * runFinishDish with a fixed grade of 4: ticks 0 to 2 show the tap, 3 to 6 the grade, and 7 to
     * 12 the board dropping away. Tick 13 plays the break sound and goes to scene 6 if canAdvance
     * fails, or to 20 otherwise.
     */
    private void runBreakDish() {
        Point center = new Point((width - 60) / 2, (height - 60) / 2);
        int[] offsetsX = {0, 10, 15, 10, 7, 7};
        int[] offsetsY = {0, 10, 15, 12, 30, 50};

        switch (tick) {
            case 0:
                clearSoap();

            case 1:
            case 2:
                drawTap(tick);
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                drawGrade(4, tick - 3);
                break;

            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                redraw();

                // On even ticks the return queue is redrawn with frame 1 for every dish, so the
                // queue flickers while the dish falls.
                if (tick % 2 == 0) {
                    drawQueueTail();
                }

                // offsetsX and offsetsY trace the fall. For example, tick 9 is 15 px left and 15
                // down, and tick 12 is 7 px left and 50 down.
                drawBoardAt(center.x - offsetsX[tick - 7], center.y + offsetsY[tick - 7]);
                // Rect.breakDish runs on each of ticks 7 to 12.
                Rect.breakDish();
                break;

            case 13:
                musicPlayer.play(this.destroySoundPath, false);

                if (!canAdvance()) {
                    reset(6);
                } else {
                    reset(20);
                }

                return;

            default:
                break;
        }

        setLimit(100);
    }

    /**
     * Draws one step of water running from the tap over the board. Steps 0 and 2 use water frame 0
     * and step 1 uses the frame at x 60; steps 0 and 1 also show panel icon 1. The tap is drawn at
     * y 15, or y 25 in the large layout.
     */
    private void drawTap(int step) {
        int tapY = 15;

        if (this.scaleMode == LAYOUT_LARGE) {
            tapY += 10;
        }

        redraw();
        drawBoard();

        switch (step) {
            case 0:
                drawPanelIcon(1);
                this.waterClip.x = 0;
                break;

            case 1:
                tapY += 0;
                this.waterClip.x = 60;
                drawPanelIcon(1);
                break;

            case 2:
                this.waterClip.x = 0;
                break;

            default:
                break;
        }

        this.waterImage.drawInClip(this.waterClip, 10002, 20002);
        this.bibcockImage.drawAt(10002, tapY);
    }

    /**
     * Draws one of four steps of a grade stamp over the scene. Step 0 also plays
     * scoreSounds[grade] and records the grade in Rect. In mode 0 it also moves the gauge: grades
     * 0 to 4 move it +5, +2, 0, -2 and -5, and any grade moves it +2 while the clean item is held.
     * Grades 0 and 1 flash the screen white on steps 1 and 3.
     */
    private void drawGrade(int grade, int step) {
        int y = 0;
        boolean white = false;

        if (step == 0) {
            musicPlayer.play(this.scoreSounds[grade], false);
            Rect.addGrade(grade);

            if (GameProgress.mode == 0) {
                if (GameProgress.cleanItemCount() > 0) {
                    moveCursor(2);
                } else {
                    switch (grade) {
                        case 0:
                            moveCursor(5);
                            break;

                        case 1:
                            moveCursor(2);
                            break;

                        case 2:
                            moveCursor(0);
                            break;

                        case 3:
                            moveCursor(-2);
                            break;

                        case 4:
                            moveCursor(-5);
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        // Each grade has a 50 px frame, so grade 3 reads from x 150.
        this.judgeClip.x = grade * 50;

        switch (step) {
            case 0:
                // Step 0 shows an 18 px strip near the bottom. Step 1 jumps to 5 px above centre
                // with the full 60 px height, step 2 moves 2 px below centre, and step 3 settles
                // at centre.
                y = height - 40;
                this.judgeClip.height = 18;
                break;

            case 1:
                y = (height - 60) / 2 - 5;
                this.judgeClip.height = 60;

                if (grade < 2) {
                    white = true;
                }
                break;

            case 2:
                y = (height - 60) / 2 + 2;
                white = false;
                break;

            case 3:
                y = (height - 60) / 2;

                if (grade < 2) {
                    white = true;
                }
                break;

            default:
                break;
        }

        drawScene(white);

        // The board or the stack is drawn under the stamp, whichever belongs to the current phase;
        // the tray phase draws neither.
        if (this.phaseNum == 1) {
            drawBoard();
        } else if (this.phaseNum == 2) {
            drawStack();
        }

        this.judgeImage.drawInClip(this.judgeClip, 10002, y);
        drawCombo();
    }

    /**
     * Reward scene for a wash queue found empty at load time. Tick 0 adds levelTable.speed to the
     * score. Ticks 0 to 11 show flowers and the sixth judge frame (x 250) dropping into place,
     * with the money amount following it from tick 6. Tick 12 refills the wash queue with
     * levelTable.startDishes random dishes and goes on to load the next one.
     */
    private void runQueueCleared() {
        Rect clip = new Rect(250, 0, 50, 60);
        int[] ys = {height - 40, (height - 60) / 2 - 5, (height - 60) / 2 + 2, (height - 60) / 2};

        if (tick < 12) {
            if (tick == 0) {
                Rect.addScore(levelTable.speed);
            }

            drawFlowers(tick);

            if (tick < 3) {
                this.judgeImage.drawInClip(clip, 10002, ys[tick]);
            } else {
                this.judgeImage.drawInClip(clip, 10002, ys[3]);
            }

            if (tick > 5 && tick < 9) {
                // On ticks 6 to 8 the money follows ys[0] to ys[2], 62 px below the stamp; from
                // tick 9 it stays under ys[3].
                pointer.drawMoney(width / 2, ys[tick - 6] + 62, 1, levelTable.speed);
            } else if (tick > 8) {
                pointer.drawMoney(width / 2, ys[3] + 62, 1, levelTable.speed);
            }

            setLimit(100);
        } else {
            for (int count = 0; count < levelTable.startDishes; count++) {
                addDish(1000, 10);
            }

            redraw();
            reset(20);
        }
    }

    /**
     * Scene 25, reached after a bomb cell is scrubbed. Tick 0 only sets the timer to 500, and
     * ticks 1 and 4 flash red. Ticks 2 and 3 break every dish in the return queue, one breakDish
     * each, plus one more for the board, then clear any pending event. In mode 0 the gauge drops
     * 20 on tick 4. Tick 5 goes to scene 6 when canAdvance fails, and to the next dish otherwise.
     */
    private void runBomb() {
        switch (tick) {
            case 0:
                maxLimit = 500;
                break;

            case 1:
                redraw();
                graphics.setColor(255, 0, 0);
                graphics.fillRect(0, 18, width, height - 36);
                maxLimit = 300;
                break;

            case 2:
            case 3:
                musicPlayer.play(this.destroySoundPath, false);
                drawBackgroundTiles();
                drawBackdrop();
                drawBoard();
                updateHand();
                drawPanel();
                drawLeftIcons();

                // The loop empties the return queue on tick 2, so on tick 3 only the extra
                // breakDish runs.
                while (countQueue(2000) != 0) {
                    drawQueueBreaking(tick - 2);
                    takeQueue(2000);
                    Rect.breakDish();
                }

                this.eventId = -1;
                Rect.breakDish();
                musicPlayer.play(this.destroySoundPath, false);
                break;

            case 4:
                redraw();
                graphics.setColor(255, 0, 0);
                graphics.fillRect(0, 18, width, height - 36);

                if (GameProgress.mode == 0) {
                    moveCursor(-20);
                }
                break;

            case 5:
                clearKey();

                if (!canAdvance()) {
                    reset(6);
                    return;
                }

                reset(20);
                return;

            default:
                break;
        }

        // maxLimit stays at 300 from tick 1 on.
        setLimit(this.maxLimit);
    }

    /**
     * Scene 2, the stack phase. stackCode returns 2 to stay here.
     */
    private void runStack() {
        // Setting paused lets onKey store keys during the stack phase.
        this.paused = true;
        this.maxLimit = timeLimit();

        if (handleMenu()) {
            return;
        }

        int code = stackCode();

        if (code == 2) {
            redraw();
            drawStack();
            // Staying: the stack is drawn over the scene and the speed-based timer is kept.
            setLimit(timeLimit());
        } else {
            reset(code);
        }
    }

    /**
     * Stack-phase version of sinkCode. The gauge and queue timer advance, and a gauge end wins;
     * otherwise the key decides. 2 means stay.
     */
    private int stackCode() {
        tickPoll();
        updateQueueTimer();
        int result = applyResult();

        if (result == 0) {
            result = stackKey();
        }

        return result;
    }

    /**
     * Drains the balance bar and moves the stack with the pending key. An empty bar ends the stack
     * phase (51) before the key is used. Otherwise moveStack steps the drift, applies the key and
     * reports a fall (52). In panelState 2, pollBar ignores the key and drains the bar every
     * frame.
     */
    private int stackKey() {
        int key = this.keyCode;
        clearKey();
        int next = 2;

        if (pollBar(key) != 0) {
            next = 51;
        }

        if (next == 2 && 0 == moveStack(key)) {
            next = 52;
        }

        return next;
    }

    /**
     * Builds a fresh stack in scene 50. Tick 0 resets the stack and the background scroll, then
     * falls through to draw the same way as ticks 1 to 10, during which drawStackBuild drops the
     * dishes in one by one. The tray sound plays on ticks 6 and 10, and tick 11 clears keys and
     * starts the stack phase.
     */
    private void runStackBuild() {
        switch (tick) {
            case 0:
                resetStack();
                this.bgScroll = 0;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                redraw();
                drawStackBuild(tick);

                if (tick == 6 || tick == 10) {
                    musicPlayer.play(this.traySoundPath, false);
                }
                break;

            case 11:
                clearKey();
                reset(2);
                return;

            default:
                break;
        }

        setLimit(100);
    }

    /**
     * Scene 51: the balance bar ran out. The grade is the number of dishes dropped this round,
     * capped at 4, and drawGrade records it on tick 0. For example, two drops give grade 2. The
     * stack then leaves in reverse (steps 10 down to 1).
     */
    private void runStackEnd() {
        int grade = getDroppedCount();

        // Grades stop at 4, the worst, so five or more drops still index scoreSounds and the judge
        // frames.
        if (grade > 4) {
            grade = 4;
        }

        switch (tick) {
            case 0:
            case 1:
            case 2:
            case 3:
                drawGrade(grade, tick);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                redraw();
                // Ticks 4 to 13 play drawStackBuild backwards, from step 10 down to 1.
                drawStackBuild(14 - tick);
                drawCombo();
                break;

            case 14:
                // The drop count is cleared for the next stack phase before the slide begins.
                resetDropped();
                reset(100);
                return;

            default:
                break;
        }

        setLimit(100);
    }

    /**
     * Scene 52: the top dish falls. drawStackFall counts the drop on step 0. Tick 10 removes one
     * return-queue dish unless it is the last, then a new stack is built.
     */
    private void runStackFall() {
        switch (tick) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                redraw();
                // drawStackFall counts the fall on step 0.
                drawStackFall(tick);
                break;

            case 10:
                musicPlayer.play(this.destroySoundPath, false);

                // A return dish is taken only when more than one is queued, so the last one always
                // stays.
                if (countQueue(2000) > 1) {
                    takeQueue(2000);
                }

                Rect.breakDish();
                // A new stack is built in scene 50, and the stack phase then starts again.
                reset(50);
                return;

            default:
                break;
        }

        setLimit(100);
    }

    /**
     * Scene 3, the tray phase. trayCode returns 3 to stay here.
     */
    private void runTray() {
        // Setting paused lets onKey record keys during the tray phase.
        this.paused = true;
        this.maxLimit = timeLimit();

        if (handleMenu()) {
            return;
        }

        int code = trayCode();

        if (code == 3) {
            redraw();
            drawTrays();
            // Draws the dish waiting to be sorted below the trays.
            drawPickedCell();
            setLimit(timeLimit());
        } else {
            reset(code);
        }
    }

    /**
     * Tray-phase version of sinkCode and stackCode; 3 means stay.
     */
    private int trayCode() {
        tickPoll();
        updateQueueTimer();
        int result = applyResult();

        if (result == 0) {
            result = trayKey();
        }

        return result;
    }

    /**
     * Only keys 1, 2 and 3 count, one per column. Each is stored with setPickedKey and starts the
     * drop scene 81; any other key is cleared and ignored.
     */
    private int trayKey() {
        int key = this.keyCode;
        clearKey();
        int picked;

        switch (key) {
            case Canvas.KEY_NUM1:
                picked = Canvas.KEY_NUM1;
                break;

            case Canvas.KEY_NUM2:
                picked = Canvas.KEY_NUM2;
                break;

            case Canvas.KEY_NUM3:
                picked = Canvas.KEY_NUM3;
                break;

            default:
                picked = 5000;
                break;
        }

        int next = 3;

        if (picked == Canvas.KEY_NUM1 || picked == Canvas.KEY_NUM2 || picked == Canvas.KEY_NUM3) {
            next = 81;
            setPickedKey(picked);
        }

        return next;
    }

    /**
     * Scene 80 takes the front return-queue dish. On tick 0 it becomes the picked dish and is
     * drawn 20 px left of where the tray phase shows it; setPicked also rolls new board cells,
     * which this phase never draws. Tick 1 clears keys and enters scene 3.
     */
    private void runTrayLoad() {
        Point start = new Point((width - 20) / 2, this.scaleMode == LAYOUT_LARGE ? height - 70 : height - 42);
        int[] steps = {40, 20, 5};

        if (tick == 0) {
            setPicked(takeQueue(2000));
            redraw();
            drawTrays();
            drawSinkCellAt(start.x - 20, start.y);
            setLimit(10);
            return;
        }

        if (tick == 1) {
            clearKey();
            reset(3);
            return;
        }
    }

    /**
     * Scene 81 moves the picked dish to the column for the key in pickedKey. The match is decided
     * again on every frame from the column's colour. A match animates for ticks 0 to 2 and a miss
     * for ticks 0 to 3, and matchTray is applied on the last tick. Next the following return dish
     * loads (80) or, if none is left, the phase slide begins (100). canAdvance is checked each
     * frame first, so a failed mission condition ends in scene 6.
     */
    private void runTrayDrop() {
        boolean matched = false;
        // Rect.step runs on each frame of the drop.
        Rect.step();

        switch (pickedKeyValue()) {
            case Canvas.KEY_NUM1:
                matched = trayMatches(0, getPicked());
                break;

            case Canvas.KEY_NUM2:
                matched = trayMatches(1, getPicked());
                break;

            case Canvas.KEY_NUM3:
                matched = trayMatches(2, getPicked());
                break;

            default:
                break;
        }

        if (matched) {
            drawTrayMatch();

            if (!canAdvance()) {
                reset(6);
                return;
            }

            // matchTray adds a mark to the column, up to 10, and extends the streak. Mode 0 also
            // gains 3 on the gauge.
            if (tick == 2) {
                switch (pickedKeyValue()) {
                    case Canvas.KEY_NUM1:
                        matchTray(0, getPicked());
                        break;

                    case Canvas.KEY_NUM2:
                        matchTray(1, getPicked());
                        break;

                    case Canvas.KEY_NUM3:
                        matchTray(2, getPicked());
                        break;

                    default:
                        break;
                }

                if (GameProgress.mode == 0) {
                    moveCursor(3);
                }

                if (countQueue(2000) != 0) {
                    reset(80);
                } else {
                    reset(100);
                }

                return;
            }

            setLimit(10);
        } else {
            drawTrayMiss();

            if (!canAdvance()) {
                reset(6);
                return;
            }

            // On a miss, matchTray finds no match and resets the streak. Mode 0 also loses 10 on
            // the gauge.
            if (tick == 3) {
                switch (pickedKeyValue()) {
                    case Canvas.KEY_NUM1:
                        matchTray(0, getPicked());
                        break;

                    case Canvas.KEY_NUM2:
                        matchTray(1, getPicked());
                        break;

                    case Canvas.KEY_NUM3:
                        matchTray(2, getPicked());
                        break;

                    default:
                        break;
                }

                if (GameProgress.mode == 0) {
                    moveCursor(-10);
                }

                if (countQueue(2000) != 0) {
                    reset(80);
                } else {
                    reset(100);
                }

                return;
            }

            setLimit(10);
        }
    }

    /**
     * Draws one step of a dish thrown at the wrong column. Ticks 0 and 1 raise it toward the
     * column: 10 then 25 px sideways for keys 1 and 3, and 20 then 45 px up. Ticks 2 and 3 draw
     * the breaking dish near the top, with the break sound on tick 2 and breakDish on tick 3. Tick
     * 0 records grade 0.
     */
    private void drawTrayMiss() {
        Point pos = new Point((width - 20) / 2, this.scaleMode == LAYOUT_LARGE ? height - 70 : height - 42);
        Point fallPos = new Point((width - 20) / 2, this.scaleMode == LAYOUT_LARGE ? 90 : 67);

        switch (tick) {
            case 0:
                Rect.addGrade(0);

                switch (pickedKeyValue()) {
                    case Canvas.KEY_NUM1:
                        pos.x -= 10;
                        break;

                    case Canvas.KEY_NUM3:
                        pos.x += 10;
                        break;

                    default:
                        break;
                }

                pos.y -= 20;
                break;

            case 1:
                switch (pickedKeyValue()) {
                    case Canvas.KEY_NUM1:
                        pos.x -= 25;
                        break;

                    case Canvas.KEY_NUM3:
                        pos.x += 25;
                        break;

                    default:
                        break;
                }

                pos.y -= 45;
                break;

            case 2:
                switch (pickedKeyValue()) {
                    case Canvas.KEY_NUM1:
                        fallPos.x -= 30;
                        break;

                    case Canvas.KEY_NUM3:
                        fallPos.x += 30;
                        break;

                    default:
                        break;
                }

                musicPlayer.play(this.destroySoundPath, false);
                break;

            case 3:
                switch (pickedKeyValue()) {
                    case Canvas.KEY_NUM1:
                        fallPos.x -= 50;
                        break;

                    case Canvas.KEY_NUM2:
                        fallPos.x -= 10;
                        break;

                    case Canvas.KEY_NUM3:
                        fallPos.x += 35;
                        break;

                    default:
                        break;
                }

                this.eventId = -1;
                Rect.breakDish();
                break;

            default:
                break;
        }

        redraw();
        drawTrays();

        if (tick < 2) {
            drawSinkCellAt(pos.x, pos.y);
        } else {
            // drawBreakingDish gets step 0 on tick 2 and step 1 on tick 3.
            drawBreakingDish(fallPos.x, fallPos.y, tick == 2 ? 0 : 1);
        }
    }

    /**
     * Draws one step of a dish reaching its matching column, along the same rising path as
     * drawTrayMiss. Tick 0 records grade 0 and a tray dish, tick 1 flashes white, and tick 2 plays
     * the tray sound. The first judge frame is stamped over it and the combo is drawn.
     */
    private void drawTrayMatch() {
        Point pos = new Point((width - 20) / 2, this.scaleMode == LAYOUT_LARGE ? height - 70 : height - 42);
        this.judgeClip.x = 0;

        switch (tick) {
            case 0:
                Rect.addGrade(0);
                Rect.trayDish();

                switch (pickedKeyValue()) {
                    case Canvas.KEY_NUM1:
                        pos.x -= 10;
                        break;

                    case Canvas.KEY_NUM3:
                        pos.x += 10;
                        break;

                    default:
                        break;
                }

                pos.y -= 20;
                break;

            case 1:
                switch (pickedKeyValue()) {
                    case Canvas.KEY_NUM1:
                        pos.x -= 25;
                        break;

                    case Canvas.KEY_NUM3:
                        pos.x += 25;
                        break;

                    default:
                        break;
                }

                pos.y -= 45;
                break;

            case 2:
                musicPlayer.play(this.traySoundPath, false);
                break;

            default:
                break;
        }

        drawScene(tick == 1);
        drawTrays();
        drawSinkCellAt(pos.x, pos.y);
        this.judgeImage.drawInClip(this.judgeClip, 10002, 20002);
        drawCombo();
    }

    /**
     * Sets up a round from GameProgress. It picks the first phase and loads the levelTable row,
     * then sets up the gauge, queues, soap, hand and trays that read that row.
     */
    private void initRound() {
        if (GameProgress.mode == 1 && GameProgress.level == 2) {
            this.phaseNum = 3;
        } else {
            this.phaseNum = 1;
        }

        // Mode 0 uses the rank as its table row; modes 1 and 2 use the level.
        byte stage;

        if (GameProgress.mode != 2 && GameProgress.mode != 1) {
            stage = GameProgress.rank;
        } else {
            stage = GameProgress.level;
        }

        // levelTable must be loaded before the calls below, which read cursorSpeed, queueInterval
        // and the item tables from it.
        levelTable.loadRow(stage, GameProgress.mode);
        Rect.reset();
        initCursorMover();
        // setQueueStep also rebuilds the board, so the item table follows the new row.
        setQueueStep(levelTable.queueInterval);
        resetSoap();
        resetHand();
        initTrayRound();
        stageSprite.setStage(0);
        GameProgress.beginStage();
    }

    private void clearKey() {
        this.keyCode = 5000;
    }

    /**
     * Turns a gauge end into a result scene, or returns 0 while the gauge is still running. State
     * 1 goes to scene 4 with the round's earnings. State 2 goes to 5 with earnings and the next
     * level when Rect reports the round cleared, and to 6 with nothing otherwise. State 3 goes to
     * 7 with twice the fee at the current rank and raises the rank, and state 4 goes to 8. Only
     * here are money, best earning, best combo and total dishes updated.
     */
    private int applyResult() {
        int state = getCursorState();
        int earned = 0;

        if (state == 0) {
            return 0;
        }

        int next;

        switch (state) {
            case 1:
                earned += Rect.earnings();
                next = 4;
                break;

            case 2:
                if (Rect.isCleared()) {
                    earned += Rect.earnings();
                    GameProgress.level++;
                    next = 5;
                    break;
                }

                next = 6;
                break;

            case 3:
                // The fee is read before rank++ runs; for example, rank 1 earns CHALLENGE_FEES[1]
                // * 2 and then becomes rank 2.
                earned += LevelTable.CHALLENGE_FEES[GameProgress.rank] * 2;
                GameProgress.rank++;
                next = 7;
                break;

            case 4:
                next = 8;
                break;

            default:
                next = 0;
                break;
        }

        GameProgress.money += earned;

        if (earned > GameProgress.bestEarning) {
            GameProgress.bestEarning = earned;
        }

        if (Rect.maxCombo() > GameProgress.bestCombo) {
            GameProgress.bestCombo = Rect.maxCombo();
        }

        GameProgress.totalDishes += Rect.dishCount();
        return next;
    }

    /**
     * Checks the mission condition for the current level; outside mode 1 it always passes. Levels
     * 0 and 2 forbid broken dishes. Levels 1 and 7 need a board holding only 0s and 9s, and 7 also
     * needs no soap or extra item. Level 3 needs the wash queue within capacity and no dirt,
     * levels 4 and 6 need no dirt and no broken dish, and level 5 needs no dirt. Levels 2 and 4
     * also add a dish to a queue when it is short.
     */
    private boolean canAdvance() {
        if (GameProgress.mode != 1) {
            return true;
        }

        boolean ok = true;

        switch (GameProgress.level) {
            case 0:
                if (Rect.brokenCount() != 0) {
                    ok = false;
                }
                break;

            case 1:
                if (!hasOnlyEmpty()) {
                    ok = false;
                }
                break;

            case 2:
                // Example with capacity 5: a return queue of 3 gets one more dish on this call,
                // and one of 4 does not.
                if (countQueue(2000) < getSlots() - 1) {
                    addDish(2000, 10);
                }

                if (Rect.brokenCount() != 0) {
                    ok = false;
                }
                break;

            case 3:
                if (countQueue(1000) <= getSlots() && countSlots() == 0) {
                    break;
                }

                ok = false;
                break;

            case 4:
                if (countQueue(1000) < getSlots() - 1) {
                    addDish(1000, 10);
                }

                if (countSlots() == 0 && Rect.brokenCount() == 0) {
                    break;
                }

                ok = false;
                break;

            case 5:
                if (countSlots() != 0) {
                    ok = false;
                }
                break;

            case 6:
                if (Rect.brokenCount() != 0) {
                    ok = false;
                }

                if (countSlots() != 0) {
                    ok = false;
                }
                break;

            case 7:
                if (GameProgress.soapItemCount() > 0) {
                    ok = false;
                }

                if (GameProgress.extraItemCount() > 0) {
                    ok = false;
                }

                if (!hasOnlyEmpty()) {
                    ok = false;
                }
                break;

            default:
                break;
        }

        return ok;
    }

    /**
     * Grade for a finished dish: the number of dirty cells, plus one when the wash queue holds
     * more than its capacity, or 4 when four or more cells are dirty. Item cells are not counted.
     * Example: 2 dirty cells with 7 dishes queued against capacity 5 give grade 3.
     */
    private int calcDish() {
        int dirty = countSlots();

        if (dirty < 4) {
            if (countQueue(1000) > getSlots()) {
                return dirty + 1;
            }

            return dirty;
        }

        return 4;
    }

    /**
     * Returns true when the menu takes this frame, so the run method skips its own logic. While
     * the selector is active, a key that maps to index 1 ends with setValue(66), and any other key
     * is dropped while the menu is redrawn. Key -7 opens the menu on entry 0.
     */
    private boolean handleMenu() {
        if (this.selector.isActive()) {
            if (this.selector.keyToIndex(this.keyCode) == 1) {
                setValue(66);
                return true;
            }

            clearKey();
            redraw();
            this.selector.draw();
            setLimit(10);
            return true;
        }

        if (this.keyCode == -7) {
            clearKey();
            this.selector.select(0);
            redraw();
            this.selector.draw();
            setLimit(10);
            return true;
        }

        return false;
    }

    /**
     * Frame timer for the play scenes, from the speed setting: 70 for speed 0, 150 for speed 1,
     * and 350 for any other value.
     */
    private int timeLimit() {
        if (GameProgress.gameSpeed == 0) {
            return 70;
        }

        if (GameProgress.gameSpeed == 1) {
            return 150;
        }

        return 350;
    }

    /**
     * Stores a key for the current scene to read. Keys are dropped unless paused is set, which the
     * play scenes and the late result ticks do. The title scene runs a frame at once on any key.
     * Result scenes jump to tick 100 on the first key and run a frame on later ones. Scene 101
     * runs a frame only when the code passed in is 5000; otherwise runEvent reads the key on its
     * next frame.
     */
    public void onKey(int keyCode) {
        if (!paused) {
            return;
        }

        clearKey();
        this.keyCode = keyCode;

        switch (frame) {
            case 0:
                attachGraphics();
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (tick < 100) {
                    tick = 100;
                } else {
                    attachGraphics();
                }

                return;

            case 101:
                if (this.keyCode != 5000) {
                    return;
                }

                attachGraphics();
                return;

            default:
                break;
        }
    }

    /**
     * Draws the static background: three 40 px sink tiles, an orange floor from y 120 (lower by
     * fontSize in the large layout), the sink in phase 1 except during the slide, and the
     * scrolling tile strip. In scene 2 each call advances bgScroll, so the strip moves one step
     * per frame.
     */
    private void drawBackgroundTiles() {
        for (int x = 0; x < 120; x += 40) {
            this.sinkTileImage.drawAt(this.scaleMode == LAYOUT_LARGE ? x + fontSize : x, -10000);
        }

        Rect floor = new Rect(0, 120, width, height - 120);
        graphics.setColor(255, 109, 0);

        if (this.scaleMode == LAYOUT_NORMAL) {
            graphics.fillRect(floor.x, floor.y, floor.width, floor.height);
        } else if (this.scaleMode == LAYOUT_LARGE) {
            floor.y += fontSize;
            graphics.fillRect(floor.x, floor.y, floor.width, floor.height);
        }

        if (this.phaseNum == 1 && frame != 100) {
            this.sinkImage.drawAt(10002, -10000);
        }

        if (frame == 2) {
            drawBgScroll(this.bgScroll++);
        } else {
            drawBgScroll(0);
        }
    }

    /**
     * Draws a 120 px strip of two 60 px tiles shifted right by (step % 12) * 5 px, and fills the
     * gap at the left with the tile's right edge. GameProgress.mode * 60 picks the tile row.
     * Example: step 14 gives offset 2, tiles at 10 and 70, and a 10 px piece from x 50 of the tile
     * at the left.
     */
    private void drawBgScroll(int step) {
        int offset = step % 12;
        Rect clip = new Rect(0, GameProgress.mode * 60, 60, 60);
        int left = this.scaleMode == LAYOUT_LARGE ? fontSize : 0;
        int top = this.scaleMode == LAYOUT_LARGE ? fontSize : 0;

        switch (offset) {
            case 0:
                this.bgTileImage.drawInClip(clip, left, top);
                this.bgTileImage.drawInClip(clip, left + 60, top);
                break;

            default:
                this.bgTileImage.drawInClip(clip, offset * 5 + left, top);
                this.bgTileImage.drawInClip(clip, 60 + offset * 5 + left, top);
                clip.set(60 - offset * 5, GameProgress.mode * 60, offset * 5, 60);
                this.bgTileImage.drawInClip(clip, left, top);
                break;
        }
    }

    /**
     * Draws the current combo and its money (combo * comboBonus) above the board, or nothing when
     * the combo is 0. Each band of ten (from 10, 20 and 30) gets its own style argument and y
     * offset. A combo below 5 clears eventId. A multiple of 15 queues a cheer event of kind 1: 42
     * to 53 below 50, and 54 to 67 from 50 up. Example: combo 45 gives 42 + r % 12.
     */
    private void drawCombo() {
        int combo = Rect.currentCombo();

        if (combo == 0) {
            return;
        }

        int x = (width - 40) / 2 + 10;
        int y = 30;

        if (this.scaleMode == LAYOUT_LARGE) {
            y += 20;
        }

        this.glyphFont.drawGlyphSimple(16, x, y);
        x -= 2;

        if (combo < 10) {
            pointer.drawNumber(x, y + 2, 0, 2, combo);
        } else if (combo < 20) {
            pointer.drawNumber(x, y - 1, 1, 2, combo);
        } else if (combo < 30) {
            pointer.drawNumber(x, y - 2, 2, 2, combo);
        } else {
            pointer.drawNumber(x, y - 5, 3, 2, combo);
        }

        pointer.drawMoney(width / 2, y + 12, 1, combo * levelTable.comboBonus);

        if (combo < 5) {
            this.eventId = -1;
        }

        // every 15 combo steps a random cheer line is queued
        if (combo % 15 == 0) {
            // A new random value is drawn on each call, so the event kept is the one chosen by the
            // last draw at that combo.
            int randomVal = new Random().nextInt();

            if (randomVal < 0) {
                randomVal *= -1;
            }

            if (combo < 50) {
                this.eventId = 42 + randomVal % 12;
            } else {
                this.eventId = 54 + randomVal % 14;
            }

            this.eventKind = 1;
        }
    }

    private void redraw() {
        drawScene(false);
    }

    /**
     * Draws the full play scene, with background tiles or, when white is true, a white flash
     * instead. The gauge, panel and queues are always drawn; the board and hand only in scene 1,
     * and the item icons only in phase 1.
     */
    private void drawScene(boolean white) {
        if (!white) {
            drawBackgroundTiles();
        } else {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, this.width, height);
        }

        drawBackdrop();

        if (frame == 1) {
            drawBoard();
            updateHand();
        }

        drawPanel();
        drawQueues();

        if (this.phaseNum == 1) {
            drawLeftIcons();
        }
    }

    /**
     * Flower effect. Step 1 flashes white and gives each of the 30 banners new random values from
     * 90 non-negative ints: entries i, i + 30 and i + 60 feed banner i, so its last two arguments
     * fall in 0 to width - 11 and 22 to 121. Every other step redraws the scene and moves the
     * banners on.
     */
    private void drawFlowers(int step) {
        if (step == 1) {
            drawScene(true);
            Random random = new Random();
            int[] values = new int[90];

            for (int index = 0; index < 90; index++) {
                values[index] = random.nextInt();

                if (values[index] < 0) {
                    values[index] *= -1;
                }
            }

            for (int index = 0; index < 30; index++) {
                this.banners[index].init(values[index] % 4, values[index + 30] % 5, values[index + 60] % 7 + 3, values[index] % (width - 10), values[index + 30] % 100 + 22);
            }

            return;
        }

        redraw();

        for (int index = 0; index < 30; index++) {
            this.banners[index].update();
        }
    }

    /**
     * Plays a scripted event from chainCodes. Tick 0 finds the start pair (op 0 with arg eventId),
     * draws the stage given by the number after it, and sets keyCode to key 0 so the first line
     * opens on the next frame. Each later frame waits for a key. -7 ends the script at once; any
     * other key steps two ints on and either ends on op 1 or shows lines[arg] with op as the
     * stage. When the script ends, eventKind picks the next scene and eventId is cleared.
     */
    private void runEvent() {
        int done = 0;
        eventMode = true;

        if (tick == 0) {
            if (this.eventKind == 5 || this.eventKind == 0) {
                // inMissionMusic is true only around this play call.
                inMissionMusic = true;
                musicPlayer.play("/event_mission.mid", false);
                inMissionMusic = false;
            }

            this.scriptRunning = false;
            stageSprite.reset();
            this.scriptPos = 0;
            this.scriptRunning = true;

            // find the start entry (op 0) of the requested event
            while (true) {
                this.scriptOp = this.chainCodes[this.scriptPos];
                this.scriptArg = this.chainCodes[this.scriptPos + 1];

                if (this.scriptOp == 0 && this.scriptArg == this.eventId) {
                    redraw();
                    stageSprite.setStage(this.chainCodes[this.scriptPos + 2]);
                    stageSprite.selectFrame(7);
                    stageSprite.drawCurrent();
                    this.keyCode = Canvas.KEY_NUM0;
                    setLimit(10);
                    break;
                }

                this.scriptPos += 2;
            }
        } else {
            paused = true;

            // Any other key steps the script one pair on; 5000 means no key yet, so the frame just
            // waits.
            if (this.keyCode != -7) {
                if (this.keyCode == 5000) {
                    return;
                }

                clearKey();
                this.scriptPos += 2;
                this.scriptOp = this.chainCodes[this.scriptPos];
                this.scriptArg = this.chainCodes[this.scriptPos + 1];

                switch (this.scriptOp) {
                    case 1:
                        this.scriptRunning = false;
                        done = 1;
                        GameCanvas.dirty = true;
                        break;

                    default:
                        redraw();
                        stageSprite.setStage(this.scriptOp);
                        stageSprite.selectFrame(8);
                        stageSprite.drawCurrent();
                        dialogBox.show(110, 58, 3);
                        dialogBox.setText(this.lines[this.scriptArg]);
                        dialogBox.open();
                        return;
                }
            } else {
                if (this.keyCode == 5000) {
                    return;
                }

                clearKey();
                this.scriptRunning = false;
                done = 1;
                eventMode = false;
            }
        }

        if (done != 0) {
            musicPlayer.stop();

            switch (this.eventKind) {
                case 0:
                    // Kind 0 resumes where the event was requested: event 0 goes to the countdown,
                    // event 1 to the stack build, and any other to the tray load.
                    if (this.eventId == 0) {
                        reset(10);
                    } else if (this.eventId == 1) {
                        reset(50);
                    } else {
                        reset(80);
                    }
                    break;

                case 1:
                    // Clearing eventId before returning lets runPhaseSlide continue the slide
                    // instead of playing the event again.
                    this.eventId = -1;
                    reset(100);
                    break;

                case 2:
                case 3:
                    setValue(77);
                    break;

                case 4:
                    setValue(77);
                    break;

                case 5:
                    reset(10);
                    break;

                default:
                    break;
            }

            this.eventId = -1;
        }
    }

    /**
     * Creates the queue image and clips, two 32-entry queues and zeroed timing. setQueueStep then
     * sets the capacity and interval for each round.
     */
    public void initQueue() {
        this.queueImage = new SpriteImage("/dish_q_ui.png");
        this.queueRect = new Rect(0, 0, 36, 10);
        this.queueBar = new Rect(0, 10, 28, 6);
        this.fullIcon = new Rect(39, 0, 19, 17);
        this.queueIconB = new Rect(34, 10, 5, 7);
        this.washQueue = new int[32];
        this.returnQueue = new int[32];
        this.queueDelay = 0;
        this.queueReset = 0;
        this.queueSlots = 0;
        System.gc();
    }

    /**
     * Starts the queues for a round. It rebuilds the board with initBoard, empties both queues,
     * and takes the capacity from the queue level and the auto-add interval from its argument.
     * queueY is 73 px below the top of a 75 px area centred on the screen.
     */
    public void setQueueStep(int interval) {
        initBoard();
        this.queueCount = 0;
        this.returnCount = 0;
        this.fullShake = 0;
        this.overflowShake = 0;
        this.queueSlots = LevelTable.QUEUE_SLOTS[GameProgress.queueLevel];
        this.queueDelay = interval;
        this.queueReset = interval;
        this.queueY = (height - 75) / 2 + 73;
    }

    /**
     * Appends a dish of the given kind to the wash queue (1000) or return queue (2000). Kind 10
     * means random: kinds 20 to 26 in mission level 4, and 0 to 2 otherwise. The wash queue stops
     * at queueSlots + 3, so extra dishes are dropped (capacity 5 holds 8). The return queue has no
     * limit here.
     */
    public void addDish(int queue, int kind) {
        if (kind == 10) {
            Random random = new Random();
            int nextInt = random.nextInt();

            if (nextInt < 0) {
                nextInt *= -1;
            }

            if (GameProgress.mode == 1 && GameProgress.level == 4) {
                kind = nextInt % 7 + 20;
            } else {
                kind = nextInt % 3;
            }

            random.setSeed(random.nextInt());
        }

        if (queue == 1000) {
            if (this.queueCount < this.queueSlots + 3) {
                this.washQueue[this.queueCount] = kind;
                this.queueCount++;
            }
        } else if (queue == 2000) {
            this.returnQueue[this.returnCount] = kind;
            this.returnCount++;
        }
    }

    public int getSlots() {
        return this.queueSlots;
    }

    /**
     * Removes and returns the front dish of the wash queue (1000) or return queue (2000), moving
     * the rest one place forward. Any other id returns 0 and changes nothing.
     */
    public int takeQueue(int queue) {
        int value = 0;
        int index = 0;

        if (queue == 1000) {
            value = this.washQueue[0];
            index = 1;

            while (index < this.queueCount) {
                this.washQueue[index - 1] = this.washQueue[index];
                index++;
            }

            this.queueCount--;
            return value;
        }

        if (queue == 2000) {
            value = this.returnQueue[0];
            index = 1;

            while (index < this.returnCount) {
                this.returnQueue[index - 1] = this.returnQueue[index];
                index++;
            }

            this.returnCount--;
            return value;
        }

        return value;
    }

    /**
     * Draws both queues as columns of small dish frames 5 px apart, centred vertically: the wash
     * queue at the right edge and the return queue at the left, with the front dish lowest. At
     * most queueSlots dishes per column are drawn, so overflow shows only in the HUD. Example: 3
     * queued dishes start at y (height - 30) / 2, and the front one sits 10 px lower. While the
     * front wash dish is kind 20 or higher, nothing is drawn, HUD included.
     */
    public void drawQueues() {
        if (this.washQueue[0] >= 20) {
            return;
        }

        int index = this.queueCount - 1;

        if (index > this.queueSlots - 1) {
            index = this.queueSlots - 1;
        }

        int y = (height - (20 + index * 5)) / 2;
        int x = this.width - 10;

        if (this.scaleMode == LAYOUT_LARGE) {
            x = 139;
        }

        for (; index > -1; index--) {
            drawSinkCell(x, y, this.washQueue[index]);
            y += 5;
        }

        int returnIndex = this.returnCount - 1;

        if (returnIndex > this.queueSlots - 1) {
            returnIndex = this.queueSlots - 1;
        }

        int returnY = (height - (20 + returnIndex * 5)) / 2;
        int returnX = -10;

        if (this.scaleMode == LAYOUT_LARGE) {
            returnX = 19;
        }

        for (; returnIndex > -1; returnIndex--) {
            drawSinkCell(returnX, returnY, this.returnQueue[returnIndex]);
            returnY += 5;
        }

        drawQueueHud();
    }

    /**
     * Draws the return-queue column with frame 1 for every dish, in the same places as drawQueues,
     * then draws the HUD.
     */
    public void drawQueueTail() {
        int index = this.returnCount - 1;

        if (index > this.queueSlots - 1) {
            index = this.queueSlots - 1;
        }

        int y = (height - (20 + index * 5)) / 2;
        int x = -10;

        if (this.scaleMode == LAYOUT_LARGE) {
            x = 19;
        }

        for (; index > -1; index--) {
            drawSinkCell(x, y, 1);
            y += 5;
        }

        drawQueueHud();
    }

    /**
     * Draws the return queue with its front dish replaced by a breaking dish at the bottom, using
     * the given step of drawBreakingDish.
     */
    public void drawQueueBreaking(int step) {
        int index = this.returnCount - 1;

        if (index > this.queueSlots - 1) {
            index = this.queueSlots - 1;
        }

        int y = (height - (20 + index * 5)) / 2;
        int x = -10;

        if (this.scaleMode == LAYOUT_LARGE) {
            x = 19;
        }

        // Stops at index 1. The front dish is drawn separately as the breaking dish.
        for (; index > 0; index--) {
            drawSinkCell(x, y, this.returnQueue[index]);
            y += 5;
        }

        // After the loop y lies just below the last dish drawn, so the breaking dish sits 2 px
        // above that at x -5.
        drawBreakingDish(-5, y - 2, step);
    }

    /**
     * Length of the wash queue (1000) or return queue (2000); -1 for any other id.
     */
    public int countQueue(int queue) {
        if (queue == 1000) {
            return this.queueCount;
        }

        if (queue == 2000) {
            return this.returnCount;
        }

        return -1;
    }

    /**
     * Adds one random wash dish each time the delay runs out, unless the wash queue is already at
     * queueSlots + 3. The test reads queueDelay before decrementing it. With interval 3, the
     * values 3, 2, 1 and 0 pass, and the fifth call sees -1 and adds a dish: one dish every
     * interval + 2 calls.
     */
    public void updateQueueTimer() {
        if (0 > this.queueDelay--) {
            this.queueDelay = this.queueReset;

            if (this.queueCount < this.queueSlots + 3) {
                this.addDish(1000, 10);
            }
        }
    }

    /**
     * Draws the queue warnings. When the return queue is exactly at capacity, the full icon shakes
     * 0, 2, 4 and 4 px left over four frames. When the wash queue is over capacity, the overflow
     * icon shakes right the same way, and a bar with the queued count is drawn. Screens taller
     * than 130 px raise both icons by 16 px.
     */
    private void drawQueueHud() {
        int bottom = this.height - 50;
        int fullX = this.scaleMode == LAYOUT_LARGE ? 40 : 17;
        int fullY = this.scaleMode == LAYOUT_LARGE ? height - 60 : height - 41;
        int overX = this.scaleMode == LAYOUT_LARGE ? width - 70 : width - 40;
        int overY = this.scaleMode == LAYOUT_LARGE ? height - 57 : height - 37;
        int right = this.width - 20;
        int iconY = fullY;

        if (height > 130) {
            iconY -= 16;
        }

        if (this.returnCount == this.queueSlots) {
            switch (this.fullShake) {
                case 0:
                    this.queueImage.drawInClip(this.fullIcon, fullX, iconY);
                    break;

                case 1:
                    this.queueImage.drawInClip(this.fullIcon, fullX - 2, iconY);
                    break;

                case 2:
                case 3:
                case 4:
                    this.queueImage.drawInClip(this.fullIcon, fullX - 4, iconY);
                    break;

                default:
                    break;
            }

            this.fullShake++;

            if (this.fullShake == 4) {
                this.fullShake = 0;
            }
        }

        int warnY = overY;

        if (height > 130) {
            warnY -= 16;
        }

        if (this.queueCount > this.queueSlots) {
            switch (this.overflowShake) {
                case 0:
                    this.queueImage.drawInClip(this.queueRect, overX, warnY);
                    break;

                case 1:
                    this.queueImage.drawInClip(this.queueRect, overX + 2, warnY);
                    break;

                case 2:
                case 3:
                case 4:
                    this.queueImage.drawInClip(this.queueRect, overX + 4, warnY);
                    break;

                default:
                    break;
            }

            this.overflowShake++;

            if (this.overflowShake == 4) {
                this.overflowShake = 0;
            }

            this.queueImage.drawInClip(this.queueBar, this.scaleMode == LAYOUT_LARGE ? width - 56 : width - 26, this.queueY - 70);
            pointer.drawNumber(this.scaleMode == LAYOUT_LARGE ? width - 42 : width - 12, this.queueY - 72, 1, 1, this.queueCount);
        }
    }

    /**
     * Loads the gauge, cursor and character images and creates the clips that initCursorMover
     * fills in. Mode 0 uses its own gauge image.
     */
    public void initGauge() {
        if (GameProgress.mode == 0) {
            this.gaugeImage = new SpriteImage("/maingage_c.png", this.scaleMode == LAYOUT_LARGE ? fontSize : 0, this.scaleMode == LAYOUT_LARGE ? fontSize : 0);
        } else {
            this.gaugeImage = new SpriteImage("/maingage.png", this.scaleMode == LAYOUT_LARGE ? fontSize : 0, this.scaleMode == LAYOUT_LARGE ? fontSize : 0);
        }

        this.cursorMainImage = new SpriteImage("/cursor.png");
        this.characterImage = new SpriteImage("/c_character.png");
        this.pointRect = new Rect();
        this.markerClips = new Rect[2];
        this.markerClips[0] = new Rect();
        this.markerClips[1] = new Rect();
        this.characterClip = new Rect();
        System.gc();
    }

    /**
     * The cursor runs over -55 to 55. Challenge and mission start at -55 and climb; story starts
     * at 0 and sinks. Reaching an end is read by getCursorState. characterClip picks the story
     * character row, 9 px per day.
     */
    public void initCursorMover() {
        this.cursorPos = 0;
        this.cursorTick = 0;
        this.cursorFrame = 0;

        if (GameProgress.mode == 2) {
            this.cursorMode = 0;
        } else if (GameProgress.mode == 1) {
            this.cursorMode = 1;
        } else {
            this.cursorMode = 2;
            this.characterClip.set(0, GameProgress.rank * 9, 50, 9);
        }

        this.markerClips[0].set(0, 0, 13, 13);
        this.markerClips[1].set(0, 13, 9, 9);

        if (this.cursorMode == 0) {
            this.cursorPos = -55;
            this.cursorSpeed = levelTable.cursorSpeed;
        } else if (this.cursorMode == 1) {
            this.cursorPos = -55;
            this.cursorX = -1;
            this.cursorSpeed = levelTable.cursorSpeed;
        } else {
            this.cursorPos = 0;
            this.cursorX = GameProgress.level;
            this.cursorSpeed = levelTable.cursorSpeed;
        }
    }

    /**
     * Draws the gauge marker at the centre plus cursorPos: the 9 px marker on frames 0 to 2 and
     * the 13 px marker on frames 3 and 4. Outside mode 0 both markers switch to their second
     * frames once cursorPos reaches 20. Example: cursorPos -55 puts the small marker at (width -
     * 9) / 2 - 55.
     */
    private void drawCursorFrame() {
        if (cursorPos >= 20 && GameProgress.mode != 0) {
            this.markerClips[1].x = 13;
            this.markerClips[0].x = 13;
        } else {
            this.markerClips[1].x = 0;
            this.markerClips[0].x = 0;
        }

        if (cursorFrame < 3) {
            this.cursorMainImage.drawInClip(this.markerClips[1], (this.width - 9) / 2 + this.cursorPos, this.gaugeImage.offsetY + 2);
        } else {
            this.cursorMainImage.drawInClip(this.markerClips[0], (this.width - 13) / 2 + this.cursorPos, this.gaugeImage.offsetY);
        }

        if (this.cursorFrame == 4) {
            this.cursorFrame = 0;
        } else {
            this.cursorFrame++;
        }
    }

    /**
     * Exact matches on ±55 are reliable only because tickPoll and moveCursor clamp to that
     * range.
     */
    public int getCursorState() {
        int state = 0;

        switch (this.cursorMode) {
            case 0:
                if (this.cursorPos == 55) {
                    state = 1;
                }
                break;

            case 1:
                if (this.cursorPos == 55) {
                    state = 2;
                }
                break;

            // In cursorMode 2 both ends count: 55 gives 3 and -55 gives 4. The other modes report
            // only 55.
            case 2:
                if (this.cursorPos == 55) {
                    state = 3;
                    break;
                }

                if (this.cursorPos == -55) {
                    state = 4;
                }
                break;

            default:
                break;
        }

        return state;
    }

    /**
     * Draws the gauge, then the character row in mode 0, or the score (score plus bonus) and the
     * target in modes 1 and 2, and finally the cursor marker.
     */
    public void drawBackdrop() {
        this.gaugeImage.draw();

        if (GameProgress.mode == 0) {
            this.characterImage.drawInClip(this.characterClip, this.gaugeImage.offsetX + 4, this.gaugeImage.offsetY + 10);
        }

        if (GameProgress.mode == 2 || GameProgress.mode == 1) {
            pointer.drawNumber(this.scaleMode == LAYOUT_LARGE ? 76 : 49, this.gaugeImage.offsetY + 12, 0, 2, Rect.score() + Rect.bonusScore());
            pointer.drawNumber(this.scaleMode == LAYOUT_LARGE ? width - 43 : width - 15, this.gaugeImage.offsetY + 12, 0, 2, levelTable.target);
        }

        drawCursorFrame();
    }

    /**
     * Moves the gauge cursor one unit every cursorSpeed calls, down in cursorMode 2 and up
     * otherwise, clamped to -55..55. Example: with speed 10, climbing from -55 to 55 takes 1100
     * play frames.
     */
    public void tickPoll() {
        this.cursorTick++;

        if (this.cursorTick == this.cursorSpeed) {
            if (this.cursorMode == 2) {
                this.cursorPos--;
                this.cursorTick = 0;
            } else {
                this.cursorPos++;
                this.cursorTick = 0;
            }

            if (this.cursorPos < -55) {
                this.cursorPos = -55;
            } else if (this.cursorPos > 55) {
                this.cursorPos = 55;
            }
        }
    }

    /**
     * Shifts the cursor by a reward or penalty and clamps it, so it can land exactly on an end
     * that getCursorState reads.
     */
    public void moveCursor(int delta) {
        this.cursorPos += delta;

        if (this.cursorPos < -55) {
            this.cursorPos = -55;
        } else if (this.cursorPos > 55) {
            this.cursorPos = 55;
        }
    }

    /**
     * Loads the stack images and lays out the rows. The hands sit at height - 50, with dish rows 9
     * then 12 px apart above them. The large layout puts everything 20 px higher and uses 3 px per
     * unit instead of 2.
     */
    public void initStack() {
        this.stackImage = new SpriteImage("/stack_dish.png");
        this.stackCell = new Rect(0, 0, 30, 25);
        this.stackHead = new Rect(30, 0, 40, 25);
        this.stackRandom = new Random();
        this.stackShift = 0;
        this.stackPos[0] = 0;
        this.stackPos[1] = 0;
        this.stackPos[2] = 0;
        this.stackStep = 1;
        this.stackBaseX = (this.width - 40) / 2;
        this.stackCellX = (this.width - 30) / 2;
        this.stackSpacing = 2;
        this.stackY[0] = this.height - 50;
        this.stackY[1] = this.height - 59;
        this.stackY[2] = this.height - 71;
        this.stackY[3] = this.height - 83;
        this.stackY[4] = this.height - 95;

        if (this.scaleMode == LAYOUT_LARGE) {
            this.stackSpacing = 3;
            this.stackY[0] = this.height - 70;
            this.stackY[1] = this.height - 79;
            this.stackY[2] = this.height - 91;
            this.stackY[3] = this.height - 103;
            this.stackY[4] = this.height - 115;
        }

        System.gc();
    }

    /**
     * Moves the top dish one drift step and lets the lower dishes follow. While the top dish is
     * right above the hands it keeps going in stackDir; otherwise a random draw sends it right or
     * left, or leaves it, each one time in three. At 20 or -20 it bounces back to 18 or -18.
     * Middle and lower sit at the hands plus half and a third of the earlier offset: hands 4 and
     * top 10 give offset 6, middle 7, lower 6.
     */
    private void stepStack() {
        int offset = this.stackPos[0] - this.stackShift;
        int step = this.stackStep;
        int nextInt = this.stackRandom.nextInt();

        if (nextInt < 0) {
            nextInt *= -1;
        }

        if (offset == 0) {
            if (this.stackDir) {
                this.stackPos[0] += step;
            } else {
                this.stackPos[0] -= step;
            }
        } else if (nextInt % 3 == 0) {
            this.stackDir = true;
            this.stackPos[0] += step;
        } else if (nextInt % 3 == 1) {
            this.stackDir = false;
            this.stackPos[0] -= step;
        }

        if (this.stackPos[0] == 20) {
            this.stackDir = false;
            this.stackPos[0] = 18;
        } else if (this.stackPos[0] == -20) {
            this.stackDir = true;
            this.stackPos[0] = -18;
        }

        this.stackPos[1] = this.stackShift + offset / 2;
        this.stackPos[2] = this.stackShift + offset / 3;
    }

    /**
     * Centres the hands and dishes, picks a random drift direction, and sets the drift to 2 units
     * per frame.
     */
    public void resetStack() {
        this.stackShift = 0;
        this.stackPos[0] = 0;
        this.stackPos[1] = 0;
        this.stackPos[2] = 0;

        int nextInt = this.stackRandom.nextInt();

        if (nextInt < 0) {
            nextInt *= -1;
        }

        if (nextInt % 2 == 0) {
            this.stackDir = false;
        } else {
            this.stackDir = true;
        }

        this.stackStep = 2;
    }

    /**
     * Draws the hands at the bottom with the first dish on them, then the lower, middle and top
     * dishes, each shifted by its stackPos in stackSpacing px.
     */
    public void drawStack() {
        int headX = this.stackBaseX + this.stackShift * this.stackSpacing;
        this.stackImage.drawInClip(this.stackHead, headX, this.stackY[0] - 5);
        this.stackImage.drawInClip(this.stackCell, headX + 5, this.stackY[1] - 5);
        int x2 = this.stackCellX + this.stackPos[2] * this.stackSpacing;
        this.stackImage.drawInClip(this.stackCell, x2, this.stackY[2] - 5);
        int x1 = this.stackCellX + this.stackPos[1] * this.stackSpacing;
        this.stackImage.drawInClip(this.stackCell, x1, this.stackY[3] - 5);
        int x0 = this.stackCellX + this.stackPos[0] * this.stackSpacing;
        this.stackImage.drawInClip(this.stackCell, x0, this.stackY[4] - 5);
    }

    /**
     * Steps the drift, then moves the hands 4 units right for key -4 or 6 and 4 units left for -3
     * or 4. Returns 0 when the top dish is more than 13 units from the hands. Example: top at 10
     * with hands moved to -4 gives a gap of 14, so the stack falls.
     */
    public int moveStack(int key) {
        stepStack();

        if (key != -4 && key != Canvas.KEY_NUM6) {
            if (key == -3 || key == Canvas.KEY_NUM4) {
                this.stackShift -= 4;
            }
        } else {
            this.stackShift += 4;
        }

        int gap = this.stackPos[0] - this.stackShift;

        if (gap < 0) {
            gap *= -1;
        }

        // the top dish falls off once it drifts too far from the hands
        if (gap > 13) {
            return 0;
        }

        return 1;
    }

    /**
     * Draws only the hands and first dish, sliding 20 px per step: side 1 starts from x -60, and
     * side 2 from x 60 plus the hands' offset at 2 px per unit.
     */
    public void drawStackSlide(int step, int side) {
        if (side == 1) {
            this.stackImage.drawInClip(this.stackHead, -60 + step * 20, this.stackY[0] - 5);
            this.stackImage.drawInClip(this.stackCell, -55 + step * 20, this.stackY[1] - 5);
        } else if (side == 2) {
            this.stackImage.drawInClip(this.stackHead, 60 + this.stackShift * 2 + step * 20, this.stackY[0] - 5);
            this.stackImage.drawInClip(this.stackCell, 65 + this.stackShift * 2 + step * 20, this.stackY[1] - 5);
        }
    }

    /**
     * Build-up animation for steps 2 to 10. The bottom dish drops in and lands by step 5, the
     * middle by step 8, and the top by step 10. runStackEnd replays it in reverse.
     */
    public void drawStackBuild(int step) {
        this.stackImage.drawInClip(this.stackHead, this.stackBaseX + this.stackShift * this.stackSpacing, this.stackY[0] - 5);
        this.stackImage.drawInClip(this.stackCell, this.stackCellX + this.stackShift * this.stackSpacing, this.stackY[1] - 5);
        int[] xs = {
                this.stackCellX + this.stackPos[0] * this.stackSpacing,
                this.stackCellX + this.stackPos[1] * this.stackSpacing,
                this.stackCellX + this.stackPos[2] * this.stackSpacing
        };

        switch (step) {
            case 2:
                this.stackImage.drawInClip(this.stackCell, xs[2], this.stackY[2] - 30 - 5);
                break;

            case 3:
                this.stackImage.drawInClip(this.stackCell, xs[2], this.stackY[2] - 20 - 5);
                break;

            case 4:
                this.stackImage.drawInClip(this.stackCell, xs[2], this.stackY[2] - 10 - 5);
                break;

            case 5:
                this.stackImage.drawInClip(this.stackCell, xs[2], this.stackY[2] - 5);
                break;

            case 6:
                this.stackImage.drawInClip(this.stackCell, xs[2], this.stackY[2] - 5);
                this.stackImage.drawInClip(this.stackCell, xs[1], this.stackY[2] - 32 - 5);
                break;

            case 7:
                this.stackImage.drawInClip(this.stackCell, xs[2], this.stackY[2]);
                this.stackImage.drawInClip(this.stackCell, xs[1], this.stackY[2] - 22);
                break;

            case 8:
                this.stackImage.drawInClip(this.stackCell, xs[2], this.stackY[2] - 5);
                this.stackImage.drawInClip(this.stackCell, xs[1], this.stackY[3] - 5);
                break;

            case 9:
                this.stackImage.drawInClip(this.stackCell, xs[2], this.stackY[2] - 5);
                this.stackImage.drawInClip(this.stackCell, xs[1], this.stackY[3] - 5);
                this.stackImage.drawInClip(this.stackCell, xs[0], this.stackY[2] - 34 - 5);
                break;

            case 10:
                this.stackImage.drawInClip(this.stackCell, xs[2], this.stackY[2] - 5);
                this.stackImage.drawInClip(this.stackCell, xs[1], this.stackY[3] - 5);
                this.stackImage.drawInClip(this.stackCell, xs[0], this.stackY[4] - 5);
                break;

            default:
                break;
        }
    }

    /**
     * Draws the stack while the top dish falls. Step 0 counts the drop and hides the top dish,
     * steps 1 to 3 show it in place, and steps 4 to 9 lower it by 10, 10, 25, 40, 60 and 80 px.
     * Step 10 puts it near the bottom edge.
     */
    public void drawStackFall(int step) {
        this.stackImage.drawInClip(this.stackHead, this.stackBaseX + this.stackShift * this.stackSpacing, this.stackY[0] - 5);
        this.stackImage.drawInClip(this.stackCell, this.stackCellX + this.stackShift * this.stackSpacing, this.stackY[1] - 5);
        int[] xs = {
                this.stackCellX + this.stackPos[0] * this.stackSpacing,
                this.stackCellX + this.stackPos[1] * this.stackSpacing,
                this.stackCellX + this.stackPos[2] * this.stackSpacing
        };
        this.stackImage.drawInClip(this.stackCell, xs[2], this.stackY[2] - 5);
        this.stackImage.drawInClip(this.stackCell, xs[1], this.stackY[3] - 5);

        switch (step) {
            case 0:
                this.droppedCount++;
                break;

            case 1:
                this.stackImage.drawInClip(this.stackCell, xs[0], this.stackY[4] - 5);
                break;

            case 2:
            case 3:
                this.stackImage.drawInClip(this.stackCell, xs[0], this.stackY[4] - 5);
                break;

            case 4:
            case 5:
                this.stackImage.drawInClip(this.stackCell, xs[0], this.stackY[4] + 10 - 5);
                break;

            case 6:
                this.stackImage.drawInClip(this.stackCell, xs[0], this.stackY[4] + 25 - 5);
                break;

            case 7:
                this.stackImage.drawInClip(this.stackCell, xs[0], this.stackY[4] + 40 - 5);
                break;

            case 8:
                this.stackImage.drawInClip(this.stackCell, xs[0], this.stackY[4] + 60 - 5);
                break;

            case 9:
                this.stackImage.drawInClip(this.stackCell, xs[0], this.stackY[4] + 80 - 5);
                break;

            case 10:
                this.stackImage.drawInClip(this.stackCell, xs[0], this.height - 5 - 5);
                break;

            default:
                break;
        }
    }

    public int getDroppedCount() {
        return this.droppedCount;
    }

    public void resetDropped() {
        this.droppedCount = 0;
    }

    /**
     * Centres the 78 px tray at y 27 (56 in the large layout), places the colour strip 42 px below
     * its top, and sets the three colours that dish kinds 0 to 2 match.
     */
    public void initTray() {
        this.trayPos.x = (this.width - 78) / 2;

        if (this.scaleMode == LAYOUT_LARGE) {
            this.trayPos.y = 56;
        } else {
            this.trayPos.y = 27;
        }

        this.trayImage = new SpriteImage("/tray.png", this.trayPos.x, this.trayPos.y);
        this.trayBar.set(0, this.trayPos.y + 42, 22, 3);
        this.trayColors[0] = new Color(255, 255, 255);
        this.trayColors[1] = new Color(255, 73, 0);
        this.trayColors[2] = new Color(0, 109, 255);
        System.gc();
    }

    /**
     * Empties the trays, resets the streak, and gives the columns a colour order picked by nextInt
     * % 3 from the rows of orders. Example: order 1 reads orders[3..5] and gives columns 0, 2, 1.
     */
    public void initTrayRound() {
        this.trayPos.x = (this.width - 78) / 2;

        if (this.scaleMode == LAYOUT_LARGE) {
            this.trayPos.y = 56;
        } else {
            this.trayPos.y = 27;
        }

        this.trayStack[2] = 0;
        this.trayStack[1] = 0;
        this.trayStack[0] = 0;
        byte[] orders = {0, 1, 2, 0, 2, 1, 1, 0, 2, 1, 2, 0, 2, 0, 1, 2, 1, 0};
        int nextInt = new Random().nextInt();

        if (nextInt < 0) {
            nextInt *= -1;
        }

        int order = nextInt % 3;
        this.columnColors[0] = orders[order * 3];
        this.columnColors[1] = orders[order * 3 + 1];
        this.columnColors[2] = orders[order * 3 + 2];
        this.streak = 0;
    }

    /**
     * Draws a colour strip under each column, 27 px apart (x +1, +28, +55), then the tray over the
     * strips, then each column's marks.
     */
    public void drawTrays() {
        this.trayBar.x = this.trayPos.x + 1;
        GameCanvas.graphics.setColor(this.trayColors[this.columnColors[0]].red, this.trayColors[this.columnColors[0]].green, this.trayColors[this.columnColors[0]].blue);
        GameCanvas.graphics.fillRect(this.trayBar.x, this.trayBar.y, this.trayBar.width, this.trayBar.height);
        this.trayBar.x = this.trayPos.x + 28;
        GameCanvas.graphics.setColor(this.trayColors[this.columnColors[1]].red, this.trayColors[this.columnColors[1]].green, this.trayColors[this.columnColors[1]].blue);
        GameCanvas.graphics.fillRect(this.trayBar.x, this.trayBar.y, this.trayBar.width, this.trayBar.height);
        this.trayBar.x = this.trayPos.x + 55;
        GameCanvas.graphics.setColor(this.trayColors[this.columnColors[2]].red, this.trayColors[this.columnColors[2]].green, this.trayColors[this.columnColors[2]].blue);
        GameCanvas.graphics.fillRect(this.trayBar.x, this.trayBar.y, this.trayBar.width, this.trayBar.height);
        this.trayImage.draw();
        drawTrayColumn(0);
        drawTrayColumn(1);
        drawTrayColumn(2);
    }

    /**
     * Draws one 18 by 2 mark per dish in the column, stacked upward 3 px apart from 3 px above the
     * strip. Example: column 1 starts at x trayPos.x + 30.
     */
    private void drawTrayColumn(int column) {
        Rect mark = new Rect(this.trayPos.x + column * 27 + 3, this.trayBar.y - 3, 18, 2);

        for (int count = 0; count < this.trayStack[column]; count++) {
            GameCanvas.graphics.setColor(this.trayColors[this.columnColors[column]].red, this.trayColors[this.columnColors[column]].green, this.trayColors[this.columnColors[column]].blue);
            GameCanvas.graphics.fillRect(mark.x, mark.y, mark.width, mark.height);
            mark.y -= 3;
        }
    }

    /**
     * Applies a sorted dish. On a colour match the column gains a mark, capped at 10, and the
     * streak grows; otherwise the streak returns to 0.
     */
    public boolean matchTray(int column, int kind) {
        if (this.columnColors[column] == kind) {
            if (this.trayStack[column] < 10) {
                this.trayStack[column]++;
            }

            this.streak++;
            return true;
        }

        this.streak = 0;
        return false;
    }

    /**
     * Draws the colour strips and the tray moving in 20 px per step, with the tray starting at x
     * -76.
     */
    public void drawTraySlide(int step) {
        this.trayBar.x = -75 + step * 20;
        GameCanvas.graphics.setColor(this.trayColors[this.columnColors[0]].red, this.trayColors[this.columnColors[0]].green, this.trayColors[this.columnColors[0]].blue);
        GameCanvas.graphics.fillRect(this.trayBar.x, this.trayBar.y, this.trayBar.width, this.trayBar.height);
        this.trayBar.x = -48 + step * 20;
        GameCanvas.graphics.setColor(this.trayColors[this.columnColors[1]].red, this.trayColors[this.columnColors[1]].green, this.trayColors[this.columnColors[1]].blue);
        GameCanvas.graphics.fillRect(this.trayBar.x, this.trayBar.y, this.trayBar.width, this.trayBar.height);
        this.trayBar.x = -21 + step * 20;
        GameCanvas.graphics.setColor(this.trayColors[this.columnColors[2]].red, this.trayColors[this.columnColors[2]].green, this.trayColors[this.columnColors[2]].blue);
        GameCanvas.graphics.fillRect(this.trayBar.x, this.trayBar.y, this.trayBar.width, this.trayBar.height);
        this.trayImage.drawAt(-76 + step * 20, -10000);
    }

    /**
     * Same test as matchTray, but changes no state.
     */
    public boolean trayMatches(int column, int kind) {
        if (this.columnColors[column] == kind) {
            return true;
        }

        return false;
    }

    /**
     * Loads the panel images and sets the first panel: 3 for mission level 2, which starts in the
     * tray phase, and 1 otherwise. The bar is an 80 by 8 rectangle, centred and 26 px from the
     * top.
     */
    public void initPanel() {
        if (GameProgress.mode == 1 && GameProgress.level == 2) {
            this.panelState = 3;
        } else {
            this.panelState = 1;
        }

        this.panelImage = new SpriteImage("/panel.png");
        this.soapImage = new SpriteImage("/soap.png");
        this.cursorImage = new SpriteImage("/cursor.png");
        this.pongSound = "res/sound/se/pongpong.mmf";
        this.soapAnim = 0;
        this.soapUsed = false;
        resetBar();
        this.panelClip = new Rect(0, 0, 120, this.panelImage.height);
        this.barRect = new Rect((width - 80) / 2, this.scaleMode == LAYOUT_LARGE ? 26 + fontSize : 26, 80, 8);
        this.iconRect = new Rect();
        System.gc();
    }

    /**
     * Empties the soap and reads from the soap level how many uses one refill gives.
     */
    public void resetSoap() {
        this.soapCount = 0;
        this.soapMax = LevelTable.SOAP_USES[GameProgress.soapLevel];
    }

    /**
     * Shows the soap icon and count while any soap is left.
     */
    private void drawSoapCount() {
        if (this.soapCount > 0) {
            this.iconRect.set(39, 0, 14, 14);
            this.cursorImage.drawInClip(this.iconRect, scaleMode == LAYOUT_LARGE ? width - 76 : width - 48, (height - 60) / 2 - 5);
            pointer.drawNumber(scaleMode == LAYOUT_LARGE ? width - 60 : width - 32, (height - 60) / 2 - 3, 1, 0, this.soapCount);
        }
    }

    /**
     * Drains the bar by barStep. Once it would go below zero it stops at 0 and returns true, on
     * that call and on every call after. Example: stackLevel 1 gives step 13, and the 62nd call is
     * the first to return true, since 800 - 13 * 62 < 0.
     */
    private boolean tickBarLimit() {
        this.barValue -= this.barStep;

        if (this.barValue < 0) {
            this.barValue = 0;
            return true;
        }

        return false;
    }

    /**
     * Fills the bar to 800 and sets its drain from the stack level: 7 at level 0, 13 at level 1,
     * and 19 at level 2.
     */
    private void resetBar() {
        this.barStep = 7 + GameProgress.stackLevel * 6;
        this.barValue = 800;
    }

    /**
     * Draws the bar and a marker whose x follows barValue / 10, from 73 px in when full to 7 px
     * before the left edge when empty. In panelState 2 it also draws one level pip, plus one more
     * for each stack level, up to three.
     */
    private void drawBarFill() {
        GameCanvas.graphics.setColor(255, 255, 255);
        GameCanvas.graphics.drawRect(this.barRect.x, this.barRect.y, this.barRect.width, this.barRect.height);
        GameCanvas.graphics.setColor(0, 0, 255);
        GameCanvas.graphics.fillRect(this.barRect.x, this.barRect.y, this.barRect.width, this.barRect.height);
        this.iconRect.set(26, 0, 13, 13);
        this.cursorImage.drawInClip(this.iconRect, this.barRect.x + (this.barValue / 10 - 7), this.barRect.y - 2);

        if (this.panelState == 2) {
            int left = this.scaleMode == LAYOUT_LARGE ? 28 : 0;
            int top = this.scaleMode == LAYOUT_LARGE ? height - 46 : height - 18;
            this.iconRect.set(left + 88, top + 12, 4, 3);
            GameCanvas.graphics.setColor(255, 255, 0);
            GameCanvas.graphics.fillRect(this.iconRect.x, this.iconRect.y, this.iconRect.width, this.iconRect.height);

            if (GameProgress.stackLevel > 0) {
                this.iconRect.set(left + 96, top + 9, 4, 6);
                GameCanvas.graphics.setColor(255, 182, 0);
                GameCanvas.graphics.fillRect(this.iconRect.x, this.iconRect.y, this.iconRect.width, this.iconRect.height);
            }

            if (GameProgress.stackLevel > 1) {
                this.iconRect.set(left + 104, top + 6, 4, 9);
                GameCanvas.graphics.setColor(255, 109, 0);
                GameCanvas.graphics.fillRect(this.iconRect.x, this.iconRect.y, this.iconRect.width, this.iconRect.height);
            }

            if (GameProgress.stackLevel > 2) {
                this.iconRect.set(left + 112, top + 3, 4, 12);
                GameCanvas.graphics.setColor(255, 0, 0);
                GameCanvas.graphics.fillRect(this.iconRect.x, this.iconRect.y, this.iconRect.width, this.iconRect.height);
            }
        }
    }

    /**
     * Key and timer hook for each panel. Panel 1 refills soap on # and returns 1 so the key is not
     * used again. Panel 2 drains the bar and returns 1 once it is empty. Every other case returns
     * 0.
     */
    public int pollBar(int key) {
        if (this.panelState == 1) {
            if (key == Canvas.KEY_POUND) {
                refillSoap();
                return 1;
            }

            return 0;
        }

        if (this.panelState == 2) {
            if (tickBarLimit()) {
                return 1;
            }

            return 0;
        }

        return 0;
    }

    public void clearSoap() {
        this.soapCount = 0;
    }

    public int getSoapCount() {
        return this.soapCount;
    }

    /**
     * Fills the soap to soapMax and starts the refill animation that drawPanel shows.
     */
    public void refillSoap() {
        this.soapCount = this.soapMax;
        this.soapAnim = 1;
        this.soapTick = 0;
    }

    /**
     * Spends one soap use; sinkKey calls this after a scrub that changed something.
     */
    public void useSoap() {
        this.soapCount--;
    }

    /**
     * Draws the bottom panel for panelState: the soap panel with either the refill animation or
     * the soap count, the bar panel with drawBarFill, or the stats panel with the best combo and
     * dish count. The refill animation shows the soap and icon 2 for two frames, then clears
     * soapAnim.
     */
    public void drawPanel() {
        if (this.panelState == 1) {
            this.panelClip.x = 240;
            this.panelImage.drawInClip(this.panelClip, scaleMode == LAYOUT_LARGE ? fontSize : 0, scaleMode == LAYOUT_LARGE ? height - (18 + fontSize) : height - 18);

            if (this.soapAnim == 1) {
                if (this.scaleMode == LAYOUT_LARGE) {
                    this.soapImage.drawAt(70, 50);
                } else {
                    this.soapImage.drawAt(45, 30);
                }

                drawPanelIcon(2);

                if (this.soapTick == 1) {
                    this.soapUsed = true;
                    this.soapAnim = 0;
                }

                this.soapTick++;
            } else {
                drawSoapCount();
            }
        } else if (this.panelState == 2) {
            this.panelClip.x = 120;
            this.panelImage.drawInClip(this.panelClip, scaleMode == LAYOUT_LARGE ? fontSize : 0, scaleMode == LAYOUT_LARGE ? height - (18 + fontSize) : height - 18);
            drawBarFill();
        } else if (this.panelState == 3) {
            this.panelClip.x = 0;
            this.panelImage.drawInClip(this.panelClip, scaleMode == LAYOUT_LARGE ? fontSize : 0, scaleMode == LAYOUT_LARGE ? height - (18 + fontSize) : height - 18);
            pointer.drawNumber(scaleMode == LAYOUT_LARGE ? 70 : 42, panelImage.offsetY + scaleMode == LAYOUT_LARGE ? 166 : 138, 0, 2, Rect.maxCombo());
            pointer.drawNumber(panelImage.offsetX + scaleMode == LAYOUT_LARGE ? 143 : 114, panelImage.offsetY + scaleMode == LAYOUT_LARGE ? 166 : 138, 0, 2, Rect.dishCount());
        }
    }

    /**
     * Overlays one 40 by 18 icon, taken from x 360 + icon * 40, on the soap panel at x icon * 40;
     * other panels draw nothing. The clip is then put back to 120 px and full height so later
     * panel draws are not cut off.
     */
    public void drawPanelIcon(int icon) {
        int iconWidth = 40;

        if (this.panelState == 1) {
            this.panelClip.width = iconWidth;
            this.panelClip.height = 18;

            if (icon == 0) {
                this.panelClip.x = 360;
            } else if (icon == 1) {
                this.panelClip.x = 360 + iconWidth;
            } else if (icon == 2) {
                this.panelClip.x = 360 + iconWidth * 2;
            }

            if (this.scaleMode == LAYOUT_LARGE) {
                this.panelImage.drawInClip(this.panelClip, icon * iconWidth + fontSize, height - (18 + fontSize));
            } else {
                this.panelImage.drawInClip(this.panelClip, icon * iconWidth, 20003);
            }

            this.panelClip.width = 120;
            this.panelClip.height = this.panelImage.height;
        }
    }

    /**
     * Slides the panel 20 px per step. The state advances on the last step (5, or 11 for the stats
     * panel), matching the tick ranges in runPhaseSlide. Each soap-panel step refills the balance
     * bar, so the stack phase starts full.
     */
    public void slidePanel(int step) {
        Rect clip = new Rect(120, 0, 120, this.panelImage.height);
        int stepWidth = 20;

        switch (this.panelState) {
            case 1:
                clip.x = 240 - stepWidth - step * stepWidth;
                resetBar();

                if (step == 5) {
                    this.panelState = 2;
                }
                break;

            case 2:
                clip.x = 120 - stepWidth - step * stepWidth;

                if (step == 5) {
                    this.panelState = 3;
                }
                break;

            case 3:
                clip.x = stepWidth + step * stepWidth;

                if (step == 11) {
                    this.panelState = 1;
                }
                break;

            default:
                break;
        }

        this.panelImage.drawInClip(clip, this.scaleMode == LAYOUT_LARGE ? fontSize : 0, this.scaleMode == LAYOUT_LARGE ? height - (18 + fontSize) : height - 18);
    }

    /**
     * Loads the hand sprite, places the nine hand points on the board, and clears the hand state.
     */
    public void initHand() {
        this.handImage = new SpriteImage("/handaction.png");
        this.handRight = this.width - 35;
        this.handBottom = this.height - 40;
        this.handOffset = (this.width - 60) / 2;
        this.handTop = (this.height - 60) / 2;
        this.handPoints = new Point[9];

        for (int index = 0; index < 9; index++) {
            this.handPoints[index] = new Point();
        }

        // The points sit in three rows over the 60 px board. The top, left and bottom middle
        // points are 5 px further out than the rest of their rows.
        this.handPoints[0].setPosition(0, 0);
        this.handPoints[1].setPosition(15, -5);
        this.handPoints[2].setPosition(35, 0);
        this.handPoints[3].setPosition(-5, 15);
        this.handPoints[4].setPosition(15, 15);
        this.handPoints[5].setPosition(35, 15);
        this.handPoints[6].setPosition(0, 35);
        this.handPoints[7].setPosition(15, 40);
        this.handPoints[8].setPosition(35, 35);
        this.handHistory = new int[3];
        this.handRect = new Rect(0, 0, 30, 30);
        resetHand();
        System.gc();
    }

    /**
     * Stops the hand animation and forgets previous taps, combo cell and key history.
     */
    void resetHand() {
        this.handState = 0;
        this.handIndex = -1;
        this.handPrev = -1;
        this.comboSlot = -1;
        this.handFrame = 0;
        this.handHistory[2] = 5000;
        this.handHistory[1] = 5000;
        this.handHistory[0] = 5000;
    }

    /**
     * Draws one frame of the tap animation. On the first frame the combo hand appears at
     * comboSlot. The tapping hand cycles through poses 0 to 2, and after frame 9 the hand goes
     * idle with handIndex -1.
     */
    void drawHandStep() {
        if (this.handFrame == 0 && this.comboSlot > -1) {
            drawHandAt(this.comboSlot, 2);
        }

        drawHandAt(this.handIndex, this.handFrame % 3);

        if (this.handFrame == 9) {
            this.handState = 0;
            this.handIndex = -1;
        }

        this.handFrame++;
    }

    /**
     * Checks whether the new tap and the previous one lie on opposite sides of a cell, and if so
     * scrubs that cell too with the same soap count. It only acts once goalDone[0] is set in
     * progress. Pairs: 0 and 2 give 1, 0 and 6 give 3, 2 and 8 give 5, 6 and 8 give 7, and 0 and
     * 8, 2 and 6, 1 and 7, or 3 and 5 give 4.
     */
    void handleHandInput(int soap) {
        this.comboSlot = -1;

        if (!GameCanvas.progress.goalDone[0]) {
            return;
        }

        // a quick second tap on a neighbouring spot also scrubs the cell between them
        switch (this.handIndex) {
            case -1:
            case 4:
                this.comboSlot = -1;
                break;

            case 0:
                if (this.handPrev == 2) {
                    this.comboSlot = 1;
                } else if (this.handPrev == 6) {
                    this.comboSlot = 3;
                } else if (this.handPrev == 8) {
                    this.comboSlot = 4;
                }
                break;

            case 1:
                if (this.handPrev == 7) {
                    this.comboSlot = 4;
                }
                break;

            case 2:
                if (this.handPrev == 0) {
                    this.comboSlot = 1;
                } else if (this.handPrev == 6) {
                    this.comboSlot = 4;
                } else if (this.handPrev == 8) {
                    this.comboSlot = 5;
                }
                break;

            case 3:
                if (this.handPrev == 5) {
                    this.comboSlot = 4;
                }
                break;

            case 5:
                if (this.handPrev == 3) {
                    this.comboSlot = 4;
                }
                break;

            case 6:
                if (this.handPrev == 0) {
                    this.comboSlot = 3;
                } else if (this.handPrev == 2) {
                    this.comboSlot = 4;
                } else if (this.handPrev == 8) {
                    this.comboSlot = 7;
                }
                break;

            case 7:
                if (this.handPrev == 1) {
                    this.comboSlot = 4;
                }
                break;

            case 8:
                if (this.handPrev == 0) {
                    this.comboSlot = 4;
                } else if (this.handPrev == 6) {
                    this.comboSlot = 7;
                } else if (this.handPrev == 2) {
                    this.comboSlot = 5;
                }
                break;

            default:
                this.comboSlot = -1;
                break;
        }

        if (this.handFrame > 5) {
            this.comboSlot = -1;
        }

        if (this.comboSlot != -1) {
            scrubSlot(soap, this.comboSlot);
        }
    }

    /**
     * Draws the hand at a cell, nudged by pose: pose 1 is 2 px left and down, pose 2 is 4 px right
     * and up. Index 55 draws the centre hand plus four more: the edge middles on poses 0 and 2,
     * and the corners on pose 1.
     */
    public void drawHandAt(int index, int pose) {
        int wide = 0;

        if (index == 55) {
            wide = 1;
            index = 4;
        }

        this.handRect.y = index * 30;
        int dx = 0;
        int dy = 0;

        switch (pose) {
            case 1:
                dx = -2;
                dy = 2;
                break;

            case 2:
                dx = 4;
                dy = -4;
                break;

            default:
                break;
        }

        this.handImage.drawInClip(this.handRect, this.handOffset + this.handPoints[index].x + dx, this.handTop + this.handPoints[index].y + dy);

        if (wide != 0) {
            if (pose != 0 && pose != 2) {
                if (pose == 1 || pose == 2) {
                    this.handImage.drawInClip(this.handRect, this.handOffset + this.handPoints[0].x + dx, this.handTop + this.handPoints[0].y + dy);
                    this.handImage.drawInClip(this.handRect, this.handOffset + this.handPoints[2].x + dx, this.handTop + this.handPoints[2].y + dy);
                    this.handImage.drawInClip(this.handRect, this.handOffset + this.handPoints[6].x + dx, this.handTop + this.handPoints[6].y + dy);
                    this.handImage.drawInClip(this.handRect, this.handOffset + this.handPoints[8].x + dx, this.handTop + this.handPoints[8].y + dy);
                }
            } else {
                this.handImage.drawInClip(this.handRect, this.handOffset + this.handPoints[1].x + dx, this.handTop + this.handPoints[1].y + dy);
                this.handImage.drawInClip(this.handRect, this.handOffset + this.handPoints[3].x + dx, this.handTop + this.handPoints[3].y + dy);
                this.handImage.drawInClip(this.handRect, this.handOffset + this.handPoints[5].x + dx, this.handTop + this.handPoints[5].y + dy);
                this.handImage.drawInClip(this.handRect, this.handOffset + this.handPoints[7].x + dx, this.handTop + this.handPoints[7].y + dy);
            }
        }
    }

    /**
     * Maps digit keys '1' to '9' to cells 0 to 8, scrubs the cell and returns scrubSlot's result,
     * or -1 for no key or any other key. handPrev keeps the last cell for handleHandInput's
     * combos.
     */
    public int startHand(int key, int soap) {
        if (key == 5000) {
            return -1;
        }

        this.handState = 1;
        this.handFrame = 0;
        // handIndex is already -1 when the earlier animation has ended, since drawHandStep clears
        // it after frame 9, so only a second tap within that time can pair.
        this.handPrev = this.handIndex;

        // The history builds only while soap is left and a hand item is held; otherwise it is
        // wiped, so a 5-5-5 cannot span those gaps.
        if (soap > 0 && GameCanvas.progress.handItemCount > 0) {
            this.handHistory[0] = this.handHistory[1];
            this.handHistory[1] = this.handHistory[2];
            this.handHistory[2] = key;
        } else {
            this.handHistory[2] = 5000;
            this.handHistory[1] = 5000;
            this.handHistory[0] = 5000;
        }

        switch (key) {
            case Canvas.KEY_NUM1:
                this.handIndex = 0;
                break;

            case Canvas.KEY_NUM2:
                this.handIndex = 1;
                break;

            case Canvas.KEY_NUM3:
                this.handIndex = 2;
                break;

            case Canvas.KEY_NUM4:
                this.handIndex = 3;
                break;

            case Canvas.KEY_NUM5:
                this.handIndex = 4;

                // three presses of 5 in a row use a hand item to scrub the whole dish
                if (this.handHistory[0] == Canvas.KEY_NUM5 && this.handHistory[1] == Canvas.KEY_NUM5 && this.handHistory[2] == Canvas.KEY_NUM5) {
                    this.handIndex = 55;
                    GameCanvas.progress.handItemCount--;
                    this.handHistory[2] = 5000;
                    this.handHistory[1] = 5000;
                    this.handHistory[0] = 5000;
                }
                break;

            case Canvas.KEY_NUM6:
                this.handIndex = 5;
                break;

            case Canvas.KEY_NUM7:
                this.handIndex = 6;
                break;

            case Canvas.KEY_NUM8:
                this.handIndex = 7;
                break;

            case Canvas.KEY_NUM9:
                this.handIndex = 8;
                break;

            default:
                this.handIndex = -1;
                this.handState = 0;
                return -1;
        }

        // With the clean item, every tap scrubs the whole dish.
        if (GameCanvas.progress.cleanItemCount() > 0) {
            this.handIndex = 55;
        }

        // The tap is scrubbed before handleHandInput, so any combo cell is handled after it, with
        // the same soap count.
        int result = scrubSlot(soap, this.handIndex);
        handleHandInput(soap);
        return result;
    }

    /**
     * Advances the hand animation while one runs. drawScene calls this in scene 1, and runBomb
     * calls it as well.
     */
    public void updateHand() {
        if (this.handState == 2) {
            this.handState = 0;
        }

        if (this.handState == 1) {
            drawHandStep();
        }
    }

    public void clearHand() {
        resetHand();
    }

    /**
     * Loads the board images and builds slotTable for the current mode and level: counts[0]
     * entries of code 3, then counts[1] of code 4, and so on to counts[6] of code 9. Example:
     * counts 2, 1, 0, 0, 0, 0, 1 give 3, 3, 4, 9 followed by zeros. Mission level 5 uses a
     * different dirt image.
     */
    public void initBoard() {
        this.boardImage = new SpriteImage("/dish.png", 10002, 20002);
        this.pieceImage = new SpriteImage("/item_icon.png");
        this.dishCell = new Rect();
        this.boardRect = new Rect();
        this.pickedCell = new Rect();
        this.smallRect = new Rect();
        this.boardRect.x = (this.width - 60) / 2;
        this.boardRect.y = (this.height - 60) / 2;
        this.dishCell.set(0, 0, 60, 60);
        this.smallRect.set(0, 0, 20, 20);
        this.pickedCell.set(180, 40, 20, 20);
        this.slotState = new byte[9];
        this.slotTable = new int[100];

        if (GameProgress.mode == 1 && GameProgress.level == 5) {
            this.dirtImage = new SpriteImage("/dirt2.png", 10002, 20002);
        } else {
            this.dirtImage = new SpriteImage("/dirt.png", 10002, 20002);
        }

        this.polishSound = "/polish.mid";
        this.itemSound = "/getitem.mid";
        this.bombSound = "/bomb.mid";
        int slot = 0;
        int[] counts = new int[7];

        // The item table row is level * 7 in modes 1 and 2, and rank * 7 in mode 0.
        for (int kind = 0; kind < 7; kind++) {
            if (GameProgress.mode == 2) {
                counts[kind] = LevelTable.WORK_ITEMS[GameProgress.level * 7 + kind];
            } else if (GameProgress.mode == 1) {
                counts[kind] = LevelTable.MISSION_ITEMS[GameProgress.level * 7 + kind];
            } else {
                counts[kind] = LevelTable.CHALLENGE_ITEMS[GameProgress.rank * 7 + kind];
            }
        }

        int count3 = 0;

        while (count3 < counts[0]) {
            this.slotTable[slot] = 3;
            count3++;
            slot++;
        }

        int count4 = 0;

        while (count4 < counts[1]) {
            this.slotTable[slot] = 4;
            count4++;
            slot++;
        }

        int count5 = 0;

        while (count5 < counts[2]) {
            this.slotTable[slot] = 5;
            count5++;
            slot++;
        }

        int count6 = 0;

        while (count6 < counts[3]) {
            this.slotTable[slot] = 6;
            count6++;
            slot++;
        }

        int count7 = 0;

        while (count7 < counts[4]) {
            this.slotTable[slot] = 7;
            count7++;
            slot++;
        }

        int count8 = 0;

        while (count8 < counts[5]) {
            this.slotTable[slot] = 8;
            count8++;
            slot++;
        }

        int count9 = 0;

        while (count9 < counts[6]) {
            this.slotTable[slot] = 9;
            count9++;
            slot++;
        }

        System.gc();
    }

    /**
     * Rolls a new board. For each cell, 576 values from 0 to 255 are drawn, and the cell's values
     * from slot * 64 are summed over growing spans. The first 15 mod 10 below dirtChance make it
     * dirty. The first 30 mod 100 below doubleDirtChance add a layer. The first 50 mod 100 below
     * itemChance replace the dirt with slotTable at the sum of all 64 mod 100. Then mission level
     * 5 makes every cell 100, mission level 7 puts code 5 on one cell, and a board of only 0s and
     * 9s gets one dirty cell.
     */
    private void fillSlots() {
        int roll = 0;
        int[] noise = new int[576];
        Random random = new Random();

        for (int slot = 0; slot < 9; slot++) {
            for (int index = 0; index < 576; index++) {
                noise[index] = random.nextInt();

                if (noise[index] < 0) {
                    noise[index] *= -1;
                }

                noise[index] %= 256;
            }

            int sum = 0;

            for (int index = 0; index < 15; index++) {
                sum += noise[slot * 64 + index];
            }

            roll = sum % 10;

            if (roll < levelTable.dirtChance) {
                this.slotState[slot] = 1;
                int doubleSum = 0;

                for (int index = 0; index < 30; index++) {
                    doubleSum += noise[slot * 64 + index];
                }

                if (doubleSum % 100 < levelTable.doubleDirtChance) {
                    this.slotState[slot]++;
                }

                int itemSum = 0;

                for (int index = 0; index < 50; index++) {
                    itemSum += noise[slot * 64 + index];
                }

                roll = itemSum % 100;

                if (roll < levelTable.itemChance) {
                    int pickSum = 0;

                    for (int index = 0; index < 64; index++) {
                        pickSum += noise[slot * 64 + index];
                    }

                    roll = pickSum % 100;
                    this.slotState[slot] = (byte) this.slotTable[roll];
                }
            } else {
                this.slotState[slot] = 0;
            }
        }

        if (GameProgress.mode == 1 && GameProgress.level == 5) {
            for (int slot = 0; slot < 9; slot++) {
                this.slotState[slot] = 100;
            }

            return;
        }

        if (GameProgress.mode == 1 && GameProgress.level == 7) {
            for (int index = 0; index < 50; index++) {
                roll += noise[index];
            }

            this.slotState[roll % 9] = 5;
            return;
        }

        // roll still holds the last value from the loop, and roll % 9 picks the cell.
        if (hasOnlyEmpty()) {
            this.slotState[roll % 9] = 1;
        }
    }

    /**
     * Scrubs one cell, or the whole dish for slot 55, and returns what was there. With soap and a
     * non-empty cell: dirt 1 or 2 loses a layer, codes 3 and 9 clear, and codes 4, 6, 7 and 8
     * clear and add that item to GameProgress. Code 5 clears the board, and stubborn dirt steps
     * toward 128 and clears on reaching it. Without soap, or on a clean cell, nothing changes and
     * -1 is returned. Slot 55 clears the board and returns 5 even without soap.
     */
    public int scrubSlot(int soap, int slot) {
        byte dirt = 0;

        if (slot != 55) {
            dirt = this.slotState[slot];
        }

        if (slot == 55) {
            // Because this is clearSlots, stubborn cells only advance one step, so they survive a
            // whole-dish scrub.
            clearSlots();
            dirt = 5;
        } else if (soap != 0 && dirt != 0) {
            if (dirt != 1 && dirt != 2) {
                if (dirt == 3) {
                    resetSlot(slot);
                } else if (dirt == 4) {
                    resetSlot(slot);
                    GameProgress.addItem(4);
                } else if (dirt == 5) {
                    clearSlots();
                } else if (dirt == 6) {
                    resetSlot(slot);
                    GameProgress.addItem(6);
                } else if (dirt == 7) {
                    resetSlot(slot);
                    GameProgress.addItem(7);
                } else if (dirt == 8) {
                    resetSlot(slot);
                    GameProgress.addItem(8);
                } else if (dirt == 9) {
                    resetSlot(slot);
                } else if (dirt >= 100) {
                    this.slotState[slot]++;

                    // The byte wraps from 127 to -128, which & 0xFF reads as 128, so a cell at 100
                    // clears on its 28th scrub.
                    if ((this.slotState[slot] & 0xFF) >= 128) {
                        resetSlot(slot);
                    }
                }
            } else {
                this.slotState[slot]--;
            }
        } else {
            dirt = -1;
        }

        // Stubborn dirt (100 to 127) polishes on every scrub.
        switch (dirt > 100 ? 100 : dirt) {
            case 1:
            case 2:
            case 100:
                musicPlayer.play(this.polishSound, false);
                musicPlayer.stop();
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                musicPlayer.play(this.itemSound, false);
                musicPlayer.stop();
                break;

            case 9:
                musicPlayer.play(this.bombSound, false);
                musicPlayer.stop();
                break;

            default:
                break;
        }

        return dirt;
    }

    /**
     * Draws each cell's state over the board in a 3 by 3 grid of 20 px cells. Dirt layer 1 and
     * stubborn dirt use the first dirt frame, layer 2 uses the frame 60 px along, and codes 3 to 9
     * use the item icon at (code - 3) * 20. Clean cells draw nothing.
     */
    private void drawSlots(int x, int y) {
        Rect clip = new Rect(0, 0, 20, 20);
        this.smallRect.x = 0;
        this.smallRect.y = 0;

        for (int slot = 0; slot < 9; slot++) {
            if (this.slotState[slot] == 1) {
                this.dirtImage.drawInClip(this.smallRect, x + this.smallRect.x, y + this.smallRect.y);
            } else if (this.slotState[slot] == 2) {
                this.smallRect.x += 60;
                this.dirtImage.drawInClip(this.smallRect, x + this.smallRect.x - 60, y + this.smallRect.y);
                this.smallRect.x -= 60;
            } else if (this.slotState[slot] >= 100) {
                this.dirtImage.drawInClip(this.smallRect, x + this.smallRect.x, y + this.smallRect.y);
            } else if (this.slotState[slot] >= 3) {
                clip.x = (this.slotState[slot] - 3) * 20;
                this.pieceImage.drawInClip(clip, x + this.smallRect.x, y + this.smallRect.y);
            }

            this.smallRect.x += 20;

            if (this.smallRect.x == 60) {
                this.smallRect.x = 0;
                this.smallRect.y += 20;
            }
        }
    }

    public void clearSlots() {
        resetSlot(-1);
    }

    /**
     * Clears one cell, or every cell when given -1. In the all-cells case, stubborn cells only
     * advance one step and clear once they reach 128.
     */
    public void resetSlot(int slot) {
        if (slot == -1) {
            for (int index = 0; index < 9; index++) {
                if (this.slotState[index] >= 100) {
                    this.slotState[index]++;

                    if ((this.slotState[index] & 0xFF) >= 128) {
                        this.slotState[index] = 0;
                    }
                } else {
                    this.slotState[index] = 0;
                }
            }

            return;
        }

        this.slotState[slot] = 0;
    }

    /**
     * Makes kind the current dish: picks its 60 px board frame and 20 px small frame, then rolls
     * new cells with fillSlots. Example: kind 2 uses x 120 and x 220.
     */
    public void setPicked(int kind) {
        this.pickedKind = kind;
        this.dishCell.x = this.pickedKind * 60;
        this.pickedCell.x = this.pickedKind * 20 + 180;
        fillSlots();
    }

    public int getPicked() {
        return this.pickedKind;
    }

    /**
     * Counts dirty cells: layers 1 and 2 and stubborn dirt. Items and bombs are not counted as
     * dirt.
     */
    public int countSlots() {
        int dirty = 0;

        for (int slot = 0; slot < 9; slot++) {
            if (this.slotState[slot] == 1 || this.slotState[slot] == 2 || this.slotState[slot] >= 100) {
                dirty++;
            }
        }

        return dirty;
    }

    /**
     * True when every cell is clean or a bomb (9); this is the test used for a finished dish.
     */
    public boolean hasOnlyEmpty() {
        boolean clean = true;

        for (int slot = 0; slot < 9; slot++) {
            if (this.slotState[slot] != 0 && this.slotState[slot] != 9) {
                clean = false;
            }
        }

        return clean;
    }

    public void setPickedKey(int key) {
        this.pickedKey = key;
    }

    public int pickedKeyValue() {
        return this.pickedKey;
    }

    public void drawBoard() {
        drawBoardAt(this.boardRect.x, this.boardRect.y);
    }

    /**
     * Draws the dish at a position. Kinds up to 3 come from the dish image. Kinds 20 to 26 are a
     * white outlined square with a stage picture from stageSprite, chosen per kind. The cells are
     * drawn on top in both cases.
     */
    public void drawBoardAt(int x, int y) {
        if (this.pickedKind <= 3) {
            this.boardImage.drawInClip(this.dishCell, x, y);
        } else {
            GameCanvas.graphics.setColor(255, 255, 255);
            GameCanvas.graphics.fillRect(x, y, 60, 60);
            GameCanvas.graphics.setColor(0, 0, 0);
            GameCanvas.graphics.drawRect(x, y, 60, 60);
            int stage = 0;

            switch (this.pickedKind) {
                case 20:
                    stage = 19;
                    break;

                case 21:
                    stage = 17;
                    break;

                case 22:
                    stage = 13;
                    break;

                case 23:
                    stage = 27;
                    break;

                case 24:
                    stage = 23;
                    break;

                case 25:
                    stage = 29;
                    break;

                case 26:
                    stage = 0;
                    break;

                default:
                    break;
            }

            stageSprite.setStage(stage);
            stageSprite.drawAt(x, y);
        }

        drawSlots(x, y);
    }

    /**
     * Draws the small frame of the picked dish in the tray phase, 42 px above the bottom edge, or
     * 70 px in the large layout.
     */
    public void drawPickedCell() {
        this.boardImage.drawInClip(this.pickedCell, 10002, this.scaleMode == LAYOUT_LARGE ? this.height - 70 : this.height - 42);
    }

    public void drawSinkCellAt(int x, int y) {
        drawSinkCell(x, y, -1);
    }

    /**
     * Draws a small dish frame. -1 means the picked dish; any other kind reads x 180 + kind * 20,
     * so kind 1 reads x 200.
     */
    public void drawSinkCell(int x, int y, int kind) {
        if (kind < 0) {
            this.boardImage.drawInClip(this.pickedCell, x, y);
        } else {
            Rect clip = new Rect(180, 40, 20, 20);
            clip.x = kind * 20 + 180;
            this.boardImage.drawInClip(clip, x, y);
        }
    }

    /**
     * step 0 (or less) draws the small 20x20 piece; any later step draws the 45x38 broken-dish
     * frame.
     */
    public void drawBreakingDish(int x, int y, int step) {
        Rect clip = new Rect(180, 0, 45, 38);

        if (step < 1) {
            clip.set(225, 0, 20, 20);
        }

        this.boardImage.drawInClip(clip, x, y);
    }
}
