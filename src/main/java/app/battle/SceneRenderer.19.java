package app.battle;

import java.lang.reflect.Array;

/**
 * Battle-scene script runner. Nearly all state is static, so every instance shares one set of
 * positions, scores, flags and sprite slots; only the renderer, tables, layers and scratch arrays
 * belong to an instance.
 */
public abstract class SceneRenderer {
    static int offsetX;
    static int counter;
    static int dialogKind;
    static int dragSpeed;
    static int[] dragFramesPerPlayer;
    static int baseX;
    /**
     * Set to gaugeStep * 4 << 16 whenever units are placed; unit positions are then written as
     * offsets from it.
     */
    static int originX;
    static int[] prevX;
    static int moveCounter;
    static int[] moveCounters;
    static int gaugeStep;
    static boolean scrolling;
    static int[] lastAction2;
    static int focusRow;
    static int[] actionId;
    static int offsetY;
    static int rank;
    static int timer;
    static int touchState;
    static int seedState;
    static int sceneState;
    static int startStamp;
    static byte mode2;
    static long rngState;
    static UnitState activeSprite;
    static String charsetName;
    static boolean alwaysDraw;
    static float[] floatScratch;
    static PackEntry[] spriteSlots;
    static int[] itemCounts;
    static int[] actorFlags;
    static int[] aimX;
    static int styleIndex;
    static int pendingAction2;
    /**
     * moveStartX, moveSpeedX, posX, posY and aimX are indexed by side (0 or 1) and hold values
     * shifted left 16 bits. For example, 15728640 is 240 << 16.
     */
    static int[] moveStartX;
    static int[] moveSpeedX;
    static int[] posX;
    static int[] posY;
    static int gameMode;
    static int activeSide;
    static int focusPlayer;
    static int timeRemaining;
    static int[] activeFlags;
    static int inputFlags2;
    static int activeMask;
    static int blueLevel;
    static int greenLevel;
    static int redLevel;
    static int[] enemyCounts;
    static int count;
    static PackEntry currentFrame;
    static boolean clearScreen;
    /**
     * Slots 0 to 4 and 20 are written here, so the array needs at least 21 entries. Many steps
     * wait on status bit 2 of the slot-1 sprite.
     */
    static PackEntry[] buttons2;
    static boolean[] activeSlots;
    /**
     * Indexed [side][0..2]. Element 0 is compared with 2 as a two-side barrier, and element 2
     * carries the other side's round result or score.
     */
    static byte[][] deltaBuffers;
    static int[][] comboOffsets;
    static int[] touchActive;
    static int targetCount;
    static int[] touchDown;
    static int[] touchY;
    static int hoverIndex;
    static int sideToggle;
    static int bankLow;
    static int autoFill;
    static int roundResult;
    static int hitFlag;
    static boolean paused;
    static int[] playerScores;
    static int[] resultCodes;
    static int delay;
    static PackEntry dirtyCell;
    static PackEntry[] units;
    static int frameCounter;
    static boolean dirtyFlag;
    static byte[] moveBuffer;
    static boolean[] facingLeft;
    static boolean animating;
    static int alphaValue;
    /**
     * Element 0 is set to 2 at each barrier and cleared in case 527; element 2 takes a round
     * result or score cut to a byte.
     */
    static byte[] carry;
    static int cursor;
    static boolean attackPending;
    static boolean[] blocked;
    static int elapsed;
    static int[][] unitKinds;
    static int pageIndex;
    static int[][] items;
    static int[][] unitGrades;
    static int scrollX;
    static int scrollY;
    static int[] stageInfo;
    /**
     * Only element 0 is read here, always reduced with %, which in Java keeps the sign of the
     * dividend.
     */
    static int[] randomValues;
    static int zoneIndex;
    public OffscreenBuffer renderer;
    GlTexture board;
    PacLoader dataTable;
    public AppState canvas;
    PacLoader[] layers;
    UnitState[] sprites;
    short[] shortBuffer;
    int[] cardStyles;
    int[] columnX;

    // Executes one step of the scripted sequence driven by the current entry.
    public final void runStep2(AppState app, int step) {
        // Each case that moves on stores the next step in currentFrame.height and zeroes width; a
        // case that leaves height alone keeps the entry on the same step. The label lets case 625
        // leave the whole switch from inside its touch loop.
        dispatch:
        switch (step) {
            case 428: {
                int first = currentFrame.values[0];
                updateSprites(app);
                finishAction(app, first);
                break;
            }
            case 429: {
                UnitState actor;
                int first = (actor = activeSprite).flags | 1;
                actor.flags = first;
                break;
            }
            case 431: {
                updateSprite(app);
                UnitState actor;
                int first = (actor = activeSprite).flags | 1;
                actor.flags = first;
                break;
            }
            case 432: {
                // Cases 432 and 433 build the same entries and both continue at 434. Only 432
                // calls finishAction with values[0].
                int first = currentFrame.values[0];
                setFlagRecursive(currentFrame.payload, 1, false);
                // sceneState is 0 for player 0 and 1 for any other focusPlayer.
                if (focusPlayer == 0) {
                    sceneState = 0;
                } else {
                    sceneState = 1;
                }
                int second = activeSprite.savedValue;
                alphaValue = 3;
                queueCommand(app, 13632, 13633);
                queueCommand(app, 13588, 13589);
                PackEntry entry1;
                // The 974 entry gets the player index and that unit's mirror bit (flags & 16,
                // either 0 or 16).
                PackEntry entry2 = entry1 = allocateSprite(974, focusPlayer + 13632);
                entry1.values[0] = focusPlayer;
                entry2.values[1] = units[focusPlayer].payload.flags & 16;
                PackEntry entry3;
                // The 965 entry starts at the player's posX and posY, still in shifted form, with
                // values[0] = 4 and values[5] = 0.
                PackEntry entry4 = entry3 = allocateSprite(965, focusPlayer + 13588);
                entry3.values[0] = 4;
                entry4.values[3] = posX[focusPlayer];
                entry4.values[4] = posY[focusPlayer];
                entry4.values[5] = 0;
                loadUnitSlots(app, activeSprite.spriteId, 260);
                setSelection(app, second);
                updateSprites(app);
                finishAction(app, first);
                currentFrame.height = 434;
                currentFrame.width = 0;
                break;
            }
            case 433: {
                setFlagRecursive(currentFrame.payload, 1, false);
                if (focusPlayer == 0) {
                    sceneState = 0;
                } else {
                    sceneState = 1;
                }
                int first = activeSprite.savedValue;
                alphaValue = 3;
                queueCommand(app, 13632, 13633);
                queueCommand(app, 13588, 13589);
                PackEntry entry1;
                PackEntry entry2 = entry1 = allocateSprite(974, focusPlayer + 13632);
                entry1.values[0] = focusPlayer;
                entry2.values[1] = units[focusPlayer].payload.flags & 16;
                PackEntry entry3;
                PackEntry entry4 = entry3 = allocateSprite(965, focusPlayer + 13588);
                entry3.values[0] = 4;
                entry4.values[3] = posX[focusPlayer];
                entry4.values[4] = posY[focusPlayer];
                entry4.values[5] = 0;
                loadUnitSlots(app, activeSprite.spriteId, 260);
                setSelection(app, first);
                updateSprites(app);
                currentFrame.height = 434;
                currentFrame.width = 0;
                break;
            }
            case 434:
                alphaValue = 3;
                pushSegment(120, 435);
                break;
            case 435:
                alphaValue = 3;
                queueCommand(app, 13632, 13633);
                currentFrame.height = 436;
                currentFrame.width = 0;
                break;
            case 436: {
                int first = currentFrame.values[0];
                alphaValue = 0;
                // -1 is the value every finished sequence in this method leaves in sceneState.
                sceneState = -1;
                updateSprites(app);
                finishAction(app, first);
                updateSprite(app);
                break;
            }
            case 437: {
                int first = currentFrame.values[0];
                loadUnitSlots(app, activeSprite.spriteId, 260);
                updateSprites(app);
                finishAction(app, first);
                sceneState = -1;
                currentFrame.height = 438;
                currentFrame.width = 0;
                break;
            }
            case 438: {
                int first = currentFrame.values[0];
                updateSprites(app);
                finishAction(app, first);
                break;
            }
            case 439:
                setFlagRecursive(currentFrame.payload, 1, false);
                loadUnitSlots(app, activeSprite.spriteId, 262);
                updateSprite(app);
                currentFrame.height = 440;
                currentFrame.width = 0;
                break;
            case 440:
                updateSprite(app);
                // Advances to 864 only once the sprite reports status bit 2; until then each call
                // just updates it.
                if ((activeSprite.status & 2) != 0) {
                    currentFrame.height = 864;
                    currentFrame.width = 0;
                }
                break;
            case 441:
                setFlagRecursive(currentFrame.payload, 1, false);
                currentFrame.height = 869;
                currentFrame.width = 0;
                break;
            case 442:
                currentFrame.height = 443;
                currentFrame.width = 0;
                break;
            case 443: {
                int first = currentFrame.values[0];
                // prevX and moveCounters copy the values just assigned, so they end at 0 and 16.
                blocked[first] = false;
                actionId[first] = 16;
                dragFramesPerPlayer[first] = 0;
                lastAction2[first] = 0;
                prevX[first] = dragFramesPerPlayer[first];
                moveCounters[first] = actionId[first];
                currentFrame.height = 876;
                currentFrame.width = 0;
                break;
            }
            case 444: {
                int first = currentFrame.values[0];
                updateSprite(app);
                tryUnitAction(app, !facingLeft[first], true, true, true);
                currentFrame.height = 445;
                currentFrame.width = 0;
                break;
            }
            case 446:
                updateSprite(app);
                break;
            case 447: {
                int first = currentFrame.values[0];
                loadUnitSlots(app, activeSprite.spriteId, 1);
                updateSprites(app);
                sceneState = -1;
                resetSlot(first);
                setFlagRecursive(currentFrame.payload, 1, false);
                updateSprite(app);
                // posY is reset to 0 and aimX is set equal to posX.
                facingLeft[first] = false;
                posY[first] = 0;
                aimX[first] = posX[first];
                currentFrame.height = 864;
                currentFrame.width = 0;
                break;
            }
            case 448: {
                int first = currentFrame.values[0];
                updateSprite(app);
                // 15728640 is 240 << 16. posY is clamped there, and facingLeft is taken from
                // activeSlots when the unit lands.
                if (posY[first] >= 15728640) {
                    posY[first] = 15728640;
                    resetSlot(first);
                    facingLeft[first] = activeSlots[first];
                    currentFrame.height = 864;
                    currentFrame.width = 0;
                }
                break;
            }
            case 449: {
                int first = currentFrame.values[0];
                int second = activeSprite.savedValue;
                loadUnitSlots(app, activeSprite.spriteId, 335);
                setSelection(app, second);
                updateSprites(app);
                finishAction(app, first);
                currentFrame.height = 450;
                currentFrame.width = 0;
                break;
            }
            case 450: {
                int first = currentFrame.values[0];
                updateSprites(app);
                finishAction(app, first);
                break;
            }
            case 451:
                // values[10] is the scroll offset advanced by case 452. It starts at 0, so xPos
                // begins exactly at values[3].
                loadUnitSlots(app, 1, 0);
                setSelection(app, currentFrame.values[1]);
                startAnimation(activeSprite, currentFrame.values[2]);
                updateSprites(app);
                currentFrame.values[10] = 0;
                // values[3] and values[4] are whole units; << 16 converts them to the sprite's
                // shifted coordinate.
                activeSprite.posX = currentFrame.values[3] << 16;
                activeSprite.posY = currentFrame.values[4] << 16;
                currentFrame.height = 452;
                currentFrame.width = 0;
                break;
            case 452:
                updateAnimationFrame(activeSprite);
                // Position changes only while scrolling is true; the animation frame advances
                // regardless.
                if (scrolling) {
                    // The offset wraps at 512, the spacing case 456 uses between strips, so three
                    // strips 512 apart keep covering the same span while moving. With step 24 the
                    // offset wraps every 21 to 22 calls.
                    currentFrame.values[10] = (currentFrame.values[5] + currentFrame.values[10]) % 512;
                    if (currentFrame.values[0] == 0) {
                        // + binds before <<, so this is (values[3] + offset) << 16. values[0] == 0
                        // moves toward increasing x; otherwise x decreases.
                        activeSprite.posX = currentFrame.values[3] + currentFrame.values[10] << 16;
                    } else {
                        activeSprite.posX = currentFrame.values[3] - currentFrame.values[10] << 16;
                    }
                    activeSprite.posY = currentFrame.values[4] << 16;
                }
                break;
            case 453:
                // roundResult is cleared before the 454 wait, so a result from an earlier round is
                // not picked up.
                roundResult = 0;
                loadUnitSlots(app, 5, 311);
                setSelection(app, currentFrame.values[1]);
                updateSprites(app);
                activeSprite.posX = currentFrame.values[2] << 16;
                activeSprite.posY = currentFrame.values[3] << 16;
                currentFrame.height = 454;
                currentFrame.width = 0;
                break;
            case 454:
                // Only touch index 0 is checked, and only with touchY above 80. A level of 1 to 7
                // gives roundResult 1; anything else gives 2.
                if (touchDown[0] != 0 && touchY[0] > 80) {
                    currentFrame.height = 455;
                    currentFrame.width = 0;
                    hoverIndex = 16;
                    popCard();
                    if (activeSprite.level > 0 && activeSprite.level < 8) {
                        roundResult = 1;
                        break;
                    } else {
                        roundResult = 2;
                        break;
                    }
                }
                updateSprites(app);
                break;
            case 456: {
                queueCommand(app, 12625, 12644);
                scrolling = true;
                pendingAction2 = 1;
                animating = false;
                units[0].height = 429;
                units[1].height = 429;
                int first;
                int second;
                // Three copies of two layers are laid 512 apart. With values[0] == 0, first =
                // mapHeight - 512 - keyCount and the strips sit at first, first - 512 and first -
                // 1024. Otherwise they sit at -keyCount, 512 - keyCount and 1024 - keyCount.
                if (currentFrame.values[0] == 0) {
                    first = app.mapHeight - 512 - app.keyCount;
                    second = -512;
                } else {
                    second = 512;
                    first = -app.keyCount;
                }
                PackEntry entry1;
                PackEntry entry2 = entry1 = allocateSprite(451, 12625);
                entry1.values[0] = currentFrame.values[0];
                entry2.values[1] = 201;
                // Reads header[offsets[2] + lengths[2] * row + column] of layers[1] at row 0. The
                // first three strips use column 0 and the last three use column 1.
                entry2.values[2] = layers[1].header[layers[1].offsets[2] + layers[1].lengths[2] * 0 + 0];
                entry2.values[3] = first;
                entry2.values[4] = currentFrame.values[3];
                // Step 24 for the first three strips and 12 for the last three, so the two sets
                // move at different speeds in case 452.
                entry2.values[5] = 24;
                PackEntry entry3;
                PackEntry entry4 = entry3 = allocateSprite(451, 12625);
                entry3.values[0] = currentFrame.values[0];
                entry4.values[1] = 201;
                entry4.values[2] = layers[1].header[layers[1].offsets[2] + layers[1].lengths[2] * 0 + 0];
                entry4.values[3] = first + second;
                entry4.values[4] = currentFrame.values[3];
                entry4.values[5] = 24;
                PackEntry entry5;
                PackEntry entry6 = entry5 = allocateSprite(451, 12625);
                entry5.values[0] = currentFrame.values[0];
                entry6.values[1] = 201;
                entry6.values[2] = layers[1].header[layers[1].offsets[2] + layers[1].lengths[2] * 0 + 0];
                entry6.values[3] = second * 2 + first;
                entry6.values[4] = currentFrame.values[3];
                entry6.values[5] = 24;
                PackEntry entry7;
                PackEntry entry8 = entry7 = allocateSprite(451, 12625);
                entry7.values[0] = currentFrame.values[0];
                entry8.values[1] = 200;
                entry8.values[2] = layers[1].header[layers[1].offsets[2] + layers[1].lengths[2] * 0 + 1];
                entry8.values[3] = first;
                entry8.values[4] = 0;
                entry8.values[5] = 12;
                PackEntry entry9;
                PackEntry entry10 = entry9 = allocateSprite(451, 12625);
                entry9.values[0] = currentFrame.values[0];
                entry10.values[1] = 200;
                entry10.values[2] = layers[1].header[layers[1].offsets[2] + layers[1].lengths[2] * 0 + 1];
                entry10.values[3] = first + second;
                entry10.values[4] = 0;
                entry10.values[5] = 12;
                PackEntry entry11;
                PackEntry entry12 = entry11 = allocateSprite(451, 12625);
                entry11.values[0] = currentFrame.values[0];
                entry12.values[1] = 200;
                entry12.values[2] = layers[1].header[layers[1].offsets[2] + layers[1].lengths[2] * 0 + 1];
                entry12.values[3] = second * 2 + first;
                entry12.values[4] = 0;
                entry12.values[5] = 12;
                addSpriteBasic(app, 12634, 5, 67, 201, 16, 480, 0);
                units[0].height = 430;
                units[1].height = 430;
                // -769 is ~768: clears bits 256 and 512 and keeps every other bit.
                inputFlags2 &= -769;
                if (currentFrame.values[0] == 0) {
                    // values[20] gets the side index plus one, which keeps it non-zero for sides 0
                    // and 1. The same convention is used for the other values[20] writes, apart
                    // from case 477, which writes 0.
                    buttons2[1] = addSpriteBasic(app, 12629, currentFrame.values[2] + 3, 296, 206, 0, 240, 220);
                    buttons2[1].values[20] = currentFrame.values[2] + 1;
                } else {
                    buttons2[1] = addSpriteBasic(app, 12629, currentFrame.values[2] + 3, 296, 206, 16, 240, 220);
                    buttons2[1].values[20] = currentFrame.values[2] + 1;
                }
                // values[20] is the remaining count that cases 462 and 465 decrement. With none
                // left, or a zero activeFlags entry for values[2], the sequence goes to 457.
                if (currentFrame.values[20] > 0 && activeFlags[currentFrame.values[2]] > 0) {
                    // In gameMode 8 only the side owning values[1] gets these sprites; both sides
                    // still move on to 458.
                    if (gameMode == 8) {
                        if (currentFrame.values[1] == activeSide) {
                            addSpriteBasic(app, 12626, 5, 301, 210, 0, 0, 160);
                            addSpriteBasic(app, 12627, 5, 310, 207, 0, 240, 160);
                        }
                    } else {
                        if (currentFrame.values[2] == 0) {
                            addSpriteBasic(app, 12626, 5, 302, 210, 0, 0, 160);
                        } else {
                            addSpriteBasic(app, 12626, 5, 301, 210, 0, 0, 160);
                        }
                        addSpriteBasic(app, 12627, 5, 310, 207, 0, 240, 160);
                    }
                    currentFrame.height = 458;
                    currentFrame.width = 0;
                    break;
                } else {
                    // values[21] counts passes through case 477. At 4 or more the sequence takes
                    // the 492 branch instead of 481.
                    currentFrame.height = 457;
                    currentFrame.width = 0;
                    dispatchKind(app, currentFrame.height);
                    break;
                }
            }
            case 457:
                if (currentFrame.values[21] >= 4) {
                    currentFrame.height = 492;
                    currentFrame.width = 0;
                    dispatchKind(app, currentFrame.height);
                    break;
                } else {
                    pushSegment(60, 481);
                    break;
                }
            case 458:
                pushSegment(30, 459);
                break;
            case 459:
                queueCommand(app, 12626, 12626);
                roundResult = 0;
                if (gameMode == 8) {
                    // Both incoming result slots are cleared before the round, so case 464 cannot
                    // act on a result left from an earlier round.
                    deltaBuffers[0][2] = 0;
                    deltaBuffers[1][2] = 0;
                    // In gameMode 8 only the side matching values[1] builds the 453 prompt; the
                    // other side only sets timeRemaining to 1.
                    if (currentFrame.values[1] == activeSide) {
                        PackEntry entry1;
                        PackEntry entry2 = entry1 = allocateSprite(453, 12626);
                        entry1.values[1] = 206;
                        entry2.values[2] = 240;
                        entry2.values[3] = 160;
                        entry2.values[4] = currentFrame.values[1];
                        allocateSprite(666, 12636).values[0] = 5;
                        PackEntry entry3;
                        PackEntry entry4 = entry3 = allocateSprite(646, 12636);
                        entry3.values[2] = 300;
                        entry4.values[3] = 260;
                        addSpriteBasic(app, 12636, 5, 319, 12340, 0, 240, 270);
                        addSpriteBasic(app, 12628, 5, 313, 208, 0, 240, 160);
                    } else {
                        timeRemaining = 1;
                    }
                } else {
                    PackEntry entry1;
                    PackEntry entry2 = entry1 = allocateSprite(453, 12626);
                    entry1.values[1] = 206;
                    entry2.values[2] = 240;
                    entry2.values[3] = 160;
                    // Outside gameMode 8 the prompt is always built for activeSide.
                    entry2.values[4] = activeSide;
                    allocateSprite(666, 12636).values[0] = 5;
                    PackEntry entry3;
                    PackEntry entry4 = entry3 = allocateSprite(646, 12636);
                    entry3.values[2] = 300;
                    entry4.values[3] = 260;
                    addSpriteBasic(app, 12636, 5, 319, 12340, 0, 240, 270);
                    addSpriteBasic(app, 12628, 5, 313, 208, 0, 240, 160);
                }
                currentFrame.height = 460;
                currentFrame.width = 0;
                break;
            case 460: {
                int side = activeSide;
                // Waits while bit 1 of inputFlags2 is set and bit 512 is not.
                if (gameMode == 8) {
                    if (currentFrame.values[1] == activeSide) {
                        // The owning side waits while roundResult is 0 and time remains. If time
                        // runs out first, the result is forced to 2.
                        if (roundResult == 0 && timeRemaining != 0) {
                            break;
                        } else {
                            if (roundResult == 0) {
                                roundResult = 2;
                            }
                            currentFrame.height = 463;
                            currentFrame.width = 0;
                            break;
                        }
                    } else {
                        // The other side clears its incoming result slot before polling it in case
                        // 464, so only a newly written result moves it on.
                        deltaBuffers[1 - side][2] = 0;
                        roundResult = 0;
                        currentFrame.height = 464;
                        currentFrame.width = 0;
                        break;
                    }
                } else {
                    // Outside gameMode 8 the same wait applies, but the result is handled locally
                    // in cases 461 and 462.
                    if (roundResult == 0 && timeRemaining != 0) {
                        break;
                    } else {
                        currentFrame.height = 461;
                        currentFrame.width = 0;
                        break;
                    }
                }
            }
            case 461:
                pushSegment(5, 462);
                break;
            case 462: {
                // Result 1 goes to 471. Result 2, or roundResult 0 with no time left, goes to 468.
                // On either path values[20] drops by one.
                if (roundResult == 1) {
                    queueCommand(app, 12636, 12637);
                    currentFrame.height = 471;
                    currentFrame.width = 0;
                    hoverIndex = 9;
                    popCard();
                    int[] values;
                    int first = (values = currentFrame.values)[20] - 1;
                    values[20] = first;
                    break;
                } else {
                    if (roundResult != 2 && timeRemaining != 0) {
                        break;
                    }
                    queueCommand(app, 12636, 12637);
                    hoverIndex = 17;
                    popCard();
                    currentFrame.height = 468;
                    currentFrame.width = 0;
                    int[] values;
                    int first = (values = currentFrame.values)[20] - 1;
                    values[20] = first;
                    break;
                }
            }
            case 463:
                // & 255 and the byte cast keep results 1 and 2 unchanged. Case 464 reads the
                // matching slot from deltaBuffers.
                carry[2] = (byte) (roundResult & 255);
                currentFrame.height = 465;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                break;
            case 464: {
                int side = activeSide;
                byte flag;
                // Stays on 464 until the other side's result slot turns non-zero. A result of 0
                // can therefore never be received.
                roundResult = flag = deltaBuffers[1 - side][2];
                if (flag != 0) {
                    currentFrame.height = 465;
                    currentFrame.width = 0;
                    dispatchKind(app, currentFrame.height);
                }
                break;
            }
            case 465:
                // A result other than 1 or 2 leaves height at 465 and values[20] unchanged, but
                // dispatchKind is still called.
                if (roundResult == 1) {
                    queueCommand(app, 12636, 12637);
                    int[] values;
                    int first = (values = currentFrame.values)[20] - 1;
                    values[20] = first;
                    currentFrame.height = 466;
                    currentFrame.width = 0;
                } else if (roundResult == 2) {
                    queueCommand(app, 12636, 12637);
                    int[] values;
                    int first = (values = currentFrame.values)[20] - 1;
                    values[20] = first;
                    currentFrame.height = 467;
                    currentFrame.width = 0;
                }
                dispatchKind(app, currentFrame.height);
                break;
            case 466: {
                int side = activeSide;
                // Two-side barrier: this side writes 2 to carry[0] and moves on only when both
                // deltaBuffers entries read 2.
                carry[0] = 2;
                if (deltaBuffers[side][0] == 2 && deltaBuffers[1 - side][0] == 2) {
                    hoverIndex = 9;
                    popCard();
                    currentFrame.height = 471;
                    currentFrame.width = 0;
                }
                break;
            }
            case 467: {
                int side = activeSide;
                carry[0] = 2;
                if (deltaBuffers[side][0] == 2 && deltaBuffers[1 - side][0] == 2) {
                    hoverIndex = 17;
                    popCard();
                    currentFrame.height = 468;
                    currentFrame.width = 0;
                }
                break;
            }
            case 468: {
                queueCommand(app, 12628, 12628);
                addSpriteBasic(app, 12628, 5, 315, 207, 0, 240, 160);
                currentFrame.height = 469;
                currentFrame.width = 0;
                break;
            }
            case 469:
                pushSegment(40, 470);
                break;
            case 470:
                queueCommand(app, 12626, 12628);
                // gameMode 8 always goes to 509. Otherwise the sequence goes to 475 when values[2]
                // is the active side. Case 474 sends the same values to the opposite targets.
                if (gameMode == 8) {
                    pushSegment(20, 509);
                    break;
                } else if (currentFrame.values[2] == activeSide) {
                    pushSegment(20, 475);
                    break;
                } else {
                    pushSegment(20, 509);
                    break;
                }
            case 471: {
                queueCommand(app, 12628, 12628);
                addSpriteBasic(app, 12628, 5, 314, 207, 0, 240, 160);
                currentFrame.height = 472;
                currentFrame.width = 0;
                break;
            }
            case 472:
                pushSegment(40, 473);
                break;
            case 473:
                queueCommand(app, 12626, 12628);
                currentFrame.height = 474;
                currentFrame.width = 0;
                break;
            case 474:
                if (gameMode == 8) {
                    pushSegment(20, 475);
                    break;
                } else if (currentFrame.values[2] == activeSide) {
                    pushSegment(20, 509);
                    break;
                } else {
                    pushSegment(20, 475);
                    break;
                }
            case 475:
                if (currentFrame.values[0] == 0) {
                    // buttons2[1] and buttons2[2] start at x 480 and 2240 with mirror bit 16 when
                    // values[0] == 0, and otherwise at 0 and -1240 without it.
                    buttons2[1] = addSpriteBasic(app, 12628, currentFrame.values[1] + 3, 299, 204, 16, 480, 220);
                    buttons2[2] = addSpriteBasic(app, 12628, currentFrame.values[1] + 3, 309, 205, 16, 2240, 220);
                    buttons2[1].values[20] = currentFrame.values[1] + 1;
                    buttons2[2].values[20] = currentFrame.values[1] + 1;
                } else {
                    buttons2[1] = addSpriteBasic(app, 12628, currentFrame.values[1] + 3, 299, 204, 0, 0, 220);
                    buttons2[2] = addSpriteBasic(app, 12628, currentFrame.values[1] + 3, 309, 205, 0, -1240, 220);
                    buttons2[1].values[20] = currentFrame.values[1] + 1;
                    buttons2[2].values[20] = currentFrame.values[1] + 1;
                }
                currentFrame.height = 476;
                currentFrame.width = 0;
                break;
            case 476:
                if (currentFrame.values[0] == 0) {
                    // 3276800 is 50 << 16: buttons2[2] trails buttons2[1] by 50 units in x, on the
                    // side set by values[0], and sits 50 units lower in y.
                    buttons2[2].payload.posX = buttons2[1].payload.posX - 3276800;
                } else {
                    buttons2[2].payload.posX = buttons2[1].payload.posX + 3276800;
                }
                buttons2[2].payload.posY = buttons2[1].payload.posY - 3276800;
                // Moves on once the lead sprite's status bit 2 is set.
                if ((buttons2[1].payload.status & 2) != 0) {
                    currentFrame.height = 477;
                    currentFrame.width = 0;
                }
                break;
            case 477: {
                int first = buttons2[1].payload.posX >> 16;
                int second = buttons2[1].payload.posY >> 16;
                // Reads a little-endian 16-bit value: entry 1 of row values[21] + 2 in table 35 of
                // layers[values[1] + 3]. It becomes the image of the new buttons2[1].
                short xs = (short) (layers[currentFrame.values[1] + 3].header[layers[currentFrame.values[1] + 3].offsets[35] + (currentFrame.values[21] + 2) * 2 * layers[currentFrame.values[1] + 3].lengths[35] + 2 + 1] << 8 & 65280 | layers[currentFrame.values[1] + 3].header[layers[currentFrame.values[1] + 3].offsets[35] + (currentFrame.values[21] + 2) * 2 * layers[currentFrame.values[1] + 3].lengths[35] + 2]);
                applyValue(app, 0, currentFrame.values[1], currentFrame.values[21] + 3);
                int[] values;
                // values[21] rises after applyValue has used the old value + 3, so each pass reads
                // the next row and passes the next argument.
                int third = (values = currentFrame.values)[21] + 1;
                values[21] = third;
                queueCommand(app, 12628, 12628);
                if (currentFrame.values[0] == 0) {
                    buttons2[1] = addSpriteBasic(app, 12628, currentFrame.values[1] + 3, xs, 204, 0, first, second);
                    // values[20] = 0 here, unlike the side-plus-one used elsewhere.
                    buttons2[1].values[20] = 0;
                } else {
                    buttons2[1] = addSpriteBasic(app, 12628, currentFrame.values[1] + 3, xs, 204, 16, first, second);
                    buttons2[1].values[20] = 0;
                }
                setFlagsInRange(12628, 12628, 32768);
                currentFrame.values[23] = 0;
                currentFrame.height = 478;
                currentFrame.width = 0;
                break;
            }
            case 478: {
                int first = buttons2[1].payload.posX >> 16;
                int second = buttons2[1].payload.posY >> 16;
                // values[22] is a cooldown. After a hit it is set to 6, and the next six calls
                // only count it down, so event handling runs at most every seventh call.
                if (currentFrame.values[22] > 0) {
                    int[] values;
                    int third = (values = currentFrame.values)[22] - 1;
                    values[22] = third;
                    break;
                } else {
                    hitFlag = 0;
                    // payload.frames holds count records of five ints. A record whose first int is
                    // 2 is an event, with x and y offsets in ints 1 and 2. Writing -1 over the
                    // marker consumes it so it fires once.
                    for (int third = 0; third < buttons2[1].payload.entryCount; third++) {
                        if (buttons2[1].payload.entries[third * 5 + 0] == 2) {
                            int fourth = buttons2[1].payload.entries[third * 5 + 1];
                            int fifth = buttons2[1].payload.entries[third * 5 + 2];
                            int sixth = fourth;
                            // With mirror bit 16 set, the x offset is negated so the effect lands
                            // on the mirrored side.
                            if ((buttons2[1].payload.flags & 16) != 0) {
                                sixth *= -1;
                            }
                            // params[1] of 50 picks image 0 and 100 picks image 1. Any other value
                            // still consumes the event and counts as a hit, but adds no effect
                            // sprite.
                            if (buttons2[1].payload.params[1] == 50) {
                                addSpriteBasic(app, 12628, 5, 0, 205, 0, first + sixth, second + fifth);
                            } else if (buttons2[1].payload.params[1] == 100) {
                                addSpriteBasic(app, 12628, 5, 1, 205, 0, first + sixth, second + fifth);
                            }
                            buttons2[1].payload.entries[third * 5 + 0] = -1;
                            hitFlag = 1;
                            currentFrame.values[22] = 6;
                            scrolling = false;
                            queueCommand(app, 12634, 12634);
                            sceneState = 5;
                            queueCommand(app, 12629, 12629);
                            if (currentFrame.values[0] == 0) {
                                addSpriteBasic(app, 12629, currentFrame.values[2] + 3, 333, 206, 16, 240, 220).values[20] = currentFrame.values[2] + 1;
                            } else {
                                addSpriteBasic(app, 12629, currentFrame.values[2] + 3, 333, 206, 0, 240, 220).values[20] = currentFrame.values[2] + 1;
                            }
                        }
                    }
                    // On completion this applies the cooldown reduction and gold, resets
                    // values[10] for case 479, and replaces the values[2] side's sprite in
                    // buttons2[0].
                    if ((buttons2[1].payload.status & 2) != 0) {
                        reduceCooldown(currentFrame.values[2], computeDamage(2, currentFrame.values[1], currentFrame.values[2]));
                        // Gold amounts come from table 150: this path pays row 2, case 502 pays
                        // row 4, and cases 538 and 546 pay row 0. Each is a little-endian 16-bit
                        // entry 0.
                        addGold(currentFrame.values[1], (short) ((dataTable.header[dataTable.offsets[150] + dataTable.lengths[150] * 2 + 0 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[150] + dataTable.lengths[150] * 2 + 0] & 255));
                        currentFrame.values[10] = 0;
                        currentFrame.height = 479;
                        currentFrame.width = 0;
                        queueCommand(app, 12629, 12629);
                        if (currentFrame.values[0] == 0) {
                            buttons2[0] = addSpriteBasic(app, 12629, currentFrame.values[2] + 3, 296, 206, 16, 240, 220);
                            buttons2[0].values[20] = currentFrame.values[2] + 1;
                            break;
                        } else {
                            buttons2[0] = addSpriteBasic(app, 12629, currentFrame.values[2] + 3, 296, 206, 0, 240, 220);
                            buttons2[0].values[20] = currentFrame.values[2] + 1;
                            break;
                        }
                    }
                    break;
                }
            }
            case 479: {
                if (currentFrame.values[0] == 0) {
                    UnitState payload;
                    // 1966080 is 30 << 16: moves buttons2[0] 30 units per call, in a direction set
                    // by values[0].
                    int first = (payload = buttons2[0].payload).posX + 1966080;
                    payload.posX = first;
                } else {
                    UnitState payload;
                    int first = (payload = buttons2[0].payload).posX - 1966080;
                    payload.posX = first;
                }
                int[] values;
                int first = (values = currentFrame.values)[10] + 1;
                values[10] = first;
                pushSegment(20, 480);
                break;
            }
            case 480: {
                sceneState = -1;
                currentFrame.height = 456;
                currentFrame.width = 0;
                int[] values;
                // XOR with 1 flips values[0] between 0 and 1, so each loop back to 456 mirrors the
                // layout and the scroll direction.
                int first = (values = currentFrame.values)[0] ^ 1;
                values[0] = first;
                break;
            }
            case 481:
                currentFrame.values[10] = 0;
                currentFrame.height = 482;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                break;
            case 482: {
                queueCommand(app, 12628, 12628);
                if (currentFrame.values[0] == 0) {
                    addSpriteBasic(app, 12628, 2, 40, 207, 0, currentFrame.values[10] - 200, 280);
                } else {
                    addSpriteBasic(app, 12628, 2, 40, 207, 0, 680 - currentFrame.values[10], 280);
                }
                int[] values;
                // values[10] grows by 30 per call and is clamped at 300, so this takes 10 calls. x
                // goes from -200 in steps of 30, and case 483 draws the final frame at 100 (380
                // when mirrored).
                int first = (values = currentFrame.values)[10] + 30;
                values[10] = first;
                if (currentFrame.values[10] >= 300) {
                    currentFrame.values[10] = 300;
                    currentFrame.height = 483;
                    currentFrame.width = 0;
                }
                break;
            }
            case 483:
                scrolling = false;
                queueCommand(app, 12628, 12628);
                if (currentFrame.values[0] == 0) {
                    addSpriteBasic(app, 12628, 2, 41, 207, 0, currentFrame.values[10] - 200, 280);
                } else {
                    addSpriteBasic(app, 12628, 2, 42, 207, 0, 680 - currentFrame.values[10], 280);
                }
                hoverIndex = 6;
                popCard();
                currentFrame.height = 484;
                currentFrame.width = 0;
                break;
            case 484:
                if (currentFrame.values[0] == 0) {
                    UnitState payload;
                    // Same 30-unit step as case 479, but in the opposite direction for the same
                    // values[0].
                    int first = (payload = buttons2[1].payload).posX - 1966080;
                    payload.posX = first;
                } else {
                    UnitState payload;
                    int first = (payload = buttons2[1].payload).posX + 1966080;
                    payload.posX = first;
                }
                pushSegment(40, 485);
                break;
            case 485:
                queueCommand(app, 12625, 12644);
                animating = true;
                // gaugeStep * 4 is shifted left 16 bits; gaugeStep 10 gives 40 << 16 = 2621440.
                // The positions below are offsets from it.
                originX = gaugeStep * 4 << 16;
                offsetY = 0;
                offsetX = 0;
                counter = 0;
                dialogKind = 0;
                dragSpeed = 0;
                baseX = 0;
                focusRow = 0;
                moveCounter = 0;
                if (currentFrame.values[0] == 0) {
                    // 26214400 = 400 << 16 and 58982400 = 900 << 16; 9175040 = 140 << 16 and
                    // 15728640 = 240 << 16. aimX copies posX, so neither unit starts with the two
                    // apart.
                    posX[currentFrame.values[2]] = originX + 26214400;
                    aimX[currentFrame.values[2]] = posX[currentFrame.values[2]];
                    posY[currentFrame.values[2]] = 9175040;
                    posX[currentFrame.values[1]] = originX + 58982400;
                    aimX[currentFrame.values[1]] = posX[currentFrame.values[1]];
                    posY[currentFrame.values[1]] = 15728640;
                    addSpriteBasic(app, 12625, 2, 92, 207, 16, 480, 160);
                } else {
                    // Mirrored placement: values[2] at originX + 10 (655360 = 10 << 16) and
                    // values[1] at originX.
                    posX[currentFrame.values[2]] = originX + 655360;
                    aimX[currentFrame.values[2]] = posX[currentFrame.values[2]];
                    posY[currentFrame.values[2]] = 9175040;
                    posX[currentFrame.values[1]] = originX + 0;
                    aimX[currentFrame.values[1]] = posX[currentFrame.values[1]];
                    posY[currentFrame.values[1]] = 15728640;
                    addSpriteBasic(app, 12625, 2, 12, 207, 0, 0, 160);
                }
                // Both units go to step 444. The values[1] unit also gets setFlagRecursive(…, 1,
                // true), which case 486 repeats.
                units[currentFrame.values[1]].height = 444;
                units[currentFrame.values[2]].height = 444;
                setFlagRecursive(units[currentFrame.values[1]].payload, 1, true);
                currentFrame.height = 486;
                currentFrame.width = 0;
                break;
            case 486:
                setFlagRecursive(units[currentFrame.values[1]].payload, 1, true);
                pushSegment(2, 487);
                break;
            case 487:
                setFlagRecursive(units[currentFrame.values[2]].payload, 1, false);
                setFlagRecursive(units[currentFrame.values[1]].payload, 1, true);
                units[currentFrame.values[2]].height = 442;
                // Bit 16 is the mirror bit. With values[0] == 0 the values[1] unit is mirrored and
                // the values[2] unit is not; otherwise the reverse.
                if (currentFrame.values[0] == 0) {
                    setFlagRecursive(units[currentFrame.values[2]].payload, 16, false);
                    setFlagRecursive(units[currentFrame.values[1]].payload, 16, true);
                } else {
                    setFlagRecursive(units[currentFrame.values[1]].payload, 16, false);
                    setFlagRecursive(units[currentFrame.values[2]].payload, 16, true);
                }
                currentFrame.height = 489;
                currentFrame.width = 0;
                break;
            case 488:
                setFlagRecursive(units[currentFrame.values[1]].payload, 1, true);
                pushSegment(60, 489);
                break;
            case 489:
                if (currentFrame.values[0] == 0) {
                    // 3932160 = 60 << 16: the values[1] unit's moveStartX lies 60 units past the
                    // values[2] unit, on the side chosen by values[0]. 15728640 is 240 << 16.
                    moveStartX[currentFrame.values[1]] = posX[currentFrame.values[2]] + 3932160;
                } else {
                    moveStartX[currentFrame.values[1]] = posX[currentFrame.values[2]] - 3932160;
                }
                moveSpeedX[currentFrame.values[1]] = 15728640;
                facingLeft[currentFrame.values[1]] = false;
                setFlagRecursive(units[currentFrame.values[1]].payload, 1, true);
                units[currentFrame.values[1]].height = 869;
                currentFrame.height = 490;
                currentFrame.width = 0;
                break;
            case 490:
                pushSegment(12, 491);
                break;
            case 491:
                queueCommand(app, 12624, 12644);
                alphaValue = 0;
                sceneState = -1;
                // Ends the sequence. Setting inputFlags2 to 0 releases the bit-1024 hold placed by
                // cases 548 and 615.
                pendingAction2 = 0;
                inputFlags2 = 0;
                clearPending(app);
                break;
            case 492: {
                queueCommand(app, 12625, 12644);
                addSpriteBasic(app, 12625, 5, 143, 200, 0, 0, 0);
                // Bit 2048 is ORed into the values[1] side's actorFlags and is never cleared in
                // this method.
                actorFlags[currentFrame.values[1]] |= 2048;
                if (currentFrame.values[0] == 0) {
                    // buttons2 is indexed by values[1] here, so slot 0 or 1 holds this sprite;
                    // case 493 waits on the same slot.
                    buttons2[currentFrame.values[1]] = addSpriteBasic(app, 12626, currentFrame.values[1] + 3, 320, 201, 16, 200, 220);
                    addSpriteBasic(app, 12626, currentFrame.values[1] + 3, 321, 201, 16, 200, 220);
                    PackEntry entry3;
                    PackEntry entry4 = entry3 = allocateSprite(974, 12626);
                    entry3.values[0] = currentFrame.values[1];
                    entry4.values[1] = 16;
                } else {
                    buttons2[currentFrame.values[1]] = addSpriteBasic(app, 12626, currentFrame.values[1] + 3, 320, 201, 0, 280, 220);
                    addSpriteBasic(app, 12626, currentFrame.values[1] + 3, 321, 201, 0, 280, 220);
                    PackEntry entry3;
                    PackEntry entry4 = entry3 = allocateSprite(974, 12626);
                    entry3.values[0] = currentFrame.values[1];
                    entry4.values[1] = 0;
                }
                sceneState = 5;
                applyValue(app, 0, currentFrame.values[1], 2);
                currentFrame.height = 493;
                currentFrame.width = 0;
                break;
            }
            case 493:
                if ((buttons2[currentFrame.values[1]].payload.status & 2) != 0) {
                    currentFrame.height = 494;
                    currentFrame.width = 0;
                    sceneState = 4;
                }
                break;
            case 494:
                queueCommand(app, 12626, 12644);
                if (currentFrame.values[0] == 0) {
                    buttons2[1] = addSpriteBasic(app, 12626, currentFrame.values[1] + 3, 322, 207, 16, 240, 160);
                    buttons2[1].values[20] = currentFrame.values[1] + 1;
                    addSpriteBasic(app, 12627, currentFrame.values[2] + 3, 296, 206, 0, 240, 220);
                } else {
                    buttons2[1] = addSpriteBasic(app, 12626, currentFrame.values[1] + 3, 322, 207, 0, 240, 160);
                    buttons2[1].values[20] = currentFrame.values[1] + 1;
                    addSpriteBasic(app, 12627, currentFrame.values[2] + 3, 296, 206, 16, 240, 220);
                }
                currentFrame.values[23] = 0;
                currentFrame.height = 495;
                currentFrame.width = 0;
                break;
            case 495: {
                int first = buttons2[1].payload.posX >> 16;
                int second = buttons2[1].payload.posY >> 16;
                if (currentFrame.values[22] > 0) {
                    int[] values;
                    int third = (values = currentFrame.values)[22] - 1;
                    values[22] = third;
                    break;
                } else {
                    for (int third = 0; third < buttons2[1].payload.entryCount; third++) {
                        if (buttons2[1].payload.entries[third * 5 + 0] == 2) {
                            int fourth = buttons2[1].payload.entries[third * 5 + 1];
                            int fifth = buttons2[1].payload.entries[third * 5 + 2];
                            int sixth = fourth;
                            if ((buttons2[1].payload.flags & 16) != 0) {
                                sixth *= -1;
                            }
                            if (buttons2[1].payload.params[1] == 50) {
                                addSpriteBasic(app, 12628, 5, 0, 205, 0, first + sixth, second + fifth);
                            } else if (buttons2[1].payload.params[1] == 100) {
                                addSpriteBasic(app, 12628, 5, 1, 205, 0, first + sixth, second + fifth);
                            }
                            buttons2[1].payload.entries[third * 5 + 0] = -1;
                            currentFrame.values[22] = 6;
                            // values[23], cleared in case 494, makes reduceCooldown run on the
                            // first hit only; every hit still spawns effects.
                            if (currentFrame.values[23] == 0) {
                                currentFrame.values[23] = 1;
                                reduceCooldown(currentFrame.values[2], computeDamage(6, currentFrame.values[1], currentFrame.values[2]));
                            }
                            queueCommand(app, 12627, 12627);
                            if (currentFrame.values[0] == 0) {
                                addSpriteBasic(app, 12627, currentFrame.values[2] + 3, 333, 206, 0, 240, 220).values[20] = currentFrame.values[2] + 1;
                            } else {
                                addSpriteBasic(app, 12627, currentFrame.values[2] + 3, 333, 206, 16, 240, 220).values[20] = currentFrame.values[2] + 1;
                            }
                        }
                    }
                    if ((buttons2[1].payload.status & 2) != 0) {
                        currentFrame.height = 496;
                        currentFrame.width = 0;
                    }
                    break;
                }
            }
            case 496:
                setSpriteAnimFor(app, 1);
                redLevel = 255;
                greenLevel = 255;
                blueLevel = 255;
                // Entry 0 of row 1 in table 34 of the side's layer picks the branch. Non-zero
                // skips the 497 sprite setup and goes to 500.
                if (layers[currentFrame.values[1] + 0 + 3].header[layers[currentFrame.values[1] + 0 + 3].offsets[34] + layers[currentFrame.values[1] + 0 + 3].lengths[34] * 1 + 0] != 0) {
                    currentFrame.height = 500;
                    currentFrame.width = 0;
                    break;
                } else {
                    currentFrame.height = 497;
                    currentFrame.width = 0;
                    dispatchKind(app, currentFrame.height);
                    break;
                }
            case 497:
                // Waits until activeMask is 255 or 0.
                if (activeMask != 255 && activeMask != 0) {
                    break;
                } else {
                    queueCommand(app, 12625, 12627);
                    addSpriteBasic(app, 12625, 5, 147, 201, 0, 0, 0);
                    buttons2[1] = addSpriteBasic(app, 12625, currentFrame.values[1] + 3, 280, 202, 0, 0, 0);
                    buttons2[1].values[20] = currentFrame.values[1] + 1;
                    setSpriteAnimFor(app, 2);
                    redLevel = 255;
                    greenLevel = 255;
                    blueLevel = 255;
                    currentFrame.height = 498;
                    currentFrame.width = 0;
                    break;
                }
            case 498:
                pushSegment(90, 499);
                break;
            case 499:
                setSpriteAnimFor(app, 1);
                redLevel = 255;
                greenLevel = 255;
                blueLevel = 255;
                currentFrame.height = 501;
                currentFrame.width = 0;
                break;
            case 500:
                if (activeMask != 255 && activeMask != 0) {
                    break;
                } else {
                    currentFrame.height = 502;
                    currentFrame.width = 0;
                    dispatchKind(app, currentFrame.height);
                    break;
                }
            case 501:
                // Both this case and case 502 set activeMask to 254; case 505 then waits for it to
                // become 255 or 0.
                activeMask = 254;
                currentFrame.height = 502;
                currentFrame.width = 0;
                break;
            case 502:
                animating = true;
                queueCommand(app, 12625, 12644);
                originX = gaugeStep * 4 << 16;
                offsetY = 0;
                offsetX = 0;
                counter = 0;
                dialogKind = 0;
                dragSpeed = 0;
                baseX = 0;
                focusRow = 0;
                moveCounter = 0;
                if (currentFrame.values[0] == 0) {
                    posX[currentFrame.values[2]] = originX + 26214400;
                    aimX[currentFrame.values[2]] = posX[currentFrame.values[2]];
                    posY[currentFrame.values[2]] = 9175040;
                    posX[currentFrame.values[1]] = originX + 58982400;
                    aimX[currentFrame.values[1]] = posX[currentFrame.values[1]];
                    posY[currentFrame.values[1]] = 15728640;
                    addSpriteBasic(app, 12625, 2, 92, 207, 16, 480, 160);
                } else {
                    posX[currentFrame.values[2]] = originX + 655360;
                    aimX[currentFrame.values[2]] = posX[currentFrame.values[2]];
                    posY[currentFrame.values[2]] = 9175040;
                    // Here the values[1] unit starts 200 units left of originX (13107200 = 200 <<
                    // 16), unlike case 485, which uses originX + 0.
                    posX[currentFrame.values[1]] = originX - 13107200;
                    aimX[currentFrame.values[1]] = posX[currentFrame.values[1]];
                    posY[currentFrame.values[1]] = 15728640;
                    addSpriteBasic(app, 12625, 2, 12, 207, 0, 0, 160);
                }
                units[currentFrame.values[1]].height = 444;
                units[currentFrame.values[2]].height = 444;
                addGold(currentFrame.values[1], (short) ((dataTable.header[dataTable.offsets[150] + dataTable.lengths[150] * 4 + 0 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[150] + dataTable.lengths[150] * 4 + 0] & 255));
                activeMask = 254;
                setSpriteAnimFor(app, 2);
                redLevel = 255;
                greenLevel = 255;
                blueLevel = 255;
                currentFrame.height = 503;
                currentFrame.width = 0;
                break;
            case 503: {
                UnitState payload;
                // Bit 1 of this payload is set again in cases 505, 506 and 507 as well.
                int first = (payload = units[currentFrame.values[1]].payload).flags | 1;
                payload.flags = first;
                pushSegment(2, 504);
                break;
            }
            case 504:
                setFlagRecursive(units[currentFrame.values[2]].payload, 1, false);
                units[currentFrame.values[2]].height = 442;
                hoverIndex = 6;
                popCard();
                currentFrame.height = 505;
                currentFrame.width = 0;
                break;
            case 505: {
                UnitState payload;
                int first = (payload = units[currentFrame.values[1]].payload).flags | 1;
                payload.flags = first;
                if (activeMask != 255 && activeMask != 0) {
                    break;
                } else {
                    pushSegment(8, 506);
                    break;
                }
            }
            case 506: {
                if (currentFrame.values[0] == 0) {
                    // 19660800 = 300 << 16 and 11796480 = 180 << 16.
                    moveStartX[currentFrame.values[1]] = originX + 19660800;
                } else {
                    moveStartX[currentFrame.values[1]] = originX + 11796480;
                }
                // activeMask and the three colour levels drop to 0 together.
                activeMask = 0;
                redLevel = 0;
                greenLevel = 0;
                blueLevel = 0;
                moveSpeedX[currentFrame.values[1]] = 15728640;
                facingLeft[currentFrame.values[1]] = false;
                units[currentFrame.values[1]].height = 869;
                UnitState payload;
                int first = (payload = units[currentFrame.values[1]].payload).flags | 1;
                payload.flags = first;
                currentFrame.height = 507;
                currentFrame.width = 0;
                break;
            }
            case 507: {
                UnitState payload;
                int first = (payload = units[currentFrame.values[1]].payload).flags | 1;
                payload.flags = first;
                pushSegment(12, 508);
                break;
            }
            case 508:
                queueCommand(app, 12624, 12644);
                setFlagRecursive(units[currentFrame.values[1]].payload, 1, false);
                alphaValue = 0;
                sceneState = -1;
                facingLeft[currentFrame.values[1]] = false;
                pendingAction2 = 0;
                inputFlags2 = 0;
                clearPending(app);
                break;
            case 509:
                queueCommand(app, 12629, 12629);
                if (currentFrame.values[0] == 0) {
                    buttons2[1] = addSpriteBasic(app, 12629, currentFrame.values[2] + 3, 303, 204, 0, 240, 220);
                    buttons2[1].values[20] = currentFrame.values[2] + 1;
                    addSpriteBasic(app, 12629, 2, 91, 205, 0, 240, 220);
                    // buttons2[2] starts at x -200 or 680 and moves 37 units per call in case 510
                    // (2424832 = 37 << 16).
                    buttons2[2] = addSpriteBasic(app, 12628, 2, 40, 204, 0, -200, 280);
                } else {
                    buttons2[1] = addSpriteBasic(app, 12629, currentFrame.values[2] + 3, 303, 204, 16, 240, 220);
                    addSpriteBasic(app, 12629, 2, 94, 205, 16, 240, 220);
                    buttons2[2] = addSpriteBasic(app, 12628, 2, 40, 204, 0, 680, 280);
                }
                currentFrame.height = 510;
                currentFrame.width = 0;
                break;
            case 510:
                if (currentFrame.values[0] == 0) {
                    UnitState payload;
                    int first = (payload = buttons2[2].payload).posX + 2424832;
                    payload.posX = first;
                } else {
                    UnitState payload;
                    int first = (payload = buttons2[2].payload).posX - 2424832;
                    payload.posX = first;
                }
                pushSegment(8, 511);
                break;
            case 511:
                scrolling = false;
                queueCommand(app, 12634, 12634);
                applyValue(app, 0, currentFrame.values[2], 7);
                currentFrame.height = 512;
                currentFrame.width = 0;
                break;
            case 512:
                pushSegment(10, 513);
                break;
            case 513: {
                // x is read before buttons2[1] is replaced, so the new sprites appear where the
                // old one was.
                int first = buttons2[1].payload.posX >> 16;
                queueCommand(app, 12629, 12629);
                if (currentFrame.values[0] == 0) {
                    buttons2[1] = addSpriteBasic(app, 12629, currentFrame.values[2] + 3, 305, 204, 0, first, 220);
                    buttons2[1].values[20] = currentFrame.values[2] + 1;
                    addSpriteBasic(app, 12629, 2, 19, 207, 0, first, 220);
                } else {
                    buttons2[1] = addSpriteBasic(app, 12629, currentFrame.values[2] + 3, 305, 204, 16, first, 220);
                    buttons2[1].values[20] = currentFrame.values[2] + 1;
                    addSpriteBasic(app, 12629, 2, 99, 207, 16, first, 220);
                }
                currentFrame.height = 514;
                currentFrame.width = 0;
                break;
            }
            case 514:
                pushSegment(25, 515);
                break;
            case 515:
                originX = gaugeStep * 4 << 16;
                offsetY = 0;
                offsetX = 0;
                counter = 0;
                dialogKind = 0;
                dragSpeed = 0;
                baseX = 0;
                focusRow = 0;
                moveCounter = 0;
                if (currentFrame.values[0] == 0) {
                    // 9830400 = 150 << 16 and 19660800 = 300 << 16: the two units start 450 units
                    // apart, with sides swapped by values[0].
                    posX[currentFrame.values[2]] = originX - 9830400;
                    aimX[currentFrame.values[2]] = posX[currentFrame.values[2]];
                    posX[currentFrame.values[1]] = originX + 19660800;
                    aimX[currentFrame.values[1]] = posX[currentFrame.values[1]];
                } else {
                    posX[currentFrame.values[2]] = originX + 19660800;
                    aimX[currentFrame.values[2]] = posX[currentFrame.values[2]];
                    posX[currentFrame.values[1]] = originX - 9830400;
                    aimX[currentFrame.values[1]] = posX[currentFrame.values[1]];
                }
                posY[currentFrame.values[1]] = 15728640;
                posY[currentFrame.values[2]] = 15728640;
                facingLeft[currentFrame.values[1]] = false;
                facingLeft[currentFrame.values[2]] = false;
                units[currentFrame.values[1]].height = 444;
                units[currentFrame.values[2]].height = 444;
                currentFrame.height = 516;
                currentFrame.width = 0;
                break;
            case 516: {
                UnitState payload;
                int first = (payload = units[currentFrame.values[1]].payload).flags | 1;
                payload.flags = first;
                UnitState payload2;
                int second = (payload2 = units[currentFrame.values[2]].payload).flags | 1;
                payload2.flags = second;
                if (currentFrame.values[0] == 0) {
                    moveStartX[currentFrame.values[1]] = originX + 19660800;
                    // With values[0] == 0, the values[2] unit's moveStartX is 300 units right of
                    // its start and the values[1] unit's equals its start. The two are swapped
                    // when mirrored.
                    moveStartX[currentFrame.values[2]] = originX + 9830400;
                } else {
                    moveStartX[currentFrame.values[1]] = originX + 9830400;
                    moveStartX[currentFrame.values[2]] = originX + 19660800;
                }
                moveSpeedX[currentFrame.values[1]] = 15728640;
                moveSpeedX[currentFrame.values[2]] = 15728640;
                units[currentFrame.values[1]].height = 869;
                units[currentFrame.values[2]].height = 869;
                currentFrame.height = 517;
                currentFrame.width = 0;
                break;
            }
            case 517:
                pushSegment(10, 518);
                break;
            case 518:
                alphaValue = 0;
                sceneState = -1;
                animating = true;
                queueCommand(app, 12624, 12644);
                pendingAction2 = 0;
                inputFlags2 = 0;
                setFlagRecursive(units[currentFrame.values[1]].payload, 1, false);
                setFlagRecursive(units[currentFrame.values[2]].payload, 1, false);
                clearPending(app);
                break;
            case 519: {
                int side = activeSide;
                int other = 1 - activeSide;
                if ((inputFlags2 & 1) != 0 && (inputFlags2 & 512) == 0) {
                    break;
                }
                // 1280 is 1024 | 256. Either bit keeps this step idle and drops bit 512. Cases 548
                // and 615 set 1024, and case 587 sets 256 (769 = 512 | 256 | 1).
                if ((inputFlags2 & 1280) != 0) {
                    inputFlags2 &= -513;
                    break;
                }
                // Both unit payloads must exist, because the branch below reads their xPos and
                // flags.
                if (units[0].payload == null || units[1].payload == null) {
                    break;
                }
                // A new exchange starts only when isRestrictedPair() holds, autoFill is positive,
                // and inputFlags2 has bit 512 or bit 2.
                if (isRestrictedPair() && autoFill > 0) {
                    if ((inputFlags2 & 512) == 0 && (inputFlags2 & 2) == 0) {
                        break;
                    }
                    queueCommand(app, 12624, 12644);
                    queueCommand(app, 13632, 13689);
                    resetSlot(0);
                    resetSlot(1);
                    // values[10] and values[11] get the left and right side by current xPos. On
                    // equal x the other side is taken as the left one.
                    if (units[side].payload.posX < units[other].payload.posX) {
                        currentFrame.values[10] = side;
                        currentFrame.values[11] = other;
                    } else {
                        currentFrame.values[10] = other;
                        currentFrame.values[11] = side;
                    }
                    // values[13] and values[14] start as active side and other side; cases 531 and
                    // 589 later overwrite them with winner and loser.
                    currentFrame.values[13] = side;
                    currentFrame.values[14] = other;
                    pendingAction2 = 1;
                    addSpriteBasic(app, 12624, 2, 11, 204, units[side].payload.flags & 16, units[side].payload.posX >> 16, units[side].payload.posY >> 16);
                    addSpriteBasic(app, 12624, 2, 11, 204, units[other].payload.flags & 16, units[other].payload.posX >> 16, units[other].payload.posY >> 16);
                    // Bit 2 sends the other unit to step 449 and drops a sprite at the midpoint.
                    // The two shifted xPos values are summed and halved before >> 16.
                    if ((inputFlags2 & 2) != 0) {
                        units[side].height = 430;
                        units[other].height = 449;
                        addSpriteBasic(app, 12624, 5, 3, 204, 0, (units[side].payload.posX + units[other].payload.posX) / 2 >> 16, (units[side].payload.posY + units[other].payload.posY) / 2 >> 16);
                    } else {
                        units[side].height = 430;
                        units[other].height = 430;
                    }
                    // Routing: if both enemyCounts are empty, go to 520. Outside gameMode 8, with
                    // getCount() at 0 and bankLow 1 or 2, bankLow picks 520 or 551. Otherwise
                    // sideToggle alternates 520 and 551 and flips after each use.
                    if (enemyCounts[side] <= 0 && enemyCounts[other] <= 0) {
                        currentFrame.height = 520;
                        currentFrame.width = 0;
                    } else if (getCount() == 0 && (bankLow == 1 || bankLow == 2) && gameMode != 8) {
                        if (bankLow == 1) {
                            currentFrame.height = 520;
                            currentFrame.width = 0;
                        } else if (bankLow == 2) {
                            currentFrame.height = 551;
                            currentFrame.width = 0;
                        }
                    } else {
                        if (sideToggle == 0) {
                            currentFrame.height = 520;
                            currentFrame.width = 0;
                        } else {
                            currentFrame.height = 551;
                            currentFrame.width = 0;
                        }
                        sideToggle ^= 1;
                    }
                    // -3 is ~2, so bit 2 is consumed whichever route was taken.
                    inputFlags2 &= -3;
                    break;
                } else {
                    // -514 is ~513. It clears bits 1 and 512, so a request that did not qualify is
                    // dropped rather than retried on the next call.
                    inputFlags2 &= -514;
                    break;
                }
            }
            case 520: {
                addSpriteBasic(app, 12624, 5, 9, 200, 0, 0, 0);
                currentFrame.height = 521;
                currentFrame.width = 0;
                break;
            }
            case 522: {
                int side = activeSide;
                int side2 = activeSide;
                units[side].height = 429;
                units[1 - side2].height = 429;
                currentFrame.height = 524;
                currentFrame.width = 0;
                break;
            }
            case 521:
                pushSegment(40, 522);
                break;
            case 523:
                pushSegment(30, 524);
                break;
            case 524: {
                queueCommand(app, 12624, 12644);
                queueCommand(app, 13632, 13689);
                animating = false;
                alphaValue = 2;
                addSpriteBasic(app, 12624, 5, 290, 200, 0, 0, 0);
                addSpriteBasic(app, 12626, 5, 276, 12288, 0, 0, 150);
                addSpriteBasic(app, 12626, 5, 277, 12288, 0, 0, 200);
                sceneState = 3;
                // buttons2[0] gets the left side (values[10]) and buttons2[1] the right side
                // (values[11]).
                buttons2[0] = addSpriteBasic(app, 12627, currentFrame.values[10] + 3, 90, 205, 0, 200, 420);
                buttons2[0].values[20] = currentFrame.values[10] + 1;
                buttons2[1] = addSpriteBasic(app, 12628, currentFrame.values[11] + 3, 91, 205, 16, 280, 420);
                buttons2[1].values[20] = currentFrame.values[11] + 1;
                buttons2[2] = addSpriteBasic(app, 12625, 5, 300, 206, 0, 240, 400);
                // values[0] is reused as a call counter for case 525.
                currentFrame.values[0] = 0;
                currentFrame.height = 525;
                currentFrame.width = 0;
                break;
            }
            case 525:
                // 100 calls of 2 units (131072 = 2 << 16) raise the three sprites 200 units in
                // total; scores are zeroed only after the rise.
                if (currentFrame.values[0] >= 100) {
                    queueCommand(app, 12626, 12626);
                    playerScores[0] = 0;
                    playerScores[1] = 0;
                    if (gameMode == 8) {
                        currentFrame.height = 526;
                        currentFrame.width = 0;
                        break;
                    } else {
                        currentFrame.height = 527;
                        currentFrame.width = 0;
                        break;
                    }
                } else {
                    int[] values;
                    int first = (values = currentFrame.values)[0] + 1;
                    values[0] = first;
                    buttons2[0].payload.posY = buttons2[0].payload.posY - 131072;
                    buttons2[1].payload.posY = buttons2[1].payload.posY - 131072;
                    buttons2[2].payload.posY = buttons2[2].payload.posY - 131072;
                    break;
                }
            case 526: {
                int side = activeSide;
                int side2 = activeSide;
                carry[0] = 2;
                if (deltaBuffers[side][0] == 2 && deltaBuffers[1 - side2][0] == 2) {
                    currentFrame.height = 527;
                    currentFrame.width = 0;
                }
                break;
            }
            case 527: {
                PackEntry entry1;
                PackEntry entry2 = entry1 = allocateSprite(616, 13632);
                entry1.values[2] = -20;
                entry2.values[3] = 80;
                entry2.values[4] = currentFrame.values[10];
                // Clears this side's barrier flag, so carry[0] stays 0 until case 530 sets it
                // again.
                carry[0] = 0;
                if (gameMode != 8) {
                    // Outside gameMode 8 an extra 618 entry is added.
                    allocateSprite(618, 13632);
                }
                PackEntry entry3;
                PackEntry entry4 = entry3 = allocateSprite(620, 13634);
                entry3.values[0] = 0;
                entry4.values[1] = activeSide;
                allocateSprite(666, 12628).values[0] = 6;
                PackEntry entry5;
                PackEntry entry6 = entry5 = allocateSprite(646, 12632);
                entry5.values[2] = 240;
                entry6.values[3] = 260;
                addSpriteBasic(app, 13652, 5, 319, 12340, 0, 180, 270);
                currentFrame.height = 528;
                currentFrame.width = 0;
                break;
            }
            case 528: {
                int side = activeSide;
                int other = 1 - activeSide;
                if (gameMode == 8) {
                    // (byte) keeps only the low 8 bits, so the score sent in carry[2] lies in
                    // -128..127. An incoming 0 leaves playerScores[other] unchanged.
                    carry[2] = (byte) playerScores[side];
                    if (deltaBuffers[other][2] != 0) {
                        playerScores[other] = deltaBuffers[other][2];
                    }
                }
                // Holds until timeRemaining reaches 0. It then draws both totals at x -20 and 336,
                // and gameMode 8 goes through the 529/530 barrier.
                if (timeRemaining == 0) {
                    queueCommand(app, 13632, 13689);
                    queueCommand(app, 12632, 12632);
                    addRectFull(app, 12626, -20, 80, playerScores[0], 3, 28, 280, 12296, 0, 5, 0);
                    addSpriteBasic(app, 12626, 5, 259, 12338, 0, 70, 80);
                    addRectFull(app, 12626, 336, 80, playerScores[1], 3, 28, 280, 12296, 0, 5, 0);
                    addSpriteBasic(app, 12626, 5, 259, 12338, 0, 426, 80);
                    if (gameMode == 8) {
                        currentFrame.height = 529;
                        currentFrame.width = 0;
                        break;
                    } else {
                        currentFrame.height = 531;
                        currentFrame.width = 0;
                        break;
                    }
                }
                break;
            }
            case 529: {
                int side = activeSide;
                int other = 1 - activeSide;
                // Sends and takes the score once more before the barrier in case 530.
                carry[2] = (byte) playerScores[side];
                if (deltaBuffers[other][2] != 0) {
                    playerScores[other] = deltaBuffers[other][2];
                }
                pushSegment(3, 530);
                break;
            }
            case 530: {
                int side = activeSide;
                int side2 = activeSide;
                carry[0] = 2;
                if (deltaBuffers[side][0] == 2 && deltaBuffers[1 - side2][0] == 2) {
                    currentFrame.height = 531;
                    currentFrame.width = 0;
                }
                break;
            }
            case 531: {
                int side = activeSide;
                int other = 1 - activeSide;
                // Equal scores go to 590. Otherwise the winner goes in values[13] and the loser in
                // values[14]. The winner gets actorFlags bit 512 and the loser bit 2; case 589
                // uses bits 1024 and 4 instead.
                if (playerScores[side] == playerScores[other]) {
                    queueCommand(app, 12632, 12644);
                    currentFrame.height = 590;
                    currentFrame.width = 0;
                    dispatchKind(app, currentFrame.height);
                    break;
                } else {
                    if (playerScores[side] > playerScores[other]) {
                        currentFrame.values[13] = side;
                        currentFrame.values[14] = other;
                        int[] flags1;
                        int[] marks = flags1 = actorFlags;
                        flags1[side] = marks[side] | 512;
                        int[] flags2;
                        int[] marks1 = flags2 = actorFlags;
                        flags2[other] = marks1[other] | 2;
                    } else {
                        currentFrame.values[13] = other;
                        currentFrame.values[14] = side;
                        int[] flags1;
                        int[] marks = flags1 = actorFlags;
                        flags1[other] = marks[other] | 512;
                        int[] flags2;
                        int[] marks1 = flags2 = actorFlags;
                        flags2[side] = marks1[side] | 2;
                    }
                    queueCommand(app, 12632, 12644);
                    if (currentFrame.values[13] == activeSide) {
                        addSpriteBasic(app, 12626, 5, 272, 12338, 0, 220, 160);
                    }
                    currentFrame.height = 532;
                    currentFrame.width = 0;
                    break;
                }
            }
            case 532:
                pushSegment(90, 533);
                break;
            case 533: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                int third = activeFlags[second];
                int fourth = computeDamage(1, first, second);
                queueCommand(app, 12625, 12625);
                if (currentFrame.values[10] == first) {
                    queueCommand(app, 12627, 12627);
                } else {
                    queueCommand(app, 12628, 12628);
                }
                // Takes the 544 branch only when the winner's computeRank is positive and the
                // loser's activeFlags would stay above 0 after computeDamage(1, ...). For example,
                // activeFlags 5 with damage 5 leaves 0, so the sequence goes to 534.
                if (computeRank(app, first) > 0 && third - fourth > 0) {
                    currentFrame.height = 544;
                    currentFrame.width = 0;
                } else {
                    currentFrame.height = 534;
                    currentFrame.width = 0;
                }
                dispatchKind(app, currentFrame.height);
                break;
            }
            case 534: {
                int first = currentFrame.values[13];
                // values[10] is the left side. The winner's sprite uses group 12627 at x 200 when
                // on the left, and otherwise 12628 at x 280 with mirror bit 16.
                if (currentFrame.values[10] == first) {
                    buttons2[1] = addSpriteBasic(app, 12627, first + 3, 282, 205, 0, 200, 220);
                    buttons2[1].values[20] = currentFrame.values[13] + 1;
                } else {
                    buttons2[1] = addSpriteBasic(app, 12628, first + 3, 282, 205, 16, 280, 220);
                    buttons2[1].values[20] = currentFrame.values[13] + 1;
                }
                // values[22] starts at 0, so the first call of case 535 checks events at once.
                currentFrame.values[22] = 0;
                currentFrame.height = 535;
                currentFrame.width = 0;
                break;
            }
            case 535: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                int third = buttons2[1].payload.posX >> 16;
                int fourth = buttons2[1].payload.posY >> 16;
                if (currentFrame.values[22] > 0) {
                    int[] values;
                    int fifth = (values = currentFrame.values)[22] - 1;
                    values[22] = fifth;
                    break;
                } else {
                    hitFlag = 0;
                    for (int fifth = 0; fifth < buttons2[1].payload.entryCount; fifth++) {
                        if (buttons2[1].payload.entries[fifth * 5 + 0] == 2) {
                            int sixth = buttons2[1].payload.entries[fifth * 5 + 1];
                            int seventh = buttons2[1].payload.entries[fifth * 5 + 2];
                            int eighth = sixth;
                            if ((buttons2[1].payload.flags & 16) != 0) {
                                eighth *= -1;
                            }
                            if (buttons2[1].payload.params[1] == 50) {
                                addSpriteBasic(app, 12629, 5, 0, 205, 0, third + eighth, fourth + seventh);
                            } else if (buttons2[1].payload.params[1] == 100) {
                                addSpriteBasic(app, 12629, 5, 1, 205, 0, third + eighth, fourth + seventh);
                            }
                            buttons2[1].payload.entries[fifth * 5 + 0] = -1;
                            hitFlag = 1;
                            currentFrame.values[22] = 6;
                            scrolling = false;
                            queueCommand(app, 12634, 12634);
                            sceneState = 5;
                            int tenth;
                            // Reactions go to the group the winner's sprite is not in: 12628 when
                            // the winner is on the left, as chosen in case 534.
                            if (currentFrame.values[10] == first) {
                                tenth = 12628;
                            } else {
                                tenth = 12627;
                            }
                            int eleventh;
                            int twelfth = eleventh = tenth;
                            queueCommand(app, eleventh, twelfth);
                            if (currentFrame.values[0] == 0) {
                                addSpriteBasic(app, tenth, second + 3, 333, 206, 16, 240, 220).values[20] = currentFrame.values[2] + 1;
                            } else {
                                addSpriteBasic(app, tenth, second + 3, 333, 206, 0, 240, 220).values[20] = currentFrame.values[2] + 1;
                            }
                        }
                    }
                    if ((buttons2[1].payload.status & 2) != 0) {
                        currentFrame.height = 536;
                        currentFrame.width = 0;
                    }
                    break;
                }
            }
            case 536: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                int third;
                if (currentFrame.values[10] == first) {
                    third = 12628;
                } else {
                    third = 12627;
                }
                int fourth;
                int fifth = fourth = third;
                queueCommand(app, fourth, fifth);
                queueCommand(app, 12629, 12629);
                if (currentFrame.values[10] == first) {
                    addSpriteBasic(app, third, second + 3, 286, 205, 16, 280, 220).values[20] = currentFrame.values[14] + 1;
                } else {
                    addSpriteBasic(app, third, second + 3, 286, 205, 0, 200, 220).values[20] = currentFrame.values[14] + 1;
                }
                currentFrame.height = 537;
                currentFrame.width = 0;
                break;
            }
            case 537:
                pushSegment(50, 538);
                break;
            case 538: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                sceneState = 4;
                facingLeft[second] = true;
                posY[second] = 0;
                // Damage and gold are applied here for the 534 branch; the 544 branch applies them
                // in case 546.
                reduceCooldown(second, computeDamage(1, first, second));
                addGold(first, (short) ((dataTable.header[dataTable.offsets[150] + dataTable.lengths[150] * 0 + 0 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[150] + dataTable.lengths[150] * 0 + 0] & 255));
                blocked[second] = false;
                actionId[second] = 7;
                dragFramesPerPlayer[second] = 1;
                lastAction2[second] = 0;
                // Puts the loser into action 7 with one drag frame. prevX and moveCounters copy
                // the values just set, ending at 1 and 7.
                prevX[second] = dragFramesPerPlayer[second];
                moveCounters[second] = actionId[second];
                units[second].height = 876;
                animating = true;
                queueCommand(app, 12624, 12644);
                currentFrame.height = 539;
                currentFrame.width = 0;
                break;
            }
            case 539:
                pushSegment(10, 540);
                break;
            case 540: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                dialogKind = 2;
                counter = 12;
                addSpriteBasic(app, 12627, 2, 100, 205, 0, units[second].payload.posX >> 16, 320);
                units[first].height = 447;
                currentFrame.height = 541;
                currentFrame.width = 0;
                break;
            }
            case 541:
                pushSegment(20, 542);
                break;
            case 542:
                currentFrame.height = 543;
                currentFrame.width = 0;
                break;
            case 543:
                pendingAction2 = 0;
                alphaValue = 0;
                inputFlags2 = 0;
                // Returns to 519 with inputFlags2 cleared, so a new exchange needs fresh input
                // bits.
                currentFrame.height = 519;
                currentFrame.width = 0;
                break;
            case 544: {
                int first = currentFrame.values[13];
                if (currentFrame.values[10] == first) {
                    buttons2[1] = addSpriteBasic(app, 12627, first + 3, 283, 205, 0, 200, 220);
                    buttons2[1].values[20] = first + 1;
                } else {
                    buttons2[1] = addSpriteBasic(app, 12628, first + 3, 283, 205, 16, 280, 220);
                    buttons2[1].values[20] = first + 1;
                }
                currentFrame.height = 545;
                currentFrame.width = 0;
                break;
            }
            case 545: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                int third = buttons2[1].payload.posX >> 16;
                int fourth = buttons2[1].payload.posY >> 16;
                if (currentFrame.values[22] > 0) {
                    int[] values;
                    int fifth = (values = currentFrame.values)[22] - 1;
                    values[22] = fifth;
                    break;
                }
                // Same event handling as case 535, except that effects take the sprite's mirror
                // bit and neither hitFlag nor sceneState is changed.
                for (int fifth = 0; fifth < buttons2[1].payload.entryCount; fifth++) {
                    if (buttons2[1].payload.entries[fifth * 5 + 0] == 2) {
                        int sixth = buttons2[1].payload.entries[fifth * 5 + 1];
                        int seventh = buttons2[1].payload.entries[fifth * 5 + 2];
                        int eighth = sixth;
                        if ((buttons2[1].payload.flags & 16) != 0) {
                            eighth *= -1;
                        }
                        if (buttons2[1].payload.params[1] == 50) {
                            addSpriteBasic(app, 12629, 5, 0, 206, buttons2[1].payload.flags & 16, third + eighth, fourth + seventh);
                        } else if (buttons2[1].payload.params[1] == 100) {
                            addSpriteBasic(app, 12629, 5, 1, 206, buttons2[1].payload.flags & 16, third + eighth, fourth + seventh);
                        }
                        buttons2[1].payload.entries[fifth * 5 + 0] = -1;
                        currentFrame.values[22] = 6;
                        int tenth;
                        if (currentFrame.values[10] == first) {
                            tenth = 12628;
                        } else {
                            tenth = 12627;
                        }
                        int eleventh;
                        int twelfth = eleventh = tenth;
                        queueCommand(app, eleventh, twelfth);
                        if (currentFrame.values[10] == first) {
                            addSpriteBasic(app, tenth, second + 3, 333, 206, 16, 280, 220).values[20] = currentFrame.values[14] + 1;
                        } else {
                            addSpriteBasic(app, tenth, second + 3, 333, 206, 0, 200, 220).values[20] = currentFrame.values[14] + 1;
                        }
                    }
                }
                if ((buttons2[1].payload.status & 2) != 0) {
                    currentFrame.height = 546;
                    currentFrame.width = 0;
                }
                break;
            }
            case 546: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                int third;
                if (currentFrame.values[10] == first) {
                    third = 12628;
                } else {
                    third = 12627;
                }
                int fourth;
                int fifth = fourth = third;
                queueCommand(app, fourth, fifth);
                if (currentFrame.values[10] == first) {
                    buttons2[1] = addSpriteBasic(app, third, second + 3, 307, 205, 16, 280, 220);
                    buttons2[1].values[20] = currentFrame.values[14] + 1;
                } else {
                    buttons2[1] = addSpriteBasic(app, third, second + 3, 307, 205, 0, 200, 220);
                    buttons2[1].values[20] = currentFrame.values[14] + 1;
                }
                reduceCooldown(second, computeDamage(1, first, second));
                addGold(first, (short) ((dataTable.header[dataTable.offsets[150] + dataTable.lengths[150] * 0 + 0 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[150] + dataTable.lengths[150] * 0 + 0] & 255));
                currentFrame.height = 547;
                currentFrame.width = 0;
                break;
            }
            case 547:
                pushSegment(20, 548);
                break;
            case 548: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                sceneState = 4;
                int third;
                // Replaces bit 512 with 1024 in one go. Bit 1024 keeps case 519 idle until the 456
                // entry created below reaches case 491, 508 or 518; each of those sets inputFlags2
                // to 0.
                inputFlags2 = third = inputFlags2 & -513;
                inputFlags2 = third | 1024;
                queueCommand(app, 12624, 12644);
                PackEntry entry1 = allocateSprite(456, 12624);
                if (currentFrame.values[10] == first) {
                    // values[0] is 1 when the winner is the left side (values[10]). This selects
                    // the mirrored layout when case 456 runs for the new entry.
                    entry1.values[0] = 1;
                } else {
                    entry1.values[0] = 0;
                }
                entry1.values[1] = first;
                entry1.values[2] = second;
                // values[3] = 150 becomes the y of the first strip set in case 456. values[20]
                // carries computeRank as the count that case 456 checks, and values[21] starts the
                // pass counter advanced in case 477.
                entry1.values[3] = 150;
                entry1.values[20] = computeRank(app, first);
                entry1.values[21] = 0;
                alphaValue = 0;
                currentFrame.height = 519;
                currentFrame.width = 0;
                break;
            }
            case 549:
                // -1 differs from any score of 0 or more, so case 550 draws on its first call.
                currentFrame.values[10] = -1;
                currentFrame.values[4] = 0;
                currentFrame.height = 550;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                break;
            case 550: {
                // This counter draws into group offsetX + 1.
                int first = currentFrame.offsetX + 1;
                int second = currentFrame.values[1];
                if (currentFrame.values[10] != playerScores[second]) {
                    // Counts up by 141 while within 2000 of the target and by 1411 otherwise, then
                    // clamps. From -1 to 300 it shows 140, 281, then 300.
                    if (playerScores[second] - currentFrame.values[10] < 2000) {
                        int[] values;
                        int third = (values = currentFrame.values)[10] + 141;
                        values[10] = third;
                    } else {
                        int[] values;
                        int third = (values = currentFrame.values)[10] + 1411;
                        values[10] = third;
                    }
                    if (currentFrame.values[10] > playerScores[second]) {
                        currentFrame.values[10] = playerScores[second];
                    }
                    int third;
                    int fourth = third = first;
                    queueCommand(app, third, fourth);
                    addRectFull(app, first, currentFrame.values[2], currentFrame.values[3], currentFrame.values[10], 6, 36, 320, 320, 0, 5, 1);
                }
                // A non-zero values[4] jumps straight to the final score, clears the request, and
                // draws the second line as well.
                if (currentFrame.values[4] != 0) {
                    currentFrame.values[4] = 0;
                    currentFrame.values[10] = playerScores[second];
                    int third;
                    int fourth = third = first;
                    queueCommand(app, third, fourth);
                    addRectFull(app, first, currentFrame.values[2], currentFrame.values[3], currentFrame.values[10], 6, 36, 320, 320, 0, 5, 1);
                    addRectFull(app, first, currentFrame.values[2], currentFrame.values[3], currentFrame.values[10], 6, 36, 370, 321, 0, 5, 1);
                }
                break;
            }
            case 551:
                pushSegment(40, 552);
                break;
            case 552: {
                int side = activeSide;
                int other = 1 - activeSide;
                units[side].height = 429;
                units[other].height = 429;
                if (units[side].payload.posX < units[other].payload.posX) {
                    currentFrame.values[10] = 0;
                    currentFrame.values[11] = 1;
                } else {
                    currentFrame.values[10] = 1;
                    currentFrame.values[11] = 0;
                }
                currentFrame.height = 553;
                currentFrame.width = 0;
                break;
            }
            case 553: {
                int side = activeSide;
                int side2 = activeSide;
                queueCommand(app, 12624, 12655);
                queueCommand(app, 13632, 13689);
                animating = false;
                sceneState = 6;
                alphaValue = 2;
                addSpriteBasic(app, 12624, 5, 144, 200, 0, 0, 0);
                addSpriteBasic(app, 12626, 5, 360, 430, 0, 0, 150);
                addSpriteBasic(app, 12626, 5, 361, 430, 0, 0, 200);
                // Each total starts as baseScore plus bonusScore; unit scores are added in case
                // 560 and item scores in case 567.
                playerScores[0] = baseScore(0);
                int[] scores1;
                int first = (scores1 = playerScores)[0] + bonusScore(0);
                scores1[0] = first;
                playerScores[1] = baseScore(1);
                int[] scores2;
                int second = (scores2 = playerScores)[1] + bonusScore(1);
                scores2[1] = second;
                buttons2[3] = allocateSprite(549, 12639);
                buttons2[3].values[1] = side;
                buttons2[4] = allocateSprite(549, 12641);
                buttons2[4].values[1] = 1 - side2;
                hoverIndex = 18;
                popCard();
                // Bases for per-unit sprite ids: side 0 uses values[18] + unit (from 6) and side 1
                // uses values[19] + unit (from 14). Eight units per side therefore do not overlap.
                currentFrame.values[18] = 6;
                currentFrame.values[19] = 14;
                // values[10] == 0 when the active side's unit is on the left; the score panels and
                // banners are placed to match.
                if (currentFrame.values[10] == 0) {
                    buttons2[3].values[2] = 4;
                    buttons2[3].values[3] = 216;
                    buttons2[4].values[2] = 256;
                    buttons2[4].values[3] = 216;
                    if (side == 0) {
                        addSpriteBasic(app, 12633, 3, 78, 428, 0, -120, 40);
                        addSpriteBasic(app, 12633, 4, 79, 428, 16, 360, 40);
                    } else {
                        addSpriteBasic(app, 12633, 3, 79, 428, 16, 360, 40);
                        addSpriteBasic(app, 12633, 4, 78, 428, 0, -120, 40);
                    }
                } else {
                    buttons2[3].values[2] = 256;
                    buttons2[3].values[3] = 216;
                    buttons2[4].values[2] = 4;
                    buttons2[4].values[3] = 216;
                    if (side == 0) {
                        addSpriteBasic(app, 12633, 3, 79, 428, 16, 360, 40);
                        addSpriteBasic(app, 12633, 4, 78, 428, 0, -120, 40);
                    } else {
                        addSpriteBasic(app, 12633, 3, 78, 428, 0, -120, 40);
                        addSpriteBasic(app, 12633, 4, 79, 428, 16, 360, 40);
                    }
                }
                applyValue(app, 0, 0, 9);
                addSpriteBasic(app, 12644, 5, 364, 310, 0, 0, 0);
                currentFrame.values[0] = 0;
                currentFrame.height = 554;
                currentFrame.width = 0;
                break;
            }
            case 554:
                pushSegment(40, 555);
                break;
            case 555:
                applyValue(app, 0, 1, 9);
                currentFrame.height = 556;
                currentFrame.width = 0;
                break;
            case 556: {
                // values[0] counts 100 calls before moving on; gameMode 8 first passes the barrier
                // in case 557.
                if (currentFrame.values[0] >= 100) {
                    currentFrame.values[22] = 0;
                    queueCommand(app, 12626, 12626);
                    if (gameMode == 8) {
                        currentFrame.height = 557;
                        currentFrame.width = 0;
                        break;
                    }
                    currentFrame.height = 558;
                    currentFrame.width = 0;
                    break;
                }
                int[] values;
                int first = (values = currentFrame.values)[0] + 1;
                values[0] = first;
                break;
            }
            case 557:
                carry[0] = 2;
                // Same barrier as in the other cases, but indexed 0 and 1 directly instead of by
                // side.
                if (deltaBuffers[0][0] == 2 && deltaBuffers[1][0] == 2) {
                    currentFrame.height = 558;
                    currentFrame.width = 0;
                }
                break;
            case 558:
                // Both tests can hold, so on a tie both panels get values[4] = 1.
                if (playerScores[0] >= playerScores[1]) {
                    buttons2[3].values[4] = 1;
                }
                if (playerScores[0] <= playerScores[1]) {
                    buttons2[4].values[4] = 1;
                }
                currentFrame.height = 559;
                currentFrame.width = 0;
                break;
            case 559:
                currentFrame.values[22] = 0;
                currentFrame.values[21] = 220;
                currentFrame.height = 560;
                currentFrame.width = 0;
                break;
            case 560: {
                int[] values;
                // values[21] slides from 220 down by 20 per call and reaches 0 on the eleventh
                // call. Unit scores are added once, on that call.
                int first = (values = currentFrame.values)[21] - 20;
                values[21] = first;
                if (currentFrame.values[21] <= 0) {
                    currentFrame.values[21] = 0;
                    for (int second = 0; second < enemyCounts[0]; second++) {
                        int[] scores;
                        int third = (scores = playerScores)[0] + unitScore(0, second);
                        scores[0] = third;
                    }
                    for (int second = 0; second < enemyCounts[1]; second++) {
                        int[] scores;
                        int third = (scores = playerScores)[1] + unitScore(1, second);
                        scores[1] = third;
                    }
                    hoverIndex = 18;
                    popCard();
                    currentFrame.height = 562;
                    currentFrame.width = 0;
                }
                queueCommand(app, 12633, 12633);
                for (int second = 0; second <= 1; second++) {
                    for (int third = 0; third < enemyCounts[second]; third++) {
                        int fourth = unitGrades[second][third];
                        // Units sit in four columns of two rows: columnX[unit >> 1] (plus 4 for
                        // the right side), with y 116 or 196 from (unit & 1) * 80. The left side
                        // slides in from lower x and the right side from higher x.
                        if (units[second].payload.posX < units[1 - second].payload.posX) {
                            int fifth = columnX[third >> 1];
                            addSpriteBasic(app, 12633, currentFrame.values[second + 18] + third, 11 + fourth, 301, 0, fifth - currentFrame.values[21], (third & 1) * 80 + 116);
                        } else {
                            int fifth = columnX[(third >> 1) + 4];
                            addSpriteBasic(app, 12633, currentFrame.values[second + 18] + third, 11 + fourth, 301, 0, fifth + currentFrame.values[21], (third & 1) * 80 + 116);
                        }
                    }
                }
                break;
            }
            case 562:
                pushSegment(60, 563);
                break;
            case 563:
                if (playerScores[0] >= playerScores[1]) {
                    buttons2[3].values[4] = 1;
                }
                if (playerScores[0] <= playerScores[1]) {
                    buttons2[4].values[4] = 1;
                }
                currentFrame.height = 564;
                currentFrame.width = 0;
                break;
            case 564:
                if (itemCounts[0] <= 0 && itemCounts[1] <= 0) {
                    currentFrame.height = 569;
                    currentFrame.width = 0;
                    break;
                }
                currentFrame.height = 565;
                currentFrame.width = 0;
                hoverIndex = 14;
                popCard();
                break;
            case 565: {
                int side = activeSide;
                int side2 = activeSide;
                currentFrame.values[22] = 0;
                if (itemCounts[side] > 0) {
                    if (currentFrame.values[10] == 0) {
                        addSpriteBasic(app, 12638, 5, 365, 310, 0, 120, 150);
                    } else {
                        addSpriteBasic(app, 12638, 5, 365, 310, 0, 360, 150);
                    }
                }
                if (itemCounts[1 - side2] > 0) {
                    if (currentFrame.values[11] == 0) {
                        addSpriteBasic(app, 12638, 5, 365, 310, 0, 120, 150);
                    } else {
                        addSpriteBasic(app, 12638, 5, 365, 310, 0, 360, 150);
                    }
                }
                currentFrame.height = 566;
                currentFrame.width = 0;
                break;
            }
            case 566:
                pushSegment(90, 567);
                break;
            case 567: {
                int[][] marks = (int[][]) Array.newInstance(int.class, 2, 8);
                // values[22] is the item index, shared by both sides. Once it reaches both
                // itemCounts, the phase ends at 569. Cases 567 and 568 loop once per item.
                if (currentFrame.values[22] >= itemCounts[0] && currentFrame.values[22] >= itemCounts[1]) {
                    queueCommand(app, 12634, 12634);
                    queueCommand(app, 12638, 12638);
                    currentFrame.height = 569;
                    currentFrame.width = 0;
                    break;
                }
                for (int first = 0; first < 8; first++) {
                    marks[0][first] = 0;
                    marks[1][first] = 0;
                }
                queueCommand(app, 12633, 12634);
                resetItemRound(0);
                for (int first = 0; first <= 1; first++) {
                    int second;
                    int third = second = currentFrame.values[22];
                    if (second < itemCounts[first]) {
                        int fourth = items[first][third];
                        // Entry 1 of the item's row in table 50 picks the matching rule. Zero: a
                        // unit qualifies when the 16-bit value in table (kind + 170), row 44, at
                        // its grade is 0, 1 or 2, and the item's entry 2, 3 or 4 respectively is
                        // positive. Non-zero: entries 5 to 12 list up to eight unit kinds to
                        // match.
                        if (dataTable.header[dataTable.offsets[50] + dataTable.lengths[50] * fourth + 1] == 0) {
                            for (int fifth = 0; fifth < enemyCounts[first]; fifth++) {
                                int sixth = unitKinds[first][fifth];
                                int seventh = unitGrades[first][fifth];
                                if ((short) ((dataTable.header[dataTable.offsets[sixth + 170] + dataTable.lengths[sixth + 170] * 44 + seventh * 2 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[sixth + 170] + dataTable.lengths[sixth + 170] * 44 + seventh * 2] & 255) == 0 && dataTable.header[dataTable.offsets[50] + dataTable.lengths[50] * fourth + 2] > 0) {
                                    marks[first][fifth] = 1;
                                } else if ((short) ((dataTable.header[dataTable.offsets[sixth + 170] + dataTable.lengths[sixth + 170] * 44 + seventh * 2 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[sixth + 170] + dataTable.lengths[sixth + 170] * 44 + seventh * 2] & 255) == 1 && dataTable.header[dataTable.offsets[50] + dataTable.lengths[50] * fourth + 3] > 0) {
                                    marks[first][fifth] = 1;
                                } else if ((short) ((dataTable.header[dataTable.offsets[sixth + 170] + dataTable.lengths[sixth + 170] * 44 + seventh * 2 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[sixth + 170] + dataTable.lengths[sixth + 170] * 44 + seventh * 2] & 255) == 2 && dataTable.header[dataTable.offsets[50] + dataTable.lengths[50] * fourth + 4] > 0) {
                                    marks[first][fifth] = 1;
                                }
                            }
                        } else {
                            for (int fifth = 0; fifth < enemyCounts[first]; fifth++) {
                                for (int sixth = 0; sixth < 8; sixth++) {
                                    if (dataTable.header[dataTable.offsets[50] + dataTable.lengths[50] * fourth + 5 + sixth] == unitKinds[first][fifth]) {
                                        marks[first][fifth] = 1;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    for (int fourth = 0; fourth < enemyCounts[first]; fourth++) {
                        int fifth = unitGrades[first][fourth];
                        if (units[first].payload.posX < units[1 - first].payload.posX) {
                            int sixth = columnX[fourth >> 1];
                            // Qualifying units are drawn with image base 22 instead of 11.
                            if (marks[first][fourth] == 0) {
                                addSpriteBasic(app, 12633, currentFrame.values[first + 18] + fourth, fifth + 11, 301, 0, sixth, (fourth & 1) * 80 + 116);
                            } else {
                                addSpriteBasic(app, 12633, currentFrame.values[first + 18] + fourth, fifth + 22, 301, 0, sixth, (fourth & 1) * 80 + 116);
                            }
                        } else {
                            int sixth = columnX[(fourth >> 1) + 4];
                            if (marks[first][fourth] == 0) {
                                addSpriteBasic(app, 12633, currentFrame.values[first + 18] + fourth, fifth + 11, 301, 0, sixth, (fourth & 1) * 80 + 116);
                            } else {
                                addSpriteBasic(app, 12633, currentFrame.values[first + 18] + fourth, fifth + 22, 301, 0, sixth, (fourth & 1) * 80 + 116);
                            }
                        }
                    }
                    if (itemCounts[first] > currentFrame.values[22]) {
                        if (currentFrame.values[first + 10] == 0) {
                            // The item card goes to x 40 or 298, chosen by values[10] or
                            // values[11] for that side.
                            showItem(app, 0, cardStyles[styleIndex * 3 + 0], items[first][currentFrame.values[22]], 12634, 330, 40, 276, 16);
                        } else {
                            showItem(app, 0, cardStyles[styleIndex * 3 + 0], items[first][currentFrame.values[22]], 12634, 330, 298, 276, 16);
                        }
                    }
                }
                int[] scores1;
                // itemScore is added for both sides on every pass, even when a side has no item at
                // this index.
                int first = (scores1 = playerScores)[0] + itemScore(app, 0, currentFrame.values[22]);
                scores1[0] = first;
                int[] scores2;
                int second = (scores2 = playerScores)[1] + itemScore(app, 1, currentFrame.values[22]);
                scores2[1] = second;
                hoverIndex = 18;
                popCard();
                int[] values;
                int third = (values = currentFrame.values)[22] + 1;
                values[22] = third;
                currentFrame.height = 568;
                currentFrame.width = 0;
                break;
            }
            case 568:
                pushSegment(60, 567);
                break;
            case 569:
                if (playerScores[0] >= playerScores[1]) {
                    buttons2[3].values[4] = 1;
                }
                if (playerScores[0] <= playerScores[1]) {
                    buttons2[4].values[4] = 1;
                }
                currentFrame.height = 570;
                currentFrame.width = 0;
                break;
            case 570:
                pushSegment(40, 571);
                break;
            case 571:
                queueCommand(app, 12633, 12633);
                for (int first = 0; first <= 1; first++) {
                    int second = 0;
                    int third;
                    // third (162 or 173) is the image base for the side; second picks the column
                    // set, columnX[0..3] on the left or [4..7] on the right.
                    if (units[first].payload.posX < units[1 - first].payload.posX) {
                        third = 162;
                    } else {
                        second = 1;
                        third = 173;
                    }
                    for (int fourth = 0; fourth < enemyCounts[first]; fourth++) {
                        int fifth = unitGrades[first][fourth];
                        int sixth = columnX[(second << 2) + (fourth >> 1)];
                        addSpriteBasic(app, 12633, currentFrame.values[first + 18] + fourth, third + fifth, 301, 0, sixth, (fourth & 1) * 80 + 116);
                    }
                }
                currentFrame.height = 572;
                currentFrame.width = 0;
                break;
            case 572:
                pushSegment(3, 573);
                break;
            case 573: {
                queueCommand(app, 12634, 12634);
                addSpriteBasic(app, 12634, 5, 392, 304, 0, 240, 140);
                hoverIndex = 3;
                popCard();
                currentFrame.height = 574;
                currentFrame.width = 0;
                break;
            }
            case 574:
                pushSegment(15, 575);
                break;
            case 575:
                if (playerScores[0] == playerScores[1]) {
                    currentFrame.height = 578;
                    currentFrame.width = 0;
                    break;
                }
                currentFrame.height = 576;
                currentFrame.width = 0;
                break;
            case 576:
                queueCommand(app, 12633, 12633);
                // The banner is shown only to the active side, and only when it has the higher
                // score.
                if (playerScores[0] > playerScores[1]) {
                    if (activeSide == 0) {
                        addSpriteBasic(app, 12626, 5, 272, 12338, 0, 220, 100);
                    }
                } else if (1 == activeSide) {
                    addSpriteBasic(app, 12626, 5, 272, 12338, 0, 220, 100);
                }
                for (int first = 0; first <= 1; first++) {
                    int second = 11;
                    int third;
                    if (units[first].payload.posX < units[1 - first].payload.posX) {
                        third = 0;
                        // The lower-scoring side uses image base 77 (left) or 121 (right) instead
                        // of 11.
                        if (playerScores[first] < playerScores[1 - first]) {
                            second = 77;
                            third = 0;
                        }
                    } else {
                        third = 1;
                        if (playerScores[first] < playerScores[1 - first]) {
                            second = 121;
                            third = 1;
                        }
                    }
                    for (int fourth = 0; fourth < enemyCounts[first]; fourth++) {
                        int fifth = unitGrades[first][fourth];
                        int sixth = columnX[(third << 2) + (fourth >> 1)];
                        addSpriteBasic(app, 12633, currentFrame.values[first + 18] + fourth, second + fifth, 301, 0, sixth, (fourth & 1) * 80 + 116);
                    }
                }
                currentFrame.height = 577;
                currentFrame.width = 0;
                break;
            case 577:
                pushSegment(80, 578);
                break;
            case 578:
                queueCommand(app, 12633, 12633);
                for (int first = 0; first <= 1; first++) {
                    int second = 66;
                    int third;
                    if (units[first].payload.posX < units[1 - first].payload.posX) {
                        third = 0;
                        // second = 0 for the lower-scoring side skips its units; on a tie both
                        // sides draw with base 66.
                        if (playerScores[first] < playerScores[1 - first]) {
                            second = 0;
                            third = 0;
                        }
                    } else {
                        third = 1;
                        if (playerScores[first] < playerScores[1 - first]) {
                            second = 0;
                            third = 1;
                        }
                    }
                    for (int fourth = 0; fourth < enemyCounts[first]; fourth++) {
                        if (second > 0) {
                            int fifth = unitGrades[first][fourth];
                            int sixth = columnX[(third << 2) + (fourth >> 1)];
                            addSpriteBasic(app, 12632, currentFrame.values[first + 18] + fourth, second + fifth, 301, 0, sixth, (fourth & 1) * 80 + 116);
                        }
                    }
                }
                currentFrame.height = 579;
                currentFrame.width = 0;
                break;
            case 579:
                pushSegment(10, 580);
                break;
            case 580:
                currentFrame.height = 581;
                currentFrame.width = 0;
                sceneState = 3;
                break;
            case 581:
                currentFrame.values[22] = -200;
                queueCommand(app, 12633, 12634);
                // The side-0 banner is shown when side 0 scored at least as much. Its offset
                // slides from -200 or 200 by 20 per call and reaches 0 after ten calls of case
                // 582.
                if (playerScores[0] >= playerScores[1]) {
                    if (units[0].payload.posX < units[1].payload.posX) {
                        currentFrame.values[22] = -200;
                        addSpriteBasic(app, 12634, 3, 78, 430, 0, -120, 40);
                    } else {
                        currentFrame.values[22] = 200;
                        addSpriteBasic(app, 12634, 3, 79, 430, 16, 360, 40);
                    }
                    currentFrame.height = 582;
                    currentFrame.width = 0;
                    break;
                }
                currentFrame.height = 584;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                break;
            case 582: {
                queueCommand(app, 12633, 12633);
                if (units[0].payload.posX < units[1].payload.posX) {
                    int[] values;
                    int first = (values = currentFrame.values)[22] + 20;
                    values[22] = first;
                    // Clamped to 0 on the last call, which still draws at the final x before case
                    // 583 waits for status bit 2.
                    if (currentFrame.values[22] > 0) {
                        currentFrame.values[22] = 0;
                        currentFrame.height = 583;
                        currentFrame.width = 0;
                        applyValue(app, 0, 0, 10);
                    }
                    buttons2[20] = addSpriteBasic(app, 12633, 3, 320, 201, 0, currentFrame.values[22] + 280, 220);
                    buttons2[20].values[20] = 1;
                    addSpriteBasic(app, 12633, 3, 321, 201, 0, currentFrame.values[22] + 280, 220);
                    break;
                }
                int[] values;
                int first = (values = currentFrame.values)[22] - 20;
                values[22] = first;
                if (currentFrame.values[22] < 0) {
                    currentFrame.values[22] = 0;
                    currentFrame.height = 583;
                    currentFrame.width = 0;
                    applyValue(app, 0, 0, 10);
                }
                buttons2[20] = addSpriteBasic(app, 12633, 3, 320, 201, 16, currentFrame.values[22] + 200, 220);
                buttons2[20].values[20] = 1;
                addSpriteBasic(app, 12633, 3, 321, 201, 16, currentFrame.values[22] + 200, 220);
                break;
            }
            case 583:
                if ((buttons2[20].payload.status & 2) != 0) {
                    currentFrame.height = 584;
                    currentFrame.width = 0;
                }
                break;
            case 584:
                queueCommand(app, 12633, 12634);
                // Side-1 counterpart of case 581; on a tie both banners run.
                if (playerScores[0] <= playerScores[1]) {
                    if (units[1].payload.posX < units[0].payload.posX) {
                        currentFrame.values[22] = -200;
                        addSpriteBasic(app, 12634, 4, 78, 430, 0, -120, 40);
                    } else {
                        currentFrame.values[22] = 200;
                        addSpriteBasic(app, 12634, 4, 79, 430, 16, 360, 40);
                    }
                    currentFrame.height = 585;
                    currentFrame.width = 0;
                    break;
                }
                currentFrame.height = 587;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                break;
            case 585: {
                queueCommand(app, 12633, 12633);
                if (units[1].payload.posX < units[0].payload.posX) {
                    int[] values;
                    int first = (values = currentFrame.values)[22] + 20;
                    values[22] = first;
                    if (currentFrame.values[22] > 0) {
                        currentFrame.values[22] = 0;
                        currentFrame.height = 586;
                        currentFrame.width = 0;
                        applyValue(app, 0, 1, 10);
                    }
                    buttons2[20] = addSpriteBasic(app, 12633, 4, 320, 201, 0, currentFrame.values[22] + 280, 220);
                    buttons2[20].values[20] = 2;
                    addSpriteBasic(app, 12633, 4, 321, 201, 0, currentFrame.values[22] + 280, 220);
                    break;
                }
                int[] values;
                int first = (values = currentFrame.values)[22] - 20;
                values[22] = first;
                if (currentFrame.values[22] < 0) {
                    currentFrame.values[22] = 0;
                    currentFrame.height = 586;
                    currentFrame.width = 0;
                    applyValue(app, 0, 1, 10);
                }
                buttons2[20] = addSpriteBasic(app, 12633, 4, 320, 201, 16, currentFrame.values[22] + 200, 220);
                buttons2[20].values[20] = 2;
                addSpriteBasic(app, 12633, 4, 321, 201, 16, currentFrame.values[22] + 200, 220);
                break;
            }
            case 586:
                if ((buttons2[20].payload.status & 2) != 0) {
                    currentFrame.height = 587;
                    currentFrame.width = 0;
                }
                break;
            case 587:
                queueCommand(app, 12632, 12632);
                // 769 = 512 | 256 | 1; bit 256 keeps case 519 idle.
                inputFlags2 = 769;
                if (playerScores[0] == playerScores[1]) {
                    sceneState = 4;
                    queueCommand(app, 12625, 12644);
                    queueCommand(app, 13632, 13689);
                    currentFrame.height = 648;
                    currentFrame.width = 0;
                    dispatchKind(app, currentFrame.height);
                    break;
                }
                sceneState = 4;
                currentFrame.height = 588;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                break;
            case 588:
                sceneState = 4;
                queueCommand(app, 12625, 12644);
                queueCommand(app, 13632, 13689);
                currentFrame.height = 652;
                currentFrame.width = 0;
                // Side 0 counts as winner on >= and side 1 otherwise. The winner gets actorFlags
                // bit 1024 and result code 51; the loser gets bit 4 and 49.
                if (playerScores[0] >= playerScores[1]) {
                    int[] flags1;
                    int first = (flags1 = actorFlags)[0] | 1024;
                    flags1[0] = first;
                    int[] flags2;
                    int second = (flags2 = actorFlags)[1] | 4;
                    flags2[1] = second;
                    resultCodes[0] = 51;
                    resultCodes[1] = 49;
                } else {
                    int[] flags1;
                    int first = (flags1 = actorFlags)[0] | 4;
                    flags1[0] = first;
                    int[] flags2;
                    int second = (flags2 = actorFlags)[1] | 1024;
                    flags2[1] = second;
                    resultCodes[0] = 49;
                    resultCodes[1] = 51;
                }
                dispatchKind(app, currentFrame.height);
                break;
            case 589: {
                int side = activeSide;
                int other = 1 - activeSide;
                // computeRank of the active side, not of the winner, decides between 611 and 601.
                int first = computeRank(app, side);
                if (playerScores[side] == playerScores[other]) {
                    currentFrame.height = 590;
                    currentFrame.width = 0;
                } else {
                    if (playerScores[side] > playerScores[other]) {
                        currentFrame.values[13] = side;
                        currentFrame.values[14] = other;
                        int[] flags1;
                        int[] marks = flags1 = actorFlags;
                        flags1[side] = marks[side] | 1024;
                        int[] flags2;
                        int[] marks1 = flags2 = actorFlags;
                        flags2[other] = marks1[other] | 4;
                    } else {
                        currentFrame.values[13] = other;
                        currentFrame.values[14] = side;
                        int[] flags1;
                        int[] marks = flags1 = actorFlags;
                        flags1[other] = marks[other] | 1024;
                        int[] flags2;
                        int[] marks1 = flags2 = actorFlags;
                        flags2[side] = marks1[side] | 4;
                    }
                    queueCommand(app, 12625, 12625);
                    queueCommand(app, 12627, 12627);
                    if (first > 0) {
                        currentFrame.height = 611;
                        currentFrame.width = 0;
                    } else {
                        currentFrame.height = 601;
                        currentFrame.width = 0;
                    }
                }
                dispatchKind(app, currentFrame.height);
                break;
            }
            case 590: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                queueCommand(app, 12625, 12625);
                queueCommand(app, 12627, 12627);
                queueCommand(app, 12628, 12628);
                // Tie layout: both sprites use group 12628, and the one placed at x 280 carries
                // mirror bit 16.
                if (currentFrame.values[10] == first) {
                    buttons2[0] = addSpriteBasic(app, 12628, first + 3, 283, 205, 0, 200, 220);
                    buttons2[0].values[20] = first + 1;
                    buttons2[1] = addSpriteBasic(app, 12628, second + 3, 283, 205, 16, 280, 220);
                    buttons2[1].values[20] = first + 1;
                } else {
                    buttons2[0] = addSpriteBasic(app, 12628, first + 3, 283, 205, 16, 280, 220);
                    buttons2[0].values[20] = first + 1;
                    buttons2[1] = addSpriteBasic(app, 12628, second + 3, 283, 205, 0, 200, 220);
                    buttons2[1].values[20] = first + 1;
                }
                addSpriteBasic(app, 12629, 5, 381, 207, 0, 220, 140);
                addSpriteBasic(app, 12629, 5, 387, 257, 0, 0, 0);
                currentFrame.height = 591;
                currentFrame.width = 0;
                break;
            }
            case 591:
                currentFrame.height = 592;
                currentFrame.width = 0;
                break;
            case 592:
                pushSegment(60, 593);
                break;
            case 593: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                queueCommand(app, 12628, 12628);
                if (currentFrame.values[10] == first) {
                    addSpriteBasic(app, 12628, first + 3, 307, 205, 0, 200, 220).values[20] = currentFrame.values[13] + 1;
                    addSpriteBasic(app, 12628, second + 3, 307, 205, 16, 280, 220).values[20] = currentFrame.values[14] + 1;
                } else {
                    addSpriteBasic(app, 12628, first + 3, 307, 205, 16, 280, 220).values[20] = currentFrame.values[13] + 1;
                    addSpriteBasic(app, 12628, second + 3, 307, 205, 0, 200, 220).values[20] = currentFrame.values[14] + 1;
                }
                // computeDamage is called with the pair in both orders, and each side's cooldown
                // is reduced once.
                reduceCooldown(first, computeDamage(1, second, first));
                reduceCooldown(second, computeDamage(1, first, second));
                currentFrame.height = 594;
                currentFrame.width = 0;
                break;
            }
            case 594:
                pushSegment(50, 595);
                break;
            case 595: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                sceneState = 4;
                facingLeft[second] = true;
                posY[second] = 0;
                blocked[second] = false;
                actionId[second] = 7;
                dragFramesPerPlayer[second] = 1;
                lastAction2[second] = 0;
                // prevX and moveCounters copy the values just set, ending at 1 and 7, the same as
                // for the other unit below.
                prevX[second] = dragFramesPerPlayer[second];
                moveCounters[second] = actionId[second];
                // 7864320 = 120 << 16 and 19660800 = 300 << 16: the left side (values[10]) is
                // placed 120 units from originX and the right side 300.
                if (currentFrame.values[10] == first) {
                    posX[first] = originX + 7864320;
                    aimX[first] = posX[first];
                    posX[second] = originX + 19660800;
                    aimX[second] = posX[second];
                } else {
                    posX[first] = originX + 19660800;
                    aimX[first] = posX[first];
                    posX[second] = originX + 7864320;
                    aimX[second] = posX[second];
                }
                units[second].height = 876;
                facingLeft[first] = true;
                posY[first] = 0;
                blocked[first] = false;
                actionId[first] = 7;
                dragFramesPerPlayer[first] = 1;
                lastAction2[first] = 0;
                prevX[first] = dragFramesPerPlayer[first];
                moveCounters[first] = actionId[first];
                units[first].height = 876;
                animating = true;
                queueCommand(app, 12624, 12644);
                currentFrame.height = 596;
                currentFrame.width = 0;
                break;
            }
            case 596:
                pushSegment(10, 597);
                break;
            case 597:
                dialogKind = 2;
                counter = 12;
                currentFrame.height = 598;
                currentFrame.width = 0;
                break;
            case 598:
                pushSegment(20, 599);
                break;
            case 599:
                currentFrame.height = 600;
                currentFrame.width = 0;
                break;
            case 600:
                pendingAction2 = 0;
                alphaValue = 0;
                inputFlags2 = 0;
                currentFrame.height = 519;
                currentFrame.width = 0;
                break;
            case 601: {
                int first = currentFrame.values[13];
                if (currentFrame.values[10] == first) {
                    buttons2[1] = addSpriteBasic(app, 12627, first + 3, 282, 205, 0, 200, 220);
                    buttons2[1].values[20] = currentFrame.values[13] + 1;
                } else {
                    buttons2[1] = addSpriteBasic(app, 12627, first + 3, 282, 205, 16, 280, 220);
                    buttons2[1].values[20] = currentFrame.values[13] + 1;
                }
                currentFrame.values[22] = 0;
                currentFrame.height = 602;
                currentFrame.width = 0;
                break;
            }
            case 602: {
                int first = currentFrame.values[14];
                int second = buttons2[1].payload.posX >> 16;
                int third = buttons2[1].payload.posY >> 16;
                // Same seven-call cooldown on values[22] as in case 478.
                if (currentFrame.values[22] > 0) {
                    int[] values;
                    int fourth = (values = currentFrame.values)[22] - 1;
                    values[22] = fourth;
                    break;
                }
                hitFlag = 0;
                for (int fourth = 0; fourth < buttons2[1].payload.entryCount; fourth++) {
                    if (buttons2[1].payload.entries[fourth * 5 + 0] == 2) {
                        int fifth = buttons2[1].payload.entries[fourth * 5 + 1];
                        int sixth = buttons2[1].payload.entries[fourth * 5 + 2];
                        int seventh = fifth;
                        if ((buttons2[1].payload.flags & 16) != 0) {
                            seventh *= -1;
                        }
                        if (buttons2[1].payload.params[1] == 50) {
                            addSpriteBasic(app, 12629, 5, 0, 205, 0, second + seventh, third + sixth);
                        } else if (buttons2[1].payload.params[1] == 100) {
                            addSpriteBasic(app, 12629, 5, 1, 205, 0, second + seventh, third + sixth);
                        }
                        buttons2[1].payload.entries[fourth * 5 + 0] = -1;
                        hitFlag = 1;
                        currentFrame.values[22] = 6;
                        scrolling = false;
                        queueCommand(app, 12634, 12634);
                        sceneState = 5;
                        queueCommand(app, 12628, 12628);
                        if (currentFrame.values[0] == 0) {
                            addSpriteBasic(app, 12628, first + 3, 333, 206, 16, 240, 220).values[20] = currentFrame.values[2] + 1;
                        } else {
                            addSpriteBasic(app, 12628, first + 3, 333, 206, 0, 240, 220).values[20] = currentFrame.values[2] + 1;
                        }
                    }
                }
                if ((buttons2[1].payload.status & 2) == 0) {
                    break;
                }
                currentFrame.height = 603;
                currentFrame.width = 0;
                break;
            }
            case 603: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                queueCommand(app, 12628, 12629);
                if (currentFrame.values[10] == first) {
                    addSpriteBasic(app, 12628, second + 3, 286, 205, 16, 280, 220).values[20] = currentFrame.values[14] + 1;
                } else {
                    addSpriteBasic(app, 12628, second + 3, 286, 205, 0, 200, 220).values[20] = currentFrame.values[14] + 1;
                }
                currentFrame.height = 604;
                currentFrame.width = 0;
                break;
            }
            case 604:
                pushSegment(50, 605);
                break;
            case 605: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                sceneState = 4;
                facingLeft[second] = true;
                posY[second] = 0;
                reduceCooldown(second, computeDamage(1, first, second));
                blocked[second] = false;
                actionId[second] = 7;
                dragFramesPerPlayer[second] = 1;
                lastAction2[second] = 0;
                prevX[second] = dragFramesPerPlayer[second];
                moveCounters[second] = actionId[second];
                units[second].height = 876;
                animating = true;
                queueCommand(app, 12624, 12644);
                currentFrame.height = 606;
                currentFrame.width = 0;
                break;
            }
            case 606:
                pushSegment(10, 607);
                break;
            case 607: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                dialogKind = 2;
                counter = 12;
                addSpriteBasic(app, 12627, 2, 100, 205, 0, units[second].payload.posX >> 16, 320);
                units[first].height = 447;
                currentFrame.height = 608;
                currentFrame.width = 0;
                break;
            }
            case 608:
                pushSegment(20, 609);
                break;
            case 609:
                currentFrame.height = 610;
                currentFrame.width = 0;
                break;
            case 610:
                pendingAction2 = 0;
                alphaValue = 0;
                inputFlags2 = 0;
                currentFrame.height = 519;
                currentFrame.width = 0;
                break;
            case 611: {
                int first = currentFrame.values[13];
                if (currentFrame.values[10] == first) {
                    buttons2[1] = addSpriteBasic(app, 12627, first + 3, 283, 205, 0, 200, 220);
                    buttons2[1].values[20] = first + 1;
                } else {
                    buttons2[1] = addSpriteBasic(app, 12627, first + 3, 283, 205, 16, 280, 220);
                    buttons2[1].values[20] = first + 1;
                }
                currentFrame.height = 612;
                currentFrame.width = 0;
                break;
            }
            case 612: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                int third = buttons2[1].payload.posX >> 16;
                int fourth = buttons2[1].payload.posY >> 16;
                if (currentFrame.values[22] > 0) {
                    int[] values;
                    int fifth = (values = currentFrame.values)[22] - 1;
                    values[22] = fifth;
                    break;
                }
                for (int fifth = 0; fifth < buttons2[1].payload.entryCount; fifth++) {
                    if (buttons2[1].payload.entries[fifth * 5 + 0] == 2) {
                        int sixth = buttons2[1].payload.entries[fifth * 5 + 1];
                        int seventh = buttons2[1].payload.entries[fifth * 5 + 2];
                        int eighth = sixth;
                        if ((buttons2[1].payload.flags & 16) != 0) {
                            eighth *= -1;
                        }
                        if (buttons2[1].payload.params[1] == 50) {
                            addSpriteBasic(app, 12629, 5, 0, 206, buttons2[1].payload.flags & 16, third + eighth, fourth + seventh);
                        } else if (buttons2[1].payload.params[1] == 100) {
                            addSpriteBasic(app, 12629, 5, 1, 206, buttons2[1].payload.flags & 16, third + eighth, fourth + seventh);
                        }
                        buttons2[1].payload.entries[fifth * 5 + 0] = -1;
                        currentFrame.values[22] = 6;
                        queueCommand(app, 12628, 12628);
                        if (currentFrame.values[10] == first) {
                            addSpriteBasic(app, 12628, second + 3, 333, 206, 16, 280, 220).values[20] = currentFrame.values[14] + 1;
                        } else {
                            addSpriteBasic(app, 12628, second + 3, 333, 206, 0, 200, 220).values[20] = currentFrame.values[14] + 1;
                        }
                    }
                }
                if ((buttons2[1].payload.status & 2) == 0) {
                    break;
                }
                currentFrame.height = 613;
                currentFrame.width = 0;
                break;
            }
            case 613: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                queueCommand(app, 12628, 12628);
                if (currentFrame.values[10] == first) {
                    buttons2[1] = addSpriteBasic(app, 12628, second + 3, 307, 205, 16, 280, 220);
                    buttons2[1].values[20] = currentFrame.values[14] + 1;
                } else {
                    buttons2[1] = addSpriteBasic(app, 12628, second + 3, 307, 205, 0, 200, 220);
                    buttons2[1].values[20] = currentFrame.values[14] + 1;
                }
                // Unlike case 546, this path pays no gold.
                reduceCooldown(second, computeDamage(1, first, second));
                currentFrame.height = 614;
                currentFrame.width = 0;
                break;
            }
            case 614:
                pushSegment(20, 615);
                break;
            case 615: {
                int first = currentFrame.values[13];
                int second = currentFrame.values[14];
                sceneState = 4;
                int third;
                inputFlags2 = third = inputFlags2 & -513;
                // Same hand-off as case 548: bit 512 becomes 1024, which holds case 519 until the
                // spawned 456 entry finishes.
                inputFlags2 = third | 1024;
                queueCommand(app, 12624, 12644);
                PackEntry entry1 = allocateSprite(456, 12624);
                if (currentFrame.values[10] == first) {
                    entry1.values[0] = 1;
                } else {
                    entry1.values[0] = 0;
                }
                entry1.values[1] = first;
                entry1.values[2] = second;
                entry1.values[3] = 150;
                entry1.values[20] = computeRank(app, first);
                entry1.values[21] = 0;
                alphaValue = 0;
                currentFrame.height = 519;
                currentFrame.width = 0;
                break;
            }
            case 616:
                playerScores[0] = 0;
                // -1 differs from any score of 0 or more, so case 617 draws on its first call.
                currentFrame.values[0] = -1;
                currentFrame.values[1] = -1;
                currentFrame.height = 617;
                currentFrame.width = 0;
                break;
            case 617: {
                int first = currentFrame.offsetX + 1;
                int second = currentFrame.values[2];
                int third = currentFrame.values[3];
                // Redraws only when either score changed since the last draw. The right total is
                // drawn 356 units right of the left one, and each total is followed by a sprite 90
                // units further right.
                if (currentFrame.values[0] == playerScores[0] && currentFrame.values[1] == playerScores[1]) {
                    break;
                }
                currentFrame.values[0] = playerScores[0];
                currentFrame.values[1] = playerScores[1];
                if (currentFrame.values[4] == 0) {
                    int fourth;
                    int fifth = fourth = first;
                    queueCommand(app, fourth, fifth);
                    addRectFull(app, first, second, third, playerScores[0], 3, 28, 280, 12356, 0, 5, 0);
                    addSpriteBasic(app, first, 5, 259, 12338, 0, second + 90, third);
                    second += 356;
                    addRectFull(app, first, second, third, playerScores[1], 3, 28, 280, 12356, 0, 5, 0);
                    addSpriteBasic(app, first, 5, 259, 12338, 0, second + 90, third);
                    break;
                }
                int fourth;
                int fifth = fourth = first;
                queueCommand(app, fourth, fifth);
                addRectFull(app, first, second, third, playerScores[0], 3, 28, 280, 12356, 0, 5, 0);
                addSpriteBasic(app, first, 5, 259, 12338, 0, second + 90, third);
                second += 356;
                addRectFull(app, first, second, third, playerScores[1], 3, 28, 280, 12356, 0, 5, 0);
                addSpriteBasic(app, first, 5, 259, 12338, 0, second + 90, third);
                break;
            }
            case 618:
                playerScores[1] = 0;
                // values[0] is a countdown: 40 calls pass before the first increment.
                currentFrame.values[0] = 40;
                currentFrame.height = 619;
                currentFrame.width = 0;
                break;
            case 619: {
                int[] values;
                int first = (values = currentFrame.values)[0] - 1;
                values[0] = first;
                if (currentFrame.values[0] > 0) {
                    break;
                }
                // The next interval is table 147 entry stageInfo[1] plus randomValues[0] % 6. That
                // is 0..5 only for a non-negative random value. Each expiry adds 1 to
                // playerScores[1].
                currentFrame.values[0] = dataTable.header[dataTable.offsets[147] + dataTable.lengths[147] * 0 + stageInfo[1]] + randomValues[0] % 6;
                int[] scores;
                int second = (scores = playerScores)[1] + 1;
                scores[1] = second;
                break;
            }
            case 620:
                currentFrame.values[10] = 0;
                currentFrame.values[11] = 0;
                // values[12] starts at a random row of table 148, from 0 to entryCounts[148] - 1
                // when randomValues[0] is non-negative. Java % keeps the sign of the dividend.
                currentFrame.values[12] = randomValues[0] % dataTable.extents[148];
                currentFrame.height = 621;
                currentFrame.width = 0;
                dispatchKind(app, currentFrame.height);
                break;
            case 621: {
                int first;
                if (gameMode == 8) {
                    first = 6;
                } else {
                    first = stageInfo[1];
                }
                // Picks a row of table 156: stage * 8 plus 0..5, one of six layouts per stage.
                // gameMode 8 uses stage slot 6 (rows 48..53); stage 2 gives rows 16..21.
                int second = randomValues[0] % 6 + (first << 3);
                // Entry 0 of the row is the target count. Target t then uses entries 4t + 1 to 4t
                // + 4, each a little-endian 16-bit value sign-extended by the short cast.
                targetCount = (short) ((dataTable.header[dataTable.offsets[156] + second * 2 * dataTable.lengths[156] + 0 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[156] + second * 2 * dataTable.lengths[156] + 0] & 255);
                queueCommand(app, 13635, 13644);
                for (int third = 0; third < targetCount; third++) {
                    PackEntry entry1;
                    PackEntry entry2 = entry1 = allocateSprite(623, 13635);
                    entry1.values[2] = (short) ((dataTable.header[dataTable.offsets[156] + second * 2 * dataTable.lengths[156] + ((third << 2) + 1) * 2 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[156] + second * 2 * dataTable.lengths[156] + ((third << 2) + 1) * 2] & 255);
                    entry2.values[3] = (short) ((dataTable.header[dataTable.offsets[156] + second * 2 * dataTable.lengths[156] + ((third << 2) + 1 + 1) * 2 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[156] + second * 2 * dataTable.lengths[156] + ((third << 2) + 1 + 1) * 2] & 255);
                    // The third entry plus one becomes the count that case 623 passes to
                    // pushSegment.
                    entry2.values[4] = (short) ((dataTable.header[dataTable.offsets[156] + second * 2 * dataTable.lengths[156] + ((third << 2) + 1 + 2) * 2 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[156] + second * 2 * dataTable.lengths[156] + ((third << 2) + 1 + 2) * 2] & 255) + 1;
                    entry2.values[5] = (short) ((dataTable.header[dataTable.offsets[156] + second * 2 * dataTable.lengths[156] + ((third << 2) + 1 + 3) * 2 + 1] & 255) << 8 | dataTable.header[dataTable.offsets[156] + second * 2 * dataTable.lengths[156] + ((third << 2) + 1 + 3) * 2] & 255);
                    // values[6] = t + 3 offsets each target's group from offsetX, so every target
                    // draws into its own group.
                    entry2.values[6] = third + 3;
                    entry2.values[7] = 0;
                    // The entry at column first, row values[12], of table 148 marks a target as
                    // the 2-point kind (values[7] = 1). values[12] advances once per target and is
                    // not wrapped here.
                    if (dataTable.header[dataTable.offsets[148] + currentFrame.values[12] * dataTable.lengths[148] + first] > 0) {
                        entry2.values[7] = 1;
                    }
                    int[] values;
                    int fourth = (values = currentFrame.values)[12] + 1;
                    values[12] = fourth;
                }
                currentFrame.height = 622;
                currentFrame.width = 0;
                break;
            }
            case 622:
                // targetCount is lowered by each finished target in case 627. A new set is rolled
                // in 620 only after all targets of the current set are gone.
                if (targetCount > 0) {
                    break;
                }
                currentFrame.height = 620;
                currentFrame.width = 0;
                break;
            case 623:
                pushSegment(currentFrame.values[4], 624);
                break;
            case 624: {
                int first = currentFrame.offsetX + currentFrame.values[6];
                int second = currentFrame.values[2];
                int third = currentFrame.values[3];
                int fourth;
                int fifth = fourth = first;
                queueCommand(app, fourth, fifth);
                if (currentFrame.values[7] == 0) {
                    addSpriteBasic(app, first, 5, 278, 12298, 0, second, third);
                } else {
                    addSpriteBasic(app, first, 5, 358, 12298, 0, second, third);
                }
                currentFrame.height = 625;
                currentFrame.width = 0;
                break;
            }
            case 625: {
                int side = activeSide;
                int first = currentFrame.offsetX + currentFrame.values[6];
                int second = currentFrame.values[2];
                int third = currentFrame.values[3];
                int[] values;
                // values[5] is the target's remaining life, decremented before the hit test. The
                // target expires once it drops below 0, so a stored 0 lasts exactly one call.
                int fourth = (values = currentFrame.values)[5] - 1;
                values[5] = fourth;
                for (int fifth = 0; fifth < 5; fifth++) {
                    // A hit needs an active touch point among the five, with touchDown between x
                    // and x + 64 and touchY between y and y + 64. All bounds are inclusive.
                    if (touchActive[fifth] != 0 && touchDown[fifth] >= second && touchDown[fifth] <= second + 64 && touchY[fifth] >= third && touchY[fifth] <= third + 64) {
                        // Plain targets add 1 to the active side's score; targets with values[7]
                        // set add 2.
                        if (currentFrame.values[7] == 0) {
                            int[] scores;
                            int[] marks = scores = playerScores;
                            scores[side] = marks[side] + 1;
                        } else {
                            int[] scores;
                            int[] marks = scores = playerScores;
                            scores[side] = marks[side] + 2;
                        }
                        int sixth;
                        int seventh = sixth = first;
                        queueCommand(app, sixth, seventh);
                        if (currentFrame.values[7] == 0) {
                            addSpriteBasic(app, first, 5, 279, 12298, 0, second, third);
                        } else {
                            addSpriteBasic(app, first, 5, 402, 12298, 0, second, third);
                        }
                        currentFrame.height = 626;
                        currentFrame.width = 0;
                        // break dispatch leaves the switch at the first hit. Overlapping touches
                        // therefore score only once, and the expiry check below is skipped for
                        // that call.
                        break dispatch;
                    }
                }
                if (currentFrame.values[5] >= 0) {
                    break;
                }
                int sixth;
                int seventh = sixth = first;
                queueCommand(app, sixth, seventh);
                currentFrame.height = 627;
                currentFrame.width = 0;
                break;
            }
            case 626:
                pushSegment(20, 627);
                break;
            case 627: {
                int first;
                int second = first = currentFrame.offsetX + currentFrame.values[6];
                queueCommand(app, first, second);
                // Every target ends here exactly once, either after a hit via 626 or on expiry
                // from 625. That is why targetCount in case 622 reaches 0 only when the whole set
                // is done.
                targetCount--;
                clearPending(app);
                break;
            }
            default:
                break;
        }
    }
}
