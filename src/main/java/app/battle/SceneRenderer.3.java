package app.battle;

public abstract class SceneRenderer {
    static int activeMask;
    static int[] holdTimers;
    static int pageIndex;
    static int[] cooldowns;
    static int[] lastAction;
    static int[] dragFramesPerPlayer;
    static int[] blockedTurns;
    static int originX;
    static int[] prevX;
    static int[] moveCounters;
    static int[] lastAction2;
    static int[] actionId;
    static int offsetY;
    static int[] ammoLeft;
    static int[] defenseBonus;
    static int[] savedX;
    static int[] savedY;
    static int[] baseX2;
    static int[] bonusFactor;
    static int[] damageScale;
    static byte mode;
    static byte[] saveData;
    static int[] chargeCount;
    static PackEntry[] spriteSlots;
    static boolean[] spriteVisible;
    static int activeUnit;
    static int attackPower;
    static int[] cooldowns2;
    static int clipY;
    static int[] unitFlags;
    static int[] statusFlags;
    static int pendingAction2;
    static int[] posX;
    static int stageIndex;
    static int[] menuStates;
    static int gameMode;
    static int activeSide;
    static int[] turnCounter;
    static int[] attackBonus;
    static int[] bonusTimer;
    static int[] cooldown;
    static int[] startX;
    static int[] startY;
    static int[] startFacing;
    static int[] activeFlags;
    static int inputFlags2;
    static int[] readyFlags;
    static PackEntry currentFrame;
    static int blinkTimer;
    static int hoverIndex;
    static int[] animCode;
    static int[] buffPercent;
    static int bankLow;
    static int[] accumDamage;
    static int counterMode;
    static int[] hpTable;
    static boolean[] flagsArray;
    static int[] guardState;
    static int[] retaliation;
    static int zoneIndex;
    static PackEntry[] units;
    static boolean[] exhausted;
    static boolean[] enabled;
    static int elapsed;
    static boolean[] dead;
    static boolean debugMode;
    static int[] scaleValues;
    static boolean[] blocked;
    static int timer;
    static int[] pathFlag;
    static int[] holdTimer;
    static int mode2;
    static int[] aiWeights;
    static int[] costs;
    static int[] counts3;
    static int countN;
    GlTexture board;
    PacLoader dataTable;
    PacLoader[] layers;
    UnitState[] sprites;
    short[] shortBuffer;
    int[] cellNeighbors;
    int[] cellRanges;
    int[] cellCommands;

    // Resolves one hit of side on unit; returns false when the attacking side cannot act.
    private boolean resolveAttack(AppState context, int side, int unit, boolean flag, int action, int power, int choice) {
        int damage = power;
        int targetCell = -1;
        int faceFlag = 0;
        // Byte 3 of the target's layer table is halved and shifted into the 16.16 fixed-point
        // scale of posX, so the edge checks below compare like units.
        int elevation = (int) ((layers[unit + 3].header[layers[unit + 3].offsets[3] + layers[unit + 3].lengths[3] * 0 + 0x03] / 2) << 16);
        int leftX = originX;
        int rightX = originX;
        int advanceRange = 0;
        int outcome = 1;
        int modifier = defenseBonus[unit];
        // Sides 0 and 1 can only attack while their own activeFlags entry is positive; any other
        // side index always passes.
        boolean canAttack = (activeFlags[0] > 0 || side != 0) && (activeFlags[1] > 0 || side != 1);
        if (!canAttack) {
            return false;
        } else {
            // The guard branch below sets bonusTimer to -1, so a unit that guarded is marked dead
            // on the next hit it takes.
            if (bonusTimer[unit] == -1) {
                dead[unit] = true;
            }
            // Status bit 0x40000 skips armor and scaling, so the raw power is applied.
            if ((statusFlags[side] & 0x40000) != 0) {
                damage = power;
            } else if (power != 0) {
                // Armor is clamped at 0 from below only. Example: scale 120, power 50, armor 20
                // gives 120*50/100 = 60, then 60*80/100 = 48. Each division truncates.
                int effectiveArmor = hpTable[unit] + modifier < 0 ? 0 : hpTable[unit] + modifier;
                damage = (int) ((((scaleValues[side] * power) / 100) * (100 - effectiveArmor)) / 100);
                if (exhausted[side]) {
                    damage = (int) (damage * layers[side + 3].header[layers[side + 3].offsets[37] + layers[side + 3].lengths[37] * 0 + 0x00]) / 100;
                }
                // A nonzero power always deals at least 2 here, before the later multipliers and
                // the 0x5C override.
                if (damage < 2) {
                    damage = 2;
                }
            }
            if (activeUnit == unit) {
                activeUnit = -1;
            }
            // Action 0x5C forces zero damage even after the minimum above.
            if (action == 0x5C) {
                damage = 0;
            }
            // choice packs comboStage*50 + delay. Example: 137 gives stage 2, delay 37. For -1,
            // Java truncation gives delay -1 and stage 0. Values below -1 skip the whole block.
            int delay = choice % 0x32;
            int comboStage = choice / 0x32;
            if (choice >= -1) {
                int unitKind = units[unit].payload.kind;
                ammoLeft[unit] = 0;
                if (choice != -1) {
                    targetCell = cellRanges[comboStage];
                    // Counts of 2 and above map to min(count, 15) - 2, giving 0..13. Counts 0 and
                    // 1 pass through unchanged.
                    advanceRange = counts3[side];
                    if (advanceRange >= 2) {
                        if (advanceRange >= 15) {
                            advanceRange = 0xf;
                        }
                        advanceRange -= 2;
                    }
                    if (advanceRange >= 0 && damage != 0) {
                        // A 16-bit little-endian percentage from row 2 of table 5. The result is
                        // floored at 1 so a nonzero hit stays nonzero.
                        damage = (short) (((dataTable.header[dataTable.offsets[5] + dataTable.lengths[5] * 2 + advanceRange * 2 + 0x1] & 0xFF) << 8) | (dataTable.header[dataTable.offsets[5] + dataTable.lengths[5] * 2 + advanceRange * 2] & 0xFF)) * damage / 100;
                        if (damage == 0) {
                            damage = 1;
                        }
                    }
                }
                // Any of these conditions skips the guard and retreat reaction entirely.
                if (choice < 0 || (statusFlags[side] & 2) != 0 || counterMode == 0 || units[unit].height == 876 || units[unit].height == 877 || unitKind == 6 || unitKind == 8 || unitKind == 0x52 || unitKind == 0x53 || unitKind == 7 || unitKind == 9 || (unitKind > 0x13 && unitKind != 0x50 && unitKind != 0x51 && unitKind != 0x19 && unitKind != 0x0D)) {
                } else {
                    if (spriteVisible[unit] && (menuStates[2] == 0 || menuStates[4] != 0)) {
                        // The reaction triggers when costs mod 100 falls under the per-unit table
                        // threshold, or when a hold or path flag forces it.
                        if (costs[unit] % 0x64 < (dataTable.header[dataTable.offsets[3] + dataTable.lengths[3] * 3 + aiWeights[unit]]) || holdTimer[unit] != 0 || pathFlag[unit] == 1) {
                            int decision;
                            unitFlags[unit] = 0;
                            if (getCount() == 0) {
                                switch (bankLow) {
                                    case 0:
                                        decision = 2;
                                        outcome = 1;
                                        break;
                                    case 1:
                                    case 2:
                                        outcome = 2;
                                        decision = 0;
                                        if (pendingAction2 == 0 && isRestrictedPair() && shouldRetreat(unit)) {
                                            decision = 1;
                                        }
                                        break;
                                    case 3:
                                        decision = 2;
                                        outcome = 1;
                                        break;
                                    default:
                                        outcome = 2;
                                        decision = 0;
                                        if (pendingAction2 == 0 && dataTable.header[dataTable.offsets[3] + dataTable.lengths[3] * 0x13 + aiWeights[1]] > ((int) (nextRandom(context) % 100L)) && isRestrictedPair() && shouldRetreat(unit)) {
                                            decision = 1;
                                        }
                                        break;
                                }
                            } else {
                                outcome = 2;
                                decision = 0;
                                if (gameMode != 8 && dataTable.header[dataTable.offsets[3] + dataTable.lengths[3] * 0x13 + aiWeights[1]] > ((int) (nextRandom(context) % 100L)) && isRestrictedPair() && shouldRetreat(unit)) {
                                    decision = 1;
                                }
                            }
                            // Decision 2 leaves outcome 1 (a normal hit). Decision 1 resets both
                            // units 0 and 1. Decision 0 holds the target for 30 ticks in anim 908.
                            if (decision == 1) {
                                inputFlags2 |= 0x02;
                                unitFlags[1] = 0;
                                retaliation[1] = 0;
                                units[0].height = 0x1AE;
                                units[1].height = 0x1AE;
                                hoverIndex = 9;
                                popCard();
                            } else if (decision == 0) {
                                holdTimer[unit] = 0x1E;
                                units[unit].height = 908;
                            }
                        }
                    } else {
                        // Mask 0x494 guards when the target is at or left of the attacker, and
                        // mask 0x1248 when it is at or right of the attacker.
                        if ((unitFlags[unit] & 0x494) != 0 && posX[unit] <= posX[side] || (unitFlags[unit] & 0x1248) != 0 && posX[unit] >= posX[side] || units[unit].height == 908) {
                            if (getCount() != 0 || bankLow != 0) {
                                units[unit].height = 908;
                            }
                            outcome = 2;
                        } else if (guardState[unit] == 2 && !spriteVisible[unit]
                                && !(getCount() == 0 && bankLow == 3 && stageIndex == 2)
                                && (units[unit].payload.kind == 0 || units[unit].payload.kind == 1 || units[unit].payload.kind == 12)) {
                            if (units[unit].height != 908) {
                                units[unit].height = 908;
                            }
                            outcome = 2;
                        }
                    }
                }
                // Turn the unit toward the attacker unless it already faces outward at a field edge.
                int facing = units[unit].payload.flags & 0x10;
                boolean atLeftEdge = posX[unit] <= elevation + leftX && facing == 0;
                // 31391744 is 479 << 16, the right edge in the same fixed-point scale.
                boolean atRightEdge = posX[unit] >= 31391744 - elevation + rightX && facing != 0;
                if (!atLeftEdge && !atRightEdge && posX[side] != posX[unit] && !blocked[unit]) {
                    if (posX[unit] < posX[side]) {
                        units[unit].payload.flags &= ~0x10;
                    } else {
                        units[unit].payload.flags |= 0x10;
                    }
                }
            }
            // Outcome 1 is a landed hit and outcome 2 is a guarded hit. Everything that follows
            // branches on this.
            if (outcome == 1) {
                if (activeUnit == -1 && cooldown[side] != -1) {
                    activeUnit = side;
                    savedX[side] = startX[side];
                    savedY[side] = startY[side];
                    baseX2[side] = startFacing[side];
                }
                if (choice != -1) {
                    // Damage is capped at the target's remaining activeFlags value before it is
                    // accumulated.
                    if (activeFlags[unit] < damage) {
                        damage = activeFlags[unit];
                    }
                    accumDamage[unit] += damage;
                }
                if (unit == activeSide && saveData[0x3] == 0) {
                    blinkTimer = 0xa;
                }
                if (choice >= 0) {
                    int hitAnim;
                    if (delay >= 0x1e) {
                        delay -= 0x1e;
                        hitAnim = 877;
                    } else {
                        hitAnim = 876;
                    }
                    blocked[unit] = false;
                    lastAction2[unit] = 0;
                    actionId[unit] = delay;
                    dragFramesPerPlayer[unit] = 0;
                    // These copies rely on the zeroing and assignment just above. Reordering would
                    // copy stale values.
                    prevX[unit] = dragFramesPerPlayer[unit];
                    moveCounters[unit] = actionId[unit];
                    units[unit].height = hitAnim;
                }
            }
            holdTimers[unit] = action;
            // Only animation codes up to 12 are recorded as the last action.
            if (animCode[side] <= 0xc) {
                lastAction[unit] = animCode[side];
            }
            readyFlags[unit] = 0;
            if (outcome != 2) {
                if (comboStage < 3) {
                    blockedTurns[unit] = cooldowns[side];
                }
                faceFlag = 0;
                if (choice != -1) {
                    if (units[unit].height == 877) {
                    }
                    if (action >= 27 && action <= 66 && (statusFlags[side] & 0x400000) == 0) {
                        // 16-bit little-endian reward value for this action
                        short baseGold = (short) (((layers[side + 3].header[layers[side + 3].offsets[5] + layers[side + 3].lengths[5] * 0 + (action - 27) * 2 + 0x1] << 8) & 0xff00) | (layers[side + 3].header[layers[side + 3].offsets[5] + layers[side + 3].lengths[5] * 0 + (action - 27) * 2] & 0xff));
                        // The reward is scaled by the same table-5 row-0 percentage and rounded up
                        // to a multiple of 100. Example: base 250 at 150% gives 375, then
                        // (375+99)/100*100 = 400.
                        addGold(side, advanceRange >= 0
                                ? ((short) (((dataTable.header[dataTable.offsets[5] + dataTable.lengths[5] * 0 + advanceRange * 2 + 0x1] & 0xFF) << 8) | (dataTable.header[dataTable.offsets[5] + dataTable.lengths[5] * 0 + advanceRange * 2] & 0xFF)) * baseGold / 100 + 99) / 100 * 100
                                : (int) baseGold);
                    }
                    reduceCooldown(unit, damage);
                    short unitDivisor = layers[unit + 3].header[layers[unit + 3].offsets[1] + layers[unit + 3].lengths[1] * 0 + 2 + 0x00];
                    // Shield gain is numerator*damage/divisor from a byte pair in table 1. A zero
                    // divisor passes 0.
                    addShield(unit, unitDivisor != 0 ? layers[unit + 3].header[layers[unit + 3].offsets[1] + layers[unit + 3].lengths[1] * 0 + 2 + 0x1] * damage / unitDivisor : (int) unitDivisor);
                    boostMorale(unit, 0xa);
                    // An activeMask bit for the side, or animCodes 11 and 12, suppress the
                    // attacker's shield gain.
                    if ((activeMask & (0x01 << side)) == 0 && animCode[side] != 0xb && animCode[side] != 0xc) {
                        short sideDivisor = layers[side + 3].header[layers[side + 3].offsets[1] + layers[side + 3].lengths[1] * 0 + 0 + 0x00];
                        int shield = sideDivisor;
                        if (sideDivisor != 0) {
                            shield = layers[side + 3].header[layers[side + 3].offsets[1] + layers[side + 3].lengths[1] * 0 + 0 + 0x1] * damage / sideDivisor;
                        }
                        // Actions 0x1C..0x27 further scale the attacker's shield by its
                        // buffPercent.
                        if (action >= 0x1c && action <= 0x27) {
                            shield = buffPercent[side] * shield / 100;
                        }
                        addShield(side, shield);
                    }
                }
            } else {
                if (comboStage < 3) {
                    blockedTurns[unit] = attackBonus[side];
                }
                bonusFactor[unit] = cooldowns2[side] + 5;
                bonusTimer[unit] = -1;
                short unitDivisor = layers[unit + 3].header[layers[unit + 3].offsets[1] + layers[unit + 3].lengths[1] * 0 + 4 + 0x00];
                addShield(unit, unitDivisor != 0 ? layers[unit + 3].header[layers[unit + 3].offsets[1] + layers[unit + 3].lengths[1] * 0 + 4 + 0x1] * damage / unitDivisor : (int) unitDivisor);
                if ((activeMask & (0x01 << side)) == 0 && animCode[side] != 0xb && animCode[side] != 0xc) {
                    short sideDivisor = layers[side + 3].header[layers[side + 3].offsets[1] + layers[side + 3].lengths[1] * 0 + 6 + 0x00];
                    addShield(side, sideDivisor != 0 ? layers[side + 3].header[layers[side + 3].offsets[1] + layers[side + 3].lengths[1] * 0 + 6 + 0x1] * damage / sideDivisor : (int) sideDivisor);
                }
                // Guarded hits from actions of 0x28 and up still chip. Example: damage 23 gives a
                // portion of 4, and with damageScale 50 that is 2, the floor.
                if (action >= 0x28) {
                    if (damage != 0) {
                        int portion = damage / 0x5;
                        if (portion == 0) {
                            portion = 0x1;
                        }
                        damage = damageScale[unit] * portion / 100;
                        if (damage < 2) {
                            damage = 2;
                        }
                    }
                    // Stored negated. Retreat decision 1 sets inputFlags2 bit 2, which skips the
                    // cooldown reduction.
                    retaliation[unit] = -damage;
                    if ((inputFlags2 & 0x2) == 0) {
                        reduceCooldown(unit, damage);
                    }
                }
                faceFlag = 0;
                if (activeFlags[unit] > 0) {
                    // 0x10 matches the flags facing bit, set when the target stands right of
                    // the attacker.
                    faceFlag = posX[unit] > posX[side] ? 0x10 : 0;
                    targetCell = cellNeighbors[comboStage];
                }
            }
            // In gameMode 2, or when hasRetreat is nonzero, the target never drops below 1 here.
            if ((gameMode == 2 || hasRetreat(context, bankLow) != 0) && activeFlags[unit] <= 0) {
                activeFlags[unit] = 1;
            }
            // Example: values[0] of 5 selects 0x82 - 20 = 110.
            setSelection(context, 0x82 - currentFrame.values[0x00] * 4);
            turnCounter[unit] = 0;
            animCode[unit] = 0;
            enabled[unit] = false;
            if (choice == -1) {
                actionId[unit] = 0;
                dragFramesPerPlayer[unit] = 0;
                lastAction2[unit] = 0;
                prevX[unit] = dragFramesPerPlayer[unit];
                moveCounters[unit] = actionId[unit];
                holdTimers[unit] = 0;
                units[unit].height = 877;
            } else if (activeFlags[unit] <= 0) {
                blocked[unit] = false;
                actionId[unit] = 0x2;
                dragFramesPerPlayer[unit] = 0;
                lastAction2[unit] = 0;
                prevX[unit] = dragFramesPerPlayer[unit];
                moveCounters[unit] = actionId[unit];
                units[unit].height = 876;
            }
            // targetCell stays -1 unless choice was not -1 on the hit path, or the guarded target
            // still had activeFlags above 0.
            if (targetCell != -1) {
                PackEntry cell = allocateSprite(965, 13598);
                cell.values[0] = targetCell;
                cell.values[3] = originX + attackPower;
                cell.values[4] = offsetY + clipY;
                cell.values[5] = faceFlag;
                // Only cells 0 and 1 count toward counts3. The count is capped at 99, and from 2
                // on it spawns the paired command and two sprites per side.
                if (targetCell != 0x0 && targetCell != 0x1) {
                    hoverIndex = 0x8;
                    popCard();
                } else {
                    if ((statusFlags[side] & 0x400000) == 0) {
                        counts3[side]++;
                        if (counts3[side] > 0x63) {
                            counts3[side] = 0x63;
                        }
                        if (counts3[side] >= 2) {
                            queueCommand(context, side * 2 + 13808, side * 2 + 13808 + 1);
                            cell = allocateSprite(837, side * 2 + 13808);
                            cell.values[0x0] = side;
                            cell.values[0x1] = 0x0;
                            cell = allocateSprite(837, side * 2 + 13808);
                            cell.values[0x0] = side;
                            cell.values[0x1] = 0x1;
                        }
                    }
                    // Overwrites the -1 dead marker with the action, unless the guard branch
                    // already ran for this hit.
                    bonusTimer[unit] = action;
                    hoverIndex = cellCommands[comboStage];
                    popCard();
                }
            }
        }

        return true;
    }

}
