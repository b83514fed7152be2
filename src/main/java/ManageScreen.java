/*
 * Runs the between-rounds management screen: an opening bar transition, then four pages the player
 * flips with left and right keys, namely upgrades (frame 1), the save menu (frame 2), the task
 * test (frame 3) and the boss challenge (frame 4). On each update, attachGraphics dispatches on
 * frame to one page's update method. That method passes the single parked key from onKey either to
 * the open DialogBox or to handleKey, acts on the returned option, then redraws the screen, the
 * cursor and the box. Player state lives in static GameProgress fields, which the pages read for
 * display and change for purchases and fees before saving. A page leaves the screen through
 * setValue(77) with GameProgress.mode set to 2, 1 or 0, or through setValue(0) from the third save
 * entry.
 */
import javax.microedition.lcdui.Canvas;

public class ManageScreen extends BaseScreen2 {

    private SpriteImage boxImage;
    private SpriteImage textImage;
    private SpriteImage uiImage;
    private SpriteImage sauceImage;

    private SpriteImage magiImage;

    private SpriteImage titleImage;

    private SpriteImage patternImage;
    private SpriteImage menuTextImage;
    private SpriteImage missionTextImage;
    private SpriteImage judgeImage;

    private SpriteImage arrowImage;

    private SpriteImage statisticsImage = null;

    private String saveName = null;
    /**
     * Shared blink counter for whichever panel is drawn. drawItemPanel, drawTask (with
     * drawProgressBar) and drawMoney each increment it and wrap it at their own limits, so a page
     * switch carries the old count over.
     */
    private int animFrame;
    /**
     * Key waiting for the next update; 5000 marks no key, and handleKey returns 0 for it.
     */
    private int pendingKey;

    private DialogBox messageBox = null;
    // True while the open box is the statistics box, not the help box of the same entry.
    private boolean statisticsShown;
    /**
     * Task rows that drawTask shows side by side, the current level on the left and the next on
     * the right; loadRow refills both on every draw.
     */
    private LevelTable leftStats;
    private LevelTable rightStats = null;

    private StageSprite opponentSprite = null;
    /**
     * True only while saveGame's call to saveProgress runs; if saveProgress throws, it stays true.
     */
    public static boolean saving = false;

    /**
     * Id of the cursor entry: 10–12 on frame 2, 100 on frame 3, 200–206 on frame 1 and 300–301 on
     * frame 4. The page updates and drawItemPanel switch on it, and handleKey moves it only within
     * the current page's range.
     */
    private int cursorState;
    /**
     * Counts cursor draws for the two-pose animation; selectMenu zeroes it when the page changes.
     */
    private int cursorAnimTick;
    private SpriteImage cursorImage = null;
    /**
     * Source rectangle in the cursor image; animateCursor flips its y between 0 and 14 to pick the
     * pose.
     */
    private Rect cursorRect;
    private Point cursorPoint;

    /**
     * Loads every image and widget first, then counts this entry in GameProgress.visits, which
     * drawMoney displays. It then stops the music and calls reset(0); frame 0 is the value
     * attachGraphics routes to the intro transition.
     */
    public ManageScreen() {
        super();
        loadImages();
        pendingKey = 5000;
        animFrame = 0;
        ++GameProgress.visits;
        GameProgress.dirty = false;
        musicPlayer.stop();
        reset(0);
        GameCanvas.stageRequested = false;
    }

    /**
     * Builds the cursor first, which parks it on the first frame-2 entry (10), then loads the
     * images and the opponent sprite for the current rank. The dialog box and both stat tables are
     * created once here and reused across pages. System.gc() requests a collection after the image
     * loads.
     */
    private void loadImages() {

        initCursor();

        boxImage = new SpriteImage("/manage_box.png", 10002, 20002);
        textImage = new SpriteImage("/manage_text.png");
        sauceImage = new SpriteImage("/managa_sauce.png");
        magiImage = new SpriteImage("/magi2.png");
        titleImage = new SpriteImage("/title.png");
        patternImage = new SpriteImage("/manage_pattern.png", 0, 0);
        menuTextImage = new SpriteImage("/manage_menutext.png");
        missionTextImage = new SpriteImage("/missiontext.png");
        judgeImage = new SpriteImage("/judge.png");
        arrowImage = new SpriteImage("/manage_arrow.png");
        statisticsImage = new SpriteImage("/statistics.png");
        uiImage = new SpriteImage("/manage_ui.png");

        initOpponentSprite();
        messageBox = new DialogBox();
        leftStats = new LevelTable();
        rightStats = new LevelTable();
        System.gc();
    }

    /**
     * Called once per update. Clearing stageRequested first means a request raised during one
     * update stays set only until the next update begins; such requests come from handleKey on
     * entry 10 or from closing a test box. Frame values outside 0–4 draw nothing.
     */
    public void attachGraphics() {
        graphics = GameCanvas.graphics;
        GameCanvas.stageRequested = false;

        switch (frame) {
            case 0:
                updateIntro();
                break;
            case 1:
                updateUpgrade();
                break;
            case 2:
                updateSaveMenu();
                break;
            case 3:
                updateChallenge();
                break;
            case 4:
                updateBoss();
                break;
        }
    }

    /**
     * Plays the entry transition by tick: bars move down while tick is below height/10, then the
     * screen draws under rising bars until height/5, and after that the game is saved and reset(2)
     * is called. For height 200 that means ticks 0–19 down, ticks 20–39 up, and the save at tick
     * 40 or later.
     */
    private void updateIntro() {
        if (tick < height / 10) {
            drawDownBars(tick);
            setLimit(10);
        } else if (tick >= height / 10 && tick < height / 5) {
            drawScreen();
            drawUpBars(tick - height / 10);
            setLimit(10);
        } else {
            saveGame();
            reset(2);
        }

    }

    /**
     * Brackets saveProgress with the static saving flag so other code can see that a save is
     * running; the intro and each upgrade purchase go through here.
     */
    public void saveGame() {
        saving = true;
        GameProgress.saveProgress();
        saving = false;
    }

    /**
     * Update for frame 2. Keys go to the box while it is open and to handleKey otherwise. Options
     * 2 and 3 return before any drawing happens.
     */
    private void updateSaveMenu() {
        int input = 0;
        int option = 0;
        String subText = null;

        // Only on tick 0: saves again and shows a timed 'save game' notice.
        if (tick == 0) {
            GameProgress.saveProgress();

            messageBox.showWithTimer(90, 40, 2, 8);
            messageBox.setText("保存游戏!");
            messageBox.open();
        }
        // if messagebox is not visible try to handle key events

        if (messageBox.isVisible()) {
            // While a box is open the key goes only to the box; a return of 0 from the box closes
            // it further down.
            option = messageBox.handleKey(pendingKey);
        } else {
            option = handleKey(pendingKey);
        }

        // Consumes the key so the same press is not acted on again at the next update.
        pendingKey = 5000;

        // handle menu options
        if (!messageBox.isVisible()) {
            // Any negative option is treated as 0, meaning no action.
            if (option < 0) {
                option = 0;
            }
            switch (option) {
                case 1:
                    // Marks this box as the statistics box, so drawStatistics paints over it
                    // below.
                    statisticsShown = true;
                    GameProgress.saveProgress();
                    messageBox.show(120, 100, 1);
                    messageBox.setText("");
                    messageBox.open();
                    break;
                case 2:
                    musicPlayer.stop();
                    GameProgress.mode = 2;
                    // Leaves the screen with mode 2; returning here skips the draw calls for this
                    // update.
                    setValue(77);
                    return;
                case 3:
                    musicPlayer.stop();
                    GameCanvas.stageRequested = true;
                    // The third entry raises a stage request and leaves with value 0 instead of
                    // 77.
                    setValue(0);
                    return;
                case 7:
                    // Help box: clearing the flag keeps drawStatistics off even while the cursor
                    // is on entry 11. subText stays null for an entry outside 10–12.
                    statisticsShown = false;
                    switch (getCursorState()) {
                        case 10:
                            subText = "预定.获得奖金和红利.";
                            break;
                        case 11:
                            subText = "数据初始化.";
                            break;
                        case 12:
                            subText = "数据释放.";
                            break;
                    }
                    messageBox.show(120, 120, 1);
                    messageBox.setText(subText);
                    messageBox.open();
                    break;
            }
        } else if (option == 0) {
            // Any 0 from the open box closes it, whether that box is the save notice, the
            // statistics box or a help box.
            messageBox.close();
        }

        // draw menu and text
        drawScreen();
        animateCursor();
        messageBox.draw();

        // For the statistics entry, handleKey returns 1, and case 1 opens a box with empty text.
        // That box is the backdrop that drawStatistics paints over; the entry's help box is not.
        if (messageBox.isVisible() && getCursorState() == 11 && statisticsShown) {
            drawStatistics();
        }

        setLimit(10);
    }

    /**
     * Update for frame 1, the upgrade list. Option 4 opens a box chosen by getUpgradeState: a
     * confirm box if the item can be bought, otherwise a timed notice for the cap or for lack of
     * cash. Option 8 opens the item's help text.
     */
    private void updateUpgrade() {
        int input = 0;
        int option = 0;
        if (messageBox.isVisible()) {
            option = messageBox.handleKey(pendingKey);
        } else {
            option = handleKey(pendingKey);
        }

        pendingKey = 5000;
        int upgradeState = getUpgradeState();

        if (!messageBox.isVisible()) {
            if (option == 4) {
                if (upgradeState == 2) {
                    // Confirm boxes use dialog type 0 and help boxes type 1; the getDialogType()
                    // == 0 test below is how a purchase is told apart from merely closing a box.
                    messageBox.show(90, 80, 0);
                    messageBox.setText("你想要升级吗?");
                } else if (upgradeState == 1) {
                    messageBox.showWithTimer(90, 80, 2, 10);
                    messageBox.setText("你不能升级.");
                } else {
                    messageBox.showWithTimer(90, 60, 2, 10);
                    messageBox.setText("现金不足.");
                }
                messageBox.open();
            } else if (option == 8) {
                String subText = null;
                switch (getCursorState()) {
                    case 200:
                        subText = "增加一次擦拭机会.";
                        break;
                    case 201:
                        subText = "增加洗涤液数量.";
                        break;
                    case 202:
                        subText = "增加每次处理盘子数量.";
                        break;
                    case 203:
                        subText = "增加移动盘子的速度.";
                        break;
                    case 204:
                        subText = "盘子排成一行.";
                        break;
                    case 205:
                        subText = "自动喷雾的洗涤液.";
                        break;
                    case 206:
                        subText = "自动淋水器.";
                        break;
                }
                messageBox.show(120, 100, 1);
                messageBox.setText(subText);
                messageBox.open();
            }
        } else if (option == 0) {
            // Only the confirm box buys; notice and help boxes are just closed. The purchase does
            // not recheck the price or the cap, so it relies on getUpgradeState having returned 2
            // when the box opened. The cursor cannot move meanwhile, because keys go only to the
            // open box.
            if (messageBox.getDialogType() == 0) {
                int amount = 0;
                switch (getCursorState()) {
                    case 200:
                        // The price is read at the current level before the level rises, so the
                        // table index equals the number of levels already owned. For example, at
                        // handItemLevel 3 this charges HAND_ITEM_PRICES[3] and leaves the level at
                        // 4.
                        amount = LevelTable.HAND_ITEM_PRICES[GameProgress.handItemLevel];
                        ++GameProgress.handItemLevel;
                        break;
                    case 201:
                        amount = LevelTable.SOAP_PRICES[GameProgress.soapLevel];
                        ++GameProgress.soapLevel;
                        break;
                    case 202:
                        amount = LevelTable.QUEUE_PRICES[GameProgress.queueLevel];
                        ++GameProgress.queueLevel;
                        break;
                    case 203:
                        amount = LevelTable.STACK_PRICES[GameProgress.stackLevel];
                        ++GameProgress.stackLevel;
                        break;
                    case 204:
                        amount = LevelTable.GOAL_PRICES[0];
                        GameProgress.goalDone[0] = true;
                        break;
                    case 205:
                        amount = LevelTable.GOAL_PRICES[1];
                        GameProgress.goalDone[1] = true;
                        break;
                    case 206:
                        amount = LevelTable.GOAL_PRICES[2];
                        GameProgress.goalDone[2] = true;
                        break;
                }
                // getUpgradeState accepts money equal to the price, so money can reach exactly 0
                // here.
                GameProgress.money -= amount;
                // Moves the cursor to the pip for the new level, or past the row once the cap is
                // reached.
                refreshCursor();
                try {
                    // Blocks this update for 1.3 seconds before the music stops and the game
                    // saves; the box closes and the screen redraws only after this pause.
                    Thread.sleep(1300);
                } catch (Exception e) {
                }

                musicPlayer.stop();
                saveGame();
            }
            messageBox.close();
        } else if (option == 1) {
            // Option 1 from a box means cancel.
            messageBox.close();
        }

        drawScreen();
        animateCursor();
        messageBox.draw();

        setLimit(10);
    }

    /**
     * Update for frame 3, the task test. When GameProgress.level is 8 or more, menu keys are
     * ignored and no cursor is drawn, which matches drawTask showing only the judge picture in
     * that case. Confirming the test sets mode 1 and leaves the screen.
     */
    private void updateChallenge() {
        int option = 0;
        // Nine labels indexed by rank + 1, so rank must stay within 0–7 whenever the test is
        // refused.
        final String[] levelNames = {"级别 10", "级别 5", "部分 1", "部分 10", "钳子", "力量", "斗士", "小霸主", "霸主"};

        if (messageBox.isVisible()) {
            option = messageBox.handleKey(pendingKey);
        } else if (GameProgress.level < 8) {
            option = handleKey(pendingKey);
        }

        pendingKey = 5000;

        if (!messageBox.isVisible()) {
            if (option == 5) {
                // The test is allowed once rank has reached level. For example, rank 2 with level
                // 2 opens the confirm box, while rank 1 with level 2 shows levelNames[2].
                if (GameProgress.rank >= GameProgress.level) {
                    messageBox.show(100, 50, 0);
                    messageBox.setText("想要升级测试吗?");
                } else {
                    messageBox.showWithTimer(110, 50, 2, 10);
                    String text = new StringBuffer().append(levelNames[(GameProgress.rank + 1)]).append("挑战百分比.").toString();
                    messageBox.setText(text);
                }
                messageBox.open();
            } else if (option == 9) {
                messageBox.show(120, 100, 1);
                messageBox.setText("当擦洗盘子得到满意的时候，你将会升级，并且红利会上升.");
                messageBox.open();
            }
        } else if (option == 0) {
            messageBox.close();
            // This is set for every box closed with 0, not only the confirm box; attachGraphics
            // clears it at the next update.
            GameCanvas.stageRequested = true;
            if (messageBox.getDialogType() == 0) {
                musicPlayer.stop();
                GameProgress.mode = 1;
                setValue(77);
                return;
            }
        } else if (option == 1) {
            messageBox.close();
        }

        drawScreen();
        if (GameProgress.level < 8) {
            animateCursor();
        }

        messageBox.draw();
        setLimit(10);
    }

    /**
     * Update for frame 4. Entry 300 shows the LevelTable.DESCRIPTIONS text for the current rank,
     * and entry 301 offers the challenge. The confirm box (dialog type 0) goes ahead on 0 and
     * cancels on 1; other boxes simply close on 0.
     */
    private void updateBoss() {
        int option = 0;
        if (messageBox.isVisible()) {
            option = messageBox.handleKey(pendingKey);
        } else {
            option = handleKey(pendingKey);
        }
        pendingKey = 5000;

        if (!messageBox.isVisible()) {
            if (option == 6) {
                if (getCursorState() == 300) {
                    messageBox.show(100, 100, 1);
                    messageBox.setText(LevelTable.DESCRIPTIONS[GameProgress.rank]);
                    messageBox.open();
                } else if (getCursorState() == 301) {

                    // The fee must be strictly less than money. With a fee of 500 and money of 500
                    // the challenge is refused, unlike upgrades, where money equal to the price is
                    // enough.
                    if (LevelTable.CHALLENGE_FEES[GameProgress.rank] < GameProgress.money) {
                        messageBox.show(100, 50, 0);
                        messageBox.setText("想要挑战?");
                    } else {
                        messageBox.showWithTimer(90, 35, 2, 10);
                        messageBox.setText("金钱不足.");
                    }
                    messageBox.open();
                }
            } else if (option == 10) {
                messageBox.show(120, 100, 1);
                messageBox.setText("你击败某一级别的人，便能得到他的称号，最后的称号便是霸主.");
                messageBox.open();
            }
        } else if (messageBox.getDialogType() == 0) {
            if (option == 0) {
                messageBox.close();
                // Keys reach only the box while it is open, so the cursor still reads 301 if the
                // confirm box came from the challenge entry.
                if (getCursorState() == 301) {
                    musicPlayer.stop();
                    GameProgress.mode = 0;
                    // The boss fee is taken from money before leaving with mode 0.
                    GameProgress.money -= LevelTable.CHALLENGE_FEES[GameProgress.rank];
                    setValue(77);
                    return;
                }
            } else if (option == 1) {
                messageBox.close();
            }
        } else if (option == 0) {
            messageBox.close();
        }

        drawScreen();
        animateCursor();
        messageBox.draw();

        setLimit(10);
    }

    /**
     * Redraws the whole page on every update: tiled background, header strips, page title,
     * centered box, the frame's panel and finally the blinking side arrows. Frame 0 gets no panel
     * and no arrows.
     */
    private void drawScreen() {

        // Tiles 20 by 20 from the top-left; when the screen size is not a multiple of 20, the last
        // tiles extend past the right and bottom edges.
        for (int x = 0; x < width; x += 20) {
            for (int y = 0; y < height; y += 20) {
                patternImage.drawAt(x, y);
            }
        }

        Rect rect = new Rect(151, 0, 120, 13);

        // The scaled layout uses a wider and taller strip of 176 by 32.
        if (scaleMode == scale) {
            rect.setBounds(207, 0, 176, 32);
        }

        uiImage.drawInClip(rect, 10002, 20001);

        rect.height = 13;
        // Moves the clip to this page's title in textImage; the width stays at 120 or 176 from the
        // last setBounds. Frame 0 shares frame 2's title.
        switch (frame) {
            case 1:
                rect.y = 0;
                rect.x = 38;
                break;
            case 0:
            case 2:
                rect.y = 127;
                rect.x = 39;
                break;
            case 3:
                rect.y = 87;
                rect.x = 40;
                break;
            case 4:
                rect.y = 38;
                rect.x = 49;
                break;
        }

        textImage.drawInClip(rect, 10002, (scaleMode == originX) ? 2 : 20);
        rect.setBounds(31, 0, 120, 13);

        if (scaleMode == scale) {
            rect.setBounds(31, 0, 176, 32);
        }
        // The bottom strip is placed so it ends at y 208: at y 195 for the 13-pixel strip and y
        // 176 for the 32-pixel one.
        uiImage.drawInClip(rect, 10002, 208 - rect.height);
        boxImage.draw();

        // sides[0] and sides[1] mark whether a page exists to the left and to the right. onKey
        // keeps frame within 1–4, so frame 1 shows only the right arrow and frame 4 only the left.
        boolean[] sides = {false, false};
        switch (frame) {
            case 2:
                drawMoney();
                sides[0] = true;
                sides[1] = true;
                break;
            case 1:
                drawItemPanel();
                sides[1] = true;
                break;
            case 3:
                drawTask();
                sides[0] = true;
                sides[1] = true;
                break;
            case 4:
                drawChallengeInfo();
                sides[0] = true;
                break;
        }

        // The arrows blink: they are skipped when tick % 7 is 0, 1 or 2 and drawn when it is 3 to
        // 6.
        if (tick % 7 < 3) {
            return;
        }

        rect.setBounds(0, 0, 7, 20);

        // draw sides
        if (sides[0]) {
            arrowImage.drawInClip(rect, 1, 20002);
        }

        if (sides[1]) {
            rect.y = 7;
            arrowImage.drawInClip(rect, width - 8, 20002);
        }
    }

    /**
     * Draws the four upgrade rows as pips (10, 4, 4 and 3 of them, the same caps getUpgradeState
     * uses), three goal icons, and the price of the item under the cursor, all in a 96-by-68 panel
     * centered on screen.
     */
    private void drawItemPanel() {
        Rect rect;
        Point origin = new Point((width - 96) / 2, (height - 68) / 2);

        rect = new Rect(0, 0, 14, 14);
        int i = 0;
        // Blink cycle from the >2 test and the wrap at >3: animFrame 1 and 2 show owned pips
        // filled, 3 and 4 show every pip empty, and then the counter returns to 0.
        ++animFrame;

        sauceImage.drawInClip(rect, origin.x, origin.y);
        rect.setBounds(105, 0, 7, 8);
        for (; i < 10; ++i) {
            // rect.y is never reset inside the loop, so once i reaches the level every later pip
            // uses the empty row 98. For example, level 3 fills pips 0–2 only.
            if (i >= GameProgress.handItemLevel || animFrame > 2) {
                rect.y = 98;
            }
            sauceImage.drawInClip(rect, origin.x + 16 + i * 8, origin.y + 2);
        }
        rect.setBounds(28, 0, 14, 14);
        sauceImage.drawInClip(rect, origin.x, origin.y + 16);
        rect.setBounds(105, 0, 7, 8);
        for (i = 0; i < 4; ++i) {
            if (i >= GameProgress.soapLevel || animFrame > 2) {
                rect.y = 98;
            }
            sauceImage.drawInClip(rect, origin.x + 16 + i * 8, origin.y + 18);
        }

        rect.setBounds(14, 0, 14, 14);
        sauceImage.drawInClip(rect, origin.x + 49, origin.y + 15);
        rect.setBounds(105, 0, 7, 8);
        for (i = 0; i < 4; ++i) {
            if (i >= GameProgress.queueLevel || animFrame > 2) {
                rect.y = 98;
            }
            sauceImage.drawInClip(rect, origin.x + 64 + i * 8, origin.y + 18);
        }

        rect.setBounds(42, 0, 14, 14);
        sauceImage.drawInClip(rect, origin.x, origin.y + 32);
        rect.setBounds(105, 0, 7, 8);
        for (i = 0; i < 3; ++i) {
            if (i >= GameProgress.stackLevel || animFrame > 2) {
                rect.y = 98;
            }
            sauceImage.drawInClip(rect, origin.x + 16 + i * 8, origin.y + 34);
        }
        if (animFrame > 3) {
            animFrame = 0;
        }

        // draw goals
        rect.setBounds(56, 0, 14, 14);

        // goal 1
        if (GameProgress.goalDone[0]) {
            rect.y = 56;
        } else {
            rect.y = 112;
        }
        // Each goal icon has one source row when bought and another when not bought.
        sauceImage.drawInClip(rect, origin.x + 49, origin.y + 32);

        // goal 2
        if (GameProgress.goalDone[1]) {
            rect.y = 70;
        } else {
            rect.y = 140;
        }
        sauceImage.drawInClip(rect, origin.x + 49 + 16, origin.y + 32);

        // goal 3
        if (GameProgress.goalDone[2]) {
            rect.y = 84;
        } else {
            rect.y = 126;
        }
        sauceImage.drawInClip(rect, origin.x + 49 + 32, origin.y + 32);

        // amount selects the caption drawn below. Above 0 shows the price and the current money, 0
        // (a zero price-table entry) shows the caption at x 137, and -1 (goal already bought)
        // shows the one at x 96.
        int amount = 0;
        switch (getCursorState()) {
            case 200:
                // At the cap these tables are read at index handItemLevel=10, soapLevel=4, queueLevel=4 or
                // stackLevel=3. So each table needs an entry at that index.
                amount = LevelTable.HAND_ITEM_PRICES[GameProgress.handItemLevel];
                break;
            case 201:
                amount = LevelTable.SOAP_PRICES[GameProgress.soapLevel];
                break;
            case 202:
                amount = LevelTable.QUEUE_PRICES[GameProgress.queueLevel];
                break;
            case 203:
                amount = LevelTable.STACK_PRICES[GameProgress.stackLevel];
                break;
            case 204:
                if (!GameProgress.goalDone[0]) {
                    amount = LevelTable.GOAL_PRICES[0];
                } else {
                    amount = -1;
                }
                break;
            case 205:
                if (!GameProgress.goalDone[1]) {
                    amount = LevelTable.GOAL_PRICES[1];
                } else {
                    amount = -1;
                }
                break;
            case 206:
                if (!GameProgress.goalDone[2]) {
                    amount = LevelTable.GOAL_PRICES[2];
                } else {
                    amount = -1;
                }
        }
        if (amount > 0) //draw selected item price and players current money
        {
            pointer.drawNumber(origin.x + 84, origin.y + 50, 0, 2, amount);
            rect.setBounds(159, 0, 9, 7);
            sauceImage.drawInClip(rect, origin.x + 86, origin.y + 50);
            pointer.drawNumber(origin.x + 84, origin.y + 58, 0, 2, GameProgress.money);
            rect.setBounds(159, 0, 9, 7);
            sauceImage.drawInClip(rect, origin.x + 86, origin.y + 58);
            rect.setBounds(213, 0, 21, 12);
            missionTextImage.drawInClip(rect, origin.x + 2, origin.y + 51);
            rect.setBounds(234, 0, 20, 12);
            missionTextImage.drawInClip(rect, origin.x + 2, origin.y + 59);
        } else if (amount == 0)
        {
            rect.setBounds(137, 0, 41, 12);
            missionTextImage.drawInClip(rect, 10002, origin.y + 57);
        } else // already bought
        {
            rect.setBounds(96, 0, 41, 12);
            missionTextImage.drawInClip(rect, 10002, origin.y + 57);
        }
    }

    /**
     * Shows the current task: a progress bar with level + 1 dots, the task number and label, and
     * then bonus, combo bonus and speed for this level beside the next. From level 8 on it draws
     * only the judge picture and returns before animFrame advances.
     */
    private void drawTask() {

        Rect rect = new Rect(0, 0, 31, 15);
        Point origin = new Point((width - 104) / 2, (height - 75) / 2 + 6);
        new Rect(origin.x + 40, 0, 54, 9);

        int index = 0;
        if (GameProgress.level > 7) {
            rect.setBounds(250, 0, 50, 60);
            judgeImage.drawInClip(rect, 10002, 20002);
            return;
        }
        ++animFrame;
        drawProgressBar(origin.x + 12, origin.y, GameProgress.level + 1);
        textWriter.setColor(Color.WHITE);
        // Task numbers count from 1, so level 0 reads 任务1.
        String task = new StringBuffer().append("任务").append(GameProgress.level + 1).toString();
        textWriter.drawAligned(origin.x + 48, origin.y, task);
        textWriter.drawAligned(10000, origin.y + 17, LevelTable.LABELS[GameProgress.level]);

        // Left column shows the current task row and right the next. Rows up to level + 1 = 8
        // are read, because level is at most 7 here.
        leftStats.loadRow(GameProgress.level, 2);
        rightStats.loadRow(GameProgress.level + 1, 2);

        // draw bonus
        rect.setBounds(0, 0, 26, 12);
        missionTextImage.drawInClip(rect, origin.x + 4, origin.y + 33);
        pointer.drawNumber(origin.x + 45, origin.y + 33, 0, 2, leftStats.bonus);
        pointer.drawNumber(origin.x + 88, origin.y + 33, 0, 2, rightStats.bonus);

        // draw comboBonus
        rect.setBounds(26, 0, 22, 12);
        missionTextImage.drawInClip(rect, origin.x + 4, origin.y + 44);
        pointer.drawNumber(origin.x + 45, origin.y + 44, 0, 2, leftStats.comboBonus);
        pointer.drawNumber(origin.x + 88, origin.y + 44, 0, 2, rightStats.comboBonus);
        rect.setBounds(159, 0, 9, 7);
        sauceImage.drawInClip(rect, origin.x + 91, origin.y + 44);

        // draw speed
        rect.setBounds(48, 0, 14, 12);
        missionTextImage.drawInClip(rect, origin.x + 4, origin.y + 55);
        pointer.drawNumber(origin.x + 45, origin.y + 55, 0, 2, leftStats.speed);
        pointer.drawNumber(origin.x + 88, origin.y + 55, 0, 2, rightStats.speed);
        rect.setBounds(159, 0, 9, 7);
        sauceImage.drawInClip(rect, origin.x + 91, origin.y + 55);

        // draw arrows
        rect.setBounds(200, 0, 13, 12);
        missionTextImage.drawInClip(rect, origin.x + 47, origin.y + 33);
        missionTextImage.drawInClip(rect, origin.x + 47, origin.y + 44);
        missionTextImage.drawInClip(rect, origin.x + 47, origin.y + 55);
    }

    /**
     * Frame 4 panel: the opponent sprite, the title at row 15 * (rank + 1), which is the row after
     * the current title that drawMoney shows at 15 * rank, and the challenge fee for the current
     * rank.
     */
    private void drawChallengeInfo() {
        Rect rect = new Rect(0, 15 * (GameProgress.rank + 1), 35, 15);
        Point origin = new Point((width - 104) / 2, (height - 75) / 2);
        Point textOrigin = new Point((width - 104) / 2, (height - 75) / 2);

        int index = 0;
        // Stage 27, which initOpponentSprite sets for rank 3, is drawn 5 pixels further left and
        // up than the other stages.
        if (opponentSprite.getStage() == 27) {
            opponentSprite.drawAt(origin.x + 37, origin.y + 8);
        } else {
            opponentSprite.drawAt(origin.x + 42, origin.y + 13);
        }

        textOrigin.x += 14;
        textOrigin.y += 8;
        titleImage.drawInClip(rect, textOrigin.x, textOrigin.y);

        textOrigin.x += 40;
        rect.setBounds((scaleMode == originX) ? 271 : 383, 0, 40, 15);
        uiImage.drawInClip(rect, textOrigin.x, textOrigin.y);
        rect.setBounds(192, 0, 0, 12);
        missionTextImage.drawInClip(rect, origin.x + 8, origin.y + 64);
        rect.setBounds(179, 0, 12, 7);
        sauceImage.drawInClip(rect, origin.x + 90, origin.y + 63);
        pointer.drawNumber(origin.x + 30, origin.y + 63, 0, 0, LevelTable.CHALLENGE_FEES[GameProgress.rank]);
        rect.setBounds(179, 0, 22, 12);
        missionTextImage.drawInClip(rect, origin.x + 15, origin.y + 30);
        rect.setBounds(67, 0, 29, 12);
        missionTextImage.drawInClip(rect, origin.x + 15, origin.y + 45);
    }

    /**
     * Frame 2 panel: a picture, the three menu captions, the visit count, the current rank's title
     * and the money.
     */
    private void drawMoney() {

        Rect rect = new Rect(286, 0, 104, 13);
        Point origin = new Point((width - 104) / 2, (height - 75) / 2);
        Point textOrigin = new Point(0, 0);

        magiImage.drawAt(origin.x + 3, origin.y + 4);

        //draw menu items		
        drawMenuText();

        // draw visit count
        textOrigin.setPosition((width - 104) / 2, (height - 75) / 2);
        textOrigin.x += 26;
        textOrigin.y += 6;
        pointer.drawNumber(textOrigin.x, textOrigin.y, 1, 2, GameProgress.visits);
        rect.setBounds(168, 0, 17, 10);
        sauceImage.drawInClip(rect, textOrigin.x + 2, textOrigin.y + 1);

        // draw level
        textOrigin.setPosition((width - 104) / 2, (height - 75) / 2);
        textOrigin.x += 65;
        textOrigin.y += 4;
        rect.setBounds(0, 15 * GameProgress.rank, 35, 15);
        titleImage.drawInClip(rect, textOrigin.x, textOrigin.y);

        rect.setBounds(98, 10, 7, 6);

        textOrigin.setPosition((width - 104) / 2, (height - 75) / 2);
        textOrigin.x += 65;
        textOrigin.y += 55;
        ++animFrame;
        if (animFrame > 4) {
            rect.y = 105;
            if (animFrame > 5) {
                animFrame = 0;
            }
        }

        // draw money
        textOrigin.setPosition((width - 104) / 2, (height - 75) / 2);
        textOrigin.x += 6;
        textOrigin.y += 20;
        rect.setBounds(159, 0, 9, 7);
        sauceImage.drawInClip(rect, textOrigin.x, textOrigin.y);
        pointer.drawNumber(textOrigin.x + 12, textOrigin.y, 0, 0, GameProgress.money);
    }

    /**
     * Draws the bar frame, then count dots 7 pixels apart in rows of four; after the fourth dot, x
     * steps back 28 and y moves down 6. For count 6 the dots sit at x + 1, 8, 15 and 22 on the
     * first row and at x + 1 and 8 on the second.
     */
    private void drawProgressBar(int x, int y, int count) {

        Rect barRect = new Rect(0, 0, 31, 15);
        Rect dotRect = new Rect(98, 8, 7, 6);

        // drawTask increments animFrame once before each call, so values 1–3 use source row 8 and
        // 4–6 use row 105, and 6 wraps to 0: three updates in one pose, three in the other.
        if (animFrame > 3) {
            dotRect.y = 105;
            if (animFrame > 5) {
                animFrame = 0;
            }
        }

        uiImage.drawInClip(barRect, x, y);

        ++x;
        ++y;

        for (int i = 0; i < count; ++i) {
            sauceImage.drawInClip(dotRect, x + i * 7, y);
            if (i == 3) {
                x -= 28;
                y += 6;
            }
        }
    }

    /**
     * Draws five GameProgress totals in a column 103 pixels to the right of the image's left edge,
     * roughly 13 pixels apart.
     */
    private void drawStatistics() {
        Point origin = new Point((width - 120) / 2 + 2, (height - 100) / 2 + 4);
        statisticsImage.drawAt(origin.x, origin.y);
        origin.x += 103;
        pointer.drawNumber(origin.x, origin.y + 20, 0, 2, GameProgress.bestEarning);
        pointer.drawNumber(origin.x, origin.y + 34, 0, 2, GameProgress.bestCombo);
        pointer.drawNumber(origin.x, origin.y + 47, 0, 2, GameProgress.totalDishes);
        pointer.drawNumber(origin.x, origin.y + 60, 0, 2, GameProgress.roundsPlayed);
        pointer.drawNumber(origin.x, origin.y + 73, 0, 2, GameProgress.itemsFound);
    }

    /**
     * Draws three captions 13 pixels apart at y + 33, 46 and 59, the same spacing moveCursorTo
     * uses for entries 10–12. textOrigin is the same object as origin, so the shift by 6 moves
     * both.
     */
    private void drawMenuText() {
        Rect rect = new Rect(0, 0, 35, 12);
        Point origin = new Point((width - 104) / 2, (height - 75) / 2);
        Point textOrigin = new Point(0, 0);
        textOrigin = origin;
        textOrigin.x += 6;
        menuTextImage.drawInClip(rect, textOrigin.x, textOrigin.y + 33);
        rect.y = 35;
        rect.x = 28;
        menuTextImage.drawInClip(rect, textOrigin.x, textOrigin.y + 46);
        rect.y = 63;
        rect.x = 19;
        menuTextImage.drawInClip(rect, textOrigin.x, textOrigin.y + 59);
    }

    /**
     * Maps rank 0–7 to a sprite stage; any other rank keeps stage 5, the same as rank 0.
     */
    private void initOpponentSprite() {
        opponentSprite = new StageSprite();
        int stage = 5;
        switch (GameProgress.rank) {
            case 0:
                stage = 5;
                break;
            case 1:
                stage = 13;
                break;
            case 2:
                stage = 17;
                break;
            case 3:
                stage = 27;
                break;
            case 4:
                stage = 29;
                break;
            case 5:
                stage = 23;
                break;
            case 6:
                stage = 19;
                break;
            case 7:
                stage = 21;
                break;
        }
        opponentSprite.setStage(stage);
    }

    /**
     * Returns 2 when the item under the cursor can be bought, 1 when it is capped, already bought
     * or the cursor is off the list, and 0 when it is open but costs more than GameProgress.money.
     * Money equal to the price counts as enough, so a price of 300 with money of 300 gives 2.
     */
    private int getUpgradeState() {
        int result = 1;
        switch (getCursorState()) {
            case 200:
                if (GameProgress.handItemLevel < 10) {
                    result = 2;
                }
                break;
            case 201:
                if (GameProgress.soapLevel < 4) {
                    result = 2;
                }
                break;
            case 202:
                if (GameProgress.queueLevel < 4) {
                    result = 2;
                }
                break;
            case 203:
                if (GameProgress.stackLevel < 3) {
                    result = 2;
                }
                break;
            case 204:
                if (!GameProgress.goalDone[0]) {
                    result = 2;
                }
                break;
            case 205:
                if (!GameProgress.goalDone[1]) {
                    result = 2;
                }
                break;
            case 206:
                if (!GameProgress.goalDone[2]) {
                    result = 2;
                }
        }
        // Prices are read only when result is 2, so a level at its cap is never used as a price
        // index here.
        if (result == 2) {
            switch (getCursorState()) {
                case 200:
                    if (LevelTable.HAND_ITEM_PRICES[GameProgress.handItemLevel] > GameProgress.money) {
                        result = 0;
                    }
                    break;
                case 201:
                    if (LevelTable.SOAP_PRICES[GameProgress.soapLevel] > GameProgress.money) {
                        result = 0;
                    }
                    break;
                case 202:
                    if (LevelTable.QUEUE_PRICES[GameProgress.queueLevel] > GameProgress.money) {
                        result = 0;
                    }
                    break;
                case 203:
                    if (LevelTable.STACK_PRICES[GameProgress.stackLevel] > GameProgress.money) {
                        result = 0;
                    }
                    break;
                case 204:
                    if (LevelTable.GOAL_PRICES[0] > GameProgress.money) {
                        result = 0;
                    }
                    break;
                case 205:
                    if (LevelTable.GOAL_PRICES[1] > GameProgress.money) {
                        result = 0;
                    }
                    break;
                case 206: {
                    if (LevelTable.GOAL_PRICES[2] > GameProgress.money) {
                        result = 0;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Parks the key for the next update and, when no box is open, flips pages right away on frames
     * 1–4. handleKey does not react to the left and right codes, so the parked copy does nothing
     * at the next update. Frame 0 ignores flipping.
     */
    public void onKey(int key) {
        pendingKey = 5000;
        // The key code waits in pendingKey until the next update passes it to handleKey. Each
        // update writes 5000 back, so a key is acted on only once.
        pendingKey = key;
        // While a box is open, page flipping is blocked and only the box gets the key.
        if (messageBox.isVisible()) {
            return;
        }

        if (frame == 2 || frame == 1 || frame == 3 || frame == 4) {
            if (key == -3 || key == Canvas.KEY_NUM4) {
                if (frame > 1) {
                    frame--;
                }
                // Runs even on the edge page, which puts the cursor back on that page's first
                // entry.
                selectMenu(frame);
            } else if (key == -4 || key == Canvas.KEY_NUM6) {
                if (frame < 4) {
                    frame++;
                }
                selectMenu(frame);
            }
        }
    }

    /**
     * Loads the cursor image and parks the cursor on entry 10 through selectMenu(2); loadImages
     * calls this before loading any other image.
     */
    public void initCursor() {
        cursorImage = new SpriteImage("/fingercursor.png");
        cursorRect = new Rect(0, 0, 14, 14);
        cursorPoint = new Point();
        System.gc();
        selectMenu(2);
    }

    /**
     * Puts the cursor on a page's first entry and restarts its animation; a menu value outside 1–4
     * leaves cursorState unchanged.
     */
    public void selectMenu(int menu) {
        cursorAnimTick = 0;
        switch (menu) {
            case 3:
                moveCursorTo(100);
                break;
            case 4:
                moveCursorTo(300);
                break;
            case 2:
                moveCursorTo(10);
                break;
            case 1:
                moveCursorTo(200);
                break;
        }
    }

    /**
     * Upgrade pips are 8 pixels apart, as in drawItemPanel. The cursor sits over the next pip to
     * buy and parks past the row at the cap. For example, width 176 gives baseX 81, and handItemLevel 3
     * puts x at 81 − 22 + 24 = 83.
     */
    private void moveCursorTo(int id) {
        // Positions are measured from a 14-pixel cursor centered horizontally and a point 70
        // pixels below the top of the centered 75-pixel panel.
        int baseX = (width - 14) / 2;
        int baseY = (height - 75) / 2 + 70;
        cursorState = id;
        switch (id) {
            case 200:
                if (GameProgress.handItemLevel < 10) {
                    cursorPoint.setPosition(baseX - 22 + GameProgress.handItemLevel * 8, baseY - 63);
                } else {
                    cursorPoint.setPosition(baseX - 22 + 72, baseY - 62);
                }
                break;
            case 201:
                if (GameProgress.soapLevel < 4) {
                    cursorPoint.setPosition(baseX - 22 + GameProgress.soapLevel * 8, baseY - 47);
                } else {
                    cursorPoint.setPosition(baseX - 22 + 24, baseY - 44);
                }
                break;
            case 202:
                if (GameProgress.queueLevel < 4) {
                    cursorPoint.setPosition(baseX + 26 + GameProgress.queueLevel * 8, baseY - 47);
                } else {
                    cursorPoint.setPosition(baseX + 26 + 24, baseY - 44);
                }
                break;
            case 203:
                if (GameProgress.stackLevel < 3) {
                    cursorPoint.setPosition(baseX - 22 + GameProgress.stackLevel * 8, baseY - 30);
                } else {
                    cursorPoint.setPosition(baseX - 22 + 16, baseY - 26);
                }
                break;
            case 204:
                cursorPoint.setPosition(baseX + 16, baseY - 30);
                break;
            case 205:
                cursorPoint.setPosition(baseX + 34, baseY - 30);
                break;
            case 206:
                cursorPoint.setPosition(baseX + 48, baseY - 30);
                break;
            // Entries 10–12 sit 13 pixels apart, the same spacing as the captions in drawMenuText.
            case 10:
                cursorPoint.setPosition(baseX - 5, baseY - 35);
                break;
            case 11:
                cursorPoint.setPosition(baseX - 5, baseY - 22);
                break;
            case 12:
                cursorPoint.setPosition(baseX - 5, baseY - 9);
                break;
            case 100:
                cursorPoint.setPosition(baseX - 8, baseY - 60);
                break;
            case 300:
                cursorPoint.setPosition(baseX - 17, baseY - 40);
                break;
            case 301:
                cursorPoint.setPosition(baseX, baseY - 25);
                break;
        }
    }

    /**
     * Pose cycle: cursorAnimTick 1–3 uses row 0 and 4–7 uses row 14, then the tick wraps after 7,
     * giving three updates in the first pose and four in the second.
     */
    public void animateCursor() {
        ++cursorAnimTick;
        if (cursorAnimTick < 4) {
            cursorRect.y = 0;
        } else {
            cursorRect.y = 14;
        }
        cursorImage.drawInClip(cursorRect, cursorPoint.x, cursorPoint.y);
        if (cursorAnimTick > 6) {
            cursorAnimTick = 0;
        }
    }

    public int getCursorState() {
        return cursorState;
    }

    /**
     * Recomputes the position of the current entry; needed after a purchase changes a level that
     * moveCursorTo reads.
     */
    public void refreshCursor() {
        moveCursorTo(cursorState);
    }

    /**
     * Turns the parked key into a menu action: 1 shows statistics, 2 leaves from the first save
     * entry, 4 and 8 buy or explain an upgrade, 5 and 9 start or explain the test, 6 and 10 pick
     * or explain a boss entry, and 7 explains a save entry. 0 means no action. Key 5000 means no
     * key is waiting.
     */
    public int handleKey(int key) {
        if (key == 5000) {
            return 0;
        }

        // save menu keys
        switch (cursorState) {
            case 10:
                if (key == -2 || key == Canvas.KEY_NUM8) {
                    moveCursorTo(11);
                } else if (key == -6 || key == -5 || key == Canvas.KEY_NUM5) {
                    // Raises the stage request that updateSaveMenu's case 2 then leaves with.
                    GameCanvas.stageRequested = true;
                    return 2;
                } else if (key == Canvas.KEY_POUND) {
                    return 7;
                }
                break;
            case 11:
                if (key == -1 || key == Canvas.KEY_NUM2) {
                    moveCursorTo(10);
                } else if (key == -2 || key == Canvas.KEY_NUM8) {
                    moveCursorTo(12);
                } else if (key == -5 || key == Canvas.KEY_NUM5) {
                    return 1;
                } else if (key == Canvas.KEY_POUND) {
                    return 7;
                }
                break;
            case 12:
                if (key == -1 || key == Canvas.KEY_NUM2) {
                    moveCursorTo(11);
                } else if (key == -5 || key == -6 || key == Canvas.KEY_NUM5) {
                    // The third save entry goes back to the title (updateSaveMenu's case 3).
                    GameCanvas.redrawRequested = true;
                    return 3;
                } else if (key == Canvas.KEY_POUND) {
                    return 7;
                }
                break;
        }

        // cursorState 10–12 matches none of these branches, so those entries end at return 0
        // below. The 200–206 list stops at its ends: up does nothing at 200 and down nothing at
        // 206, because the range tests fail.
        if (cursorState == 100) {
            if (key == -5 || key == Canvas.KEY_NUM5) {
                return 5;
            } else if (key == Canvas.KEY_POUND) {
                return 9;
            }
        } else if (cursorState > 200 && cursorState <= 206
                && (key == -1 || key == Canvas.KEY_NUM2)) {
            --cursorState;
            moveCursorTo(cursorState);
        } else if (cursorState >= 200 && cursorState < 206
                && (key == -2 || key == Canvas.KEY_NUM8)) {
            ++cursorState;
            moveCursorTo(cursorState);
        } else if (cursorState >= 200 && cursorState <= 206
                && (key == -5 || key == Canvas.KEY_NUM5)) {
            return 4;
        } else if (cursorState >= 200 && cursorState <= 206 && key == Canvas.KEY_POUND) {
            return 8;
        } else if (cursorState == 300) {
            // Entries 300 and 301 form a two-entry list: down moves from 300 and up moves from
            // 301.
            if (key == -2 || key == Canvas.KEY_NUM8) {
                cursorState = 301;
                moveCursorTo(cursorState);
            } else if (key == -5 || key == Canvas.KEY_NUM5) {
                return 6;
            } else if (key == Canvas.KEY_POUND) {
                return 10;
            }
        } else if (cursorState == 301) {
            if (key == -1 || key == Canvas.KEY_NUM2) {
                cursorState = 300;
                moveCursorTo(cursorState);
            } else if (key == -5 || key == Canvas.KEY_NUM5) {
                return 6;
            } else if (key == Canvas.KEY_POUND) {
                return 10;
            }
        }
        return 0;
    }
}
