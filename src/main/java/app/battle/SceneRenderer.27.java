package app.battle;

/**
 * All per-unit state is static and indexed by player 0 or 1, so every instance shares it.
 * Throughout dispatchState, the opponent of p is 1 - p.
 */
public abstract class SceneRenderer {

    static int[] hitReaction;
    static int cursor;
    static boolean enabled2;
    static int[] lastAction;
    static int[] dragFramesPerPlayer;
    static int baseX;
    static int[] blockedTurns;
    static int viewLeft;
    static int[] prevX;
    static int[] moveCounters;
    static int[] lastAction2;
    static int[] actionId;
    static int[] velocityY;
    static int[] velocityX;
    static int[] accelY;
    static int scrollX;
    static int[] velocityZ;
    static int[] ammoLeft;
    static int frameCounter;
    static int lastState;
    static int count;
    static int[] comboCounter;
    static int[] jumpCount;
    static byte mode;
    static long timestamp;
    static UnitState activeSprite;
    static String message;
    static boolean paused;
    static int[] unitFlags;
    static int[] aimX;
    static int[] statusFlags;
    static int[] moveStartX;
    static int[] moveSpeedX;
    static int[] posX;
    static int[] maxHeight;
    static int[] posY;
    static int gameMode;
    static int[] chainCount;
    static int[] inputFlags;
    static int[] activeFlags;
    static int[] recoveryTime;
    static int[] actedFlags;
    static int currentLevel;
    static PackEntry currentFrame;
    static byte outBuffer[];
    static boolean[] activeSlots;
    static int[] inputCounts;
    static int hoverIndex;
    static int[] animCode;
    static int[] previousEnergy;
    static int[] maxHitPoints;
    static int[] idleTimer;
    static int[] previousPositions;
    static int[] targetY;
    static int stageIndex;
    static int[][] slotTable;
    static int stepCount;
    static PackEntry units[];
    static boolean[] enabled;
    static boolean[] facingLeft;
    static int holdTime;
    static boolean[] captured;
    static int index;
    static int selected;
    static boolean clearScreen;
    static boolean[] blocked;
    static int[][] holdFrames;
    static int phase;
    static int timer;
    static boolean battleEnded;
    static boolean walkEnabled;
    static int scrollY;
    static int[] blockTimer;
    static int depth;
    public OffscreenBuffer renderer;
    PacLoader dataTable;
    PacLoader[] layers;

    /**
     * Indexed in degrees, 0 to 359, through % 360.
     */
    short sinTable[];

    // One tick of the movement, jump and throw states; 0xf00000 is the floor height.
    public final void dispatchState( AppState ctx, int state ) {
        // Each branch reads its player from currentFrame.values[0]. A state change always sets
        // step back to 0, and some branches also call enterState right away while others only
        // assign the state.
        switch (state) {
            case 0x35f: {
                int p = currentFrame.values[0];
                jumpCount[p] = 0;
                loadUnitSlots( ctx, p + 3, 0 );
                // Example: p 0 selects 0x86 and p 1 selects 0x82.
                setSelection( ctx, (1 - p) * 4 + 0x82 );
                // Clearing bit 0x10 and masking with 0xffffffef do the same thing.
                if (p == 0) activeSprite.flags &= 0xffffffef;
                else activeSprite.flags |= 0x10;
                posY[p] = 0xf00000;
                comboCounter[p] = 0;
                this.updateSprite(ctx);
                // State 0x394 needs both input counts to be zero and gameMode to differ from 2.
                // Anything else gives 0x395.
                if (inputCounts[0] == 0 && inputCounts[1] == 0 && gameMode != 2) {
                    currentFrame.height = 0x394;
                    currentFrame.width = 0;
                } else {
                    currentFrame.height = 0x395;
                    currentFrame.width = 0;
                }
                this.enterState( ctx, currentFrame.height );
                break;
            }
            case 0x360: {
                int p = currentFrame.values[0];
                this.resetUnitAll(ctx);
                if (!facingLeft[p]) {
                    // posY below 0xf00000 means the unit is off the floor. Values past it are
                    // always clamped back to it.
                    if (posY[p] < 0xf00000) {
                        loadUnitSlots( ctx, activeSprite.spriteId, 0x59 );
                        currentFrame.height = 0x376;
                        currentFrame.width = 0;
                        this.updateSprite(ctx);
                        break;
                    } else {
                        posY[p] = 0xf00000;
                    }
                }
                loadUnitSlots( ctx, activeSprite.spriteId, facingLeft[p] ? 1 : 0 );
                this.updateSprite(ctx);
                if (walkEnabled) {
                    jumpCount[p] = 0;
                    currentFrame.height = 0x368;
                    currentFrame.width = 0;
                    this.enterState( ctx, currentFrame.height );
                }
                break;
            }
            case 0x361: {
                int p = currentFrame.values[0];
                int enemy = 1 - p;
                this.updateSprite(ctx);
                if ((activeSprite.status & 2) != 0) {
                    // values[0xa] holds either real key bits or the 4 or 8 stored by states 0x36f
                    // and 0x370. With no match, the unit lands 36 left and 32 above the opponent.
                    int keys = currentFrame.values[0xa];
                    int dx;
                    int dy;
                    if ((keys & 0x84) != 0) {
                        dx = -36;
                        dy = 0;
                        int mask = ~0x10;
                        activeSprite.flags &= mask;
                    } else if ((keys & 0x208) != 0) {
                        dx = 36;
                        dy = 0;
                        activeSprite.flags |= 0x10;
                    } else {
                        dx = -36;
                        dy = -32;
                        activeSprite.flags &= 0xffffffef;
                    }
                    // Offsets are whole units shifted into 16.16. Example: -36 << 16 is -0x240000.
                    posX[p] = posX[enemy] + (dx << 16);
                    posY[p] = posY[enemy] + (dy << 16);
                    aimX[p] = posX[p];
                    loadUnitSlots( ctx, activeSprite.spriteId, 0x58 );
                    currentFrame.height = 0x362;
                    currentFrame.width = 0;
                    this.enterState( ctx, currentFrame.height );
                }
                break;
            }
            case 0x362: {
                int p = currentFrame.values[0];
                this.updateSprite(ctx);
                if ((activeSprite.status & 2) != 0) {
                    resetSlot( p );
                    // The unit returns to state 0x360 with facingLeft copied from activeSlots.
                    facingLeft[p] = activeSlots[p];
                    currentFrame.height = 0x360;
                    currentFrame.width = 0;
                }
                break;
            }
            case 0x363: {
                int p = currentFrame.values[0];
                loadUnitSlots( ctx, activeSprite.spriteId, 0x57 );
                animCode[p] = 0;
                currentFrame.height = 0x364;
                currentFrame.width = 0;
                this.enterState( ctx, currentFrame.height );
                break;
            }
            case 0x364: {
                int p = currentFrame.values[0];
                this.updateSprite(ctx);
                if ((activeSprite.status & 2) != 0) {
                    posX[p] = moveStartX[p];
                    posY[p] = moveSpeedX[p];
                    aimX[p] = posX[p];
                    loadUnitSlots( ctx, activeSprite.spriteId, 0x58 );
                    currentFrame.height = 0x362;
                    currentFrame.width = 0;
                    this.enterState( ctx, currentFrame.height );
                }
                break;
            }
            case 0x365: {
                int p = currentFrame.values[0];
                loadUnitSlots( ctx, activeSprite.spriteId, 0x57 );
                animCode[p] = 0;
                currentFrame.height = 0x366;
                currentFrame.width = 0;
                this.enterState( ctx, currentFrame.height );
                break;
            }
            case 0x366: {
                int p = currentFrame.values[0];
                this.updateSprite(ctx);
                this.setUnitFlag(currentFrame.payload, 1, true);
                if ((activeSprite.status & 2) != 0) {
                    this.setUnitFlag(currentFrame.payload, 1, false);
                    posX[p] = moveStartX[p];
                    posY[p] = moveSpeedX[p];
                    aimX[p] = posX[p];
                    loadUnitSlots( ctx, activeSprite.spriteId, 0x58 );
                    currentFrame.height = 0x367;
                    currentFrame.width = 0;
                    this.enterState( ctx, currentFrame.height );
                }
                break;
            }
            case 0x367: {
                int p = currentFrame.values[0];
                this.updateSprite(ctx);
                if ((activeSprite.status & 2) != 0) {
                    resetSlot( p );
                    // Unlike state 0x362, facingLeft is always cleared here.
                    facingLeft[p] = false;
                    currentFrame.height = 0x360;
                    currentFrame.width = 0;
                }
                break;
            }
            case 0x368: {
                int p = currentFrame.values[0];
                int enemy = 1 - p;
                int flags = unitFlags[p];
                if ((flags & 0x4100) == 0) {
                    idleTimer[p] = 0;
                }
                if (!this.tryUnitAction(ctx, !facingLeft[p], true, true, true)) {
                    int action;
                    // Action 0x385 starts only after more than 20 ticks with a 0x4100 input bit
                    // held and energy below maxHitPoints. Releasing those bits resets the count
                    // above.
                    if ((flags & 0x4100) != 0 && idleTimer[p] > 20 && previousEnergy[p] < maxHitPoints[p]) {
                        idleTimer[p] = 0;
                        this.updateSprite(ctx);
                        currentFrame.height = 0x385;
                        currentFrame.width = 0;
                        break;
                    }
                    // Layer byte 0 is also the vertical step, in whole units shifted into 16.16.
                    // It moves the unit only while facingLeft is set.
                    int yStep = (layers[p + 3].header[layers[p + 3].offsets[3] + layers[p + 3].lengths[3] * 0 + 0] << 16);
                    if ((flags & 0x21) != 0 && facingLeft[p]) posY[p] -= yStep;
                    else if ((flags & 0x802) != 0 && facingLeft[p]) posY[p] += yStep;
                    // From jumpCount 2 on, the table's walking action is replaced by 0 or 1.
                    if (jumpCount[p] > 1) {
                        action = facingLeft[p] ? 1 : 0;
                    } else {
                        action = activeSprite.kind;
                    }
                    // Walking speed comes from layer byte 0 toward the opponent (action 5) and
                    // byte 1 away from it (action 19). Example: holding 0x84 while the opponent is
                    // to the right counts as moving away.
                    if ((flags & 0x802) == 0 || facingLeft[p]) {
                        if (holdFrames[p][0] > 0) {
                            if ((flags & 0x84) != 0) {
                                int ind;
                                if (posX[enemy] > posX[p]) {
                                    action = 19;
                                    ind = 1;
                                } else {
                                    action = 5;
                                    ind = 0;
                                }
                                posX[p] -= (layers[p + 3].header[layers[p + 3].offsets[3] + layers[p + 3].lengths[3] * 0 + ind] << 16);
                            } else if ((flags & 0x208) != 0) {
                                int ind;
                                if (posX[enemy] < posX[p]) {
                                    action = 19;
                                    ind = 1;
                                } else {
                                    action = 5;
                                    ind = 0;
                                }
                                posX[p] += (layers[p + 3].header[layers[p + 3].offsets[3] + layers[p + 3].lengths[3] * 0 + ind] << 16);
                            }
                        }
                    }
                    if (activeSprite.kind != action) {
                        loadUnitSlots( ctx, activeSprite.spriteId, action );
                    }
                    if (facingLeft[p]) {
                        // Reaching or passing the floor clamps posY to it and clears facingLeft.
                        if (posY[p] >= 0xf00000) {
                            posY[p] = 0xf00000;
                            facingLeft[p] = false;
                        }
                    }
                    this.updateSprite(ctx);
                }
                break;
            }
            case 0x36b: {
                int p = currentFrame.values[0];
                if ((activeSprite.status & 2) != 0 || posY[p] > 0xf00000) {
                    posY[p] = 0xf00000;
                    if (posX[p] < posX[1 - p]) {
                        int mask = ~0x10;
                        activeSprite.flags &= mask;
                    } else activeSprite.flags |= 0x10;
                    currentFrame.height = 0x360;
                    currentFrame.width = 0;
                }
                this.updateSprite(ctx);
                break;
            }
            case 0x36c: {
                int p = currentFrame.values[0];
                int enemy = 1 - p;
                // Example: p 0 selects 0x82 and p 1 selects 0x7e.
                int euVal = 0x82 - p * 4;
                setSelection( ctx, euVal );
                activeSprite.flags &= 0xfffffffe;
                // Move 2 with activeFlags at or below 0 is swapped for move 29 from its first
                // frame.
                if (activeFlags[p] <= 0 && actionId[p] == 2) {
                    actionId[p] = 29;
                    dragFramesPerPlayer[p] = 0;
                }
                if (lastAction2[p] == 0) {
                    // Each frame record of move actionId starts at offsets[actionId + 10] + frame
                    // * stride. Byte 0 is the hold time on the floor and byte 1 the hold time off
                    // it. Byte 2 is the animation, where a negative value also flips facing. Bytes
                    // 3 to 6 and 7 to 10 are the velocity sets. Byte 11 is the follow-up action,
                    // byte 12 the landing mode and byte 13 the effect.
                    int toffs = dataTable.offsets[actionId[p] + 10] + (dragFramesPerPlayer[p]) * dataTable.lengths[actionId[p] + 10];
                    short te1 = (short) (byte) dataTable.header[2 + toffs];
                    short te2 = (short) (byte) dataTable.header[13 + toffs];
                    if (te2 > 0) spawnEffect( ctx, 1, p, te2 );
                    int usePitch = te1;
                    if (usePitch < 0) {
                        activeSprite.flags ^= 0x10;
                        usePitch = -usePitch;
                    }
                    loadUnitSlots( ctx, activeSprite.spriteId, usePitch );
                    this.updateSprites(ctx);
                    if (blocked[p]) {
                        // A blocked unit is pinned at a fixed offset from the opponent. The X
                        // offset is mirrored when the opponent's facing bit 0x10 is set, so the
                        // offset keeps to the same side relative to the opponent's facing.
                        int bsx = (short) (byte) dataTable.header[dataTable.offsets[actionId[p] + 10] + (dragFramesPerPlayer[p]) * dataTable.lengths[actionId[p] + 10] + 7];
                        int dx = (units[enemy].payload.flags & 0x10) != 0 ? -bsx : bsx;
                        posX[p] = posX[enemy] + (dx << 16);
                        posY[p] = posY[enemy] + (((short) (byte) dataTable.header[dataTable.offsets[actionId[p] + 10] + (dragFramesPerPlayer[p]) * dataTable.lengths[actionId[p] + 10] + 8]) << 16);
                    }
                    // The floor or a blocked unit uses velocity bytes 3 to 6, and an airborne unit
                    // uses 7 to 10. For a blocked unit, bytes 7 and 8 were just read above as an X
                    // and Y offset from the opponent as well.
                    int usePitchOff = (posY[p] >= 0xf00000 || blocked[p]) ? 3 : 7;
                    short aaa1 = (short) (byte) dataTable.header[dataTable.offsets[actionId[p] + 10] + (dragFramesPerPlayer[p]) * dataTable.lengths[actionId[p] + 10] + usePitchOff];
                    short aaa2 = (short) (byte) dataTable.header[dataTable.offsets[actionId[p] + 10] + (dragFramesPerPlayer[p]) * dataTable.lengths[actionId[p] + 10] + usePitchOff + 1];
                    short aaa3 = (short) (byte) dataTable.header[dataTable.offsets[actionId[p] + 10] + (dragFramesPerPlayer[p]) * dataTable.lengths[actionId[p] + 10] + usePitchOff + 2];
                    short aaa4 = (short) (byte) dataTable.header[dataTable.offsets[actionId[p] + 10] + (dragFramesPerPlayer[p]) * dataTable.lengths[actionId[p] + 10] + usePitchOff + 3];
                    // Table bytes 3 to 6 (or 7 to 10) give the X speed, Z speed, X friction and Z
                    // acceleration. Each one has three meanings. -2 takes half of the matching
                    // byte from the previous move, found through moveCounters and prevX. -1 keeps
                    // the current value. Anything else is scaled by 128/10. Worked example: a byte
                    // of 10 gives 128, and 128 << 9 is 0x10000, so the position moves one whole
                    // 16.16 unit per tick.
                    velocityX[p] = aaa1 == -2 ? dataTable.header[dataTable.offsets[moveCounters[p] + 10] + (prevX[p]) * dataTable.lengths[moveCounters[p] + 10] + 3] / 2 : aaa1 == -1 ? velocityX[p] : aaa1 * 128 / 10;
                    velocityZ[p] = aaa2 == -2 ? dataTable.header[dataTable.offsets[moveCounters[p] + 10] + (prevX[p]) * dataTable.lengths[moveCounters[p] + 10] + 4] / 2 : aaa2 == -1 ? velocityZ[p] : aaa2 * 128 / 10;
                    velocityY[p] = aaa3 == -2 ? velocityY[p] / 2 : aaa3 == -1 ? velocityY[p] : aaa3 * 128 / 10;
                    accelY[p] = aaa4 == -2 ? accelY[p] / 2 : aaa4 == -1 ? accelY[p] : aaa4 * 128 / 10;
                    lastAction2[p]++;
                } else if (currentFrame.end == 0) {
                    // velocityY is added to velocityX as friction, and velocityZ gains accelY.
                    // When X changes sign or reaches zero, both X values are zeroed, so friction
                    // can stop a slide but never reverse it. Example: X 100 with friction -40
                    // gives 60, then 20, then -20, which is cut to 0.
                    int lvelX = velocityX[p];
                    velocityX[p] += velocityY[p];
                    velocityZ[p] += accelY[p];
                    if ((lvelX >= 0 && velocityX[p] < 0) || (lvelX <= 0 && velocityX[p] > 0) || velocityX[p] == 0) {
                        velocityX[p] = 0;
                        velocityY[p] = 0;
                    }
                }
                if (currentFrame.end == 0) {
                    // Facing bit 0x10 set means X decreases. Velocities are shifted by 9, not 16,
                    // so the table's scaled speeds stay fractional in the 16.16 positions.
                    if ((activeSprite.flags & 0x10) != 0) posX[p] -= (velocityX[p] << 9);
                    else posX[p] += (velocityX[p] << 9);
                    posY[p] += (velocityZ[p] << 9);
                }
                this.updateSprite(ctx);
                if (currentFrame.end == 0) {
                    short action = dataTable.header[dataTable.offsets[actionId[p] + 10] + (dragFramesPerPlayer[p]) * dataTable.lengths[actionId[p] + 10] + 11];
                    // Follow-up actions 1 to 49 chain into another move. Any other nonzero value,
                    // including negatives, only acts when the unit has passed the floor, and then
                    // sends it to the landing state 0x37d. Zero means no follow-up.
                    if (action > 0 && action < 50) {
                        if (baseX != 0) {
                            // ammoLeft is cleared whenever baseX is nonzero. Otherwise it is set
                            // to 1 only for follow-up 0xc with a 0x4100 input bit, and the landing
                            // branch below needs that 1.
                            ammoLeft[p] = 0;
                        } else if (action == 0xc && (inputFlags[p] & 0x4100) != 0) {
                            ammoLeft[p] = 1;
                        }
                        short jmp = dataTable.header[dataTable.offsets[actionId[p] + 10] + (dragFramesPerPlayer[p]) * dataTable.lengths[actionId[p] + 10] + 12];
                        // Landing modes 2 and 3, and every mode once battleEnded is set, take the
                        // else branch, which only hands over at the view edge or on reaching the
                        // floor.
                        if (jmp != 2 && jmp != 3 && !battleEnded) {
                            if (action == 0xb) {
                                if (posY[p] > 0xf00000 || velocityZ[p] <= 0 && accelY[p] <= 0) {
                                    posY[p] = 0xf00000;
                                    facingLeft[p] = false;
                                    loadUnitSlots( ctx, activeSprite.spriteId, 0 );
                                    loadUnitSlots( ctx, activeSprite.spriteId, 0x18 );
                                    currentFrame.height = 0x378;
                                    currentFrame.width = 0;
                                    this.enterState( ctx, currentFrame.height );
                                    break;
                                }
                            } else if (posY[p] >= 0xf00000) {
                                posY[p] = 0xf00000;
                                facingLeft[p] = false;
                                if (action == 0xc && ammoLeft[p] == 1 && activeFlags[p] > 0) {
                                    resetUnitState( ctx );
                                    if (posX[p] != posX[enemy]) {
                                        if (posX[p] > posX[enemy]) activeSprite.flags |= 0x10;
                                        else activeSprite.flags &= 0xffffffef;
                                    }
                                    loadUnitSlots( ctx, activeSprite.spriteId, 0x16 );
                                    posY[p] = 0xf00000;
                                    facingLeft[p] = false;
                                    currentFrame.height = 0x376;
                                    currentFrame.width = 0;
                                } else {
                                    hoverIndex = 0xb;
                                    popCard();
                                    actionId[p] = action;
                                    dragFramesPerPlayer[p] = 0;
                                    lastAction2[p] = 0;
                                }
                                this.enterState( ctx, currentFrame.height );
                                break;
                            }
                        } else {
                            // Passing the floor here switches to move 0xc and records the
                            // follow-up in moveCounters with frame 0. This lets -2 velocity bytes
                            // in move 0xc halve values taken from that move.
                            if (posY[p] > 0xf00000) {
                                hoverIndex = 0xb;
                                popCard();
                                posY[p] = 0xf00000;
                                prevX[p] = 0;
                                moveCounters[p] = action;
                                actionId[p] = 0xc;
                                dragFramesPerPlayer[p] = 0;
                                lastAction2[p] = 0;
                                this.enterState( ctx, currentFrame.height );
                                break;
                            }
                            int width = layers[p + 3].header[layers[p + 3].offsets[3] + layers[p + 3].lengths[3] * 0 + 3] / 2 << 16;
                            // 31391744 is 479 << 16 and 62849024 is 959 << 16. width is half of
                            // layer byte 3 in 16.16. The unit hands over to the next move only if
                            // three things hold. First, it is within width of either side of the
                            // 479-unit span from viewLeft, and scrollX is at the matching limit or
                            // the battle has ended. Second, neither player has status bit 1.
                            // Third, it is not moving down.
                            if ((posX[p] <= viewLeft + width && (scrollX <= width || battleEnded)
                                    || posX[p] >= viewLeft + 31391744 - width && (scrollX + width >= 62849024 || battleEnded))
                                    && (statusFlags[0] & 1) == 0 && (statusFlags[1] & 1) == 0 && velocityZ[p] <= 0) {
                                activeSprite.kind = 0;
                                enabled[p] = true;
                                actionId[p] = action;
                                dragFramesPerPlayer[p] = 0;
                                lastAction2[p] = 0;
                                this.enterState( ctx, currentFrame.height );
                                break;
                            }
                        }
                    } else if (action != 0) {
                        if (posY[p] > 0xf00000) {
                            hoverIndex = 0xc;
                            popCard();
                            loadUnitSlots( ctx, activeSprite.spriteId, 0xd );
                            posY[currentFrame.values[0]] = 0xf00000;
                            resetUnitState( ctx );
                            currentFrame.height = 0x37d;
                            currentFrame.width = 0;
                            this.enterState( ctx, currentFrame.height );
                            break;
                        }
                    } else {
                        // While the opponent is itself in state 0x36d, a blocked unit with no
                        // follow-up restarts move 2.
                        if (blocked[p] && units[enemy].height == 0x36d) {
                            actionId[p] = 2;
                            dragFramesPerPlayer[p] = 0;
                            lastAction2[p] = 0;
                            this.enterState( ctx, currentFrame.height );
                            break;
                        }
                        if (posY[p] > 0xf00000) {
                            posY[p] = 0xf00000;
                            facingLeft[p] = false;
                            this.updateSprite(ctx);
                        }
                    }
                    int speed = posY[p] != 0xf00000 ? 1 : 0;
                    short nextAction = dataTable.header[dataTable.offsets[actionId[p] + 10] + (dragFramesPerPlayer[p]) * dataTable.lengths[actionId[p] + 10] + speed];
                    // lastAction2 counts ticks spent on the current frame. Once it reaches the
                    // frame's hold time (byte 0 on the floor, byte 1 in the air), the next frame
                    // starts and the count restarts at 0. A hold of 255 ends the move and falls
                    // back to move 2.
                    if (lastAction2[p] >= nextAction) {
                        if (nextAction == 255) {
                            actionId[p] = 2;
                            dragFramesPerPlayer[p] = 0;
                            lastAction2[p] = 0;
                            this.enterState( ctx, currentFrame.height );
                            break;
                        }
                        dragFramesPerPlayer[p]++;
                        lastAction2[p] = 0;
                        // After the last frame, a unit that is still moving vertically continues
                        // the fall. It uses move 2 when activeFlags is not positive, remembering
                        // where it stopped for -2 lookups, and move 0xd otherwise. A unit at rest
                        // either recovers at once (state 0x360) or goes down (state 0x378).
                        if (dragFramesPerPlayer[p] >= dataTable.extents[actionId[p] + 10]) {
                            if (velocityZ[p] != 0) {
                                if (activeFlags[p] <= 0) {
                                    if (posX[p] > posX[enemy]) activeSprite.flags |= 0x10;
                                    else activeSprite.flags &= 0xffffffef;
                                    actionId[p] = 2;
                                    prevX[p] = dragFramesPerPlayer[p];
                                    moveCounters[p] = actionId[p];
                                } else {
                                    actionId[p] = 0xd;
                                }
                                dragFramesPerPlayer[p] = 0;
                            } else if (activeFlags[p] > 0) {
                                resetUnitState( ctx );
                                currentFrame.height = 0x360;
                                currentFrame.width = 0;
                            } else {
                                posY[p] = 0xf00000;
                                facingLeft[p] = false;
                                activeSprite.kind = 0;
                                loadUnitSlots( ctx, activeSprite.spriteId, 0x18 );
                                currentFrame.height = 0x378;
                                currentFrame.width = 0;
                            }
                            this.enterState( ctx, currentFrame.height );
                        }
                        break;
                    } else {
                        lastAction2[p]++;
                    }
                }
                break;
            }
            case 0x36d: {
                int p = currentFrame.values[0];
                int enemy = 1 - p;
                int euVal = 0x82 - p * 4;
                setSelection( ctx, euVal );
                if (lastAction2[p] == 0) {
                    // Same frame layout as state 0x36c, but read from the opponent's layer table,
                    // layers[enemy + 3], with move indices offset by 14 instead of 10.
                    int toffs = layers[enemy + 3].offsets[actionId[p] + 14] + (dragFramesPerPlayer[p]) * layers[enemy + 3].lengths[actionId[p] + 14];
                    short te1 = (short) (byte) layers[enemy + 3].header[2 + toffs];
                    short te2 = (short) (byte) layers[enemy + 3].header[13 + toffs];
                    if (te2 > 0) spawnEffect( ctx, 1, p, te2 );
                    int usePitch = te1;
                    if (usePitch < 0) {
                        activeSprite.flags ^= 0x10;
                        usePitch = -usePitch;
                    }
                    // Loading slot 0 first makes the following load differ from the current action
                    // even when the table repeats it.
                    if (usePitch == activeSprite.kind) {
                        loadUnitSlots( ctx, activeSprite.spriteId, 0 );
                    }
                    loadUnitSlots( ctx, activeSprite.spriteId, usePitch );
                    this.updateSprites(ctx);
                    finishAction( ctx, p );
                    if (blocked[p]) {
                        int bsx = (short) (byte) layers[enemy + 3].header[layers[enemy + 3].offsets[actionId[p] + 14] + (dragFramesPerPlayer[p]) * layers[enemy + 3].lengths[actionId[p] + 14] + 7];
                        int dx = (units[enemy].payload.flags & 0x10) != 0 ? -bsx : bsx;
                        posX[p] = posX[enemy] + (dx << 16);
                        posY[p] = posY[enemy] + (((short) (byte) layers[enemy + 3].header[layers[enemy + 3].offsets[actionId[p] + 14] + (dragFramesPerPlayer[p]) * layers[enemy + 3].lengths[actionId[p] + 14] + 8]) << 16);
                    }
                    int usePitchOff = (posY[p] >= 0xf00000 || blocked[p]) ? 3 : 7;
                    short aaa1 = (short) (byte) layers[enemy + 3].header[layers[enemy + 3].offsets[actionId[p] + 14] + (dragFramesPerPlayer[p]) * layers[enemy + 3].lengths[actionId[p] + 14] + usePitchOff];
                    short aaa2 = (short) (byte) layers[enemy + 3].header[layers[enemy + 3].offsets[actionId[p] + 14] + (dragFramesPerPlayer[p]) * layers[enemy + 3].lengths[actionId[p] + 14] + usePitchOff + 1];
                    short aaa3 = (short) (byte) layers[enemy + 3].header[layers[enemy + 3].offsets[actionId[p] + 14] + (dragFramesPerPlayer[p]) * layers[enemy + 3].lengths[actionId[p] + 14] + usePitchOff + 2];
                    short aaa4 = (short) (byte) layers[enemy + 3].header[layers[enemy + 3].offsets[actionId[p] + 14] + (dragFramesPerPlayer[p]) * layers[enemy + 3].lengths[actionId[p] + 14] + usePitchOff + 3];
                    velocityX[p] = aaa1 == -2 ? layers[enemy + 3].header[layers[enemy + 3].offsets[moveCounters[p] + 14] + (prevX[p]) * layers[enemy + 3].lengths[moveCounters[p] + 14] + 3] / 2 : aaa1 == -1 ? velocityX[p] : aaa1 * 128 / 10;
                    velocityZ[p] = aaa2 == -2 ? layers[enemy + 3].header[layers[enemy + 3].offsets[moveCounters[p] + 14] + (prevX[p]) * layers[enemy + 3].lengths[moveCounters[p] + 14] + 4] / 2 : aaa2 == -1 ? velocityZ[p] : aaa2 * 128 / 10;
                    velocityY[p] = aaa3 == -2 ? velocityY[p] / 2 : aaa3 == -1 ? velocityY[p] : aaa3 * 128 / 10;
                    accelY[p] = aaa4 == -2 ? accelY[p] / 2 : aaa4 == -1 ? accelY[p] : aaa4 * 128 / 10;
                    lastAction2[p]++;
                } else if (currentFrame.end == 0) {
                    int lvelX = velocityX[p];
                    velocityX[p] += velocityY[p];
                    velocityZ[p] += accelY[p];
                    if ((lvelX >= 0 && velocityX[p] < 0) || (lvelX <= 0 && velocityX[p] > 0) || velocityX[p] == 0) {
                        velocityX[p] = 0;
                        velocityY[p] = 0;
                    }
                }
                if (currentFrame.end == 0) {
                    if ((activeSprite.flags & 0x10) != 0) posX[p] -= (velocityX[p] << 9);
                    else posX[p] += (velocityX[p] << 9);
                    posY[p] += (velocityZ[p] << 9);
                }
                this.updateSprite(ctx);
                if (currentFrame.end == 0) {
                    int action = layers[enemy + 3].header[layers[enemy + 3].offsets[actionId[p] + 14] + (dragFramesPerPlayer[p]) * layers[enemy + 3].lengths[actionId[p] + 14] + 11];
                    if (action > 0 && action < 50) {
                        if (baseX != 0) {
                            ammoLeft[p] = 0;
                        } else if (action == 0xc && (inputFlags[p] & 0x4100) != 0) {
                            ammoLeft[p] = 1;
                        }
                        short jmp = layers[enemy + 3].header[layers[enemy + 3].offsets[actionId[p] + 14] + (dragFramesPerPlayer[p]) * layers[enemy + 3].lengths[actionId[p] + 14] + 12];
                        if (jmp != 2 && jmp != 3 && !battleEnded) {
                            if (action == 0xb) {
                                if (posY[p] > 0xf00000 || velocityZ[p] <= 0 && accelY[p] <= 0) {
                                    posY[p] = 0xf00000;
                                    loadUnitSlots( ctx, activeSprite.spriteId, 0 );
                                    loadUnitSlots( ctx, activeSprite.spriteId, 0x18 );
                                    currentFrame.height = 0x378;
                                    currentFrame.width = 0;
                                    this.enterState( ctx, currentFrame.height );
                                    break;
                                }
                            } else if (posY[p] >= 0xf00000) {
                                posY[p] = 0xf00000;
                                if (action == 0xc && ammoLeft[p] == 1 && activeFlags[p] > 0) {
                                    resetUnitState( ctx );
                                    loadUnitSlots( ctx, activeSprite.spriteId, 0x16 );
                                    posY[p] = 0xf00000;
                                    facingLeft[p] = false;
                                    currentFrame.height = 0x376;
                                    currentFrame.width = 0;
                                } else {
                                    hoverIndex = 0xb;
                                    popCard();
                                    // Follow-ups of 0x1e and above stay in this state and index
                                    // the opponent's table after 0x1e is subtracted. Example: 0x20
                                    // becomes move 2 here. Smaller values switch to state 0x36c
                                    // and the shared dataTable.
                                    if (action >= 0x1e) {
                                        action -= 0x1e;
                                        currentFrame.height = 0x36d;
                                        currentFrame.width = 0;
                                    } else {
                                        currentFrame.height = 0x36c;
                                        currentFrame.width = 0;
                                    }
                                    actionId[p] = action;
                                    dragFramesPerPlayer[p] = 0;
                                    lastAction2[p] = 0;
                                }
                                this.enterState( ctx, currentFrame.height );
                                break;
                            }
                        } else {
                            if (posY[p] > 0xf00000) {
                                hoverIndex = 0xb;
                                popCard();
                                posY[p] = 0xf00000;
                                prevX[p] = 0;
                                // Unlike state 0x36c, the previous move recorded here is always
                                // 16, not the follow-up.
                                moveCounters[p] = 16;
                                actionId[p] = 0xc;
                                dragFramesPerPlayer[p] = 0;
                                lastAction2[p] = 0;
                                currentFrame.height = 0x36c;
                                currentFrame.width = 0;
                                this.enterState( ctx, currentFrame.height );
                                break;
                            }
                            int width = layers[p + 3].header[layers[p + 3].offsets[3] + layers[p + 3].lengths[3] * 0 + 3] / 2 << 16;
                            // Same edge test as state 0x36c, except that landing mode 3 also
                            // passes it and there is no velocityZ condition.
                            if ((posX[p] <= viewLeft + width && (scrollX <= width || jmp == 3 || battleEnded)
                                    || posX[p] >= viewLeft + 31391744 - width && (scrollX + width >= 62849024 || jmp == 3 || battleEnded))
                                    && (statusFlags[0] & 1) == 0 && (statusFlags[1] & 1) == 0) {
                                enabled[p] = true;
                                if (action >= 0x1e) {
                                    action -= 0x1e;
                                    currentFrame.height = 0x36d;
                                    currentFrame.width = 0;
                                } else {
                                    currentFrame.height = 0x36c;
                                    currentFrame.width = 0;
                                }
                                actionId[p] = action;
                                dragFramesPerPlayer[p] = 0;
                                lastAction2[p] = 0;
                                this.enterState( ctx, currentFrame.height );
                                break;
                            }
                        }
                    } else if (action != 0) {
                        if (posY[p] > 0xf00000) {
                            hoverIndex = 0xc;
                            popCard();
                            loadUnitSlots( ctx, activeSprite.spriteId, 0xd );
                            posY[currentFrame.values[0]] = 0xf00000;
                            resetUnitState( ctx );
                            currentFrame.height = 0x37d;
                            currentFrame.width = 0;
                            this.enterState( ctx, currentFrame.height );
                            break;
                        }
                    } else {
                        if (blocked[p] && units[enemy].height == 0x36d) {
                            actionId[p] = 2;
                            dragFramesPerPlayer[p] = 0;
                            lastAction2[p] = 0;
                            currentFrame.height = 0x36c;
                            currentFrame.width = 0;
                            this.enterState( ctx, currentFrame.height );
                            break;
                        }
                        if (posY[p] > 0xf00000) {
                            posY[p] = 0xf00000;
                            facingLeft[p] = false;
                            this.updateSprite(ctx);
                        }
                    }
                    int usePitchOff = (posY[p] != 0xf00000) ? 1 : 0;
                    short nextAction = layers[enemy + 3].header[layers[enemy + 3].offsets[actionId[p] + 14] + (dragFramesPerPlayer[p]) * layers[enemy + 3].lengths[actionId[p] + 14] + usePitchOff];
                    if (lastAction2[p] >= nextAction) {
                        if (nextAction == 255) {
                            actionId[p] = 2;
                            dragFramesPerPlayer[p] = 0;
                            lastAction2[p] = 0;
                            this.enterState( ctx, currentFrame.height );
                            break;
                        }
                        dragFramesPerPlayer[p]++;
                        lastAction2[p] = 0;
                        if (dragFramesPerPlayer[p] >= layers[enemy + 3].extents[actionId[p] + 14]) {
                            if (velocityZ[p] != 0) {
                                if (activeFlags[p] <= 0) {
                                    actionId[p] = 2;
                                    prevX[p] = dragFramesPerPlayer[p];
                                    moveCounters[p] = actionId[p];
                                } else {
                                    actionId[p] = 0xd;
                                }
                                dragFramesPerPlayer[p] = 0;
                                currentFrame.height = 0x36c;
                                currentFrame.width = 0;
                            } else if (activeFlags[p] > 0) {
                                resetUnitState( ctx );
                                currentFrame.height = 0x360;
                                currentFrame.width = 0;
                            } else {
                                posY[p] = 0xf00000;
                                activeSprite.kind = 0;
                                loadUnitSlots( ctx, activeSprite.spriteId, 0x18 );
                                currentFrame.height = 0x378;
                                currentFrame.width = 0;
                            }
                            this.enterState( ctx, currentFrame.height );
                        }
                        break;
                    } else {
                        lastAction2[p]++;
                    }
                }
                break;
            }
            case 0x36e: {
                currentFrame.values[10] = 0;
                currentFrame.height = 0x36f;
                currentFrame.width = 0;
                this.enterState( ctx, currentFrame.height );
                break;
            }
            case 0x36f: {
                int p = currentFrame.values[0];
                this.updateSprite(ctx);
                if (captured[p]) {
                    int step = (layers[p + 3].header[layers[p + 3].offsets[3] + layers[p + 3].lengths[3] * 0 + 0] << 16);
                    int angl2 = 0;
                    if (facingLeft[p]) {
                        // computeDirection's result is scaled by 360/512, so 128 becomes 90. That
                        // index, taken modulo 360, reads the sine. Adding 90 reads the cosine from
                        // the same table.
                        angl2 = computeDirection( previousPositions[p] - posX[p], posY[p] - targetY[p] ) * 360 / 512;
                        posY[p] -= (sinTable[angl2 % 360] * step / 65536);
                    }
                    // Within 0x200000 (32 units) of previousPositions, no horizontal pull is
                    // applied and facing is left alone.
                    if (posX[p] < previousPositions[p] - 0x200000 || posX[p] > previousPositions[p] + 0x200000) {
                        if (facingLeft[p]) {
                            posX[p] += (sinTable[(angl2 + 90) % 360] * step / 65536);
                        } else if (posX[p] < previousPositions[p]) posX[p] += step;
                        else posX[p] -= step;
                        if (posX[p] < previousPositions[p]) {
                            int mask = ~0x10;
                            activeSprite.flags &= mask;
                        } else activeSprite.flags |= 0x10;
                    }
                }
                int action = classifyAction( ctx, p );
                // One bit per classified action. Java masks the shift count to 5 bits, so actions
                // from 32 on share bits with lower ones.
                actedFlags[p] |= 1 << action;
                int old = activeSprite.kind;
                if (blockTimer[p] > 0 && (statusFlags[p] & 0x80000) == 0) {
                    // Only actions 0xc, 0xb, 0xd and 0x11, coming from 0x1e or 0x20, can replace
                    // the current action. Bit 1 of units[p].count is cleared so this happens at
                    // most once until it is set again.
                    if ((activeSprite.status & 0x200) != 0 && (units[p].count & 1) != 0 && (action == 0xc || action == 0xb || action == 0xd || action == 0x11) && (old == 0x1e || old == 0x20)) {
                        int na;
                        if (action == 0xd) {
                            na = 0x25;
                        } else if (action == 0x11) {
                            na = 0x24;
                        } else if (action == 0xb) {
                            na = 0x1f;
                        } else if (old == 0x1e) {
                            na = 0x20;
                        } else if (old == 0x20) {
                            na = 0x21;
                        } else {
                            na = 0x1e;
                        }
                        units[p].count &= 0xfffffffe;
                        loadUnitSlots( ctx, activeSprite.spriteId, na );
                        if (na == 0x21) {
                            this.updateSprites(ctx);
                        }
                        this.updateSprite(ctx);
                    }
                    if (action == 6 || action == 7) {
                        animCode[p] = action == 6 ? 0x12 : 0x13;
                        // The value stored in values[0xa] is read as a key mask by state 0x361. 4
                        // matches the 0x84 test there and places the unit 36 units left of the
                        // opponent. 8 matches 0x208 and places it 36 units right.
                        currentFrame.values[0xa] = animCode[p] == 0x12 ? 4 : 8;
                        loadUnitSlots( ctx, activeSprite.spriteId, 0x57 );
                        animCode[p] = 0;
                        currentFrame.height = 0x361;
                        currentFrame.width = 0;
                    } else if (action > 0 && action <= 9) {
                        if (action == 8 || action == 9) {
                            animCode[p] = action == 8 ? 9 : 11;
                            currentFrame.height = 0x39b;
                            currentFrame.width = 0;
                        } else {
                            currentFrame.height = 0x370;
                            currentFrame.width = 0;
                        }
                        // Each action has a floor code and an airborne code. Example: action 2
                        // gives animCode 1 on the floor and 7 in the air.
                        if (action == 1) animCode[p] = posY[p] != 0xf00000 ? 6 : 0;
                        if (action == 2) animCode[p] = posY[p] != 0xf00000 ? 7 : 1;
                        if (action == 3) animCode[p] = posY[p] != 0xf00000 ? 8 : 2;
                        if (action == 4) animCode[p] = posY[p] != 0xf00000 ? 0xf : 0xe;
                        this.enterState( ctx, currentFrame.height );
                        break;
                    }
                }
                if ((activeSprite.status & 2) != 0) {
                    currentFrame.height = 0x360;
                    currentFrame.width = 0;
                }
                break;
            }
            case 0x370: {
                int p = currentFrame.values[0];
                if (animCode[p] == 0x12 || animCode[p] == 0x13) {
                    currentFrame.values[0xa] = animCode[p] == 0x12 ? 4 : 8;
                    loadUnitSlots( ctx, activeSprite.spriteId, 0x57 );
                    animCode[p] = 0;
                    currentFrame.height = 0x361;
                    currentFrame.width = 0;
                    this.enterState( ctx, currentFrame.height );
                    break;
                }
                if (activeSprite.kind >= 0x28 && activeSprite.kind < 0x59) {
                    setSpriteAnim( p, 0x64 );
                }
                idleTimer[p] = 0;
                unitFlags[p] = 0;
                resetTurn( ctx );
                currentFrame.height = 0x371;
                currentFrame.width = 0;
                this.enterState( ctx, currentFrame.height );
                break;
            }
            case 0x371: {
                currentFrame.values[0xa] = 0;
                currentFrame.values[0xb] = 0;
                currentFrame.height = 0x372;
                currentFrame.width = 0;
                this.enterState( ctx, currentFrame.height );
                break;
            }
            case 0x372: {
                int p = currentFrame.values[0];
                int enemy = 1 - p;
                int pac = animCode[p];
                if (blockTimer[p] > 0 && (statusFlags[p] & 0x80000) == 0) {
                    if (posY[p] == 0xf00000) {
                        int action = classifyAction( ctx, p );
                        actedFlags[p] |= 1 << action;
                        // && binds tighter than ||, so actions 8 and 9 pass whatever animCode
                        // holds. Actions 1 to 7 except 5 pass only when animCode is not 9, 0xa,
                        // 0xb or 0xc.
                        if (action > 0 && action <= 7 && action != 5 && animCode[p] != 0xb && animCode[p] != 0xc && animCode[p] != 9 && animCode[p] != 0xa || action == 8 || action == 9) {
                            if (action == 8 || action == 9) {
                                animCode[p] = action == 8 ? 9 : 11;
                                currentFrame.height = 0x39b;
                                currentFrame.width = 0;
                            } else {
                                if (action == 1) animCode[p] = 0;
                                if (action == 2) animCode[p] = 1;
                                if (action == 3) animCode[p] = 2;
                                if (action == 6) animCode[p] = 0x12;
                                if (action == 7) animCode[p] = 0x13;
                                if (action == 23) animCode[p] = 0x10;
                                currentFrame.height = 0x3a1;
                                currentFrame.width = 0;
                            }
                            this.enterState( ctx, currentFrame.height );
                            break;
                        }
                    } else {
                        int action = classifyAction( ctx, p );
                        actedFlags[p] |= 1 << action;
                        // As above, 8 and 9 pass regardless of animCode, and only the listed
                        // actions are filtered by it.
                        if ((action == 1 || action == 2 || action == 3 || action == 4 || action == 6 || action == 7) && animCode[p] != 9 && animCode[p] != 0xb && animCode[p] != 0xc && animCode[p] != 0xa || action == 8 || action == 9) {
                            if (action == 8 || action == 9) {
                                animCode[p] = action == 8 ? 10 : 12;
                                currentFrame.height = 0x39b;
                                currentFrame.width = 0;
                            } else {
                                // In the air, the code also depends on facingLeft. Example: action
                                // 1 gives 6 when facingLeft is set and 3 otherwise.
                                if (action == 1) animCode[p] = facingLeft[p] ? 6 : 3;
                                if (action == 2) animCode[p] = facingLeft[p] ? 7 : 4;
                                if (action == 3) animCode[p] = facingLeft[p] ? 8 : 5;
                                if (action == 4) animCode[p] = facingLeft[p] ? 0x12 : 0x11;
                                if (action == 6) animCode[p] = 0x12;
                                if (action == 7) animCode[p] = 0x13;
                                currentFrame.height = 0x3a1;
                                currentFrame.width = 0;
                            }
                            this.enterState( ctx, currentFrame.height );
                            break;
                        }
                    }
                }
                this.updateSprite(ctx);
                int slot;
                // With status bit 0x800000 the table is ignored and the opponent's hitReaction is
                // always used.
                if ((statusFlags[p] & 0x800000) != 0) {
                    slot = hitReaction[enemy];
                } else {
                    // Words in layer table 4 are little-endian 16-bit values. The record for
                    // animCode pac starts at pac * 2 * stride, and word n sits at byte 2n, so byte
                    // 32 is word 16. A zero result falls back to the opponent's hitReaction.
                    short slot2 = (short) (((layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 32 + 1]) << 8 & 0xff00) | (layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 32]));
                    slot = slot2;
                    if (slot2 == 0) slot = hitReaction[enemy];
                }
                if (units[enemy].height == 0x36c || units[enemy].height == 0x36d) {
                    if ((units[p].count & 0x1000) != 0 && slot != activeSprite.kind && hitReaction[enemy] != slot) {
                        loadUnitSlots( ctx, activeSprite.spriteId, slot );
                        this.updateSprites(ctx);
                        finishAction( ctx, p );
                        blockTimer[p] = 0;
                        this.updateSprite(ctx);
                    }
                    units[p].count &= 0xffffefff;
                    if ((units[p].count & 1) != 0) {
                        currentFrame.values[0xa] = 1;
                        units[p].count &= 0xfffffffe;
                    }
                    if (hitReaction[enemy] == activeSprite.kind || slot == activeSprite.kind) {
                        if (currentFrame.values[0xa] == 1) {
                            if ((statusFlags[p] & 0x800000) != 0) {
                                currentFrame.values[0xa] = 0;
                            } else {
                                short pck, pcd;
                                // On the floor, words 5 and 6 give the check and follow-up
                                // actions. In the air, words 7 and 8 do.
                                if (posY[p] == 0xf00000) {
                                    pck = (short) (((layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 10 + 1]) << 8 & 0xff00) | (layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 10]));
                                    pcd = (short) (((layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 12 + 1]) << 8 & 0xff00) | (layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 12]));
                                } else {
                                    pck = (short) (((layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 14 + 1]) << 8 & 0xff00) | (layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 14]));
                                    pcd = (short) (((layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 16 + 1]) << 8 & 0xff00) | (layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 16]));
                                }
                                // The follow-up is loaded only when the current action already
                                // equals the check action. Otherwise the check action is loaded
                                // first, and when a follow-up exists, values[0xa] is cleared.
                                if (pcd != 0 && activeSprite.kind == pck) {
                                    loadUnitSlots( ctx, activeSprite.spriteId, pcd );
                                    this.updateSprites(ctx);
                                    finishAction( ctx, p );
                                    blockTimer[p] = 0;
                                    this.updateSprite(ctx);
                                } else {
                                    if (pck != 0 && activeSprite.kind != pck && activeSprite.kind != pcd) {
                                        loadUnitSlots( ctx, activeSprite.spriteId, pck );
                                        this.updateSprites(ctx);
                                        finishAction( ctx, p );
                                        blockTimer[p] = 0;
                                        this.updateSprite(ctx);
                                        if (pcd != 0) {
                                            currentFrame.values[0xa] = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Word 1 of the record names the action that can be followed up. && binds tighter
                // than ||, so bit 8 of word 0 alone is enough. Bit 0x80 also needs the opponent's
                // lastAction to match animCode and values[0xa] to be 1.
                if (activeSprite.kind == (short) (((layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 2 + 1]) << 8 & 0xff00) | (layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 2]))) {
                    short n = (short) (((layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 0 + 1]) << 8 & 0xff00) | (layers[p + 3].header[layers[p + 3].offsets[4] + pac * 2 * layers[p + 3].lengths[4] + 0]));
                    if ((n & 8) != 0 || (n & 0x80) != 0 && lastAction[enemy] == animCode[p] && currentFrame.values[0xa] == 1) {
                        if ((activeSprite.status & 2) != 0 || (activeSprite.status & 0x200) != 0) {
                            // Layer byte 5 is the distance kept from the opponent. The unit is
                            // snapped to that distance on the side it was already on, and to the
                            // opponent's height.
                            int step = (layers[p + 3].header[layers[p + 3].offsets[3] + layers[p + 3].lengths[3] * 0 + 5] << 16);
                            loadUnitSlots( ctx, activeSprite.spriteId, activeSprite.kind + 1 );
                            this.updateSprites(ctx);
                            finishAction( ctx, p );
                            if (posX[p] < posX[enemy]) posX[p] = posX[enemy] - step;
                            else posX[p] = posX[enemy] + step;
                            posY[p] = posY[enemy];
                            enabled2 = true;
                            currentFrame.values[0xa] = 0;
                            this.updateSprite(ctx);
                            break;
                        }
                    }
                }
                // Unlike the other transitions, currentFrame.height is not assigned here.
                this.enterState( ctx, 0x373 );
                break;
            }
            case 0x373: {
                int p = currentFrame.values[0];
                if ((activeSprite.status & 2) != 0) {
                    if (posY[p] < 0xf00000 && !facingLeft[p]) {
                        captured[p] = false;
                        loadUnitSlots( ctx, activeSprite.spriteId, 0x59 );
                        currentFrame.height = 0x376;
                        currentFrame.width = 0;
                        this.updateSprite(ctx);
                        break;
                    }
                }
                if (posY[p] > 0xf00000 && activeSprite.energy > 0) {
                    // The result comes from word 11 (byte 22) when values[0xa] is set and from
                    // word 4 (byte 8) otherwise. A zero word means no landing action, so the unit
                    // drops into state 0x37d instead.
                    short maxd = (short) (((layers[p + 3].header[layers[p + 3].offsets[4] + animCode[p] * 2 * layers[p + 3].lengths[4] + (currentFrame.values[0xa] != 0 ? 11 : 4) * 2 + 1]) << 8 & 0xff00)
                            | (layers[p + 3].header[layers[p + 3].offsets[4] + animCode[p] * 2 * layers[p + 3].lengths[4] + (currentFrame.values[0xa] != 0 ? 11 : 4) * 2]));
                    hoverIndex = 0xc;
                    popCard();
                    posY[p] = 0xf00000;
                    if (maxd != 0) {
                        loadUnitSlots( ctx, activeSprite.spriteId, maxd );
                    } else {
                        resetUnitAll( ctx );
                        loadUnitSlots( ctx, activeSprite.spriteId, 0xd );
                        this.updateSprites(ctx);
                        finishAction( ctx, p );
                        currentFrame.height = 0x37d;
                        currentFrame.width = 0;
                    }
                    this.updateSprite(ctx);
                    break;
                } else if ((activeSprite.status & 4) == 0) {
                    // Word 15 (byte 30) is the limit that chainCount is checked against below.
                    short maxx = (short) (((layers[p + 3].header[layers[p + 3].offsets[4] + animCode[p] * 2 * layers[p + 3].lengths[4] + 30 + 1]) << 8 & 0xff00) | (layers[p + 3].header[layers[p + 3].offsets[4] + animCode[p] * 2 * layers[p + 3].lengths[4] + 30]));
                    if ((activeSprite.status & 2) != 0) {
                        currentFrame.height = 0x360;
                        currentFrame.width = 0;
                        if (maxx != 0 && (animCode[p] == 0 || animCode[p] == 3 || animCode[p] == 6)) {
                            if (activeSprite.kind != 0x2a) {
                                currentFrame.height = 0x372;
                                currentFrame.width = 0;
                                loadUnitSlots( ctx, activeSprite.spriteId, 0x2a );
                                this.updateSprites(ctx);
                                finishAction( ctx, p );
                            }
                            currentFrame.values[0xb] = 0;
                        }
                    } else if (chainCount[p] < maxx && (activeSprite.status & 0x200) != 0 && (animCode[p] == 0 || animCode[p] == 3 || animCode[p] == 6) && (inputFlags[p] & 0x4100) != 0) {
                        int oldAction = activeSprite.kind;
                        loadUnitSlots( ctx, activeSprite.spriteId, 0 );
                        // Alternates between actions 0x28 and 0x29. Slot 0 is loaded first so that
                        // the next load always differs from the current action.
                        loadUnitSlots( ctx, activeSprite.spriteId, oldAction == 0x29 ? 0x28 : 0x29 );
                        this.updateSprites(ctx);
                        finishAction( ctx, p );
                        chainCount[p]++;
                        currentFrame.values[0xb] = 1;
                        currentFrame.height = 0x372;
                        currentFrame.width = 0;
                    }
                }
                break;
            }
            case 0x374: {
                // State 0x374 only forwards to 0x36b.
                this.enterState( ctx, 0x36b );
                break;
            }
            case 0x375: {
                currentFrame.values[0xa] = 0;
                this.updateSprite(ctx);
                currentFrame.height = 0x376;
                currentFrame.width = 0;
                break;
            }
            case 0x376: {
                int p = currentFrame.values[0];
                int usePitch, pitch;
                // usePitch starts as the unit's current action and may be replaced below. pitch
                // keeps the original value for the 0x16 test.
                usePitch = pitch = units[p].payload.kind;
                if (pitch != 0x16 && posY[p] != 0xf00000) {
                    if (captured[p] && (posX[p] < previousPositions[p] - 0x200000 || posX[p] > previousPositions[p] + 0x200000)) {
                        int angl2 = computeDirection( previousPositions[p] - posX[p], posY[p] - targetY[p] ) * 360 / 512;
                        int step = (layers[p + 3].header[layers[p + 3].offsets[3] + layers[p + 3].lengths[3] * 0 + 0] << 16);
                        posX[p] += (sinTable[(angl2 + 90) % 360] * step / 65536);
                        posY[p] -= (sinTable[angl2 % 360] * step / 65536);
                        if (posX[p] < previousPositions[p]) {
                            int mask = ~0x10;
                            activeSprite.flags &= mask;
                        } else activeSprite.flags |= 0x10;
                    }
                    // Key bits are read relative to facing. 0x802 gives 0x24. Keys toward the
                    // facing side give 0x25, and keys away from it give 0x1f. With no direction
                    // held, the action cycles from 0x1e or 0x22 to 0x20, then to 0x21, then back
                    // to 0x1e.
                    if ((activeSprite.status & 0x200) != 0 && (unitFlags[p] & 0x4100) != 0 && (usePitch == 0x1e || usePitch == 0x20 || usePitch == 0x21)) {
                        if ((unitFlags[p] & 0x802) != 0) usePitch = 0x24;
                        else if ((unitFlags[p] & 0x208) != 0 && (activeSprite.flags & 0x10) != 0 || (unitFlags[p] & 0x84) != 0 && (activeSprite.flags & 0x10) == 0)
                            usePitch = 0x25;
                        else if ((unitFlags[p] & 0x208) != 0 && (activeSprite.flags & 0x10) == 0 || (unitFlags[p] & 0x84) != 0 && (activeSprite.flags & 0x10) != 0)
                            usePitch = 0x1f;
                        else {
                            if (usePitch == 0x1e || usePitch == 0x22) usePitch = 0x20;
                            else if (usePitch == 0x20) usePitch = 0x21;
                            else usePitch = 0x1e;
                        }
                        loadUnitSlots( ctx, activeSprite.spriteId, usePitch );
                    }
                    boolean fastFr;
                    // Actions 0x16, and actions 0x20 to 0x23, 0x26 and 0x27 while no wait is
                    // pending, call tryUnitAction with its last flag off and activeSlots ignored.
                    if (usePitch == 0x16 || ((usePitch == 0x22 || usePitch == 0x23 || usePitch == 0x27 || usePitch == 0x26 || usePitch == 0x20 || usePitch == 0x21) && currentFrame.end == 0))
                        fastFr = false;
                    else fastFr = true;
                    // A true result means tryUnitAction took over this tick, so the landing checks
                    // below are skipped.
                    if (this.tryUnitAction(ctx, !facingLeft[p], fastFr ? activeSlots[p] : false, false, fastFr)) {
                        break;
                    }
                }
                this.updateSprite(ctx);
                if ((activeSprite.status & 4) == 0) {
                    if ((activeSprite.status & 2) != 0 && posY[p] < 0xf00000) {
                        if (!activeSlots[p]) {
                            loadUnitSlots( ctx, activeSprite.spriteId, 0x59 );
                            this.updateSprites(ctx);
                            finishAction( ctx, p );
                        } else {
                            currentFrame.height = 0x360;
                            currentFrame.width = 0;
                        }
                    }
                    if (posY[p] > 0xf00000 && currentFrame.end == 0) {
                        posY[p] = 0xf00000;
                        facingLeft[p] = false;
                        currentFrame.height = 0x377;
                        currentFrame.width = 0;
                        this.enterState( ctx, currentFrame.height );
                    }
                }
                break;
            }
            case 0x377: {
                hoverIndex = 0xc;
                popCard();
                loadUnitSlots( ctx, activeSprite.spriteId, 0xd );
                // Same landing sequence as the follow-up branch of state 0x36c: clamp to the
                // floor, load action 0xd and go to state 0x37d.
                posY[currentFrame.values[0]] = 0xf00000;
                resetUnitAll( ctx );
                currentFrame.height = 0x37d;
                currentFrame.width = 0;
                this.enterState( ctx, currentFrame.height );
                break;
            }
            case 0x378: {
                posY[currentFrame.values[0]] = 0xf00000;
                currentFrame.height = 0x379;
                currentFrame.width = 0;
                this.enterState( ctx, currentFrame.height );
                break;
            }
            case 0x379: {
                int p = currentFrame.values[0];
                this.updateSprite(ctx);
                // While activeFlags is not positive, the unit stays in this state and recoveryTime
                // is held at 0.
                if (activeFlags[p] <= 0) {
                    recoveryTime[p] = 0;
                } else {
                    if ((activeSprite.status & 2) != 0) {
                        currentFrame.height = 0x37a;
                        currentFrame.width = 0;
                    }
                }
                break;
            }
            case 0x37a: {
                int p = currentFrame.values[0];
                int enemy = 1 - p;
                blockedTurns[p] = 0;
                posY[p] = 0xf00000;
                facingLeft[p] = false;
                // Recovery turns the unit toward the opponent. When both units share the same X,
                // facing is left as it is.
                if (activeFlags[p] > 0) {
                    resetUnitState( ctx );
                    if (posX[p] != posX[enemy]) {
                        if (posX[p] < posX[enemy]) activeSprite.flags &= 0xffffffef;
                        else activeSprite.flags |= 0x10;
                    }
                    loadUnitSlots( ctx, activeSprite.spriteId, 0x19 );
                    currentFrame.height = 0x37e;
                    currentFrame.width = 0;
                    this.enterState( ctx, currentFrame.height );
                }
                break;
            }
            case 0x37b: {
                int p = currentFrame.values[0];
                // key masks for stepping back and forward, depending on facing
                int backKeys;
                int forwardKeys;
                // With facing bit 0x10 set, the two masks swap.
                if ((activeSprite.flags & 0x10) == 0) {
                    backKeys = 0x84;
                    forwardKeys = 0x208;
                } else {
                    forwardKeys = 0x84;
                    backKeys = 0x208;
                }
                this.updateSprite(ctx);
                if (!this.tryUnitAction(ctx, false, false, false, activeSprite.kind != 0x52 && activeSprite.kind != 0x53)) {
                    // posY at or above maxHeight marks action 0x52 as finished by setting flags
                    // bit 2.
                    if (activeSprite.kind == 0x52 && posY[p] <= maxHeight[p]) {
                        activeSprite.status |= 2;
                    }
                    if (activeSprite.kind == 0x53) {
                        if (posY[p] > 0xf00000) {
                            currentFrame.height = 0x377;
                            currentFrame.width = 0;
                            break;
                        }
                    }
                    // && binds tighter than ||. Actions 6 and 8 need forward keys and become
                    // action 2. Actions 7 and 9 need back keys and become action 3. Neither
                    // applies while both units share the same X.
                    if (((activeSprite.kind == 6 || activeSprite.kind == 8) && (inputFlags[p] & forwardKeys) != 0 || (activeSprite.kind == 7 || activeSprite.kind == 9) && (inputFlags[p] & backKeys) != 0) && posX[p] != posX[1 - p]) {
                        loadUnitSlots( ctx, activeSprite.spriteId, activeSprite.kind == 6 || activeSprite.kind == 8 ? 2 : 3 );
                        this.updateSprites(ctx);
                        hoverIndex = 0xf;
                        popCard();
                        currentFrame.height = 0x381;
                        currentFrame.width = 0;
                    } else if ((activeSprite.status & 2) != 0) {
                        if (activeSprite.kind == 0x52) {
                            facingLeft[p] = activeSlots[p];
                        }
                        currentFrame.height = 0x360;
                        currentFrame.width = 0;
                    }
                }
                break;
            }
            case 0x37c: {
                int p = currentFrame.values[0];
                this.updateSprite(ctx);
                // A true result ends the tick with nothing else to do.
                if (this.tryUnitAction(ctx, !facingLeft[p], true, true, true)) {

                } else if ((activeSprite.status & 2) != 0 || (unitFlags[p] & 0x28c) != 0) {
                    currentFrame.height = 0x360;
                    currentFrame.width = 0;
                    this.enterState( ctx, currentFrame.height );
                }
                break;
            }
            case 0x37d: {
                int p = currentFrame.values[0];
                int flags = unitFlags[p];
                this.updateSprite(ctx);
                if (this.tryUnitAction(ctx, false, true, true, true)) {

                } else if ((flags & 0x21) == 0) {
                    currentFrame.height = 0x37c;
                    currentFrame.width = 0;
                    this.enterState( ctx, currentFrame.height );
                    break;
                } else if ((activeSprite.status & 2) != 0 || flags == 4 || flags == 0x80 || flags == 8 || flags == 0x200) {
                    currentFrame.height = 0x360;
                    currentFrame.width = 0;
                    this.enterState( ctx, currentFrame.height );
                }
                break;
            }
            case 0x37e: {
                this.updateSprite(ctx);
                if (this.tryUnitAction(ctx, false, false, false, false)) {

                } else if ((activeSprite.status & 2) != 0) {
                    currentFrame.height = 0x360;
                    currentFrame.width = 0;
                }
                break;
            }
            default:
                break;
        }
    }
}
