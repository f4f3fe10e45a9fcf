package app.battle;

import javax.microedition.khronos.opengles.GL10;

// Battle scene state machine: camera moves, on-screen buttons, input recording and sprite fades.
public abstract class SceneRenderer {
    static int globalTick;
    static int[][] coefsA;
    static int[][] coefsB;
    static int globalPhase;
    static int[][] coefsC;
    static int[][] levelsD;
    static int[][] altMoveCodes;
    static boolean forceRedraw;
    static int lastSelection;
    static byte mode2;
    static UnitState activeSprite;
    static boolean sceneReady;
    static int[] valueBuffer;
    static boolean[] spriteVisible;
    static int sampleOffset;
    static int[] statusFlags;
    static int inputMode;
    static int inputMask;
    static int[] posX;
    static int[] posY;
    static int gameMode;
    static int activeSide;
    static int[] frameCounts;
    static int[] inputFlags;
    static int[] activeFlags;
    static int inputFlags2;
    static int[] readyFlags;
    static PackEntry currentFrame;
    static int[] bodyType;
    static int[] touchDown;
    static int[] savedCodeA;
    static int[] savedCodeB;
    static int[] touchX;
    static int[] targetPosX;
    static int[] touchY;
    static int[] dragX;
    static int[] baseOffsets;
    static int[] comboState;
    /**
     * Six entries: [0] and [1] are offsets, and [3] and [4] are scales in percent where 100 is
     * neutral. In this method [2] and [5] are only reset, to 0 and 100.
     */
    static int[] cameraTarget;
    static int[] cameraCurrent;
    static int[] hitPoints2;
    static int[] maxHitPoints;
    static int bankLow;
    static int[] targetKind;
    static int[] savedAngleA;
    static int[] targetWorldX;
    static int[] savedAngleB;
    static int[] targetWorldY;
    static int phaseIndex;
    static int[] choices;
    static int[] attackStatus;
    static int phaseStep;
    static boolean done;
    static PackEntry[] units;
    static boolean[] exhausted;
    static boolean comboPending;
    static boolean attackPending;
    static int[][] offsetsC;
    static boolean hasSave;
    static int[] airTime;
    static boolean[] facingLeft;
    static int[][] aimAngles;
    static int loopCounter;
    static int[][] coefsI;
    static int count;
    static int[][] attackFlags;
    static int attackLevel;
    static boolean pauseRequested;
    static int[][] coefsK;
    static int[][] coefsL;
    static int countM;
    static int cmdW;
    static int cmdZ;
    static int cameraX;
    static int cameraY;
    static int tickCount;
    static int[][] recordedTouchX;
    static int cooldown2;
    static int[][] savedAux;
    static int[] costs;
    static int[][] recordedTouchY;
    static boolean enabled2;
    static int[][] savedAuxB;
    static int[] specialCharge;
    static int[][] coefsX;
    static boolean autoBattle;
    static int[][] coefsY;
    static boolean cancelFlag;
    static int[][] coefsZ;
    public TouchTracker renderer2;
    public AppState canvas;
    public GL10 gl;
    PacLoader[] layers;
    DateWindow[] buttons;
    UnitState[] sprites;
    TextTexture[] effects;
    String[] labels;
    PacLoader auxTable;
    short[] shortBuffer;
    int[] buttonIds;

    /**
     * Runs one tick of battle state stateId. A transition sets currentFrame.height and resets width
     * to 0. States that only break stay current and run again on the next call.
     */
    public final void runBattleState(AppState context, int stateId) {
        switch (stateId) {
            case 26: {
                this.loadUnitSlots(context, 0x10000, 0);
                this.setSelection(context, currentFrame.values[10]);
                currentFrame.height = 27;
                currentFrame.width = 0;
                // States 26, 28 and 39 also call dispatchKind with the new state; the other
                // transitions only set it.
                this.dispatchKind(context, currentFrame.height);
                return;
            }
            case 27: {
                // stats[6] is cleared here; state 31 sets it to 1 once both units exist.
                activeSprite.stats[6] = 0;
                return;
            }
            case 28: {
                cameraTarget[0] = 0;
                cameraTarget[1] = 0;
                cameraTarget[2] = 0;
                cameraTarget[3] = 100;
                cameraTarget[4] = 100;
                cameraTarget[5] = 100;
                cameraCurrent[0] = 0;
                cameraCurrent[1] = 0;
                cameraCurrent[2] = 0;
                cameraCurrent[3] = 100;
                cameraCurrent[4] = 100;
                cameraCurrent[5] = 100;
                currentFrame.values[0] = 0;
                currentFrame.values[1] = 0;
                currentFrame.values[2] = 0;
                // values[0..5] hold the camera in units of 1/128, so 100 << 7 = 12800 reads back
                // as 100 in cameraCurrent.
                currentFrame.values[3] = 100 << 7;
                currentFrame.values[4] = 100 << 7;
                currentFrame.values[5] = 100 << 7;
                currentFrame.values[10] = 0;
                currentFrame.values[11] = 0;
                currentFrame.values[12] = 0;
                currentFrame.values[13] = 100;
                currentFrame.values[14] = 100;
                currentFrame.values[15] = 100;
                cameraTarget[0] = 0;
                cameraTarget[1] = 0;
                cameraTarget[2] = 0;
                cameraTarget[3] = 100;
                cameraTarget[4] = 100;
                cameraTarget[5] = 100;
                lastSelection = -1;
                currentFrame.height = 29;
                currentFrame.width = 0;
                this.dispatchKind(context, currentFrame.height);
                return;
            }
            case 29: {
                // Without both units the tick is skipped, so the camera holds its last position.
                if (units[0] == null || units[1] == null || units[0].payload == null || units[1].payload == null) break;
                // Unit positions are 16.16 fixed point, and >> 16 keeps the whole part.
                int leftX = units[0].payload.posX >> 16;
                int leftY = units[0].payload.posY >> 16;
                int rightX = units[1].payload.posX >> 16;
                int rightY = units[1].payload.posY >> 16;
                int duration = 12;
                if (lastSelection >= 0) {
                    switch (lastSelection) {
                        case 0:
                        case 1: {
                            countM = 0;
                            cmdZ = 100;
                            cmdW = 100;
                            cameraTarget[3] = 200;
                            cameraTarget[4] = 200;
                            int y;
                            int x;
                            // The offset puts the chosen unit at (240, 160), shifted by -40 when
                            // it is right of the other unit and by +40 otherwise. It is doubled to
                            // match the scale of 200, as the countM branch scales by cmdZ / 100.
                            // Example: leftX 100, rightX 300 and leftY 200 give x 180 and y -40,
                            // so the targets are 360 and -16.
                            if (lastSelection == 0) {
                                y = 160 - leftY;
                                x = 240 - leftX + (leftX > rightX ? -40 : 40);
                            } else {
                                x = 240 - rightX + (rightX > leftX ? -40 : 40);
                                y = 160 - rightY;
                            }
                            cameraTarget[0] = x * 2 + 0;
                            cameraTarget[1] = -(y + 48) * 2;
                            duration = 4;
                            break;
                        }
                        case 3:
                            cameraTarget[0] = 0;
                            cameraTarget[1] = 0;
                            cameraTarget[3] = 140;
                            cameraTarget[4] = 140;
                            duration = 30;
                            break;
                        case 4:
                            cameraTarget[0] = 0;
                            cameraTarget[1] = 0;
                            cameraTarget[2] = 0;
                            cameraTarget[3] = 100;
                            cameraTarget[4] = 100;
                            cameraTarget[5] = 100;
                            duration = 1;
                            break;
                        case 5:
                            cameraTarget[0] = 0;
                            cameraTarget[1] = 0;
                            cameraTarget[3] = 150;
                            cameraTarget[4] = 150;
                            duration = 4;
                            break;
                        case 6:
                            cameraTarget[0] = 0;
                            cameraTarget[1] = 0;
                            cameraTarget[3] = 140;
                            cameraTarget[4] = 140;
                            duration = 1;
                            break;
                        case 0xFF:
                            if ((inputFlags2 & 1) == 0 && units[0].height == 864 && units[1].height == 864)
                                lastSelection = -1;
                            break;
                        default:
                            break;
                    }
                    // Every preset, 0xFF included, leaves lastSelection at 255. The next tick
                    // therefore takes the 0xFF case instead of re-applying the preset, and the
                    // countM and distance branches stay skipped while it is non-negative.
                    lastSelection = 255;
                } else if (countM > 0) {
                    // A countM request is applied only when cmdZ or cmdW differs from 100. With
                    // both at 100 it stays pending and the camera keeps its target. Example:
                    // cameraX 140 << 16 with cmdZ 150 gives (240 - 140) * 150 / 100 = 150.
                    if (cmdZ != 100 || cmdW != 100) {
                        cameraTarget[0] = 240 - (cameraX >> 16);
                        cameraTarget[1] = -(160 - (cameraY >> 16));
                        cameraTarget[0] = (cameraTarget[0] * cmdZ / 100) + 0;
                        cameraTarget[1] = cameraTarget[1] * cmdW / 100;
                        cameraTarget[3] = cmdZ;
                        cameraTarget[4] = cmdW;
                        duration = countM;
                        countM = 0;
                        cmdZ = 100;
                        cmdW = 100;
                    }
                } else {
                    int dx = Math.abs(rightX - leftX);
                    int dy = Math.abs(rightY - leftY);
                    // Units further apart than 320 horizontally or 200 vertically pull the scale
                    // down to 90 over 16 ticks. Otherwise the neutral 100 uses the default of 12
                    // ticks.
                    if (dx > 320 || dy > 200) {
                        cameraTarget[0] = 0;
                        cameraTarget[1] = 0;
                        cameraTarget[2] = 0;
                        cameraTarget[3] = 90;
                        cameraTarget[4] = 90;
                        cameraTarget[5] = 90;
                        duration = 16;
                    } else {
                        cameraTarget[0] = 0;
                        cameraTarget[1] = 0;
                        cameraTarget[2] = 0;
                        cameraTarget[3] = 100;
                        cameraTarget[4] = 100;
                        cameraTarget[5] = 100;
                    }
                }
                if (currentFrame.values[10] != cameraTarget[0] || currentFrame.values[11] != cameraTarget[1]
                        || currentFrame.values[12] != cameraTarget[2] || currentFrame.values[13] != cameraTarget[3]
                        || currentFrame.values[14] != cameraTarget[4]
                        || currentFrame.values[15] != cameraTarget[5]) {
                    currentFrame.values[10] = cameraTarget[0];
                    currentFrame.values[11] = cameraTarget[1];
                    currentFrame.values[12] = cameraTarget[2];
                    currentFrame.values[13] = cameraTarget[3];
                    currentFrame.values[14] = cameraTarget[4];
                    currentFrame.values[15] = cameraTarget[5];
                    // Per-tick step in the same 1/128 fixed point as values[0..5]. It is
                    // recomputed only when the target changes, so an unchanged target keeps the
                    // running tween. Example: current x 0, target x 100 and duration 4 give (12800
                    // - 0) / 4 = 3200 per tick. Duration is at least 1 on every path, since the
                    // countM path only runs when countM > 0.
                    currentFrame.values[16] = ((cameraTarget[0] << 7) - currentFrame.values[0]) / duration;
                    currentFrame.values[17] = ((cameraTarget[1] << 7) - currentFrame.values[1]) / duration;
                    currentFrame.values[18] = ((cameraTarget[2] << 7) - currentFrame.values[2]) / duration;
                    currentFrame.values[19] = ((cameraTarget[3] << 7) - currentFrame.values[3]) / duration;
                    currentFrame.values[20] = ((cameraTarget[4] << 7) - currentFrame.values[4]) / duration;
                    currentFrame.values[21] = ((cameraTarget[5] << 7) - currentFrame.values[5]) / duration;
                    currentFrame.values[22] = duration;
                }
                if (currentFrame.values[22] != 0) {
                    currentFrame.values[22]--;
                    if (currentFrame.values[22] == 0) {
                        // The last tick snaps to the exact target instead of adding a step, which
                        // drops the remainder lost to integer division. Example: target 10 over 12
                        // ticks steps by 1280 / 12 = 106. Eleven steps reach only 1166, and the
                        // snap supplies the missing 114.
                        currentFrame.values[0] = currentFrame.values[10] << 7;
                        currentFrame.values[1] = currentFrame.values[11] << 7;
                        currentFrame.values[2] = currentFrame.values[12] << 7;
                        currentFrame.values[3] = currentFrame.values[13] << 7;
                        currentFrame.values[4] = currentFrame.values[14] << 7;
                        currentFrame.values[5] = currentFrame.values[15] << 7;
                        countM = 0;
                    } else {
                        currentFrame.values[0] += currentFrame.values[16];
                        currentFrame.values[1] += currentFrame.values[17];
                        currentFrame.values[2] += currentFrame.values[18];
                        currentFrame.values[3] += currentFrame.values[19];
                        currentFrame.values[4] += currentFrame.values[20];
                        currentFrame.values[5] += currentFrame.values[21];
                    }
                }
                cameraCurrent[0] = currentFrame.values[0] >> 7;
                cameraCurrent[1] = currentFrame.values[1] >> 7;
                cameraCurrent[2] = currentFrame.values[2] >> 7;
                cameraCurrent[3] = currentFrame.values[3] >> 7;
                cameraCurrent[4] = currentFrame.values[4] >> 7;
                cameraCurrent[5] = currentFrame.values[5] >> 7;
            }
            break;
            case 30: {
                this.loadUnitSlots(context, 0x10000, 0);
                this.setSelection(context, currentFrame.values[10]);
                activeSprite.stats[0] = 0;
                activeSprite.stats[1] = 0;
                activeSprite.stats[2] = 0;
                activeSprite.stats[3] = 100;
                activeSprite.stats[4] = 100;
                activeSprite.stats[5] = 100;
                currentFrame.height = 31;
                currentFrame.width = 0;
                return;
            }
            case 31: {
                if (units[0] != null && units[1] != null && units[0].payload != null && units[1].payload != null) {
                    if (count == 0)
                        setSelection(context, 9);
                    // The selection 9 set above stands only when count is 0 and neither unit has
                    // one of the listed type ids.
                    if (units[0].payload.typeId == 61 || units[0].payload.typeId == 62 || units[1].payload.typeId == 61
                            || units[1].payload.typeId == 62 || units[0].payload.typeId == 51
                            || units[1].payload.typeId == 51 || units[0].payload.typeId == 260
                            || units[1].payload.typeId == 260 || count != 0) {
                        if (count == 3) {
                            int max_a = units[0].payload.maxHealth - units[0].payload.damage;
                            int max_d = units[1].payload.maxHealth - units[1].payload.damage;
                            // Selection is the smaller remaining gap (maxHealth - damage) of the two
                            // units, less 1 when count is 3 and less 3 otherwise. Example: gaps 30
                            // and 5 give 4 or 2. Nothing clamps it, so a gap under 3 gives zero or
                            // less.
                            setSelection(context, (max_a > max_d ? max_d : max_a) - 1);
                        } else if (count == 2) {
                            setSelection(context, 204);
                        } else {
                            int max_a = units[0].payload.maxHealth - units[0].payload.damage;
                            int max_d = units[1].payload.maxHealth - units[1].payload.damage;
                            setSelection(context, (max_a > max_d ? max_d : max_a) - 3);
                        }
                    }
                    // cameraCurrent is filled by state 29.
                    activeSprite.stats[0] = cameraCurrent[0];
                    activeSprite.stats[1] = cameraCurrent[1];
                    activeSprite.stats[2] = cameraCurrent[2];
                    activeSprite.stats[3] = cameraCurrent[3];
                    activeSprite.stats[4] = cameraCurrent[4];
                    activeSprite.stats[5] = cameraCurrent[5];
                    activeSprite.stats[6] = 1;
                }
            }
            break;
            case 32: {
                currentFrame.values[1] = 0;
                currentFrame.height = 33;
                currentFrame.width = 0;
                return;
            }
            case 33: {
                int frame2 = currentFrame.offsetX + 1;
                int idxA = currentFrame.values[2];
                int idxB = currentFrame.values[3];
                if (units[idxA] == null || units[idxB] == null || units[idxA].payload == null
                        || units[idxB].payload == null)
                    break;
                int ax = units[idxA].payload.posX >> 16;
                int ay = units[idxA].payload.posY >> 16;
                int bx = units[idxB].payload.posX >> 16;
                int by = units[idxB].payload.posY >> 16;
                int dx = Math.abs(ax - bx);
                int dy = Math.abs(ay - by);
                int maxHpB = units[idxB].payload.maxHealth;
                int hpB = units[idxB].payload.damage;
                attackLevel = 0;
                int bonus = 0;
                // Type ids 10 to 12 take precedence over facingLeft, so the two bonuses never add.
                if (units[idxA].payload.typeId == 10 || units[idxA].payload.typeId == 11
                        || units[idxA].payload.typeId == 12)
                    bonus = 40;
                else if (facingLeft[idxA])
                    bonus = 80;
                // distance tier: 0 near, 1 middle, 2 far
                int tier;
                // The labelled break leaves the chain after the band and tier are set but before
                // the bonus is added. It does so when inputMask is nonzero and not a value the
                // band accepts. The near band below 80 accepts every mask.
                cond1:
                if (dx < 80) {
                    currentFrame.values[1] = 0;
                    tier = 0;
                } else if (dx < 160) {
                    currentFrame.values[1] = 0;
                    tier = 0;
                    if (inputMask != 0 && inputMask != 2)
                        break cond1;
                    bonus += 5;
                } else if (dx < 320) {
                    currentFrame.values[1] = 1;
                    tier = 1;
                    if (inputMask != 0 && inputMask != 3)
                        break cond1;
                    bonus += 10;
                } else {
                    currentFrame.values[1] = 2;
                    tier = 2;
                    if (inputMask != 0 && inputMask != 5 && inputMask != 6)
                        break cond1;
                    // Band value 3 occurs only for the far band at 100 or more. It selects sprite
                    // 215 below and is then clamped to 2.
                    if (100 <= hitPoints2[idxA])
                        currentFrame.values[1] = 3;
                    bonus += 15;
                }
                // Example: facingLeft, dx 200, inputMask 0 and hitPoints2 120 give 80 + 10 + 20 =
                // 110.
                if (hitPoints2[idxA] >= 100)
                    attackLevel = bonus + 20;
                else
                    attackLevel = bonus;
                queueCommand(context, frame2, frame2);
                if (inputMode != 1 && units[idxB].payload.typeId != 28 && (inputFlags2 & 0x703) == 0
                        && activeFlags[0] > 0 && activeFlags[1] > 0 && currentFrame.values[1] >= 0) {
                    // This sprite uses values[1] before the clamp, giving 212 to 215. The second
                    // sprite uses tier, giving only 132 to 134.
                    addSpriteBasic(context, frame2, 5, currentFrame.values[1] + 212, maxHpB - hpB + 2, 0, bx, by);
                    if (currentFrame.values[1] > 2)
                        currentFrame.values[1] = 2;
                    addSpriteBasic(context, frame2, 5, tier + 132, 302, 0, 240, 280);
                }
            }
            break;
            case 34: {
                this.loadUnitSlots(context, 0x20000, 0);
                this.setSelection(context, currentFrame.values[0]);
                activeSprite.posX = currentFrame.values[1];
                activeSprite.posY = currentFrame.values[2];
                activeSprite.stats[0] = currentFrame.values[3];
                activeSprite.stats[1] = currentFrame.values[4];
                activeSprite.stats[2] = currentFrame.values[5];
                activeSprite.stats[3] = currentFrame.values[6];
                activeSprite.stats[4] = currentFrame.values[8];
                // values[7] picks the fade. 1 starts at alpha 1 and fades in, and 2 starts at 254
                // and fades out. Any other value shows the sprite at 255 and skips state 36.
                if (currentFrame.values[7] == 1) {
                    activeSprite.alpha = 1;
                    currentFrame.height = 36;
                    currentFrame.width = 0;
                    return;
                }
                if (currentFrame.values[7] == 2) {
                    activeSprite.alpha = 254;
                    currentFrame.height = 36;
                    currentFrame.width = 0;
                    return;
                }
                activeSprite.alpha = 255;
                currentFrame.height = 35;
                currentFrame.width = 0;
                return;
            }
            case 36: {
                // This local shadows the static done field, which this state leaves untouched.
                boolean done = false;
                if (currentFrame.values[7] == 1) {
                    // Steps of 24 finish on the 11th tick either way. Fading in: 1 + 24 * 10 =
                    // 241, then 265 clamps to 255. Fading out: 254 - 240 = 14, then -10 clamps to
                    // 0.
                    activeSprite.alpha += 24;
                    if (activeSprite.alpha >= 255) {
                        done = true;
                        activeSprite.alpha = 255;
                    }
                } else if (currentFrame.values[7] == 2) {
                    activeSprite.alpha -= 24;
                    if (activeSprite.alpha <= 0) {
                        done = true;
                        activeSprite.alpha = 0;
                    }
                }
                // done stays false for any values[7] other than 1 or 2, keeping the sprite in this
                // state.
                if (done) {
                    currentFrame.height = 35;
                    currentFrame.width = 0;
                } else
                    return;
            }
            break;
            case 37: {
                this.renderer2.clearObjects();
                // Slots 0 to 9 start at -1 so state 38 skips buttons not created here. Slot 7 is
                // never filled, so the last pass of that loop always skips.
                for (int i = 0; i < 10; i++) {
                    this.buttonIds[i] = -1;
                    // attackStatus is filled here by slot, but state 38 indexes it by the id that
                    // addButton returned. The two line up only while those ids equal the slot
                    // numbers.
                    attackStatus[i] = 0;
                }
                // With choices 2 only the slot 6 button is created. With choices 1, slots 2 to 5
                // are added to the two that are otherwise always present.
                if (choices[activeSide] != 2) {
                    this.buttonIds[0] = this.renderer2.addObject(90, 237, 230, 0, 1, 0);
                    this.buttonIds[1] = this.renderer2.addObject(430, 268, 48, 0, 4, 16640);
                    // -1 marks a button as never drawn, so state 38 draws its released sprite on
                    // the first tick.
                    attackStatus[0] = -1;
                    attackStatus[1] = -1;
                    if (choices[activeSide] == 1) {
                        this.buttonIds[2] = this.renderer2.addObject(340, 268, 48, 0, 4, 1048576);
                        this.buttonIds[3] = this.renderer2.addObject(380, 218, 48, 0, 4, 2097152);
                        this.buttonIds[4] = this.renderer2.addObject(440, 188, 48, 0, 4, 4194304);
                        attackStatus[2] = -1;
                        attackStatus[3] = -1;
                        attackStatus[4] = -1;
                        this.buttonIds[5] = this.renderer2.addObject(440, 128, 48, 0, 4, 8388608);
                        attackStatus[5] = -1;
                    }
                }
                // Button 6 sits at the left when values[1] is 0 and at the right otherwise.
                if (currentFrame.values[1] == 0) {
                    this.buttonIds[6] = this.renderer2.addObject(60, 40, 108, 0, 4, 553648128);
                } else {
                    this.buttonIds[6] = this.renderer2.addObject(420, 40, 108, 0, 4, 553648128);
                }
                attackStatus[6] = -1;
                // hasSave makes the first tick of state 38 call writeState and restart
                // sampleOffset at 0.
                hasSave = true;
                // In game mode 8, cooldown2 counts recorded samples: the first 30 store zeros for
                // both sides.
                cooldown2 = 30;
                sampleOffset = 0;
                comboState[0] = 0;
                comboState[1] = 0;
                comboState[2] = 0;
                // In game mode 8 the pending flags and done survive this reset.
                if (gameMode != 8) {
                    attackPending = false;
                    comboPending = false;
                    done = false;
                }
                currentFrame.height = 38;
                currentFrame.width = 0;
                return;
            }
            case 38: {
                int iActiveSide = currentFrame.values[1];
                int iOtherSide = 1 - iActiveSide;
                int[] flag = new int[3];
                int frame2 = currentFrame.offsetX + 1;
                int waitFrames = currentFrame.values[0];
                flag[0] = this.renderer2.getFlag(this.buttonIds[0], 2);
                short message2 = 0;
                if (!autoBattle) {
                    // A touch in x 220 to 260, y 0 to 60 switches to auto battle and ends the tick
                    // early, skipping recording and writeState. Game mode 8 and a cleared enabled2
                    // ignore it.
                    if (touchX[0] > 220 && touchX[0] < 260 && touchY[0] > 0 && touchY[0] < 60
                            && touchDown[0] != 0 && gameMode != 8 && enabled2) {
                        autoBattle = true;
                        forceRedraw = true;
                        break;
                    }
                    if (cancelFlag) {
                        sendCommand(context, iActiveSide);
                        break;
                    }
                    int noticeType2 = 0;
                    int offsetX = 0;
                    int offsetY = 0;
                    if (inputMode != 1 && enabled2) {
                        // The status sprite is redrawn only when button 0's flag changes.
                        // attackStatus keeps the last flag, and the -1 from state 37 forces the
                        // first draw.
                        if (choices[activeSide] != 2 && attackStatus[this.buttonIds[0]] != flag[0]) {
                            queueCommand(context, frame2, frame2);
                            int statusX = this.renderer2.getX(this.buttonIds[0]);
                            int statusY = this.renderer2.getY(this.buttonIds[0]);
                            attackStatus[this.buttonIds[0]] = flag[0];
                            // Combined bits are tested first: 1 or 2 paired with 4 or 8 give 208,
                            // 202, 206 and 204. Single bits give 201, 205, 207 and 203. No bits
                            // gives 200.
                            if ((flag[0] & 1) != 0 && (flag[0] & 4) != 0) {
                                addSpriteBasic(context, frame2, 5, 208, waitFrames, 0, statusX, statusY);
                            } else if ((flag[0] & 1) != 0 && (flag[0] & 8) != 0) {
                                addSpriteBasic(context, frame2, 5, 202, waitFrames, 0, statusX, statusY);
                            } else if ((flag[0] & 2) != 0 && (flag[0] & 4) != 0) {
                                addSpriteBasic(context, frame2, 5, 206, waitFrames, 0, statusX, statusY);
                            } else if ((flag[0] & 2) != 0 && (flag[0] & 8) != 0) {
                                addSpriteBasic(context, frame2, 5, 204, waitFrames, 0, statusX, statusY);
                            } else if ((flag[0] & 1) != 0) {
                                addSpriteBasic(context, frame2, 5, 201, waitFrames, 0, statusX, statusY);
                            } else if ((flag[0] & 2) != 0) {
                                addSpriteBasic(context, frame2, 5, 205, waitFrames, 0, statusX, statusY);
                            } else if ((flag[0] & 4) != 0) {
                                addSpriteBasic(context, frame2, 5, 207, waitFrames, 0, statusX, statusY);
                            } else if ((flag[0] & 8) != 0) {
                                addSpriteBasic(context, frame2, 5, 203, waitFrames, 0, statusX, statusY);
                            } else {
                                addSpriteBasic(context, frame2, 5, 200, waitFrames, 0, statusX, statusY);
                            }
                        }
                        // With choices 2 only button 6 exists, so the loop starts at 5. Each case
                        // label k reads slot k + 1, so case 0 is slot 1 and case 5 is the slot 6
                        // button.
                        int buttonStart = (choices[activeSide] == 2) ? 5 : 0;
                        // each existing button takes the next command frame
                        int commandFrame = frame2;
                        while (buttonStart < 7) {
                            if (this.buttonIds[buttonStart + 1] != -1) {
                                flag[1] = this.renderer2.getFlag(this.buttonIds[buttonStart + 1], 1);
                                flag[2] = this.renderer2.getFlag(this.buttonIds[buttonStart + 1], 2);
                                int statusX = this.renderer2.getX(this.buttonIds[buttonStart + 1]);
                                int statusY = this.renderer2.getY(this.buttonIds[buttonStart + 1]);
                                // Only created buttons advance the frame. Example: with slots 1
                                // and 2 present, they get frame2 + 1 and frame2 + 2.
                                commandFrame++;
                                int command = -1;
                                // Pressed: status 0 turns to 1 and the pressed command is drawn
                                // once; while held, status 1 draws nothing. Released: status 1 or
                                // -1 draws the released command and returns to 0. Each released
                                // command is one below its pressed one, as with 209 and 210.
                                if (flag[2] != 0) {
                                    command = -1;
                                    if (attackStatus[this.buttonIds[buttonStart + 1]] == 0) {
                                        attackStatus[this.buttonIds[buttonStart + 1]] = 1;
                                        switch (buttonStart) {
                                            case 0:
                                                queueCommand(context, commandFrame, commandFrame);
                                                command = 210;
                                                break;
                                            case 1:
                                                queueCommand(context, commandFrame, commandFrame);
                                                command = 331;
                                                break;
                                            case 2:
                                                queueCommand(context, commandFrame, commandFrame);
                                                command = 334;
                                                break;
                                            case 3:
                                                queueCommand(context, commandFrame, commandFrame);
                                                command = 337;
                                                break;
                                            case 4:
                                                queueCommand(context, commandFrame, commandFrame);
                                                command = -1;
                                                // At 100 or more the slot 5 command is shown. Below
                                                // that the frame is still queued but no sprite is
                                                // added.
                                                if (hitPoints2[activeSide] >= 100) {
                                                    command = 340;
                                                }
                                                break;
                                            case 5:
                                                break;
                                            case 6:
                                                autoBattle = true;
                                                command = -1;
                                                break;
                                            default:
                                                command = -1;
                                                break;
                                        }
                                    }
                                } else {
                                    // The slot 5 button is also redrawn whenever hitPoints2
                                    // changed since the previous tick, which values[10] records at
                                    // the end of this state.
                                    if (attackStatus[this.buttonIds[buttonStart + 1]] == 1
                                            || attackStatus[this.buttonIds[buttonStart + 1]] == -1
                                            || (buttonStart == 4
                                            && currentFrame.values[10] != hitPoints2[activeSide])) {
                                        command = -1;
                                        switch (buttonStart) {
                                            case 0:
                                                queueCommand(context, commandFrame, commandFrame);
                                                command = 209;
                                                break;
                                            case 1:
                                                queueCommand(context, commandFrame, commandFrame);
                                                command = 330;
                                                break;
                                            case 2:
                                                queueCommand(context, commandFrame, commandFrame);
                                                command = 333;
                                                break;
                                            case 3:
                                                queueCommand(context, commandFrame, commandFrame);
                                                command = 336;
                                                break;
                                            case 4:
                                                queueCommand(context, commandFrame, commandFrame);
                                                command = -1;
                                                if (hitPoints2[activeSide] >= 100) {
                                                    command = 339;
                                                }
                                                break;
                                            default:
                                                command = -1;
                                                break;
                                        }
                                    }
                                    // Rising from below 100 to 100 or more forces the 339 sprite
                                    // even without a status change.
                                    if (buttonStart == 4 && currentFrame.values[10] < 100 && hitPoints2[activeSide] >= 100) {
                                        queueCommand(context, commandFrame, commandFrame);
                                        command = 339;
                                    }
                                    attackStatus[this.buttonIds[buttonStart + 1]] = 0;
                                }
                                if (command >= 0) {
                                    addSpriteBasic(context, commandFrame, 5, command, waitFrames, 0, statusX, statusY);
                                }
                            }
                            buttonStart++;
                        }
                        if (choices[activeSide] == 2) {
                            int noticeType = this.renderer2.getFlag(this.buttonIds[6], 0);
                            int baseMessage = 0;
                            int baseNotice = 0;
                            // A notice from button 6 needs the side neither visible nor ready. Not
                            // exhausted needs airTime 100 or more and gives message 200. Exhausted
                            // needs hitPoints2 200 or more and gives 201. These are the same
                            // thresholds that strip bits 0x21000000 from the recorded flags below.
                            if (!spriteVisible[iActiveSide] && readyFlags[iActiveSide] == 0 && noticeType != 0) {
                                if (!exhausted[iActiveSide]) {
                                    if (airTime[iActiveSide] >= 100) {
                                        baseNotice = 18;
                                        baseMessage = 200;
                                    }
                                } else if (hitPoints2[iActiveSide] >= 200) {
                                    baseNotice = 18;
                                    baseMessage = 201;
                                }
                            }
                            message2 = (short) baseMessage;
                            noticeType2 = baseNotice;
                            // inputMask 255 turns off the touch notices below, while the button 6
                            // notice still stands.
                            if (inputMask != 255) {
                                // Both reference points sit 40 above the unit origin, and the box
                                // tests below are relative to that raised point.
                                int sideX = units[iActiveSide].payload.posX >> 16;
                                int sideY = (units[iActiveSide].payload.posY >> 16) - 40;
                                int sideX2 = units[iOtherSide].payload.posX >> 16;
                                int sideY2 = (units[iOtherSide].payload.posY >> 16) - 40;
                                short message = (short) baseMessage;
                                int notice = baseNotice;
                                if (baseNotice == 0) {
                                    if (!spriteVisible[iActiveSide]) {
                                        for (int t = 0; t < 2; t++) {
                                            // targetPosX[t] is tested as the x and dragX[t] as the
                                            // y. Only the first two touches count, within 48 of
                                            // the opponent's point.
                                            if (targetPosX[t] > sideX2 - 48 && targetPosX[t] < sideX2 + 48
                                                    && dragX[t] > sideY2 - 48 && dragX[t] < sideY2 + 48
                                                    && touchDown[t] != 0
                                                    && (readyFlags[iActiveSide] == 0 || specialCharge[iActiveSide] > 0
                                                    && (statusFlags[iActiveSide] & 0x80000) == 0
                                                    && (units[iActiveSide].payload.status & 0x200) != 0)) {
                                                PacLoader table = this.layers[iActiveSide + 3];
                                                // Reads a 16-bit value with the low byte at the row
                                                // base and the high byte after it. Rows start at
                                                // offsets[42] and are 2 * strides[42] apart.
                                                // Example: bytes 0x34 then 0x12 give 0x1234. A
                                                // positive value starts a combo at row attackLevel +
                                                // 1 with 4 follow-ups.
                                                short value = (short) (table.header[table.offsets[42]
                                                        + attackLevel * 2 * table.lengths[42] + 0 + 1] << 8 & 0xff00
                                                        | table.header[table.offsets[42]
                                                        + attackLevel * 2 * table.lengths[42] + 0]);
                                                if (value > 0) {
                                                    message = value;
                                                    notice = 1;
                                                    comboState[0] = attackLevel + 1;
                                                    comboState[1] = 4;
                                                    comboState[2] = 0;
                                                    break;
                                                }
                                            }
                                        }
                                    } else if (comboState[1] > 0) {
                                        PacLoader table = this.layers[iActiveSide + 3];
                                        short comboMessage = (short) (table.header[table.offsets[42]
                                                + comboState[0] * 2 * table.lengths[42] + 0 + 1] << 8 & 0xff00
                                                | table.header[table.offsets[42]
                                                + comboState[0] * 2 * table.lengths[42] + 0]);
                                        // The cost is the second 16-bit field of the row, compared
                                        // as cost * 100. A cost of 2 needs hitPoints2 of at least
                                        // 200.
                                        short comboCost = (short) (table.header[table.offsets[42]
                                                + comboState[0] * 2 * table.lengths[42] + 2 + 1] << 8 & 0xff00
                                                | table.header[table.offsets[42]
                                                + comboState[0] * 2 * table.lengths[42] + 2]);
                                        if (comboMessage != 0 && comboCost * 100 <= hitPoints2[iActiveSide]) {
                                            // A 6-tick window opens only when the opponent is in
                                            // state 876, 877 or 908 and an entry of the active
                                            // unit has 2 in its first field. Entries are 5 values
                                            // wide.
                                            if (comboState[2] <= 0 && (units[iOtherSide].height == 876
                                                    || units[iOtherSide].height == 877
                                                    || units[iOtherSide].height == 908)) {
                                                for (int i = 0; i < units[iActiveSide].payload.entryCount; i++) {
                                                    if (units[iActiveSide].payload.entries[i * 5 + 0] == 2) {
                                                        comboState[2] = 6;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (comboState[2] > 0) {
                                                comboState[2]--;
                                                for (int t = 0; t < 2; t++) {
                                                    // Follow-up touches get a wider box of 88 either
                                                    // side. Each hit advances the row, spends one
                                                    // follow-up and closes the window.
                                                    if (targetPosX[t] > sideX2 - 88 && targetPosX[t] < sideX2 + 88
                                                            && dragX[t] > sideY2 - 88 && dragX[t] < sideY2 + 88
                                                            && touchDown[t] != 0) {
                                                        notice = 1;
                                                        message = comboMessage;
                                                        comboState[0]++;
                                                        comboState[1]--;
                                                        comboState[2] = 0;
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            // An empty message or an unaffordable cost ends the
                                            // combo.
                                            comboState[1] = 0;
                                        }
                                    }
                                }
                                // Notice 2 needs a lifted touch (touchDown 0) with a nonzero x.
                                // The touch must fall within 32 either side, and from 32 above to
                                // 64 below the raised point. It applies only when hitPoints2 is
                                // below its maximum. All five touches count here.
                                if (!spriteVisible[iActiveSide] && readyFlags[iActiveSide] == 0
                                        && hitPoints2[iActiveSide] < maxHitPoints[iActiveSide] && notice == 0) {
                                    for (int t = 0; t < 5; t++) {
                                        if (touchDown[t] == 0 && targetPosX[t] != 0 && targetPosX[t] > sideX - 32
                                                && targetPosX[t] < sideX + 32 && dragX[t] > sideY - 32
                                                && dragX[t] < sideY + 64 && readyFlags[iActiveSide] == 0) {
                                            notice = 2;
                                            break;
                                        }
                                    }
                                }
                                message2 = message;
                                noticeType2 = notice;
                                // Direction notices need all of these: no other notice, a state
                                // outside 923 to 928, and no recorded or current move code of 95,
                                // 135 or 175.
                                if (!spriteVisible[iActiveSide] && readyFlags[iActiveSide] == 0) {
                                    if ((units[iActiveSide].height < 923 || units[iActiveSide].height > 928)) {
                                        if (noticeType2 == 0) {
                                            boolean useAction = false;
                                            for (int k = 0; k < 3; k++) {
                                                if ((levelsD[iActiveSide][k] == 95) || (levelsD[iActiveSide][k] == 135) || (levelsD[iActiveSide][k] == 175) || altMoveCodes[iActiveSide][k] == 95 || altMoveCodes[iActiveSide][k] == 135 || altMoveCodes[iActiveSide][k] == 175) {
                                                    useAction = true;
                                                    break;
                                                }
                                            }
                                            if (baseOffsets[iActiveSide] == 95 || baseOffsets[iActiveSide] == 135 || baseOffsets[iActiveSide] == 175 || altMoveCodes[iActiveSide][sampleOffset] == 95 || altMoveCodes[iActiveSide][sampleOffset] == 135 || altMoveCodes[iActiveSide][sampleOffset] == 175) {
                                                useAction = true;
                                            }
                                            if (!useAction) {
                                                if (targetKind[0] == 0) {
                                                    // facingLeft picks a single-direction notice 8 to
                                                    // 11, testing bit 1 first. Otherwise the diagonals
                                                    // 12 and 13 come before 14 to 16, and bit 2 alone
                                                    // gives none.
                                                    if (facingLeft[iActiveSide]) {
                                                        int dir = directionMask(targetWorldX[0], targetWorldY[0], units[iActiveSide].payload.posX >> 16, units[iActiveSide].payload.posY >> 16);
                                                        if ((dir & 1) != 0) {
                                                            noticeType2 = 8;
                                                        } else if ((dir & 4) != 0) {
                                                            noticeType2 = 9;
                                                        } else if ((dir & 8) != 0) {
                                                            noticeType2 = 10;
                                                        } else if ((dir & 2) != 0) {
                                                            noticeType2 = 11;
                                                        }
                                                    } else {
                                                        int dir = directionMask(targetWorldX[0], targetWorldY[0], units[iActiveSide].payload.posX >> 16, units[iActiveSide].payload.posY >> 16);
                                                        if ((dir & 1) != 0 && (dir & 4) != 0) {
                                                            noticeType2 = 12;
                                                        } else if ((dir & 1) != 0 && (dir & 8) != 0) {
                                                            noticeType2 = 13;
                                                        } else if ((dir & 1) != 0) {
                                                            noticeType2 = 14;
                                                        } else if ((dir & 4) != 0) {
                                                            noticeType2 = 15;
                                                        } else if ((dir & 8) != 0) {
                                                            noticeType2 = 16;
                                                        }
                                                    }
                                                } else if (targetKind[0] == 1) {
                                                    noticeType2 = 17;
                                                    // Offsets are kept in 16.16 like posX: the
                                                    // touch-to-unit distance is shifted left 16 and
                                                    // added to the side's position.
                                                    offsetX = posX[iActiveSide] + ((targetWorldX[0] - sideX) << 16);
                                                    offsetY = posY[iActiveSide] + ((targetWorldY[0] - sideY) << 16);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // While input is off, frames frame2 to frame2 + 6 are queued and all eight
                        // statuses go to -1. Every button is then redrawn released once input
                        // returns.
                        queueCommand(context, frame2, frame2 + 6);
                        attackStatus[0] = -1;
                        attackStatus[1] = -1;
                        attackStatus[2] = -1;
                        attackStatus[3] = -1;
                        attackStatus[4] = -1;
                        attackStatus[5] = -1;
                        attackStatus[6] = -1;
                        attackStatus[7] = -1;
                    }
                    if (attackPending || comboPending) {
                        // Only slots 0 to 2 are recorded. Later ticks still advance sampleOffset
                        // but record nothing until writeState resets it.
                        if (sampleOffset < 3) {
                            offsetsC[0][sampleOffset] = (int) (nextRandom(context) % 1000L);
                            costs[0] = aimAngles[0][sampleOffset];
                            costs[1] = costs[0];
                            recordedTouchX[iActiveSide][sampleOffset] = targetPosX[0];
                            recordedTouchY[iActiveSide][sampleOffset] = dragX[0];
                            savedAngleA[iActiveSide] = savedAux[iActiveSide][sampleOffset];
                            savedAngleB[iActiveSide] = savedAuxB[iActiveSide][sampleOffset];
                            // Each slot is read and then zeroed, so a recorded value is consumed
                            // once.
                            savedAux[iActiveSide][sampleOffset] = 0;
                            savedAuxB[iActiveSide][sampleOffset] = 0;
                            if (gameMode == 8) {
                                savedAngleA[iOtherSide] = savedAux[iOtherSide][sampleOffset];
                                savedAngleB[iOtherSide] = savedAuxB[iOtherSide][sampleOffset];
                                savedAux[iOtherSide][sampleOffset] = 0;
                                savedAuxB[iOtherSide][sampleOffset] = 0;
                            }
                            attackFlags[iActiveSide][sampleOffset] = 0;
                            coefsI[iActiveSide][sampleOffset] = 0;
                            if (inputMode == 0) {
                                attackFlags[iActiveSide][sampleOffset] = combineMasks(0);
                                coefsI[iActiveSide][sampleOffset] = combineMasks(2);
                                if (!exhausted[iActiveSide]) {
                                    if (airTime[iActiveSide] < 100) {
                                        // 0xDEFFFFFF is ~0x21000000 and clears bits 24 and 29. The
                                        // bits stay in two cases. One is not exhausted with
                                        // airTime 100 or more and readyFlags 0. The other is
                                        // exhausted with hitPoints2 200 or more.
                                        attackFlags[iActiveSide][sampleOffset] = attackFlags[iActiveSide][sampleOffset] & 0xDEFFFFFF;
                                        coefsI[iActiveSide][sampleOffset] = coefsI[iActiveSide][sampleOffset] & 0xDEFFFFFF;
                                    } else if ((attackFlags[iActiveSide][sampleOffset] & 0x21000000) != 0 && readyFlags[iActiveSide] != 0) {
                                        attackFlags[iActiveSide][sampleOffset] = attackFlags[iActiveSide][sampleOffset] & 0xDEFFFFFF;
                                        coefsI[iActiveSide][sampleOffset] = coefsI[iActiveSide][sampleOffset] & 0xDEFFFFFF;
                                    }
                                } else if (hitPoints2[iActiveSide] < 200) {
                                    attackFlags[iActiveSide][sampleOffset] = attackFlags[iActiveSide][sampleOffset] & 0xDEFFFFFF;
                                    coefsI[iActiveSide][sampleOffset] = coefsI[iActiveSide][sampleOffset] & 0xDEFFFFFF;
                                }
                            }
                            inputFlags[iActiveSide] = coefsK[iActiveSide][sampleOffset];
                            frameCounts[iActiveSide] = coefsL[iActiveSide][sampleOffset];
                            // inputMask filters the recorded input only when all of these hold:
                            // outside game mode 8, getCount() is 0, inputMask is nonzero, and
                            // bankLow is 3 or less.
                            if ((gameMode != 8) && (getCount() == 0) && (inputMask != 0)) {
                                if (bankLow <= 3) {
                                    inputFlags[iActiveSide] = inputFlags[iActiveSide] & inputMask;
                                    frameCounts[iActiveSide] = frameCounts[iActiveSide] & inputMask;
                                }
                            }
                            coefsK[iActiveSide][sampleOffset] = 0;
                            coefsL[iActiveSide][sampleOffset] = 0;
                            // In game mode 8 the other side's slot is consumed too, and while
                            // cooldown2 is above 0 both sides are zeroed. cooldown2 falls once per
                            // recorded sample, so starting from 30 the first 30 samples are
                            // blanked.
                            if (gameMode == 8) {
                                if (cooldown2 <= 0) {
                                    inputFlags[iOtherSide] = coefsK[iOtherSide][sampleOffset];
                                    frameCounts[iOtherSide] = coefsL[iOtherSide][sampleOffset];
                                } else {
                                    inputFlags[iOtherSide] = 0;
                                    frameCounts[iOtherSide] = 0;
                                    inputFlags[iActiveSide] = 0;
                                    frameCounts[iActiveSide] = 0;
                                }
                                coefsK[iOtherSide][sampleOffset] = 0;
                                coefsL[iOtherSide][sampleOffset] = 0;
                            }
                            coefsX[iActiveSide][sampleOffset] = noticeType2;
                            levelsD[iActiveSide][sampleOffset] = message2;
                            coefsZ[iActiveSide][sampleOffset] = offsetX;
                            coefsB[iActiveSide][sampleOffset] = offsetY;
                            bodyType[iActiveSide] = coefsY[iActiveSide][sampleOffset];
                            baseOffsets[iActiveSide] = altMoveCodes[iActiveSide][sampleOffset];
                            savedCodeA[iActiveSide] = coefsA[iActiveSide][sampleOffset];
                            savedCodeB[iActiveSide] = coefsC[iActiveSide][sampleOffset];
                            coefsY[iActiveSide][sampleOffset] = 0;
                            altMoveCodes[iActiveSide][sampleOffset] = 0;
                            coefsA[iActiveSide][sampleOffset] = 0;
                            coefsC[iActiveSide][sampleOffset] = 0;
                            if (gameMode == 8) {
                                if (cooldown2 <= 0) {
                                    bodyType[iOtherSide] = coefsY[iOtherSide][sampleOffset];
                                    baseOffsets[iOtherSide] = altMoveCodes[iOtherSide][sampleOffset];
                                    savedCodeA[iOtherSide] = coefsA[iOtherSide][sampleOffset];
                                    savedCodeB[iOtherSide] = coefsC[iOtherSide][sampleOffset];
                                } else {
                                    bodyType[iOtherSide] = 0;
                                    baseOffsets[iOtherSide] = 0;
                                    savedCodeA[iOtherSide] = 0;
                                    savedCodeB[iOtherSide] = 0;
                                    bodyType[iActiveSide] = 0;
                                    baseOffsets[iActiveSide] = 0;
                                    savedCodeA[iActiveSide] = 0;
                                    savedCodeB[iActiveSide] = 0;
                                }
                                coefsY[iOtherSide][sampleOffset] = 0;
                                altMoveCodes[iOtherSide][sampleOffset] = 0;
                                coefsA[iOtherSide][sampleOffset] = 0;
                                coefsC[iOtherSide][sampleOffset] = 0;
                            }
                            cooldown2--;
                        }
                        sampleOffset++;
                    }
                    // && binds tighter than ||. writeState runs when neither attackPending nor
                    // done is set, or once after state 37 through hasSave.
                    if (!attackPending && !done || hasSave) {
                        hasSave = false;
                        writeState(context, 3);
                        sampleOffset = 0;
                    }
                    // Saved for the next tick's change tests on the slot 5 button.
                    currentFrame.values[10] = hitPoints2[activeSide];
                    currentFrame.values[11] = airTime[activeSide];
                }
                break;
            }
            case 39: {
                this.loadUnitSlots(context, currentFrame.values[0], currentFrame.values[1]);
                this.setSelection(context, currentFrame.values[2]);
                this.startAnimation(activeSprite, currentFrame.values[3]);
                currentFrame.values[10] = 0;
                currentFrame.height = 40;
                currentFrame.width = 0;
                this.dispatchKind(context, currentFrame.height);
                return;
            }
            case 40: {
                activeSprite.done = 0;
                activeSprite.mode = 1;
                // Positions are stored as 16.16, so the whole values from values[4] and values[5]
                // are shifted left 16.
                activeSprite.posX = currentFrame.values[4] << 16;
                activeSprite.posY = currentFrame.values[5] << 16;
                this.updateAnimationFrame(activeSprite);
                currentFrame.height = 41;
                currentFrame.width = 0;
                return;
            }
            case 41: {
                // values[6] is the wait between frames. With 3 the counter runs 0 to 3, so the
                // frame advances every 4th tick; 0 or less advances every tick.
                if (currentFrame.values[6] <= currentFrame.values[10]) {
                    currentFrame.values[10] = 0;
                    this.updateAnimationFrame(activeSprite);
                } else {
                    currentFrame.values[10]++;
                }
                return;
            }
            default:
                break;
        }
    }
}
