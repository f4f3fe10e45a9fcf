package app.battle;

/**
 * Battle state lives in static fields shared by every instance. Two-element arrays are indexed by
 * side 0 and 1, and positions are 16.16 fixed point, so 240 << 16 = 15728640 is pixel 240.
 */
public abstract class SceneRenderer {
    static int activeMask;
    /**
     * Holds a unit kind written by 0x3A7 on a guard break; 0x3AC reads it as such.
     */
    static int[] holdTimers;
    static int counter;
    static int[] cooldowns;
    static int[] lastAction;
    static int[] dragFramesPerPlayer;
    static int baseX;
    static int[] blockedTurns;
    static int originX;
    static int[] prevX;
    static int[] moveCounters;
    static int[] lastAction2;
    static int[] actionId;
    static int offsetY;
    static int lastTick;
    static int stage;
    static int round;
    static int distanceApart;
    static int[] comboCounter;
    static int lastSelection;
    static int phase;
    static int[] chargeCount;
    static byte mode;
    static long startTime;
    static UnitState activeSprite;
    static String label;
    static boolean ready;
    static byte[] saveData;
    static PackEntry[] spriteSlots;
    static boolean[] activeSlots;
    static int activeUnit;
    static int hitOffsetX;
    static int[] cooldowns2;
    static int hitOffsetY;
    static int[] unitFlags;
    static int[] savedX;
    static int[] statusFlags;
    static int pendingAction2;
    static int[] posX;
    static int[] posY;
    static int gameMode;
    static int activeSide;
    static int[] attackTimers;
    static int[] attackBonus;
    static int[] alternateSpeed;
    static int[] engagedFlag;
    static int[] latchedFlags;
    static int[] activeFlags;
    static int inputFlags2;
    static int touchState;
    static int[] readyFlags;
    static int step;
    static PackEntry currentFrame;
    static boolean visible;
    static boolean[] forceFlags;
    static int hintTimer;
    static int scalePercent;
    static int anchorY;
    static int hoverIndex;
    static int[] animCode;
    static int[] hitPoints2;
    static int selectedIndex;
    static int[] maxHitPoints;
    static int[] unitKinds;
    static int[] attackRange;
    static int autoFill;
    static int cursor;
    static boolean[] marked;
    static int[][] grid;
    static int[] ammo;
    static int depth;
    static PackEntry[] units;
    /**
     * 16 slots per side at side * 16 + slot. ammo[side] counts the filled slots and is reset by
     * each 0x3A7 pass.
     */
    static PackEntry[] effectSlots;
    static int[][] pathIndex;
    static int tick;
    static int gap;
    static int[] airTime;
    static boolean[] facingLeft;
    static int level;
    static boolean[] captured;
    static int index;
    static int alphaValue;
    static boolean busy;
    static boolean[] guarded;
    static int keyCode;
    static boolean paused;
    static boolean[] clamped;
    static boolean[] blocked;
    static boolean[] canSummon;
    static int position;
    static boolean cancelled;
    static int score;
    static int ticks;
    static int[] aiWeights;
    static boolean battleEnded;
    static int[] costs;
    static boolean enabled2;
    static int cursorX;
    static int[] blockTimer;
    static int cursorY;
    static int[] hitCounts;
    static int layerDepth;
    PacLoader dataTable;
    public AppState canvas;
    /**
     * Per-side tables sit at index side + 3; offsets[n] and lengths[n] locate section n inside
     * header.
     */
    PacLoader[] layers;
    short[] shortBuffer;

    // Runs one step of the state handler selected by opcode.
    public final void executeOpcode(AppState cx, int opcode) {
        // Most handlers read the acting side, 0 or 1, from currentFrame.values[0]; og = 1 - tu is
        // valid only for those two values. A handler that sets a new state with frame 0 and calls
        // dispatchKind runs that state within this call; otherwise the new state starts on the
        // next call. Unknown opcodes do nothing.
        dispatch: switch (opcode) {
            case 0x381: {
                int tu = currentFrame.values[0];
                // Byte 7 of row 0 in the side's section-3 table, turned into a 16.16 step. The
                // same step is used for both the vertical and the horizontal move below.
                int jumpY = layers[tu + 3].header[layers[tu + 3].offsets[3] + layers[tu + 3].lengths[3] * 0 + 7] << 16;
                facingLeft[tu] = forceFlags[tu];
                int gate1;
                int gate2;
                // gate1 and gate2 swap with bit 0x10, so the kind 2 and kind 3 checks follow the
                // sprite's facing.
                if ((activeSprite.flags & 0x10) == 0) {
                    gate1 = 0x8000084;
                    gate2 = 0x10000208;
                } else {
                    gate2 = 0x8000084;
                    gate1 = 0x10000208;
                }
                if (!tryUnitAction(cx, !facingLeft[tu], false, false, true)) {
                    if (activeSprite.kind == 2 && (unitFlags[tu] & gate1) != 0) {
                        loadUnitSlots(cx, activeSprite.spriteId, 3);
                        hoverIndex = 15;
                        popCard();
                    } else if (activeSprite.kind == 3 && (unitFlags[tu] & gate2) != 0) {
                        loadUnitSlots(cx, activeSprite.spriteId, 2);
                        hoverIndex = 15;
                        popCard();
                    }
                    if ((unitFlags[tu] & 0x71) != 0) {
                        posY[tu] -= jumpY;
                    } else if ((unitFlags[tu] & 0x1C02) != 0) {
                        posY[tu] += jumpY;
                    }
                    if (posY[tu] >= 240 << 16) {
                        posY[tu] = 240 << 16;
                    }
                    // With no flags left, the handler ends without updateSprite. It returns to
                    // 864, or to 887 with facingLeft cleared when it is at the clamp line with
                    // facingLeft set.
                    if (unitFlags[tu] == 0) {
                        if (posY[tu] >= 240 << 16 && facingLeft[tu]) {
                            facingLeft[tu] = false;
                            currentFrame.height = 887;
                            currentFrame.width = 0;
                            break;
                        }
                        currentFrame.height = 864;
                        currentFrame.width = 0;
                        break;
                    }
                    if ((unitFlags[tu] & 0x0C) != 0) {
                        // Kind 3 moves the opposite way from other kinds for the same facing bit.
                        if (activeSprite.kind == 3) {
                            if ((activeSprite.flags & 0x10) == 0) {
                                posX[tu] -= jumpY;
                            } else {
                                posX[tu] += jumpY;
                            }
                        } else if ((activeSprite.flags & 0x10) == 0) {
                            posX[tu] += jumpY;
                        } else {
                            posX[tu] -= jumpY;
                        }
                    }
                    updateSprite(cx);
                }
                break;
            }
            case 0x382: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                resetUnitState(cx);
                loadUnitSlots(cx, activeSprite.spriteId, 86);
                setSelection(cx, tu * 4 + 150);
                updateSprite(cx);
                activeSprite.flags |= 8;
                // The opponent's state must be copied into the link before the 925 overwrite
                // below. 0x39C puts it back after 10 more calls.
                PackEntry link = allocateSprite(924, 13066);
                link.values[1] = units[og].height;
                link.values[2] = tu;
                link.values[3] = 10;
                units[og].height = 925;
                currentFrame.height = 899;
                currentFrame.width = 0;
                break;
            }
            case 0x383:
                updateSprite(cx);
                activeSprite.flags |= 8;
                pushSegment(40, 900);
                break;
            case 0x384:
                // Clears bit 8 set by 0x382 and 0x383, and dispatches 864 at once so no call
                // passes idle.
                activeSprite.flags &= ~8;
                busy = false;
                currentFrame.height = 864;
                currentFrame.width = 0;
                dispatchKind(cx, currentFrame.height);
                break;
            case 0x385: {
                int tu = currentFrame.values[0];
                loadUnitSlots(cx, activeSprite.spriteId, 84);
                if (hitPoints2[tu] >= maxHitPoints[tu]) {
                    currentFrame.height = 864;
                    currentFrame.width = 0;
                } else {
                    currentFrame.height = 902;
                    currentFrame.width = 0;
                }
                updateSprite(cx);
                break;
            }
            case 0x386: {
                int tu = currentFrame.values[0];
                // This repeats on every call while 0x4100 is held and hit points are below the
                // maximum.
                if ((unitFlags[tu] & 0x4100) != 0 && hitPoints2[tu] < maxHitPoints[tu]) {
                    if (activeSprite.kind == 84) {
                        if ((activeSprite.status & 2) != 0) {
                            loadUnitSlots(cx, activeSprite.spriteId, 85);
                        }
                    } else {
                        // Byte 10 of the side's table, scaled by attackRange as a percentage and
                        // truncated: 20 at 150 gives 30.
                        addShield(tu, layers[tu + 3].header[layers[tu + 3].offsets[3] + layers[tu + 3].lengths[3] * 0 + 10]
                                * attackRange[tu] / 100);
                    }
                    updateSprite(cx);
                    break;
                }
                if (hitPoints2[tu] >= maxHitPoints[tu]) {
                    hoverIndex = 7;
                    popCard();
                    loadUnitSlots(cx, activeSprite.spriteId, 256);
                    currentFrame.height = 903;
                    currentFrame.width = 0;
                    dispatchKind(cx, currentFrame.height);
                    break;
                }
                currentFrame.height = 904;
                currentFrame.width = 0;
                dispatchKind(cx, currentFrame.height);
                break;
            }
            case 0x387:
                updateSprite(cx);
                if ((activeSprite.status & 2) != 0) {
                    currentFrame.height = 904;
                    currentFrame.width = 0;
                }
                break;
            case 0x388:
                updateSprite(cx);
                currentFrame.height = 864;
                currentFrame.width = 0;
                break;
            case 0x389:
                loadUnitSlots(cx, activeSprite.spriteId, 84);
                updateSprite(cx);
                currentFrame.height = 906;
                currentFrame.width = 0;
                dispatchKind(cx, currentFrame.height);
                break;
            case 0x38A: {
                int tu = currentFrame.values[0];
                updateSprite(cx);
                // The state continues while airTime is below 100; boostMorale adds 1 per call.
                if ((unitFlags[tu] & 0x4100) != 0 && airTime[tu] < 100) {
                    if (activeSprite.kind == 84) {
                        if ((activeSprite.status & 2) != 0) {
                            loadUnitSlots(cx, activeSprite.spriteId, 85);
                        }
                        break;
                    }
                    boostMorale(tu, 1);
                    break;
                }
                currentFrame.height = 864;
                currentFrame.width = 0;
                break;
            }
            case 0x38B:
                updateSprite(cx);
                if ((activeSprite.status & 2) != 0) {
                    currentFrame.height = 864;
                    currentFrame.width = 0;
                }
                break;
            case 0x38C: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                resetUnitState(cx);
                int stance;
                if (activeSprite.kind != 81 && activeSprite.kind != 80 && activeSprite.kind != 4) {
                    // 15728640 is 240 << 16, the value posY is clamped to. Only that exact value
                    // counts as standing; anything else takes stance 80 or 81.
                    if (posY[tu] != 15728640) {
                        stance = facingLeft[tu] ? 81 : 80;
                    } else {
                        stance = 4;
                    }
                    // turn to face the other unit while standing
                    if (posY[tu] == 15728640
                            && (posX[tu] > posX[og] && (activeSprite.flags & 0x10) == 0
                            || posX[tu] < posX[og] && (activeSprite.flags & 0x10) != 0)) {
                        activeSprite.flags ^= 0x10;
                    }
                } else {
                    stance = activeSprite.kind;
                    if (posY[tu] >= 15728640 && stance != 4) {
                        stance = 4;
                    }
                }
                // A new stance reloads the slots and calls finishAction; keeping the stance only
                // advances the current sprite.
                if (activeSprite.kind != stance) {
                    loadUnitSlots(cx, activeSprite.spriteId, stance);
                    updateSprites(cx);
                    finishAction(cx, tu);
                } else {
                    updateSprite(cx);
                }
                if (blockedTurns[tu] == alternateSpeed[og]) {
                    if (posX[tu] > posX[og] && (activeSprite.flags & 0x10) == 0
                            || posX[tu] < posX[og] && (activeSprite.flags & 0x10) != 0) {
                        activeSprite.flags ^= 0x10;
                    }
                    if (posY[tu] != 15728640
                            && (posX[tu] > posX[og] && activeSprite.speed > 0 || posX[tu] < posX[og] && activeSprite.speed > 0)) {
                        activeSprite.speed = -activeSprite.speed;
                    }
                }
                if (posY[tu] >= 240 << 16) {
                    posY[tu] = 240 << 16;
                }
                int result;
                check: {
                    if (chargeCount[tu] != 0) {
                        int counterMove;
                        if (activeSlots[tu]) {
                            counterMove = 0;
                            // On the activeSlots side, a counter happens only on the first counter
                            // tick, with no opponent combo running, and when costs % 100 is below
                            // the row-1 weight picked by aiWeights.
                            if (currentFrame.end == 1 && comboCounter[og] == 0
                                    && costs[tu] % 100 < dataTable.header[dataTable.offsets[3] + dataTable.lengths[3] * 1 + aiWeights[tu]]) {
                                counterMove = 11;
                            }
                        } else {
                            int mask = (activeSprite.flags & 0x10) == 0 ? 0x208 : 0x84;
                            counterMove = 0;
                            if ((unitFlags[tu] & mask) != 0 && (latchedFlags[tu] & 0x4100) != 0) {
                                counterMove = 11;
                            }
                        }
                        result = 0;
                        // Below 100 hit points nothing happens here and result stays 0. At 100 or
                        // more, with no counter, no latched 0x4100 and the sprite's pixel position
                        // outside isInTarget, the check is abandoned with result 0.
                        if (hitPoints2[tu] >= 100) {
                            if (counterMove != 11 && (latchedFlags[tu] & 0x4100) == 0
                                    && !isInTarget(tu, activeSprite.posX >> 16, activeSprite.posY >> 16)) {
                                break check;
                            }
                            // Entering 911 is barred while either unit is kind 0x136 or 0x138, or
                            // while any inputFlags2 bit is set. In that case result stays 0.
                            if (units[0].payload.kind != 0x136 && units[1].payload.kind != 0x136
                                    && units[0].payload.kind != 0x138 && units[1].payload.kind != 0x138 && inputFlags2 == 0) {
                                resetUnitState(cx);
                                blockedTurns[tu] = 0;
                                currentFrame.height = 911;
                                currentFrame.width = 0;
                                dispatchKind(cx, currentFrame.height);
                                break;
                            }
                        }
                    } else {
                        // The opcode ends here, keeping the state, while the unit faces the
                        // opponent and either the opponent has readyFlags or effect slots
                        // (activeSlots side) or tryUnitAction succeeds (other side).
                        if ((posX[tu] <= posX[og] || (activeSprite.flags & 0x10) != 0)
                                && (posX[tu] >= posX[og] || (activeSprite.flags & 0x10) == 0)
                                && (activeSlots[tu]
                                ? readyFlags[og] != 0 || ammo[og] != 0
                                : tryUnitAction(cx, posY[tu] == 15728640, forceFlags[tu] || posY[tu] == 15728640, false, true))) {
                            break;
                        }
                        result = 1;
                    }
                }
                int finish = result;
                // The exit is also forced once the own counter has run out, the opponent's mask
                // bit 4 is clear, it has no effect slots and blockedTurns is 0.
                if (currentFrame.end <= 0 && (units[og].count & 4) == 0 && ammo[og] == 0 && blockedTurns[tu] == 0) {
                    resetUnitState(cx);
                    finish = 1;
                }
                // The exit to 864 happens only at or past the clamp line or with facingLeft set.
                // Otherwise this state repeats on the next call.
                if (finish == 1 && (posY[tu] >= 240 << 16 || facingLeft[tu])) {
                    if (posY[tu] >= 240 << 16) {
                        facingLeft[tu] = false;
                    }
                    currentFrame.height = 864;
                    currentFrame.width = 0;
                }
                break;
            }
            case 0x38D: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                currentFrame.end *= 2;
                hoverIndex = 10;
                popCard();
                queueCommand(cx, 13632 + tu, 13632 + tu);
                PackEntry effect = allocateSprite(965, 13632 + tu);
                effect.values[0] = 398;
                effect.values[3] = posX[tu];
                effect.values[4] = posY[tu];
                effect.values[5] = 0;
                allocateSprite(967, 13632 + tu);
                setSpriteAnim(tu, 100);
                if (posX[tu] != posX[og]) {
                    if (posX[tu] < posX[og]) {
                        activeSprite.flags &= ~0x10;
                    } else {
                        activeSprite.flags |= 0x10;
                    }
                }
                // Clears this side's timers and the opponent's holdTimers, so an earlier guard
                // break no longer lets the opponent's 0x3AC pass its kind check.
                setSelection(cx, 150 + tu * 4);
                readyFlags[tu] = 1;
                cooldowns2[tu] = 10;
                cooldowns[tu] = 0;
                alternateSpeed[tu] = 13;
                blockTimer[tu] = 0;
                holdTimers[og] = 0;
                captured[tu] = false;
                attackTimers[tu] = 0;
                currentFrame.end = 0;
                attackBonus[tu] = 0;
                pathIndex[tu][0] = 0;
                pathIndex[tu][1] = 0;
                // Stance 27 is used only exactly on the clamp line; any other y gets 28.
                int stance = posY[tu] != 15728640 ? 28 : 27;
                loadUnitSlots(cx, activeSprite.spriteId, stance);
                updateSprites(cx);
                finishAction(cx, tu);
                currentFrame.height = 910;
                currentFrame.width = 0;
                PackEntry link = allocateSprite(924, 13066);
                link.values[1] = units[og].height;
                link.values[2] = tu;
                link.values[3] = 10;
                units[og].height = 925;
                break;
            }
            case 0x38E: {
                int tu = currentFrame.values[0];
                updateSprite(cx);
                // Leaves once the counter has run out and either status bit 2 is set or the unit
                // has gone past the clamp line. In the second case the unit is pulled back to the
                // line.
                if (currentFrame.end <= 0 && ((activeSprite.status & 2) != 0 || posY[tu] > 15728640)) {
                    if (posY[tu] > 15728640) {
                        posY[tu] = 15728640;
                    }
                    busy = false;
                    queueCommand(cx, 13632 + tu, 13632 + tu);
                    // After the clamp, a posY that differs from the line can only be smaller than
                    // it.
                    if (posY[tu] != 15728640 && !forceFlags[tu]) {
                        loadUnitSlots(cx, activeSprite.spriteId, 89);
                        captured[tu] = false;
                        currentFrame.height = 886;
                        currentFrame.width = 0;
                    } else {
                        currentFrame.height = 864;
                        currentFrame.width = 0;
                    }
                    dispatchKind(cx, currentFrame.height);
                }
                break;
            }
            case 0x38F: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                queueCommand(cx, 13588 + tu, 13588 + tu);
                queueCommand(cx, 13588 + og, 13588 + og);
                currentFrame.end *= 2;
                queueCommand(cx, 13632 + tu, 13632 + tu);
                PackEntry effect = allocateSprite(965, 13632 + tu);
                effect.values[0] = 398;
                effect.values[3] = posX[tu];
                effect.values[4] = posY[tu];
                effect.values[5] = 0;
                setSpriteAnim(tu, 100);
                if (posX[tu] != posX[og]) {
                    if (posX[tu] < posX[og]) {
                        activeSprite.flags &= ~0x10;
                    } else {
                        activeSprite.flags |= 0x10;
                    }
                }
                setSelection(cx, 150 + tu * 4);
                readyFlags[tu] = 1;
                cooldowns2[tu] = 10;
                cooldowns[tu] = 0;
                alternateSpeed[tu] = 13;
                blockTimer[tu] = 0;
                holdTimers[og] = 0;
                captured[tu] = false;
                attackTimers[tu] = 0;
                currentFrame.end = 0;
                attackBonus[tu] = 0;
                pathIndex[tu][0] = 0;
                pathIndex[tu][1] = 0;
                loadUnitSlots(cx, activeSprite.spriteId, 290);
                updateSprites(cx);
                finishAction(cx, tu);
                currentFrame.height = 912;
                currentFrame.width = 0;
                PackEntry link = allocateSprite(924, 13066);
                link.values[1] = units[og].height;
                link.values[2] = tu;
                // A wait of 360 instead of 10 keeps the opponent parked far longer after this
                // move.
                link.values[3] = 360;
                units[og].height = 925;
                break;
            }
            case 0x390: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                updateSprite(cx);
                if ((activeSprite.status & 2) != 0) {
                    if (posX[tu] < posX[og]) {
                        // 3932160 is 60 << 16. The unit is placed 60 pixels past the opponent on
                        // the far side, and bit 0x10 is set so it faces back.
                        posX[tu] = posX[og] + 3932160;
                        units[tu].payload.flags |= 0x10;
                    } else {
                        posX[tu] = posX[og] - 3932160;
                        units[tu].payload.flags &= ~0x10;
                    }
                    posY[tu] = posY[og];
                    savedX[tu] = posX[tu];
                    loadUnitSlots(cx, activeSprite.spriteId, 292);
                    currentFrame.height = 913;
                    currentFrame.width = 0;
                }
                break;
            }
            case 0x391: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                updateSprite(cx);
                if ((activeSprite.status & 2) != 0) {
                    loadUnitSlots(cx, activeSprite.spriteId, 294);
                    updateSprites(cx);
                    finishAction(cx, tu);
                    if (posX[tu] < posX[og]) {
                        units[og].payload.flags |= 0x10;
                    } else {
                        units[og].payload.flags &= ~0x10;
                    }
                    updateSprite(cx);
                    currentFrame.height = 914;
                    currentFrame.width = 0;
                }
                break;
            }
            case 0x392: {
                int tu = currentFrame.values[0];
                updateSprite(cx);
                hitCounts[tu] = 0;
                // While the opponent's activeFlags is positive, the state is held with pushSegment
                // and the landing check is skipped.
                if (activeFlags[1 - tu] > 0) {
                    pushSegment(40, 915);
                    if (currentFrame.end > 0) {
                    }
                    break;
                }
                if (currentFrame.end <= 0 && ((activeSprite.status & 2) != 0 || posY[tu] > 15728640)) {
                    if (posY[tu] > 15728640) {
                        posY[tu] = 15728640;
                    }
                    busy = false;
                    queueCommand(cx, 13632 + tu, 13632 + tu);
                    if (posY[tu] != 15728640 && !forceFlags[tu]) {
                        loadUnitSlots(cx, activeSprite.spriteId, 89);
                        captured[tu] = false;
                        currentFrame.height = 886;
                        currentFrame.width = 0;
                    } else {
                        currentFrame.height = 864;
                        currentFrame.width = 0;
                    }
                    dispatchKind(cx, currentFrame.height);
                }
                break;
            }
            case 0x393: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                hitCounts[tu] = 0;
                queueCommand(cx, 12624, 12644);
                PackEntry cut = allocateSprite(456, 12624);
                if (posX[tu] < posX[og]) {
                    cut.values[0] = 1;
                } else {
                    cut.values[0] = 0;
                }
                cut.values[1] = tu;
                cut.values[2] = og;
                // sink scales the opponent's pixel y by 100 / 260 and is floored at 0, so
                // values[3] is at most 150. Example: y 240 gives 24000 / 260 = 92 and values[3] =
                // 58. Above y 390 the value goes negative.
                int sink = (posY[og] >> 16) * 100 / 260;
                if (sink < 0) {
                    sink = 0;
                }
                cut.values[3] = 150 - sink;
                cut.values[0x14] = 0;
                cut.values[0x15] = 0;
                // A non-zero inputFlags2 keeps 0x38C from entering 911. pendingAction2 = 1 makes
                // 0x3AA hide its cell.
                inputFlags2 |= 0x401;
                pendingAction2 = 1;
                break;
            }
            case 0x394: {
                int tu = currentFrame.values[0];
                loadUnitSlots(cx, activeSprite.spriteId, 16);
                setSelection(cx, 130);
                activeSprite.status |= 4;
                // Without canSummon the unit keeps slot 16 and stays in this state.
                if (!canSummon[tu]) {
                    updateSprite(cx);
                    break;
                }
                loadUnitSlots(cx, activeSprite.spriteId, 14);
                setSelection(cx, 130);
                activeSprite.status |= 4;
                currentFrame.height = 917;
                currentFrame.width = 0;
                dispatchKind(cx, currentFrame.height);
                break;
            }
            case 0x395:
                // A non-zero lastTick holds status bit 4. Once it is 0 the bit is cleared, and
                // with touchState 0 or 0xFF state 864 follows.
                if (lastTick != 0) {
                    activeSprite.status |= 4;
                    updateSprite(cx);
                    break;
                }
                activeSprite.status &= ~4;
                updateSprite(cx);
                if (touchState != 0xFF && touchState != 0) {
                    break;
                }
                pushSegment(40, 864);
                break;
            case 0x396: {
                int tu = currentFrame.values[0];
                // This is an exact 16.16 comparison: posX must equal originX + baseX + (240 <<
                // 16), fraction included.
                if ((activeSprite.flags & 4) == 0 && originX + baseX == posX[tu] - 15728640) {
                    loadUnitSlots(cx, activeSprite.spriteId, 15);
                }
                updateSprite(cx);
                break;
            }
            case 0x398:
                loadUnitSlots(cx, activeSprite.spriteId, 20);
                updateSprite(cx);
                break;
            case 0x399: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                if (posX[tu] != posX[og]) {
                    if (posX[tu] > posX[og]) {
                        activeSprite.flags |= 0x10;
                    } else {
                        activeSprite.flags &= ~0x10;
                    }
                }
                updateReadyTurn(cx);
                PackEntry link = allocateSprite(924, 13066);
                link.values[1] = units[og].height;
                link.values[2] = tu;
                link.values[3] = 10;
                readyFlags[tu] = 1;
                currentFrame.height = 922;
                currentFrame.width = 0;
                // The state is also kept in values[0x14]; it has to be read before the 925
                // overwrite on the next line.
                currentFrame.values[0x14] = units[og].height;
                units[og].height = 925;
                updateSprite(cx);
                break;
            }
            case 0x39A: {
                int tu = currentFrame.values[0];
                if ((activeSprite.status & 2) != 0) {
                    readyFlags[tu] = 1;
                    currentFrame.height = 881;
                    currentFrame.width = 0;
                    dispatchKind(cx, currentFrame.height);
                }
                break;
            }
            case 0x39B: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                int effectId = 4;
                int amount;
                // animCodes 11 and 12 double the base to 200 and switch the effect id to 399.
                if (animCode[tu] != 11 && animCode[tu] != 12) {
                    amount = 100;
                } else {
                    amount = 200;
                    effectId = 399;
                }
                int scaled;
                if (animCode[tu] != 11 && animCode[tu] != 12) {
                    scaled = unitKinds[tu] == 3 || unitKinds[tu] == 5 ? amount / 2 : amount;
                } else {
                    scaled = unitKinds[tu] == 4 || unitKinds[tu] == 5 ? amount / 2 : amount;
                }
                // The +100 applies only if this side's activeMask bit was already set. The bit is
                // set further down, so a side's first use never gets it. Example: animCode 11 with
                // unitKinds 5 gives 200 / 2 = 100, and 200 on later uses.
                setSpriteAnim(tu, (activeMask & 1 << tu) != 0 ? scaled + 100 : scaled);
                if (posX[tu] != posX[og]) {
                    if (posX[tu] > posX[og]) {
                        activeSprite.flags |= 0x10;
                    } else {
                        activeSprite.flags &= ~0x10;
                    }
                }
                hoverIndex = 10;
                popCard();
                queueCommand(cx, 13640 + tu, 13640 + tu);
                updateReadyTurn(cx);
                queueCommand(cx, 13588 + tu, 13588 + tu);
                activeMask |= 1 << tu;
                PackEntry effect = allocateSprite(965, 13588 + tu);
                effect.values[0] = effectId;
                effect.values[3] = posX[tu];
                effect.values[4] = posY[tu];
                effect.values[5] = 0;
                PackEntry link = allocateSprite(924, 13066);
                link.values[1] = units[og].height;
                link.values[2] = tu;
                link.values[3] = 10;
                alphaValue = 1;
                PackEntry marker = allocateSprite(974, 13632 + tu);
                marker.values[0] = tu;
                marker.values[1] = activeSprite.flags & 0x10;
                currentFrame.height = 926;
                currentFrame.width = 0;
                lastSelection = tu;
                currentFrame.values[0x14] = units[og].height;
                units[og].height = 925;
                updateSprite(cx);
                break;
            }
            // Link cell made by 0x382, 0x38D, 0x38F, 0x399, 0x39B and 0x3A1. Its values[1] holds
            // the opponent's saved state, values[2] the side that parked it at 925, and values[3]
            // the calls left to wait. values[2] is read here, not values[0].
            case 0x39C: {
                int tu = currentFrame.values[2];
                int og = 1 - tu;
                int ownState = units[tu].height;
                if (units[og].height == 925) {
                    // While the owning side is in any of these states, the opponent stays parked
                    // and the countdown does not run.
                    if (ownState == 923 || ownState == 926 || ownState == 927 || ownState == 928 || ownState == 929
                            || ownState == 930 || ownState == 911 || ownState == 910 || ownState == 912 || ownState == 913
                            || ownState == 914 || ownState == 915 || ownState == 921 || ownState == 922) {
                        break;
                    }
                    if (currentFrame.values[3] != 0) {
                        currentFrame.values[3]--;
                        break;
                    }
                    // The state is restored only if the opponent is still at 925. If something
                    // else moved it on, the saved state is dropped.
                    units[og].height = currentFrame.values[1];
                }
                // Skipped by both breaks above while waiting. It runs on every call once the
                // opponent is no longer parked.
                runLinkedState(cx);
                break;
            }
            case 0x39D: {
                int tu = currentFrame.values[0];
                updateSprite(cx);
                setSelection(cx, 130 - tu * 4);
                activeSprite.scaleX = scalePercent;
                activeSprite.scaleY = scalePercent;
                break;
            }
            case 0x39E: {
                int tu = currentFrame.values[0];
                alphaValue = 1;
                unitFlags[1 - tu] = 0;
                pushSegment(120, 927);
                break;
            }
            case 0x39F: {
                int tu = currentFrame.values[0];
                // Undoes the alphaValue and lastSelection set in 0x39B.
                alphaValue = 0;
                lastSelection = -1;
                queueCommand(cx, 13632 + tu, 13632 + tu);
                currentFrame.height = 928;
                currentFrame.width = 0;
                break;
            }
            case 0x3A0: {
                int tu = currentFrame.values[0];
                readyFlags[tu] = 1;
                currentFrame.height = 881;
                currentFrame.width = 0;
                dispatchKind(cx, currentFrame.height);
                break;
            }
            case 0x3A1: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                PackEntry link = allocateSprite(924, 13066);
                link.values[1] = units[og].height;
                link.values[2] = tu;
                link.values[3] = 10;
                units[og].height = 925;
                currentFrame.height = 930;
                currentFrame.width = 0;
                break;
            }
            case 0x3A2:
                pushSegment(3, 931);
                break;
            case 0x3A3: {
                int tu = currentFrame.values[0];
                if (animCode[tu] != 18 && animCode[tu] != 19) {
                    currentFrame.height = 880;
                    currentFrame.width = 0;
                } else {
                    setSpriteAnim(tu, 100);
                    // animCode 18 gives 4 and 19 gives 8. animCode is cleared, so this branch is
                    // taken only once.
                    currentFrame.values[10] = animCode[tu] == 18 ? 4 : 8;
                    loadUnitSlots(cx, activeSprite.spriteId, 87);
                    animCode[tu] = 0;
                    currentFrame.height = 865;
                    currentFrame.width = 0;
                }
                dispatchKind(cx, currentFrame.height);
                break;
            }
            case 0x3A4: {
                int tu = currentFrame.values[0];
                activeSprite.flags &= ~1;
                activeSprite.flags &= ~0x10;
                // Half of byte 3 from row 0 of section 3, in whole pixels, converted to 16.16.
                posX[tu] = originX + (layers[tu + 3].header[layers[tu + 3].offsets[3] + layers[tu + 3].lengths[3] * 0 + 3] / 2 << 16);
                currentFrame.height = 934;
                currentFrame.width = 0;
                dispatchKind(cx, currentFrame.height);
                break;
            }
            case 0x3A5: {
                int tu = currentFrame.values[0];
                activeSprite.flags &= ~1;
                activeSprite.flags |= 0x10;
                // 31391744 is 479 << 16, placing the unit from the opposite edge to 0x3A4. The
                // byte is halved before the shift, so an odd value loses half a pixel: 33 gives 16
                // << 16.
                posX[tu] = 31391744 - (layers[tu + 3].header[layers[tu + 3].offsets[3] + layers[tu + 3].lengths[3] * 0 + 3] / 2 << 16)
                        + originX;
                currentFrame.height = 934;
                currentFrame.width = 0;
                dispatchKind(cx, currentFrame.height);
                break;
            }
            case 0x3A6: {
                int tu = currentFrame.values[0];
                activeSprite.flags &= ~1;
                resetUnitState(cx);
                int stance;
                // Stance 74 and state 894 apply only to a unit exactly on the clamp line without
                // flag bits 0x21; otherwise it is 75 and 886.
                if ((unitFlags[tu] & 0x21) == 0 && posY[tu] == 15728640) {
                    stance = 74;
                    currentFrame.height = 894;
                    currentFrame.width = 0;
                } else {
                    stance = 75;
                    captured[tu] = false;
                    currentFrame.height = 886;
                    currentFrame.width = 0;
                }
                loadUnitSlots(cx, activeSprite.spriteId, stance);
                dispatchKind(cx, currentFrame.height);
                break;
            }
            case 0x3A7: {
                int clash = 0;
                boolean[] struck = new boolean[2];
                boolean[] guardBroken = new boolean[2];
                // With enabled2 false the pass does nothing, and counters and effect lists keep
                // their values.
                if (enabled2) {
                    for (int side = 0; side <= 1; side++) {
                        guarded[side] = false;
                        clamped[side] = false;
                    }
                    battleEnded = false;
                    selectedIndex = -1;
                    cancelled = false;
                    // Distance is in whole pixels; both positions are shifted down before
                    // subtracting, so fractions are dropped.
                    distanceApart = Math.abs((posX[0] >> 16) - (posX[1] >> 16));
                    if (counter != 0) {
                        counter--;
                    }
                    for (int side = 0; side <= 1; side++) {
                        int state = units[side].height;
                        if (state == 923 || state == 926 || state == 927 || state == 928 || state == 911) {
                            ammo[0] = 0;
                            ammo[1] = 0;
                            // A plain break here would only leave the for loop. The labeled break
                            // ends the whole opcode, so no collision runs while either side is in
                            // one of these states, and both effect lists are emptied first.
                            break dispatch;
                        }
                    }
                    // This runs only while neither side is at 925 or 994, so the focus cell is not
                    // recreated while those states last.
                    if (activeUnit != -1 && units[0].height != 994 && units[0].height != 925
                            && units[1].height != 994 && units[1].height != 925) {
                        for (int side = 0; side <= 1; side++) {
                            if (activeUnit != side) {
                                units[side].height = 925;
                            } else {
                                PackEntry focus = allocateSprite(995, 13066);
                                focus.values[0] = side;
                                focus.values[1] = units[0].height;
                                focus.values[2] = units[1].height;
                                focus.values[3] = 0;
                                units[side].height = 994;
                            }
                        }
                    }
                    for (int side = 0; side <= 1; side++) {
                        struck[side] = false;
                        guardBroken[side] = false;
                        // Unit counters count down to 0 once per pass and never go below it here.
                        if (units[side].end != 0) {
                            units[side].end--;
                        }
                    }
                    // clash and bounce are shared by both sides. Once set while checking side 0,
                    // they also suppress side 1's strike and effect-slot checks for this pass.
                    int bounce = 0;
                    for (int side = 0; side <= 1; side++) {
                        int other = 1 - side;
                        if (units[side].start != 0 && activeFlags[side] > 0 && activeFlags[other] > 0) {
                            int kind = units[side].payload.kind;
                            int hit;
                            // Status bit 0x100000 spends the contact through absorbHit instead of
                            // a collision test.
                            if ((statusFlags[side] & 0x100000) != 0) {
                                absorbHit(cx, side, units[side].payload.params[0]);
                                units[side].start = 0;
                                hit = 0;
                            } else {
                                hit = 0;
                                // Kinds 27 and 28 on either side never take part in body contact.
                                if (kind != 27 && kind != 28) {
                                    int otherKind = units[other].payload.kind;
                                    if (otherKind != 27 && otherKind != 28) {
                                        hit = findCollision(units[side].payload, units[other].payload, true);
                                    }
                                }
                            }
                            if (hit != 0) {
                                int kindA = units[side].payload.kind;
                                int kindB = units[other].payload.kind;
                                // Attack bonus bit 2 on either side turns body contact into a
                                // clash instead of the cancel test. Only a side holding the bit is
                                // marked guardBroken.
                                if ((attackBonus[side] & 2) == 0 && (attackBonus[other] & 2) == 0) {
                                    // facing each other: attacks of the same class cancel out
                                    if ((units[side].payload.flags & 0x10) != (units[other].payload.flags & 0x10) && autoFill > 0
                                            && (kindA >= 40) == (kindB >= 40)) {
                                        struck[0] = false;
                                        struck[1] = false;
                                        for (int k = 0; k <= 1; k++) {
                                            units[k].end = cooldowns2[k];
                                            units[k].start = 0;
                                            engagedFlag[k] = 0;
                                        }
                                        // Units in states 911 to 915 still lose their active value
                                        // and get the cooldown, but no bounce is raised.
                                        if (!(units[side].height >= 911 && units[side].height <= 915)
                                                && !(units[other].height >= 911 && units[other].height <= 915)) {
                                            bounce = 1;
                                        }
                                    }
                                } else {
                                    if ((attackBonus[side] & 2) != 0) {
                                        guardBroken[side] = true;
                                    }
                                    clash = 1;
                                }
                            }
                            // This calls findCollision with false, a separate test from the true
                            // call above. struck only marks the victim; damage is applied after
                            // both sides are checked, so both can be struck in the same pass.
                            if ((units[other].payload.flags & 8) == 0 && (attackBonus[side] & 2) == 0 && clash == 0 && bounce == 0
                                    && findCollision(units[side].payload, units[other].payload, false) != 0) {
                                struck[other] = true;
                            }
                        }
                        // Slots below ammo[side] are read without a null check, so every
                        // registered slot must be non-null. Their counters run down to 0 and stop.
                        for (int slot = 0; slot < ammo[side]; slot++) {
                            if (effectSlots[side * 16 + slot].end != 0) {
                                effectSlots[side * 16 + slot].end--;
                            }
                        }
                        if ((units[side].payload.flags & 8) == 0 && (units[other].payload.flags & 8) == 0 && clash == 0 && bounce == 0) {
                            for (int slot = 0; slot < ammo[side]; slot++) {
                                int slotIndex = side * 16 + slot;
                                if (effectSlots[slotIndex] != null && effectSlots[slotIndex].start != 0
                                        && effectSlots[slotIndex].payload != null) {
                                    int targetKind = units[other].payload.kind;
                                    int hit = 0;
                                    int deflected = 0;
                                    // For targets of kind 40 or more, the true test runs first. A
                                    // hit with params[0] not a multiple of 50 counts as deflected:
                                    // the slot is spent but resolveAttack is skipped. With a
                                    // multiple of 50, the true result is discarded and the false
                                    // test below decides.
                                    if (targetKind >= 40) {
                                        int result = findCollision(effectSlots[slotIndex].payload, units[other].payload, true);
                                        hit = result;
                                        if (result != 0 && units[other].payload.params[0] % 50 != 0) {
                                            deflected = 1;
                                        }
                                    }
                                    if (deflected == 0) {
                                        hit = findCollision(effectSlots[slotIndex].payload, units[other].payload, false);
                                    }
                                    if (hit != 0) {
                                        int power = effectSlots[slotIndex].payload.params[1];
                                        // Power 0 to 49 is tier 0 and 200 to 249 is tier 4; tier 4
                                        // leaves both counters untouched. Example: power 120 is
                                        // tier 2, so the slot waits cooldowns2[side] / 2 and the
                                        // target waits cooldowns2[side].
                                        int tier = power / 50;
                                        units[side].count |= 1;
                                        effectSlots[slotIndex].count |= 1;
                                        effectSlots[slotIndex].start = 0;
                                        units[other].start = 0;
                                        if (tier != 4) {
                                            effectSlots[slotIndex].end = cooldowns2[side] / 2;
                                            units[other].end = cooldowns2[side];
                                        }
                                        engagedFlag[other] = 1;
                                        if (deflected == 0) {
                                            resolveAttack(cx, side, other, true, effectSlots[slotIndex].payload.kind,
                                                    effectSlots[slotIndex].payload.params[0], power);
                                            blocked[other] = false;
                                            lastAction[other] = effectSlots[slotIndex].values[0xB];
                                        }
                                    }
                                    // Only the first colliding enemy slot is cancelled. Both slots
                                    // take the owner side's cooldown, and the enemy slot's active
                                    // value is not tested.
                                    for (int enemy = 0; enemy < ammo[other]; enemy++) {
                                        int enemyIndex = other * 16 + enemy;
                                        if (effectSlots[enemyIndex] == null || effectSlots[enemyIndex].payload == null
                                                || findCollision(effectSlots[slotIndex].payload, effectSlots[enemyIndex].payload, true) == 0) {
                                            continue;
                                        }
                                        effectSlots[slotIndex].count |= 1;
                                        effectSlots[enemyIndex].count |= 1;
                                        effectSlots[slotIndex].start = 0;
                                        effectSlots[enemyIndex].start = 0;
                                        effectSlots[slotIndex].end = cooldowns2[side];
                                        effectSlots[enemyIndex].end = cooldowns2[side];
                                        hoverIndex = 9;
                                        popCard();
                                        break;
                                    }
                                }
                            }
                        }
                        // The list is refilled by 0x3AD and emptied after every pass. A cell that
                        // stops registering drops out of collision on the next pass.
                        ammo[side] = 0;
                    }
                    for (int side = 0; side <= 1; side++) {
                        int other = 1 - side;
                        if (struck[side] && !guardBroken[other]) {
                            int power;
                            // When both sides struck each other, each hit is resolved with power
                            // 0.
                            if (struck[other]) {
                                power = 0;
                            } else {
                                // Only the low byte counts, so power is 0 to 255 and tier 0 to 5.
                                // Example: 170 is tier 3 and halves the delay; 210 is tier 4 and
                                // leaves the counters as they are.
                                power = units[other].payload.params[1] & 0xFF;
                            }
                            int tier = power / 50;
                            resolveAttack(cx, other, side, true, units[other].payload.kind, units[other].payload.params[0], power);
                            blocked[side] = false;
                            units[other].count |= 1;
                            for (int k = 0; k <= 1; k++) {
                                int delay = cooldowns2[other];
                                if (tier == 3) {
                                    delay = delay / 2;
                                }
                                if (tier != 4) {
                                    units[k].end = delay;
                                }
                                units[k].start = 0;
                                engagedFlag[k] = 0;
                            }
                        }
                    }
                    if (clash == 1) {
                        for (int side = 0; side <= 1; side++) {
                            units[side].end = cooldowns2[side];
                            units[side].start = 0;
                            engagedFlag[side] = 0;
                            int other = 1 - side;
                            if (guardBroken[side]) {
                                units[side].count |= 1;
                                if (other == activeSide && saveData[3] == 0) {
                                    hintTimer = 10;
                                }
                                // Byte 13 of the broken side's table sets the opponent's stun.
                                // Values of 30 or more select state 877 and keep the excess: 45
                                // becomes 15 under 877, while 20 stays 20 under 876.
                                int stun = layers[side + 3].header[layers[side + 3].offsets[3] + layers[side + 3].lengths[3] * 0 + 13];
                                int nextState;
                                if (stun >= 30) {
                                    stun -= 30;
                                    nextState = 877;
                                } else {
                                    nextState = 876;
                                }
                                blocked[other] = false;
                                lastAction2[other] = 0;
                                actionId[other] = stun;
                                dragFramesPerPlayer[other] = 0;
                                prevX[other] = 0;
                                moveCounters[other] = stun;
                                // holdTimers holds a unit kind here, not a time. 0x3AC continues
                                // only for kinds 40 to 62.
                                holdTimers[other] = units[side].payload.kind;
                                units[other].height = nextState;
                            }
                        }
                        PackEntry spark = allocateSprite(965, 13598);
                        spark.values[0] = 0x45;
                        spark.values[3] = originX + hitOffsetX;
                        spark.values[4] = offsetY + hitOffsetY;
                        spark.values[5] = 0;
                        hoverIndex = 9;
                        popCard();
                    }
                    if (bounce == 1) {
                        inputFlags2 |= 0x201;
                        PackEntry spark = allocateSprite(965, 13598);
                        spark.values[0] = 3;
                        spark.values[3] = originX + hitOffsetX;
                        spark.values[4] = offsetY + hitOffsetY;
                        spark.values[5] = 0;
                        hoverIndex = 9;
                        popCard();
                    }
                }
                break;
            }
            case 0x3A8: {
                int tu = currentFrame.values[0];
                // Status bit 0x1000000 only hides the cell; nothing else is set up.
                if ((statusFlags[tu] & 0x1000000) != 0) {
                    activeSprite.flags |= 1;
                    break;
                }
                loadUnitSlots(cx, 5, 15);
                setSelection(cx, 17);
                updateSprites(cx);
                activeSprite.flags &= ~0x11;
                activeSprite.flags |= units[tu].payload.flags & 0x11 | 0x100;
                activeSprite.hold = 0x80;
                activeSprite.scaleX = scalePercent;
                activeSprite.scaleY = scalePercent;
                // 16252928 is 248 << 16. This position is overwritten below whenever the scale is
                // not 100.
                setPosition(units[tu].payload.posX, 16252928 - offsetY);
                // (16252928 - offsetY - anchorY) >> 16 gives whole pixels, which are scaled by
                // scalePercent, truncated and shifted back. Example: offsetY 0, anchorY 8 << 16,
                // scale 50: (248 - 8) * 50 / 100 = 120, so y = (160 + 120) << 16.
                if (scalePercent != 100) {
                    setPosition(units[tu].payload.posX,
                            10485760 + ((16252928 - offsetY - anchorY >> 16) * scalePercent / 100 << 16));
                }
                break;
            }
            case 0x3AA: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                // Without a unit the handler does nothing and does not hide the cell either.
                if (units[tu] != null && units[tu].payload != null) {
                    if (gameMode == 8) {
                        if (tu == 0) {
                            loadUnitSlots(cx, 5, 101);
                        } else {
                            loadUnitSlots(cx, 5, 100);
                        }
                    } else {
                        loadUnitSlots(cx, 5, 102);
                    }
                    setSelection(cx, units[og].payload.width - units[og].payload.height + 3);
                    // Status bit 0x1000000, a pending 0x393 (pendingAction2 == 1) or an opponent
                    // of kind 0x1C hides the cell instead.
                    if ((statusFlags[tu] & 0x1000000) == 0 && pendingAction2 != 1 && units[og].payload.kind != 0x1C) {
                        updateSprites(cx);
                        activeSprite.flags |= units[tu].payload.flags & 0x11 | 0x100;
                        activeSprite.flags &= ~0x11;
                        activeSprite.hold = 0x80;
                        activeSprite.scaleX = scalePercent;
                        activeSprite.scaleY = scalePercent;
                        // 7864320 is 120 << 16, so the sprite sits 120 pixels lower in y than the
                        // unit.
                        setPosition(units[tu].payload.posX, units[tu].payload.posY - 7864320);
                        break;
                    }
                    activeSprite.flags |= 1;
                }
                break;
            }
            case 0x3AB:
                loadUnitSlots(cx, 0, 0);
                setSelection(cx, 131);
                activeSprite.flags |= 1;
                currentFrame.height = 940;
                currentFrame.width = 0;
                break;
            case 0x3AC: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                int heldKind = holdTimers[tu];
                int ownState = units[tu].height;
                activeSprite.flags |= 1;
                if ((statusFlags[tu] & 0x1000000) == 0) {
                    currentFrame.values[10] = 0;
                    currentFrame.values[9] = lastAction[tu];
                    // Kinds 40 to 62 are all non-zero, so this continues only when the owner is in
                    // 876 or 877 and heldKind is within 40 to 62.
                    if (ownState != 876 && ownState != 877 && heldKind != 0 || heldKind < 40 || heldKind > 0x3E) {
                        break;
                    }
                    // Little-endian 16-bit id from the opponent's section-4 table, taken
                    // lastAction * 2 rows in: byte 24 is low and byte 25 high. Example: 0x34 and
                    // 0x12 give 0x1234. Id 0 leaves the cell hidden.
                    short animId = (short) (layers[og + 3].header[layers[og + 3].offsets[4] + lastAction[tu] * 2 * layers[og + 3].lengths[4]
                            + 24 + 1] << 8 & 0xFF00
                            | layers[og + 3].header[layers[og + 3].offsets[4] + lastAction[tu] * 2 * layers[og + 3].lengths[4] + 24]);
                    if (animId != 0) {
                        loadUnitSlots(cx, 0, 0);
                        loadUnitSlots(cx, og + 3, animId);
                        currentFrame.values[4] = units[tu].payload.kind;
                        currentFrame.values[2] = 0;
                        currentFrame.values[3] = 0;
                        currentFrame.values[12] = 0;
                        activeSprite.flags &= ~1;
                        currentFrame.height = 941;
                        currentFrame.width = 0;
                        dispatchKind(cx, currentFrame.height);
                    }
                }
                break;
            }
            case 0x3AD: {
                int tu = currentFrame.values[0];
                int og = 1 - tu;
                int ownState = units[tu].height;
                short animId = (short) (layers[og + 3].header[layers[og + 3].offsets[4] + lastAction[tu] * 2 * layers[og + 3].lengths[4] + 24 + 1]
                        << 8 & 0xFF00 | layers[og + 3].header[layers[og + 3].offsets[4] + lastAction[tu] * 2 * layers[og + 3].lengths[4] + 24]);
                // The cell is hidden when the owner's unit kind has changed since 0x3AC stored it
                // and holdTimers is below 40.
                if (currentFrame.values[4] != units[tu].payload.kind && holdTimers[tu] < 40) {
                    activeSprite.flags |= 1;
                } else {
                    activeSprite.flags &= ~1;
                }
                // Returns to 940 when the owner is out of 876, 877 and 925, or when lastAction has
                // changed since 0x3AC stored it in values[9]. In that case animId would come from
                // a different table entry.
                if (ownState != 876 && ownState != 877 && ownState != 925 || currentFrame.values[9] != lastAction[tu]) {
                    loadUnitSlots(cx, 0, 0);
                    currentFrame.height = 940;
                    currentFrame.width = 0;
                    dispatchKind(cx, currentFrame.height);
                    break;
                }
                // currentFrame is the same cell 0x3A7 sees as an effect slot, so its counter is
                // the one set on a hit. While that counter or the opponent's counter runs, or
                // either side is parked at 925, the animation is reloaded and held with status
                // bit 4.
                if (currentFrame.end == 0 && units[og].end == 0 && units[og].height != 925 && units[tu].height != 925) {
                    activeSprite.status &= ~4;
                } else {
                    loadUnitSlots(cx, 0, 0);
                    loadUnitSlots(cx, og + 3, animId);
                    activeSprite.status |= 4;
                }
                // values[12] is 0 only on the first run after 0x3AC, so the animation is always
                // loaded at least once.
                if (currentFrame.values[12] == 0) {
                    currentFrame.values[12]++;
                    loadUnitSlots(cx, 0, 0);
                    loadUnitSlots(cx, og + 3, animId);
                    activeSprite.status |= 4;
                }
                setPosition(units[tu].payload.posX, units[tu].payload.posY);
                activeSprite.scaleX = scalePercent;
                activeSprite.scaleY = scalePercent;
                // finishAction is skipped while the owner is parked at 925.
                if (ownState != 925) {
                    updateSprites(cx);
                    finishAction(cx, tu);
                }
                if (ammo[og] < 16) {
                    // Files this cell in the opponent's effect list, so the next 0x3A7 pass tests
                    // it against unit tu. Past 16 entries it is left out for that pass.
                    effectSlots[og * 16 + ammo[og]] = currentFrame;
                    ammo[og]++;
                }
                // 0x3A7 sets bit 1 of this cell's flags when it hits. values[10] latches, so
                // blockTimer[og] is set to 20 at most once per run of this state.
                if ((activeSprite.status & 4) != 0 && (currentFrame.count & 1) != 0 && blockTimer[og] == 0
                        && currentFrame.values[10] == 0) {
                    currentFrame.values[10] = 1;
                    blockTimer[og] = 20;
                }
                break;
            }
            default:
                break;
        }
    }
}
