package app.battle;

public abstract class SceneRenderer {

    private static final int ACTION_TARGET_PLAYER = 12624;
    private static final int ACTION_CONTROL = 12625;
    /**
     * Positions are 16.16 fixed point. Each far or near offset is its mid offset moved by
     * SPRITE_OVERLAP_NEAR (100 whole units): 31457280 + 6553600 = 38010880, and -655360 - 6553600
     * = -7208960.
     */
    private static final int SPRITE_OVERLAP_NEAR = 6553600;
    private static final int SPRITE_OFFSET_RIGHT_MID = 31457280;
    private static final int SPRITE_OFFSET_RIGHT_FAR = 38010880;
    private static final int SPRITE_OFFSET_LEFT_MID = -655360;
    private static final int SPRITE_OFFSET_LEFT_NEAR = -7208960;
    private static final int ACTION_DELIVER_1 = 630;
    private static final int ACTION_PROGRESS_COUNTDOWN = 666;
    private static final int ACTION_ALLOCATE_SPRITE = 668;
    private static final int ACTION_INPUT_LOOP = 670;
    private static final int ACTION_INPUT_DONE = 671;
    private static final int ACTION_INIT_5 = 672;

    static int activeMask;
    static int counter;
    static int dialogKind;
    static int dragSpeed;
    static int[] dragFramesPerPlayer;
    static int baseX;
    static int originX;
    static int[] prevX;
    static int moveCounter;
    static int[] moveCounters;
    static int gaugeStep;
    static int[] lastAction2;
    static int focusRow;
    static int[] actionId;
    static int offsetY;
    static int lastSelection;
    static int hoverIndex;
    static int cityCount;
    static int resultCode;
    static int pageIndex;
    static byte mode2;
    static long timestamp;
    static String charsetName;
    static boolean paused;
    static byte[] saveData;
    static PackEntry[] cellPool;
    static boolean[] slotFlags;
    static int[] actorFlags;
    static int lastInputResult;
    static int pendingAction2;
    static int[] moveStartX;
    static int[] moveSpeedX;
    static int[] posX;
    static int[] menuStates;
    static int gameMode;
    static int activeSide;
    static int focusPlayer;
    static int timeRemaining;
    static int[] expectedTiles;
    static int inputFlags2;
    static int touchState;
    static int redLevel;
    static int[] readyFlags;
    static int greenLevel;
    static int blueLevel;
    static int rowIndex;
    static PackEntry currentFrame;
    static PackEntry[] buttons2;
    static byte[][] deltaBuffers;
    static int[] touchDown;
    static int[] touchX;
    static int[] touchY;
    static int timer;
    static int autoFill;
    static int[] activeCells;
    static int[] playerScores2;
    static int zoneIndex;
    static PackEntry[] units;
    static boolean[] enabled;
    static int distanceApart;
    static boolean animating;
    static byte[] cellState;
    static int colIndex;
    static byte[] carry;
    static boolean pendingFlag;
    static boolean[] blocked;
    static int elapsed;
    static int delay;
    static int statusFlags;
    static boolean gameOver;
    static int globalPageIndex;
    static int[] aiWeights;
    static int[] costs;
    static int layerIndex;
    GlTexture board;
    PacLoader dataTable;
    public AppState canvas;
    PacLoader[] layers;
    short[] shortTable;

    // Advances the scene state machine by one step for the given state.
    public final void runState3(AppState ctx, int action) {
        switch (action) {
            case 630: /* ACTION_DELIVER_1 */ {
                int playerSlot = activeSide;
                int friendlySlot = 1 - activeSide;
                // -1 clears both per-side latches, which 631 compares against unit ids.
                this.currentFrame.values[0] = -1;
                this.currentFrame.values[1] = -1;
                // Tables are laid out as offsets[t] + lengths[t] * row + column. The expected tile
                // comes from layer slot + 3, table 34, row 0, column 0.
                expectedTiles[playerSlot] = this.layers[playerSlot + 3].header[this.layers[playerSlot + 3].offsets[34] + this.layers[playerSlot + 3].lengths[34] * 0 + 0];
                expectedTiles[friendlySlot] = this.layers[friendlySlot + 3].header[this.layers[friendlySlot + 3].offsets[34] + this.layers[friendlySlot + 3].lengths[34] * 0 + 0];
                currentFrame.height = 631;
                currentFrame.width = 0;
                break;
            }

            case 631: {
                int playerSlot = activeSide;
                int friendlySlot = 1 - activeSide;
                // A contest starts only when all of these hold: both units and payloads exist, bit
                // 0 of inputFlags2 (the busy latch set below) is clear, autoFill is positive,
                // neither unit's unitId equals the value latched in values[0]/[1], and in gameMode
                // 2 menuStates[2] is 0. If any check fails, the state stays at 631.
                if (!(this.units[0] != null && this.units[1] != null
                        && this.units[0].payload != null && this.units[1].payload != null
                        && (inputFlags2 & 1) == 0
                        && this.autoFill > 0
                        && this.currentFrame.values[0] != this.units[playerSlot].payload.unitId
                        && this.currentFrame.values[1] != this.units[friendlySlot].payload.unitId
                        && (gameMode != 2 || this.menuStates[2] == 0))) {
                    break;
                }
                // The latch is cleared and then set to the matching unit's unitId. That unit
                // cannot restart a contest until its unitId changes.
                this.currentFrame.values[0] = -1;
                this.currentFrame.values[1] = -1;
                // In gameMode 8 both sides are tested one after the other. When both match and
                // both canAttack calls pass, the second block's state 632 overrides the 636 set by
                // the first.
                if (gameMode == 8) {
                    if (this.units[playerSlot].payload.unitId == this.expectedTiles[playerSlot]) {
                        this.cellState[0] = 0;
                        this.cellState[1] = 0;
                        this.currentFrame.values[0] = this.units[playerSlot].payload.unitId;
                        if (this.canAttack(1, friendlySlot)) {
                            this.pendingAction2 = 1;
                            inputFlags2 |= 1;
                            this.carry[1] = 0;
                            this.currentFrame.values[20] = 0;
                            this.activeCells[0] = playerSlot;
                            this.activeCells[1] = friendlySlot;
                            currentFrame.height = 636;
                            currentFrame.width = 0;
                        }
                    }
                    if (this.units[friendlySlot].payload.unitId == this.expectedTiles[friendlySlot]) {
                        this.cellState[0] = 0;
                        this.cellState[1] = 0;
                        this.currentFrame.values[1] = this.units[friendlySlot].payload.unitId;
                        if (this.canAttack(1, playerSlot)) {
                            this.activeCells[0] = friendlySlot;
                            this.activeCells[1] = playerSlot;
                            this.carry[1] = 0;
                            this.currentFrame.values[20] = 0;
                            this.lastInputResult = 0;
                            queueCommand(ctx, ACTION_TARGET_PLAYER, ACTION_TARGET_PLAYER);
                            final PackEntry cell = allocateSprite(ACTION_INPUT_LOOP, ACTION_TARGET_PLAYER);
                            // Picks one of four mark patterns in table 146 for state 670. Java's %
                            // keeps the sign, so the result is 0..3 only while costs[0] is
                            // non-negative.
                            cell.values[0] = this.costs[0] % 4;
                            this.pendingAction2 = 1;
                            inputFlags2 |= 1;
                            currentFrame.height = 632;
                            currentFrame.width = 0;
                            dispatchKind(ctx, currentFrame.height);
                        }
                    }
                } else {
                    // Outside gameMode 8, a player match that passes canAttack jumps straight to
                    // 641 and the friendly check is skipped.
                    if (this.units[playerSlot].payload.unitId == this.expectedTiles[playerSlot]) {
                        currentFrame.values[0] = this.units[playerSlot].payload.unitId;
                        if (this.canAttack(0, friendlySlot)) {
                            this.pendingAction2 = 1;
                            this.activeCells[0] = playerSlot;
                            this.activeCells[1] = friendlySlot;
                            currentFrame.height = 641;
                            currentFrame.width = 0;
                            inputFlags2 |= 1;
                            dispatchKind(ctx, currentFrame.height);
                            break;
                        }
                    }
                    if (this.units[friendlySlot].payload.unitId == this.expectedTiles[friendlySlot]) {
                        currentFrame.values[1] = this.units[friendlySlot].payload.unitId;
                        if (this.canAttack(1, playerSlot)) {
                            this.activeCells[0] = playerSlot;
                            this.activeCells[1] = friendlySlot;
                            currentFrame.values[20] = 0;
                            this.lastInputResult = 0;
                            queueCommand(ctx, ACTION_TARGET_PLAYER, ACTION_TARGET_PLAYER);
                            final PackEntry cell = allocateSprite(ACTION_INPUT_LOOP, ACTION_TARGET_PLAYER);
                            cell.values[0] = this.costs[0] % 4;
                            this.pendingAction2 = 1;
                            inputFlags2 |= 1;
                            currentFrame.height = 632;
                            currentFrame.width = 0;
                            dispatchKind(ctx, currentFrame.height);
                        }
                    }
                }
                break;
            }

            case 632: {
                ++this.currentFrame.values[20];
                // The contest fails once values[20] reaches 110 without success, or at once when
                // 671 reports a wrong mark (-1). A success reported on the same step as the
                // timeout still wins.
                if ((110 <= this.currentFrame.values[20] && this.lastInputResult != 1) || this.lastInputResult == -1) {
                    queueCommand(ctx, ACTION_TARGET_PLAYER, 12632);
                    this.pendingAction2 = 0;
                    // -2 clears only bit 0, the busy latch, so 631 can start a new contest.
                    inputFlags2 &= -2;
                    this.gameOver = true;
                    this.mode2 = 1;
                    currentFrame.height = 631;
                    currentFrame.width = 0;
                    break;
                }
                if (this.lastInputResult == 1) {
                    queueCommand(ctx, ACTION_TARGET_PLAYER, ACTION_TARGET_PLAYER);
                    currentFrame.height = 633;
                    currentFrame.width = 0;
                    dispatchKind(ctx, currentFrame.height);
                }
                break;
            }
            case 633: {
                final int playerSlot = activeSide;
                final int friendlySlot = 1 - activeSide;
                // values[20] keeps counting from where 632 left it, so the outcome waits for the
                // same 110-step mark even after an early success.
                if (110 <= this.currentFrame.values[20]) {
                    queueCommand(ctx, 13632, 13633);
                    currentFrame.values[2] = -1;
                    currentFrame.values[3] = -1;
                    if (gameMode == 8) {
                        this.gameOver = true;
                        this.mode2 = 2;
                        this.cellState[playerSlot] = 2;
                        currentFrame.height = 637;
                        currentFrame.width = 0;
                        dispatchKind(ctx, currentFrame.height);
                    } else {
                        // The sprite gets the smaller remaining health (maxHealth - damage) less
                        // 10; e.g. 80 and 45 give 35.
                        int hp0 = this.units[0].payload.maxHealth - this.units[0].payload.damage;
                        final int hp1 = this.units[1].payload.maxHealth - this.units[1].payload.damage;
                        if (hp0 > hp1) hp0 = hp1;
                        addSpriteBasic(ctx, ACTION_TARGET_PLAYER, 5, 143, hp0 - 10, 0, 0, 0);
                        this.focusPlayer = friendlySlot;
                        this.units[friendlySlot].height = 437;
                        this.units[playerSlot].height = 429;
                        this.delay = 0;
                        currentFrame.height = 634;
                        currentFrame.width = 0;
                    }
                }
                final int[] values = this.currentFrame.values;
                final int n = 20;
                ++values[n];
                break;
            }
            case 634: {
                // Waits for bit 0x2 of unit 1's payload status before focus passes to unit 0. State
                // 635 then waits for the same bit on unit 0.
                if ((this.units[1].payload.status & 0x2) != 0x0) {
                    this.units[1].height = 429;
                    this.focusPlayer = 0;
                    pushSegment(0, 100);
                    this.units[0].height = 432;
                    currentFrame.height = 635;
                    currentFrame.width = 0;
                    break;
                }
                break;
            }
            case 635: {
                if ((this.units[0].payload.status & 0x2) != 0x0) {
                    this.units[0].height = 429;
                    this.units[1].height = 429;
                    if (gameMode == 8) {
                        currentFrame.height = 638;
                        currentFrame.width = 0;
                        dispatchKind(ctx, currentFrame.height);
                    } else {
                        currentFrame.height = 648;
                        currentFrame.width = 0;
                    }
                    break;
                }
                break;
            }
            case 636: {
                final int playerSlot = activeCells[1];
                // activeCells[1] is the side under attack. cellState 1 releases the latch and
                // returns to 631, 2 ends the round, and any other value keeps waiting.
                if (this.cellState[playerSlot] == 1) {
                    inputFlags2 &= -2;
                    this.pendingAction2 = 0;
                    currentFrame.height = 631;
                    currentFrame.width = 0;
                    break;
                }
                if (this.cellState[playerSlot] == 2) {
                    this.gameOver = true;
                    this.mode2 = 2;
                    currentFrame.height = 637;
                    currentFrame.width = 0;
                    dispatchKind(ctx, currentFrame.height);
                    break;
                }
                break;
            }
            case 637: {
                final int playerCell = activeCells[0];
                final int targetCell = activeCells[1];
                // carry[0] is rewritten on every waiting step. Both sides' deltaBuffers[..][0]
                // must reach 2 before their first three entries and cellState are reset.
                this.carry[0] = 2;
                if (this.deltaBuffers[playerCell][0] != 2 || this.deltaBuffers[targetCell][0] != 2) {
                    break;
                }
                this.deltaBuffers[playerCell][0] = 0;
                this.deltaBuffers[playerCell][1] = 0;
                this.deltaBuffers[playerCell][2] = 0;
                this.deltaBuffers[targetCell][0] = 0;
                this.deltaBuffers[targetCell][1] = 0;
                this.deltaBuffers[targetCell][2] = 0;
                this.cellState[playerCell] = 0;
                this.cellState[targetCell] = 0;
                currentFrame.height = 640;
                currentFrame.width = 0;
                dispatchKind(ctx, currentFrame.height);
                break;
            }
            case 640: {
                final int playerSlot = activeCells[0];
                final int friendlySlot = activeCells[1];
                queueCommand(ctx, 13632, 13633);
                this.animating = false;
                // Same health minimum as 633. States 640 and 641 differ only in the acting unit's
                // height (437 vs 433).
                int hp0 = this.units[playerSlot].payload.maxHealth - this.units[playerSlot].payload.damage;
                final int hp1 = this.units[friendlySlot].payload.maxHealth - this.units[friendlySlot].payload.damage;
                if (hp0 > hp1) hp0 = hp1;
                addSpriteBasic(ctx, ACTION_TARGET_PLAYER, 5, 143, hp0 - 10, 0, 0, 0);
                this.currentFrame.values[2] = -1;
                this.currentFrame.values[3] = -1;
                this.units[friendlySlot].height = 429;
                this.focusPlayer = playerSlot;
                this.units[playerSlot].height = 437;
                currentFrame.height = 642;
                currentFrame.width = 0;
                break;
            }
            case 641: {
                final int playerSlot = activeCells[0];
                final int friendlySlot = activeCells[1];
                queueCommand(ctx, 13632, 13633);
                this.animating = false;
                int hp0 = this.units[playerSlot].payload.maxHealth - this.units[playerSlot].payload.damage;
                final int hp1 = this.units[friendlySlot].payload.maxHealth - this.units[friendlySlot].payload.damage;
                if (hp0 > hp1) hp0 = hp1;
                addSpriteBasic(ctx, ACTION_TARGET_PLAYER, 5, 143, hp0 - 10, 0, 0, 0);
                this.currentFrame.values[2] = -1;
                this.currentFrame.values[3] = -1;
                this.units[friendlySlot].height = 429;
                this.focusPlayer = playerSlot;
                this.units[playerSlot].height = 433;
                currentFrame.height = 642;
                currentFrame.width = 0;
                break;
            }
            case 642: {
                final int playerSlot = activeCells[0];
                final int friendlySlot = activeCells[1];
                // Same flag wait as 634, first on the acting cell and then, in 643, on the target.
                if ((this.units[playerSlot].payload.status & 0x2) != 0x0) {
                    queueCommand(ctx, 13632, 13633);
                    this.focusPlayer = friendlySlot;
                    this.units[friendlySlot].height = 432;
                    this.pendingAction2 = 1;
                    pushSegment(friendlySlot, 100);
                    this.units[playerSlot].height = 429;
                    currentFrame.height = 643;
                    currentFrame.width = 0;
                    break;
                }
                break;
            }
            case 643: {
                final int friendlySlot2 = activeCells[1];
                if ((this.units[friendlySlot2].payload.status & 0x2) != 0x0) {
                    this.units[friendlySlot2].height = 429;
                    currentFrame.height = 648;
                    currentFrame.width = 0;
                }
                break;
            }
            case 644: {
                final int cx = currentFrame.offsetX;
                // -1 makes the first comparison in 645 differ for any score other than -1, so the
                // bar is drawn at once.
                currentFrame.values[0] = -1;
                final int paramCX = cx + 1;
                final int paramCY = 4096;
                final int styleWord = 0;
                final int variantIdx = 205;
                final int frameNum = 0;
                final int paramW = 9109504;
                final int paramH = 13041664;
                final int cellPayload = 0;
                final int imgSpreadW = 0, imgSpreadH = 0, imgFullFlag = 0;
                final int wScale = 13172736, hScale = 655360;
                addSpriteFull(ctx, paramCX, paramCY, styleWord, variantIdx, frameNum, paramW, paramH, cellPayload, imgSpreadW, imgSpreadH, imgFullFlag, 0, 0, wScale, hScale);
                currentFrame.height = 645;
                currentFrame.width = 0;
                break;
            }
            case 645: {
                final int playerCell = activeSide;
                final int cx2 = currentFrame.offsetX + 2;
                // Redraws only when the active side's score has changed since the last draw.
                if (currentFrame.values[0] != this.playerScores2[playerCell]) {
                    currentFrame.values[0] = this.playerScores2[playerCell];
                    // Maps a score of 0..100 to a width of 0..200; e.g. 50 gives 100.
                    final int width = this.currentFrame.values[0] * 200 / 100;
                    final int cy2 = cx2;
                    final int cx3 = cx2;
                    queueCommand(ctx, cx3, cy2);
                    if (this.activeCells[playerCell] == 0) {
                        final int cx4 = cx2;
                        final int cy3 = 4096;
                        final int styleWord2 = 16711680;
                        final int variantIdx2 = 206;
                        final int frameNum2 = 0;
                        final int paramW3 = 9175040;
                        final int paramH3 = 13107200;
                        final int cellPayload2 = 0;
                        final int variantIdx3 = 0;
                        final int frameNum3 = 0;
                        final int paramW4 = 0;
                        final int paramH4 = 0;
                        final int spawnDist = 0;
                        addSpriteFull(ctx, cx4, cy3, styleWord2, variantIdx2, frameNum2, paramW3, paramH3, cellPayload2, variantIdx3, frameNum3, paramW4, paramH4, spawnDist, width << 16, 524288);
                    } else {
                        final int cx5 = cx2;
                        final int cy4 = 4096;
                        final int styleWord3 = 16711680;
                        final int variantIdx4 = 206;
                        final int frameNum4 = 0;
                        // Shift binds looser than -, so this is (340 - width) << 16; width 100
                        // gives 240 << 16, and this value plus width always comes to 340.
                        final int paramW5 = 340 - width << 16;
                        final int paramH5 = 13107200;
                        final int cellPayload3 = 0;
                        final int variantIdx5 = 0;
                        final int frameNum5 = 0;
                        final int paramW6 = 0;
                        final int paramH6 = 0;
                        final int spawnDist2 = 0;
                        addSpriteFull(ctx, cx5, cy4, styleWord3, variantIdx4, frameNum4, paramW5, paramH5, cellPayload3, variantIdx5, frameNum5, paramW6, paramH6, spawnDist2, width << 16, 524288);
                        break;
                    }
                    break;
                }
                break;
            }
            case 646: {
                // One less than timeRemaining, so 647 sees a change and draws the timer on its
                // first step.
                this.currentFrame.values[0] = this.timeRemaining - 1;
                currentFrame.height = 647;
                currentFrame.width = 0;
                break;
            }
            case 647: {
                final int cx = currentFrame.offsetX + 1;
                // Redraws only when timeRemaining changes. values[2] and [3] are set to 240 and
                // 150 by state 650.
                if (currentFrame.values[0] != timeRemaining) {
                    currentFrame.values[0] = this.timeRemaining;
                    final int cy = cx;
                    final int cx2 = cx;
                    queueCommand(ctx, cx2, cy);
                    addRectBasic(ctx, cx, this.currentFrame.values[2], this.currentFrame.values[3], this.timeRemaining, 2, 28, 280, 12348, 0, 5, 0);
                }
                break;
            }
            case 648: {
                final int playerSlot = activeSide;
                final int friendlySlot = 1 - activeSide;
                this.animating = false;
                this.delay = 0;
                this.resultCode = -1;
                // activeCells[0] becomes the side with the smaller posX. On a tie, the friendly
                // slot comes first.
                if (this.units[playerSlot].payload.posX < this.units[friendlySlot].payload.posX) {
                    this.activeCells[0] = playerSlot;
                    this.activeCells[1] = friendlySlot;
                } else {
                    this.activeCells[0] = friendlySlot;
                    this.activeCells[1] = playerSlot;
                }
                queueCommand(ctx, 13633, 13634);
                queueCommand(ctx, ACTION_CONTROL, 12634);
                final PackEntry cell = addSpriteBasic(ctx, ACTION_CONTROL, this.activeCells[0] + 3, 0x109, 0xc9, 0, -48, 160);
                // Stores the side plus one, so 1 or 2.
                cell.values[20] = this.activeCells[0] + 1;
                final PackEntry cell2 = addSpriteBasic(ctx, ACTION_CONTROL, this.activeCells[1] + 3, 0x10c, 0xc9, 0, 528, 160);
                cell2.values[20] = this.activeCells[1] + 1;
                addSpriteBasic(ctx, 12626, this.activeCells[0] + 3, 0x116, 0x147, 0, 0, 0);
                addSpriteBasic(ctx, 12626, this.activeCells[1] + 3, 0x117, 0x147, 16, 480, 0);
                currentFrame.height = 649;
                currentFrame.width = 0;
                break;
            }
            case 649: {
                scheduleState(15, 650);
                break;
            }
            case 650: {
                queueCommand(ctx, ACTION_CONTROL, ACTION_CONTROL);
                addSpriteBasic(ctx, ACTION_TARGET_PLAYER, 5, 0x112, 0xcd, 0, 160, 230);
                this.buttons2[0] = addSpriteBasic(ctx, ACTION_CONTROL, this.activeCells[0] + 3, 0x10a, 0xc9, 0, 240, 160);
                this.buttons2[0].values[20] = this.activeCells[0] + 1;
                this.buttons2[1] = addSpriteBasic(ctx, ACTION_CONTROL, this.activeCells[1] + 3, 0x10d, 0xc9, 0, 240, 160);
                this.buttons2[1].values[20] = this.activeCells[1] + 1;
                allocateSprite(644, 12630);
                allocateSprite(668, 12629);
                // A countdown of 9, which state 666 turns into 9 * 60 - 1 = 539 steps.
                allocateSprite(666, 12628).values[0] = 9;
                final PackEntry cell3 = allocateSprite(646, 12633);
                cell3.values[2] = 240;
                cell3.values[3] = 150;
                addSpriteBasic(ctx, 12633, 5, 0x13F, 0x3034, 0, 180, 160);
                // values[9] drives the 20-step cadence in 651. Starting it at 0 calls popCard on
                // the very first step.
                this.currentFrame.values[9] = 0;
                currentFrame.height = 651;
                currentFrame.width = 0;
                break;
            }
            case 651: {
                final int playerSlot = activeSide;
                if (this.currentFrame.values[9] % 20 == 0) {
                    this.timer = 14;
                    popCard();
                }
                final int[] values2 = this.currentFrame.values;
                final int n2 = 9;
                ++values2[n2];
                if (this.activeCells[0] == 0) {
                    // Shift binds looser than +, so the whole sum is shifted: score 60 gives (240
                    // + 40) << 16 = 280 << 16, and scores 0..100 give 40..440. Both buttons follow
                    // slot 0's score, mirrored when slot 0 is not the leftmost cell.
                    this.buttons2[0].payload.posX = 240 + (this.playerScores2[0] - 50) * 4 << 16;
                    this.buttons2[1].payload.posX = 240 + (this.playerScores2[0] - 50) * 4 << 16;
                } else {
                    this.buttons2[0].payload.posX = 240 - (this.playerScores2[0] - 50) * 4 << 16;
                    this.buttons2[1].payload.posX = 240 - (this.playerScores2[0] - 50) * 4 << 16;
                }
                // The tug continues while the player's score is strictly between 0 and 100 and
                // time is left.
                if (this.playerScores2[playerSlot] > 0 && this.playerScores2[playerSlot] < 100 && this.timeRemaining != 0) {
                    break;
                }
                setSpriteAnimFor(ctx, 1);
                this.blueLevel = 255;
                this.greenLevel = 255;
                this.redLevel = 255;
                currentFrame.height = 652;
                currentFrame.width = 0;
                dispatchKind(ctx, currentFrame.height);
                break;
            }
            case 652: {
                final int playerSlot = activeSide;
                final int friendlySlot = 1 - activeSide;
                // A draw (player at exactly 50, or equal scores) is broken by one point toward
                // slot 0, whichever side is active; 50/50 becomes 51/49 with slot 0 ahead.
                if (this.playerScores2[playerSlot] == 50 || this.playerScores2[playerSlot] == this.playerScores2[friendlySlot]) {
                    if (playerSlot == 0) {
                        final int[] playerScores = this.playerScores2;
                        final int index = playerSlot;
                        playerScores[index] = playerScores[index] + 1;
                        final int[] playerScores2 = this.playerScores2;
                        final int index2 = friendlySlot;
                        playerScores2[index2] = playerScores2[index2] - 1;
                    } else {
                        final int[] playerScores3 = this.playerScores2;
                        final int index3 = playerSlot;
                        playerScores3[index3] = playerScores3[index3] - 1;
                        final int[] playerScores4 = this.playerScores2;
                        final int index4 = friendlySlot;
                        playerScores4[index4] = playerScores4[index4] + 1;
                    }
                }
                currentFrame.height = 656;
                currentFrame.width = 0;
                // The winner is the side above 50. A nonzero entry in the winner's table 34, row
                // 1, column 0 goes to 656; a zero goes through 653 first.
                if (this.playerScores2[playerSlot] > 50) {
                    if (this.layers[playerSlot + 3].header[this.layers[playerSlot + 3].offsets[34] + this.layers[playerSlot + 3].lengths[34] * 1 + 0] != 0) {
                        break;
                    }
                    currentFrame.height = 653;
                    currentFrame.width = 0;
                    break;
                } else {
                    if (this.layers[friendlySlot + 3].header[this.layers[friendlySlot + 3].offsets[34] + this.layers[friendlySlot + 3].lengths[34] * 1 + 0] != 0) {
                        break;
                    }
                    currentFrame.height = 653;
                    currentFrame.width = 0;
                    break;
                }
            }
            case 653: {
                final int playerSlot2 = activeSide;
                final int friendlySlot2 = activeSide;
                // Proceeds only when touchState is 0 or 255. State 656 sets it to 254, which keeps
                // these gates closed until touchState changes elsewhere.
                if (this.touchState != 255 && this.touchState != 0) {
                    break;
                }
                this.resultCode = 4;
                queueCommand(ctx, ACTION_TARGET_PLAYER, 12634);
                addSpriteBasic(ctx, ACTION_TARGET_PLAYER, 5, 0x93, 0xc9, 0, 0, 0);
                // friendlySlot2 equals activeSide, so 1 - friendlySlot2 + 3 is the other side's
                // layer. Either way the sprite uses the winning side's layer.
                if (this.playerScores2[playerSlot2] <= 50) {
                    (addSpriteBasic(ctx, ACTION_TARGET_PLAYER, 1 - friendlySlot2 + 3, 280, 0xc9, 0, 0, 0)).values[20] = this.activeCells[1] + 1;
                } else {
                    (addSpriteBasic(ctx, ACTION_TARGET_PLAYER, playerSlot2 + 3, 280, 0xc9, 0, 0, 0)).values[20] = this.activeCells[0] + 1;
                }
                setSpriteAnimFor(ctx, 0);
                this.blueLevel = 255;
                this.greenLevel = 255;
                this.redLevel = 255;
                currentFrame.height = 654;
                currentFrame.width = 0;
                break;
            }
            case 654: {
                scheduleState(90, 655);
                break;
            }
            case 655: {
                setSpriteAnimFor(ctx, 1);
                this.blueLevel = 255;
                this.greenLevel = 255;
                this.redLevel = 255;
                currentFrame.height = 657;
                currentFrame.width = 0;
                break;
            }
            case 656: {
                if (this.touchState != 255 && this.touchState != 0) {
                    break;
                }
                this.resultCode = 3;
                this.touchState = 254;
                currentFrame.height = 657;
                currentFrame.width = 0;
                break;
            }
            case 657: {
                // Both paths go to 659; gameMode 8 also sets carry[0] to 100.
                if (gameMode == 8) {
                    this.carry[0] = 100;
                    currentFrame.height = 659;
                    currentFrame.width = 0;
                    dispatchKind(ctx, currentFrame.height);
                    break;
                }
                currentFrame.height = 659;
                currentFrame.width = 0;
                dispatchKind(ctx, currentFrame.height);
                break;
            }
            case 658: {
                currentFrame.height = 659;
                currentFrame.width = 0;
                break;
            }

            case 659:
                final int left = this.activeSide;
                final int right = 1 - this.activeSide;
                this.originX = this.gaugeStep * 4 << 16;
                this.offsetY = 0;
                this.activeMask = 0;
                counter = 0;
                this.dialogKind = 0;
                this.dragSpeed = 0;
                this.baseX = 0;
                this.focusRow = 0;
                this.moveCounter = 0;
                // In every branch a unit's payload posX equals posX - originX, and the two units stay
                // SPRITE_OVERLAP_NEAR apart in their existing left-right order. The side named by
                // the outer test is placed at a mid offset.
                if (this.playerScores2[left] <= 50) {
                    if (this.posX[left] < this.posX[right]) {
                        this.posX[left] = this.originX + SPRITE_OFFSET_RIGHT_MID;
                        this.posX[right] = this.posX[left] + SPRITE_OVERLAP_NEAR;
                        this.units[left].payload.posX = SPRITE_OFFSET_RIGHT_MID;
                        this.units[right].payload.posX = SPRITE_OFFSET_RIGHT_FAR;
                    } else {
                        this.posX[left] = this.originX + SPRITE_OFFSET_LEFT_MID;
                        this.posX[right] = this.posX[left] - SPRITE_OVERLAP_NEAR;
                        this.units[left].payload.posX = SPRITE_OFFSET_LEFT_MID;
                        this.units[right].payload.posX = SPRITE_OFFSET_LEFT_NEAR;
                    }
                } else if (this.posX[left] < this.posX[right]) {
                    this.posX[right] = this.originX + SPRITE_OFFSET_LEFT_MID;
                    this.posX[left] = this.posX[right] - SPRITE_OVERLAP_NEAR;
                    this.units[right].payload.posX = SPRITE_OFFSET_LEFT_MID;
                    this.units[left].payload.posX = SPRITE_OFFSET_LEFT_NEAR;
                } else {
                    this.posX[right] = this.originX + SPRITE_OFFSET_RIGHT_MID;
                    this.posX[left] = this.posX[right] + SPRITE_OVERLAP_NEAR;
                    this.units[right].payload.posX = SPRITE_OFFSET_RIGHT_MID;
                    this.units[left].payload.posX = SPRITE_OFFSET_RIGHT_FAR;
                }
                this.units[0].height = 446;
                this.units[1].height = 446;
                this.currentFrame.height = 660;
                this.currentFrame.width = 0;
                break;
            case 660:
                final int left2 = this.activeSide;
                final int right2 = 1 - this.activeSide;
                this.readyFlags[0] = 0;
                this.readyFlags[1] = 0;
                queueCommand(ctx, ACTION_TARGET_PLAYER, 12634);
                // The side at or below 50 acts. Its cooldown is reduced by computeDamage, and it
                // gets actionId 28, height 876 and actorFlags 0x1. The other side gets height 439,
                // payload flags bit 0x1 and actorFlags 0x100.
                if (this.playerScores2[left2] <= 50) {
                    reduceCooldown(left2, computeDamage(0, left2, right2));
                    this.blocked[left2] = false;
                    this.enabled[left2] = true;
                    this.actionId[left2] = 28;
                    this.dragFramesPerPlayer[left2] = 0;
                    this.lastAction2[left2] = 0;
                    // dragFramesPerPlayer was just zeroed, so prevX becomes 0; moveCounters copies
                    // actionId, which is 28.
                    this.prevX[left2] = this.dragFramesPerPlayer[left2];
                    this.moveCounters[left2] = this.actionId[left2];
                    this.units[left2].height = 876;
                    this.units[right2].height = 439;
                    final UnitState unitState = this.units[right2].payload;
                    unitState.flags |= 0x1;
                    final int[] actorFlags = this.actorFlags;
                    final int n5 = left2;
                    actorFlags[n5] |= 0x1;
                    final int[] actorFlags2 = this.actorFlags;
                    final int n6 = right2;
                    actorFlags2[n6] |= 0x100;
                } else {
                    reduceCooldown(right2, computeDamage(0, right2, left2));
                    // The flag is a little-endian 16-bit value from table 150, row 6, bytes 0 and
                    // 1. Only this branch sets it.
                    this.setFlag(left2, (short)((this.dataTable.header[this.dataTable.offsets[150] + this.dataTable.lengths[150] * 6 + 0 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[150] + this.dataTable.lengths[150] * 6 + 0] & 0xFF)));
                    this.enabled[right2] = true;
                    this.blocked[right2] = false;
                    this.actionId[right2] = 28;
                    this.dragFramesPerPlayer[right2] = 0;
                    this.lastAction2[right2] = 0;
                    this.prevX[right2] = this.dragFramesPerPlayer[right2];
                    this.moveCounters[right2] = this.actionId[right2];
                    this.units[right2].height = 876;
                    this.units[left2].height = 439;
                    final UnitState unitState2 = this.units[left2].payload;
                    unitState2.flags |= 0x1;
                    final int[] actorFlags3 = this.actorFlags;
                    final int n7 = left2;
                    actorFlags3[n7] |= 0x100;
                    final int[] actorFlags4 = this.actorFlags;
                    final int n8 = right2;
                    actorFlags4[n8] |= 0x1;
                }
                this.animating = true;
                this.currentFrame.values[10] = 0;
                setSpriteAnimFor(ctx, 0);
                this.blueLevel = 255;
                this.greenLevel = 255;
                this.redLevel = 255;
                this.currentFrame.height = 661;
                this.currentFrame.width = 0;
                break;
            case 661:
                final int left3 = this.activeSide;
                final int right3 = 1 - this.activeSide;
                if (this.playerScores2[left3] <= 50) {
                    this.units[right3].height = 431;
                    final UnitState unitState = this.units[right3].payload;
                    unitState.flags |= 0x1;
                } else {
                    this.units[left3].height = 431;
                    final UnitState unitState2 = this.units[left3].payload;
                    unitState2.flags |= 0x1;
                }
                this.currentFrame.height = 662;
                this.currentFrame.width = 0;
                break;
            case 662:
                final int left4 = this.activeSide;
                final int right4 = 1 - this.activeSide;
                // Spawns at values[10] = 0, 6, 12, 18 and 24, five sprites in all. The counter
                // stops at 25.
                if (this.currentFrame.values[10] <= 24) {
                    if (this.currentFrame.values[10] % 6 == 0) {
                        int baseX;
                        int baseY;
                        if (this.playerScores2[left4] <= 50) {
                            baseX = this.units[left4].payload.posX;
                            baseY = this.units[left4].payload.posY;
                        } else {
                            baseX = this.units[right4].payload.posX;
                            baseY = this.units[right4].payload.posY;
                        }
                        // >> 16 drops the fraction of the 16.16 position. For a non-negative
                        // costs[0], costs[0] % 20 - 10 adds -10..9, the same amount to x and y.
                        addSpriteBasic(ctx, ACTION_TARGET_PLAYER, 5, 0x4c, 0xc9, 0, this.costs[0] % 20 + (baseX >> 16) - 10, this.costs[0] % 20 + (baseY >> 16) - 10);
                    }
                    ++this.currentFrame.values[10];
                }
                // Darkening and scheduling 663 wait for touchState 0 or 255. The effect counter
                // keeps advancing to 25 meanwhile.
                if (this.touchState != 255 && this.touchState != 0) {
                    break;
                }
                this.blueLevel = 0;
                this.greenLevel = 0;
                this.redLevel = 0;
                scheduleState(64, 663);
                break;
            case 663:
                final int interp = this.activeSide;
                final int opponent = 1 - this.activeSide;
                if (this.playerScores2[interp] <= 50) {
                    if (this.posX[interp] < this.posX[opponent]) {
                        // The higher-scoring side gets a start point 200 whole units from the
                        // other, on the side it already occupies, and a speed of 240 << 16.
                        this.moveStartX[opponent] = this.posX[interp] + (200 << 16);
                    } else {
                        this.moveStartX[opponent] = this.posX[interp] - (200 << 16);
                    }
                    this.moveSpeedX[opponent] = 240 << 16;
                    this.units[opponent].height = 869;
                } else {
                    if (this.posX[interp] < this.posX[opponent]) {
                        this.moveStartX[interp] = this.posX[opponent] - (200 << 16);
                    } else {
                        this.moveStartX[interp] = this.posX[opponent] + (200 << 16);
                    }
                    this.moveSpeedX[interp] = 240 << 16;
                    this.units[interp].height = 869;
                }
                this.currentFrame.height = 664;
                this.currentFrame.width = 0;
                break;
            case 664:
                scheduleState(10, 665);
                break;
            case 665:
                // Both payloads get bit 0x1 with false, the bit that 660 and 661 set in
                // flags.
                setFlagRecursive(units[0].payload, 0x1, false);
                setFlagRecursive(units[1].payload, 0x1, false);
                queueCommand(ctx, ACTION_TARGET_PLAYER, 12634);
                this.pendingAction2 = 0;
                this.resultCode = -1;
                // Bit 9 (512) of inputFlags2 picks 519 over 630. It must be read before
                // inputFlags2 is zeroed below; zeroing also drops the busy bit.
                if ((inputFlags2 & 512) != 0x0) {
                    this.currentFrame.height = 519;
                    this.currentFrame.width = 0;
                } else {
                    this.currentFrame.height = ACTION_DELIVER_1;   // 630
                    this.currentFrame.width = 0;
                }
                inputFlags2 = 0;
                break;
            case ACTION_PROGRESS_COUNTDOWN:
                // Converts seconds to steps at 60 per second, minus one; 9 gives 539.
                this.currentFrame.values[0] = this.currentFrame.values[0] * 60 - 1;
                this.timeRemaining = this.currentFrame.values[0];
                currentFrame.height = ACTION_PROGRESS_COUNTDOWN + 1;
                currentFrame.width = 0;
                break;
            case ACTION_PROGRESS_COUNTDOWN + 1:
                final int[] values5 = this.currentFrame.values;
                --values5[0];
                if (this.currentFrame.values[0] <= 0) {
                    this.timeRemaining = 0;
                    clearPending(ctx);
                    break;
                }
                // Shows whole seconds rounded up: 538 gives 9, 60 gives 2, 59 gives 1. At 0 the
                // timer reads 0 and the cell is cleared.
                this.timeRemaining = this.currentFrame.values[0] / 60 + 1;
                break;
            case ACTION_ALLOCATE_SPRITE:
                final int cy = this.activeSide;
                final int cx = this.activeSide;
                currentFrame.values[0] = 0;
                this.currentFrame.values[0] = 0;
                this.currentFrame.values[1] = 0;
                this.carry[0] = 0;
                // Both scores start at 50, so the gauge starts balanced.
                this.playerScores2[cy] = 50;
                this.playerScores2[1 - cx] = 50;
                currentFrame.height = ACTION_ALLOCATE_SPRITE + 1;
                currentFrame.width = 0;
                break;
            case ACTION_ALLOCATE_SPRITE + 1:
                final int playerSlot3 = this.activeSide;
                final int friendlySlot3 = 1 - this.activeSide;
                int touchIndex = 0;
                while (true) {
                    if (touchIndex >= 2) {
                        break;
                    }

                    {
                        // A touch counts only when touchX and touchDown are both nonzero. The
                        // first such pointer sets carry[0] and ends the scan.
                        final boolean b = this.touchX[touchIndex] != 0 && this.touchDown[touchIndex] != 0;
                        if (b) {
                            // Gives 2..5 for a non-negative costs[0].
                            this.carry[0] = (byte) (this.costs[0] % 4 + 2);
                            break;
                        }
                    }
                    ++touchIndex;
                }
                if (gameMode == 8) {
                    // Each pending delta is applied once and then zeroed, so it is never counted
                    // twice; 48 with deltas 5 and 2 becomes 51.
                    this.playerScores2[playerSlot3] += (int)(this.deltaBuffers[playerSlot3][0] - this.deltaBuffers[friendlySlot3][0]);
                    this.deltaBuffers[playerSlot3][0] = 0;
                    this.deltaBuffers[friendlySlot3][0] = 0;
                    final boolean b4 = this.playerScores2[playerSlot3] < 100 && this.playerScores2[playerSlot3] > 0 && this.playerScores2[friendlySlot3] < 100 && this.playerScores2[friendlySlot3] > 0;
                    // Continues while both scores are strictly inside 0..100. Once either leaves,
                    // both are clamped, e.g. 98 + 5 = 103 becomes 100, and the cell is cleared.
                    if (b4) {
                        break;
                    }
                    if (this.playerScores2[playerSlot3] > 100) {
                        this.playerScores2[playerSlot3] = 100;
                    } else if (this.playerScores2[playerSlot3] < 0) {
                        this.playerScores2[playerSlot3] = 0;
                    }
                    if (this.playerScores2[friendlySlot3] > 100) {
                        this.playerScores2[friendlySlot3] = 100;
                    } else if (this.playerScores2[friendlySlot3] < 0) {
                        this.playerScores2[friendlySlot3] = 0;
                    }
                    clearPending(ctx);
                    break;
                } else {
                    final int[] values6 = this.currentFrame.values;
                    // This step counter cycles modulo table 147, row 3, at column
                    // aiWeights[opponent]. That entry must be nonzero, or % throws
                    // ArithmeticException.
                    values6[0] = (values6[0] + 1) % this.dataTable.header[this.dataTable.offsets[147] + this.dataTable.lengths[147] * 3 + this.aiWeights[friendlySlot3]];
                    if (this.currentFrame.values[0] == 0) {
                        final short rangeMax = this.dataTable.header[this.dataTable.offsets[147] + this.dataTable.lengths[147] * 5 + this.aiWeights[friendlySlot3]];
                        final short rangeMin = this.dataTable.header[this.dataTable.offsets[147] + this.dataTable.lengths[147] * 4 + this.aiWeights[friendlySlot3]];
                        final int seed = this.costs[0];
                        final short rangeBase = this.dataTable.header[this.dataTable.offsets[147] + this.dataTable.lengths[147] * 4 + this.aiWeights[friendlySlot3]];
                        // On each wrap, carry[2] = costs[0] % (row 5 - row 4) + row 4, so rows 5
                        // and 4 must differ. Rows holding 3 and 7 with costs[0] 10 give 10 % 4 + 3
                        // = 5.
                        this.carry[2] = (byte)(seed % (rangeMax - rangeMin) + rangeBase);
                    }
                    // Here the player's score moves by its own [0] minus its own [2], and only the
                    // player's score ends the contest.
                    this.playerScores2[playerSlot3] += (int)(this.deltaBuffers[playerSlot3][0] - this.deltaBuffers[playerSlot3][2]);
                    this.deltaBuffers[playerSlot3][0] = 0;
                    this.deltaBuffers[playerSlot3][2] = 0;
                    final boolean b5 = this.playerScores2[playerSlot3] < 100 && this.playerScores2[playerSlot3] > 0;
                    if (b5) {
                        break;
                    }
                    if (this.playerScores2[0] > 100) {
                        this.playerScores2[0] = 100;
                    } else if (this.playerScores2[0] < 0) {
                        this.playerScores2[0] = 0;
                    }
                    clearPending(ctx);
                    break;
                }
            case ACTION_INPUT_LOOP:
                final int cx2 = currentFrame.offsetX;
                final int param0 = cx2 + 1;
                // offsetX + 1 holds the prompt sprite; the marks use slots from offsetX + 2 on.
                addSpriteBasic(ctx, param0, 5, 0x15B, 0x3004, 0, 0, 264);
                int markIndex = 0;
                // Table 146 is read at row pair values[0] * 2. Bytes 2..3 hold the mark count as a
                // little-endian short. Mark i keeps its X and Y as shorts at bytes 4i + 4 and 4i +
                // 6, and it is drawn with frame 261 + i.
                while (markIndex < (short)((this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + 2 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + 2] & 0xFF))) {

                    final int markSlot = cx2 + 2 + markIndex;
                    final int markFrame = markIndex + 261;
                    final short markX = (short)((this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + ((markIndex << 1) + 2) * 2 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + ((markIndex << 1) + 2) * 2] & 0xFF));
                    final short markY = (short)((this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + ((markIndex << 1) + 3) * 2 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + ((markIndex << 1) + 3) * 2] & 0xFF));
                    addSpriteBasic(ctx, markSlot, 5, markFrame, 0x3005, 0, markX, markY);

                    ++markIndex;
                }
                // values[10] is the index of the next expected mark. lastInputResult 0 tells 632
                // the sequence is still in progress.
                this.currentFrame.values[10] = 0;
                this.lastInputResult = 0;
                currentFrame.height = 671;
                currentFrame.width = 0;
                break;
            case ACTION_INPUT_DONE:
                final int cx3 = currentFrame.offsetX + 2;
                int markIndex2 = 0;
                while (markIndex2 < (short)((this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + 2 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + 2] & 0xFF))) {

                    final short markX = (short)((this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + ((markIndex2 << 1) + 2) * 2 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + ((markIndex2 << 1) + 2) * 2] & 0xFF));
                    final short markY = (short)((this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + ((markIndex2 << 1) + 3) * 2 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + ((markIndex2 << 1) + 3) * 2] & 0xFF));
                    // The hit box is the 64-by-64 square starting at the mark's X, Y, with its
                    // edges included. Only pointer 0 is tested.
                    if (this.touchDown[0] != 0 && this.touchX[0] >= markX && this.touchX[0] <= markX + 64 && this.touchY[0] >= markY && this.touchY[0] <= markY + 64) {
                        // Touching any mark other than the next one expected, an earlier one
                        // included, fails the sequence with -1. This break only leaves the scan
                        // loop; the switch break follows it.
                        if (markIndex2 != this.currentFrame.values[10]) {
                            this.lastInputResult = -1;
                            // The queued range runs from offsetX to offsetX + 2 + the mark count
                            // read from row 0 of table 146.
                            queueCommand(ctx, this.currentFrame.offsetX, this.currentFrame.offsetX + (short)((this.dataTable.header[this.dataTable.offsets[146] + this.dataTable.lengths[146] * 0 + 2 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[146] + this.dataTable.lengths[146] * 0 + 2] & 0xFF)) + 2);
                            break;
                        }
                        // A hit on the last mark (count - 1) reports 1 and moves to 672. Only then
                        // does 632 see success.
                        if (markIndex2 >= (short)((this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + 2 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[146] + this.currentFrame.values[0] * 2 * this.dataTable.lengths[146] + 2] & 0xFF)) - 1) {
                            this.lastInputResult = 1;
                            queueCommand(ctx, this.currentFrame.offsetX + 1, this.currentFrame.offsetX + (short)((this.dataTable.header[this.dataTable.offsets[146] + this.dataTable.lengths[146] * 0 + 2 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[146] + this.dataTable.lengths[146] * 0 + 2] & 0xFF)) + 2);
                            addSpriteBasic(ctx, this.currentFrame.offsetX + 1, 5, 0x15C, 0x3004, 0, 0, 264);
                            currentFrame.height = ACTION_INPUT_DONE + 1;
                            currentFrame.width = 0;
                            break;
                        }
                        // A correct hit that is not the last swaps that mark's sprite to frame
                        // 0x15A and advances the expected index.
                        queueCommand(ctx, this.currentFrame.values[10] + cx3, this.currentFrame.values[10] + cx3);
                        addSpriteBasic(ctx, cx3 + this.currentFrame.values[10], 5, 0x15A, 0x3005, 0, markX, markY);
                        final int[] values7 = this.currentFrame.values;
                        ++values7[10];
                    }
                    ++markIndex2;
                }
                break;
            case ACTION_INIT_5:
                scheduleState(10, 673);
                break;
            case ACTION_INIT_5 + 1:
                final int param1 = this.currentFrame.offsetX;
                final int param2 = this.currentFrame.offsetX + (short)((this.dataTable.header[this.dataTable.offsets[146] + this.dataTable.lengths[146] * 0 + 2 + 1] & 0xFF) << 8 | (this.dataTable.header[this.dataTable.offsets[146] + this.dataTable.lengths[146] * 0 + 2] & 0xFF)) + 2;
                queueCommand(ctx, param1, param2);
                break;
            default:
                break;
        }
    }

    /**
     * Returns one save byte as 0..255. The offset is counted from index 11400 of saveData.
     */
    int readByte(final int offset) {
        return this.saveData[offset + 11400] & 0xFF;
    }

    /**
     * Hides the current cell and detaches its payload. Because payload is nulled, a second call
     * skips removeNode.
     */
    void clearPending(AppState ctx) {
        currentFrame.visible = false;
        if (currentFrame.payload != null) {
            removeNode(ctx, currentFrame.payload);
            currentFrame.payload = null;
        }
    }
}
