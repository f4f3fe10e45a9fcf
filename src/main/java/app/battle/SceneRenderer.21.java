package app.battle;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Abstract base of the battle scene. Nearly all game state is in static fields, so every instance
 * and every state shares it. The instance fields hold the GL context, the loaded tables and the
 * render targets. A PacLoader table is read as header[offsets[t] + row * lengths[t] + col], with
 * lengths[t] as the row stride; the "* 0" terms below select row 0.
 */
public abstract class SceneRenderer {
    static int roundTotal;
    static int opponentStage;
    static int sceneCounter;
    static boolean bonusFlag;
    static int sceneMode;
    static boolean modeLocked;
    static int mode;
    static int selectedSlot;
    static int scrollY;
    static byte flagByte;
    static long lastTime;
    static UnitState activeActor;
    static byte[] saveData;
    static PackEntry[] spritePool;
    static PackEntry[][] spriteGrid;
    static int pendingAction;
    static int[] damageTotals;
    static int sampleOffset;
    static int phaseIndex;
    static int baseOffset;
    static int[] hpTargets;
    static int configValue;
    static int matchCount;
    static int[] menuStates;
    static int loadingFlag;
    static int gameMode;
    static int[] bankAddrs;
    static int activeSide;
    static int frameDelay;
    static int returnFlag;
    static int clickX;
    static int clickY;
    static int clickButton;
    static int bankIndex;
    static int[] baseLimits;
    static int[] menuParams;
    static int[] actionPoints;
    static int sideActive;
    static int[] maxPos;
    static int actionCount;
    static int touchState;
    static int[] scoreTotals;
    static int[] enemyCounts;
    static int elapsedTime;
    static PackEntry currentFrame;
    static PackEntry[] buttons2;
    static boolean[] activeSlots;
    static int[] touchDown;
    static int[] touchX;
    static int[] touchY;
    static int[] inputCounts;
    static int hoverIndex;
    static int returnState;
    static int[] costValues;
    static int countdown;
    static int returnState2;
    static int resumeState;
    static int bankLow;
    static int bankHigh;
    static int bestDepth;
    static int levelCap;
    static int introFlag;
    static int[] choices;
    static int stepDelay;
    static int rewardTotal;
    static boolean attackPending;
    static int gameTurn;
    static int historyCount;
    static int timer;
    static int turnIndex;
    static boolean nextReady;
    static int cardCount;
    static boolean flagHeld;
    static int[] modeScores;
    static int[][] teamPortraits;
    static int pageIndex;
    static boolean attackPending2;
    static int[][] teamRanks;
    static int tickCount;
    static int[] bonusLevels;
    static int visibleCount;
    static int attemptCount;
    static int originX;
    static boolean autoBattle;
    static int drawCount;
    static boolean skipResult;
    static int zoneIndex;
    public OffscreenBuffer renderer;
    public TouchTracker renderer2;
    PacLoader dataTable;
    public AppState canvas;
    public GL10 gl;
    PacLoader[] layers;
    TextTexture[] effects;
    short[] commandBuffer;
    int[] cardIds2;
    int[] labelIds;
    int[] cellIds2;

    /** Runs the per-step logic of the scene state machine at the given state index. */
    public final void runState(AppState app, int step) {
        // Each transition writes the next state index into currentFrame.height and zeroes
        // currentFrame.width. Cases that break leave the new state for the next call. Cases that
        // call dispatchKind hand the new state over at once and return.
        switch (step) {
            case 185: { // 0xB9
                int player = activeSide;
                int enemy = 1 - activeSide;
                // Slots 1 to 30 are reset to -1 with zero points; slot 0 is never touched by these
                // loops.
                for (int i = 1; i < 31; i++) {
                    menuParams[i] = -1;
                    actionPoints[i] = 0;
                }
                menuParams[3] = hpTargets[player];
                actionPoints[3] = 251;
                updateSlots(app, true);
                hpTargets[enemy] = nextTarget(app, player);
                currentFrame.height = 186;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                return;
            }
            case 186: { // 0xBA
                int enemy = 1 - activeSide;
                menuParams[4] = hpTargets[enemy];
                actionPoints[4] = 0;
                updateSlots(app, true);
                // The stage comes from column 0 of row 0 in table 39 of the opponent's layer
                // (enemy + 3). State 187 shows it one higher through menuParams[1].
                opponentStage = layers[enemy + 3].header[layers[enemy + 3].offsets[39] + layers[enemy + 3].lengths[39] * 0 + 0];
                currentFrame.height = 187;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                return;
            }
            case 187: { // 0xBB
                int enemy = 1 - activeSide;
                zoneIndex = 1;
                queueCommand(app, 8193, 65535);
                actionCount = 0;
                countdown = 0;
                inputCounts[0] = 0;
                inputCounts[1] = 0;
                if (gameMode == 0) {
                    baseLimits[0] = readScaledValue(hpTargets[0]);
                    buildSpellTable(app, enemy, hpTargets[enemy], true, 0);
                }
                // Table 4 has a column for each level from 0 to 7, so bankLow is capped at 7.
                // Example: bankLow 10 reads column 7.
                int level = bankLow > 7 ? 7 : bankLow;
                // With getCount() zero the limits come from the fixed rows 9 and 10. Otherwise row
                // bankIndex + 3 is added onto the player's own limit, and row bankIndex gives the
                // bonus level.
                if (getCount() == 0) {
                    baseLimits[1] = dataTable.header[dataTable.offsets[4] + dataTable.lengths[4] * 9 + level];
                    bonusLevels[1] = dataTable.header[dataTable.offsets[4] + dataTable.lengths[4] * 10 + level];
                } else {
                    baseLimits[1] = baseLimits[0] + dataTable.header[dataTable.offsets[4] + (bankIndex + 3) * dataTable.lengths[4] + level];
                    bonusLevels[1] = dataTable.header[dataTable.offsets[4] + bankIndex * dataTable.lengths[4] + level];
                }
                // The caps keep bonusLevels[1] at most 7 and baseLimits[1] at most 98. State 188
                // shows baseLimits[1] + 1, so the largest value displayed is 99.
                if (bonusLevels[1] >= 8) bonusLevels[1] = 7;
                if (baseLimits[1] > 98) baseLimits[1] = 98;
                // In gameMode 0 with getCount() zero, this display is skipped. Stages with bankLow
                // 3 or less go to 712 and later stages go to 249.
                if (gameMode == 0) {
                    if (getCount() == 0) {
                        if (bankLow <= 3) {
                            currentFrame.height = 712;
                            currentFrame.width = 0;
                        } else {
                            currentFrame.height = 249;
                            currentFrame.width = 0;
                        }
                        dispatchKind(app, currentFrame.height);
                        return;
                    }
                }
                for (int i = 1; i < 31; i++) menuParams[i] = -1;
                menuParams[6] = hpTargets[0];
                menuParams[7] = hpTargets[1];
                menuParams[1] = opponentStage + 1;
                menuParams[4] = hpTargets[1];
                menuParams[5] = 1;
                updateSlots(app, true);
                currentFrame.height = 188;
                currentFrame.width = 0;
                break;
            }
            case 188: { // 0xBC
                int enemy = 1 - activeSide;
                clearLayer(0);
                // The stage number shown is bankLow + 1, drawn as one or two digits, each with
                // sprite frame digit + 10. Example: bankLow 11 gives 12, drawn as frames 11 and 12
                // at x 0 and 32.
                int numHundred = bankLow + 1;
                // When bankLow equals bestDepth, or from stage 7 on with getCount() zero, frame 2
                // is shown in place of the number.
                if (bestDepth == bankLow || (getCount() == 0 && bankLow >= 7)) {
                    buttons2[1] = addSpriteBasic(app, 24576, 5, 2, 12298, 0, 0, 160);
                } else {
                    buttons2[1] = addSpriteBasic(app, 24576, 5, 1, 12298, 0, 0, 160);
                    if (numHundred >= 10) {
                        addSpriteBasic(app, 24576, 5, numHundred / 10 + 10, 12298, 0, 0, 160);
                        addSpriteBasic(app, 24576, 5, numHundred % 10 + 10, 12298, 0, 32, 160);
                    } else {
                        addSpriteBasic(app, 24576, 5, numHundred + 10, 12298, 0, 0, 160);
                    }
                }
                addSpriteBasic(app, 24576, 7, 13, 12298, 0, 0, 0);
                addSpriteBasic(app, 24576, 0, 1, 12328, 0, 0, 0);
                addSpriteBasic(app, 24576, 7, labelIds[baseOffset + 4], 12329, 0, 136, 15);
                addSpriteBasic(app, 24616, 0, layers[enemy + 3].header[layers[enemy + 3].offsets[3] + layers[enemy + 3].lengths[3] * 0 + 9] + 6, 12338, 0, 16, 11);
                addRectFull(app, 24616, 98, 16, baseLimits[1] + 1, 2, 14, 100, 12338, 0, 0, 0);
                // The four kind-39 entries form two pairs. One pair has values[2] 12288 with
                // values[4] -256, the other has 12289 with 255. Within each pair, values[5] is -40
                // or 60.
                buttons2[0] = allocateSprite(39, 24576);
                buttons2[0].values[0] = 1;
                buttons2[0].values[1] = 0;
                buttons2[0].values[2] = 12288;
                buttons2[0].values[3] = 2;
                buttons2[0].values[4] = -256;
                buttons2[0].values[5] = -40;
                buttons2[0].values[6] = 0;
                buttons2[2] = allocateSprite(39, 24576);
                buttons2[2].values[0] = 1;
                buttons2[2].values[1] = 0;
                buttons2[2].values[2] = 12288;
                buttons2[2].values[3] = 1;
                buttons2[2].values[4] = -256;
                buttons2[2].values[5] = 60;
                buttons2[2].values[6] = 0;
                buttons2[3] = allocateSprite(39, 24576);
                buttons2[3].values[0] = 1;
                buttons2[3].values[1] = 0;
                buttons2[3].values[2] = 12289;
                buttons2[3].values[3] = 2;
                buttons2[3].values[4] = 255;
                buttons2[3].values[5] = -40;
                buttons2[3].values[6] = 0;
                buttons2[4] = allocateSprite(39, 24576);
                buttons2[4].values[0] = 1;
                buttons2[4].values[1] = 0;
                buttons2[4].values[2] = 12289;
                buttons2[4].values[3] = 1;
                buttons2[4].values[4] = 255;
                buttons2[4].values[5] = 60;
                buttons2[4].values[6] = 0;
                currentFrame.values[10] = 0;
                currentFrame.values[11] = -32;
                currentFrame.height = 189;
                currentFrame.width = 0;
                break;
            }
            case 189: { // 0xBD
                if (currentFrame.values[11] >= 0) {
                    currentFrame.values[11] += 2;
                    UnitState moveRef;
                    moveRef = buttons2[0].payload;
                    // Each step moves posX by 0x20000, which is 2 << 16. buttons2[0] and [3]
                    // move one way, [2] and [4] the other.
                    moveRef.posX = moveRef.posX - 0x20000;
                    moveRef = buttons2[2].payload;
                    moveRef.posX = moveRef.posX + 0x20000;
                    moveRef = buttons2[3].payload;
                    moveRef.posX = moveRef.posX - 0x20000;
                    moveRef = buttons2[4].payload;
                    moveRef.posX = moveRef.posX + 0x20000;
                }
                // Waits for bit value 2 in the status of the sprite in buttons2[1].
                // buttons2[1] is then replaced, so later checks watch the new sprite.
                if ((buttons2[1].payload.status & 2) != 0) {
                    updateMode(app, 23);
                    buttons2[1] = addSpriteBasic(app, 24576, 0, 89, 12308, 0, 8, 200);
                    currentFrame.height = 190;
                    currentFrame.width = 0;
                }
                break;
            }
            case 190: { // 0xBE
                int player = activeSide;
                int enemy = 1 - activeSide;
                if ((buttons2[1].payload.status & 2) != 0) {
                    if (getCount() == 0) {
                        drawFrameSized(app, 0, baseOffset, bankLow + 78, 24576, 12308, 64, 220, 16);
                    } else {
                        spawnUnit(app, 0, enemy, cellIds2[baseOffset], hpTargets[player] + 21, 24576, 12308, 64, 220, 16);
                    }
                    addSpriteBasic(app, 24576, 0, 272, 12328, 0, 424, 288);
                    currentFrame.height = 191;
                    currentFrame.width = 0;
                }
                break;
            }
            case 191: { // 0xBF
                pushSegment(30, 192);
                break;
            }
            case 192: { // 0xC0
                if (touchX[0] <= 0 || touchDown[0] == 0) break;
                setSpriteAnimFor(app, 1);
                currentFrame.height = 193;
                currentFrame.width = 0;
                break;
            }
            case 193: { // 0xC1
                // wait until the fade has finished
                if (touchState != 255 && touchState != 0) break;
                queueCommand(app, 8193, 65535);
                currentFrame.height = 249;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                return;
            }
            case 194: { // 0xC2
                if (touchState != 255 && touchState != 0) break;
                queueCommand(app, 8193, 65535);
                currentFrame.height = 195;
                currentFrame.width = 0;
                break;
            }
            case 195: { // 0xC3
                for (int i = 1; i < 31; i++) menuParams[i] = -1;
                menuParams[3] = hpTargets[activeSide];
                actionPoints[3] = 251;
                menuParams[1] = 0;
                menuParams[5] = 0;
                updateSlots(app, true);
                returnState = 193;
                currentFrame.height = 1082;
                currentFrame.width = 0;
                break;
            }
            case 196: { // 0xC4
                updateMode(app, 0);
                setSpriteAnimFor(app, 1);
                currentFrame.height = 197;
                currentFrame.width = 0;
                break;
            }
            case 197: { // 0xC5
                int me = activeSide;
                if (touchState != 255 && touchState != 0) break;
                updateMode(app, 24);
                queueCommand(app, 8193, 65535);
                currentFrame.height = 198;
                currentFrame.width = 0;
                // values[10] carries the outcome through states 199 to 205. It is 0 when the
                // active side's input count has reached levelCap, and 1 otherwise.
                if (inputCounts[me] >= levelCap) {
                    currentFrame.values[10] = 0;
                } else {
                    currentFrame.values[10] = 1;
                }
                if (getCount() == 0 && gameMode != 8) {
                    currentFrame.height = 198;
                    currentFrame.width = 0;
                } else {
                    currentFrame.height = 198;
                    currentFrame.width = 0;
                }
                break;
            }
            case 198: { // 0xC6
                int player = activeSide;
                int enemy = 1 - activeSide;
                for (int i = 1; i < 31; i++) menuParams[i] = -1;
                menuParams[6] = hpTargets[player];
                menuParams[7] = hpTargets[enemy];
                menuParams[3] = hpTargets[player];
                menuParams[4] = hpTargets[enemy];
                actionPoints[3] = 251;
                actionPoints[4] = 251;
                menuParams[5] = 1;
                updateSlots(app, true);
                currentFrame.height = 199;
                currentFrame.width = 0;
                break;
            }
            case 199: { // 0xC7
                int player = activeSide;
                int enemy = 1 - activeSide;
                clearLayer(0);
                addSpriteBasic(app, 24576, 0, 12, 12288, 0, 0, 0);
                // buttons2[1] is set only when this condition holds. State 200 reads buttons2[1]
                // only under a narrower condition, inside this one: getCount() zero, bankLow above
                // 4 and a mode other than 8.
                if ((getCount() == 0 && bankLow > 4) || getCount() != 0 || gameMode == 8) {
                    buttons2[1] = addSpriteBasic(app, 24586, 5, 31, 12298, 0, 0, 160);
                }
                if (currentFrame.values[10] == 0) {
                    // In gameMode 8 the fixed layers 3 and 4 are read instead of activeSide + 3
                    // and enemy + 3.
                    if (gameMode == 8) {
                        addRectFull(app, 24626, 98, 16, baseLimits[player] + 1, 2, 14, 100, 12339, 0, 0, 0);
                        addSpriteBasic(app, 24576, 6, 14, 12298, 0, 0, 0);
                        addSpriteBasic(app, 24576, 6, labelIds[baseOffset + 4], 12329, 0, 136, 15);
                        addSpriteBasic(app, 24576, 0, layers[3].header[layers[3].offsets[3] + layers[3].lengths[3] * 0 + 9] + 6, 12338, 0, 16, 11);
                        addSpriteBasic(app, 24576, 0, 1, 12328, 0, 0, 0);
                    } else {
                        addSpriteBasic(app, 24576, 6, 14, 12298, 0, 0, 0);
                        addSpriteBasic(app, 24576, 6, labelIds[baseOffset + 4], 12329, 0, 136, 15);
                        addSpriteBasic(app, 24576, 0, layers[activeSide + 3].header[layers[activeSide + 3].offsets[3] + layers[activeSide + 3].lengths[3] * 0 + 9] + 6, 12338, 0, 16, 11);
                        // costValues[6], [7] and [8] are the three counters on the top bar. State
                        // 219 later animates from these same values.
                        addRectFull(app, 24626, 98, 16, costValues[6], 2, 14, 100, 12339, 0, 0, 0);
                        addRectFull(app, 24626, 390, 16, costValues[7], 2, 14, 100, 12339, 0, 0, 0);
                        addSpriteBasic(app, 24576, 0, 141, 12338, 0, 415, 16);
                        addRectFull(app, 24626, 426, 16, costValues[8], 2, 14, 100, 12339, 0, 0, 0);
                        addSpriteBasic(app, 24576, 0, 2, 12328, 0, 0, 0);
                    }
                } else {
                    addRectFull(app, 24626, 98, 16, baseLimits[enemy] + 1, 2, 14, 100, 12339, 0, 0, 0);
                    addSpriteBasic(app, 24576, 7, 14, 12298, 0, 0, 0);
                    addSpriteBasic(app, 24576, 7, 0, 12329, 0, 136, 15);
                    if (gameMode == 8) {
                        addSpriteBasic(app, 24576, 0, layers[4].header[layers[4].offsets[3] + layers[4].lengths[3] * 0 + 9] + 6, 12338, 0, 16, 11);
                    } else {
                        addSpriteBasic(app, 24576, 0, layers[enemy + 3].header[layers[enemy + 3].offsets[3] + layers[enemy + 3].lengths[3] * 0 + 9] + 6, 12338, 0, 16, 11);
                    }
                    addSpriteBasic(app, 24576, 0, 1, 12328, 0, 0, 0);
                }
                currentFrame.height = 200;
                currentFrame.width = 0;
                setSpriteAnimFor(app, 2);
                break;
            }
            case 200: { // 0xC8
                if (touchState != 255 && touchState != 0) break;
                if (gameMode == 8) reset(true);
                if (getCount() == 0 && bankLow > 4 && gameMode != 8) {
                    if ((buttons2[1].payload.status & 2) != 0) {
                        buttons2[1] = addSpriteBasic(app, 24656, 0, 89, 12308, 0, 8, 200);
                        currentFrame.height = 202;
                        currentFrame.width = 0;
                    }
                    break;
                }
                pushSegment(16, 201);
                break;
            }
            case 201: { // 0xC9
                buttons2[1] = addSpriteBasic(app, 24656, 0, 89, 12308, 0, 8, 200);
                currentFrame.height = 202;
                currentFrame.width = 0;
                break;
            }
            case 202: { // 0xCA
                int player = activeSide;
                int enemy = 1 - activeSide;
                if ((buttons2[1].payload.status & 2) != 0) {
                    if (getCount() == 0 && bankLow <= 4 && gameMode != 8) {
                        spawnUnit(app, 0, player, cellIds2[baseOffset], bankLow + 2 - 1, 24596, 12309, 64, 220, 16);
                    } else if (currentFrame.values[10] == 0) {
                        if (gameMode == 8) {
                            spawnUnit(app, 0, 0, cellIds2[baseOffset], hpTargets[enemy] + 101, 24596, 12309, 64, 220, 16);
                        } else {
                            spawnUnit(app, 0, player, cellIds2[baseOffset], hpTargets[enemy] + 101, 24596, 12309, 64, 220, 16);
                        }
                    } else {
                        if (gameMode == 8) {
                            spawnUnit(app, 0, 1, cellIds2[baseOffset], hpTargets[player] + 101, 24596, 12309, 64, 220, 16);
                        } else {
                            spawnUnit(app, 0, enemy, cellIds2[baseOffset], hpTargets[player] + 101, 24596, 12309, 64, 220, 16);
                        }
                    }
                    addSpriteBasic(app, 24596, 0, 272, 12328, 0, 424, 288);
                    currentFrame.height = 203;
                    currentFrame.width = 0;
                }
                break;
            }
            case 203: { // 0xCB
                pushSegment(30, 204);
                break;
            }
            case 204: { // 0xCC
                if (touchX[0] <= 0) break;
                if (currentFrame.values[10] != 0 || gameMode == 8) {
                    setSpriteAnimFor(app, 1);
                }
                currentFrame.height = 205;
                currentFrame.width = 0;
                break;
            }
            case 205: { // 0xCD
                if (gameMode == 8) {
                    if (touchState != 255 && touchState != 0) break;
                    if (currentFrame.values[10] == 0) {
                        queueCommand(app, 8193, 65535);
                        currentFrame.height = 244;
                        currentFrame.width = 0;
                    } else {
                        queueCommand(app, 8193, 65535);
                        currentFrame.height = 786;
                        currentFrame.width = 0;
                    }
                    break;
                } else if (getCount() == 0 && bankLow >= bestDepth) {
                    if (touchState != 255 && touchState != 0) break;
                    currentFrame.height = 244;
                    currentFrame.width = 0;
                    break;
                } else {
                    // values[10] 0 runs the tally through 206 and 212 onward. A nonzero value goes
                    // to 402 once the fade is done.
                    if (currentFrame.values[10] == 0) {
                        queueCommand(app, 24596, 24596);
                        queueCommand(app, 24656, 24656);
                        addSpriteBasic(app, 24656, 0, 88, 12308, 0, 8, 200);
                        currentFrame.height = 206;
                        currentFrame.width = 0;
                        break;
                    }
                    if (touchState != 255 && touchState != 0) break;
                    queueCommand(app, 8193, 65535);
                    currentFrame.height = 402;
                    currentFrame.width = 0;
                    break;
                }
            }
            case 206: { // 0xCE
                pushSegment(10, 212);
                break;
            }
            case 207: { // 0xCF
                queueCommand(app, 8193, 65535);
                addSpriteBasic(app, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(app, 24576, 0, 148, 12289, 0, 0, 0);
                drawFrameSized(app, 0, baseOffset, 77, 24586, 12293, 144, 128, 16);
                currentFrame.height = 208;
                currentFrame.width = 0;
                break;
            }
            case 208: { // 0xD0
                pushSegment(10, 209);
                break;
            }
            case 209: { // 0xD1
                if (touchX[0] <= 0) break;
                currentFrame.height = 210;
                currentFrame.width = 0;
                break;
            }
            case 210: { // 0xD2
                setSpriteAnimFor(app, 1);
                currentFrame.height = 211;
                currentFrame.width = 0;
                break;
            }
            case 211: { // 0xD3
                if (touchState != 255 && touchState != 0) break;
                updateMode(app, 0);
                skipResult = false;
                currentFrame.height = 244;
                currentFrame.width = 0;
                break;
            }
            case 212: { // 0xD4
                addPoints(app, 1);
                // costValues[4] is added as gold here and also shown in the fourth tally row in
                // 214.
                addGold(activeSide, costValues[4]);
                // The game is saved only when getCount() is nonzero.
                if (getCount() != 0) {
                    saveGame(app);
                }
                queueCommand(app, 24586, 24596);
                if (getCount() == 0 && bankLow > 4 && gameMode != 8) {
                    addSpriteBasic(app, 24586, 5, 32, 12338, 0, 0, 160);
                }
                addSpriteBasic(app, 24586, 5, 33, 12338, 0, 0, 24);
                currentFrame.height = 213;
                currentFrame.width = 0;
                break;
            }
            case 213: { // 0xD5
                // Start offsets are 48 apart and the step is 24, so each row enters two frames
                // after the one above it. The last row starts at 624 and reaches 0 after 26 frames
                // (624 / 24), which ends the state.
                currentFrame.values[10] = 480;
                currentFrame.values[11] = 528;
                currentFrame.values[12] = 576;
                currentFrame.values[13] = 624;
                currentFrame.height = 214;
                currentFrame.width = 0;
                break;
            }
            case 214: { // 0xD6
                for (int i = 0; i < 4; i++) {
                    currentFrame.values[i + 10] -= 24;
                    // Offsets stop at 0, so rows that have arrived stay in place while the later
                    // ones finish.
                    if (currentFrame.values[i + 10] <= 0) {
                        currentFrame.values[i + 10] = 0;
                    }
                }
                if (currentFrame.values[13] <= 0) {
                    currentFrame.height = 215;
                    currentFrame.width = 0;
                }
                queueCommand(app, 24596, 24596);
                addSpriteBasic(app, 24596, 5, 36, 12338, 0, currentFrame.values[10], 88);
                addRectFull(app, 24596, currentFrame.values[10] + 170, 95, costValues[0], 7, 14, 100, 12339, 0, 0, 0);
                addSpriteBasic(app, 24596, 5, 37, 12338, 0, currentFrame.values[11], 116);
                addRectFull(app, 24596, currentFrame.values[11] + 170, 123, costValues[1], 7, 14, 100, 12339, 0, 0, 0);
                addSpriteBasic(app, 24596, 5, 38, 12338, 0, currentFrame.values[12], 144);
                // Row three shows costValues[3] at +103, where the other rows use +170.
                // costValues[2] is not shown.
                addRectFull(app, 24596, currentFrame.values[12] + 103, 151, costValues[3], 7, 14, 100, 12339, 0, 0, 0);
                addSpriteBasic(app, 24596, 5, 39, 12338, 0, currentFrame.values[13], 172);
                addRectFull(app, 24596, currentFrame.values[13] + 170, 179, costValues[4], 7, 14, 100, 12339, 0, 0, 0);
                break;
            }
            case 215: { // 0xD7
                pushSegment(10, 216);
                break;
            }
            case 216: { // 0xD8
                if (touchX[0] <= 0) break;
                // Exit offsets start at 0, 48, 96 and 144, so the top row leaves first and each
                // following row two frames later. Row four reaches -480 after (144 + 480) / 24 =
                // 26 frames.
                currentFrame.values[10] = 0;
                currentFrame.values[11] = 48;
                currentFrame.values[12] = 96;
                currentFrame.values[13] = 144;
                currentFrame.values[14] = 480;
                currentFrame.height = 217;
                currentFrame.width = 0;
                break;
            }
            case 217: { // 0xD9
                queueCommand(app, 24596, 24606);
                for (int i = 0; i < 4; i++) {
                    currentFrame.values[i + 10] -= 24;
                    if (currentFrame.values[i + 10] < -480) {
                        currentFrame.values[i + 10] = -480;
                    }
                    int v = currentFrame.values[i + 10];
                    // A positive offset is drawn at 0, so a row holds still until its offset turns
                    // negative.
                    if (v > 0) v = 0;
                    switch (i) {
                        case 0:
                            addSpriteBasic(app, 24596, 5, 36, 12338, 0, v, 88);
                            addRectFull(app, 24596, v + 170, 95, costValues[0], 7, 14, 100, 12339, 0, 0, 0);
                            break;
                        case 1:
                            addSpriteBasic(app, 24596, 5, 37, 12338, 0, v, 116);
                            addRectFull(app, 24596, v + 170, 123, costValues[1], 7, 14, 100, 12339, 0, 0, 0);
                            break;
                        case 2:
                            addSpriteBasic(app, 24596, 5, 38, 12338, 0, v, 144);
                            addRectFull(app, 24596, v + 103, 151, costValues[3], 7, 14, 100, 12339, 0, 0, 0);
                            break;
                        case 3:
                            addSpriteBasic(app, 24596, 5, 39, 12338, 0, v, 172);
                            addRectFull(app, 24596, v + 170, 179, costValues[4], 7, 14, 100, 12339, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                }
                // The replacement row 40 slides in from 480 to 0 in 20 frames while the old rows
                // leave.
                currentFrame.values[14] = currentFrame.values[14] - 24;
                if (currentFrame.values[14] < 0) {
                    currentFrame.values[14] = 0;
                }
                addSpriteBasic(app, 24596, 5, 40, 12338, 0, currentFrame.values[14], 88);
                addRectFull(app, 24606, currentFrame.values[14] + 170, 95, costValues[9], 7, 14, 100, 12339, 0, 0, 0);
                if (currentFrame.values[13] <= -480) {
                    currentFrame.height = 218;
                    currentFrame.width = 0;
                }
                break;
            }
            case 218: { // 0xDA
                pushSegment(10, 219);
                break;
            }
            case 219: { // 0xDB
                // values[10] to [13] are working copies of costValues[6] to [9], so the count-up
                // in 221 leaves costValues unchanged.
                currentFrame.values[10] = costValues[6];
                currentFrame.values[11] = costValues[7];
                currentFrame.values[12] = costValues[8];
                currentFrame.values[13] = costValues[9];
                currentFrame.height = 220;
                currentFrame.width = 0;
                break;
            }
            case 220: { // 0xDC
                pushSegment(20, 221);
                break;
            }
            case 221: { // 0xDD
                queueCommand(app, 24606, 24626);
                addRectFull(app, 24616, 98, 16, currentFrame.values[10], 2, 14, 100, 12339, 0, 0, 0);
                addRectFull(app, 24626, 390, 16, currentFrame.values[11], 2, 14, 100, 12339, 0, 0, 0);
                addRectFull(app, 24626, 426, 16, currentFrame.values[12], 2, 14, 100, 12339, 0, 0, 0);
                addRectFull(app, 24606, 170, 95, currentFrame.values[13], 7, 14, 100, 12339, 0, 0, 0);
                // Count-up loop: while values[11] is below the threshold in values[12], each call
                // moves 1 from values[13] into values[11]. When the threshold is reached,
                // values[10] rises by one (up to 98) and play runs 232 to 237 before coming back
                // here. Running out of values[13], or reaching 98, ends in 222. Example:
                // values[11] 5, values[12] 8 and values[13] 10 give values[11] 8 and values[13] 7
                // after three calls, and the next call raises values[10].
                if (currentFrame.values[11] >= currentFrame.values[12]) {
                    if (currentFrame.values[10] < 98) {
                        currentFrame.values[10] = currentFrame.values[10] + 1;
                        queueCommand(app, 24616, 24616);
                        addRectFull(app, 24616, 98, 16, currentFrame.values[10], 2, 14, 100, 12339, 0, 0, 0);
                        currentFrame.height = 232;
                        currentFrame.width = 0;
                        updateMode(app, 26);
                    } else {
                        currentFrame.height = 222;
                        currentFrame.width = 0;
                    }
                } else {
                    if (currentFrame.values[13] <= 0) {
                        currentFrame.height = 222;
                        currentFrame.width = 0;
                    } else {
                        currentFrame.values[11] = currentFrame.values[11] + 1;
                        currentFrame.values[13] = currentFrame.values[13] - 1;
                    }
                }
                break;
            }
            case 222: { // 0xDE
                pushSegment(20, 223);
                break;
            }
            case 223: { // 0xDF
                queueCommand(app, 24656, 24656);
                currentFrame.values[14] = 480;
                currentFrame.height = 224;
                currentFrame.width = 0;
                break;
            }
            case 224: { // 0xE0
                int bonus = lookupFlag(app, bankIndex, false);
                currentFrame.values[14] = currentFrame.values[14] - 24;
                if (currentFrame.values[14] < 0) {
                    currentFrame.values[14] = 0;
                    currentFrame.height = 225;
                    currentFrame.width = 0;
                }
                queueCommand(app, 24615, 24615);
                addSpriteBasic(app, 24615, 5, 29, 12338, 0, currentFrame.values[14], 116);
                addRectFull(app, 24615, currentFrame.values[14] + 165, 123, bonus, 7, 14, 100, 12339, 0, 0, 0);
                break;
            }
            case 225: { // 0xE1
                pushSegment(30, 226);
                break;
            }
            case 226: { // 0xE2
                if (touchX[0] <= 0 || touchDown[0] == 0) break;
                currentFrame.height = 227;
                currentFrame.width = 0;
                break;
            }
            case 227: { // 0xE3
                queueCommand(app, 24656, 24656);
                currentFrame.values[14] = 0;
                queueCommand(app, 24586, 24586);
                addSpriteBasic(app, 24586, 5, 34, 12338, 0, 0, 24);
                currentFrame.height = 228;
                currentFrame.width = 0;
                break;
            }
            case 228: { // 0xE4
                int bonus = lookupFlag(app, bankIndex, false);
                currentFrame.values[14] = currentFrame.values[14] - 24;
                if (currentFrame.values[14] < -480) {
                    currentFrame.values[14] = -480;
                }
                queueCommand(app, 24596, 24615);
                addSpriteBasic(app, 24596, 5, 40, 12338, 0, currentFrame.values[14], 88);
                addRectFull(app, 24606, currentFrame.values[14] + 170, 95, 0, 7, 14, 100, 12339, 0, 0, 0);
                addSpriteBasic(app, 24596, 5, 40, 12338, 0, currentFrame.values[14] + 24, 116);
                addRectFull(app, 24606, currentFrame.values[14] + 165 + 24, 123, bonus, 7, 14, 100, 12339, 0, 0, 0);
                if (currentFrame.values[14] <= -480) {
                    addPoints(app, bonus);
                    currentFrame.height = 229;
                    currentFrame.width = 0;
                }
                break;
            }
            case 229: { // 0xE5
                // At the deepest stage, where bankLow is at least bestDepth, the run summary in
                // states 238 to 243 is shown before 244.
                if (bankLow >= bestDepth) {
                    currentFrame.height = 238;
                    currentFrame.width = 0;
                } else {
                    currentFrame.height = 230;
                    currentFrame.width = 0;
                }
                break;
            }
            case 230: { // 0xE6
                currentFrame.height = 231;
                currentFrame.width = 0;
                setSpriteAnimFor(app, 1);
                break;
            }
            case 231: { // 0xE7
                if (touchState != 255 && touchState != 0) break;
                queueCommand(app, 24576, 24656);
                currentFrame.height = 244;
                currentFrame.width = 0;
                break;
            }
            case 232: { // 0xE8
                currentFrame.values[11] = 0;
                // The next threshold comes from table 43, one row per five levels, row (values[10]
                // - 1) / 5. Example: values[10] 12 reads row 2. A threshold of 0 makes 221 raise
                // the level again on its next call, because values[11] was just reset to 0.
                currentFrame.values[12] = currentFrame.values[10] - 1 == 98 ? 0
                        : (int) dataTable.header[dataTable.offsets[43] + (currentFrame.values[10] - 1) / 5 * dataTable.lengths[43] + 0];
                currentFrame.values[14] = 1;
                addSpriteBasic(app, 24636, 5, 42, 12338, 0, 0, 116);
                queueCommand(app, 24656, 24656);
                addSpriteBasic(app, 24656, 0, 89, 12308, 0, 8, 200);
                currentFrame.height = 233;
                currentFrame.width = 0;
                break;
            }
            case 233: { // 0xE9
                int y = 220;
                // Bonuses for the new level come from table 7 of the active side, row values[10] -
                // 1. They are read from columns 1, 3, 2 and 21, in display order, and the first
                // two are shown multiplied by 1000.
                int bonus = layers[activeSide + 3].header[layers[activeSide + 3].offsets[7] + (currentFrame.values[10] - 1) * layers[activeSide + 3].lengths[7] + 1];
                if (bonus != 0) {
                    // Each line is label text 298 to 301 from readShiftJisString, then the number,
                    // then suffix text 302.
                    drawText(app, 0, 24646, 12348, readShiftJisString(1, 0, 298) + bonus * 1000 + readShiftJisString(1, 0, 302), 32, y, 16, 255, 255, 255, 255);
                    // y advances only when a line is printed, so zero bonuses leave no gap.
                    y += 18;
                }
                bonus = layers[activeSide + 3].header[layers[activeSide + 3].offsets[7] + (currentFrame.values[10] - 1) * layers[activeSide + 3].lengths[7] + 3];
                if (bonus != 0) {
                    drawText(app, 0, 24646, 12348, readShiftJisString(1, 0, 299) + bonus * 1000 + readShiftJisString(1, 0, 302), 32, y, 16, 255, 255, 255, 255);
                    y += 18;
                }
                bonus = layers[activeSide + 3].header[layers[activeSide + 3].offsets[7] + (currentFrame.values[10] - 1) * layers[activeSide + 3].lengths[7] + 2];
                if (bonus != 0) {
                    drawText(app, 0, 24646, 12348, readShiftJisString(1, 0, 300) + bonus + readShiftJisString(1, 0, 302), 32, y, 16, 255, 255, 255, 255);
                    y += 18;
                }
                bonus = layers[activeSide + 3].header[layers[activeSide + 3].offsets[7] + (currentFrame.values[10] - 1) * layers[activeSide + 3].lengths[7] + 21];
                if (bonus != 0) {
                    drawText(app, 0, 24646, 12348, readShiftJisString(1, 0, 301) + bonus + readShiftJisString(1, 0, 302), 32, y, 16, 255, 255, 255, 255);
                }
                currentFrame.height = 234;
                currentFrame.width = 0;
                break;
            }
            case 234: { // 0xEA
                pushSegment(10, 235);
                break;
            }
            case 235: { // 0xEB
                if (touchX[0] <= 0 || touchDown[0] == 0) break;
                queueCommand(app, 24636, 24646);
                queueCommand(app, 24656, 24656);
                addSpriteBasic(app, 24656, 0, 88, 12308, 0, 8, 200);
                currentFrame.height = 236;
                currentFrame.width = 0;
                break;
            }
            case 236: { // 0xEC
                pushSegment(10, 237);
                break;
            }
            case 237: { // 0xED
                queueCommand(app, 24656, 24656);
                // Going back to 221 lets the count carry on after the level-up screen.
                currentFrame.height = 221;
                currentFrame.width = 0;
                break;
            }
            case 238: { // 0xEE
                queueCommand(app, 24586, 24606);
                queueCommand(app, 24656, 24656);
                addSpriteBasic(app, 24586, 5, 45, 12338, 0, 0, 24);
                currentFrame.height = 239;
                currentFrame.width = 0;
                break;
            }
            case 239: { // 0xEF
                // Six summary rows, 48 apart, slide in at 24 per frame. The last row starts at 720
                // and arrives after 30 frames.
                currentFrame.values[10] = 480;
                currentFrame.values[11] = 528;
                currentFrame.values[12] = 576;
                currentFrame.values[13] = 624;
                currentFrame.values[14] = 672;
                currentFrame.values[15] = 720;
                currentFrame.height = 240;
                currentFrame.width = 0;
                break;
            }
            case 240: { // 0xF0
                for (int i = 0; i < 6; i++) {
                    currentFrame.values[i + 10] -= 24;
                    if (currentFrame.values[i + 10] <= 0) {
                        currentFrame.values[i + 10] = 0;
                    }
                }
                if (currentFrame.values[15] <= 0) {
                    currentFrame.height = 241;
                    currentFrame.width = 0;
                }
                queueCommand(app, 24596, 24596);
                // The heading frame depends on bankIndex (47 + bankIndex) and the closing line on
                // gameTurn (57 + gameTurn).
                addSpriteBasic(app, 24596, 5, bankIndex + 47, 12338, 0, currentFrame.values[10], 88);
                addSpriteBasic(app, 24596, 5, 50, 12338, 0, currentFrame.values[11], 116);
                addRectFull(app, 24596, currentFrame.values[11] + 170, 123, bankAddrs[activeSide], 7, 14, 100, 12339, 0, 0, 0);
                addSpriteBasic(app, 24596, 5, 52, 12338, 0, currentFrame.values[12], 144);
                addRectFull(app, 24596, currentFrame.values[12] + 223, 151, bankLow, 2, 14, 100, 12339, 0, 0, 0);
                // total time as minutes and seconds
                int minutes = elapsedTime / 60;
                int seconds = elapsedTime;
                addSpriteBasic(app, 24596, 5, 54, 12338, 0, currentFrame.values[13], 172);
                addRectFull(app, 24596, currentFrame.values[13] + 195 - 16, 179, minutes, 2, 14, 100, 12339, 0, 0, 0);
                // Example: elapsedTime 754 shows 12 minutes (754 / 60) and 34 seconds (754 % 60).
                addRectFull(app, 24596, currentFrame.values[13] + 251 - 16, 179, seconds % 60, 2, 14, 100, 12339, 0, 0, 0);
                // average time per stage
                minutes = elapsedTime / bankLow / 60;
                // Example: elapsedTime 754 divided by bankLow 4 gives 188, shown as 3 minutes and
                // 8 seconds.
                seconds = elapsedTime / bankLow;
                addSpriteBasic(app, 24596, 5, 55, 12338, 0, currentFrame.values[14], 200);
                addRectFull(app, 24596, currentFrame.values[14] + 195 - 16, 207, minutes, 2, 14, 100, 12339, 0, 0, 0);
                addRectFull(app, 24596, currentFrame.values[14] + 251 - 16, 207, seconds % 60, 2, 14, 100, 12339, 0, 0, 0);
                addSpriteBasic(app, 24596, 5, gameTurn + 57, 12338, 0, currentFrame.values[15], 228);
                break;
            }
            case 241: { // 0xF1
                pushSegment(20, 242);
                break;
            }
            case 242: { // 0xF2
                if (touchX[0] <= 0) break;
                currentFrame.height = 243;
                currentFrame.width = 0;
                setSpriteAnimFor(app, 1);
                break;
            }
            case 243: { // 0xF3
                if (touchState != 255 && touchState != 0) break;
                queueCommand(app, 24576, 24656);
                currentFrame.height = 244;
                currentFrame.width = 0;
                break;
            }
            case 244: { // 0xF4
                int player = activeSide;
                pendingAction = 0;
                // A pending action is loaded only at the deepest stage; everywhere else it stays
                // 0.
                if (bankLow >= bestDepth) {
                    if (getCount() == 0) {
                        // pendingAction is a 16-bit value from row 0 of table 38, with column 1 as
                        // the high byte and column 0 as the low byte. Example: 0x01 and 0x2C give
                        // 0x012C, which is 300. The short cast keeps 16 bits, so values from
                        // 0x8000 up become negative.
                        pendingAction = (short) (layers[player + 3].header[layers[player + 3].offsets[38] + layers[player + 3].lengths[38] * 0 + 0 + 1] << 8 & 0xff00
                                | layers[player + 3].header[layers[player + 3].offsets[38] + layers[player + 3].lengths[38] * 0 + 0]);
                    } else {
                        pendingAction = (short) (layers[player + 3].header[layers[player + 3].offsets[38] + layers[player + 3].lengths[38] * 0 + 0 + 1] << 8 & 0xff00
                                | layers[player + 3].header[layers[player + 3].offsets[38] + layers[player + 3].lengths[38] * 0 + 0]);
                    }
                }
                autoBattle = false;
                if (getCount() == 0 && gameMode != 8) {
                    // The campaign passes timer where the other modes pass elapsedTime.
                    autoBattle = tryUnitAction(app, hpTargets[player], bankIndex, bankAddrs[player], maxPos[player], gameTurn, timer, bankLow, gameMode);
                } else if (bankLow >= bestDepth || gameMode == 8) {
                    autoBattle = tryUnitAction(app, hpTargets[player], bankIndex, bankAddrs[player], maxPos[player], gameTurn, elapsedTime, bankLow, gameMode);
                }
                currentFrame.values[10] = 0;
                if (autoBattle) {
                    currentFrame.values[10] = 1;
                }
                // Routing: an auto battle or a pending action goes to 313. Otherwise the campaign
                // goes to 300, mode 8 to 786 and the deepest stage to 411. Every other case goes
                // back to 185 for the next fight.
                if (autoBattle || pendingAction != 0) {
                    currentFrame.height = 313;
                    currentFrame.width = 0;
                    break;
                } else if (getCount() == 0 && gameMode != 8) {
                    currentFrame.height = 300;
                    currentFrame.width = 0;
                    break;
                } else {
                    if (gameMode == 8) {
                        queueCommand(app, 8193, 65535);
                        currentFrame.height = 786;
                        currentFrame.width = 0;
                    } else if (bankLow >= bestDepth) {
                        currentFrame.height = 411;
                        currentFrame.width = 0;
                    } else {
                        currentFrame.height = 185;
                        currentFrame.width = 0;
                    }
                    break;
                }
            }
            case 245: { // 0xF5
                queueCommand(app, 24576, 24616);
                for (int i = 1; i < 31; i++) menuParams[i] = -1;
                menuParams[4] = hpTargets[1];
                updateSlots(app, true);
                addSpriteBasic(app, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(app, 24576, 0, 146, 12289, 0, 0, 0);
                addSpriteBasic(app, 24576, 0, 38, 12329, 0, 392, 280);
                // values[13] packs menuStates[2] and [3] into one index from 0 to 10. A nonzero
                // menuStates[2] gives menuStates[2] - 1, which is 0 to 2; otherwise the index is
                // menuStates[3] + 3. Example: menuStates[2] 2 gives 1; menuStates[2] 0 with
                // menuStates[3] 4 gives 7. State 248 unpacks it the same way.
                currentFrame.values[10] = menuStates[0];
                currentFrame.values[11] = menuStates[1];
                currentFrame.values[12] = menuStates[4];
                if (menuStates[2] == 0) {
                    currentFrame.values[13] = menuStates[3] + 3;
                } else {
                    currentFrame.values[13] = menuStates[2] - 1;
                }
                currentFrame.values[14] = 1;
                currentFrame.height = 246;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                return;
            }
            case 246: { // 0xF6
                int y = 40;
                // bonus is 0 when column 6 of row 0 in table 3 of layer 4 is 0. Option 1 is then
                // skipped while cycling.
                int bonus = layers[4].header[layers[4].offsets[3] + layers[4].lengths[3] * 0 + 6] == 0 ? 0 : 1;
                if (isInBox(touchX[0], touchY[0], touchDown[0])) {
                    hoverIndex = 0;
                    popCard();
                    setSpriteAnimFor(app, 1);
                    currentFrame.height = 248;
                    currentFrame.width = 0;
                    break;
                } else if (isValidTarget(touchX[0], touchY[0], touchDown[0])) {
                    hoverIndex = 0;
                    popCard();
                    setSpriteAnimFor(app, 1);
                    currentFrame.height = 248;
                    currentFrame.width = 0;
                    break;
                } else {
                    int x = 480;
                    // Five rows 56 high, starting at y 40. The first four accept x below 480, the
                    // last only x below 240. Only the first row hit is handled per call.
                    for (int i = 0; i < 5; i++) {
                        if (i == 4) x = 240;
                        if (touchX[0] > 0 && touchX[0] < x && touchY[0] > y && touchY[0] < y + 56 && touchDown[0] != 0) {
                            hoverIndex = 16;
                            popCard();
                            currentFrame.values[14] = 1;
                            switch (i) {
                                case 0:
                                    // Cycles through 0 to 10 and wraps to 0. With bonus 0 the
                                    // value 1 is stepped over, so 0 goes straight to 2.
                                    currentFrame.values[13] = currentFrame.values[13] + 1;
                                    if (currentFrame.values[13] > 10) {
                                        currentFrame.values[13] = 0;
                                    }
                                    if (currentFrame.values[13] == 1 && bonus == 0) {
                                        currentFrame.values[13] = currentFrame.values[13] + 1;
                                    }
                                    break;
                                case 1:
                                    // The other options are on/off flags toggled with ^ 1. Each
                                    // flag picks between two adjacent sprite frames when the panel
                                    // is redrawn below.
                                    currentFrame.values[12] = currentFrame.values[12] ^ 1;
                                    break;
                                case 2:
                                    currentFrame.values[10] = currentFrame.values[10] ^ 1;
                                    break;
                                case 3:
                                    currentFrame.values[11] = currentFrame.values[11] ^ 1;
                                    break;
                                case 4:
                                    setSpriteAnimFor(app, 1);
                                    currentFrame.height = 247;
                                    currentFrame.width = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        y += 56;
                    }
                }
                // values[14] marks the panel for redraw. It is set on entry and after every
                // change, and cleared once the panel is drawn.
                if (currentFrame.values[14] != 0) {
                    currentFrame.values[14] = 0;
                    queueCommand(app, 24577, 24577);
                    addSpriteBasic(app, 24577, 0, currentFrame.values[13] + 200, 12289, 0, 8, 40);
                    if (currentFrame.values[13] < 3) {
                        // Indices 0 to 2 and 3 to 10 take the second row from different frame
                        // groups, 212 or 285 minus the flag.
                        addSpriteBasic(app, 24577, 0, 212 - currentFrame.values[12], 12289, 0, 8, 96);
                    } else {
                        addSpriteBasic(app, 24577, 0, 285 - currentFrame.values[12], 12289, 0, 8, 96);
                    }
                    addSpriteBasic(app, 24577, 0, 215 - currentFrame.values[10], 12289, 0, 8, 152);
                    addSpriteBasic(app, 24577, 0, 217 - currentFrame.values[11], 12289, 0, 8, 208);
                    addSpriteBasic(app, 24577, 0, 218, 12289, 0, 8, 264);
                }
                break;
            }
            case 247: { // 0xF7
                if (touchState != 255 && touchState != 0) break;
                queueCommand(app, 24576, 24616);
                returnFlag = 1;
                currentFrame.height = 1007;
                currentFrame.width = 0;
                break;
            }
            case 248: { // 0xF8
                if (touchState != 255 && touchState != 0) break;
                menuStates[0] = currentFrame.values[10];
                menuStates[1] = currentFrame.values[11];
                menuStates[4] = currentFrame.values[12];
                // Unpacks values[13]. At 3 or above, menuStates[3] becomes values[13] - 3 and
                // menuStates[2] becomes 0. Below 3, menuStates[2] becomes values[13] + 1 and
                // menuStates[3] becomes 0. Example: 7 gives 0 and 4; 1 gives 2 and 0.
                if (currentFrame.values[13] >= 3) {
                    menuStates[2] = 0;
                    menuStates[3] = currentFrame.values[13] - 3;
                } else {
                    menuStates[2] = currentFrame.values[13] + 1;
                    menuStates[3] = 0;
                }
                bankLow = 0;
                queueCommand(app, 8193, 65535);
                phaseIndex = 0;
                sampleOffset = 0;
                activeSide = 0;
                bankAddrs[0] = 0;
                bankAddrs[1] = 0;
                sideActive = 0;
                visibleCount = 0;
                attemptCount = 0;
                renderer2.clearObjects();
                for (int i = 0; i < 10; i++) {
                    cardIds2[i] = -1;
                }
                countdown = 0;
                inputCounts[0] = 0;
                inputCounts[1] = 0;
                roundTotal = 0;
                scoreTotals[0] = 0;
                scoreTotals[1] = 0;
                damageTotals[0] = 0;
                damageTotals[1] = 0;
                turnIndex = 0;
                selectedSlot = -1;
                currentFrame.height = 712;
                currentFrame.width = 0;
                break;
            }
            case 249: { // 0xF9
                int player = activeSide;
                int enemy = 1 - activeSide;
                queueCommand(app, 8193, 65535);
                menuParams[5] = 1;
                // menuParams 6 to 13 hold team 0's portraits and 14 to 21 hold team 1's, each
                // offset by 255; unused slots stay -1. Slot 22 + side holds that side's target.
                for (int i = 0; i < 8; i++) {
                    menuParams[i + 6] = -1;
                    menuParams[i + 14] = -1;
                    if (enemyCounts[0] > i) menuParams[i + 6] = teamPortraits[0][i] + 255;
                    if (enemyCounts[1] > i) menuParams[i + 14] = teamPortraits[1][i] + 255;
                }
                menuParams[player + 22] = hpTargets[player];
                menuParams[enemy + 22] = hpTargets[enemy];
                menuParams[3] = hpTargets[player];
                actionPoints[3] = 251;
                menuParams[4] = hpTargets[enemy];
                actionPoints[4] = 251;
                updateSlots(app, true);
                currentFrame.height = 250;
                currentFrame.width = 0;
                break;
            }
            case 250: { // 0xFA
                updateMode(app, 18);
                addSpriteBasic(app, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(app, 24606, 5, 92, 12348, 0, 0, 0);
                // All 16 entries are cleared first, so members beyond enemyCounts stay null.
                // States 251 and 254 skip the null entries.
                for (int i = 0; i < 8; i++) {
                    buttons2[i] = null;
                    buttons2[i + 8] = null;
                    if (enemyCounts[0] > i) {
                        // Team 0 lines up from x 0 leftward at -i * 106 on y 82. Team 1 lines up
                        // from x 480 rightward at 480 + i * 106 on y 242.
                        buttons2[i] = addSpriteBasic(app, 24586, i + 6, teamRanks[0][i] + 44, 12298, 0, 0 - i * 106, 82);
                    }
                    if (enemyCounts[1] > i) {
                        buttons2[i + 8] = addSpriteBasic(app, 24586, i + 14, teamRanks[1][i] + 44, 12298, 0, i * 106 + 480, 242);
                    }
                }
                buttons2[16] = addSpriteBasic(app, 24596, 22, 15, 12298, 0, -1212, 320);
                buttons2[17] = addSpriteBasic(app, 24596, 23, 16, 12298, 0, 1696, 320);
                currentFrame.values[0] = 0;
                currentFrame.height = 251;
                currentFrame.width = 0;
                break;
            }
            case 251: { // 0xFB
                for (int i = 0; i < 8; i++) {
                    if (buttons2[i] != null) {
                        // Each frame moves posX by 786432, which is 12 << 16. Team 0 moves one
                        // way and team 1 the other.
                        buttons2[i].payload.posX = buttons2[i].payload.posX + 786432;
                    }
                    if (buttons2[i + 8] != null) {
                        buttons2[i + 8].payload.posX = buttons2[i + 8].payload.posX - 786432;
                    }
                }
                buttons2[16].payload.posX = buttons2[16].payload.posX + 786432;
                buttons2[17].payload.posX = buttons2[17].payload.posX - 786432;
                currentFrame.values[0] = currentFrame.values[0] + 1;
                // The slide lasts 113 frames, because the counter starts at 0 and stops once it
                // passes 112. values[0] is then reused as a countdown from 480 for 252.
                if (currentFrame.values[0] > 112) {
                    currentFrame.values[0] = 480;
                    queueCommand(app, 24586, 24586);
                    currentFrame.height = 252;
                    currentFrame.width = 0;
                }
                break;
            }
            case 252: { // 0xFC
                int v = currentFrame.values[0];
                currentFrame.values[0] = currentFrame.values[0] - 48;
                // The value before the step is the one tested. Starting at 480 with a step of 48,
                // the switch happens on the 11th call, when it reads 0.
                if (v <= 0) {
                    queueCommand(app, 24606, 24606);
                    addSpriteBasic(app, 24606, 5, 93, 12348, 0, 0, 0);
                    currentFrame.height = 253;
                    currentFrame.width = 0;
                }
                queueCommand(app, 24616, 24616);
                break;
            }
            case 253: { // 0xFD
                if (activeSide == 0) {}
                for (int i = 0; i < 8; i++) {
                    buttons2[i] = null;
                    buttons2[i + 8] = null;
                    if (enemyCounts[0] > i) {
                        int v = teamRanks[0][i];
                        // Rank frames here start at 88, where 250 used 44 for the same ranks.
                        buttons2[i] = addSpriteBasic(app, 24586, i + 6, v + 88, 12298, 0, i * 52 + 517, 41);
                    }
                    if (enemyCounts[1] > i) {
                        int v = teamRanks[1][i];
                        buttons2[i + 8] = addSpriteBasic(app, 24586, i + 14, v + 88, 12298, 0, -38 - i * 52, 280);
                    }
                }
                currentFrame.values[0] = 0;
                currentFrame.height = 254;
                currentFrame.width = 0;
                break;
            }
            case 254: { // 0xFE
                for (int i = 0; i < 8; i++) {
                    if (buttons2[i] != null) {
                        buttons2[i].payload.posX = buttons2[i].payload.posX - 786432;
                    }
                    if (buttons2[i + 8] != null) {
                        buttons2[i + 8].payload.posX = buttons2[i + 8].payload.posX + 786432;
                    }
                }
                currentFrame.values[0] = currentFrame.values[0] + 1;
                // 40 steps of 786432 add up to 31457280, which is 480 << 16.
                if (currentFrame.values[0] >= 40) {
                    currentFrame.height = 255;
                    currentFrame.width = 0;
                }
                break;
            }
            case 255: { // 0xFF
                if (gameMode == 8) {
                    pushSegment(180, 256);
                    break;
                }
                pushSegment(180, 256);
                break;
            }
            case 256: { // 0x100
                setSpriteAnimFor(app, 1);
                currentFrame.height = 257;
                currentFrame.width = 0;
                break;
            }
            case 257: { // 0x101
                if (touchState != 255 && touchState != 0) break;
                queueCommand(app, 8193, 65535);
                currentFrame.height = 712;
                currentFrame.width = 0;
                break;
            }
            case 258: { // 0x102
                queueCommand(app, 24576, 24616);
                for (int i = 1; i < 31; i++) menuParams[i] = -1;
                updateSlots(app, true);
                addSpriteBasic(app, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(app, 24576, 0, 146, 12289, 0, 0, 0);
                currentFrame.height = 259;
                currentFrame.width = 0;
                break;
            }
            case 260: { // 0x104
                reloadScene(app);
                queueCommand(app, 8193, 65535);
                zoneIndex = 0;
                // choices[0] takes choices[2] here, and is taken from save byte 4 again in 261.
                // Save byte 12527 becomes configValue.
                choices[0] = choices[2];
                configValue = saveData[12527];
                for (int i = 1; i < 31; i++) menuParams[i] = -1;
                menuParams[1] = 0;
                updateSlots(app, true);
                gameMode = 6;
                collectTargets(app);
                currentFrame.values[11] = 0;
                returnState2 = 0;
                updateMode(app, 2);
                currentFrame.height = 261;
                currentFrame.width = 0;
                loadingFlag = 1;
                break;
            }
            case 261: { // 0x105
                // Setting touchState to 0 lets the fade checks in the following states pass at
                // once.
                touchState = 0;
                queueCommand(app, 24576, 24578);
                PackEntry entry = allocateSprite(39, 24576);
                entry.values[0] = 1;
                entry.values[1] = 0;
                entry.values[2] = 12288;
                entry.values[3] = 3;
                entry.values[4] = 0;
                entry.values[5] = 0;
                entry.values[6] = 0;
                addSpriteBasic(app, 24576, 1, 2, 12293, 0, 0, 0);
                addSpriteBasic(app, 24576, 1, 7, 12293, 0, 16, 224);
                addSpriteBasic(app, 24576, 1, 6, 12293, 0, 0, 0);
                buttons2[0] = addSpriteBasic(app, 24577, 1, 8, 12289, 0, 0, 0);
                clearLayer(0);
                drawFrameSized(app, 0, baseOffset, 291, 24576, 12318, 400, 300, 12);
                renderer2.clearObjects();
                for (int i = 0; i < 10; i++) {
                    cardIds2[i] = -1;
                }
                choices[0] = saveData[4];
                currentFrame.values[10] = 0;
                currentFrame.values[12] = 0;
                currentFrame.height = 262;
                currentFrame.width = 0;
                break;
            }
            case 262: { // 0x106
                // menu rows appear one every other frame
                if ((currentFrame.values[10] & 1) == 0 && currentFrame.values[12] <= 5) {
                    // With getCount() nonzero, six rows are added, each using frame 4 * row + 20
                    // at y 40 + 40 * row. Otherwise only three rows appear, at y 120 + 40 * row,
                    // using frames 20, 24 and 40, which are the frames of rows 0, 1 and 5. Setting
                    // values[12] to 6 after the third row ends the loop.
                    int row = currentFrame.values[12];
                    currentFrame.values[12] = currentFrame.values[12] + 1;
                    if (getCount() != 0) {
                        // buttons2[0] ends up holding the last row added, which is the sprite that
                        // 263 waits on.
                        buttons2[0] = addSpriteBasic(app, row + 24578, 1, (row << 2) + 20, 12291, 0, 480, row * 40 + 40);
                    } else {
                        switch (row) {
                            case 0:
                                addSpriteBasic(app, row + 24578, 1, 20, 12291, 0, 480, row * 40 + 120);
                                break;
                            case 1:
                                addSpriteBasic(app, row + 24578, 1, 24, 12291, 0, 480, row * 40 + 120);
                                break;
                            case 2:
                                buttons2[0] = addSpriteBasic(app, row + 24578, 1, 40, 12291, 0, 480, row * 40 + 120);
                                currentFrame.values[12] = 6;
                                break;
                            default:
                                break;
                        }
                    }
                }
                currentFrame.values[10] = currentFrame.values[10] + 1;
                if (currentFrame.values[12] > 5) {
                    currentFrame.height = 263;
                    currentFrame.width = 0;
                }
                break;
            }
            case 263: { // 0x107
                // Once the last row's sprite sets bit value 2 in status, the entry rows are
                // replaced with their idle frames, 4 * row + 21.
                if ((buttons2[0].payload.status & 2) != 0) {
                    queueCommand(app, 24577, 24586);
                    addSpriteBasic(app, 24577, 1, 9, 12289, 0, 0, 0);
                    if (getCount() != 0) {
                        for (int i = 0; i < 6; i++) {
                            addSpriteBasic(app, i + 24578, 1, (i << 2) + 21, 12291, 0, 240, i * 40 + 40);
                        }
                    } else {
                        addSpriteBasic(app, 24578, 1, 21, 12291, 0, 240, 120);
                        addSpriteBasic(app, 24579, 1, 25, 12291, 0, 240, 160);
                        addSpriteBasic(app, 24580, 1, 41, 12291, 0, 240, 200);
                    }
                    currentFrame.height = 264;
                    currentFrame.width = 0;
                    // values[10] of -1 means no row has been picked yet. The back area below
                    // responds only in that case.
                    currentFrame.values[10] = -1;
                }
                break;
            }
            case 264: { // 0x108
                int y = 40;
                if (isValidTarget(10000, 10000, touchDown[0])) {
                    hoverIndex = 0;
                    popCard();
                    // values[15] holds the state to return to if choice 0 is taken in 288.
                    currentFrame.values[15] = 264;
                    currentFrame.height = 285;
                    currentFrame.width = 0;
                    break;
                }
                int row = 0;
                if (getCount() != 0) {
                    for (int i = 0; i < 6; i++) {
                        if (touchX[0] > 240 && touchX[0] < 480 && touchY[0] > y && touchY[0] < y + 40 && touchDown[0] != 0) {
                            // On a pick, values[11] keeps the menu index and values[10] becomes
                            // the frame counter for 267. In the three-row layout, row 2 maps to
                            // menu index 5, matching the frames drawn for it.
                            row = i;
                            hoverIndex = 0;
                            popCard();
                            currentFrame.values[10] = i;
                            currentFrame.values[11] = currentFrame.values[10];
                            currentFrame.values[10] = 0;
                            currentFrame.values[12] = 0;
                            currentFrame.height = 265;
                            currentFrame.width = 0;
                            break;
                        }
                        y += 40;
                    }
                } else {
                    int rowY = 120;
                    for (int i = 0; i < 3; i++) {
                        if (touchX[0] > 240 && touchX[0] < 480 && touchY[0] > rowY && touchY[0] < rowY + 40 && touchDown[0] != 0) {
                            hoverIndex = 0;
                            popCard();
                            int menuIndex = 0;
                            switch (i) {
                                case 0:
                                    menuIndex = 0;
                                    break;
                                case 1:
                                    menuIndex = 1;
                                    break;
                                case 2:
                                    menuIndex = 5;
                                    break;
                                default:
                                    break;
                            }
                            currentFrame.values[10] = menuIndex;
                            currentFrame.values[11] = currentFrame.values[10];
                            currentFrame.values[10] = 0;
                            currentFrame.values[12] = 0;
                            currentFrame.height = 265;
                            currentFrame.width = 0;
                            row = i;
                            break;
                        }
                        rowY += 40;
                    }
                }
                // The back area covers x 0 to 48 and y 240 to 320. It selects index 6, which 270
                // shows with frame 311 and 272 handles as case 6.
                if (currentFrame.values[10] < 0 && touchX[0] > 0 && touchX[0] < 48 && touchY[0] > 240 && touchY[0] < 320 && touchDown[0] != 0) {
                    hoverIndex = 0;
                    popCard();
                    currentFrame.values[11] = 6;
                    currentFrame.values[12] = 0;
                    currentFrame.height = 269;
                    currentFrame.width = 0;
                    break;
                }
                if (currentFrame.values[10] >= 0) {
                    queueCommand(app, 24596, 24596);
                    if (getCount() != 0) {
                        // The highlight uses frame 4 * index + 22 and is drawn at the y of the
                        // picked row.
                        buttons2[0] = addSpriteBasic(app, 24596, 1, (currentFrame.values[11] << 2) + 22, 12292, 0, 240, row * 40 + 40);
                        break;
                    }
                    buttons2[0] = addSpriteBasic(app, 24596, 1, (currentFrame.values[11] << 2) + 22, 12292, 0, 240, row * 40 + 120);
                }
                break;
            }
            case 265: { // 0x109
                if ((buttons2[0].payload.status & 2) != 0) {
                    queueCommand(app, 24596, 24596);
                    currentFrame.height = 266;
                    currentFrame.width = 0;
                }
                break;
            }
            case 266: { // 0x10A
                queueCommand(app, 24596, 24596);
                currentFrame.height = 267;
                currentFrame.width = 0;
                break;
            }
            case 267: { // 0x10B
                // Rows switch to the exit frame 4 * row + 23 every other frame. The three-row
                // layout again ends after row 2 by forcing values[12] to 6.
                if ((currentFrame.values[10] & 1) == 0) {
                    int row = currentFrame.values[12];
                    currentFrame.values[12] = currentFrame.values[12] + 1;
                    queueCommand(app, row + 24578, row + 24578);
                    if (getCount() != 0) {
                        buttons2[0] = addSpriteBasic(app, row + 24578, 1, (row << 2) + 23, 12291, 0, 240, row * 40 + 40);
                    } else {
                        switch (row) {
                            case 0:
                                addSpriteBasic(app, row + 24578, 1, 23, 12291, 0, 240, row * 40 + 120);
                                break;
                            case 1:
                                addSpriteBasic(app, row + 24578, 1, 27, 12291, 0, 240, row * 40 + 120);
                                break;
                            case 2:
                                buttons2[0] = addSpriteBasic(app, row + 24578, 1, 43, 12291, 0, 240, row * 40 + 120);
                                currentFrame.values[12] = 6;
                                break;
                            default:
                                break;
                        }
                    }
                }
                currentFrame.values[10] = currentFrame.values[10] + 1;
                if (currentFrame.values[12] > 5) {
                    currentFrame.height = 268;
                    currentFrame.width = 0;
                }
                break;
            }
            case 268: { // 0x10C
                if ((buttons2[0].payload.status & 2) != 0) {
                    currentFrame.height = 269;
                    currentFrame.width = 0;
                }
                break;
            }
            case 269: { // 0x10D
                setSpriteAnimFor(app, 1);
                currentFrame.height = 270;
                currentFrame.width = 0;
                break;
            }
            case 270: { // 0x10E
                if (touchState != 255 && touchState != 0) break;
                queueCommand(app, 8193, 65535);
                addSpriteBasic(app, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(app, 24576, 0, 296, 12290, 0, 0, 0);
                // Each menu index has its own description frame. Indices 2 and 3 map to frames 6
                // and 5, which are out of order.
                switch (currentFrame.values[11]) {
                    case 0:
                        drawFrameSized(app, 0, baseOffset, 3, 24576, 12298, 48, 104, 16);
                        break;
                    case 1:
                        drawFrameSized(app, 0, baseOffset, 4, 24576, 12298, 48, 104, 16);
                        break;
                    case 2:
                        drawFrameSized(app, 0, baseOffset, 6, 24576, 12298, 48, 104, 16);
                        break;
                    case 3:
                        drawFrameSized(app, 0, baseOffset, 5, 24576, 12298, 48, 104, 16);
                        break;
                    case 4:
                        drawFrameSized(app, 0, baseOffset, 7, 24576, 12298, 48, 104, 16);
                        break;
                    case 5:
                        drawFrameSized(app, 0, baseOffset, 8, 24576, 12298, 48, 104, 16);
                        break;
                    case 6:
                        drawFrameSized(app, 0, baseOffset, 311, 24576, 12298, 48, 104, 16);
                        break;
                    default:
                        break;
                }
                setSpriteAnimFor(app, 0);
                currentFrame.height = 271;
                currentFrame.width = 0;
                break;
            }
            case 271: { // 0x10F
                if ((touchState != 255 && touchState != 0) || touchX[0] <= 0 || touchDown[0] == 0) break;
                setSpriteAnimFor(app, 1);
                currentFrame.height = 272;
                currentFrame.width = 0;
                break;
            }
            case 272: { // 0x110
                if (touchState != 255 && touchState != 0) break;
                // The resets come before restoreSave and resetDeck, so whatever those calls load
                // is not undone here.
                for (int i = 0; i < 7; i++) {
                    modeScores[i] = 0;
                }
                pendingAction = 0;
                scrollY = 0;
                phaseIndex = 0;
                sampleOffset = 0;
                activeSide = 0;
                scrollY = 0;
                bankIndex = 0;
                bankAddrs[0] = 0;
                bankAddrs[1] = 0;
                sideActive = 0;
                matchCount = 0;
                visibleCount = 0;
                attemptCount = 0;
                maxPos[0] = 0;
                maxPos[1] = 0;
                renderer2.clearObjects();
                for (int i = 0; i < 10; i++) {
                    cardIds2[i] = -1;
                }
                // returnState2 keeps the chosen index, so that 278 can put it back into values[11]
                // on resume.
                returnState2 = currentFrame.values[11];
                if (getCount() != 0) {
                    restoreSave(app);
                }
                resetDeck(app);
                modeLocked = false;
                // Menu index to mode: 0 gives gameMode 0, 1 gives 8, 2 gives 7, 3 gives 5 and 4
                // gives 2. Index 5 goes to state 352 without changing the mode. Index 6 goes to
                // state 276 with resumeState 260.
                switch (currentFrame.values[11]) {
                    case 0:
                        gameMode = 0;
                        bankLow = 0;
                        bankHigh = 0;
                        elapsedTime = 0;
                        gameTurn = 0;
                        for (int i = 0; i < 6; i++) menuStates[i] = 0;
                        queueCommand(app, 8193, 65535);
                        levelCap = 2;
                        // With getCount() zero a new campaign is set up, and state 284 clears
                        // input before 999. Otherwise play goes to 384.
                        if (getCount() == 0) {
                            initCampaign(app);
                            currentFrame.height = 284;
                            currentFrame.width = 0;
                            bankIndex = 0;
                            frameDelay = 0;
                        } else {
                            currentFrame.height = 384;
                            currentFrame.width = 0;
                        }
                        dispatchKind(app, currentFrame.height);
                        return;
                    case 1:
                        choices[1] = choices[0];
                        attackPending = false;
                        originX = 0;
                        for (int i = 0; i < 6; i++) menuStates[i] = 0;
                        bankLow = 0;
                        levelCap = 2;
                        bankIndex = 4;
                        gameMode = 8;
                        mode = 0;
                        collectTargets(app);
                        currentFrame.height = 760;
                        currentFrame.width = 0;
                        dispatchKind(app, currentFrame.height);
                        return;
                    case 2:
                        gameMode = 7;
                        mode = 1;
                        queueCommand(app, 8193, 65535);
                        currentFrame.height = 418;
                        currentFrame.width = 0;
                        return;
                    case 3:
                        queueCommand(app, 8193, 65535);
                        gameMode = 5;
                        currentFrame.height = 412;
                        currentFrame.width = 0;
                        return;
                    case 4:
                        gameMode = 2;
                        levelCap = 0;
                        for (int i = 0; i < 6; i++) menuStates[i] = 0;
                        menuStates[2] = 1;
                        queueCommand(app, 8193, 65535);
                        bankIndex = 2;
                        currentFrame.height = 284;
                        currentFrame.width = 0;
                        return;
                    case 5:
                        queueCommand(app, 8193, 65535);
                        currentFrame.height = 352;
                        currentFrame.width = 0;
                        return;
                    case 6:
                        releaseListener(app);
                        app.state = getStatusByte();
                        app.settings.reset();
                        currentFrame.height = 276;
                        currentFrame.width = 0;
                        attackPending2 = true;
                        queueCommand(app, 8193, 65535);
                        // After 276 and 278, play resumes at 260 with values[11] restored from
                        // returnState2.
                        resumeState = 260;
                        return;
                    default:
                        return;
                }
            }
            case 273: { // 0x111
                addSpriteBasic(app, 24576, 0, 12, 12288, 0, 0, 0);
                clearLayer(0);
                drawFrameSized(app, 0, baseOffset, 253, 24576, 16385, 60, 139, 16);
                addSpriteBasic(app, 24576, 0, 266, 16384, 0, 0, 0);
                currentFrame.height = 274;
                currentFrame.width = 0;
                break;
            }
            case 274: { // 0x112
                currentFrame.height = 275;
                currentFrame.width = 0;
                break;
            }
            case 275: { // 0x113
                currentFrame.height = 276;
                currentFrame.width = 0;
                break;
            }
            case 276: { // 0x114
                attackPending2 = true;
                // The state stays here while app.pauseCount is 0. Once it is nonzero, saveData[1]
                // nonzero leads to the resume path 278 and zero leads to 279.
                if (app.pauseCount != 0) {
                    initBattle(app, app.frameIndex, app.viewHeight);
                    queueCommand(app, 8193, 65535);
                    if (saveData[1] != 0) {
                        currentFrame.height = 278;
                        currentFrame.width = 0;
                        return;
                    }
                    currentFrame.height = 279;
                    currentFrame.width = 0;
                    return;
                }
                return;
            }
            case 277: { // 0x115
                currentFrame.height = 276;
                currentFrame.width = 0;
                return;
            }
            case 278: { // 0x116
                attackPending2 = false;
                touchState = 0;
                reloadScene(app);
                zoneIndex = 0;
                collectTargets(app);
                currentFrame.values[11] = returnState2;
                currentFrame.height = resumeState;
                currentFrame.width = 0;
                return;
            }
            case 279: { // 0x117
                queueCommand(app, 8193, 65535);
                addSpriteBasic(app, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(app, 24576, 0, 89, 12291, 0, 8, 200);
                currentFrame.height = 280;
                currentFrame.width = 0;
                return;
            }
            case 280: { // 0x118
                pushSegment(3, 281);
                return;
            }
            case 281: { // 0x119
                clearLayer(0);
                drawFrameSized(app, 0, baseOffset, 292, 24576, 16385, 32, 217, 16);
                currentFrame.height = 282;
                currentFrame.width = 0;
                return;
            }
            case 282: { // 0x11a
                pushSegment(5, 283);
                return;
            }
            case 283: { // 0x11b
                // Play continues when isValidTarget holds, or on any touch that is down with a
                // nonzero x.
                if (!isValidTarget(touchX[0], touchY[0], touchDown[0]) && (touchX[0] == 0 || touchDown[0] == 0)) return;
                currentFrame.height = 684;
                currentFrame.width = 0;
                return;
            }
            case 284: { // 0x11c
                // Click position, click button and both input counters are cleared before entering
                // state 999.
                flagHeld = true;
                clickButton = 0;
                clickY = 0;
                clickX = 0;
                bonusFlag = true;
                introFlag = 1;
                countdown = 0;
                inputCounts[0] = 0;
                inputCounts[1] = 0;
                currentFrame.height = 999;
                currentFrame.width = 0;
                return;
            }
            case 285: { // 0x11d
                // -1 means no choice yet, so a highlight is drawn only after the first change.
                currentFrame.values[14] = -1;
                drawFrameSized(app, 0, baseOffset, 1, 24696, 12423, 62, 108, 16);
                drawFrameSized(app, 0, baseOffset, 11, 24696, 12423, 98, 236, 16);
                drawFrameSized(app, 0, baseOffset, 12, 24696, 12423, 340, 236, 16);
                addSpriteBasic(app, 24676, 0, 274, 12341, 0, 0, 0);
                currentFrame.height = 286;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                return;
            }
            case 286: { // 0x11e
                int reg4 = currentFrame.values[14];
                if (isValidTarget(10000, 10000, touchDown[0])) {
                    currentFrame.values[14] = 0;
                    hoverIndex = 0;
                    popCard();
                    currentFrame.height = 287;
                    currentFrame.width = 0;
                } else {
                    int x = 306;
                    // Two buttons, 120 wide, at y 220 to 270. Index 0 covers x 306 to 426 and
                    // index 1 covers x 60 to 180.
                    for (int i = 0; i < 2; i++) {
                        if (touchX[0] > x && touchX[0] < x + 120 && touchY[0] > 220 && touchY[0] < 270 && touchDown[0] != 0) {
                            hoverIndex = 0;
                            popCard();
                            currentFrame.values[14] = i;
                            currentFrame.height = 287;
                            currentFrame.width = 0;
                            break;
                        }
                        x = 60;
                    }
                }
                // The highlight sprite, frame 255 + choice, is redrawn only when the choice
                // changes.
                if (reg4 != currentFrame.values[14]) {
                    queueCommand(app, 24676, 24676);
                    addSpriteBasic(app, 24676, 0, currentFrame.values[14] + 255, 12341, 0, 0, 0);
                }
                break;
            }
            case 287: { // 0x11f
                pushSegment(45, 288);
                break;
            }
            case 288: { // 0x120
                // Choice 0 returns to the state saved in values[15], which is 264 when reached
                // from the menu. Any other choice goes on to 289.
                if (currentFrame.values[14] == 0) {
                    queueCommand(app, 24676, 24696);
                    currentFrame.height = currentFrame.values[15];
                    currentFrame.width = 0;
                    return;
                }
                queueCommand(app, 8193, 65535);
                currentFrame.height = 289;
                currentFrame.width = 0;
                return;
            }
            case 289: { // 0x121
                currentFrame.height = 290;
                currentFrame.width = 0;
                return;
            }
            case 290: { // 0x122
                pushSegment(3, 291);
                return;
            }
            case 291: { // 0x123
                // The last step clears app.visible and sets no further state.
                queueCommand(app, 4096, 65535);
                app.visible = false;
                return;
            }
            default:
                return;
        }
    }

    /**
     * Reads the save byte at idx + 11000 and returns it minus one, capped at 11 from above only.
     * Example: a stored 5 gives 4, a stored 20 gives 11 and a stored 0 gives -1.
     */
    int clampIndex(int idx) {
        int s = saveData[idx + 11000];
        s = s - 1;
        if (s > 11) {
            s = 11;
        }
        return s;
    }

    /**
     * Draws one frame. While attackPending2 or appState.running is set, only beginFrame runs and
     * nothing is drawn. With an OffscreenBuffer, the scene is drawn first into framebufferId[0] at
     * frameIndex by viewHeight, and that image is then drawn to the default framebuffer at
     * tileWidth by spriteCount. Without one, the scene goes straight to the current target.
     */
    public void render(AppState appState) {
        if (attackPending2 || appState.running) {
            SpriteBatch.getInstance().beginFrame(appState.gl);
            return;
        }
        this.gl = appState.gl;
        if (this.renderer != null) {
            // The GL11ExtensionPack cast is reached only when fboSupported is set, so a
            // context without the extension pack needs that flag off.
            if (this.renderer.fboSupported) {
                ((GL11ExtensionPack) this.gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, this.renderer.framebufferId[0]);
            }

            this.gl.glMatrixMode(GL10.GL_PROJECTION);
            this.gl.glViewport(0, 0, appState.frameIndex, appState.viewHeight);
            this.gl.glLoadIdentity();
            // A centred orthographic projection: x spans mapHeight and y spans mapWidth, each
            // split evenly around 0, with depth from -100 to 100. Example: mapHeight 480 gives x
            // from -240 to 240.
            this.gl.glOrthof(-(appState.mapHeight / 2), appState.mapHeight / 2, -(appState.mapWidth / 2), appState.mapWidth / 2, -100.0f, 100.0f);
            // Switching back to MODELVIEW keeps later transforms off the projection matrix.
            this.gl.glMatrixMode(GL10.GL_MODELVIEW);

            SpriteBatch.getInstance().beginFrame(appState.gl);
            // render2 and its flush share one try block. An exception skips the flush of the
            // partial batch but still reaches the unbind and the screen pass below, so framebuffer
            // 0 is bound again before the next frame.
            try {
                render2(appState);
                SpriteBatch.getInstance().flush(appState.gl);
            } catch (Exception e) {
                // a failed frame is skipped
            }
            // Binding 0 restores the default framebuffer. This must happen after the scene pass
            // and before the offscreen image is drawn to the screen.
            if (this.renderer.fboSupported) {
                ((GL11ExtensionPack) this.gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
            }

            this.gl.glMatrixMode(GL10.GL_PROJECTION);
            // The screen pass has its own viewport size, but the projection is rebuilt with the
            // same extents so the offscreen image keeps the same coordinate space.
            this.gl.glViewport(0, 0, appState.tileWidth, appState.spriteCount);
            this.gl.glLoadIdentity();
            this.gl.glOrthof(-(appState.mapHeight / 2), appState.mapHeight / 2, -(appState.mapWidth / 2), appState.mapWidth / 2, -100.0f, 100.0f);
            this.gl.glMatrixMode(GL10.GL_MODELVIEW);

            SpriteBatch.getInstance().beginFrame(appState.gl);
            this.renderer.drawRegion(this.gl, appState.tileHeight - appState.keyCount, appState.tileCount, appState.mapHeight, appState.mapWidth);
            SpriteBatch.getInstance().flush(appState.gl);
        } else {
            SpriteBatch.getInstance().beginFrame(appState.gl);
            try {
                render2(appState);
                SpriteBatch.getInstance().flush(appState.gl);
            } catch (Exception e2) {
                // a failed frame is skipped
            }
        }
    }
}
