package app.battle;

// Part of the SceneRenderer class: score and bonus totals, the settings and menu state machine,
// bank setup and the save counter. The members below are declared in other parts of the class
// and are used here.
//   PackEntry allocateSprite(int x, int y)
//   public PackEntry addSpriteBasic(AppState app, int layer, int id, int x, int y, int w, int h, int flags)
//   public PackEntry addSpriteFull(AppState app, int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l, int m, int n, int o)
//   int getCount()
//   public void clearSlot(int index)
//   public void sendCommand(AppState app, int cmd)
//   void drawFrameSized(AppState app, int x, int y, int w, int h, int a, int b, int c, int d)
//   int readSavedCounter()
//   void queueCommand(AppState app, int from, int to)
//   public void popCard()
//   public void setSpriteAnimFor(AppState app, int index)
//   void pushSegment(int start, int end)
//   void updateMode(AppState app, int mode)
//   public void saveGame(AppState app)
public abstract class SceneRenderer {

    // counters
    static int frameCounter;
    static int counter;
    static boolean forceRedraw;
    static boolean dirtyFlag;
    static int frameIndex;
    static int pageIndex;
    static int phase;
    static byte pendingChar;
    static int hoverIndex;
    static int[] sliderValues;
    static int[] choices;
    static int zoneIndex;
    static int[] bankAddrs;
    static int[] enemyCounts;
    static int[] armyCount;

    static PackEntry[] spriteSlots;
    static boolean[] activeSlots;
    static byte[] saveData;
    PacLoader dataTable;
    PacLoader[] layers;
    PacLoader auxTable;
    /**
     * values[10] is the chosen menu row (-1 for none), values[11] the row count, values[14] the
     * chosen dialog button or slider, and values[15] to values[17] the drag state.
     */
    static PackEntry currentFrame;
    static int[] touchDown;
    static int[] touchX;
    static int[] touchY;
    static int[] dragX;
    static int[][] coefsR;
    static int[][] coefsO;
    static int[][] cityTerrain;
    static int gameMode;
    static int baseOffset;
    static int activeSide;

    static int bankLow;
    static int bankHigh;

    static int touchState;
    short[] shortBuffer;
    static int bgmIndex;
    static PackEntry background;
    static int savedCommand;
    static boolean autoBattle;
    static boolean[] spriteVisible;
    public int computeScore2(int side) {
        int sum = 0;
        int bonusCount = 0;
        // layers needs an entry at side + 3. Value 9 of its record 3 is matched against each
        // entry's row 44.
        short targetType = layers[side + 3].header[layers[side + 3].offsets[3]
                + layers[side + 3].lengths[3] * 0 + 9];
        short bonus = dataTable.header[dataTable.offsets[155]
                + dataTable.lengths[155] * 0 + 0];

        for (int i = 0; i < enemyCounts[side]; i++) {
            // Each term reads a signed 16-bit little-endian value from record coefsO + 170. The
            // row is selected by the multiple of lengths (50 here) and the column by coefsR * 2.
            // The & binds tighter than |, so both bytes are masked before they are joined.
            sum += (short) ((dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                    + dataTable.lengths[coefsO[side][i] + 170] * 50
                    + coefsR[side][i] * 2 + 1] & 0xFF) << 8
                    | dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                            + dataTable.lengths[coefsO[side][i] + 170] * 50
                            + coefsR[side][i] * 2] & 0xFF);
            bonusCount += (short) ((dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                    + dataTable.lengths[coefsO[side][i] + 170] * 6
                    + coefsR[side][i] * 2 + 1] & 0xFF) << 8
                    | dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                            + dataTable.lengths[coefsO[side][i] + 170] * 6
                            + coefsR[side][i] * 2] & 0xFF);

            if (targetType == (short) ((dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                    + dataTable.lengths[coefsO[side][i] + 170] * 44
                    + coefsR[side][i] * 2 + 1] & 0xFF) << 8
                    | dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                            + dataTable.lengths[coefsO[side][i] + 170] * 44
                            + coefsR[side][i] * 2] & 0xFF)) {
                // The flat bonus from record 155 is added once for each entry whose row-44 value
                // equals this side's targetType.
                sum += bonus;
            }
        }
        for (int i = 0; i < armyCount[side]; i++) {
            // The first value of record 50's row for this city terrain is itself a record index
            // into dataTable.
            short id = dataTable.header[dataTable.offsets[50]
                    + cityTerrain[side][i] * dataTable.lengths[50] + 0];
            bonusCount += dataTable.header[dataTable.offsets[id]
                    + dataTable.lengths[id] * 3 + 0];
        }
        // Integer division truncates the sum: 2500 becomes 2, and adding a bonusCount of 3 gives
        // 5. A total of 0 is returned as 1, so the result is never zero.
        sum = sum / 1000;
        sum += bonusCount;
        if (sum == 0) sum = 1;
        return sum;
    }

    void initBanks(AppState app) {
        // Bank state is taken from saveData only when getCount() is 0.
        if (getCount() == 0) {
            bankLow = bankHigh = saveData[12528];
            // Bytes 12530..12532 form a big-endian 24-bit address: 0x01, 0x02, 0x03 gives 0x010203
            // = 66051.
            bankAddrs[0] = (saveData[12530] & 0xFF) << 16;
            bankAddrs[0] += (saveData[12531] & 0xFF) << 8;
            bankAddrs[0] += saveData[12532] & 0xFF;
        }
    }


    /**
     * Each case names the next state by writing its number into currentFrame.height and resetting
     * width to 0. Cases 846–849 are the menu, 850–853 the confirm dialog, 854–856 settings, and
     * 857–860 the save wait.
     */
    public final void runStateMachine(AppState app, int state) {
        stateSwitch:
        switch (state) {
            case 846:
                queueCommand(app, 4106, 4116);
                addSpriteBasic(app, 4106, 0, 12, 24576, 0, 0, 0);
                addSpriteBasic(app, 4106, 0, 148, 24577, 0, 0, 0);
                addSpriteBasic(app, 4106, 0, 10, 24578, 0, 0, 0);
                forceRedraw = true;
                // touchState is parked in savedCommand while the menu is open. Every exit path
                // back to 676 or 846 has to restore it, or the previous touch state is lost.
                savedCommand = touchState;
                touchState = 0;
                // gameMode 2 adds a fourth row, label 175. Rows start at y 48 and are 56 px apart,
                // and values[11] holds the row count that state 847 hit-tests against.
                if (gameMode == 2) {
                    addSpriteBasic(app, 4106, 0, 171, 24579, 0, 0, 48);
                    addSpriteBasic(app, 4106, 0, 173, 24579, 0, 0, 104);
                    addSpriteBasic(app, 4106, 0, 175, 24579, 0, 0, 160);
                    addSpriteBasic(app, 4106, 0, 177, 24579, 0, 0, 216);
                    currentFrame.values[11] = 4;
                } else {
                    addSpriteBasic(app, 4106, 0, 171, 24579, 0, 0, 48);
                    addSpriteBasic(app, 4106, 0, 173, 24579, 0, 0, 104);
                    addSpriteBasic(app, 4106, 0, 177, 24579, 0, 0, 160);
                    currentFrame.values[11] = 3;
                }
                currentFrame.values[10] = -1;
                currentFrame.height = 847;
                currentFrame.width = 0;
                break;
            case 847: {
                if (isValidTarget(touchX[0], touchY[0], touchDown[0])) {
                    if (getCount() != 0) {
                        sendCommand(app, 0);
                    }
                    queueCommand(app, 4106, 4116);
                    touchState = savedCommand;
                    autoBattle = false;
                    currentFrame.height = 676;
                    currentFrame.width = 0;
                } else {
                    forceRedraw = true;
                    int y = 48;
                    for (int m = 0; m < currentFrame.values[11]; m++) {
                        if (touchX[0] > 0 && touchX[0] < 480 && touchY[0] > y
                               && touchY[0] < y + 56 && touchDown[0] != 0) {
                            currentFrame.values[10] = m;
                            hoverIndex = 0;
                            popCard();
                            currentFrame.height = 848;
                            currentFrame.width = 0;
                            break;
                        }
                        y += 56;
                    }
                    if (currentFrame.values[10] >= 0) {
                        queueCommand(app, 4107, 4107);
                        if (gameMode == 2) {
                            // The highlight sprite id is one below the row's label id, so (row <<
                            // 1) + 170 gives 170, 172, 174 or 176. Outside gameMode 2 the third
                            // row shows label 177, not 175, so row 2 needs highlight 176 instead
                            // of 174.
                            addSpriteBasic(app, 4107, 0, (currentFrame.values[10] << 1) + 170, 24579, 0, 0, currentFrame.values[10] * 56 + 48);
                        } else if (currentFrame.values[10] == 2) {
                            addSpriteBasic(app, 4107, 0, 176, 24579, 0, 0, currentFrame.values[10] * 56 + 48);
                        } else {
                            addSpriteBasic(app, 4107, 0, (currentFrame.values[10] << 1) + 170, 24579, 0, 0, currentFrame.values[10] * 56 + 48);
                        }
                    }
                }
                break;
            }
            case 848:
                forceRedraw = true;
                pushSegment(45, 849);
                break;
            case 849:
                forceRedraw = true;
                switch (currentFrame.values[10]) {
                    case 0:
                        currentFrame.height = 357;
                        currentFrame.width = 0;
                        break;
                    case 1:
                        currentFrame.height = 854;
                        currentFrame.width = 0;
                        break;
                    // In gameMode 2, row 2 is the extra row that leaves the menu. Whichever row
                    // shows label 177 (row 3 in gameMode 2, row 2 otherwise) always leads to the
                    // confirm dialog at 850.
                    case 2:
                        if (gameMode == 2) {
                            touchState = savedCommand;
                            zoneIndex = 0;
                            autoBattle = false;
                            queueCommand(app, 4106, 4116);
                            queueCommand(app, 8192, 65535);
                            allocateSprite(245, 8192);
                            bgmIndex = -1;
                            currentFrame.height = 676;
                            currentFrame.width = 0;
                        } else {
                            currentFrame.height = 850;
                            currentFrame.width = 0;
                        }
                        break;
                    case 3:
                        currentFrame.height = 850;
                        currentFrame.width = 0;
                        break;
                }
                break;
            case 850: {
                int m;
                int n;
                // With autoBattle set, fixed slot and sprite bases are used in place of the ones
                // taken from currentFrame. The later cases repeat this choice.
                if (autoBattle) {
                    forceRedraw = true;
                    m = 4116;
                    n = 24586;
                } else {
                    m = currentFrame.offsetX + 1;
                    n = currentFrame.values[1];
                }
                // -1 means no dialog button is chosen yet. State 851 draws a highlight only once
                // values[14] is 0 or above.
                currentFrame.values[14] = -1;
                addSpriteBasic(app, m, 0, 274, n + 5, 0, 0, 0);
                clearSlot(1);
                drawFrameSized(app, 1, baseOffset, 72, m + 1, n + 7, 64, 112, 16);
                drawFrameSized(app, 1, baseOffset, 11, m + 1, n + 7, 98, 236, 16);
                drawFrameSized(app, 1, baseOffset, 12, m + 1, n + 7, 340, 236, 16);
                currentFrame.height = 851;
                currentFrame.width = 0;
                break;
            }
            case 851: {
                int m;
                int n;
                if (autoBattle) {
                    forceRedraw = true;
                    m = 4116;
                    n = 24586;
                } else {
                    m = currentFrame.offsetX + 1;
                    n = currentFrame.values[1];
                }
                // If this returns true, it counts as choosing button 0, the same as tapping the
                // button at x 306.
                if (isValidTarget(100000, 100000, touchDown[0])) {
                    hoverIndex = 0;
                    popCard();
                    currentFrame.values[14] = 0;
                    currentFrame.height = 852;
                    currentFrame.width = 0;
                } else {
                    int x = 306;
                    for (int r = 0; r < 2; r++) {
                        if (touchX[0] > x && touchX[0] < x + 120
                                && touchY[0] > 220 && touchY[0] < 270
                                && touchDown[0] != 0) {
                            hoverIndex = 0;
                            popCard();
                            currentFrame.values[14] = r;
                            currentFrame.height = 852;
                            currentFrame.width = 0;
                            break;
                        }
                        // The first pass tests the button at x 306..426 (choice 0) and the second
                        // the one at x 60..180 (choice 1). Both are 120 px wide and span y
                        // 220..270.
                        x = 60;
                    }
                }
                if (currentFrame.values[14] >= 0) {
                    queueCommand(app, m, m);
                    addSpriteBasic(app, m, 0, currentFrame.values[14] + 255,
                            n + 5, 0, 0, 0);
                }
                break;
            }
            case 852:
                if (autoBattle) forceRedraw = true;
                pushSegment(45, 853);
                break;
            case 853:
                if (autoBattle) forceRedraw = true;
                // Choice 0 returns to the menu. Any other choice clears autoBattle and, when
                // autoBattle was set, moves on to state 676.
                if (currentFrame.values[14] == 0) {
                    if (autoBattle) touchState = savedCommand;
                    queueCommand(app, 4116, 4126);
                    currentFrame.height = 846;
                    currentFrame.width = 0;
                    break;
                }
                if (autoBattle) {
                    touchState = savedCommand;
                    queueCommand(app, 4097, 4126);
                    currentFrame.height = 676;
                    currentFrame.width = 0;
                }
                autoBattle = false;
                queueCommand(app, 8192, 65535);
                allocateSprite(260, 8192);
                updateMode(app, 0);
                break;
            case 854: {
                int m;
                int n;
                if (autoBattle) {
                    forceRedraw = true;
                    m = 4116;
                    n = 24586;
                } else {
                    m = currentFrame.offsetX + 1;
                    n = currentFrame.values[1];
                }
                sliderValues[0] = saveData[2] & 0xFF;
                sliderValues[1] = saveData[3] & 0xFF;
                addSpriteBasic(app, m, 0, 12, n, 0, 0, 0);
                addSpriteBasic(app, m, 0, 149, n + 3, 0, 0, 0);
                addSpriteBasic(app, m, 0, 10, n + 5, 0, 0, 0);
                addSpriteBasic(app, m, 0, 150, n + 3, 0, 8, 48);
                // Slider values are percentages mapped onto a 208 px track that starts at x 149.
                // For example 50 gives 104, so the knob is drawn at x 253.
                int dir = sliderValues[0] * 208 / 100;
                addSpriteFull(app, m + 2, 4096, 65517, n + 4, 0, 9764864, 6291456, 0, 0, 0, 0, 0, 0, dir << 16, 196608);
                addSpriteBasic(app, m + 2, 0, 98, n + 5, 0, dir + 149, 96);
                dir = sliderValues[1] * 208 / 100;
                addSpriteFull(app, m + 3, 4096, 65517, n + 4, 0, 9764864, 8388608, 0, 0, 0, 0, 0, 0, dir << 16, 196608);
                addSpriteBasic(app, m + 3, 0, 98, n + 5, 0, dir + 149, 128);
                // The toggle row at y 192 is shown and hit-tested only when getCount() is not 0 or
                // gameMode is not 0.
                if (getCount() != 0 || gameMode != 0) {
                    if (choices[activeSide] == 2) {
                        addSpriteBasic(app, m + 1, 0, 151, n + 3, 0, 8, 192);
                    } else {
                        addSpriteBasic(app, m + 1, 0, 152, n + 3, 0, 8, 192);
                    }
                }
                currentFrame.height = 855;
                currentFrame.width = 0;
                break;
            }
            case 855: {
                int m;
                int n;
                if (autoBattle) {
                    forceRedraw = true;
                    m = 4116;
                    n = 24586;
                } else {
                    m = currentFrame.offsetX + 1;
                    n = currentFrame.values[1];
                }
                // Confirming writes both sliders and choices[0] into saveData bytes 2 to 4.
                // Outside autoBattle the game is saved now; otherwise the save happens in state
                // 860.
                if (isValidTarget(touchX[0], touchY[0], touchDown[0])) {
                    saveData[2] = (byte) (sliderValues[0] & 255);
                    saveData[3] = (byte) (sliderValues[1] & 255);
                    saveData[4] = (byte) (choices[0] & 255);
                    if (!autoBattle) {
                        saveGame(app);
                        currentFrame.height = 857;
                        currentFrame.width = 0;
                    } else {
                        currentFrame.height = 859;
                        currentFrame.width = 0;
                    }
                } else {
                    int t = 96;
                    for (int r = 0; r < 2; r++) {
                        int i1 = sliderValues[r] * 208 / 100;
                        // The knob's hit box is 32 px wide from its drawn x, and each slider row
                        // is 32 px tall, starting at y 96. Grabbing the knob saves the slider
                        // index (values[14]), the grab offset from the track start (values[15]),
                        // and the start and current positions (values[16] and values[17]).
                        if (touchX[0] > 149 + i1 && touchX[0] < 181 + i1
                                && touchY[0] > t && touchY[0] < t + 32
                                          && touchDown[0] != 0) {
                            currentFrame.values[14] = r;
                            currentFrame.values[15] = touchX[0] - 149;
                            currentFrame.values[16] = i1;
                            currentFrame.values[17] = currentFrame.values[16];
                            currentFrame.height = 856;
                            currentFrame.width = 0;
                            // Leaving the whole switch skips the toggle checks below, so one touch
                            // cannot both grab a knob and flip the toggle.
                            break stateSwitch;
                        }
                        t += 32;
                    }
                    if (getCount() != 0 || gameMode != 0) {
                        // The toggle's two halves meet at x 240. A touch at exactly 240, like one
                        // on any other bound, hits neither half.
                        if (touchX[0] > 40 && touchX[0] < 240 && touchY[0] > 180
                                  && touchY[0] < 280 && touchDown[0] != 0) {
                            hoverIndex = 0;
                            popCard();
                            choices[0] = 2;
                            queueCommand(app, m + 1, m + 1);
                            addSpriteBasic(app, m + 1, 0, 151, n + 3, 0, 8, 192);
                        } else if (touchX[0] > 240 && touchX[0] < 440
                                && touchY[0] > 180 && touchY[0] < 280
                                && touchDown[0] != 0) {
                            hoverIndex = 0;
                            popCard();
                            queueCommand(app, m + 1, m + 1);
                            choices[0] = 1;
                            addSpriteBasic(app, m + 1, 0, 152, n + 3, 0, 8, 192);
                        }
                    }
                }
                break;
            }
            case 856: {
                int m;
                int n;
                if (autoBattle) {
                    forceRedraw = true;
                    m = 4116;
                    n = 24586;
                } else {
                    m = currentFrame.offsetX + 1;
                    n = currentFrame.values[1];
                }
                if (dragX[0] > 0 || touchX[0] > 0) {
                    int u = touchX[0] - 149 - currentFrame.values[15];
                    if (u != 0) {
                        currentFrame.values[17] = currentFrame.values[16] + u;
                        if (currentFrame.values[17] < 0) {
                            currentFrame.values[17] = 0;
                        }
                        if (currentFrame.values[17] > 208) {
                            currentFrame.values[17] = 208;
                        }
                        int i1 = m + 2 + currentFrame.values[14];
                        int i2 = m + 2 + currentFrame.values[14];
                        queueCommand(app, i1, i2);
                        // The x, y, width and height arguments are in 16.16 fixed point. 9764864
                        // is 149 << 16 and 196608 is 3 << 16. The row y is (index * 32 + 96) <<
                        // 16, because + binds tighter than <<.
                        addSpriteFull(app, m + 2 + currentFrame.values[14], 4096, 65517, n + 4, 0, 9764864, currentFrame.values[14] * 32 + 96 << 16, 0, 0, 0, 0, 0, 0, currentFrame.values[17] << 16, 196608);
                        addSpriteBasic(app, m + 2 + currentFrame.values[14], 0, 98, n + 5, 0, currentFrame.values[17] + 149, currentFrame.values[14] * 32 + 96);
                    }
                } else {
                    // On release the pixel position turns back into a value with truncating
                    // division. 208 gives 100 and 104 gives 50. A knob that is grabbed and
                    // released without moving can still lose one: 33 gives 68 px, which gives back
                    // 32.
                    sliderValues[currentFrame.values[14]] = currentFrame.values[17] * 100 / 208;
                    if (currentFrame.values[14] == 0) {
                        saveData[2] = (byte) (sliderValues[currentFrame.values[14]] & 255);
                        // Only slider 0 is written to saveData[2] at once, before playBgm runs.
                        // Slider 1 reaches saveData[3] only when the screen is confirmed in state
                        // 855.
                        playBgm(app, dirtyFlag);
                    }
                    currentFrame.height = 855;
                    currentFrame.width = 0;
                }
                break;
            }
            case 857:
                if (autoBattle) forceRedraw = true;
                setSpriteAnimFor(app, 1);
                currentFrame.height = 858;
                currentFrame.width = 0;
                break;
            case 858:
                if (autoBattle) forceRedraw = true;
                // Wait here until touchState is 255 or 0, then save and move on to state 352.
                if (touchState == 255 || touchState == 0) {
                    saveGame(app);  currentFrame.height = 352;
                    currentFrame.width = 0;
                    queueCommand(app, 8193, 65535);
                }
                break;
            case 859:
                if (autoBattle) forceRedraw = true;
                setSpriteAnimFor(app, 1);
                currentFrame.height = 860;
                currentFrame.width = 0;
               
                break;
            case 860:
                if (touchState == 255 || touchState == 0) {
                    int m;
                    if (autoBattle) {
                        forceRedraw = true;
                        m = 4116;
                    } else {
                        m = currentFrame.offsetX + 1;
                    }
                    saveGame(app);
                    int n = m;
                    queueCommand(app, m, n + 3);
                    currentFrame.height = 846;
                    currentFrame.width = 0;
                }
                break;
        }
    }

    public int computeBonus(int side) {
        int sum = 0;
        int bonusCount = 0;
        short targetType = layers[side + 3].header[layers[side + 3].offsets[3]
                + layers[side + 3].lengths[3] * 0 + 9];
        short bonus = dataTable.header[dataTable.offsets[155]
                + dataTable.lengths[155] * 0 + 0];

        for (int i = 0; i < enemyCounts[side]; i++) {
            // Same scheme as computeScore2, but it reads rows 52, 12 and 44 and, below, row 6
            // instead of rows 50, 6, 44 and 3.
            sum += (short) ((dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                    + dataTable.lengths[coefsO[side][i] + 170] * 52
                    + coefsR[side][i] * 2 + 1] & 0xFF) << 8
                    | dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                            + dataTable.lengths[coefsO[side][i] + 170] * 52
                            + coefsR[side][i] * 2] & 0xFF);
            bonusCount += (short) ((dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                    + dataTable.lengths[coefsO[side][i] + 170] * 12
                    + coefsR[side][i] * 2 + 1] & 0xFF) << 8
                    | dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                            + dataTable.lengths[coefsO[side][i] + 170] * 12
                            + coefsR[side][i] * 2] & 0xFF);

            if (targetType == (short) ((dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                    + dataTable.lengths[coefsO[side][i] + 170] * 44
                    + coefsR[side][i] * 2 + 1] & 0xFF) << 8
                    | dataTable.header[dataTable.offsets[coefsO[side][i] + 170]
                            + dataTable.lengths[coefsO[side][i] + 170] * 44
                            + coefsR[side][i] * 2] & 0xFF)) {
                sum += bonus;
            }
        }
        for (int i = 0; i < armyCount[side]; i++) {
            short id = dataTable.header[dataTable.offsets[50]
                    + cityTerrain[side][i] * dataTable.lengths[50] + 0];
            bonusCount += dataTable.header[dataTable.offsets[id]
                    + dataTable.lengths[id] * 6 + 0];
        }
        sum = sum / 1000;
        sum += bonusCount;
        if (sum == 0) sum = 1;
        return sum;
    }


    void writeCounter(AppState app) {
        // The counter is stored as 16-bit little-endian at 12443/12444, for example 300 as 0x2C
        // then 0x01. Above 65535 only the low 16 bits survive, so 65536 is stored as 0.
        int n = readSavedCounter() + 1;
        saveData[12443] = (byte) (n & 255);
        saveData[12444] = (byte) (n >> 8 & 255);
    }
}
