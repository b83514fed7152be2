/*
 * Runs two screens chosen by BaseScreen2.frame: frame 1 plays a scripted dialogue scene with two
 * StageSprite actors, and frame 2 counts up battle statistics, scores and a judge face. Steps run
 * through attachGraphics, which onKey calls. attachGraphics dispatches to updateBattle or
 * drawBattle, and each of those works from the shared tick counter that times the bar wipes, the
 * script start and the tally rows. The dialogue is driven by scriptCode, a flat list of
 * opcode/operand pairs: decideOutcome picks a label from GameProgress and Rect state, and
 * seekLabel places scriptIndex on it. Each runScript call then executes commands through
 * executeNextCommand until one shows text or ends the script. inputCode carries the last key from
 * onKey to updateBattle, with 5000 meaning no key, and paused decides whether onKey runs a step at
 * all.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;

public class BattleScene extends BaseScreen2 {

    /**
     * Background for the story scene. loadStageBackground replaces it on each opcode 10 command,
     * and drawHud draws the scrollRect window of it unless stage is 4.
     */
    private SpriteImage stageImage;
    /**
     * Drawn behind the tally screen in drawBattle. The constructor picks the wide file when
     * scaleMode equals scale.
     */
    private SpriteImage backgroundImage;//背景图
    /**
     * Sheet of judge faces laid out in 50-pixel columns; judgeRect selects one by penalty count.
     */
    private SpriteImage judgeImage = null;
    /**
     * A 50 by 60 clip window into judgeImage. drawBattle moves its x to countPenalties() * 50, so
     * a count of 2 shows the strip starting at x 100.
     */
    private Rect judgeRect = null;
    private String pendingText = null;
    /**
     * Draws the tally labels and headers through drawGlyph and drawGlyphSimple in drawBattle.
     */
    private FontScreen overlay = null;
    /**
     * Set only for the duration of the musicPlayer.play call in playTitleMusic.
     */
    public static boolean loading;

    /**
     * Last key code from onKey, with 5000 meaning no key. updateBattle resets it to 5000 after
     * every completed step, so each press is read at most once. drawBattle also resets it once the
     * tally background is static.
     */
    private int inputCode;


    /**
     * Receives actor stages 9 to 12 from script commands; every other actor stage goes to
     * rightActor.
     */
    private StageSprite leftActor;      // 左侧立绘
    private StageSprite rightActor = null;

    /**
     * Speech window. runScript closes it before each batch of commands, and the text commands
     * reopen it with currentText.
     */
    private DialogBox textWindow = null;

    private SpriteImage uiIconImage = null;

    /**
     * Source window into stageImage. It starts at x 5, and animateActors pans it between x 0 and x
     * 10.
     */
    private Rect scrollRect = null;
    /**
     * Line picked by the last text command. animateActors, showOutcome and showResultBanner hand
     * it to textWindow.
     */
    private String currentText = null;
    /**
     * Even index into scriptCode of the current command. executeNextCommand adds 2 before it
     * reads, so after seekLabel the index points at the label pair itself and the first command
     * run is the one after it.
     */
    private int scriptIndex;
    /**
     * True from seekLabel until an opcode 1 command, resetScript or stopScript. isFinished reports
     * its inverse, and updateBattle ends the dialogue phase on it.
     */
    private boolean scriptBusy;
    /**
     * Command last read by executeNextCommand. runScript switches on it afterwards, and
     * animateActors checks it to choose a pan direction. An opcode 7 command is rewritten to 6
     * here once its line is chosen.
     */
    private int opcode;
    private int operand;

    /**
     * Scene number set by opcode 10. loadStageBackground maps 0 to 4 to the bg_3 image, and
     * drawHud skips the background when it is 4.
     */
    private int stage;


    /**
     * 剧情脚本：每条指令占两个元素，scriptCode[i] 为 opcode，scriptCode[i + 1] 为 operand。
     */
    private int[] scriptCode = {0, 0, 10, 3, 8, 0, 2, 12, 5, 1, 11, 1, 10, 2, 2, 19, 6, 2, 2, 9, 5, 4, 6, 3, 5, 4, 6, 5, 5, 6, 6,
            7, 6, 8, 6, 303, 6, 304, 2, 8, 6, 305, 1, 0, 0, 2, 10, 2, 2, 8, 6, 9, 2, 9, 5, 10, 6, 11, 4, 5, 6, 12, 6,
            13, 3, 5, 5, 14, 11, 0, 10, 1, 2, 13, 6, 15, 2, 11, 5, 16, 6, 17, 4, 12, 5, 18, 4, 14, 6, 19, 6, 20, 6, 21,
            6, 22, 4, 9, 5, 23, 6, 24, 6, 25, 6, 26, 6, 27, 3, 15, 4, 12, 5, 28, 5, 29, 1, 2, 0, 3, 10, 1, 2, 5, 6, 30,
            2, 9, 6, 31, 5, 32, 4, 6, 6, 33, 4, 5, 6, 34, 6, 35, 6, 36, 5, 37, 6, 38, 6, 39, 5, 40, 6, 41, 6, 42, 4, 12,
            5, 43, 5, 44, 4, 7, 6, 45, 4, 8, 6, 46, 1, 3, 0, 4, 10, 1, 2, 7, 6, 47, 2, 9, 5, 48, 5, 49, 4, 8, 6, 50, 4,
            12, 5, 51, 4, 7, 6, 52, 3, 7, 5, 53, 1, 4, 0, 5, 10, 1, 2, 8, 6, 294, 6, 54, 1, 5, 0, 6, 10, 1, 2, 13, 6,
            55, 2, 9, 5, 56, 6, 57, 5, 58, 6, 59, 4, 11, 5, 60, 6, 61, 4, 9, 5, 62, 4, 14, 6, 63, 1, 6, 0, 7, 10, 1, 2,
            8, 6, 302, 2, 15, 6, 64, 2, 9, 5, 65, 4, 14, 6, 66, 5, 67, 4, 13, 6, 68, 5, 69, 6, 70, 6, 71, 4, 11, 5, 72,
            6, 73, 4, 9, 5, 74, 6, 75, 6, 76, 4, 12, 5, 77, 1, 7, 0, 8, 10, 1, 2, 8, 6, 295, 2, 13, 6, 78, 1, 8, 0, 9,
            10, 1, 2, 17, 6, 79, 2, 9, 5, 80, 6, 81, 5, 82, 6, 83, 5, 84, 4, 18, 6, 85, 4, 12, 5, 86, 4, 17, 6, 87, 1,
            9, 0, 10, 10, 1, 2, 8, 6, 302, 2, 18, 6, 88, 2, 9, 5, 89, 6, 90, 5, 91, 6, 92, 6, 93, 5, 94, 6, 95, 6, 96,
            4, 17, 6, 97, 4, 12, 5, 98, 1, 10, 0, 11, 10, 1, 2, 8, 6, 296, 2, 17, 6, 99, 1, 11, 0, 12, 10, 1, 2, 9, 5,
            100, 2, 27, 6, 101, 5, 102, 6, 103, 6, 104, 5, 105, 4, 28, 6, 106, 6, 107, 5, 108, 4, 27, 6, 109, 6, 110, 4,
            12, 5, 111, 6, 112, 1, 12, 0, 13, 10, 1, 2, 8, 6, 302, 2, 28, 6, 113, 2, 9, 5, 114, 4, 27, 6, 115, 5, 116,
            6, 117, 6, 118, 6, 119, 5, 120, 6, 121, 8, 122, 4, 12, 5, 123, 8, 124, 4, 28, 6, 125, 1, 13, 0, 14, 10, 1,
            2, 8, 6, 297, 2, 27, 6, 126, 1, 14, 0, 15, 10, 1, 2, 9, 5, 127, 2, 29, 6, 128, 4, 11, 5, 129, 5, 130, 6,
            131, 6, 132, 4, 9, 5, 133, 6, 134, 6, 135, 1, 15, 0, 16, 10, 1, 2, 8, 6, 302, 2, 29, 6, 136, 2, 9, 5, 137,
            5, 138, 6, 139, 5, 140, 4, 30, 6, 141, 11, 0, 10, 2, 2, 9, 5, 142, 2, 29, 6, 143, 6, 144, 6, 145, 5, 146, 6,
            147, 6, 148, 6, 149, 5, 150, 6, 151, 6, 152, 6, 153, 5, 154, 6, 155, 4, 30, 6, 156, 4, 12, 5, 157, 1, 16, 0,
            17, 10, 1, 2, 8, 6, 298, 2, 29, 6, 158, 1, 17, 0, 18, 10, 1, 2, 23, 6, 159, 2, 12, 5, 160, 4, 24, 6, 161, 6,
            162, 5, 163, 4, 23, 6, 164, 6, 165, 5, 166, 6, 167, 6, 168, 4, 25, 6, 169, 4, 11, 5, 171, 6, 172, 5, 173, 4,
            26, 6, 174, 4, 12, 5, 175, 6, 176, 1, 18, 0, 19, 10, 1, 2, 8, 6, 302, 2, 26, 6, 178, 2, 12, 5, 179, 6, 180,
            5, 181, 6, 182, 5, 184, 5, 185, 5, 186, 3, 9, 6, 187, 6, 188, 6, 189, 6, 190, 1, 19, 0, 20, 10, 1, 2, 8, 6,
            299, 2, 25, 6, 191, 1, 20, 0, 21, 10, 2, 2, 19, 6, 193, 2, 12, 5, 194, 6, 195, 6, 196, 6, 197, 5, 198, 11,
            0, 10, 1, 2, 9, 5, 199, 2, 19, 5, 201, 5, 202, 5, 203, 6, 204, 5, 205, 4, 20, 6, 206, 1, 21, 0, 22, 10, 1,
            2, 8, 6, 302, 2, 19, 6, 207, 2, 9, 5, 208, 5, 209, 6, 210, 5, 211, 5, 212, 5, 213, 6, 214, 6, 215, 5, 216,
            6, 217, 6, 218, 6, 219, 5, 220, 6, 221, 6, 222, 6, 223, 6, 224, 5, 225, 6, 226, 6, 227, 4, 11, 5, 228, 6,
            229, 4, 12, 5, 230, 5, 231, 1, 22, 0, 23, 10, 1, 2, 8, 6, 300, 2, 20, 6, 232, 1, 23, 0, 24, 10, 3, 2, 12, 5,
            233, 2, 21, 6, 234, 4, 11, 5, 235, 6, 236, 11, 0, 10, 1, 2, 10, 5, 237, 2, 21, 6, 238, 4, 9, 5, 239, 6, 240,
            5, 241, 5, 242, 6, 243, 6, 244, 1, 24, 0, 25, 10, 1, 2, 8, 6, 302, 2, 22, 6, 245, 4, 21, 6, 246, 2, 9, 5,
            247, 11, 0, 10, 3, 2, 21, 6, 248, 2, 9, 6, 249, 6, 250, 6, 251, 6, 252, 6, 253, 5, 254, 6, 255, 6, 256, 6,
            257, 6, 258, 5, 259, 6, 260, 6, 261, 11, 0, 10, 2, 8, 307, 2, 19, 6, 263, 2, 9, 5, 264, 2, 13, 6, 265, 5,
            266, 4, 16, 6, 267, 2, 19, 6, 268, 2, 15, 6, 269, 11, 0, 10, 3, 2, 19, 6, 270, 2, 12, 5, 271, 6, 272, 5,
            273, 2, 13, 6, 274, 2, 8, 6, 275, 5, 276, 4, 7, 6, 277, 5, 278, 6, 279, 5, 280, 3, 9, 2, 19, 6, 281, 2, 13,
            6, 282, 11, 0, 10, 4, 2, 27, 9, 283, 9, 284, 9, 285, 2, 29, 9, 286, 9, 287, 2, 25, 9, 288, 4, 26, 9, 289, 9,
            290, 2, 21, 9, 291, 9, 292, 9, 293, 11, 0, 9, 306, 1, 25, 0, 26, 10, 1, 2, 8, 6, 301, 2, 21, 6, 262, 1, 26};


    /**
     * 剧情对白表
     */
    private String[] dialogueLines = {"\u91d1\u5c71\u57ce\u9910\u9986", "\u8fd9\u662f\u91d1\u5c71\u57ce...",
            "\u55ef\uff01\u6ca1\u9519.", "\u4f60\u662f\u8c01?", "........", "...\u4f60\u662f\u6d17\u7897\u5de5?",
            "\u662f\u7684.", "\u6211\u662f\u8fd9\u7684\u8001\u677f\u6211\u53eb\u739b\u4e3d\u5965.",
            "\u4f60\u60f3\u8bd5\u8bd5.", "\u5662!\u592a\u597d\u4e86,\u4f60\u53eb\u4ec0\u4e48\uff1f",
            "\u65af\u67cf\u5fb7.", "\u597d\u540d\u5b57.", "\u6211\u8fd8\u662f\u4e2a\u521d\u5b66\u8005.",
            "\u73b0\u5728\u6211\u662f\u521d\u5b66\u8005\u4e86.\u6309#\u5e2e\u52a9", "\u771f\u9ebb\u70e6",
            "\u4f60\u662f\u6d17\u7897\u5de5\u5417?", "!!!!!!!!!", "\u600e\u4e48\u4e86....?",
            "\u5973\u4eba\u4e0d\u80fd\u8fdb\u53a8\u623f,\u8bf7\u51fa\u53bb!",
            "\u4ec0\u4e48! \u8fd9\u6709\u4ec0\u4e48\u9519?!",
            "\u6211\u597d\u50cf\u542c\u5230\u8fd9\u6709\u4e00\u4e2a\u65b0\u4eba.", "\u770b\u4e0a\u53bb\u50cf...",
            "\u571f\u532a!\u4f60\u77e5\u9053\u6211\u662f\u8c01\u5417?",
            "\u4e0d\u77e5\u9053.\u6211\u53ea\u77e5\u9053\u4f60\u4e0d\u5728\u8fd9.", "\u6211\u662f\u5e03\u739b",
            "\u662f\u8fd9\u8001\u677f\u7684\u5973\u513f.",
            "\u4f60\u60f9\u6211\u751f\u6c14,\u6211\u5c31\u628a\u4f60\u5f00\u9664. ",
            "\u660e\u767d?\u5c0f\u5fc3\u70b9!! ", "(\u5973\u4eba\u554a)",
            "(\u6211\u771f\u62c5\u5fc3\u6211\u4ee5\u540e\u7684\u751f\u6d3b.)",
            "\u4f60\u662f\u4e00\u4e2a\u65b0\u4eba. \u6562\u6311\u6218\u6211? ", "\u77a7\u4e0d\u8d77\u6211\uff1f",
            "\u662f\u7684.", "\u72c2\u5984\u81ea\u5927.", "\u597d. \u4f60\u77e5\u9053\u8fd9\u7684\u89c4\u5219\u5417?",
            "\u5982\u679c\u4f60\u8d62\u4e86,\u4f60\u4f1a\u6709\u6211\u7684\u7ea7\u522b",
            "\u5982\u679c\u4f60\u8d62\u4e86\u4f60\u5c31\u662f5\u7ea7.", "\u6218\u6597\u5347\u7ea7",
            "\u662f\u7684. \u6700\u9ad8\u7ea7\u522b\u662f\u6d17\u7897\u4e4b\u738b\u2019",
            "\u597d\u591a\u4eba\u90fd\u5728\u5411\u8fd9\u4e2a\u7ea7\u522b\u52aa\u529b.", "........",
            "\u8d62\u8005\u53ef\u4ee5\u5f97\u5230\u53cc\u500d\u5956\u91d1.",
            "\u8fd9\u5c31\u662f\u89c4\u5219,\u4f60\u61c2\u5417?",
            "\u5f53\u7136,\u6211\u5c31\u662f\u4e3a\u8fd9\u4e2a\u6765\u7684.",
            "\u6211\u5bf9\u4f60\u8fd9\u6837\u7684\u4eba\u6ca1\u5174\u8da3.", "\u4f60\u8fd9\u4e2a\u602a\u4eba!! ",
            "\u6765\u5427!", "\u6211\u88ab\u8fd9\u4e2a\u5c0f\u5b69\u62a2\u52ab\u4e86", "\u522b\u5bb3\u6015.",
            "\u73b0\u5728\u53eb\u6211\u4e3b\u4eba", "\u4ec0\u4e48,\u4f60\u75af\u4e86\u5417", "\u53eb!",
            "\u54e6\u2026 \u4e3b\u4eba\u2026.....",
            "\u73b0\u57285\u7ea7, \u8fd8\u6709\u5f88\u957f\u7684\u8def\u8981\u8d70",
            "\u4f60\u53ef\u4e0d\u8981\u8ddf\u6211\u5b66\u554a,\u54c8\u54c8~~",
            "\u8fd9\u6765\u4e86\u4e00\u4e2a\u65b0\u4eba",
            "\u4f60\u8fd9\u4e2a\u5973\u4eba\u600e\u4e48\u53c8\u6765\u53a8\u623f\u4e86.",
            "\u4f60\u4f1a\u575a\u6301\u5230\u7b2c\u4e00\u7ea7\u5417?", "\u4f60\u4ec0\u4e48\u610f\u601d?",
            "\u73b0\u5728\u662f\u4f60\u6311\u6218\u6211.", "\u4f60\u662f \u2026'?!",
            "\u662f\u7684,\u6211\u5c31\u662f\u5e03\u739b.",
            "\u4e00\u4e2a\u5df2\u7ecf\u5347\u4e86\u7ea7\u7684\u5973\u5bf9\u624b.",
            "\u54c8\u54c8!\u522b\u5c0f\u770b\u6211,\u6765\u5427!", "\u5965! \u6211\u9519\u8fc7\u4e86\u4ec0\u4e48!",
            "........", "\u4e3a\u4ec0\u4e48\u4ece\u6211\u5f00\u59cb?", "\u4f60\u4e00\u5973\u4eba. \u4e0d\u5bb9\u6613",
            "\u4f60\u8fd9\u662f\u4ec0\u4e48\u610f\u601d\u554a!",
            "\u4f60\u4ece\u739b\u4e3d\u5965\u90a3\u5b66\u4e1c\u897f\u4e86\u5417?", "\u662f\u7684.",
            "\u4f60\u80fd\u4ece\u4ed6\u90a3\u5b66\u5230\u5f88\u591a.", "\u7b2c\u4e8c\u4e2a? ",
            "\u662f\u8fd9\u6837\u5417?", "\u8c01\u662f\u7b2c\u4e00",
            "\u4e0d\u77e5\u9053,\u7238\u7238\u6ca1\u6709\u8bf4\u8fc7.",
            "\u4ed6\u8981\u5728\u6211\u51fb\u8d25\u4ed6\u540e\u518d\u8bf4.", "\u771f\u522b\u4f4e\u4f30\u5973\u4eba.",
            "\u592a\u597d\u4e86,\u4e00\u4e2a\u5149\u8363\u7684\u53a8\u623f!", "\u4f60\u662f\u6211\u7684\u5bf9\u624b?",
            "\u662f\u7684,\u6211\u662f\u6d17\u7897\u5de5-\u745e",
            "\u6d17\u7897\u5de5?\u4ee5\u524d\u4ece\u6ca1\u542c\u8bf4\u8fc7.",
            "\u5728\u6218\u4e89\u4e2d\u662f\u4e2a\u4e13\u5bb6", "\u6ca1\u4ec0\u4e48\u7279\u522b\u7684.",
            "\u800c\u8be5\u6b7b\u7684\u70f9\u996a\u8d39\u7528!", "\u6765\u5427",
            "\u6211\u5c06\u8ba9\u4f60\u77e5\u9053\u4ec0\u4e48\u662f\u53ef\u6015",
            "\u8001\u5929, \u2026 \u6211\u8f93\u4e86", ".......",
            "\u4f60\u5fc5\u987b\u5f88\u6709\u7ecf\u9a8c,\u5c31\u50cf\u6211.",
            "\u4e3a\u4ec0\u4e48\u4f60\u8981\u5728\u5de5\u4f5c?", "\u4ed6\u4eec\u7ed9\u6211\u4ed8\u5de5\u8d44.",
            "\u6211\u6307\u7684\u662f\u8001\u677f.", "\u739b\u4e3d\u5965\u2026",
            "\u6211\u60f3\u80dc,\u53ef\u662f\u5931\u8d25\u4e86", "\u4f46\u662f\u4f60\u4e0d\u540c.",
            "\u4e5f\u8bb8\u4f60\u80fd\u8d62", "\u6211\u80af\u5b9a\u80fd\u51fb\u8d25\u4ed6!!",
            "\u4f60\u4e0d\u80fd\u6ee1\u8db3\u6211\u7684\u96c4\u5fc3", "\u662f\u6311\u6218\u7684\u65f6\u5019\u4e86.",
            "\u4f60\u8bf4\u4ec0\u4e48?", "\u4ec0\u4e48?", "\u6211\u8981\u90a3\u4e2a\u6f02\u4eae\u7684\u76d8\u5b50.",
            "\u4ed6\u5728\u201c\u53d1\u5149\u201d.", "\u597d.", "\u597d\u7684.",
            "\u4f60\u77e5\u9053\u6211\u60f3\u8bf4\u4ec0\u4e48\u5417?",
            "\u6211\u6765\u8fd9\u5c31\u662f\u4e3a\u4e86\u4f60\u7684\u7b49\u7ea7",
            "\u5982\u679c\u4f60\u6d17\u7684\u591a,\u5c31\u4f1a\u5347\u7ea7",
            "\u5982\u679c\u4f60\u8f93\u4e86,\u4f60\u5c31\u5fc5\u987b\u9053\u6b49", "\u597d,\u6211\u6765\u8bc1\u660e.",
            "\u4f60\u75af\u4e86\u5417!!", "\u592a\u597d\u4e86.\u6211\u5c06\u7ed9\u4f60\u66f4\u5f3a\u7684",
            "\u66f4\u5f3a\u7684?", "\u4f60\u60f3\u6311\u6218\u739b\u4e3d\u5965\u5417?", "\u662f.",
            "\u4f60\u8d62\u4e0d\u4e86\u7684.", "\u5f53\u6211\u6765\u8fd9\u5403\u665a\u996d\u7684\u65f6\u5019,",
            "\u6211\u770b\u89c1\u4e86\u4ed6.\u6211\u8981\u5411\u4ed6\u5b66",
            "\u4ed6\u4eec\u5728\u8c08\u8bba\u739b\u4e3d\u5965.",
            "\u6211\u559c\u6b22\u4ed6,\u7ed9\u4f60\u6211\u7684\u7b7e\u540d.",
            "\u4ece\u4ed6\u90a3\u5f97\u5230\u4e86\u7b7e\u540d", "\u662f\u4e2a\u5783\u573e", "\u6211\u4e0d\u9700\u8981.",
            "\u6211\u7684\u5929.!!", "\u6211\u5f88\u5f3a.\u4f60\u8f93\u6389\u4e86\u6bd4\u8d5b.",
            "\u73b0\u5728\u662f\u4e3b\u4eba\u9648\u8ff0\u7684\u65f6\u95f4\u4e86.",
            "\u4f60\u662f\u4e2a\u75af\u72c2\u7684\u6d17\u7897\u5de5\u5417?", "\u4f60\uff0c\u4f60\u662f",
            "\u6211\u662f\u4e3b\u4eba,\u8c01\u8d62\u4e86\u4e94\u5c40.", "\u4f60\u542c\u5230\u4e86\u5417?",
            "\u8fd9\u53ea\u662f\u4e00\u4e2a\u5f3a\u8005.",
            "\u5982\u679c\u4f60\u963b\u6321\u6211\uff0c\u6211\u4f1a\u6740\u4e86\u4f60",
            "\u592a\u597d\u4e86,\u8ba9\u6211\u4eec\u5f00\u59cb\u5427.",
            "\u5411\u4f60\u5c55\u793a\u6211\u7684\u9f20\u6807\u70b9\u51fb\u6280\u80fd", "\u54e6\uff0c\u5144\u5f1f.",
            "\u4f60\u662f\u6700\u53ef\u6015\u7684.", "\u597d\u5de5\u4f5c.",
            "\u4f60\u77e5\u9053\u5f88\u591a\u6211\u7684\u4e8b.", "\u4f60\u662f\u6211\u7684\u5076\u50cf.",
            "\u6211\u4e0d\u6562\u76f8\u4fe1.", "\u4f60\u4e3a\u4ec0\u4e48\u5728\u8fd9\u5237\u76d8\u5b50?",
            "\u6211\u51fa\u8f66\u7978\u4e86.", "\u4e22\u6389\u4e86\u6211\u7684\u611f\u89c9.",
            "\u7136\u540e\u6ca1\u6709\u4e86\u9f20\u6807\u70b9\u51fb\u6280\u80fd.", "........",
            "\u4f46\u662f\u4e00\u5929", "\u6211\u770b\u89c1\u4e86\u4e00\u4e2a\u4f1f\u5927\u7684\u8868\u6f14.",
            "\u8fd9\u4e2a\u5bb6\u4f19\u5237\u76d8\u5b50\u901f\u5ea6\u5f88\u5feb.",
            "\u4ed6\u5c31\u662f\u739b\u4e3d\u5965", "\u662f\u7684.",
            "\u7136\u540e\u6211\u5c31\u6210\u4e3a\u4e86\u4ed6\u7684\u5b66\u5f92.",
            "\u73b0\u5728\u6211\u88ab\u53eb\u505a\u201c\u5237\u7897\u673a\u201d.", "\u6211\u660e\u767d.",
            "\u5f88\u597d,\u6211\u628a\u6211\u7684\u7b49\u7ea7\u7ed9\u4f60.",
            "\u4e3a\u4f60\u7684\u4e0b\u4e00\u4e2a\u76ee\u6807\u52aa\u529b\u5427.",
            "\u6211\u771f\u7684\u5f88\u5149\u8363.", "\u4f60\u5f88\u6162\uff0c\u4f60\u4e0d\u53ef\u80fd\u8d62.",
            "\u4f60\u662f\u4e2a\u75af\u72c2\u7684\u6d17\u7897\u5de5", "\u7981\u6b62\u5165\u5185",
            "\u4f60\u592a\u7c97\u9c81\u4e86", "\u6311\u6218\u4f60\u7684\u662f\u6d17\u5237\u7814\u7a76\u9662?!",
            "\u6d17\u5237\u7814\u7a76\u9662? \u542c\u4e0a\u53bb\u771f\u602a.",
            "\u4f60\u662f\u6709\u6218\u4e89\u8005\u5934\u8854\u7684\u4eba\u5417?",
            "\u6211\u662f\u53c8\u600e\u4e48\u6837?", "\u90a3\u5c31\u5bb9\u6613\u591a\u4e86.",
            "\u4f60\u4f9d\u7136\u662f\u90a3\u4e48\u65e0\u77e5.", "\u4f60\u5c06\u4e0e\u6211\u7684\u66ff\u8eab\u6bd4.",
            "\u4e00\u79cd\u65b0\u7684\u5237\u7897\u673a\u5668.", "\u8c34\u8d23\u4ed6", "!!!!!!!!!!",
            "\u54c8\u54c8  \u600e\u4e48\u5411\u4e0a?", "\u8fd9\u4e2a\u70e4\u9762\u5305\u673a\u80fd\u5237\u76d8\u5b50?",
            "\u8fd9\u662f\u5237\u7897\u673a.!", "\u6211\u7684\u5bf9\u624b\u662f\u4e2a\u673a\u5668\u4eba?",
            "\u4e0d\u8981\u4f4e\u4f30\u6211\u7684\u80fd\u529b.", "(\u597d!!)",
            "\u4e3a\u4ec0\u4e48?\u4e3a\u4ec0\u4e48\u6211\u4e0d\u80fd\u8d62?",
            "\u4f60\u7684\u5931\u8d25\u662f\u56e0\u4e3a\u4f60\u7684\u7231!!", "!!!!!!",
            "\u56e0\u4e3a\u673a\u5668\u662f\u6ca1\u6709\u7231\u7684.",
            "\u662f\u554a\uff0c\u559c\u6b22\u8ba1\u7b97\u65b9\u6cd5", "\u53ee\u549a",
            "\u5982\u679c\u7ed3\u5408\u80fd\u591f\u6709\u7231", "\u5e94\u8be5\u6bd4\u73b0\u5728\u66f4\u5f3a.",
            "\u518d\u4e00\u6b21\u7ade\u4e89", "\u5509\uff0c\u5c45\u7136\u662f\u8fd9\u79cd\u7ed3\u679c",
            "\u602a\u673a\u5668, \u6211\u4f1a\u518d\u56de\u6765\u7684!",
            "\u5148\u751f\u2019\u4e0d\u8981\u6d6a\u8d39\u673a\u4f1a", "\u6ca1\u6709\u9762\u5305\u673a\u5417!",
            "\u529b\u91cf\u51b3\u5b9a\u6d17\u7897\u901f\u5ea6!", "\u53ee\u53ee",
            "\u5fc5\u987b\u5bf9\u5c06\u6765\u6709\u597d\u7684\u8bbe\u60f3",
            "\u6211\u662f\u4e3a\u4e86\u5f97\u5230\u5934\u8854\u624d\u6765\u7684!",
            "\u4f60\u7684\u76ee\u7684\u5c31\u662f\u8fd9\u4e2a\u5934\u8854.",
            "\u6211\u5c31\u5df2\u7ecf\u611f\u89c9\u5230\u4f60\u7684\u529b\u91cf\u4e86",
            "\u6765\u628a\u6211\u6253\u5012.", "\u4f60\u80fd\u544a\u8bc9\u522b\u4eba\u597d\u591a\u4e1c\u897f.",
            "\u6211\u60f3\u6211\u548c\u4f60\u4e0d\u548c", "\u4ec0\u4e48?",
            "\u4ed6\u4eec\u4e00\u81f4\u8ba4\u4e3a\u76d8\u5b50\u6700\u5f3a",
            "\u4f46\u662f\u4e3a\u4ec0\u4e48\u4ed6\u4e0d\u662f\u9738\u4e3b\u5462?", "\u8c01\u662f\u9738\u4e3b?",
            "\u6211\u4e0d\u80fd\u544a\u8bc9\u4f60\u76f4\u5230\u4f60\u6253\u8d25\u6211",
            "\u6211\u522b\u65e0\u9009\u62e9!!", "\u6765\u5427!!",
            "\u75af\u72c2\u7684\u6d17\u7897\u5de5\u4f1a\u66f4\u5f3a\u7684.", "\u6765\uff0c\u544a\u8bc9\u6211.",
            "\u4ec0\u4e48\u662f\u9738\u4e3b", "\u4f60\u542c\u8bf4\u8fc7\u8457\u540d\u76d8\u5b50\u5417?",
            "\u5f53\u7136.", "\u6211\u542c\u8bf4\u4ed6\u662f\u4e00\u4e2a\u5f88\u5389\u5bb3\u7684\u4eba",
            "\u4e00\u4e2a\u795e\u79d8\u7684\u8001\u4eba.",
            "\u65e0\u654c\u7684\u9738\u4e3b\u66fe\u548c\u4ed6\u6218\u6597\u8fc7.",
            "\u4e3a\u4e86\u90a3\u4e2a\u6700\u9ad8\u7684\u7ea7\u522b", "\u7136\u540e\u5462?",
            "\u9738\u4e3b\u7684\u5730\u4f4d\u8ba9\u4ed6\u593a\u8d70\u4e86.",
            "\u800c\u4e14\u8fde\u540c\u91d1\u5c71\u57ce\u4e00\u8d77",
            "\u800c\u4e14\u8fd8\u589e\u52a0\u4e86\u4e00\u4e9b\u6761\u4ef6.", "\u90a3\u662f\u4ec0\u4e48??",
            "\u522b\u628a\u4ed6\u4eec\u4e89\u6267\u7684\u4e8b\u544a\u8bc9\u522b\u4eba.",
            "\u73b0\u5728,\u6211\u4ecd\u7136\u662f\u9738\u4e3b",
            "\u5982\u679c\u6211\u8f93\u4e86\uff0c\u6211\u5c06\u4e0d\u662f\u9738\u4e3b",
            "\u6240\u4ee5\u4ed6\u53eb\u5c0f\u9738\u4e3b",
            "\u6211\u61c2\u4e86\uff0c\u90a3\u4ed6\u73b0\u5728\u5728\u54ea?", "\u54c8\u54c8..",
            "\u4ed6\u6765\u5230\u8fd9\u4e2a\u56fd\u5bb6\u4e86", "\u4ec0\u4e48 !!!", "\u4f60\u4eec\u5c06\u89c1\u9762",
            "\u6709\u80fd\u529b\u6218\u80dc\u739b\u4e3d\u5965\u7684\u4eba\u662f\u8c01",
            "(\u6700\u5f3a\u58ee\u7684\u9738\u4e3b\u4fbf\u662f\u76ee\u6807?)",
            "\u6211\u6709\u70b9\u5938\u5f20\u4f60\u7684\u80fd\u529b\u4e86!",
            "(\u5927\u5bb6\u611f\u89c9\u5230\u4e86\u6740\u6c14)",
            "\u597d\u4e45\u6ca1\u89c1\u5230\u8fd9\u6837\u7684\u5237\u7897\u5de5\u4e86", "!!!!!!!!!!",
            "\u4f60\u5f88\u5bb3\u6015,\u4f60\u5df2\u7ecf\u66f4\u5f3a\u4e86",
            "\u4e3b\u4eba\uff0c\u6211\u4e0d\u5e0c\u671b\u4f60\u662f\u9738\u4e3b",
            "\u4f60\u5df2\u7ecf\u53d8\u5f97\u8fd9\u4e48\u5f3a\u4e86", "\u8fd9\u662f\u4f60\u6559\u6211\u7684.",
            "\u54c8\u54c8, \u6211\u7b49\u8fd9\u5929\u7b49\u4e86\u5f88\u4e45\u4e86",
            "\u4e3a\u4e86\u627e\u4f60\uff0c\u6211\u8d39\u4e86\u597d\u5927\u7684\u52b2,",
            "\u77e5\u9053\u4f60\u8fd8\u662f\u9738\u4e3b\u6211\u597d\u6fc0\u52a8\u554a.",
            "\u6211\u611f\u5230\u5bf9\u4f60\u7684\u5224\u65ad\u6ca1\u6709\u9519\u8bef.",
            "\u4f60\u50cf\u4e2a\u8001\u864e", "\u75af\u72c2\u7684\u5237\u7897\u673a\u53d8\u5f97\u66f4\u5f3a\u4e86.",
            "\u4e0d,\u6211\u4eec\u5e94\u8be5\u79f0\u4ed6\u4e3a\u9738\u4e3b", "\u4e3b\u4eba",
            "\u6211\u4ecd\u7136\u5f88\u7a7a\u865a", "\u53ea\u6709\u65e0\u654c\u7684\u4eba\u624d\u4f1a\u7a7a\u865a.",
            "\u4f46\u662f\u6709\u4e00\u5929\u4f1a\u5931\u8d25\u7684,",
            "\u6211\u89c9\u5f97\u4f60\u4f1a\u53d8\u5f97\u66f4\u5f3a.",
            "\u6211\u8981\u4f60\u6210\u4e3a\u6211\u7684\u5f92\u5f1f.", "\u53ea\u6709\u4f60\u6218\u80dc\u6211.",
            "........", "\u6211\u5f88\u9ad8\u5174\u770b\u5230\u4e86\u4f60\u7684\u6210\u957f.",
            "\u4f46\u662f\u8fd9\u6ca1\u6709\u5b8c",
            "\u5168\u7403\u7684\u6d17\u7897\u9ad8\u624b\u4f1a\u6765\u5230\u8fd9.",
            "\u548c\u6211\u6218\u6597\u53ea\u662f\u4e00\u90e8\u5206.", "\u4e3b\u4eba",
            "\u4f60\u5fc5\u987b\u8df3\u51fa\u6765\u770b\u770b\u8fd9\u4e2a\u4e16\u754c",
            "\u4f60\u5c06\u4f1a\u770b\u5230\u6d17\u7897\u7684\u6700\u9ad8\u5883\u754c",
            "\u4f60\u8981100\u5e74\u624d\u80fd\u5230\u6211\u8fd9\u7ea7\u522b!", "\u79bb\u5f00?",
            "\u662f\u554a\uff0c\u8fd9\u5df2\u7ecf\u4e0d\u9700\u8981\u6211\u4e86.",
            "\u5b8c\u6210\u4ee5\u540e\u4f60\u5c06\u662f\u9738\u4e3b",
            "\u6211\u4f1a\u628a\u79f0\u53f7\u7ed9\u4f60\u7684.", "\u771f\u7684\u5417?",
            "\u4e0d,\u8fd9\u4e2a\u79f0\u547c\u9002\u5408\u4f60.", "\u7238\u7238\u5f88\u987d\u76ae!",
            "\u6211\u4eec\u8981\u53bb\u54ea?",
            "\u4e3b\u4eba\u51c6\u5907\u8ba9\u6211\u9886\u7565\u6700\u9ad8\u5883\u754c",
            "\u8fd9\u662f\u4e2a\u8270\u96be\u7684\u8fc7\u7a0b.",
            "\u6211\u542c\u8bf4\u597d\u591a\u4eba\u90fd\u6bd4\u6211\u597d.", ".......",
            "\u606d\u559c,\u4f60\u5df2\u7ecf\u6210\u4e86\u9738\u4e3b.",
            "\u4f60\u5c06\u9700\u8981\u6211\u8fd9\u4e2a\u5144\u5f1f!", "\u606d\u559c\u9738\u4e3b,\u5144\u5f1f.",
            "\u52a0\u6cb9,\u6211\u4eec\u5c06\u662f\u5144\u5f1f.", "\u662f\u7684\uff0c\u54e5\u54e5",
            "\u6211\u8981\u5f00\u59cb\u6d3b\u52a8\u4e86.", "\u5c0f\u5fc3\u70b9.", "(\u75af\u72c2\u5237\u7897\u673a)",
            "\u6bd4\u5c14\u88ab\u75af\u72c2\u6d17\u7897\u5de5\u6253\u8d25\u4e86",
            "\u800c\u4e14\u4ed6\u5c06\u662f\u6700\u5f3a\u8005.", "\u4ed6\u662f\u4e2a\u602a\u7269.",
            "\u73a9\u5bb6\u5c06\u5728\u8fd9\u91cc\u5ea6\u8fc7\u6574\u4e2a\u65f6\u95f4.",
            "\u800c\u4e14\u9f20\u6807\u6280\u672f\u7279\u522b\u6d41\u884c.",
            "\u535a\u58eb\u5df2\u7ecf\u6539\u53d8\u4e86\u7ebf\u8def\u7ed3\u6784",
            "\u4f46\u4ed6\u4ecd\u7136\u662f\u4e00\u90e8\u9762\u5305\u673a\u5668",
            "\u6539\u53d8\u7ebf\u8def\u5c31\u53d8\u6210\u4e86\u9762\u5305\u673a\u5668.",
            "\u789f\u5b50\u56e0\u4e3a\u6d17\u7897\u5de5\u7684\u9519\u8bef\u800c\u635f\u574f.",
            "\u8bb8\u591a\u789f\u5b50\u90fd\u4e0d\u89c1\u4e86,",
            "\u800c\u4e14\u6ca1\u6709\u4e00\u70b9\u75d5\u8ff9\u7684\u84b8\u53d1\u4e86.",
            "\u80dc\u5229\u8005\u9632\u62a4\u6210\u529f!!",
            "\u80dc\u5229\u8005\u7684\u82b1\u73af,\u9632\u62a4\u6210\u529f!",
            "\u80dc\u5229\u8005\u9632\u62a4\u6210\u529f!", "\u80dc\u5229\u8005\u9632\u62a4\u6210\u529f!",
            "\u80dc\u5229\u8005\u9632\u62a4\u6210\u529f!", "\u80dc\u5229\u8005\u9632\u62a4\u6210\u529f!",
            "\u80dc\u5229\u8005\u9632\u62a4\u6210\u529f!", "\u80dc\u5229\u8005\u9632\u62a4\u6210\u529f!",
            "\u75af\u72c2\u7684\u6d17\u7897\u5de5\u80dc\u5229,\u5347\u7ea7\u786e\u8ba4",
            "\u73b0\u5728\u8ba9\u53a8\u623f\u52a9\u7406\u89e3\u91ca", "\u6211\u8981\u5f00\u59cb\u4e86",
            "\u662f\u7684,\u9a6c\u91cc\u5965\u5148\u751f.\u4e0d\u8981\u62c5\u5fc3",
            "\u4ed4\u7ec6\u542c\u597d\uff0c\u6211\u8981\u5f00\u59cb\u4e86.", "\u7b2c\u4e8c\u5929"};


    /**
     * Adds one for each failed check, so the result ranges from 0 to 4: stage not cleared, stamina
     * score 0 while mode is nonzero, more than 2 misses, and more than 2 consecutive hits or a
     * nonzero minefield flag. Example: a cleared stage, mode 0, 3 misses and stats 3 and 4 both 0
     * gives 1. drawBattle multiplies the result by 50 to pick the judge column.
     */
    private int countPenalties() {
        int penaltyCount = 0;
        // Rect.readStats fills five slots; only slots 2, 3 and 4 feed the checks here, while
        // drawBattle shows all five.
        int[] statValues = new int[5];
        Rect.readStats(statValues);
        int missCount = statValues[2];
        int consecutiveHits = statValues[3];
        int minefieldFailed = statValues[4];
        if (!Rect.isCleared()) {
            penaltyCount++;
        }
        // Applies only when GameProgress.mode is nonzero.
        if (GameProgress.mode != 0 && Rect.getStaminaScore() == 0) {
            penaltyCount++;
        }
        if (missCount > 2) {
            penaltyCount++;
        }
        // Both conditions share one penalty, so a run with many consecutive hits and a failed
        // minefield still adds only 1.
        if (consecutiveHits > 2 || minefieldFailed != 0) {
            penaltyCount++;
        }
        return penaltyCount;
    }

    /**
     * Returns 3 when the script should run from a label. It returns 0, 1 or 2 when updateBattle
     * should instead leave with setValue(88), setValue(66) or reset(2). A previousScreen other than
     * 66, 0 or 88 returns 3 without seeking any label.
     */
    private int decideOutcome() {
        int result = 3;
        // Clears both actors and the stage first, so every path that returns without seeking a
        // label leaves an empty scene.
        resetScript();
        maxLimit = 10;
        if (GameProgress.previousScreen == 66 || GameProgress.previousScreen == 0) {
            if (GameProgress.mode == 2) {
                // Label 0 plays only while visits is 0; once visits is nonzero, this branch leaves
                // with result 0.
                if (GameProgress.visits == 0) {
                    playTitleMusic();
                    seekLabel(0);
                } else {
                    result = 0;
                }
            } else if (GameProgress.mode == 0) {
                playTitleMusic();
                // Labels step by 3 per rank: rank 0 seeks label 3 and rank 2 seeks label 9.
                seekLabel(GameProgress.rank * 3 + 3);
            } else {
                result = 0;
            }
        } else if (GameProgress.previousScreen == 88) {
            // Under screen 88 the stage type picks the branch. Type 3 seeks rank*3+1 and type 4
            // seeks rank*3+5, so rank 2 gives labels 7 and 11, on either side of the label 9 used
            // from screens 66 and 0. Every branch that seeks a label calls playTitleMusic first.
            switch (Rect.stageType) {
                case 0:
                    if (GameProgress.visits == 0) {
                        playTitleMusic();
                        seekLabel(2);
                    } else {
                        result = 2;
                    }
                    break;
                case 1:
                    result = 2;
                    break;
                case 2:
                    result = 1;
                    break;
                case 3:
                    playTitleMusic();
                    seekLabel(GameProgress.rank * 3 + 1);
                    break;
                case 4:
                    playTitleMusic();
                    seekLabel(GameProgress.rank * 3 + 5);
                    break;
                // Any other stage type keeps result 3 without seeking a label.
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Calls initResources before the images are created, and calls reset(1) last, after every
     * image field set here has been assigned.
     */
    public BattleScene() {
        initResources();
        overlay = new FontScreen();

        if (scaleMode == scale) {
            backgroundImage = new SpriteImage("/bg_3_w.png", 0, 20002);
        } else {
            backgroundImage = new SpriteImage("/bg_3.png", 0, 20002);
        }
        judgeImage = new SpriteImage("/judge.png", 10002, 20002);
        judgeRect = new Rect(0, 0, 50, 60);

        System.gc();
        reset(1);
    }

    /**
     * The file is non-null only for stageType 3 at rank 8; every other case passes null to play
     * with looping set to true. loading is set only around the play call.
     */
    public void playTitleMusic() {
        BattleScene.loading = true;
        String musicFile = null;
        if (Rect.stageType == 3 && GameProgress.rank == 8) {
            musicFile = "/title.mmf";
        }
        musicPlayer.play(musicFile, true);
        musicFile = null;
        BattleScene.loading = false;
        System.gc();
    }

    /**
     * Timeline by tick, for example with height 320: tick 0 decides the script, ticks 1 to 31
     * slide the bars down, ticks 32 to 63 slide them up with offsets 0 to 31 while the scene
     * shows, and from tick 64 the dialogue waits for keys. paused is set false in the down-bar
     * ticks and back to true at tick 0 and from height/5 on, and onKey ignores steps while it is
     * false.
     */
    private void updateBattle() {
        try {
            if (tick == 0) {
                paused = true;
                // Music stops before decideOutcome, which may start new music through
                // playTitleMusic.
                musicPlayer.stop();
                int outcome = decideOutcome();
                // Result 3 falls through to tick++, so the down bars start on the next step.
                if (outcome == 0) {
                    setValue(88);
                    return;
                }
                if (outcome == 1) {
                    setValue(66);
                    return;
                }
                if (outcome == 2) {
                    reset(2);
                    return;
                }
            } else if (tick < height / 10) {
                paused = false;
                drawDownBars(tick);
                maxLimit = 10;
            } else if (tick >= height / 10 && tick < height / 5) {
                if (tick == height / 10) {
                    // Runs the first script batch only once, at the first up-bar tick. Its opcode
                    // 10 command loads stageImage before drawScene first draws it.
                    runScript();
                }
                drawScene();
                drawUpBars(tick - height / 10);
            } else {
                paused = true;
                drawScene();
                updateScene();
                // Key -7 leaves at once, even while the script is still busy. Either way, the
                // screen chosen below depends on previousScreen and stageType.
                if (isFinished() || inputCode == -7) {
                    stopScript();
                    musicPlayer.stop();
                    // Under previousScreen 88 the next screen depends on stageType. Any other state
                    // goes to 88.
                    if (GameProgress.previousScreen == 88) {
                        if (Rect.stageType == 4) {
                            GameCanvas.sceneChanged = true;
                            setValue(66);
                        } else if (Rect.stageType == 3 && GameProgress.rank == 8) {
                            // Stage type 3 at rank 8 resets the level progress and saves it before
                            // setValue(0).
                            GameProgress.resetLevel();
                            GameProgress.saveProgress();
                            GameCanvas.sceneChanged = true;
                            setValue(0);
                        } else {
                            reset(2);
                        }
                    } else {
                        GameCanvas.sceneChanged = true;
                        setValue(88);
                    }
                    return;
                }
                // These three codes advance the dialogue to the next text line; any other key is
                // only cleared by the reset below.
                if (inputCode == -6 || inputCode == Canvas.KEY_NUM5 || inputCode == -5) {
                    runScript();
                }
            }
            // Reached on every path that does not return, so the key is consumed and the timeline
            // moves on one tick.
            inputCode = 5000;
            tick++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the tally screen for the current tick. Bars slide down until height/10, then slide up
     * over the background until height/5, and after that the background stays static with paused
     * set to true. The tick switch below adds rows step by step, and the closing block sets the
     * display limit for the next tick.
     */
    private void drawBattle() {
        // Centers a 90-pixel panel vertically: height 320 gives (320 - 90) / 2 + 4 = 119.
        int textY = (height - 90) / 2 + 4;//文字Y坐标；
        int valueX = width - 10;
        // panelRect is reused as the clip into backgroundImage and is reset to 5, 0, 176, 85
        // before each use.
        Rect panelRect = new Rect(0, 0, width, 90);
        int[] statValues = new int[5];
        Rect.readStats(statValues);
        // The tally sequence is anchored at tallyStart. Both switches cover tallyStart + 2 to
        // tallyStart + 16: 42..56 in the wide layout and 30..44 in the normal one. The setLimit
        // ticks below and the key ticks in onKey use the same offset, so changing tallyStart means
        // shifting all of them together.
        int tallyStart = 0;
        if (scaleMode == scale) {
            tallyStart = 40;
        } else {
            tallyStart = 28;
        }
        if (tick < height / 10) {
            paused = false;
            drawDownBars(tick);
        } else if (tick >= height / 10 && tick < height / 5) {
            fillColor(Color.BLACK);
            panelRect.set(5, 0, 176, 85);
            backgroundImage.drawInClip(panelRect, 10002, 20002);
            drawUpBars(tick - height / 10);
        } else {
            fillColor(Color.BLACK);
            panelRect.set(5, 0, 176, 85);
            backgroundImage.drawInClip(panelRect, 10002, 20002);
            paused = true;
            inputCode = 5000;
        }

        // 按帧逐项显示结算数据，后面的帧会连同前面的项一起重画
        if (scaleMode == scale) {
            // Wide layout: 42 shows the header only, and 43 to 48 add one stat row each. From 49
            // the score group starts, with rows added at 50 to 53. Tick 54 shows the final glyph,
            // 55 adds the judge face, and 56 draws both and returns.
            switch (tick) {
                case 42:
                    overlay.drawGlyphSimple(7, 14, textY - 20);
                    overlay.drawGlyph(15, -3, textY + 66);
                    break;
                case 48:
                    // Example: tick 46 falls through 45, 44 and 43, drawing stats 3 down to 0 plus
                    // the header. Tick 48 adds the item use count on top of all five stats.
                    overlay.drawGlyphSimple(20, 10, textY + 71);
                    pointer.drawNumber(valueX, textY + 72, 2, 2, Rect.getItemUseCount());
                case 47:
                    overlay.drawGlyphSimple(12, 10, textY + 53);
                    pointer.drawNumber(valueX, textY + 2 + 52, 2, 2, statValues[4]);
                case 46:
                    overlay.drawGlyphSimple(11, 10, textY + 40);
                    pointer.drawNumber(valueX, textY + 2 + 39, 2, 2, statValues[3]);
                case 45:
                    overlay.drawGlyphSimple(10, 10, textY + 27);
                    pointer.drawNumber(valueX, textY + 2 + 26, 2, 2, statValues[2]);
                case 44:
                    overlay.drawGlyphSimple(9, 10, textY + 14);
                    pointer.drawNumber(valueX, textY + 2 + 13, 2, 2, statValues[1]);
                case 43:
                    overlay.drawGlyphSimple(8, 10, textY + 1);
                    pointer.drawNumber(valueX, textY + 2 + 0, 2, 2, statValues[0]);
                    overlay.drawGlyphSimple(7, 14, textY - 20);
                    overlay.drawGlyph(15, -3, textY + 66);
                    break;
                case 53:
                    overlay.drawGlyph(13, 10, textY + 71);
                    // For stageType 3 the two lower score rows both show the bonus score and the
                    // two upper rows show 0.
                    pointer.drawNumber(valueX, textY + 72, 2, 2, Rect.stageType == 3 ? Rect.getBonusScore() : Rect.getItemScore());
                case 52:
                    overlay.drawGlyph(19, 10, textY + 48);
                    pointer.drawNumber(valueX, textY + 49, 2, 2, Rect.stageType == 3 ? Rect.getBonusScore() : Rect.getStaminaScore());
                case 51:
                    overlay.drawGlyph(21, 10, textY + 27);
                    pointer.drawNumber(valueX, textY + 28, 2, 2, Rect.stageType == 3 ? 0 : Rect.getHealthScore());
                case 50:
                    overlay.drawGlyph(18, 10, textY + 6);
                    pointer.drawNumber(valueX, textY + 7, 2, 2, Rect.stageType == 3 ? 0 : Rect.getSkillScore());
                case 49:
                    overlay.drawGlyphSimple(17, 10, textY - 20);
                    overlay.drawGlyph(15, -3, textY + 66);
                    break;
                case 55:
                    // Falls into case 54, so the final glyph is drawn after the judge face.
                    judgeRect.x = countPenalties() * 50;
                    judgeImage.drawInClip(judgeRect, width - 65, textY + 25);
                case 54:
                    overlay.drawGlyphSimple(14, 15, textY + 8);
                    break;
                case 56:
                    overlay.drawGlyphSimple(14, 15, textY + 8);
                    judgeRect.x = countPenalties() * 50;
                    judgeImage.drawInClip(judgeRect, width - 65, textY + 25);
                    // The return skips the setLimit block below, so tick 56 keeps the limit set on
                    // an earlier tick.
                    return;
                default:
                    break;
            }
        } else {
            // Same sequence as the wide branch, 12 ticks earlier to match tallyStart 28.
            switch (tick) {
                // Tick 30 shows the header only; 31 to 36 add stat rows, 37 to 41 show the score
                // group, 42 shows the final glyph and 43 adds the judge face.
                case 30:
                    overlay.drawGlyphSimple(7, 14, textY - 20);
                    overlay.drawGlyph(15, -3, textY + 66);
                    break;
                case 36:
                    overlay.drawGlyphSimple(20, 10, textY + 71);
                    pointer.drawNumber(valueX, textY + 72, 2, 2, Rect.getItemUseCount());
                case 35:
                    overlay.drawGlyphSimple(12, 10, textY + 53);
                    pointer.drawNumber(valueX, textY + 2 + 52, 2, 2, statValues[4]);
                case 34:
                    overlay.drawGlyphSimple(11, 10, textY + 40);
                    pointer.drawNumber(valueX, textY + 2 + 39, 2, 2, statValues[3]);
                case 33:
                    overlay.drawGlyphSimple(10, 10, textY + 27);
                    pointer.drawNumber(valueX, textY + 2 + 26, 2, 2, statValues[2]);
                case 32:
                    overlay.drawGlyphSimple(9, 10, textY + 14);
                    pointer.drawNumber(valueX, textY + 2 + 13, 2, 2, statValues[1]);
                case 31:
                    overlay.drawGlyphSimple(8, 10, textY + 1);
                    pointer.drawNumber(valueX, textY + 2 + 0, 2, 2, statValues[0]);
                    overlay.drawGlyphSimple(7, 14, textY - 20);
                    overlay.drawGlyph(15, -3, textY + 66);
                    break;
                case 41:
                    overlay.drawGlyph(13, 10, textY + 71);
                    pointer.drawNumber(valueX, textY + 72, 2, 2, Rect.stageType == 3 ? Rect.getBonusScore() : Rect.getItemScore());
                case 40:
                    overlay.drawGlyph(19, 10, textY + 48);
                    pointer.drawNumber(valueX, textY + 49, 2, 2, Rect.stageType == 3 ? Rect.getBonusScore() : Rect.getStaminaScore());
                case 39:
                    overlay.drawGlyph(21, 10, textY + 27);
                    pointer.drawNumber(valueX, textY + 28, 2, 2, Rect.stageType == 3 ? 0 : Rect.getHealthScore());
                case 38:
                    overlay.drawGlyph(18, 10, textY + 6);
                    pointer.drawNumber(valueX, textY + 7, 2, 2, Rect.stageType == 3 ? 0 : Rect.getSkillScore());
                case 37:
                    overlay.drawGlyphSimple(17, 10, textY - 20);
                    overlay.drawGlyph(15, -3, textY + 66);
                    break;
                case 43:
                    judgeRect.x = countPenalties() * 50;
                    judgeImage.drawInClip(judgeRect, width - 65, textY + 25);
                case 42:
                    overlay.drawGlyphSimple(14, 15, textY + 8);
                    break;
                case 44:
                    overlay.drawGlyphSimple(14, 15, textY + 8);
                    judgeRect.x = countPenalties() * 50;
                    judgeImage.drawInClip(judgeRect, width - 65, textY + 25);
                    // As in the wide branch, tick 44 returns before the setLimit block.
                    return;
                default:
                    break;
            }
        }
        // tallyStart + 8 and tallyStart + 13 finish the stats and score groups, so they get the
        // longest limit. tallyStart + 15 advances tick once more and skips setLimit. With
        // tallyStart 40, ticks 48 and 53 get 1500, 54 gets 800, and 40 and 42 get 10.
        if (tick == 8 + tallyStart || tick == 13 + tallyStart) {
            setLimit(1500);
        } else if (tick == 14 + tallyStart) {
            setLimit(800);
        } else if (tick == 0 + tallyStart || tick == 2 + tallyStart) {
            setLimit(10);
        } else if (tick == 15 + tallyStart) {
            tick++;
            return;
        } else {
            setLimit(50);
        }
    }

    /**
     * Records the key, then runs a step only while paused is true. On the tally screen (frame 2)
     * the key only matters on certain ticks. On other frames a real key code is stored for
     * updateBattle, and a call carrying 5000 runs the step itself.
     */
    public void onKey(int code) {
        inputCode = 5000;
        inputCode = code;
        int tallyStart = 0;
        if (scaleMode == scale) {
            tallyStart = 40;
        } else {
            tallyStart = 28;
        }
        // A key arriving while paused is false is still stored in inputCode, but no step runs.
        if (!paused) {
            return;
        }
        // On the stats screen only ticks tallyStart + 9 and tallyStart + 14 advance a frame, and
        // tallyStart + 16 leaves with setValue(66). With tallyStart 28 these are 37, 42 and 44.
        // Keys on other ticks are dropped.
        if (BaseScreen2.frame == 2) {
            if (tick == 9 + tallyStart || tick == 14 + tallyStart) {
                attachGraphics();
            } else if (tick == 16 + tallyStart) {
                setValue(66);
            }
        } else {
            // Outside frame 2 a real key only waits for updateBattle's next step. Key presses and
            // steps both pass through here and are told apart by the value 5000.
            if (inputCode != 5000) {
                return;
            }
            attachGraphics();
        }
    }

    /**
     * Fetches graphics from GameCanvas and clears sceneChanged before each step; updateBattle may
     * set sceneChanged back to true when it leaves. Frame values other than 1 and 2 do nothing.
     */
    public void attachGraphics() {
        try {
            graphics = GameCanvas.graphics;
            GameCanvas.sceneChanged = false;
            switch (BaseScreen2.frame) {
                case 1:
                    updateBattle();
                    return;
                case 2:
                    drawBattle();
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the actors and the dialog box that resetScript and runScript use later. scrollRect
     * starts at x 5, the middle of the three pan positions in animateActors.
     */
    public void initResources() {
        leftActor = new StageSprite();
        rightActor = new StageSprite();
        textWindow = new DialogBox();
        stage = 0;
        if (scaleMode == scale) {
        } else {
        }
        uiIconImage = new SpriteImage("/uiicon.png");
        System.gc();
        scrollRect = new Rect(5, 0, width, 120);
    }

    /**
     * Clears the text and both actors and sets stage back to 0. scriptIndex is left as it is, so
     * only seekLabel repositions the script.
     */
    public void resetScript() {
        scriptBusy = false;
        currentText = null;

        // 清除两张立绘
        leftActor.reset();
        rightActor.reset();

        // 场景设为空
        stage = 0;
    }

    /**
     * Runs one batch of commands. executeNextCommand updates state, and the switch below draws the
     * result; the loop stops after the first text or end command. Example from label 0: the pair
     * (10, 3) sets stage 3 and runs showStage, then (8, 0) sets currentText to dialogueLines[0],
     * runs showOutcome and stops the loop.
     */
    public void runScript() {
        try{
            // The window is closed before the batch; only the text opcodes 5, 6, 8 and 9 reopen
            // it, so an opcode 1 end leaves it closed.
            textWindow. close();
            boolean keepRunning;
            do {
                // 从脚本读出下一条指令到 (opcode, operand)
                keepRunning = executeNextCommand();
                // 根据 opcode 执行对应动作
                switch (opcode) {
                    case 2:
                        drawActorStep(operand);
                        break;

                    case 3:
                        drawActorNudge(operand);
                        break;

                    case 5:
                    case 6:
                        animateActors();
                        break;

                    case 8:
                        showOutcome();
                        break;

                    case 9:
                        showResultBanner();
                        break;

                    case 10:
                        showStage();
                        break;
                }

            } while (keepRunning);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Draws only the background and the icons; the actors and the text window are drawn by
     * updateScene.
     */
    public void drawScene() {
        drawHud();
    }


    /**
     * Draws the text window first and the two actors after it.
     */
    public void updateScene() {
        textWindow.draw();
        refreshActors();//强制更新人物
    }

    /**
     * Scans from index 0 for the first pair (0, label), stops on it and sets scriptBusy. The label
     * must be present in scriptCode, because the loop stops only on a match. Example: seekLabel(2)
     * stops on the (0, 2) pair that follows the (1, 0) end of the label 0 block.
     */
    public void seekLabel(int label) {
        resetScript();
        scriptIndex = 0;
        scriptBusy = true;
        while (true) {
            opcode = scriptCode[scriptIndex];
            operand = scriptCode[scriptIndex + 1];
            if (opcode == 0 && operand == label) break;
            scriptIndex += 2;
        }
    }

    /**
     * Reads the next pair and applies its state change; runScript does the drawing. It returns
     * true for commands that need no wait (opcodes 2, 3, 4, 10, 11 and label pairs) and false for
     * text lines and for the opcode 1 end.
     */
    private boolean executeNextCommand() {
        boolean keepRunning = true;
        scriptIndex += 2;
        //载入opcode跟operand
        opcode = scriptCode[scriptIndex];
        operand = scriptCode[scriptIndex + 1];
        int[] randomIndices = new int[]{0, 0};
        // A fresh Random is made for each command, but only opcode 7 uses it.
        int rand = new Random().nextInt();
        switch (opcode) {
            case 1:
                scriptBusy = false;
                keepRunning = false;
                return keepRunning;
            case 2:
            case 4:
                // Operands 9 to 12 go to the left actor and all others to the right. drawActorStep
                // and drawActorNudge use the same rule, so a change to the split must be made in
                // all three.
                if (operand == 9 || operand == 10 || operand == 11 || operand == 12)
                    leftActor.setStage(operand);
                else rightActor.setStage(operand);
                keepRunning = true;
                return keepRunning;
            case 3:
                keepRunning = true;
                return keepRunning;
            case 5:
            case 6:
            case 8:
            case 9:
                try {
                    // An out-of-range operand is printed, and currentText keeps its previous
                    // value.
                    currentText = dialogueLines[operand];
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                keepRunning = false;
                return keepRunning;
            case 7:
                // 随机台词：本条为起始编号，下一条为结束编号
                randomIndices[0] = operand;
                scriptIndex += 2;
                try {
                    opcode = scriptCode[scriptIndex];
                    operand = scriptCode[scriptIndex + 1];
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                randomIndices[1] = operand;
                if (rand < 0) {
                    rand *= -1;
                }
                int choiceCount = randomIndices[1] - randomIndices[0] + 1;
                operand = randomIndices[0] + (rand % choiceCount);
                try {
                    currentText = dialogueLines[operand];
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
                // Rewritten to 6, so runScript animates the chosen line like an opcode 6 line.
                opcode = 6;
                keepRunning = false;
                return keepRunning;
            case 10:
                stage = operand;
                keepRunning = true;
                return keepRunning;
            case 11:
                // Operand 1 clears the left actor, operand 2 the right one, and any other operand
                // clears both.
                if (operand == 1) {
                    leftActor.reset();
                } else if (operand == 2) {
                    rightActor.reset();
                } else {
                    leftActor.reset();
                    rightActor.reset();
                }
                keepRunning = true;
                return keepRunning;
        }
        // Unlisted opcodes, including label pairs with opcode 0, return true so runScript steps
        // over them.
        return keepRunning;
    }

    /**
     * Loads the background for the new stage before drawHud reads stageImage, then redraws both
     * actors.
     */
    private void showStage() {
        loadStageBackground();
        drawHud();
        refreshActors(); //刷新角色
    }

    /**
     * Stages 0 to 4 share the bg_3 file, wide or normal by scaleMode. The Y offset, height - 166
     * or height - 138, matches the one drawHud draws at.
     */
    private void loadStageBackground() {
        stageImage = null;
        String resPath = null;
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (scaleMode == scale) {
                    resPath = "/bg_3_w.png";
                } else {
                    resPath = "/bg_3.png";
                }
                break;
        }
        stageImage = new SpriteImage(
                resPath,
                0,
                (scaleMode == scale) ? height - 166 : height - 138);
    }

    /**
     * Redraws both actors in their current frames without changing them.
     */
    private void refreshActors() {
        leftActor.drawCurrent();
        rightActor.drawCurrent();
    }


    /**
     * 分几步移动背景区域，同时切换左右角色的动作帧，最后显示对话文本。
     */
    private void animateActors() {
        int offsetStep = 0;// 每一步加在 x 上的偏移量
        // Opcode 6 pans toward x 10 and opcode 5 toward x 0. From x 0, opcode 6 moves through 4, 8
        // and 10; from x 5 it moves through 7, 9 and 10. From x 10, opcode 5 moves through 6, 2
        // and 0. Any x not listed gets step 0 and stays where it is.
        if (opcode == 6) {
            switch (scrollRect.x) {
                case 0:
                    offsetStep = 4;
                    break;
                case 5:
                    offsetStep = 2;
                    break;
            }
        } else {
            switch (scrollRect.x) {
                case 5:
                    offsetStep = -2;
                    break;
                case 10:
                    offsetStep = -4;
                    break;
            }
        }

        // 左右角色本回合是否切换动作帧
        boolean[] switchStance = new boolean[]{false, false};
        // Stances alternate between frame 4 and frame 8. Opcode 5 moves the left actor from 4
        // through 5 to 8 and the right actor from 8 through 7 to 4, and opcode 6 does the reverse.
        // An actor not in the starting frame is only redrawn.
        if (opcode == 5 && leftActor.getFrame() == 4) {
            switchStance[0] = true;
        } else if (opcode == 6 && leftActor.getFrame() == 8) {
            switchStance[0] = true;
        }

        if (opcode == 6 && rightActor.getFrame() == 4) {
            switchStance[1] = true;
        } else if (opcode == 5 && rightActor.getFrame() == 8) {
            switchStance[1] = true;
        }
        // Four redraws: the first two move by offsetStep, the third by half of it, and the fourth
        // holds the position. The compound assignment updates scrollRect.x before set copies it
        // back.
        for (int i = 0; i < 4; i++) {
            if (i < 2) {
                scrollRect.set(scrollRect.x += offsetStep, 0, width, 120);
            } else if (i == 2) {
                scrollRect.set(scrollRect.x += offsetStep / 2, 0, width, 120);
            }
            drawHud();
            if (opcode == 5) {
                if (switchStance[0]) {
                    leftActor.selectFrame(5 + i);
                } else {
                    leftActor.drawCurrent();
                }
                if (switchStance[1]) {
                    rightActor.selectFrame(7 - i);
                } else {
                    rightActor.drawCurrent();
                }
            } else {
                if (switchStance[0]) {
                    leftActor.selectFrame(7 - i);
                } else {
                    leftActor.drawCurrent();
                }
                if (switchStance[1]) {
                    rightActor.selectFrame(5 + i);
                } else {
                    rightActor.drawCurrent();
                }
            }
        }
        // Same position 110, 48 for both; opcode 6 lines use window style 3 and opcode 5 lines use
        // style 4.
        if (opcode == 6) {
            textWindow.show(110, 48, 3);
        } else {
            textWindow.show(110, 48, 4);
        }
        drawHud();
        refreshActors();//刷新角色；
        textWindow.setText(currentText);
        textWindow.open();
        return;
    }


    /**
     * Handles opcode 8 lines: the same closing steps as animateActors, but with window style 5 and
     * no pan or stance change.
     */
    private void showOutcome() {
        textWindow.show(110, 48, 5);
        drawHud();
        refreshActors();
        textWindow.setText(currentText);
        textWindow.open();
    }


    /**
     * Handles opcode 9 lines, with window style 6 and no pan or stance change.
     */
    private void showResultBanner() {
        textWindow.show(110, 48, 6);
        drawHud();
        refreshActors();
        textWindow.setText(currentText);
        textWindow.open();
    }

    /**
     * Fetches graphics on each call, clears to black and draws the background window unless stage
     * is 4. stageImage must already be loaded by showStage for any other stage. Two icon clips
     * from uiicon are then drawn along the bottom edge.
     */
    private void drawHud() {
        graphics = GameCanvas.graphics;
        fillColor(Color.BLACK);
        if (stage != 4) {
            stageImage.drawInClip(
                    scrollRect,
                    0,
                    (scaleMode == scale) ? height - 166 : height - 138);
        }

        Rect frameRect = new Rect(15, 8, 20, 7);
        uiIconImage.drawInClip(frameRect, 0, height - 16);
        frameRect.set(20, 0, 18, 8);
        // (width - 40) + 20 is width - 20, so with width 240 the second icon starts at x 220, 16
        // pixels above the bottom.
        uiIconImage.drawInClip(frameRect, (width - 40) + 20, height - 16);
    }

    /**
     * Shows the addressed actor at frame 4 over a freshly drawn HUD. The other actor is redrawn
     * only if it has a stage, that is, if getStage() is not -1.
     */
    private void drawActorStep(int actorStage) {
        if (actorStage == 9 || actorStage == 10 || actorStage == 11 || actorStage == 12) {
            drawHud();
            leftActor.selectFrame(4);
            if (rightActor.getStage() != -1) {
                rightActor.drawCurrent();
            }
        } else {
            drawHud();
            rightActor.selectFrame(4);
            if (leftActor.getStage() != -1) {
                leftActor.drawCurrent();
            }
        }
    }

    /**
     * Shows the addressed actor at the frame 4 from its end, redraws the other actor, then resets
     * the shown one. The actor appears in this draw only and is gone from later redraws.
     */
    private void drawActorNudge(int actorStage) {
        if (actorStage == 9 || actorStage == 10 || actorStage == 11 || actorStage == 12) {
            drawHud();
            leftActor.selectFrameFromEnd(4);
            if (rightActor.getStage() != -1) {
                rightActor.drawCurrent();
            }
            leftActor.reset();
        } else {
            drawHud();
            rightActor.selectFrameFromEnd(4);
            if (leftActor.getStage() != -1) {
                leftActor.drawCurrent();
            }
            rightActor.reset();
        }
    }


    /**
     * Clears scriptBusy without moving scriptIndex, so isFinished becomes true at once.
     */
    public void stopScript() {
        scriptBusy = false;
    }


    /**
     * True whenever scriptBusy is false, including before any seekLabel and after resetScript.
     */
    public boolean isFinished() {
        return !scriptBusy;
    }
}
