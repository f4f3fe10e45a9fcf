package app.battle;

/**
 * Per-unit state lives in static arrays indexed by side 0 or 1 and is shared by every instance.
 * Positions are 16.16 fixed point, as the >> 16 and << 16 conversions show.
 */
public abstract class SceneRenderer {
    public OffscreenBuffer renderer;

    PacLoader dataTable;

    PacLoader[] layers;

    UnitState[] sprites;

    static PackEntry[] units;

    static PackEntry currentFrame;

    static UnitState activeSprite;

    static byte mode2;

    static int count;

    static int timer;

    static int pageIndex;

    static int gameMode;

    static int delay;

    static int counter;

    static int bankLow;

    static int hoverIndex;

    static int frameCounter;

    static int pendingAction2;

    static int inputFlags2;

    static int originX;

    static boolean stateFlag;

    static int[][] mGrid;

    static int[] activeFlags;

    static int[] actedFlags;

    static int[] chargeCounts;

    static int[] idleTimers;

    static int[] extraValues;

    static int[] cooldowns;

    static int[] cooldowns2;

    static int[] unitFlags;

    static int[] statusFlags;

    static int[] posX;

    static int[] posY;

    static int[] attackBonus;

    static int[] alternateSpeed;

    static int[] inputFlags;

    static int[] readyFlags;

    static int[] animCode;

    static int[] hitPoints2;

    static int[] maxHitPoints;

    static int[] previousPositions;

    static int[] previousEnergy;

    static int[] hitCount;

    static int[] aiWeights;

    static boolean[] spriteVisible;

    static boolean[] activeSlots;

    static boolean[] facingLeft;

    static boolean[] captured;

    private boolean tryUnitAction(AppState ctx, boolean allowItem, boolean allowSkill, boolean checkFacing,
            boolean allowOrder) {
        // values[0] must be 0 or 1. b is the other side, and every per-unit array here is indexed
        // by these two values.
        int a = SceneRenderer.currentFrame.values[0];
        int b = 1 - a;
        int r2 = SceneRenderer.mGrid[a][0];
        int r3 = SceneRenderer.mGrid[a][1];

        // Nothing is tried while the opposing side's activeFlags is zero or negative.
        if (SceneRenderer.activeFlags[b] <= 0) {
            return false;
        }

        // While the opponent is in states 911 to 915, facing is left unchanged even if the caller
        // asked for it.
        if (SceneRenderer.units[b].height >= 911 && SceneRenderer.units[b].height <= 915) {
            checkFacing = false;
        }

        if (checkFacing) {
            // The width byte at index 3 of the unit's layer record is halved before the shift, so
            // odd widths round down: 25 gives 12 << 16. Positions are 16.16, so 31391744 below is
            // 479 << 16.
            int halfWidth = this.layers[a + 3].header[this.layers[a + 3].offsets[3]
                    + this.layers[a + 3].lengths[3] * 0 + 3] / 2 << 16;
            int leftEdge = SceneRenderer.originX;
            int rightEdge = SceneRenderer.originX + 31391744;
            // Only one edge is tested. With unit flag 0x10 set, the left test passes and only the
            // right edge matters. With it clear, only the left edge matters.
            if (SceneRenderer.posX[a] > leftEdge + halfWidth
                    || (SceneRenderer.units[a].payload.flags & 0x10) != 0) {
                if (SceneRenderer.posX[a] < rightEdge - halfWidth
                        || (SceneRenderer.units[a].payload.flags & 0x10) == 0) {
                    // Whole pixels are compared so facing does not flip while both units share a
                    // pixel column.
                    if (SceneRenderer.posX[a] >> 16 != SceneRenderer.posX[b] >> 16) {
                        if (SceneRenderer.posX[a] > SceneRenderer.posX[b]) {
                            SceneRenderer.activeSprite.flags |= 0x10;
                        } else {
                            SceneRenderer.activeSprite.flags &= ~0x10;
                        }
                    }
                }
            }
        }

        int action = classifyAction(ctx, a);
        int[] acted = SceneRenderer.actedFlags;
        // Action numbers must stay below 32. Java masks int shift counts to five bits, so 32 would
        // set bit 0 again.
        acted[a] |= 1 << action;
        int r6;

        if (allowSkill) {
            // The state 897 test stops actions 18 and 19 from restarting while that state already
            // runs.
            if ((action == 18 || action == 19) && SceneRenderer.units[a].height != 897) {
                resetUnitAll(ctx);
                SceneRenderer.chargeCounts[a] = 0;
                // posY is forced to 0xf00000 when the slot is inactive, so every later posY test
                // treats the unit as being at that value.
                if (!SceneRenderer.activeSlots[a]) {
                    SceneRenderer.posY[a] = 0xf00000;
                }
                loadUnitSlots(ctx, SceneRenderer.activeSprite.spriteId, action == 18 ? 2 : 3);
                SceneRenderer.hoverIndex = 15;
                popCard();
                SceneRenderer.currentFrame.height = 897;
                SceneRenderer.currentFrame.width = 0;
                SceneRenderer.inputFlags[a] = 0;
                resetSlot(a);
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }

            if (action == 15 || action == 16) {
                resetUnitAll(ctx);
                SceneRenderer.chargeCounts[a] = 0;
                if (!SceneRenderer.activeSlots[a]) {
                    SceneRenderer.posY[a] = 0xf00000;
                }
                // Because of the reset above, an inactive slot always takes slot 6 or 7 here.
                if (SceneRenderer.posY[a] != 0xf00000) {
                    loadUnitSlots(ctx, SceneRenderer.activeSprite.spriteId, action == 15 ? 8 : 9);
                } else {
                    loadUnitSlots(ctx, SceneRenderer.activeSprite.spriteId, action == 15 ? 6 : 7);
                }
                SceneRenderer.inputFlags[a] = 0;
                resetSlot(a);
                SceneRenderer.currentFrame.height = 891;
                SceneRenderer.currentFrame.width = 0;
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }

            if (SceneRenderer.activeSlots[a]) {
                // The 981 test runs before the 980 test and needs posY off 0xf00000, so a unit
                // matching both gets 981. The exact compares with 32770 (0x8002) and 32769
                // (0x8001) fail if unitFlags has any extra bit.
                if (SceneRenderer.posY[a] != 0xf00000
                        && (((r2 & 2) == 2 || (r2 & 0x800) == 2048)
                                && ((r3 & 2) == 2 || (r3 & 0x800) == 2048)
                                && !SceneRenderer.spriteVisible[a]
                            || SceneRenderer.unitFlags[a] == 32770
                                && SceneRenderer.spriteVisible[a])) {
                    SceneRenderer.currentFrame.height = 981;
                    SceneRenderer.currentFrame.width = 0;
                    dispatchKind(ctx, SceneRenderer.currentFrame.height);
                    return true;
                }

                if (((r2 & 1) == 1 || (r2 & 0x20) == 32)
                        && ((r3 & 1) == 1 || (r3 & 0x20) == 32)
                        && !SceneRenderer.spriteVisible[a]
                        || SceneRenderer.unitFlags[a] == 32769
                            && SceneRenderer.spriteVisible[a]) {
                    SceneRenderer.currentFrame.height = 980;
                    SceneRenderer.currentFrame.width = 0;
                    dispatchKind(ctx, SceneRenderer.currentFrame.height);
                    return true;
                }
            }
        }

        if (allowOrder) {
            if (action == 22) {
                // The slot for action 22 is read from byte 16 of the unit's layer record.
                loadUnitSlots(ctx, SceneRenderer.activeSprite.spriteId,
                                this.layers[a + 3].header[this.layers[a + 3].offsets[3]
                                                + this.layers[a + 3].lengths[3] * 0 + 16]);
                updateSprites(ctx);
                finishAction(ctx, a);
                SceneRenderer.currentFrame.height = 894;
                SceneRenderer.currentFrame.width = 0;
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }

            // At full hit points, action 5 falls through to the later checks instead of returning.
            if (action == 5 && SceneRenderer.hitPoints2[a] < SceneRenderer.maxHitPoints[a]) {
                SceneRenderer.currentFrame.height = 901;
                SceneRenderer.currentFrame.width = 0;
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }

            if (action == 6) {
                SceneRenderer.animCode[a] = 18;
                SceneRenderer.currentFrame.height = 880;
                SceneRenderer.currentFrame.width = 0;
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }

            if (action == 7) {
                SceneRenderer.animCode[a] = 19;
                SceneRenderer.currentFrame.height = 880;
                SceneRenderer.currentFrame.width = 0;
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }

            if ((action > 0 && action <= 4) || action == 23) {
                // Unlike the edge check above, this compares full 16.16 positions, so any
                // sub-pixel difference turns the sprite.
                if (SceneRenderer.posX[a] != SceneRenderer.posX[b]) {
                    if (SceneRenderer.posX[a] > SceneRenderer.posX[b]) {
                        SceneRenderer.activeSprite.flags |= 0x10;
                    } else {
                        SceneRenderer.activeSprite.flags &= ~0x10;
                    }
                }

                SceneRenderer.currentFrame.height = 880;
                SceneRenderer.currentFrame.width = 0;
                if (action == 1) {
                    if (SceneRenderer.posY[a] == 0xf00000) {
                        SceneRenderer.animCode[a] = 0;
                    } else {
                        if (SceneRenderer.facingLeft[a]) {
                            SceneRenderer.animCode[a] = 6;
                        } else {
                            SceneRenderer.animCode[a] = 3;
                        }
                    }
                } else if (action == 2) {
                    if (SceneRenderer.posY[a] == 0xf00000) {
                        SceneRenderer.animCode[a] = 1;
                    } else {
                        if (SceneRenderer.facingLeft[a]) {
                            SceneRenderer.animCode[a] = 7;
                        } else {
                            SceneRenderer.animCode[a] = 4;
                        }
                    }
                } else if (action == 3) {
                    if (SceneRenderer.posY[a] == 0xf00000) {
                        SceneRenderer.animCode[a] = 2;
                    } else {
                        if (SceneRenderer.facingLeft[a]) {
                            SceneRenderer.animCode[a] = 8;
                        } else {
                            SceneRenderer.animCode[a] = 5;
                        }
                    }
                } else if (action == 4) {
                    if (SceneRenderer.posY[a] == 0xf00000) {
                        SceneRenderer.animCode[a] = 14;
                    } else {
                        if (SceneRenderer.facingLeft[a]) {
                            SceneRenderer.animCode[a] = 15;
                        } else {
                            SceneRenderer.animCode[a] = 14;
                        }
                    }
                } else if (action == 23) {
                    if (SceneRenderer.posY[a] == 0xf00000) {
                        SceneRenderer.animCode[a] = 16;
                    } else {
                        SceneRenderer.animCode[a] = 17;
                    }
                }

                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }

            if (action == 9) {
                if (SceneRenderer.posY[a] != 0xf00000 && !SceneRenderer.facingLeft[a]) {
                    SceneRenderer.animCode[a] = 12;
                } else {
                    SceneRenderer.animCode[a] = 11;
                }

                SceneRenderer.currentFrame.height = 923;
                SceneRenderer.currentFrame.width = 0;
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }

            if (action == 8) {
                if (SceneRenderer.posY[a] != 0xf00000 && !SceneRenderer.facingLeft[a]) {
                    SceneRenderer.animCode[a] = 10;
                } else {
                    SceneRenderer.animCode[a] = 9;
                }
                SceneRenderer.currentFrame.height = 923;
                SceneRenderer.currentFrame.width = 0;
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }

            // readyFlags[a] stays 1 after either attack branch, so neither branch repeats until it
            // is cleared.
            if (SceneRenderer.readyFlags[a] == 0
                    && (action == 11 || action == 17 || action == 13)) {
                if (SceneRenderer.posX[a] != SceneRenderer.posX[b]
                        && (SceneRenderer.facingLeft[a] || SceneRenderer.posY[a] == 0xf00000)) {
                    if (SceneRenderer.posX[a] > SceneRenderer.posX[b]) {
                        SceneRenderer.activeSprite.flags |= 0x10;
                    } else {
                        SceneRenderer.activeSprite.flags &= ~0x10;
                    }
                }
                SceneRenderer.hoverIndex = 2;
                popCard();
                SceneRenderer.readyFlags[a] = 1;
                SceneRenderer.cooldowns2[a] = 6;
                SceneRenderer.cooldowns[a] = 0;
                SceneRenderer.alternateSpeed[a] = 13;
                SceneRenderer.attackBonus[a] = 0;
                SceneRenderer.animCode[a] = 0;
                SceneRenderer.captured[a] = false;
                if (SceneRenderer.posY[a] != 0xf00000 && !SceneRenderer.facingLeft[a]) {
                    r6 = 35;
                    SceneRenderer.currentFrame.height = 886;
                    SceneRenderer.currentFrame.width = 0;
                    if (action == 17) {
                        r6 = 38;
                    } else {
                        if (action == 13) {
                            r6 = 39;
                        }
                    }
                } else {
                    SceneRenderer.currentFrame.height = 878;
                    SceneRenderer.currentFrame.width = 0;
                    r6 = 31;
                    // Kinds 6 and 8 always use slot 29 on this path, whichever of 11, 17 or 13 was
                    // chosen.
                    if (SceneRenderer.activeSprite.kind == 6
                            || SceneRenderer.activeSprite.kind == 8) {
                        r6 = 29;
                    } else if (action == 17) {
                        r6 = 36;
                    } else if (action == 13) {
                        r6 = 37;
                    }
                }
                loadUnitSlots(ctx, SceneRenderer.activeSprite.spriteId, r6);
                // The selection index is 150 for side 0 and 154 for side 1.
                setSelection(ctx, (a * 4) + 150);
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }

            if (action == 12 && SceneRenderer.readyFlags[a] == 0) {
                SceneRenderer.hoverIndex = 2;
                popCard();
                SceneRenderer.readyFlags[a] = 1;
                SceneRenderer.cooldowns2[a] = 6;
                SceneRenderer.cooldowns[a] = 0;
                SceneRenderer.alternateSpeed[a] = 13;
                SceneRenderer.attackBonus[a] = 0;
                SceneRenderer.animCode[a] = 0;
                SceneRenderer.captured[a] = false;
                if (SceneRenderer.activeSprite.kind == 8) {
                    r6 = 29;
                } else if (SceneRenderer.activeSprite.kind == 6) {
                    r6 = 29;
                    SceneRenderer.currentFrame.height = 878;
                    SceneRenderer.currentFrame.width = 0;
                } else if (SceneRenderer.posY[a] != 0xf00000 && !SceneRenderer.facingLeft[a]) {
                    r6 = 34;
                    SceneRenderer.currentFrame.height = 886;
                    SceneRenderer.currentFrame.width = 0;
                } else {
                    if (SceneRenderer.posX[a] != SceneRenderer.posX[b]) {
                        if (SceneRenderer.posX[a] > SceneRenderer.posX[b]) {
                            SceneRenderer.activeSprite.flags |= 0x10;
                        } else {
                            SceneRenderer.activeSprite.flags &= ~0x10;
                        }
                    }
                    SceneRenderer.currentFrame.height = 878;
                    SceneRenderer.currentFrame.width = 0;
                    r6 = 30;
                }
                SceneRenderer.previousPositions[a] = SceneRenderer.posX[b];
                SceneRenderer.previousEnergy[a] = SceneRenderer.posY[b];
                loadUnitSlots(ctx, SceneRenderer.activeSprite.spriteId, r6);
                updateSprites(ctx);
                finishAction(ctx, a);
                setSelection(ctx, (a * 4) + 150);
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }
        }

        if (allowItem) {
            // A depth within ±131072 is within ±2 in 16.16. This path sets state 864 without
            // calling dispatchKind.
            if (SceneRenderer.posY[a] != 0xf00000
                    && Math.abs(SceneRenderer.activeSprite.depth) < 131072
                    && (SceneRenderer.inputFlags[a] == 1
                            || SceneRenderer.inputFlags[a] == 32)
                    && SceneRenderer.activeSprite.kind >= 10
                    && SceneRenderer.activeSprite.kind <= 12
                    && SceneRenderer.activeSlots[a]) {
                SceneRenderer.facingLeft[a] = true;
                resetUnitAll(ctx);
                SceneRenderer.currentFrame.height = 864;
                SceneRenderer.currentFrame.width = 0;
                return true;
            }

            // posY must be at least data[4] whole units below 0xf00000. Example: data 8 requires
            // posY <= 0xf00000 - 0x80000 = 0xe80000.
            if (SceneRenderer.posY[a] <= 0xf00000
                    - (this.layers[a + 3].header[this.layers[a + 3].offsets[3]
                            + this.layers[a + 3].lengths[3] * 0 + 4] << 16)
                    && ((SceneRenderer.inputFlags[a] & 1) == 1
                            || (SceneRenderer.inputFlags[a] & 32) == 32
                            || (SceneRenderer.inputFlags[a] & 16) == 16
                            || (SceneRenderer.inputFlags[a] & 64) == 64)
                    && SceneRenderer.activeSprite.kind <= 12
                    && (SceneRenderer.activeSprite.kind < 16
                            || SceneRenderer.activeSprite.kind > 18)
                    && !SceneRenderer.activeSlots[a]) {
                // Bits 72 and 20 pick slot 17 or 18, and facing bit 16 swaps which one; slot 16 is
                // used only when neither group is set.
                if ((SceneRenderer.unitFlags[a] & 72) != 0) {
                    if ((SceneRenderer.activeSprite.flags & 16) != 0) {
                        r6 = 18;
                    } else {
                        r6 = 17;
                    }
                } else if ((SceneRenderer.unitFlags[a] & 20) != 0) {
                    if ((SceneRenderer.activeSprite.flags & 16) != 0) {
                        r6 = 17;
                    } else {
                        r6 = 18;
                    }
                } else {
                    r6 = 16;
                }
            } else {
                r6 = 0;
                // In state 886 no slot is chosen and r6 stays 0. The tests run in order: (x & 9)
                // == 9 needs both bits 1 and 8, and a value passing both the 9 and the 5 test
                // takes the first.
                if (SceneRenderer.currentFrame.height != 886) {
                    if ((SceneRenderer.unitFlags[a] & 9) == 9
                            || (SceneRenderer.unitFlags[a] & 64) != 0) {
                        if ((SceneRenderer.activeSprite.flags & 16) != 0) {
                            r6 = 12;
                        } else {
                            r6 = 11;
                        }
                    } else if ((SceneRenderer.unitFlags[a] & 5) == 5
                            || (SceneRenderer.unitFlags[a] & 16) != 0) {
                        if ((SceneRenderer.activeSprite.flags & 16) != 0) {
                            r6 = 11;
                        } else {
                            r6 = 12;
                        }
                    } else if ((SceneRenderer.unitFlags[a] & 33) != 0) {
                        r6 = 10;
                    }
                }
            }

            // r6 0 means no item action, and control falls through to the counter check.
            if (r6 != 0) {
                loadUnitSlots(ctx, SceneRenderer.activeSprite.spriteId, r6);
                updateSprites(ctx);
                finishAction(ctx, a);
                resetUnitAll(ctx);
                SceneRenderer.captured[a] = false;
                SceneRenderer.idleTimers[a] = 0;
                SceneRenderer.currentFrame.height = 885;
                SceneRenderer.currentFrame.width = 0;
                dispatchKind(ctx, SceneRenderer.currentFrame.height);
                return true;
            }
        }

        int targetKind = SceneRenderer.activeSprite.kind;
        // Exactly one of two unitFlags groups must be held. 1172 is bits 4, 16, 128 and 1024, and
        // counts only while a is at or left of b. 4680 is bits 8, 64, 512 and 4096, and counts
        // only while a is at or right of b. Holding both groups or neither never matches.
        if ((SceneRenderer.readyFlags[b] != 0 || SceneRenderer.hitCount[b] != 0)
                && SceneRenderer.readyFlags[a] == 0
                && (SceneRenderer.activeSprite.flags & 16) != (SceneRenderer.units[b].payload.flags & 16)
                && targetKind != 2 && targetKind != 3 && targetKind != 6
                && targetKind != 82 && targetKind != 83
                && targetKind != 8 && targetKind != 7 && targetKind != 9
                && (SceneRenderer.statusFlags[b] & 2) == 0
                && ((SceneRenderer.unitFlags[a] & 1172) != 0
                        && (SceneRenderer.unitFlags[a] & 4680) == 0
                        && SceneRenderer.posX[a] <= SceneRenderer.posX[b]
                    || (SceneRenderer.unitFlags[a] & 4680) != 0
                        && (SceneRenderer.unitFlags[a] & 1172) == 0
                        && SceneRenderer.posX[a] >= SceneRenderer.posX[b])) {
            // If the frame is already in 908, the branch still returns true but does not dispatch
            // again.
            if (SceneRenderer.currentFrame.height != 908) {
                if (getCount() == 0) {
                    switch (SceneRenderer.bankLow) {
                        case 0:
                            r6 = 2;
                            break;
                        case 1:
                        case 2:
                            r6 = 0;
                            if (SceneRenderer.pendingAction2 == 0 && isRestrictedPair()
                                    && shouldRetreat(a)) {
                                r6 = 1;
                            }
                            break;
                        case 3:
                            r6 = 2;
                            break;
                        default:
                            r6 = 0;
                            // nextRandom is drawn only when pendingAction2 is 0, because && stops
                            // early. Reordering these terms changes how many random numbers a turn
                            // consumes. The table value works as a percent chance: 30 passes on
                            // rolls 0 to 29.
                            if (SceneRenderer.pendingAction2 == 0 && this.dataTable.header[this.dataTable.offsets[3]
                                                    + this.dataTable.lengths[3] * 19
                                                    + SceneRenderer.aiWeights[1]] > (int) (nextRandom(ctx) % 100L) && isRestrictedPair()
                                    && shouldRetreat(a)) {
                                r6 = 1;
                            }
                            break;
                    }
                } else {
                    r6 = 0;
                    // This is the same roll, but it is skipped when gameMode is 8, so no random
                    // number is consumed in that mode.
                    if (SceneRenderer.gameMode != 8 && this.dataTable.header[this.dataTable.offsets[3]
                                    + this.dataTable.lengths[3] * 19 + SceneRenderer.aiWeights[1]] > (int) (nextRandom(ctx) % 100L) && isRestrictedPair()
                            && shouldRetreat(a)) {
                        r6 = 1;
                    }
                }
                
                // r6 2 (bankLow 0 or 3) neither dispatches nor retreats, yet the action is still
                // reported as handled by the return below.
                if (r6 == 0) {
                    SceneRenderer.currentFrame.height = 908;
                    SceneRenderer.currentFrame.width = 0;
                    dispatchKind(ctx, SceneRenderer.currentFrame.height);
                } else if (r6 == 1) {
                    // This clears unitFlags[1] and sets both units to 430, whichever side a is.
                    SceneRenderer.inputFlags2 |= 2;
                    SceneRenderer.unitFlags[1] = 0;
                    SceneRenderer.units[0].height = 430;
                    SceneRenderer.units[1].height = 430;
                    SceneRenderer.hoverIndex = 9;
                    popCard();
                    return true;
                }
            }
            return true;
        }

        return false;
    }

    private void computeMotion(UnitState ns) {
        int frameIdx = ns.frame + 1;
        // All motion fields are zeroed first, so a frame without motion data leaves the unit
        // still.
        ns.alphaStep = 0;
        ns.scaleStep = 0;
        ns.fineXStep = 0;
        ns.fineYStep = 0;
        ns.fineOriginXStep = 0;
        ns.fineOriginYStep = 0;
        // waitStart > 0 guards the divisions below.
        if (ns != null && ns.params[2] != 0 && ns.waitStart > 0) {
            // frameIdx is the next frame and wraps to 0 after the last one.
            if (frameIdx >= ns.frameCount) {
                frameIdx = 0;
            }
            // Clearing bits 12 to 19 gives the layer index: spriteId 0x3005 uses layer 5.
            int slotIndex = ns.spriteId & ~0xff000;
            // Little-endian offset table entry points at the frame record.
            int cursoroffset = (ns.dataOffset + (frameIdx << 1));
            // Each frame has a two-byte little-endian offset at dataOffset + frameIdx*2, counted
            // from the end of the offset table. Example: dataOffset 100, frameCount 4, frameIdx 1
            // reads bytes 102 and 103; if they hold 16, the record starts at 16 + 108 = 124.
            cursoroffset = ((this.layers[slotIndex].getBlock(3)[cursoroffset + 1] & 0xff)
                    << 8
                    | this.layers[slotIndex].getBlock(3)[cursoroffset]
                            & 0xff)
                    + (ns.dataOffset + (ns.frameCount
                            << 1));
            byte flags = this.layers[slotIndex].getBlock(3)[cursoroffset++];
            // Flag 0x20 adds one byte, and two more bytes are always skipped before the optional
            // sections.
            cursoroffset += ((flags & 0x20) != 0 ? 1 : 0);
            cursoroffset += 2;
            if ((flags & 1) != 0) {
                short endX = (short)
                        ((this.layers[slotIndex].getBlock(3)[cursoroffset + 1] & 0xff)
                                << 8
                                | this.layers[slotIndex].getBlock(3)[cursoroffset] & 0xff);
                cursoroffset += 2;
                short endY = (short)
                        ((this.layers[slotIndex].getBlock(3)[cursoroffset + 1] & 0xff)
                                << 8
                                | this.layers[slotIndex].getBlock(3)[cursoroffset] & 0xff);
                cursoroffset += 2;
                // Velocities are in 1/128 units, and integer division truncates. Moving originX 0 to
                // 3 over 5 steps gives 384/5 = 76, which reaches 380 after five steps.
                ns.fineOriginXStep = (endX * 128 - ns.originX * 128) / ns.waitStart;
                ns.fineOriginYStep = (endY * 128 - ns.originY * 128) / ns.waitStart;
                ns.fineOriginX = ns.originX * 128;
                ns.fineOriginY = ns.originY * 128;
            } else {
                // Without flag 1 the target tile is 0,0.
                ns.fineOriginXStep = (0 - ns.originX * 128) / ns.waitStart;
                ns.fineOriginYStep = (0 - ns.originY * 128) / ns.waitStart;
                ns.fineOriginX = ns.originX * 128;
                ns.fineOriginY = ns.originY * 128;
            }
            // Skip optional sections that do not affect motion.
            if ((flags & 2) != 0) {
                cursoroffset += 2;
            }
            if ((flags & 8) != 0) {
                cursoroffset++;
            }
            if ((flags & 4) != 0) {
                byte extraFlags = this.layers[slotIndex].getBlock(3)[cursoroffset++];
                if ((extraFlags & 1) != 0) {
                    cursoroffset += 4;
                }
                if ((extraFlags & 2) != 0) {
                    cursoroffset += 4;
                }
                if ((extraFlags & 4) != 0) {
                    cursoroffset += 4;
                }
                if ((extraFlags & 8) != 0) {
                    cursoroffset += 4;
                }
            }
            if ((flags & 16) != 0) {
                cursoroffset++;
                for (int i = 0; i < ns.entryCount; i++) {
                    byte pointFlags = this.layers[slotIndex].getBlock(3)[cursoroffset++];
                    if ((pointFlags & 128) != 0) {
                        cursoroffset += 8;
                    } else {
                        cursoroffset += 4;
                    }
                }
            }
            if ((flags & 64) != 0) {
                cursoroffset += 2;
                cursoroffset += 4;
            }
            if ((flags & 128) != 0) {
                // The block holds tx, ta, ty and tz at byte offsets 0, 2, 4 and 6. The cursor is
                // not advanced because nothing is read after this block.
                short tx = (short) ((this.layers[slotIndex].getBlock(3)[cursoroffset + 1] & 0xff) << 8
                        | this.layers[slotIndex].getBlock(3)[cursoroffset] & 0xff);
                int startX = ns.alphaLevel;
                short ta = (short) ((this.layers[slotIndex].getBlock(3)[cursoroffset + 3] & 0xff) << 8
                        | this.layers[slotIndex].getBlock(3)[cursoroffset + 2] & 0xff);
                short ty = (short) ((this.layers[slotIndex].getBlock(3)[cursoroffset + 5] & 0xff) << 8
                        | this.layers[slotIndex].getBlock(3)[cursoroffset + 4] & 0xff);
                int startY = ns.scaleX;
                short tz = (short) ((this.layers[slotIndex].getBlock(3)[cursoroffset + 7] & 0xff) << 8
                        | this.layers[slotIndex].getBlock(3)[cursoroffset + 6] & 0xff);
                int startZ = ns.scaleY;
                ns.fineX = ns.scaleX * 128;
                ns.fineY = ns.scaleY * 128;

                // alphaStep stays in raw units while fineXStep and fineYStep use 1/128 units. They
                // come from scaleX and scaleY. Only the low byte of ta counts: ta 0x0140 gives
                // an alpha target of 255 - 64 = 191.
                ns.alphaStep = (tx - startX) / ns.waitStart;
                ns.fineXStep = (ty * 128 - startY * 128) / ns.waitStart;
                ns.fineYStep = (tz * 128 - startZ * 128) / ns.waitStart;
                ns.scaleStep = (255 - (ta & 0xff) - ns.scale) / ns.waitStart;
            } else {
                int startX = ns.alphaLevel;
                int startY = ns.scaleX;
                int startZ = ns.scaleY;
                ns.fineX = ns.scaleX * 128;
                ns.fineY = ns.scaleY * 128;
                // With no 0x80 block, the targets are X 0, Y and Z 12800 (100 in 1/128 units), and
                // alpha 255.
                ns.alphaStep = (0 -
                        startX) / ns.waitStart;
                ns.fineXStep = (12800 -
                        startY * 128) / ns.waitStart;
                ns.fineYStep = (12800 -
                        startZ * 128) / ns.waitStart;
                ns.scaleStep = (255 -
                        ns.scale) / ns.waitStart;
            }
        }
    }

}
