package app.battle;

/**
 * Battle state is static and indexed by unit slot. Per-slot arrays need at least idx + 1 entries,
 * mGrid rows need four entries and hitBoxes rows three.
 */
public abstract class SceneRenderer {

    static int[]         hitPoints2;
    static int[]         unitFlags;
    static int[]         statusFlags;
    static int[]         effectFlagsB;
    static int[]         inputFlags;
    static UnitState     activeSprite;

    static int           gameMode;

    static boolean[]     exhausted;
    static boolean       done;

    public  OffscreenBuffer renderer;

    static int[]         unitKinds;
    static boolean       attackPending;
    static byte[]        outBuffer;

    static int           activeMask;
    static int           shieldFlags;
    static int[]         blockedTurns;
    static int[]         chargeCounts;
    static boolean[]     spriteVisible;
    static int[]         posY;
    static int           autoFill;
    static boolean       comboPending;
    static int           frameCounter;
    static int[]         airTime;
    static int           turnIndex;
    static int[][]       mGrid;
    static int[][]       hitBoxes;
    static int           wallLayer;
    static int[]         aiWeights;
    static int[]         costs;
    static int[]         blockTimer;
    PacLoader            dataTable;

    private static boolean restoreSavedBuffer(AppState ctx) {
        boolean restored = false;
        // Acts only when done is set and no attack is pending, and flips that state to pending. A
        // second call returns false until done is set and attackPending cleared again. Only
        // gameMode 8 at stage 1 also queues outBuffer for the Bluetooth thread.
        if (done && !attackPending) {
            done = false;
            attackPending = true;
            comboPending = false;
            if (gameMode == 8 && ctx.viewWidth == 1) {
                BluetoothIoThread bt = BluetoothIoThread.getInstance();
                byte[] frame = outBuffer;
                // writeBuffer stays null while lastData is overwritten. It is set again, together
                // with writePending, only after the full copy.
                bt.writeBuffer = null;
                if (bt.lastData == null) {
                    bt.lastData = new byte[90];
                }
                // The copy needs outBuffer to be no longer than lastData. A 90-byte lastData made
                // here takes at most 90 bytes, and a longer frame throws
                // ArrayIndexOutOfBoundsException.
                System.arraycopy(frame, 0, bt.lastData, 0, frame.length);
                bt.writeBuffer = bt.lastData;
                bt.writePending = true;
            }
            restored = true;
        }
        return restored;
    }

    // ---------------------------------------------------------------------------------
    // Picks the action code for the unit at idx from its flags, hit points and thresholds.
    // ---------------------------------------------------------------------------------
    private int classifyAction(AppState ctx, int idx) {
        // Worked values: threshold1 is 100, or 50 for kinds 3 and 5. threshold2 is 200, or 100 for
        // kinds 4 and 5. A slot in activeMask adds 100, so kind 5 in the mask needs 150 and 200.
        int threshold1 = 100;
        int threshold2 = 200;
        int threshold3 = 0;
        int threshold4 = 0;

        // Levels 40-88 require 100 hit points for the thresholds that are 0 otherwise
        if (activeSprite.level >= 40 && activeSprite.level < 89) {
            threshold3 = 100;
            threshold4 = 100;
        }

        if (unitKinds[idx] == 3 || unitKinds[idx] == 5) {
            threshold1 = 50;
        }
        if (unitKinds[idx] == 4 || unitKinds[idx] == 5) {
            threshold2 = 100;
        }
        // Units set in the active mask need 100 more for both thresholds
        if ((activeMask & (1 << idx)) != 0) {
            threshold1 += 100;
            threshold2 += 100;
        }

        // Returns 0 before any side effect: exhausted, chargeCounts and the slot stay untouched.
        if (autoFill == 0) {
            return 0;
        }

        // The side masks swap with the facing bit.
        int sideAIndexA, sideAMaskA, sideAIndexB, sideAMaskB;
        int sideBIndexA, sideBMaskA, sideBIndexB, sideBMaskB;
        if ((activeSprite.flags & 0x10) == 0) {
            sideAIndexA = 8;     sideAMaskA = 512;   sideAIndexB = 64;    sideAMaskB = 4096;
            sideBIndexA = 4;     sideBMaskA = 128;   sideBIndexB = 16;    sideBMaskB = 1024;
        } else {
            sideAIndexA = 4;     sideAMaskA = 128;   sideAIndexB = 16;    sideAMaskB = 1024;
            sideBIndexA = 8;     sideBMaskA = 512;   sideBIndexB = 64;    sideBMaskB = 4096;
        }

        // Throughout, posY equal to 0xF00000 selects the low status bits, and any other posY
        // selects the same bits shifted left by 8 (0x20 or 0x2000). A set statusFlags bit allows
        // an action, and the matching effectFlagsB bit replaces it with 22.
        int result = 0;

        // Visible units are decided from unitFlags alone and return here. The first branch to set
        // a nonzero result wins, and later branches run only while result is still 0.
        if (spriteVisible[idx]) {
            if (blockedTurns[idx] != 0) {
                return 0;
            }
            if (activeSprite.level >= 40 && activeSprite.level < 89) {
                if (blockTimer[idx] != 1 || hitPoints2[idx] < threshold3) {
                    return 0;
                }
                // Levels 40-88 also require the cost's last two digits not to exceed row 2 of
                // table 3 at column aiWeights[idx]. E.g. cost 345 compares 45.
                if (costs[idx] % 100 > dataTable.header[dataTable.offsets[3]
                        + dataTable.lengths[3] * 2 + aiWeights[idx]]) {
                    return 0;
                }
            }

            if ((unitFlags[idx] & 0x20000) != 0) {
                result = 15;
            } else if ((unitFlags[idx] & 0x40000) != 0) {
                result = 16;
            } else if ((unitFlags[idx] & 0x800) != 0) {
                // This method sets exhausted only here and never clears it. The non-visible path
                // reads it for actions 4 and 9.
                exhausted[idx] = true;
                result = 4;
            } else if ((unitFlags[idx] & 0x40000000) != 0) {
                result = 23;
            } else if ((unitFlags[idx] & 0x8000) != 0) {
                if ((unitFlags[idx] & 0xc) != 0) {
                    if ((unitFlags[idx] & 8) != 0 && (activeSprite.flags & 0x10) == 0
                            || (unitFlags[idx] & 4) != 0 && (activeSprite.flags & 0x10) != 0) {
                        result = 18;
                    } else {
                        result = 19;
                    }
                } else if (hitPoints2[idx] >= threshold3
                        && (posY[idx] == 0xF00000 && (statusFlags[idx] & 0x20) != 0
                            || posY[idx] != 0xF00000 && (statusFlags[idx] & 0x2000) != 0)) {
                    if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x20) != 0
                            || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x2000) != 0) {
                        result = 22;
                    } else {
                        result = 1;
                    }
                }
            }
            if (result == 0 && (unitFlags[idx] & 0x100) != 0 && hitPoints2[idx] >= threshold4
                    && (posY[idx] == 0xF00000 && (statusFlags[idx] & 0x40) != 0
                        || posY[idx] != 0xF00000 && (statusFlags[idx] & 0x4000) != 0)) {
                if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x40) != 0
                        || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x4000) != 0) {
                    result = 22;
                } else {
                    result = 2;
                }
            }
            if (result == 0 && (unitFlags[idx] & 0x80000) != 0 && hitPoints2[idx] >= threshold4
                    && (posY[idx] == 0xF00000 && (statusFlags[idx] & 0x80) != 0
                        || posY[idx] != 0xF00000 && (statusFlags[idx] & 0x8000) != 0)) {
                if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x80) != 0
                        || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x8000) != 0) {
                    result = 22;
                } else {
                    result = 3;
                }
            }
            if (result == 0 && (unitFlags[idx] & 0x2000) != 0) {
                // With side bit 4 or 8 but too few hit points, the result stays 0 and later
                // branches still run. With neither bit, 5 is chosen without any hit-point check.
                if ((unitFlags[idx] & 4) != 0) {
                    if (hitPoints2[idx] >= threshold3) {
                        result = 6;
                    }
                } else if ((unitFlags[idx] & 8) != 0) {
                    if (hitPoints2[idx] >= threshold3) {
                        result = 7;
                    }
                } else {
                    result = 5;
                }
            }
            if (result == 0 && (unitFlags[idx] & 0x10000) != 0) {
                // Bits 1 or 2 give 18 with no status or hit-point check.
                if ((unitFlags[idx] & 3) != 0) {
                    result = 18;
                } else if ((unitFlags[idx] & 8) != 0) {
                    if ((posY[idx] == 0xF00000 && (statusFlags[idx] & 0x200) != 0
                                || posY[idx] != 0xF00000 && (statusFlags[idx] & 0x20000) != 0)
                            && hitPoints2[idx] >= threshold2
                            && (posY[idx] == 0xF00000 && (statusFlags[idx] & 0x100) != 0
                                || posY[idx] != 0xF00000 && (statusFlags[idx] & 0x10000) != 0)) {
                        if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x200) != 0
                                || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x20000) != 0) {
                            result = 22;
                        } else {
                            result = 9;
                        }
                    }
                } else if (hitPoints2[idx] >= threshold1 && (activeMask & (1 << idx)) == 0
                        && (posY[idx] == 0xF00000 && (statusFlags[idx] & 0x100) != 0
                            || posY[idx] != 0xF00000 && (statusFlags[idx] & 0x10000) != 0)) {
                    if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x100) != 0
                            || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x10000) != 0) {
                        result = 22;
                    } else {
                        result = 8;
                    }
                }
            }
            if (result == 0 && (unitFlags[idx] & 0x4000) != 0) {
                if ((unitFlags[idx] & 0x1c02) != 0
                        && (posY[idx] == 0xF00000 && (statusFlags[idx] & 0x10) != 0
                            || posY[idx] != 0xF00000 && (statusFlags[idx] & 0x1000) != 0)) {
                    if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x10) != 0
                            || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x1000) != 0) {
                        result = 22;
                    } else {
                        result = 17;
                    }
                } else if ((unitFlags[idx] & (sideBIndexA | sideBMaskA)) != 0
                        && (posY[idx] == 0xF00000 && (statusFlags[idx] & 8) != 0
                            || posY[idx] != 0xF00000 && (statusFlags[idx] & 0x800) != 0)) {
                    if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 8) != 0
                            || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x800) != 0) {
                        result = 22;
                    } else {
                        result = 13;
                    }
                } else if ((unitFlags[idx] & (sideAIndexA | sideAMaskA)) != 0
                        && (posY[idx] == 0xF00000 && (statusFlags[idx] & 4) != 0
                            || posY[idx] != 0xF00000 && (statusFlags[idx] & 0x400) != 0)) {
                    if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 4) != 0
                            || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x400) != 0) {
                        result = 22;
                    } else {
                        result = 11;
                    }
                } else {
                    result = 12;
                }
            }

            return result;
        }

        int layerA = 0;
        int layerB = 0;
        int layerC = 0;
        int layerD = 0;

        // Hit boxes totalling 60 or more, e.g. 20+20+20, blank all four layers. No layer test then
        // matches, so only the input-flag shortcut and the fallback below can decide.
        int hbSum = hitBoxes[idx][0] + hitBoxes[idx][1] + hitBoxes[idx][2];
        if (hbSum >= 60) {
            layerA = layerB = layerC = layerD = 0;
        } else {
            layerA = mGrid[idx][0];
            layerB = mGrid[idx][1];
            layerC = mGrid[idx][2];
            layerD = mGrid[idx][3];
        }

        // No input flags of interest: only the unit flags and the charge count decide
        if ((inputFlags[idx] & 0x27f04100) == 0) {
            if ((unitFlags[idx] & 0x10000000) != 0) {
                return 18;
            } else if ((unitFlags[idx] & 0x8000000) != 0) {
                return 19;
            } else {
                // Charge direction follows facing: with the facing bit clear the count is used as
                // is, and with it set the count is negated. E.g. facing set and chargeCounts -3
                // gives charge 3, so 15. The count is zeroed only when an action is returned.
                int charge = (sideAIndexA == 8) ? chargeCounts[idx] : -chargeCounts[idx];
                if (charge >= 2) {
                    chargeCounts[idx] = 0;
                    return 15;
                } else if (charge <= -2) {
                    chargeCounts[idx] = 0;
                    return 16;
                }
                return 0;
            }
        }
        // First and third layer on side A, second layer on side B -> 7 or 6 by facing
        if (((layerA & sideAIndexA) == sideAIndexA || (layerA & sideAMaskA) == sideAMaskA)
                && ((layerC & sideAIndexA) == sideAIndexA || (layerC & sideAMaskA) == sideAMaskA)
                && ((layerB & sideBIndexA) == sideBIndexA || (layerB & sideBMaskA) == sideBMaskA)
                || (layerA & 0x4000000) != 0) {
            // Too few hit points does not return; the later tests are still tried.
            if (hitPoints2[idx] >= threshold3) {
                // This return and the early exits above do not call resetSlot. Actions 2, 8, 1, 9
                // and 3 and the fallback do.
                return ((activeSprite.flags & 0x10) == 0) ? 7 : 6;
            }
        }
        // First and third layer on side B, second layer on side A -> 6 or 7 by facing
        if (((layerA & sideBIndexA) == sideBIndexA || (layerA & sideBMaskA) == sideBMaskA)
                && ((layerC & sideBIndexA) == sideBIndexA || (layerC & sideBMaskA) == sideBMaskA)
                && ((layerB & sideAIndexA) == sideAIndexA || (layerB & sideAMaskA) == sideAMaskA)
                || (layerA & 0x2000000) != 0) {
            if (hitPoints2[idx] >= threshold3) {
                return ((activeSprite.flags & 0x10) == 0) ? 6 : 7;
            }
        }
        // -> action 2
        if (((layerA & 2) == 2 || (layerA & 0x800) == 0x800 || (layerA & 0x200000) != 0)
                && (((layerC & sideAIndexA) == sideAIndexA || (layerC & sideAMaskA) == sideAMaskA)
                        && (layerC & 0x21) == 0
                    || ((layerB & sideAIndexA) == sideAIndexA || (layerB & sideAMaskA) == sideAMaskA)
                        && (layerB & 0x21) == 0 && ((sideAIndexA | sideAMaskA) & layerC) == 0
                    || (layerA & 0x200000) != 0)
                && ((posY[idx] == 0xF00000 && (statusFlags[idx] & 0x40) != 0)
                    || (posY[idx] != 0xF00000 && (statusFlags[idx] & 0x4000) != 0))
                && hitPoints2[idx] >= threshold4) {
            resetSlot(idx);
            if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x40) != 0
                    || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x4000) != 0) {
                return 22;
            }
            return 2;
        }
        // -> action 8
        if (((layerA & sideAIndexA) == sideAIndexA || (layerA & sideAMaskA) == sideAMaskA)
                && (layerA & 0x21) == 0
                && (layerB == sideBIndexA || layerB == sideBMaskA)
                || (layerA & 0x800000) != 0) {
            if ((layerC == 2 || layerC == 0x800)
                    || (layerA & 0x800000) != 0) {
                if (hitPoints2[idx] >= threshold1
                        && ((posY[idx] == 0xF00000 && (statusFlags[idx] & 0x100) != 0)
                            || (posY[idx] != 0xF00000 && (statusFlags[idx] & 0x10000) != 0))) {
                    resetSlot(idx);
                    if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x100) != 0
                            || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x10000) != 0) {
                        return 22;
                    }
                    return 8;
                }
            }
        }
        // -> action 4 unless the unit is exhausted or short of air time
        if ((layerA & 0x20000000) != 0 && !exhausted[idx] && airTime[idx] >= 100) {
            return 4;
        }
        // -> action 23
        if ((layerA & 0x40000000) != 0) {
            return 23;
        }
        // -> action 1
        if (((layerA & sideAIndexA) == sideAIndexA || (layerA & sideAMaskA) == sideAMaskA)
                && (layerA & 0x21) == 0
                && (layerB == 2 || layerB == 0x800)
                || (layerA & 0x100000) != 0) {
            if ((posY[idx] == 0xF00000 && (statusFlags[idx] & 0x20) != 0)
                    || (posY[idx] != 0xF00000 && (statusFlags[idx] & 0x2000) != 0)) {
                if (hitPoints2[idx] >= threshold3) {
                    resetSlot(idx);
                    if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x20) != 0
                            || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x2000) != 0) {
                        return 22;
                    }
                    return 1;
                }
            }
        }
        if (layerB == 0x40000000) {
            return 23;
        }
        // First layer on side B: try action 9, then action 3
        if (((layerA & sideBIndexA) == sideBIndexA || (layerA & sideBMaskA) == sideBMaskA)
                && (layerB == 2 || layerB == 0x800)
                || (layerA & 0x1400000) != 0) {
            if ((((layerC & sideBIndexA) == sideBIndexA || (layerC & sideBMaskA) == sideBMaskA)
                        && (layerD == 2 || layerD == 0x800)
                    || (layerA & 0x1000000) != 0)
                    && ((posY[idx] == 0xF00000 && (statusFlags[idx] & 0x200) != 0)
                        || (posY[idx] != 0xF00000 && (statusFlags[idx] & 0x20000) != 0))
                    && hitPoints2[idx] >= threshold2) {
                if ((posY[idx] == 0xF00000 && (statusFlags[idx] & 0x100) != 0)
                        || (posY[idx] != 0xF00000 && (statusFlags[idx] & 0x10000) != 0)) {
                    resetSlot(idx);
                    if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x200) != 0
                            || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x20000) != 0) {
                        return 22;
                    }
                    // Here 9 is returned only for an exhausted unit. Otherwise the result is 0,
                    // after the slot has already been reset.
                    return !exhausted[idx] ? 0 : 9;
                }
            }
            if ((posY[idx] == 0xF00000 && (statusFlags[idx] & 0x80) != 0)
                    || (posY[idx] != 0xF00000 && (statusFlags[idx] & 0x8000) != 0)) {
                if (hitPoints2[idx] >= threshold4) {
                    resetSlot(idx);
                    if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x80) != 0
                            || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x8000) != 0) {
                        return 22;
                    }
                    return 3;
                }
            }
        }
        // The slot is reset on every path from here, including the final 0. The fallback checks
        // side B (13) before 0x1c02 (17) and side A (11), an order different from the visible
        // path, and gives 12 only for input bits 0x4100.
        resetSlot(idx);
        if ((unitFlags[idx] & (sideBIndexA | sideBMaskA | sideBIndexB | sideBMaskB)) != 0
                && ((posY[idx] == 0xF00000 && (statusFlags[idx] & 8) != 0)
                    || (posY[idx] != 0xF00000 && (statusFlags[idx] & 0x800) != 0))) {
            if ((posY[idx] == 0xF00000 && (effectFlagsB[idx] & 8) != 0)
                    || (posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x800) != 0)) {
                return 22;
            }
            return 13;
        } else if ((unitFlags[idx] & 0x1c02) != 0
                && ((posY[idx] == 0xF00000 && (statusFlags[idx] & 0x10) != 0)
                    || (posY[idx] != 0xF00000 && (statusFlags[idx] & 0x1000) != 0))) {
            if (posY[idx] == 0xF00000 && (effectFlagsB[idx] & 0x10) != 0
                    || posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x1000) != 0) {
                return 22;
            }
            return 17;
        } else if ((unitFlags[idx] & (sideAIndexA | sideAMaskA | sideAIndexB | sideAMaskB)) != 0
                && ((posY[idx] == 0xF00000 && (statusFlags[idx] & 4) != 0)
                    || (posY[idx] != 0xF00000 && (statusFlags[idx] & 0x400) != 0))) {
            if ((posY[idx] == 0xF00000 && (effectFlagsB[idx] & 4) != 0)
                    || (posY[idx] != 0xF00000 && (effectFlagsB[idx] & 0x400) != 0)) {
                return 22;
            }
            return 11;
        } else if ((inputFlags[idx] & 0x4100) != 0) {
            return 12;
        }

        return 0;
    }
}
