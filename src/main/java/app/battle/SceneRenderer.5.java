package app.battle;

/**
 * Scripted battle scene sequences: shows the step messages and markers and
 * waits for the expected input or state before moving to the next step.
 */
public abstract class SceneRenderer {
    static PackEntry[] units;
    static PackEntry   currentFrame;
    static int[]  baseOffsets;
    static int[]  choices;
    static boolean[] flagsArray;
    static int    cursor;
    static boolean[] exhausted;
    static int    pageIndex;
    static int[]  airTime;
    static int  gameMode;
    static int  activeSide;
    /**
     * subPhase is a sub-state inside the current case: 0 while waiting for a trigger, nonzero
     * until the frame is swapped. One branch uses it as a 40-call delay.
     */
    static int  subPhase;
    static int  inputFlags2;
    static int[]  actorFlags;
    static int  frameCounter;
    static int  baseOffset;
    /**
     * Slot 0 first holds a start x for the movement check. Later cases reuse slots 0 and 1 as the
     * marker's last drawn position.
     */
    static int[]  lastPositions;
    static int[]  lastCounts;
    static int[]  touchDown;
    static int[]  touchX;
    static int[]  hitPoints2;
    static int[]  activeFlags;
    static int[]  actedFlags;
    static int  countM;
    /**
     * countN is the case reached within the sequence chosen by step. It is static and shared by
     * every sequence.
     */
    static int  countN;
    static byte flagByte;
    static int  extraCount;
    short[] shortData;

    // Advances the scripted sequence selected by step; returns 1 once that sequence has finished.
    private int  runStep(AppState context, int arg, int step) {
        // Nothing advances while getCount() is nonzero or gameMode is 8, and the call reports the
        // sequence as not finished.
        if (getCount() != 0 || gameMode == 8) {
            return 0;
        }

        // Step values other than 0 to 3 fall through and always return 0.
        switch (step) {
            case 0: {
                // Step 0 tests choices at activeSide, while steps 1 to 3 test choices[0].
                if (choices[activeSide] != 2) {
                    switch (countN) {
                        case 0: {
                            queueCommand(context,20480, 20480);
                            addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                            drawFrameSized(context,0, baseOffset, 264, 20480, 660, 53, 90, 16);
                            lastPositions[0] = units[0].payload.posX;
                            countN++;
                            subPhase = 0;
                            break;
                        }
                        case 1: {
                            // Subtraction binds tighter than the shift, so the 16.16 difference is
                            // reduced to whole units before abs: a move of 101 units gives 101<<16
                            // = 6619136, which shifts back to 101 and passes. The arithmetic shift
                            // rounds toward negative infinity, so a move of 100.5 units toward
                            // larger x reads as 101 and passes, while the same move toward smaller
                            // x reads as 100 and does not.
                            if (Math.abs(lastPositions[0] - units[0].payload.posX >> 16) > 100) {
                                queueCommand(context,20480, 20480);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 265, 20480, 660, 53, 90, 16);
                                addSpriteBasic(context,20480, 5, 106, 400, 0, 430, 268);
                                subPhase = 0;
                                countN++;
                            }
                            break;
                        }
                        case 2: {
                            // Cases 2 to 6 wait in two stages: subPhase 0 waits for the trigger,
                            // then the next frame appears once units[0] is back in state 0.
                            if (subPhase == 0) {
                                if ((actedFlags[0] & 0x1000) != 0) {
                                    subPhase++;
                                }
                            }
                            else if (units[0].payload.state == 0) {
                                queueCommand(context,20480, 20480);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 266, 20480, 660, 53, 90, 16);
                                addSpriteBasic(context,20480, 5, 106, 400, 0, 340, 268);
                                countN++;
                                subPhase = 0;
                            }
                            break;
                        }
                        case 3: {
                            if (subPhase == 0) {
                                if ((actedFlags[0] & 0x2) != 0) {
                                    subPhase++;
                                }
                            }
                            else if (units[0].payload.state == 0) {
                                queueCommand(context,20480, 20480);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 267, 20480, 660, 53, 90, 16);
                                addSpriteBasic(context,20480, 5, 106, 400, 0, 380, 218);
                                countN++;
                                subPhase = 0;
                            }
                            break;
                        }
                        case 4: {
                            if (subPhase == 0) {
                                if ((actedFlags[0] & 0x4) != 0) {
                                    subPhase++;
                                }
                            }
                            else if (units[0].payload.state == 0) {
                                queueCommand(context,20480, 20480);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 268, 20480, 660, 53, 90, 16);
                                addSpriteBasic(context,20480, 5, 106, 400, 0, 440, 188);
                                countN++;
                                subPhase = 0;
                            }
                            break;
                        }
                        case 5: {
                            if (subPhase == 0) {
                                if ((actedFlags[0] & 0x8) != 0) {
                                    subPhase++;
                                }
                            }
                            else if (units[0].payload.state == 0) {
                                queueCommand(context,20480, 20480);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 269, 20480, 660, 53, 90, 16);
                                addSpriteBasic(context,20480, 5, 106, 400, 0, 430, 268);
                                countN++;
                                subPhase = 0;
                            }
                            break;
                        }
                        case 6: {
                            if (subPhase == 0) {
                                // This trigger is a threshold rather than a flag bit, so any value
                                // from 100 up counts.
                                if (hitPoints2[0] >= 100) {
                                    subPhase++;
                                }
                            }
                            else if (units[0].payload.state == 0) {
                                queueCommand(context,20480, 20480);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 270, 20480, 660, 53, 90, 16);
                                addSpriteBasic(context,20480, 5, 106, 400, 0, 440, 128);
                                countN++;
                                subPhase = 0;
                            }
                            break;
                        }
                        case 7: {
                            if ((actedFlags[0] & 0x100) != 0) {
                                queueCommand(context,20480, 20480);
                                countN++;
                                // countN moves past the last real case, so later calls land in
                                // case 8 and keep returning 1.
                                return 1;
                            }
                            break;
                        }

                        case 8: {
                            return 1;
                        }
                    }
                }
                else {
                    switch (countN) {
                        case 0: {
                            queueCommand(context,20480, 20480);
                            addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                            drawFrameSized(context,0, baseOffset, 271, 20480, 660, 53, 90, 16);
                            // This stores the start x that case 1 measures the distance from.
                            lastPositions[0] = units[0].payload.posX;
                            countN++;
                            subPhase = 0;
                            break;
                        }
                        case 1: {
                            if (subPhase == 0) {
                                // This is the same shifted difference as the other branch, but
                                // passing it starts a delay instead of advancing at once.
                                if (Math.abs(lastPositions[0] - units[0].payload.posX >> 16) > 100) {
                                    subPhase = 1;
                                }
                            }
                            else if (++subPhase >= 40) {
                                queueCommand(context,20480, 20480);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 272, 20480, 660, 53, 90, 16);
                                // -1 marks the marker as not yet drawn, so the position check in
                                // the next case differs and draws it on the first call, unless the
                                // unit sits at posX -1.
                                lastPositions[0] = -1;
                                lastPositions[1] = -1;
                                subPhase = 0;
                                countN++;
                            }
                            break;
                        }
                        case 2: {
                            // The marker is redrawn only when the tracked unit has moved. It sits
                            // 24 units above the unit's whole-unit position, with a depth 5 above
                            // the unit's.
                            if (lastPositions[0] != units[1].payload.posX || lastPositions[1] != units[1].payload.posY) {
                                lastPositions[0] = units[1].payload.posX;
                                lastPositions[1] = units[1].payload.posY;
                                queueCommand(context,20481, 20481);
                                addSpriteBasic(context,20481, 5, 106, units[1].payload.layer + 5, 0, units[1].payload.posX >> 16, (units[1].payload.posY >> 16) - 24);
                            }

                            if (subPhase == 0) {
                                // subPhase stays at 0 until baseOffsets[0] equals one of these
                                // exact values.
                                if (baseOffsets[0] == 60 || baseOffsets[0] == 65 || baseOffsets[0] == 80 || baseOffsets[0] == 85) {
                                    subPhase++;
                                }
                            }
                            else if (units[0].payload.state == 0) {
                                // The second argument is 20481 here, the id the moving marker is
                                // added under, whereas the first frame of this sequence passes
                                // 20480 twice.
                                queueCommand(context,20480, 20481);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 273, 20480, 660, 53, 90, 16);
                                countN++;
                                subPhase = 0;
                                // Resetting only slot 0 is enough, because the redraw check fires
                                // when either x or y differs.
                                lastPositions[0] = -1;
                            }
                            break;
                        }
                        case 3: {
                            if (lastPositions[0] != units[1].payload.posX || lastPositions[1] != units[1].payload.posY) {
                                lastPositions[0] = units[1].payload.posX;
                                lastPositions[1] = units[1].payload.posY;
                                queueCommand(context,20481, 20481);
                                addSpriteBasic(context,20481, 5, 106, units[1].payload.layer + 5, 0, units[1].payload.posX >> 16, (units[1].payload.posY >> 16) - 24);
                            }

                            if (subPhase == 0) {
                                // Only these two values count at this case; case 2's values no
                                // longer trigger.
                                if (baseOffsets[0] == 70 || baseOffsets[0] == 90) {
                                    subPhase++;
                                }
                            }
                            else if (units[0].payload.state == 0) {
                                queueCommand(context,20480, 20481);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 274, 20480, 660, 53, 90, 16);
                                countN++;
                                subPhase = 0;
                                lastPositions[0] = -1;
                            }
                            break;
                        }
                        case 4: {
                            if (subPhase == 0) {
                                if (baseOffsets[0] == 75) {
                                    subPhase++;
                                }
                            }
                            else if (units[0].payload.state == 0) {
                                queueCommand(context,20480, 20481);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 275, 20480, 660, 53, 90, 16);
                                countN++;
                                subPhase = 0;
                                lastPositions[0] = -1;
                            }
                            break;
                        }
                        case 5: {
                            if (lastPositions[0] != units[0].payload.posX || lastPositions[1] != units[0].payload.posY) {
                                lastPositions[0] = units[0].payload.posX;
                                lastPositions[1] = units[0].payload.posY;
                                queueCommand(context,20481, 20481);
                                addSpriteBasic(context,20481, 5, 106, units[0].payload.layer + 5, 0, units[0].payload.posX >> 16, (units[0].payload.posY >> 16) - 24);
                            }

                            if (subPhase == 0) {
                                if (hitPoints2[0] >= 100) {
                                    subPhase++;
                                }
                            }
                            else {
                                queueCommand(context,20480, 20481);
                                addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                                drawFrameSized(context,0, baseOffset, 276, 20480, 660, 53, 90, 16);
                                countN++;
                                subPhase = 0;
                                lastPositions[0] = -1;
                                // Clearing bit 0x100 means case 6 advances only on a 0x100 raised
                                // after this frame appears, not one left set from earlier.
                                actedFlags[0] &= ~0x100;
                            }
                            break;
                        }
                        case 6: {
                            if (lastPositions[0] != units[1].payload.posX || lastPositions[1] != units[1].payload.posY) {
                                lastPositions[0] = units[1].payload.posX;
                                lastPositions[1] = units[1].payload.posY;
                                queueCommand(context,20481, 20481);
                                addSpriteBasic(context,20481, 5, 106, units[1].payload.layer + 5, 0, units[1].payload.posX >> 16, (units[1].payload.posY >> 16) - 24);
                            }
                            // Case 5 cleared bit 0x100, so only a fresh setting advances here.
                            if ((actedFlags[0] & 0x100) != 0) {
                                queueCommand(context,20480, 20481);
                                countN++;
                            }
                            break;
                        }
                        case 7: {
                            // The sequence finishes once units[0] is in state 0 or 1.
                            if (units[0].payload.state == 0 || units[0].payload.state == 1) {
                                countN++;
                                return 1;
                            }
                            break;
                        }
                        case 8: {
                            return 1;
                        }
                    }
                }
                break;
            }
            case 1: {
                switch (countN) {
                    case 0: {
                        // Case 0 waits until both units are in state 0 before showing the first
                        // frame.
                        if (units[0].payload.state == 0 && units[1].payload.state == 0) {
                            queueCommand(context,20480, 20480);
                            addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                            drawFrameSized(context,0, baseOffset, 280, 20480, 660, 53, 90, 16);
                            if (choices[0] == 2) {
                                lastPositions[0] = -1;
                            }
                            else {
                                addSpriteBasic(context,20480, 5, 106, 400, 0, 430, 268);
                            }
                            countN++;
                            subPhase = 0;
                        }
                        break;
                    }
                    case 1: {
                        // The marker follows units[1] only when choices[0] is 2. Otherwise case 0
                        // placed a fixed marker.
                        if (choices[0] == 2 && (lastPositions[0] != units[1].payload.posX || lastPositions[1] != units[1].payload.posY)) {
                            lastPositions[0] = units[1].payload.posX;
                            lastPositions[1] = units[1].payload.posY;
                            queueCommand(context,20481, 20481);
                            addSpriteBasic(context,20481, 5, 106, units[1].payload.layer + 5, 0, units[1].payload.posX >> 16, (units[1].payload.posY >> 16) - 24);
                        }
                        if ((inputFlags2 & 2) != 0) {
                            queueCommand(context,20480, 20481);
                            countN++;
                        }
                        break;
                    }
                    case 2: {
                        // Bit 0x200 is checked before the restart conditions below and overrides
                        // them. This call still returns 0, and case 3 runs on the next call.
                        if ((actorFlags[0] & 0x200) != 0) {
                            countN++;
                            return 0;
                        }
                        // Bit 0x2 is consumed here and sends the sequence back to case 0, which
                        // redraws its frame once both units are in state 0.
                        if ((actorFlags[0] & 0x2) != 0) {
                            actorFlags[0] &= ~0x2;
                            countN = 0;
                        }
                        // The sequence also restarts when bit 1 of inputFlags2 is clear while
                        // units[1] is in state 0.
                        if ((inputFlags2 & 1) == 0 && units[1].payload.state == 0) {
                            countN = 0;
                        }
                        break;
                    }
                    case 3: {
                        if ((inputFlags2 & 1) == 0 && units[1].payload.state == 0) {
                            queueCommand(context,20480, 20481);
                            countN++;
                            return 1;
                        }
                        break;
                    }
                    case 4: {
                        return 1;
                    }
                }
                break;
            }
            case 2: {
                switch (countN) {
                    case 0: {
                        queueCommand(context,20480, 20480);
                        addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                        drawFrameSized(context,0, baseOffset, 282, 20480, 660, 53, 90, 16);
                        if (choices[0] == 2) {
                            lastPositions[0] = -1;
                        }
                        else {
                            addSpriteBasic(context,20480, 5, 106, 400, 0, 430, 268);
                        }
                        countN++;
                        subPhase = 0;
                        break;
                    }
                    case 1: {
                        if (choices[0] == 2 && (lastPositions[0] != units[1].payload.posX || lastPositions[1] != units[1].payload.posY)) {
                            lastPositions[0] = units[1].payload.posX;
                            lastPositions[1] = units[1].payload.posY;
                            queueCommand(context,20481, 20481);
                            addSpriteBasic(context,20481, 5, 106, units[1].payload.layer + 5, 0, units[1].payload.posX >> 16, (units[1].payload.posY >> 16) - 24);
                        }
                        if ((inputFlags2 & 2) != 0) {
                            queueCommand(context,20480, 20481);
                            countN++;
                        }
                        break;
                    }
                    case 2: {
                        // Unlike step 1, this case has no restart path; it waits only for bit
                        // 0x400.
                        if ((actorFlags[0] & 0x400) != 0) {
                            countN++;
                        }
                        break;
                    }
                    case 3: {
                        if ((inputFlags2 & 1) == 0 && units[1].payload.state == 0) {
                            queueCommand(context,20480, 20481);
                            countN++;
                            return 1;
                        }
                        break;
                    }
                    case 4: {
                        return 1;
                    }
                }
                break;
            }
            case 3: {
                switch (countN) {
                    case 0: {
                        queueCommand(context,20480, 20480);
                        addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                        drawFrameSized(context,0, baseOffset, 284, 20480, 660, 53, 90, 16);
                        if (choices[0] == 2) {
                            // countM depends only on choices[0] here, and case 2 later sets it to
                            // 0.
                            countM = 255;
                        }
                        else {
                            countM = -15745040;
                        }
                        countN++;
                        subPhase = 0;
                        break;
                    }
                    case 1: {
                        // Advancing needs a positive touchX[0] together with a nonzero
                        // touchDown[0].
                        if (touchX[0] > 0 && touchDown[0] != 0) countN++;
                        break;
                    }
                    case 2: {
                        if (activeFlags[0] < lastCounts[0]) {
                            queueCommand(context,20480, 20480);
                            addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                            drawFrameSized(context,0, baseOffset, 285, 20480, 660, 53, 90, 16);
                            addSpriteBasic(context,20480, 5, 106, 660, 0, 60, 40);
                            countN++;
                            subPhase = 0;
                            // exhausted[0] is set to false before case 3 waits for it to become
                            // true. Without this, a value left true from earlier would skip that
                            // wait.
                            exhausted[0] = false;
                            airTime[0] = 100;
                            countM = 0;
                        }
                        break;
                    }
                    case 3: {
                        if (exhausted[0]) {
                            // flagsArray[0] is set only here, once exhausted[0] has turned true.
                            flagsArray[0] = true;
                            queueCommand(context,20480, 20481);
                            addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                            drawFrameSized(context,0, baseOffset, 286, 20480, 660, 53, 90, 16);
                            if (choices[0] == 2) {
                                lastPositions[0] = -1;
                            }
                            else {
                                addSpriteBasic(context, 20480, 5, 106, 400, 0, 430, 268);
                            }
                            countN++;
                            subPhase = 0;
                        }
                        break;
                    }
                    case 4: {
                        // In this case the marker follows units[0], not units[1].
                        if (choices[0] == 2 && (lastPositions[0] != units[0].payload.posX || lastPositions[1] != units[0].payload.posY)) {
                            lastPositions[0] = units[0].payload.posX;
                            lastPositions[1] = units[0].payload.posY;
                            queueCommand(context,20481, 20481);
                            addSpriteBasic(context,20481, 5, 106, units[0].payload.layer + 5, 0, units[0].payload.posX >> 16, (units[0].payload.posY >> 16) - 24);
                        }

                        if (hitPoints2[0] >= 200) {
                            queueCommand(context,20480, 20481);
                            addSpriteBasic(context,20480, 5, 391, 400, 0, 0, 0);
                            drawFrameSized(context,0, baseOffset, 287, 20480, 660, 53, 90, 16);
                            addSpriteBasic(context,20480, 5, 106, 660, 0, 60, 40);
                            countN++;
                            subPhase = 0;
                        }
                        break;
                    }
                    case 5: {
                        // The break after advancing skips the hit-point check, so a drop below 200
                        // on the same call is ignored.
                        if ((actedFlags[0] & 0x200) != 0) {
                            queueCommand(context, 20480, 20481);
                            countN++;
                            break;
                        }
                        // A drop below 200 returns to case 3 with exhausted[0] left as it was.
                        // Nothing here clears it, so if it is still true, case 3 redraws its frame
                        // on the next call.
                        if (hitPoints2[0] < 200) {
                            countN = 3;
                            subPhase = 0;
                        }
                        break;
                    }
                    case 6: {
                        if (units[0].payload.state == 0 || units[0].payload.state == 1) {
                            countN++;
                            return 1;
                        }
                        break;
                    }
                    case 7: {
                        return 1;
                    }
                }
                break;
            }
        }
        return 0;
    }

}
