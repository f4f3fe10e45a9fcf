package app.battle;

public abstract class SceneRenderer {
    static int busyEffects;
    static int tally;
    static boolean roundOver;
    static boolean countdownBeep;
    static int hitStop;
    static int[][] mismatchSlots;
    static boolean playerWon;
    static int fadeStep;
    static int[] roundCounters;
    static int[] characterChecksums;
    static byte modeByte;
    static Resource currentResource;
    static boolean paused;
    static byte[] saveData;
    static int[] valueTable;
    static PackEntry[] extraEntries;
    static boolean[] slotFlags;
    static int[] roundStats;
    static int[] maxHealth;
    static int language;
    static int[] defeatCounts;
    static int[] statusFlags;
    static int[] characterIds;
    static int[] posY;
    static int menuCursor;
    static int gameMode;
    static int[] versusWins;
    static int playerSide;
    static int subState;
    static int dragX;
    static int dragY;
    static int dragTime;
    static int difficulty;
    static int[] keyStates;
    static int[] health;
    static int[] menuSlots;
    static int[] maxCombo;
    static int frameCounter;
    static int fadeAlpha;
    static int[] perfectCounts;
    static int[] itemCounts;
    static int sessionTimeBonus;
    static PackEntry parser;
    static boolean[] readyFlags;
    static byte[][] syncStates;
    static int[] touchDown;
    static int introTimer;
    static int[] touchX;
    static int[] touchY;
    static int[] roundWins;
    static int tapDelay;
    static int[] results;
    static int roundNumber;
    static int[] timeBonus;
    static int stage;
    static int winsNeeded;
    static int menuChoice;
    static int[] damageTaken;
    static int countdownDigit;
    static int roundTime;
    static int marker;
    static int[] seeds;
    static int gauge;
    static PackEntry[] units;
    static int defeatFlag;
    static int showGameOver;
    static boolean[] flipX;
    static int stageCleared;
    static int totalTimeBonus;
    static int spareIndex;
    static boolean ended;
    static byte[] syncOut;
    static boolean dragReset;
    static boolean[] sceneFlags;
    static boolean blink;
    static int[][] inventoryItems;
    static int spareOffset;
    static boolean linkBusy;
    static int linkReply;
    static int scratch;
    static int[][] inventoryCounts;
    static int errorCode;
    static int[] settings;
    static int reserve;
    static int newStage;
    PacLoader dataTable;
    public AppState canvas;
    DateWindow[] buttons;
    TextTexture[] effects;
    short[] shortBuffer;

    public final void runScript(AppState state, int step) {
        switch (step) {
            case 732:
                pushSegment(60, 733);
                break;
            case 733: {
                int firstPhase = units[0].height;
                int secondPhase = units[1].height;
                // wait until both fighters are idle and back on the ground
                if (health[0] != 0 && firstPhase != 864 && firstPhase != 908 && firstPhase != 872
                        || health[1] != 0 && secondPhase != 864 && secondPhase != 908 && secondPhase != 872
                        || posY[0] != 15728640 && !flipX[0]
                        || posY[1] != 15728640 && !flipX[1] || ended || hitStop != 0 || busyEffects != 0) {
                    break;
                }
                // Cleared again after the readiness check.
                busyEffects = 0;
                queueCommand(state, 13744, 13744);
                pushSegment(40, 734);
                break;
            }
            case 734:
                if (health[0] < health[1] || roundWins[0] == 0) {
                    queueCommand(state, 20480, 20480);
                }
                parser.height = 748;
                parser.width = 0;
                break;
            case 735:
                // Acts only on even frames, so the sprite may appear one frame late.
                if ((frameCounter & 1) == 0) {
                    addMovingSprite(state, 20480, 4096, 16777215, 12288, 0, -6553600, 0, 0, 0, 0, 0, 0, 0, 44564480,
                            20971520);
                    parser.height = 736;
                    parser.width = 0;
                }
                break;
            case 736:
                roundOver = true;
                queueCommand(state, 20480, 20480);
                queueCommand(state, 13056, 13056);
                queueCommand(state, 13184, 13185);
                if (clearedFlag() != 0 || clearedFlag() == 0 && stage > 3 || gameMode == 8) {
                    addImage(state, 20480, 5, 20, 12304, 0, 120, 104);
                }
                dragReset = true;
                dragTime = 0;
                dragY = 0;
                dragX = 0;
                roundStats[0] = 0;
                roundStats[1] = 0;
                roundCounters[0] = 0;
                roundCounters[1] = 0;
                parser.height = 737;
                parser.width = 0;
                break;
            case 737:
                if (parser.width == 0) {
                    countdownDigit = 3;
                }
                // Set on every frame of 737, so 739 always loops back to 738 three times. That
                // gives four passes through 738 and three beeps.
                parser.values[0] = 3;
                pushSegment(6, 738);
                break;
            case 738:
                if (parser.width == 0) {
                    countdownDigit = 2;
                }
                pushSegment(4, 739);
                break;
            case 739:
                // Each loop back restarts 738 with width 0, which sets countdownDigit to 2
                // again.
                if (parser.values[0] != 0) {
                    parser.values[0]--;
                    parser.height = 738;
                    parser.width = 0;
                    countdownBeep = true;
                    break;
                }
                queueCommand(state, 24576, 24576);
                // Exact negation of the banner test in 736, so only one of the two banner images
                // is added.
                if (clearedFlag() == 0 && stage <= 3 && gameMode != 8) {
                    addImage(state, 20480, 5, 380, 12304, 0, 120, 104);
                }
                parser.height = 740;
                parser.width = 0;
                break;
            case 740:
                // Like 733, but a side with status bit 0x1000000 set does not hold up the wait,
                // and phase 908 does not count as idle here.
                if ((statusFlags[0] & 0x1000000) == 0
                        && (health[0] != 0 && units[0].height != 864 && units[0].height != 872
                                || posY[0] != 15728640 && !flipX[0])
                        || (statusFlags[1] & 0x1000000) == 0
                        && (health[1] != 0 && units[1].height != 864 && units[1].height != 872
                                || posY[1] != 15728640 && !flipX[1])
                        || hitStop != 0 || ended || busyEffects != 0) {
                    break;
                }
                busyEffects = 0;
                queueCommand(state, 13744, 13744);
                pushSegment(50, 741);
                break;
            case 741:
                parser.height = 742;
                parser.width = 0;
                break;
            case 742: {
                int winner = playerSide;
                queueCommand(state, 20480, 20480);
                // When the stage lookup gives 0, and always in mode 8, the winner is decided by
                // remaining health instead of playerSide. Equal health goes to side 1.
                if (lookupStage(state, 0, stage) == 0 || gameMode == 8) {
                    if (health[0] <= health[1]) {
                        winner = 1;
                    } else {
                        winner = 0;
                    }
                }
                playerWon = false;
                if (playerSide == winner) {
                    playerWon = true;
                } else {
                    showGameOver = 1;
                    defeatFlag = 1;
                    playerWon = false;
                }
                if (units[winner].height == 864 || units[winner].height == 872) {
                    units[winner].height = 918;
                }
                parser.height = 745;
                parser.width = 0;
                break;
            }
            case 743:
                if (fadeStep == 0) {
                    pushSegment(40, 744);
                    break;
                }
                fadeStep += 4;
                break;
            case 744:
                sceneFlags[1] = true;
                parser.height = 721;
                parser.width = 0;
                break;
            case 745: {
                int stageRow = stage;
                if (stage > 7) {
                    stageRow = 7;
                }
                roundStats[0] = 0;
                roundStats[1] = 0;
                queueCommand(state, 13056, 13056);
                queueCommand(state, 13184, 13185);
                queueCommand(state, 20480, 20480);
                int winner;
                if (playerWon) {
                    winner = playerSide;
                } else {
                    winner = 1 - playerSide;
                }
                // Scoring only happens once the winner's motion id is 15. Until then the phase
                // stays 745, and the resets and sprite removals above run again every frame.
                if (units[winner].payload.id == 15) {
                    roundWins[winner]++;
                    // Time bonus per won round is 60 - roundTime. With roundTime 45 the bonus is
                    // 15.
                    timeBonus[winner] += 60 - roundTime;
                    totalTimeBonus += 60 - roundTime;
                    sessionTimeBonus += 60 - roundTime;
                    if (health[winner] == maxHealth[winner]) {
                        perfectCounts[winner]++;
                    }
                    int banner;
                    if (playerWon) {
                        // A won round short of winsNeeded goes straight on to 749. A match win
                        // sets stageCleared here and reaches 749 only after the results block
                        // below. A loss always goes to 749.
                        if (roundWins[winner] < winsNeeded) {
                            parser.height = 749;
                            parser.width = 0;
                        } else {
                            stageCleared = 1;
                        }
                        banner = 8;
                    } else {
                        banner = 9;
                        parser.height = 749;
                        parser.width = 0;
                    }
                    // Same banner condition as in 736 and the negation of the one in 739. The
                    // banner != -1 test always holds because banner is 8 or 9.
                    if ((clearedFlag() == 0 && stage > 3 || clearedFlag() != 0 || gameMode == 8) && banner != -1) {
                        if (banner == 8) {
                            addImage(state, 20480, 5, 246, 400, 0, 0, 0);
                        } else {
                            addImage(state, 20480, 5, 247, 400, 0, 0, 0);
                        }
                    }
                    if (playerWon && roundWins[winner] >= winsNeeded) {
                        int side = playerSide;
                        // Clears results[1..18] and leaves results[0], which is assigned below.
                        // Later code relies on results[3], results[9] and results[12] starting at
                        // 0.
                        for (int k = 1; k < 19; k++) {
                            results[k] = 0;
                        }
                        int characterId = characterIds[side];
                        int rank = characterRank(characterId);
                        results[6] = rank + 1;
                        results[7] = characterScore(state, characterId);
                        results[8] = rank == 98 ? 0
                                : (int) dataTable.header[dataTable.offsets[43] + rank / 5 * dataTable.lengths[43]];
                        int maxHp = maxHealth[side];
                        int rounds = roundNumber;
                        int taken = damageTaken[side];
                        // Health score: percent of health kept over rounds 0..roundNumber, scaled
                        // by rounds won. With maxHp 100, roundNumber 1, 50 damage taken and 2
                        // wins, (200 - 50) * 100 * 2 / 200 = 150.
                        parser.values[2] = (maxHp * (rounds + 1) - taken) * 100 * roundWins[side]
                                / (maxHealth[side] * (roundNumber + 1));
                        // timeBonus adds 60 - roundTime per won round, so this works out to the
                        // sum of roundTime over the won rounds. With 2 wins and timeBonus 30 it is
                        // 120 - 30 = 90.
                        parser.values[3] = roundWins[side] * 60 - timeBonus[side];
                        parser.values[4] = results[7] + rank * 1000;
                        // Halving comes before the scaling, so an odd score loses its remainder. A
                        // score of 150 becomes 75 * 100 = 7500.
                        results[0] = parser.values[2] / 2 * 100;
                        if (results[0] < 0) {
                            results[0] = 0;
                        }
                        if (perfectCounts[side] != 0) {
                            results[0] += perfectCounts[side] * 10000;
                        }
                        results[1] = parser.values[3] / 2 * 100;
                        if (results[1] < 0) {
                            results[1] = 0;
                        }
                        results[2] = maxCombo[side] * 300;
                        // The sum covers results[0..3] while results[2] still holds the combo
                        // points and results[3] is still 0 from the clearing loop. The next two
                        // lines rewrite both slots with display values, so they must stay after
                        // the sum.
                        int sum = 0;
                        for (int k = 0; k < 4; k++) {
                            sum += results[k];
                        }
                        results[4] = sum;
                        results[2] = 300;
                        results[3] = maxCombo[side];
                        parser.values[0] = 0;
                        parser.values[1] = 0;
                        int healthScore = parser.values[2];
                        int timeScore = parser.values[3];
                        if (gameMode != 5) {
                            if (gameMode == 0) {
                                if (clearedFlag() != 0) {
                                    // rows hold a little-endian 16-bit threshold followed by one reward per difficulty
                                    for (int row = 9; row >= 0; row--) {
                                        int base = dataTable.offsets[0] + row * 2 * dataTable.lengths[0];
                                        if (healthScore * timeScore >= (short) ((dataTable.header[base + 1] & 0xff) << 8
                                                | dataTable.header[base] & 0xff) * 100) {
                                            results[9] = (short) ((dataTable.header[base + (difficulty + 1) * 2 + 1]
                                                    & 0xff) << 8
                                                    | dataTable.header[base + (difficulty + 1) * 2] & 0xff);
                                            break;
                                        }
                                    }
                                    // Stage bonus per difficulty column. stageRow is capped at 7,
                                    // so later stages reuse row 7.
                                    results[10] = dataTable.header[dataTable.offsets[41]
                                            + dataTable.lengths[41] * stageRow + difficulty] * 10;
                                    // Adds the per-stage amount from table 4, starting at row
                                    // difficulty + 6.
                                    results[9] += dataTable.header[dataTable.offsets[4]
                                            + (difficulty + 6) * dataTable.lengths[4] + stageRow];
                                } else {
                                    results[10] = 0;
                                    results[9] = dataTable.header[dataTable.offsets[4] + dataTable.lengths[4] * 11
                                            + stage];
                                }
                            } else if (gameMode == 1 && stage % 5 == 4) {
                                results[10] = dataTable.header[dataTable.offsets[42]
                                        + stage / 5 * dataTable.lengths[42]] * 10;
                            }
                            if (results[9] > 99000) {
                                results[9] = 99000;
                            }
                            if (results[10] > 999000) {
                                results[10] = 999000;
                            }
                            results[11] = 0;
                            if (results[12] > 99999) {
                                results[12] = 99999;
                            }
                            // Rank 98 or more means no character rank. Such a side gets no reward,
                            // and results[9] is zeroed after the grant check so the screen shows
                            // 0.
                            if (rank < 98) {
                                addReward(side, results[9]);
                            }
                            if (rank >= 98) {
                                results[9] = 0;
                            }
                            if (gameMode == 0) {
                                int column;
                                // Prize column depends on the best condition met: combo 13 or
                                // more, else combo 8 or more, else at least one perfect round.
                                // With none of these there is no roll and results[11] stays 0.
                                if (maxCombo[side] >= 13) {
                                    column = 0;
                                } else if (maxCombo[side] >= 8) {
                                    column = 1;
                                } else if (perfectCounts[side] != 0) {
                                    column = 2;
                                } else {
                                    column = -1;
                                }
                                if (column != -1) {
                                    // weighted roll over the prize table
                                    int prize = 0;
                                    int cumulative = 0;
                                    // Roll is 0..99. Each prize row adds its weight for this
                                    // difficulty and column until the roll falls below the running
                                    // total or the total reaches 100.
                                    int roll = (int) (nextRandom(state) % 100L);
                                    while (cumulative < 100) {
                                        cumulative += dataTable.header[dataTable.offsets[53]
                                                + dataTable.lengths[53] * prize + (difficulty * 3 + column)];
                                        if (roll < cumulative) {
                                            break;
                                        }
                                        prize++;
                                    }
                                    int itemCode = 0;
                                    // Prize index to item code: 1..4 give 257..260, 5..7 give
                                    // 17..19, 8 gives 545. Prize 0 or anything above 8 gives no
                                    // item.
                                    if (prize > 0 && prize <= 4) {
                                        itemCode = prize + 256;
                                    } else if (prize >= 5 && prize <= 7) {
                                        itemCode = prize + 16 - 4;
                                    } else if (prize == 8) {
                                        itemCode = 545;
                                    }
                                    results[11] = itemCode;
                                }
                            }
                        }
                        parser.height = 749;
                        parser.width = 0;
                    }
                }
                break;
            }
            case 746:
                pushSegment(60, 749);
                break;
            case 747: {
                int slot = parser.values[1];
                queueCommand(state, slot + 20608, slot + 20608);
                // Until the scroll position in values[5] reaches its target values[3], the number is
                // drawn on the slot's own layer. On the final frame it is drawn on layer values[6]
                // and the script advances.
                drawNumber(state, parser.values[3] == parser.values[5] ? parser.values[6] : slot + 20608, parser.values[5],
                        parser.values[4], results[slot], parser.values[2], 8, 153, 12417, 0);
                if (parser.values[3] == parser.values[5]) {
                    advanceScript(state);
                    break;
                }
                // Moves 32 toward the target each frame and is clamped so it never passes it. From
                // 200 to 100 that takes four frames.
                parser.values[5] -= 32;
                if (parser.values[5] <= parser.values[3]) {
                    parser.values[5] = parser.values[3];
                }
                break;
            }
            case 748: {
                int firstHealth = health[0];
                int secondHealth = health[1];
                // Same wait as 733, except phase 908 is not treated as idle.
                if (health[0] != 0 && units[0].height != 864 && units[0].height != 872
                        || health[1] != 0 && units[1].height != 864 && units[1].height != 872
                        || posY[0] != 15728640 && !flipX[0]
                        || posY[1] != 15728640 && !flipX[1] || hitStop != 0 || ended || busyEffects != 0) {
                    break;
                }
                queueCommand(state, 13728, 13728);
                queueCommand(state, 13808, 13823);
                int winner;
                // Health was read before the readiness check, in the same frame. A tie goes to
                // side 1.
                if (firstHealth > secondHealth) {
                    winner = 0;
                } else {
                    winner = 1;
                }
                // An idle winner switches to phase 918 and an idle loser to 920.
                if (units[winner].height == 864 || units[winner].height == 872) {
                    units[winner].height = 918;
                }
                if (units[1 - winner].height == 864 || units[1 - winner].height == 872) {
                    units[1 - winner].height = 920;
                }
                if (playerSide == winner) {
                    playerWon = true;
                } else {
                    playerWon = false;
                }
                parser.height = 745;
                parser.width = 0;
                break;
            }
            case 749: {
                int winner;
                if (playerWon) {
                    winner = playerSide;
                } else {
                    winner = 1 - playerSide;
                }
                roundNumber++;
                // Both refill counters are cleared first, so only the winner can get health back
                // below. Mode 0 and lost rounds never refill.
                parser.values[0] = 0;
                parser.values[1] = 0;
                if (playerWon && gameMode != 0) {
                    if (gameMode != 5) {
                        // Refill equals roundTime times the table percentage. With roundTime 30
                        // and 50 that gives 15 health points.
                        parser.values[winner] = roundTime
                                * dataTable.header[dataTable.offsets[3] + dataTable.lengths[3] * 4 + settings[1]] / 100;
                    }
                    defeatCounts[1 - winner]++;
                } else {
                    defeatCounts[playerSide]++;
                }
                // In mode 8 this is a plain 120-frame hold. Otherwise it also counts down during
                // the refill, and it is reset to 20 on the frame the last refill ends.
                parser.values[2] = 120;
                parser.height = 750;
                parser.width = 0;
                break;
            }
            case 750:
                if (gameMode == 8) {
                    if (parser.values[2] != 0) {
                        parser.values[2]--;
                    }
                    if (parser.values[2] == 0) {
                        maxHealth[0] = health[0];
                        maxHealth[1] = health[1];
                        if (roundWins[0] < winsNeeded && roundWins[1] < winsNeeded) {
                            parser.height = 751;
                            parser.width = 0;
                            break;
                        }
                        menuCursor = -1;
                        parser.height = 753;
                        parser.width = 0;
                    }
                    break;
                }
                // refill health step by step before the next round
                for (int side = 0; side < 2; side++) {
                    if (parser.values[side] != 0) {
                        if (health[side] < maxHealth[side]) {
                            health[side]++;
                            parser.values[side]--;
                        } else {
                            parser.values[side] = 0;
                        }
                        if (parser.values[0] == 0 && parser.values[1] == 0) {
                            parser.values[2] = 20;
                        }
                    }
                }
                if (parser.values[2] != 0) {
                    parser.values[2]--;
                }
                // maxHealth is set to the current health so the next round starts from it. The
                // match continues (751) only while neither side has reached winsNeeded; otherwise
                // it ends (753).
                if (parser.values[0] == 0 && parser.values[1] == 0 && parser.values[2] == 0) {
                    maxHealth[0] = health[0];
                    maxHealth[1] = health[1];
                    if (roundWins[0] < winsNeeded && roundWins[1] < winsNeeded) {
                        parser.height = 751;
                        parser.width = 0;
                        break;
                    }
                    menuCursor = -1;
                    parser.height = 753;
                    parser.width = 0;
                }
                break;
            case 751:
                if (gameMode == 8) {
                    syncOut[0] = 2;
                    // Keeps sending state 2 until both sync slots report 2, so both devices start
                    // the fade in the same phase.
                    if (syncStates[0][0] == 2 && syncStates[1][0] == 2) {
                        startFade(state, 1);
                        parser.height = 752;
                        parser.width = 0;
                    }
                    break;
                }
                startFade(state, 1);
                parser.height = 752;
                parser.width = 0;
                break;
            case 752:
                if (fadeAlpha != 0) {
                    // The screen is cleared once the fade reaches 254 or more. The jump to 717
                    // happens on a later frame with fadeAlpha at 0.
                    if (fadeAlpha >= 254) {
                        queueCommand(state, 8193, 65535);
                        fadeAlpha = 0;
                    }
                    break;
                }
                parser.height = 717;
                parser.width = 0;
                linkBusy = true;
                break;
            case 753:
                if (gameMode == 8) {
                    syncOut[0] = 2;
                    if (syncStates[0][0] == 2 && syncStates[1][0] == 2) {
                        startFade(state, 1);
                        parser.height = 754;
                        parser.width = 0;
                    }
                    break;
                }
                startFade(state, 1);
                parser.height = 754;
                parser.width = 0;
                break;
            case 754:
                if (fadeAlpha != 0) {
                    // Unlike 752, this falls through in the same frame once the fade is done. In
                    // mode 8 the link is closed, and the stage number only advances outside mode
                    // 8.
                    if (fadeAlpha < 254) {
                        break;
                    }
                    fadeAlpha = 0;
                    queueCommand(state, 8193, 65535);
                    if (gameMode == 8) {
                        finishLink(true);
                    }
                }
                newStage = 1;
                // Versus matches keep the same stage.
                if (gameMode != 8) {
                    stage++;
                }
                parser.height = 196;
                parser.width = 0;
                break;
            case 755: {
                queueCommand(state, 8193, 65535);
                dragReset = true;
                dragTime = 0;
                dragY = 0;
                dragX = 0;
                // Clears the second character before the title is drawn.
                characterIds[1] = -1;
                PackEntry banner = allocateSprite(808, 24576);
                banner.values[0] = 11;
                addEffect(state, 101, 24576, 0, 40, 12304, 0, 1048576, 7864320, 0, 0, 0, 0, 0, 0, 16);
                banner.values[1] = 12288;
                PackEntry title = allocateSprite(839, 20488);
                title.values[0] = 49;
                title.values[1] = 12304;
                title.values[2] = 0;
                addMovingSprite(state, 20488, 4096, 16750080, 12289, 0, 0, 9633792, 0, 0, 0, 0, 0, 0, 15728640,
                        6094848);
                addMovingSprite(state, 20488, 4096, 16777215, 12290, 0, 0, 9633792, 0, 0, 0, 0, 0, 0, 15728640,
                        196608);
                allocateSprite(20, 20480);
                parser.height = 756;
                parser.width = 0;
                break;
            }
            case 756:
                // Waits until introTimer passes 2. Mode 5 skips the scrolling text.
                if (introTimer > 2) {
                    queueCommand(state, 8193, 65535);
                    if (gameMode == 5) {
                        parser.height = 759;
                        parser.width = 0;
                        break;
                    }
                    parser.height = 757;
                    parser.width = 0;
                }
                break;
            case 757:
                changeScreen(state, 28);
                parser.values[0] = 0;
                parser.values[1] = 1;
                parser.values[2] = 0;
                parser.values[3] = 0;
                parser.height = 758;
                parser.width = 0;
                break;
            case 758: {
                dragReset = true;
                dragTime = 0;
                dragY = 0;
                dragX = 0;
                // Key bits 0x4100 skip straight to 759.
                if ((keyStates[0] & 0x4100) != 0) {
                    parser.height = 759;
                    parser.width = 0;
                    break;
                }
                // One line every 40 frames: images 460..499 spread over eight rotating layers
                // 20480..20487. After 40 lines the phase moves to 759.
                if (parser.values[0] % 40 == 0) {
                    if (parser.values[2] < 40) {
                        int layer = parser.values[1] % 8 + 20480;
                        queueCommand(state, layer, layer);
                        addMovingSprite(state, layer, 8192, parser.values[2] + 460, 16384, 16777215, 0, 22609920, 0,
                                -9175040, 0, -65536, 0, 0, 0, 0);
                        parser.values[1] = (parser.values[1] + 1) % 8;
                        parser.values[2]++;
                    } else {
                        parser.height = 759;
                        parser.width = 0;
                    }
                }
                parser.values[0]++;
                break;
            }
            case 759:
                queueCommand(state, 8193, 65535);
                menuChoice = -1;
                dragReset = true;
                dragTime = 0;
                dragY = 0;
                dragX = 0;
                break;
            case 760: {
                for (int k = 0; k < 31; k++) {
                    menuSlots[k] = -1;
                }
                menuSlots[1] = 0;
                resetMenu(state, true);
                queueCommand(state, 8193, 65535);
                errorCode = 0;
                addImage(state, 24576, 0, 12, 12288, 0, 0, 0);
                addImage(state, 24576, 1, 51, 12294, 0, 0, 0);
                addImage(state, 24576, 0, 10, 12298, 0, 0, 0);
                clearTextSlot(0);
                drawText(state, 0, language, 10, 24577, 12313, 144, 112, 16);
                drawText(state, 0, language, 11, 24577, 12313, 98, 236, 16);
                drawText(state, 0, language, 12, 24577, 12313, 340, 236, 16);
                parser.values[14] = -1;
                addImage(state, 24578, 0, 274, 12311, 0, 0, 0);
                parser.height = 761;
                parser.width = 0;
                recordState(state, parser.height);
                break;
            }
            case 761: {
                if (isValidTarget(touchX[0], touchY[0], touchDown[0])) {
                    tapDelay = 0;
                    playClick();
                    queueCommand(state, 24577, 24578);
                    startFade(state, 1);
                    parser.height = 764;
                    parser.width = 0;
                    break;
                }
                // two buttons: the right one is checked first, then the left one
                int left = 306;
                int option = 0;
                while (option < 2) {
                    if (touchX[0] <= left || touchX[0] >= left + 120 || touchY[0] <= 220 || touchY[0] >= 270
                            || touchDown[0] == 0) {
                        left = 60;
                        option++;
                        continue;
                    }
                    tapDelay = 0;
                    playClick();
                    parser.values[14] = option;
                    parser.height = 762;
                    parser.width = 0;
                    break;
                }
                if (parser.values[14] >= 0) {
                    queueCommand(state, 24578, 24578);
                    addImage(state, 24578, 0, parser.values[14] + 255, 12311, 0, 0, 0);
                }
                break;
            }
            case 762:
                pushSegment(45, 763);
                break;
            case 763:
                // The left button (option 1) starts the link, and the right button returns to the
                // menu through a fade.
                if (parser.values[14] == 1) {
                    queueCommand(state, 8193, 65535);
                    linkBusy = true;
                    parser.height = 765;
                    parser.width = 0;
                    break;
                }
                queueCommand(state, 24577, 24578);
                startFade(state, 1);
                parser.height = 764;
                parser.width = 0;
                break;
            case 764: {
                // Clears per-round drag and counters before the countdown so input from the
                // previous round does not carry over.
                if (fadeAlpha != 255 && fadeAlpha != 0) {
                    break;
                }
                queueCommand(state, 8192, 65535);
                allocateSprite(260, 8192);
                changeScreen(state, 0);
                break;
            }
            case 765:
                linkBusy = true;
                parser.height = 766;
                parser.width = 0;
                break;
            case 766:
                linkBusy = true;
                prepareLink(state);
                state.settings.startBluetoothSearch();
                parser.height = 767;
                parser.width = 0;
                break;
            case 767: {
                int outcome = 0;
                linkBusy = true;
                boolean host;
                // All 31 menu slots are set to -1 except slot 1, which is set to 0 before the menu
                // is rebuilt.
                if (state.viewWidth == 1) {
                    outcome = 1;
                    host = BluetoothIoThread.getInstance().isServer();
                    handleLinkResult(state, state.linkCode, state.linkDetail);
                } else {
                    host = false;
                    if (state.viewWidth == -1) {
                        // Status 1 means connected and -1 means failed. Any other value keeps this
                        // phase polling.
                        outcome = -1;
                        handleLinkResult(state, state.linkCode, state.linkDetail);
                    }
                }
                if (outcome == -1) {
                    linkBusy = false;
                    parser.height = 792;
                    parser.width = 0;
                    break;
                }
                if (outcome == 1) {
                    clearTextSlot(0);
                    clearTextSlot(1);
                    linkBusy = false;
                    // The host plays side 0. The guest plays side 1 and copies seeds[0] into
                    // seeds[1].
                    if (host) {
                        playerSide = 0;
                    } else {
                        playerSide = 1;
                        seeds[1] = seeds[0];
                    }
                    parser.height = 768;
                    parser.width = 0;
                }
                break;
            }
            case 768: {
                queueCommand(state, 8193, 65535);
                errorCode = 0;
                // Set to -1 before sending, so 769 cannot pick up a reply left from an earlier
                // exchange.
                linkReply = -1;
                sendMessage(state, 1);
                parser.height = 769;
                parser.width = 0;
                break;
            }
            case 769:
                // Any reply other than exactly 1 counts as a failure and shows error text 17.
                if (1 != linkReply) {
                    errorCode = 1;
                    parser.height = 792;
                    parser.width = 0;
                    break;
                }
                parser.height = 770;
                parser.width = 0;
                break;
            case 770:
                startFade(state, 1);
                parser.height = 771;
                parser.width = 0;
                break;
            case 771:
                if (fadeAlpha != 255 && fadeAlpha != 0) {
                    break;
                }
                queueCommand(state, 8193, 65535);
                parser.height = 1003;
                parser.width = 0;
                subState = 0;
                break;
            case 772: {
                queueCommand(state, 8193, 65535);
                addImage(state, 24576, 0, 266, 12289, 0, 0, 0);
                clearTextSlot(0);
                drawText(state, 0, language, 19, 24577, 12293, 44, 140, 16);
                parser.height = 773;
                parser.width = 0;
                break;
            }
            case 773:
                pushSegment(30, 774);
                break;
            case 774: {
                sendMessage(state, 1);
                parser.height = 775;
                parser.width = 0;
                break;
            }
            case 775: {
                roundNumber = 0;
                roundWins[0] = 0;
                roundWins[1] = 0;
                sendMessage(state, 2);
                parser.values[10] = 0;
                for (int k = 0; k < 8; k++) {
                    mismatchSlots[0][k] = 0;
                    mismatchSlots[1][k] = 0;
                }
                parser.height = 776;
                parser.width = 0;
                break;
            }
            case 776:
                pushSegment(60, 777);
                break;
            case 777: {
                int local = playerSide;
                int remote = 1 - playerSide;
                // record every item of the opponent that fails the local check
                for (int k = 0; k < itemCounts[remote]; k++) {
                    if (!isValidItem(state, inventoryItems[remote][k])
                            || inventoryCounts[remote][k] > itemLimit(inventoryItems[remote][k])) {
                        mismatchSlots[local][k] = inventoryItems[remote][k];
                    }
                }
                parser.height = 778;
                parser.width = 0;
                break;
            }
            case 778: {
                parser.values[10] = 0;
                sendMessage(state, 7);
                parser.height = 779;
                parser.width = 0;
                break;
            }
            case 779: {
                int local = playerSide;
                int remote = 1 - playerSide;
                int slot = 0;
                int mismatch;
                while (true) {
                    mismatch = 0;
                    if (slot >= 8) {
                        break;
                    }
                    // Any non-zero slot in either row marks a mismatch.
                    if (mismatchSlots[local][slot] != 0 || mismatchSlots[remote][slot] != 0) {
                        mismatch = 1;
                        break;
                    }
                    slot++;
                }
                // A checksum mismatch on the opponent's character forces the error path even when
                // all eight slot pairs are zero.
                if ((characterChecksums[remote] != checksumOf(characterIds[remote]) ? 1 : mismatch) == 1) {
                    parser.height = 792;
                    parser.width = 0;
                    errorCode = 3;
                    break;
                }
                parser.height = 780;
                parser.width = 0;
                break;
            }
            case 780:
                queueCommand(state, 8193, 65535);
                blink = false;
                parser.height = 781;
                parser.width = 0;
                break;
            case 781:
                pushSegment(120, 782);
                break;
            case 782:
                blink = true;
                parser.height = 783;
                parser.width = 0;
                break;
            case 783:
                pushSegment(90, 784);
                break;
            case 784:
                blink = false;
                parser.height = 249;
                parser.width = 0;
                break;
            case 786: {
                queueCommand(state, 8193, 65535);
                for (int k = 0; k < 31; k++) {
                    menuSlots[k] = -1;
                }
                menuSlots[1] = 0;
                resetMenu(state, true);
                parser.values[14] = -1;
                addImage(state, 24578, 0, 275, 12291, 0, 0, 0);
                addImage(state, 24576, 0, 12, 12288, 0, 0, 0);
                addImage(state, 24576, 1, 51, 12294, 0, 0, 0);
                clearTextSlot(0);
                drawText(state, 0, language, 14, 24577, 12293, 144, 128, 16);
                drawText(state, 0, language, 11, 24577, 12293, 98, 236, 16);
                drawText(state, 0, language, 12, 24577, 12293, 340, 236, 16);
                parser.height = 787;
                parser.width = 0;
                recordState(state, parser.height);
                break;
            }
            case 787: {
                int left = 306;
                int option = 0;
                while (option < 2) {
                    if (touchX[0] <= left || touchX[0] >= left + 120 || touchY[0] <= 220 || touchY[0] >= 270
                            || touchDown[0] == 0) {
                        left = 60;
                        option++;
                        continue;
                    }
                    tapDelay = 0;
                    playClick();
                    parser.values[14] = option;
                    parser.height = 788;
                    parser.width = 0;
                    break;
                }
                if (parser.values[14] >= 0) {
                    queueCommand(state, 24578, 24578);
                    addImage(state, 24578, 0, parser.values[14] + 260, 12291, 0, 0, 0);
                }
                break;
            }
            case 788:
                pushSegment(45, 789);
                break;
            case 789:
                // Option 1 starts a versus match in mode 8 and clears both win counts. Option 0
                // returns to side 0, saves and goes back through the fade.
                if (parser.values[14] == 1) {
                    gameMode = 8;
                    versusWins[0] = 0;
                    versusWins[1] = 0;
                    queueCommand(state, 24577, 24578);
                    parser.height = 790;
                    parser.width = 0;
                    break;
                }
                playerSide = 0;
                saveGame(state);
                queueCommand(state, 24577, 24578);
                startFade(state, 1);
                parser.height = 764;
                parser.width = 0;
                break;
            case 790:
                if (fadeAlpha != 255 && fadeAlpha != 0) {
                    break;
                }
                for (int k = 0; k < 31; k++) {
                    menuSlots[k] = -1;
                }
                menuSlots[1] = 0;
                resetMenu(state, true);
                queueCommand(state, 8193, 65535);
                parser.height = 771;
                parser.width = 0;
                break;
            case 791: {
                queueCommand(state, 8193, 65535);
                addImage(state, 24576, 0, 12, 12288, 0, 0, 0);
                addImage(state, 24576, 0, 146, 12289, 0, 0, 0);
                break;
            }
            case 792: {
                // Every error ends with side 0 and mode 6. Codes 0..3 pick the message, and any
                // other code shows none.
                queueCommand(state, 8193, 65535);
                playerSide = 0;
                gameMode = 6;
                addImage(state, 24576, 0, 12, 12288, 0, 0, 0);
                addImage(state, 24576, 1, 51, 12289, 0, 0, 0);
                addImage(state, 24576, 0, 89, 12289, 0, 8, 200);
                clearTextSlot(0);
                switch (errorCode) {
                    case 0:
                        drawText(state, 0, language, 13, 24577, 12293, 32, 217, 16);
                        break;
                    case 1:
                        drawText(state, 0, language, 17, 24577, 12293, 32, 217, 16);
                        break;
                    case 2:
                        drawText(state, 0, language, 18, 24577, 12293, 32, 217, 16);
                        break;
                    case 3:
                        drawText(state, 0, language, 260, 24577, 12293, 32, 217, 16);
                        break;
                    default:
                        break;
                }
                parser.height = 793;
                parser.width = 0;
                break;
            }
            case 793:
                pushSegment(20, 794);
                break;
            case 794:
                // Any held touch with x above 0 dismisses the error screen.
                if (touchX[0] > 0 && touchDown[0] != 0) {
                    tapDelay = 0;
                    playClick();
                    queueCommand(state, 8192, 65535);
                    allocateSprite(260, 8192);
                    changeScreen(state, 0);
                    saveGame(state);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets paused whenever the save cannot be used: no data, an exception while loading, or data
     * longer than saveData, which makes the copy throw. Shorter data leaves the rest of saveData
     * unchanged.
     */
    public void loadSave(AppState state) {
        try {
            paused = false;
            byte[] data = AssetUtil.loadAssetCached(state.context, "save.bin");
            if (data != null) {
                try {
                    System.arraycopy(data, 0, saveData, 0, data.length);
                    return;
                } catch (Exception err) {
                    paused = true;
                    return;
                }
            }
            // Reached only when the loader returned null.
            paused = true;
        } catch (Exception err) {
            paused = true;
        }
    }
}
