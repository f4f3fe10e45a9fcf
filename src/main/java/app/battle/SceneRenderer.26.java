package app.battle;

import javax.microedition.khronos.opengles.GL10;

public abstract class SceneRenderer {
   static int savedCursor;
   static boolean textSkipped;
   static int stateCounter;
   static boolean menuDirty;
   static boolean redraw;
   static int[] stunTimers;
   static int titleX;
   static boolean altText;
   static int[] hitCounts;
   static int titleY;
   static int textBank;
   static byte statusCode;
   static UnitState activeSprite;
   static byte[] settings;
   static int[] menuFlags;
   static PackEntry[] cellPool;
   static boolean[] slotUsed;
   static int[] startHealth;
   static int[] portraitBanks;
   static int portraitIndex;
   static int[] characters;
   static int[] portraitX;
   static int[] portraitY;
   static int[] options;
   static int paletteCount;
   static int layoutId;
   static int gameMode;
   static int[] scores;
   static int scoreSide;
   static int[] keyStates;
   static int clearRed;
   static int clearGreen;
   static int clearBlue;
   static int jumpTarget;
   static int jumpArg;
   static int[] keys;
   static int[] levels;
   static int[] health;
   static int[] menuItems;
   static int frameCount;
   static int[] healthTrail;
   static int[] comboActive;
   static int fadeAlpha;
   static int[] superLock;
   static int baseIndex;
   static PackEntry stepCell;
   static int[][] frameTable;
   static int soundDelay;
   static int[] touchDown;
   static int menuResult;
   static int[] touchX;
   static int[] touchY;
   static int[] roundsWon;
   static int soundId;
   static int[] fighterActions;
   static int[] power;
   static int[] maxPower;
   static int menuSelection;
   static int stageIndex;
   static int roundsToWin;
   static int backgroundId;
   static int textState;
   static int roundTimer;
   static int touchConfirm;
   static int inputLocked;
   static boolean layoutWide;
   static boolean[] meterPaused;
   static int frameDelay;
   static int[] levelBonus;
   static PackEntry[] fighterCells;
   static boolean[] meterActive;
   static boolean[] healthReset;
   static int[] meter;
   static boolean paused;
   static int[] meterDrainRate;
   static int[][] gaugeDisplay;
   static int stepIndex;
   static int keyCode;
   static boolean clearScreen;
   static boolean[] sideReady;
   static int pointerCount;
   static int sceneId;
   static int tickCount;
   static int volume;
   static int scrollX;
   static int[] superCooldown;
   static int[] comboCounts;
   static int scrollY;
   PacLoader dataTable;
   public AppState canvas;
   public GL10 gl;
   PacLoader[] layers;
   DateWindow[] buttons;
   short[] scriptData;
   int[] colors;
   int[] settingLabels;
   int[] portraitFrames;
   short[] menuLayout;

   // Table entries are read as little-endian 16-bit values: offsets[bank] + row * 2 * lengths[bank] + column.
   public final void runUiState(AppState context, int state) {
      switch(state) {
      case 797: {
         clearScreen = true;
         clearBlue = 0;
         clearGreen = 0;
         clearRed = 0;
         for(int side = 0; side <= 1; ++side) {
            for(int part = 0; part < 18; ++part) {
               // Each side gets 18 part cells. Parts 0 to 11 are individual gauge pieces and 12 to
               // 17 are the six pips.
               PackEntry cell = spawnCell(799, 14080);
               cell.values[0] = side;
               cell.values[1] = part;
            }
            // Round markers exist only outside gameMode 2 and only when roundsToWin is nonzero.
            if (gameMode != 2 && roundsToWin != 0) {
               spawnCell(803, 14080).values[0] = side;
            }
            stepCell.values[side] = health[side];
            healthTrail[side] = health[side];
            stepCell.values[side + 6] = power[side];
            // Pip slots below maxPower / 100 use frame 25 and the rest use 47. For example,
            // maxPower 250 fills slots 0 and 1.
            int stocks = maxPower[side] / 100;
            for(int i = 0; i < 6; ++i) {
               if (stocks > i) {
                  addSprite(context, 14081, 5, 25, 306, side == 1 ? 16 : 0, side == 0 ? 192 - i * 16 : i * 16 + 288, 35);
               } else {
                  addSprite(context, 14081, 5, 47, 306, side == 1 ? 16 : 0, side == 0 ? 192 - i * 16 : i * 16 + 288, 35);
               }
            }
         }
         // gameMode 2 with a stage flag shows one fixed sprite in place of the two timer digit
         // cells.
         if (gameMode == 2 && stageFlag(context, stageIndex) != 0) {
            addSprite(context, 14081, 5, 40, 306, 0, 240, 16);
         } else {
            for(int side = 0; side < 2; ++side) {
               spawnCell(801, 14081).values[0] = side;
            }
         }
         addSprite(context, 14081, 5, 24, 304, 0, 88, 20);
         addSprite(context, 14081, 5, 24, 304, 16, 392, 20);
         addSprite(context, 14081, 5, 27, 306, 0, 48, 48);
         addSprite(context, 14081, 5, 27, 306, 16, 432, 48);
         addSprite(context, 14080, 5, 29, 303, 0, 240, 0);
         if (gameMode != 8) {
            addSprite(context, 14080, 5, 350, 303, 0, 240, 0);
         }
         addSprite(context, 14080, 5, 48, 311, 0, 184, 304);
         addSprite(context, 14080, 5, 46, 311, 0, 80, 4);
         addSprite(context, 14080, 5, 46, 311, 0, 357, 4);
         for(int side = 0; side <= 1; ++side) {
            if (side == scoreSide) {
               for(int digit = 0; digit < 7; ++digit) {
                  PackEntry cell = spawnCell(833, 14081);
                  cell.values[0] = side;
                  cell.values[3] = digit;
               }
            }
            int level = levels[side] + levelBonus[side];
            // The level is capped at 98 so the shown value, one higher, never exceeds two digits.
            // Shown 7 uses one digit at baseX. Shown 15 puts 1 at baseX and 5 at baseX + 10.
            if (level > 98) {
               level = 98;
            }
            int shown = level + 1;
            int baseX;
            if (side == 0) {
               baseX = 98;
            } else {
               baseX = 374;
            }
            int digitX = baseX;
            if (shown >= 10) {
               addSprite(context, 14080, 5, shown / 10 + 90, 312, 0, baseX, 6);
               digitX = baseX + 10;
            }
            addSprite(context, 14080, 5, shown % 10 + 90, 312, 0, digitX, 6);
         }
         stepCell.height = 798;
         stepCell.width = 0;
         // Dispatching runs 798 in this same call, so the gauges are filled before the first
         // frame. States that only set state and delay run next tick.
         dispatchState(context, stepCell.height);
         break;
      }
      case 798:
         for(int side = 0; side <= 1; ++side) {
            int other = 1 - side;
            if (options[0] == 1 && power[side] != maxPower[side] && superLock[side] == 0 && superCooldown[side] <= 0 && fighterCells[other].height != 877
                  && fighterCells[other].height != 876) {
               sendSideCommand(side, 16);
            }
            int shownHealth = stepCell.values[side];
            // Outside gameMode 2 without a stage flag, only the trail takes the current shown
            // health. Otherwise both snap to startHealth.
            if (healthReset[side]) {
               if (gameMode != 2) {
                  if (stageFlag(context, stageIndex) != 0) {
                     shownHealth = startHealth[side];
                  }
               } else {
                  shownHealth = startHealth[side];
               }
               healthTrail[side] = shownHealth;
               healthReset[side] = false;
            }
            // Shown health falls by 2 per tick toward the real value and never passes it.
            if (shownHealth > health[side]) {
               if (shownHealth > health[side] + 2) {
                  shownHealth -= 2;
               } else {
                  shownHealth = health[side];
               }
            }
            // Shown health rises by 2 per tick only outside gameMode 2 when the stage flag is 0.
            // Otherwise it snaps to the real value.
            if (shownHealth < health[side]) {
               if (gameMode != 2 && stageFlag(context, stageIndex) == 0) {
                  if (shownHealth < health[side] - 2) {
                     shownHealth += 2;
                  } else {
                     shownHealth = health[side];
                  }
               } else {
                  shownHealth = health[side];
               }
            }
            stepCell.values[side] = shownHealth;
            gaugeDisplay[side][0] = shownHealth;
            int shownPower = stepCell.values[side + 6];
            // Shown power eases by 4 per tick in both directions.
            if (shownPower > power[side]) {
               if (shownPower > power[side] + 4) {
                  shownPower -= 4;
               } else {
                  shownPower = power[side];
               }
            }
            if (shownPower < power[side]) {
               if (shownPower < power[side] - 4) {
                  shownPower += 4;
               } else {
                  shownPower = power[side];
               }
            }
            // Slot 1 holds the partial bar and slot 2 the full stocks. With maxPower 300, shown
            // 250 gives 50 and 2, and shown 300 gives 100 and 3.
            if (shownPower >= maxPower[side]) {
               gaugeDisplay[side][1] = 100;
            } else {
               gaugeDisplay[side][1] = shownPower % 100;
            }
            gaugeDisplay[side][2] = shownPower / 100;
            stepCell.values[side + 6] = shownPower;
            // the trailing health bar catches up with the real value
            if (healthTrail[side] > health[side]) {
               // Once the shown health drops into a lower block of 100, the trail jumps to the top
               // of that block. With gauge 150 and trail 230, 149 / 100 is 1 and 229 / 100 is 2,
               // so the trail becomes 200.
               if ((gaugeDisplay[side][0] - 1) / 100 != (healthTrail[side] - 1) / 100) {
                  healthTrail[side] = (gaugeDisplay[side][0] - 1) / 100 * 100 + 100;
               }
               // While a combo is active the trail holds still unless the side is at 0 health.
               // Otherwise it drains 2 per tick and never goes below the real health.
               if (comboActive[side] == 0 || health[side] <= 0) {
                  if (healthTrail[side] - 2 < health[side]) {
                     healthTrail[side] = health[side];
                  } else {
                     healthTrail[side] -= 2;
                  }
               }
            } else if (healthTrail[side] != health[side]) {
               healthTrail[side] = health[side];
            }
         }
         break;
      case 799: {
         int side = stepCell.values[0];
         int posX = 0;
         int posY = 0;
         int layer = 304;
         stepCell.values[3] = 0;
         stepCell.values[4] = 0;
         stepCell.values[5] = 0;
         stepCell.values[6] = 0;
         // Every part starts from bank 4096 frame 0. Parts without their own setAnimation keep
         // that.
         setAnimation(context, 4096, 0);
         int part = stepCell.values[1];
         switch(part) {
         case 0:
            setAnimation(context, 5, 23);
            // Positions are 16.16 fixed point. 1310720 is 20 << 16, the same y as the sprite added
            // at 142. The other parts match in the same way, for example 3145728 is 48 << 16 and
            // 2293760 is 35 << 16.
            posX = (side == 1 ? 392 : 88) << 16;
            posY = 1310720;
            activeSprite.flags |= side == 1 ? 16 : 0;
            break;
         case 1:
            setAnimation(context, 5, 41);
            posX = (side == 1 ? 432 : 48) << 16;
            posY = 3145728;
            layer = 307;
            activeSprite.flags |= side == 1 ? 16 : 0;
            break;
         case 2:
            posX = (side == 1 ? 462 : 18) << 16;
            posY = 5767168;
            layer = 311;
            break;
         case 3:
            activeSprite.color = 13107200;
            layer = 8192;
            break;
         case 4:
            posX = (side == 0 ? 168 : 312) << 16;
            posY = 0;
            break;
         case 5:
            posX = (side == 1 ? 432 : 48) << 16;
            posY = 3145728;
            layer = 308;
            break;
         case 6:
            posX = (side == 1 ? 432 : 48) << 16;
            posY = 3145728;
            activeSprite.flags |= side == 1 ? 16 : 0;
            activeSprite.flags |= 1;
            layer = 314;
            break;
         case 7:
            setAnimation(context, 5, 0);
            posX = (side == 0 ? 91 : 370) << 16;
            posY = 2228224;
            stepCell.values[2] = 0;
            break;
         case 8:
         case 9:
         case 10:
            activeSprite.flags |= 1;
            break;
         case 11:
            setAnimation(context, 5, 49);
            posX = (side == 1 ? 344 : 136) << 16;
            posY = 3145728;
            layer = 308;
            activeSprite.flags |= 1;
            stepCell.values[7] = 0;
            break;
         default: {
            setAnimation(context, 5, 26);
            layer = 307;
            // Parts 12 to 17 are the six power pips and use the same x formula as 129.
            int stock = part - 12;
            posX = (side == 0 ? 192 - stock * 16 : stock * 16 + 288) << 16;
            posY = 2293760;
            activeSprite.flags |= side == 1 ? 16 : 0;
            break;
         }
         }
         // A target of (0, 0) means "leave the position alone". Parts 3 and 8 to 10 keep their
         // current position, and a real position at (0, 0) cannot be set here.
         if (posX != 0 || posY != 0) {
            setPosition(posX, posY);
         }
         setLayer(context, layer);
         updateSprite(context);
         stepCell.height = 800;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      }
      case 800: {
         int side = stepCell.values[0];
         int barWidth;
         if (gaugeDisplay[side][0] > 100) {
            // The 124 px bar shows only the part of health inside the current block of 100, and a
            // full block stays full. Health 250 gives 62 px, 200 gives 124, 100 gives 124 through
            // the else branch, and 0 gives 0.
            barWidth = ((gaugeDisplay[side][0] - 1) % 100 + 1) * 124 / 100;
         } else {
            barWidth = gaugeDisplay[side][0] * 124 / 100;
         }
         switch(stepCell.values[1]) {
         case 0: {
            // The gap is the empty width of the trail bar in pixels. A trail of 250 gives a width
            // of 62, so the gap is 62 and side 0 is placed at x 150.
            int gap = 124 - (health[side] > 100 ? ((healthTrail[side] - 1) % 100 + 1) * 124 / 100
                  : healthTrail[side] * 124 / 100);
            // A bar at 0 health gets flag bit 1.
            if (health[side] == 0) {
               activeSprite.flags |= 1;
            }
            activeSprite.clipOffset = -gap;
            if (side == 1) {
               activeSprite.clipWidth = gap;
               gap = 392 - gap;
            } else {
               activeSprite.clipWidth = gap;
               gap += 88;
            }
            activeSprite.posX = gap << 16;
            break;
         }
         case 1: {
            // The bar frame follows the meter one step per tick, capped at 99.
            int frame = (int)(meter[side] / 1.0F);
            if (frame >= 99) {
               frame = 99;
            }
            if (activeSprite.frame < frame) {
               ++activeSprite.frame;
            } else if (activeSprite.frame > frame) {
               --activeSprite.frame;
            }
            activeSprite.frameTimer = 0;
            updateSprite(context);
            break;
         }
         case 2: {
            // Meter 0 to 24 gives frame 42, 25 to 49 gives 43, 50 to 74 gives 44, and 75 or more
            // gives 45.
            int frame = meter[side] / 25 + 42;
            setAnimation(context, 5, frame >= 45 ? 45 : frame);
            updateSprite(context);
            break;
         }
         case 3: {
            // With no trail to show, this piece gets flag bit 1 and is not repositioned.
            if (health[side] == healthTrail[side]) {
               activeSprite.flags |= 1;
               break;
            }
            activeSprite.layer = 438;
            activeSprite.flags &= ~1;
            int trailWidth;
            if (healthTrail[side] > 100) {
               trailWidth = ((healthTrail[side] - 1) % 100 + 1) * 124 / 100;
            } else {
               trailWidth = healthTrail[side] * 124 / 100;
            }
            // Side 1 lands at 270 + barWidth and side 0 at 210 - trailWidth, and the width is
            // trailWidth - barWidth. With barWidth 62 and trailWidth 100 the width is 38, side 0
            // sits at x 110 and side 1 at x 332.
            setMotion((side == 1 ? trailWidth + 268 - (trailWidth - barWidth) + 2 : 212 - trailWidth - 2) << 16, 1441792, trailWidth - barWidth << 16,
                  524288);
            stepCell.values[3] = healthTrail[side];
            stepCell.values[2] = barWidth;
            break;
         }
         case 4:
            // When the character changes, the animation is reset to bank 0 frame 0 before the new
            // one is set. values[3] caches the last character.
            if (stepCell.values[3] != characters[side]) {
               setAnimation(context, 0, 0);
               stepCell.values[3] = characters[side];
            }
            setAnimation(context, portraitBanks[side], portraitFrames[portraitIndex]);
            updateSprite(context);
            break;
         case 5:
            if (stepCell.values[3] != characters[side]) {
               setAnimation(context, 0, 0);
               stepCell.values[3] = characters[side];
            }
            setAnimation(context, side + 3, meter[side] < 100 && !meterActive[side] ? 76 : 77);
            updateSprite(context);
            break;
         case 6:
            if (meter[side] != 100 && !meterActive[side]) {
               // Once flag bit 1 is set this animation is no longer updated. It stays that way
               // until the meter is full or active and 442 clears the flag.
               if ((activeSprite.flags & 1) == 0) {
                  setAnimation(context, 5, 19);
                  updateSprite(context);
                  if ((activeSprite.status & 2) != 0) {
                     activeSprite.flags |= 1;
                  }
               }
            } else {
               setAnimation(context, 5, 18);
               updateSprite(context);
               activeSprite.flags &= ~1;
            }
            break;
         case 7:
            // When the stock count changes, the digit moves to layer 8192 and loses flag 0x40.
            // Once the count is stable and 0x40 is set again, it returns to layer 308. Frames are
            // 80 plus the stock count.
            if (gaugeDisplay[side][2] == stepCell.values[2]) {
               if ((activeSprite.flags & 0x40) != 0) {
                  activeSprite.layer = 308;
               }
            } else {
               activeSprite.layer = 8192;
               activeSprite.flags &= ~0x40;
               stepCell.values[2] = gaugeDisplay[side][2];
            }
            setAnimation(context, 5, gaugeDisplay[side][2] + 80);
            updateSprite(context);
            break;
         case 8:
         case 9:
         case 10:
            break;
         case 11:
            if (meterActive[side]) {
               activeSprite.flags &= ~1;
               // the active meter drains only while both fighters are in play
               if (!meterPaused[side] && (frameCount & 1) == 0 && sideReady[0] && sideReady[1] && roundTimer != 0 && (fighterActions[0] != 11
                     && fighterActions[0] != 12 && fighterActions[0] != 9 && fighterActions[0] != 10 && fighterActions[1] != 11
                     && fighterActions[1] != 12 && fighterActions[1] != 9 && fighterActions[1] != 10
                     || fighterCells[0].height != 925 && fighterCells[1].height != 925) && health[0] > 0 && health[1] > 0) {
                  ++stepCell.values[7];
                  // The counter only advances on even frameCount. With a drain rate r the meter
                  // loses 1 every r + 1 counted ticks, so r = 2 drops one point every 6 frames.
                  if (stepCell.values[7] > meterDrainRate[side]) {
                     stepCell.values[7] = 0;
                     --meter[side];
                     // When the meter runs out the active state ends, and the next tick sets flag
                     // bit 1 through the else branch.
                     if (meter[side] <= 0) {
                        meterActive[side] = false;
                     }
                  }
               }
               updateSprite(context);
            } else {
               activeSprite.flags |= 1;
            }
            break;
         default: {
            int stock = stepCell.values[1] - 12;
            int frame;
            // Pip frames run from 0 to 9 and follow the real power, not the eased shownPower.
            // Power 250 on pip 2 gives (50 + 9) / 10 - 1 = 4, power 201 gives 0, and power 291
            // gives 9.
            if (power[side] >= (stock + 1) * 100) {
               frame = 9;
            } else if (power[side] <= stock * 100) {
               frame = 0;
            } else {
               frame = (power[side] % 100 + 9) / 10 - 1;
            }
            if (frame < 0) {
               frame = 0;
            }
            if (activeSprite.frame < frame) {
               ++activeSprite.frame;
            } else if (activeSprite.frame > frame) {
               --activeSprite.frame;
            }
            activeSprite.frameTimer = 0;
            updateSprite(context);
            break;
         }
         }
         break;
      }
      case 801:
         stepCell.values[1] = -1;
         // Two timer cells share this code, and values[0] picks the divisor: 0 gives 10 for tens
         // and 1 gives 1 for ones. A roundTimer of 57 shows 5 and 7, and 0 shows frame 30 on both.
         stepCell.values[2] = 10 - stepCell.values[0] * 9;
         stepCell.height = 802;
         stepCell.width = 0;
         break;
      case 802:
         // Redraws only when roundTimer changes. The -1 set by 801 forces the first draw. 801 does
         // not dispatch, so that draw comes one tick later.
         if (stepCell.values[1] != roundTimer) {
            setAnimation(context, 5, (roundTimer == 0 ? 0 : roundTimer / stepCell.values[2] % 10) + 30);
            updateSprite(context);
            setPosition(stepCell.values[0] * 16 + 224 << 16, 1048576);
            setLayer(context, 310);
            activeSprite.flags &= ~1;
            stepCell.values[1] = roundTimer;
         }
         break;
      case 803:
         stepCell.values[1] = -1;
         stepCell.height = 804;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      case 804: {
         int side = stepCell.values[0];
         // Markers are rebuilt only when roundsWon changes. Old ones are removed by id first so
         // they are not duplicated. The -1 set by 803 forces the first build.
         if (roundsWon[side] != stepCell.values[1]) {
            stepCell.values[1] = roundsWon[side];
            removeCells(context, side + 14208, side + 14208);
            for(int round = 0; round < roundsToWin; ++round) {
               // Side 0 markers run left from 208 and side 1 markers run right from 256, 24 px
               // apart. Rounds already won use frame 131.
               int markX = side == 0 ? 208 - round * 24 : round * 24 + 256;
               addSprite(context, side + 14208, 5, roundsWon[side] > round ? 131 : 130, 310, 0, markX, 64);
            }
         }
         break;
      }
      case 805:
         setAnimation(context, stepCell.values[0], stepCell.values[1]);
         setLayer(context, stepCell.values[2]);
         if ((stepCell.values[0] & 0xa000) != 0) {
            activeSprite.color = stepCell.values[3];
         } else if ((stepCell.values[0] & 0x5000) != 0) {
            // values[1] and values[12]/[13] are read here before 554 and 555 overwrite them, so
            // this block must stay above those lines.
            activeSprite.color = stepCell.values[1];
            setMotion(0, 0, stepCell.values[12], stepCell.values[13]);
         }
         // Setting values[1] to 1 makes the first 806 tick write the position.
         stepCell.values[1] = 1;
         // From here on values[12 + axis] is nonzero while that axis still moves, and values[8 +
         // axis] is its velocity in 16.16 per tick.
         stepCell.values[12] = stepCell.values[8];
         stepCell.values[13] = stepCell.values[9];
         stepCell.values[14] = 0;
         stepCell.values[21] = 0;
         stepCell.height = 806;
         stepCell.width = 0;
         setPosition(stepCell.values[4], stepCell.values[5]);
         if ((stepCell.values[0] & 0xff000) == 0) {
            updateSprite(context);
         }
         if ((stepCell.values[0] & 0x2000) == 0) {
            activeSprite.flags |= stepCell.values[3];
         }
         break;
      case 806: {
         int moving = 0;
         int input = stepCell.count;
         // Input bit 0x8000 freezes the cell for the whole tick while inputLocked is set,
         // including its exit handling.
         if ((0x8000 & input) != 0 && inputLocked != 0) {
            break;
         }
         if ((input & 0x1e) != 0) {
            if ((input & 6) != 0) {
               // Exit input gives an X velocity of ±16 px per tick and enables the X axis. The Y
               // axis moves only if values[13] is already nonzero. In exit mode the target is
               // never clamped, so only the off-screen test at 601 stops the motion.
               stepCell.values[8] = (input & 2) != 0 ? 1048576 : -1048576;
               stepCell.values[6] = 65535;
               stepCell.values[12] = 1;
            }
            stepCell.values[10] = 0;
            stepCell.values[11] = 0;
            // A nonzero values[14] marks exit mode. When motion ends, the cell goes to 807 and
            // finishes.
            stepCell.values[14] = input;
            stepCell.values[1] = 1;
         }
         // Exit bits are consumed, so one press triggers one exit.
         stepCell.count &= ~0x1e;
         for(int axis = 0; axis < 2; ++axis) {
            if (stepCell.values[axis + 12] != 0) {
               int start = stepCell.values[axis + 4];
               // An axis already at its target does not count as moving, although its enable flag
               // stays set.
               if (start != stepCell.values[axis + 6]) {
                  activeSprite.flags &= ~0x40;
                  stepCell.values[axis + 4] += stepCell.values[axis + 8];
                  if (stepCell.values[14] != 0) {
                     // stop once the sprite and all its children are off screen
                     int allFlags = activeSprite.flags;
                     for(int i = 0; i < activeSprite.childCount; ++i) {
                        if ((activeSprite.children[i].flags & 4) == 0) {
                           allFlags &= ~4;
                        }
                     }
                     if ((allFlags & 4) != 0) {
                        stepCell.values[axis + 12] = 0;
                     }
                  } else if (start > stepCell.values[axis + 6]) {
                     // In normal mode a step that overshoots the target is clamped to it,
                     // whichever way the motion runs.
                     if (stepCell.values[axis + 4] < stepCell.values[axis + 6]) {
                        stepCell.values[axis + 4] = stepCell.values[axis + 6];
                     }
                  } else if (stepCell.values[axis + 4] > stepCell.values[axis + 6]) {
                     stepCell.values[axis + 4] = stepCell.values[axis + 6];
                  }
                  if (stepCell.values[axis + 10] != 0) {
                     stepCell.values[axis + 8] += stepCell.values[axis + 10];
                  }
                  ++moving;
               }
            }
         }
         if (stepCell.values[1] != 0) {
            setPosition(stepCell.values[4], stepCell.values[5]);
         }
         // With nothing moving, values[1] drops to 0 and position writes stop until new input
         // arrives.
         if (moving == 0) {
            stepCell.values[1] = 0;
            if (stepCell.values[14] != 0) {
               stepCell.height = 807;
               stepCell.width = 0;
               break;
            }
         }
         // Banks with any of bits 0xff000 get no updateSprite, action or flag OR from this state
         // or from 562.
         if ((stepCell.values[0] & 0xff000) != 0) {
            break;
         }
         if (stepCell.values[21] == 0) {
            updateSprite(context);
         }
         // values[20] is an action number plus one, so 0 means no action.
         if (stepCell.values[20] > 0) {
            runAction(context, stepCell.values[20] - 1);
         }
         activeSprite.flags |= stepCell.values[3];
         break;
      }
      case 807:
         finishCell(context);
         break;
      case 808: {
         int menu = stepCell.values[0];
         // The short cast sign-extends, so bytes FF FF read as -1. The menu table uses -1 as "no
         // entry".
         short cursorEntry = (short)((dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + 2 + 1] & 0xff) << 8
               | dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + 2] & 0xff);
         clearScreen = true;
         clearBlue = 0;
         clearGreen = 0;
         clearRed = 0;
         stepCell.values[6] = stepCell.values[1];
         int cursor;
         if (menu == 7) {
            cursor = 0;
         } else if (cursorEntry == -1) {
            if (characters[0] != -1 && menu != 6 && menu > 1) {
               cursor = -1;
            } else {
               cursor = 0;
            }
         } else {
            cursor = cursorEntry;
            if (cursorEntry == 0) {
               cursor = savedCursor + 1;
            }
         }
         menuResult = 0;
         stepCell.values[5] = 0;
         if (menu == 0) {
            stepCell.values[7] = 0;
         } else {
            // Menus other than 0 ignore confirm for 10 ticks. 811 counts this down only while no
            // text is showing.
            stepCell.values[7] = 10;
         }
         menuItems[3] = characters[0];
         menuItems[4] = characters[1];
         menuItems[27] = -1;
         menuItems[28] = -1;
         for(int i = 0; i < 3; ++i) {
            // Slot 6 + i holds i only when either side picked character i, and -1 otherwise. 839
            // skips any item whose kind slot is -1.
            menuItems[i + 6] = characters[0] != i && characters[1] != i ? -1 : i;
         }
         menuItems[1] = cursor;
         if (cursor == 0) {
            menuItems[2] = -1;
         } else {
            menuItems[2] = menuItems[1];
         }
         menuItems[5] = (short)((dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + 0 + 1] & 0xff) << 8
               | dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + 0] & 0xff) + 1;
         if (cursor == 0) {
            menuFlags[1] = 0;
         }
         refreshStage(context, true);
         stepCell.height = 809;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      }
      case 809: {
         int menu = stepCell.values[0];
         int layerBase = stepCell.values[6];
         if (menu == 7) {
            int digitX = 158;
            int stageNumber = stageIndex + 1;
            backgroundId = 14;
            addSprite(context, 20610, 0, 80, 12416, 0, 64, 112);
            if (gameMode == 4) {
               addSprite(context, 20610, 0, 5, 12548, 0, 120, 0);
            } else {
               int digits = stageNumber;
               if (stageNumber >= 10) {
                  // A two-digit stage number puts the tens at x 158 (10354688 is 158 << 16) and
                  // the ones at x 176. One digit goes at 158.
                  addSpriteEx(context, digits / 10 + 13, 20610, 0, 40, 12416, 0, 10354688, 7340032, 0, 0, 0, 0, 0, 0, 16);
                  digits %= 10;
                  digitX = 176;
               }
               addSpriteEx(context, digits + 13, 20610, 0, 40, 12416, 0, digitX << 16, 7340032, 0, 0, 0, 0, 0, 0, 16);
            }
            addSprite(context, 20611, 0, 204, 12288, 0, 0, 0);
            if (gameMode == 1) {
               addMovingSprite(context, 20608, characters[0] + 6, 6, 12304, 0, -29294592, 4718592, 2162688, 4718592, 2048, 0, 0,
                     0, 0, 0);
            }
            redraw = true;
         }
         if (menu == 8) {
            addSprite(context, 20611, 0, 204, 12288, 0, 0, 0);
            if (gameMode == 4) {
               addSprite(context, 24706, 0, 5, 12548, 0, 120, 0);
            }
            redraw = true;
         }
         if (menu == 4 || menu == 5 || menu == 14 || menu == 16) {
            addSprite(context, 20480, 0, 81, 12351, 0, 16, 120);
         }
         short layoutEntry = (short)((dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + 4 + 1] & 0xff) << 8
               | dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + 4] & 0xff);
         int layout = layoutEntry;
         // The table stores layouts one-based, and -1 keeps the current layout.
         if (layoutEntry != -1) {
            --layout;
            boolean wide = layout == 0 || layout == 2 || layout == 8;
            layoutId = layout;
            layoutWide = wide;
            applyLayout(context, layoutWide);
         }
         for(int side = 0; side <= 1; ++side) {
            if (characters[side] != -1) {
               PackEntry cell = spawnCell(814, stepCell.offsetX + 2);
               cell.values[0] = side;
               cell.values[1] = side + 6;
               // Column side + 3 is byte offset 6 for side 0 and 8 for side 1.
               cell.values[2] = (short)((dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + (side + 3) * 2 + 1] & 0xff)
                     << 8 | dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + (side + 3) * 2] & 0xff);
               cell.values[3] = layerBase + 13;
            }
         }
         fighterCells[0] = null;
         fighterCells[1] = null;
         stepCell.values[2] = (short)((dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + 10 + 1] & 0xff) << 8
               | dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + 10] & 0xff);
         stepCell.values[3] = 7;
         stepCell.height = 810;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      }
      case 810: {
         int menu = stepCell.values[0];
         textState = 0;
         menuResult = 0;
         jumpTarget = -1;
         jumpArg = -1;
         textSkipped = false;
         keys[0] = 0;
         for(int row = 0; row < 4; ++row) {
            // Rows 0 and 3 are always spawned. Rows 1 and 2 are spawned only if side 0 or side 1
            // respectively has a character.
            if (row <= 0 || row > 2 || characters[row - 1] != -1) {
               PackEntry cell = spawnCell(816, stepCell.offsetX + 1);
               cell.values[0] = menu;
               cell.values[1] = stepCell.values[3] + row * 2;
               cell.values[2] = row;
               cell.values[4] = stepCell.values[2] + row;
               cell.values[10] = stepCell.offsetX;
               cell.values[11] = stepCell.values[6];
            }
         }
         // Each page advances the frame base by 4 and the column base by 6. On the first page, row
         // 0 reads columns 7/8, row 1 reads 9/10 and row 2 reads 11/12. Row 3 reads no offsets.
         stepCell.values[2] += 4;
         stepCell.values[3] += 6;
         stepCell.values[4] = 0;
         stepCell.values[5] = 0;
         stepCell.height = 811;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      }
      case 811: {
         if (stepCell.values[0] == 6) {
            clearScreen = true;
            clearBlue = 255;
            clearGreen = 255;
            clearRed = 255;
         } else {
            clearScreen = true;
            clearBlue = 0;
            clearGreen = 0;
            clearRed = 0;
         }
         if (textState == 0) {
            if (stepCell.values[7] != 0) {
               --stepCell.values[7];
            }
         } else {
            stepCell.values[7] = 0;
         }
         int menu = stepCell.values[0];
         if (menu != 9) {
            // A finished page with a pending jump first swallows one tick of keys while jumpArg is
            // set. It then waits for confirm (0x4100 or a touch) before acting.
            if (jumpTarget != -1 && textState == 1) {
               if (jumpArg != -1) {
                  jumpArg = -1;
                  keys[0] = 0;
                  break;
               }
               if ((keys[0] & 0x4100) == 0 && touchConfirm == 0) {
                  break;
               }
               if (menuResult == 0) {
                  redraw = true;
                  menuDirty = true;
                  break;
               }
               soundId = 16;
               playSound();
               textState = 0;
            }
            if (menu != 1 && menu != 9 && menu != 15 && menu != 17 && menuResult == 0 && stepCell.values[7] == 0) {
               // After the first confirm, values[5] latches to 1, so later ticks keep requesting
               // redraws without further input. values[4] counts those ticks and is reset while
               // idle.
               if ((keys[0] & 0x4100) == 0 && touchConfirm == 0 && stepCell.values[5] != 1 && !textSkipped) {
                  redraw = false;
                  stepCell.values[4] = 0;
                  break;
               }
               if (menu == 0) {
                  menuResult = 3;
               }
               redraw = true;
               menuDirty = true;
               ++stepCell.values[4];
               stepCell.values[5] = 1;
               break;
            }
            if (textState == -1 && jumpTarget != -1) {
               break;
            }
            textState = 0;
            // Result 2 comes from 818, when the title animation reports status bit 1, and ends the
            // menu through 812 and 813. Result 1 comes from 819 and loads the next page through
            // 810.
            if (menuResult == 2) {
               stepCell.height = 812;
               stepCell.width = 0;
               break;
            }
            if (menuResult == 1) {
               if (stepCell.values[0] == 9) {
                  clearScreen = true;
                  clearBlue = 255;
                  clearGreen = 255;
                  clearRed = 255;
               } else {
                  clearScreen = true;
                  clearBlue = 0;
                  clearGreen = 0;
                  clearRed = 0;
               }
               // This removes only the four row cells. Text cells live at parent id + 32 and
               // above, and 818 or kind 1 events remove them.
               removeCells(context, stepCell.offsetX + 1, stepCell.offsetX + 1);
               stepCell.height = 810;
               stepCell.width = 0;
               dispatchState(context, stepCell.height);
            }
         }
         break;
      }
      case 812:
         stepCell.height = 813;
         stepCell.width = 0;
         break;
      case 813:
         menuResult = 3;
         break;
      case 814:
         setAnimation(context, stepCell.values[1], stepCell.values[2]);
         setLayer(context, stepCell.values[3]);
         stepCell.height = 815;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      case 815: {
         int posX;
         int posY;
         if (stepCell.values[1] == 1) {
            posX = titleX;
            posY = titleY;
         } else {
            int side = stepCell.values[0];
            posX = portraitX[side];
            posY = portraitY[side];
         }
         setPosition(posX, posY);
         updateSprite(context);
         if (stepCell.values[1] == 4) {
            activeSprite.flags |= 0x10;
         }
         break;
      }
      case 816: {
         int menu = stepCell.values[0];
         int column = stepCell.values[1];
         short offsetX;
         short offsetY;
         if (stepCell.values[2] == 3) {
            offsetX = 0;
            offsetY = 0;
         } else {
            // column * 2 is a byte offset within the row, and the pair (column, column + 1) gives
            // x and y.
            offsetX = (short)((dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + column * 2 + 1] & 0xff) << 8
                  | dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + column * 2] & 0xff);
            offsetY = (short)((dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + (column + 1) * 2 + 1] & 0xff) << 8
                  | dataTable.header[dataTable.offsets[9] + menu * 2 * dataTable.lengths[9] + (column + 1) * 2] & 0xff);
         }
         setAnimation(context, 5, stepCell.values[4]);
         if (stepCell.values[2] == 3) {
            setLayer(context, stepCell.values[11] + 11);
         } else {
            setLayer(context, -1);
         }
         // The start position is the table offset plus wherever setAnimation left the sprite.
         stepCell.values[5] = (offsetX << 16) + activeSprite.posX;
         stepCell.values[6] = (offsetY << 16) + activeSprite.posY;
         // A value of -1 cannot equal any frame, so the first frame always fires its events.
         stepCell.values[7] = -1;
         stepCell.values[8] = 0;
         stepCell.values[9] = 0;
         stepCell.height = 817;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      }
      case 817: {
         int menu = stepCell.values[0];
         int oldX = activeSprite.posX;
         int oldY = activeSprite.posY;
         updateSprite(context);
         int lastFrame = stepCell.values[7];
         stepCell.values[7] = activeSprite.frame;
         int newX = activeSprite.posX;
         int newY = activeSprite.posY;
         // Motion deltas accumulate, so values[5]/[6] carry the offset plus animation movement.
         // These values are published for the 815 portrait cells.
         stepCell.values[5] += newX - oldX;
         stepCell.values[6] += newY - oldY;
         switch(stepCell.values[2]) {
         case 0:
            titleX = stepCell.values[5];
            titleY = stepCell.values[6];
            break;
         case 3:
            break;
         default: {
            int side = stepCell.values[2] - 1;
            portraitX[side] = stepCell.values[5];
            portraitY[side] = stepCell.values[6];
            break;
         }
         }
         // each new animation frame may carry events, five values apiece
         if (lastFrame != activeSprite.frame && (activeSprite.status & 2) == 0) {
            for(int i = 0; i < activeSprite.entryCount; ++i) {
               int base = i * 5;
               int code = activeSprite.entries[base + 0];
               // code / 10 picks one of the text cell ids starting at the parent id + 32, and code
               // % 10 picks the event kind. 818 removes ids +32 to +39, which matches code / 10
               // values from 0 to 7.
               int cellId = stepCell.values[10] + 32 + code / 10;
               int kind = code % 10;
               int argX = activeSprite.entries[base + 1];
               int argY = activeSprite.entries[base + 2];
               if (kind == 0) {
                  int hasText = 0;
                  int textId = 0;
                  if (stepCell.values[2] == 3) {
                     if (textBank == 3) {
                        // bank 7 holds length-prefixed entries; skip the first 366
                        int offset = 0;
                        for(int n = 0; n < 366; ++n) {
                           offset += ((dataTable.header[dataTable.offsets[7] + dataTable.lengths[7] * 0 + offset] & 0xff) << 8
                                 | dataTable.header[dataTable.offsets[7] + dataTable.lengths[7] * 0 + (offset + 1)] & 0xff) + 2;
                        }
                        // Bank 7 lengths are read high byte first, unlike the little-endian table
                        // 9 reads. hasText is the length of entry 366, so an empty entry sets
                        // textSkipped and spawns no text cell.
                        hasText = (dataTable.header[dataTable.offsets[7] + dataTable.lengths[7] * 0 + offset] & 0xff) << 8
                              | dataTable.header[dataTable.offsets[7] + dataTable.lengths[7] * 0 + (offset + 1)] & 0xff;
                        textId = 366;
                     } else {
                        // For example, textBank 2 gives 5164.
                        textId = textBank * 82 + 5000;
                        hasText = 1;
                     }
                  } else {
                     int side;
                     if (stepCell.values[2] == 1) {
                        side = 0;
                     } else {
                        side = 1;
                     }
                     // A side with no character produces no text and sets textSkipped.
                     if (characters[side] != -1) {
                        if (menu != 14 && menu != 16) {
                           if (menu == 10) {
                              textId = textBank * 82 + 5000;
                           } else if (menu == 11) {
                              if (side == 0) {
                                 textId = 3000;
                              } else {
                                 textId = 4000;
                              }
                              textId += 0;
                           } else {
                              // Expands to 6276 + 100 * own character + 240 * opponent character.
                              // For example, characters 1 and 2 give 6856.
                              textId = characters[side] * 100 + 6030 + 86 + characters[1 - side] * 80 * 3 + 160;
                           }
                        } else {
                           textId = (altText ? 9 : 11) * 82 + 5000;
                        }
                        hasText = 1;
                     }
                  }
                  if (hasText != 0) {
                     textState = -1;
                     PackEntry cell = spawnCell(820, cellId);
                     cell.values[0] = textId;
                     cell.values[1] = stepCell.values[11] + 128;
                     cell.values[2] = 16777215;
                     cell.values[3] = 0;
                     cell.values[4] = argX;
                     cell.values[5] = argY;
                     ++stepCell.values[8];
                  } else {
                     textSkipped = true;
                  }
               }
               if (kind == 2) {
                  jumpTarget = argX;
                  jumpArg = argY;
               }
               // A kind 1 event clears the text only when no jump is pending.
               if (kind == 1 && jumpTarget == -1) {
                  textState = 0;
                  removeCells(context, cellId, cellId);
                  stepCell.values[8] = 0;
               }
               if (kind == 10) {
                  stepCell.values[9] = 1;
               }
            }
         }
         // Only row 0 ends the page. Status bit 1 is checked before bit 2, so it wins when both
         // are set.
         if (stepCell.values[2] == 0) {
            if ((activeSprite.status & 1) != 0) {
               stepCell.height = 818;
               stepCell.width = 0;
               break;
            }
            if ((activeSprite.status & 2) != 0) {
               stepCell.height = 819;
               stepCell.width = 0;
            }
         }
         break;
      }
      case 818:
         menuResult = 2;
         if (textState == 0) {
            // Text cells are removed only if no text is still running.
            removeCells(context, stepCell.values[10] + 32, stepCell.values[10] + 39);
         }
         finishCell(context);
         break;
      case 819:
         menuResult = 1;
         break;
      case 820:
         setAnimation(context, 8192, stepCell.values[0]);
         setLayer(context, stepCell.values[1]);
         setPosition(stepCell.values[4] << 16, stepCell.values[5] << 16);
         activeSprite.color = stepCell.values[2];
         activeSprite.tick = 1;
         activeSprite.scriptPos = 0;
         stepCell.height = 821;
         stepCell.width = 0;
         break;
      case 821: {
         int input = stepCell.count;
         if ((input & 0x1e) != 0) {
            if ((input & 2) != 0) {
               activeSprite.posX += 2048;
               // 2048 is 1/32 px in 16.16. The cell finishes once x reaches ±480 px.
               if (activeSprite.posX >> 16 >= 480) {
                  finishCell(context);
                  break;
               }
            }
            if ((input & 4) != 0) {
               activeSprite.posX -= 2048;
               if (activeSprite.posX >> 16 <= -480) {
                  finishCell(context);
                  break;
               }
            }
         }
         // A scriptPos of -1 means the text is done. 811 waits on textState 1, and state 823 falls
         // to the default case here.
         if (activeSprite.scriptPos == -1) {
            textState = 1;
            stepCell.height = 823;
            stepCell.width = 0;
            break;
         }
         // 820 leaves values[3] at 0, so the text advances one tick per frame. A nonzero value
         // delays each step through 822.
         if (stepCell.values[3] == 0) {
            ++activeSprite.tick;
            break;
         }
         waitThen(stepCell.values[3], 822);
         break;
      }
      case 822:
         ++activeSprite.tick;
         stepCell.height = 821;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      case 824: {
         int menu = stepCell.values[0];
         int layer = stepCell.values[1];
         menuSelection = -1;
         // On entry values[2] holds the caller's animate flag. It has to be copied into values[16]
         // here because 1131 overwrites values[2] with the header x.
         stepCell.values[16] = stepCell.values[2];
         // skip the layouts before this menu: each is a count followed by (count + 1) records of five
         int pos = 0;
         for(int n = 0; n < menu; ++n) {
            short entries = menuLayout[pos];
            // Each menu block is a count followed by four header shorts, then count items of five
            // shorts: kind, frame, x, y, marker. A menu with 3 entries therefore takes 20 shorts.
            pos += (entries + 1) * 5;
         }
         // -1 in values[4] and values[7] marks both marker slots empty. values[14] = -1 means
         // nothing is selected, and values[15] is the confirm countdown.
         stepCell.values[4] = -1;
         stepCell.values[7] = -1;
         stepCell.values[14] = -1;
         stepCell.values[15] = 0;
         short count = menuLayout[pos++];
         stepCell.values[2] = menuLayout[pos++];
         stepCell.values[3] = menuLayout[pos++];
         stepCell.values[13] = menuLayout[pos++];
         stepCell.values[10] = menuLayout[pos++];
         stepCell.values[11] = pos;
         int slot = 0;
         for(int i = 0; i < count; ++i) {
            short kind = menuLayout[pos + 0];
            short marker = menuLayout[pos + 4];
            int itemX = menuLayout[pos + 2];
            short itemY = menuLayout[pos + 3];
            short frame = menuLayout[pos + 1];
            int baseId = stepCell.offsetX;
            if (kind == 8192) {
               if (stepCell.values[16] == 0) {
                  addSprite(context, baseId + 1, kind, frame, layer + 2, 16777215, itemX, itemY);
               } else {
                  addMovingSprite(context, baseId + 1, kind, frame, layer + 2, 16777215, itemX + 480 << 16, itemY << 16, itemX << 16,
                        itemY << 16, -524288, 0, 0, 0, 0, 0);
               }
            } else if (kind == 102) {
               if (stepCell.values[16] == 0) {
                  addSpriteEx(context, frame, baseId + 1, 0, kind, layer + 2, marker, itemX << 16, itemY << 16, 0, 0, 0, 0, 0, 0, 12);
               } else {
                  addSpriteEx(context, frame, baseId + 1, 0, kind, layer + 2, marker | (itemX == 0 ? 128 : 0), itemX + 480 << 16, itemY << 16,
                        itemX << 16, itemY << 16, -524288, 0, 0, 0, 12);
               }
            } else {
               if (stepCell.values[16] == 0) {
                  addSprite(context, baseId + 1, kind, frame, layer + 2, 0, itemX, itemY);
               } else {
                  addMovingSprite(context, baseId + 1, kind, frame, layer + 2, 0, itemX + 480 << 16, itemY << 16, itemX << 16, itemY << 16,
                        -1048576, 0, 0, 0, 0, 0);
               }
               if (marker > 0) {
                  // There are up to two marker rows, stored in slots of three values: x, y and
                  // option index.
                  stepCell.values[slot + 4] = itemX;
                  stepCell.values[slot + 5] = itemY;
                  stepCell.values[slot + 6] = marker - 1;
                  slot += 3;
                  // Marker labels are added here only for animated menus. Static menus draw them
                  // at 1404 on every redraw.
                  if (stepCell.values[16] != 0) {
                     itemX += 61;
                     int labelFrame;
                     if (marker - 1 == 0) {
                        byte setting = settings[2];
                        labelFrame = settingLabels[setting];
                     } else {
                        labelFrame = settings[3] + 187;
                     }
                     addMovingSprite(context, baseId + 3, 0, labelFrame, layer + 2, 0, itemX + 480 << 16, itemY << 16, itemX << 16, itemY << 16,
                           -524288, 0, 0, 0, 0, 0);
                  }
               }
            }
            pos += 5;
         }
         // A menu with no selectable items finishes at once.
         if (stepCell.values[13] == 0) {
            finishCell(context);
            break;
         }
         clearScreen = true;
         clearBlue = 0;
         clearGreen = 0;
         clearRed = 0;
         if (stepCell.values[16] == 0) {
            stepCell.height = 826;
            stepCell.width = 0;
         } else {
            stepCell.height = 825;
            stepCell.width = 0;
         }
         dispatchState(context, stepCell.height);
         break;
      }
      case 825:
         clearScreen = true;
         clearBlue = 0;
         clearGreen = 0;
         clearRed = 0;
         waitThen(60, 826);
         break;
      case 826: {
         int selected = stepCell.values[14];
         int itemCount = stepCell.values[13];
         int baseId = stepCell.offsetX;
         int cursorId = baseId + 3;
         int layer = stepCell.values[1] + 8;
         int layoutKind = stepCell.values[10];
         int itemsPos = stepCell.values[11];
         int menu = stepCell.values[0];
         menuSelection = -1;
         clearScreen = true;
         clearBlue = 0;
         clearGreen = 0;
         clearRed = 0;
         // values[15] is a 20-tick confirm countdown. At the end a static menu publishes the
         // selection and finishes. An animated menu moves its item cells to state 772, drops the
         // cursor, and publishes from 828 after a 60-tick wait.
         if (stepCell.values[15] != 0) {
            --stepCell.values[15];
            if (stepCell.values[15] == 0) {
               if (stepCell.values[16] == 0) {
                  menuSelection = selected;
                  removeCells(context, baseId + 1, cursorId);
                  finishCell(context);
                  break;
               }
               setCellsState(baseId + 1, baseId + 1, 772);
               removeCells(context, cursorId, cursorId);
               stepCell.height = 827;
               stepCell.width = 0;
               dispatchState(context, stepCell.height);
            }
            break;
         }
         int current = selected;
         if (selected == -1) {
            current = 0;
            // These menus start on item 1 when nothing is selected yet.
            if (menu == 2 || menu == 11 || menu == 12 || menu == 13 || menu == 16 || menu == 20 || menu == 21 || menu == 48
                  || menu == 52 || menu == 53) {
               current = 1;
            }
         }
         int markerSlot = -1;
         for(int i = 0; i < 2; ++i) {
            if (stepCell.values[i * 3 + 4] == -1) {
               break;
            }
            // The marker is matched by y against the row the cursor is currently drawn on, with
            // rows 24 px apart. With values[14] at -1 there is usually no match.
            if (stepCell.values[i * 3 + 5] == stepCell.values[3] + stepCell.values[14] * 24) {
               markerSlot = i;
               break;
            }
         }
         // Jumps to the last item and confirms it. 256 falls inside the 0x4100 confirm mask.
         if ((keys[0] & 0x10000) != 0 && keyStates[1] == 5) {
            keys[0] = 256;
            current = itemCount - 1;
            markerSlot = -1;
         }
         int next;
         if ((keys[0] & 0x4100) != 0 && (keys[0] & 0x8000) == 0) {
            // Confirm does nothing on a marker row. Those rows change their value with the 0x28c
            // keys instead.
            if (markerSlot != -1 && stepCell.values[markerSlot * 3 + 4] != -1) {
               break;
            }
            stepCell.values[15] = 20;
            soundId = 16;
            playSound();
            next = current;
         } else if (layoutKind == 1) {
            // two-column grid
            next = current;
            if ((keys[0] & 0xaaf) != 0) {
               if ((keys[0] & 0x21) != 0 && itemCount > 2) {
                  if ((current & ~1) == 0) {
                     // On the first row the cursor wraps to the same column of the last row. For
                     // itemCount 6, current 1 gives 7, which is past the end, so it becomes 5. For
                     // itemCount 5, current 1 gives 5, which is past the end and the count is odd,
                     // so it becomes 3.
                     int wrapped = current + (itemCount & ~1);
                     next = wrapped;
                     if (wrapped >= itemCount) {
                        if ((itemCount & 1) == 0) {
                           next = itemCount - 2 + (wrapped & 1);
                        } else {
                           next = itemCount - 2;
                        }
                     }
                  } else {
                     next = current - 2;
                  }
               } else if ((keys[0] & 0x802) != 0 && itemCount > 2) {
                  current += 2;
                  next = current;
                  if (current >= itemCount) {
                     // Moving past the last row wraps to the first row and keeps the column. For
                     // itemCount 5, current 3 becomes 5, which wraps to 1.
                     next = current & 1;
                  }
               } else if ((keys[0] & 0x28c) != 0) {
                  // Flips only the low bit, so 4 becomes 5 and 5 becomes 4. With an odd count the
                  // lone last item steps back onto itself: for itemCount 5, item 4 gives 5, which
                  // is out of range, so it stays 4.
                  int flipped = current & ~1 | current + 1 & 1;
                  next = flipped;
                  if (flipped >= itemCount) {
                     next = flipped - 1;
                  }
               }
            }
         } else if ((keys[0] & 0x21) != 0) {
            if (current == 0) {
               next = itemCount - 1;
            } else {
               next = current - 1;
            }
         } else if ((keys[0] & 0x802) != 0) {
            if (current == itemCount - 1) {
               next = 0;
            } else {
               next = current + 1;
            }
         } else {
            next = current;
            if ((keys[0] & 0x28c) != 0 && markerSlot != -1) {
               if (stepCell.values[markerSlot * 3 + 6] == 0) {
                  if ((keys[0] & 0x84) != 0) {
                     // Adding 5 mod 6 steps back without a negative remainder, so 0 becomes 5.
                     // settings[2] stays within 0 to 5.
                     settings[2] = (byte)((settings[2] + 5) % 6);
                  } else {
                     settings[2] = (byte)((settings[2] + 1) % 6);
                  }
                  settings[4] = (byte)(settings[2] == 0 ? 1 : 0);
                  soundId = 0;
                  playSound();
               } else {
                  // Parses as (settings[3] + 1) & 1, a 0/1 toggle.
                  settings[3] = (byte)(settings[3] + 1 & 1);
                  if (settings[3] == 0) {
                     soundDelay = 10;
                  }
               }
               // Resetting values[14] to -1 makes next differ from it and forces a redraw.
               stepCell.values[14] = -1;
               onSettingsChanged(context);
            }
         }
         // Nothing is redrawn unless the selection changed, a confirm countdown is running, or key
         // 0x8000 is held.
         if (next == stepCell.values[14] && stepCell.values[15] == 0 && (keys[0] & 0x8000) == 0) {
            break;
         }
         // The cursor id also owns the highlight and the marker labels, so all of them are rebuilt
         // on each redraw.
         removeCells(context, cursorId, cursorId);
         if (next != -1) {
            if (next != stepCell.values[14] && stepCell.values[14] != -1) {
               soundId = 0;
               playSound();
            }
            int itemPos = next * 5 + itemsPos + 1;
            short itemX = menuLayout[itemPos + 1];
            short itemY = menuLayout[itemPos + 2];
            short frame = menuLayout[itemPos];
            if (layoutKind == 1) {
               if (stepCell.values[14] != -1) {
                  int prevPos = stepCell.values[14] * 5 + itemsPos + 1;
                  short prevX = menuLayout[prevPos + 1];
                  short prevY = menuLayout[prevPos + 2];
                  // The grid cursor sits 60 px left of the item and slides from the previous item
                  // at 8 px per tick on each axis. It uses frame 137 while confirming and 150
                  // otherwise.
                  addMovingSprite(context, cursorId, 0, stepCell.values[15] != 0 ? 137 : 150, layer, 0, prevX - 60 << 16, prevY << 16,
                        itemX - 60 << 16, itemY << 16, prevX < itemX ? 524288 : -524288, prevY < itemY ? 524288 : -524288,
                        0, 0, 0, 0);
               } else {
                  addSprite(context, cursorId, 0, stepCell.values[15] != 0 ? 137 : 150, layer, 0, itemX - 60, itemY);
               }
            } else {
               int rowX = stepCell.values[2];
               int fromY = menuLayout[stepCell.values[14] * 5 + itemsPos + 1 + 2];
               int cursorX;
               int pressedFrame;
               int targetY;
               int cursorFrame;
               // The listed menus use a row cursor at the header x with rows 24 px apart, except
               // 16, 51, 52 and 53, which keep the item y. Other menus use bank 1 frames 29/30 at
               // the item.
               if (menu != 12 && menu != 13 && menu != 14 && menu != 16 && menu != 19 && menu != 20 && menu != 22
                     && menu != 24 && menu != 29 && menu != 50 && menu != 51 && menu != 52 && menu != 53 && menu != 6
                     && menu != 4) {
                  cursorX = itemX;
                  pressedFrame = 30;
                  targetY = itemY;
                  cursorFrame = 29;
               } else {
                  targetY = itemY;
                  if (menu != 16 && menu != 51 && menu != 52 && menu != 53) {
                     targetY = stepCell.values[3] + next * 24;
                     fromY = stepCell.values[3] + stepCell.values[14] * 24;
                  }
                  cursorFrame = 150;
                  pressedFrame = 137;
                  cursorX = rowX;
               }
               if (stepCell.values[14] != -1) {
                  addMovingSprite(context, cursorId, cursorFrame == 150 ? 0 : 1, stepCell.values[15] != 0 ? pressedFrame : cursorFrame, layer, 0, cursorX << 16,
                        fromY << 16, cursorX << 16, targetY << 16, 0, fromY < targetY ? 524288 : -524288, 0, 0, 0, 0);
               } else {
                  addSprite(context, cursorId, cursorFrame == 150 ? 0 : 1, stepCell.values[15] == 0 ? cursorFrame : pressedFrame, layer, 0, cursorX, targetY);
               }
            }
            // The same menu list decides whether a highlighted copy (frame + 1, one layer below
            // the cursor) is drawn. A grid always gets one.
            if (menu != 12 && menu != 13 && menu != 14 && menu != 16 && menu != 19 && menu != 20 && menu != 22 && menu != 24
                  && menu != 29 && menu != 50 && menu != 51 && menu != 52 && menu != 53 && menu != 6 && menu != 4
                  || layoutKind == 1) {
               addSprite(context, cursorId, 1, frame + 1, layer - 1, 0, itemX, itemY);
            }
            if (menu == 46) {
               addSprite(context, cursorId, 8192, next + 108, layer, 16777215, 12, 163);
            }
         }
         for(int i = 0; i < 2; ++i) {
            int markerX = stepCell.values[i * 3 + 4];
            if (markerX != -1) {
               addSprite(context, cursorId, 0, i == 0 ? settingLabels[settings[2]] : settings[3] + 187, layer, 0, markerX + 61, stepCell.values[i * 3 + 5]);
            }
         }
         if (next != -1) {
            stepCell.values[14] = next;
         }
         break;
      }
      case 827:
         clearScreen = true;
         clearBlue = 0;
         clearGreen = 0;
         clearRed = 0;
         waitThen(60, 828);
         break;
      case 828: {
         int baseId = stepCell.offsetX;
         menuSelection = stepCell.values[14];
         // Clears ids from baseId + 1 to baseId + 4, which covers the item, label and cursor
         // sprites.
         removeCells(context, baseId + 1, baseId + 4);
         finishCell(context);
         redraw = true;
         break;
      }
      case 829: {
         int value = stepCell.values[2];
         int divisor = 1;
         int posX = stepCell.values[0];
         int posY = stepCell.values[1];
         // A nonzero values[9] draws leading zeros from the first digit.
         int started = stepCell.values[9];
         int digits = stepCell.values[3];
         int firstFrame = stepCell.values[5];
         int step = stepCell.values[4];
         int layer = stepCell.values[6];
         int drawn = 0;
         // The divisor starts at 10^(digits - 1). For value 507 with 4 digits it is 1000, so the
         // digits are 0, 5, 0, 7. The leading 0 is skipped, 5 becomes the cell's own sprite, and 0
         // and 7 are added as child frames.
         for(int i = 0; i < stepCell.values[3] - 1; ++i) {
            divisor *= 10;
         }
         // leading zeros are skipped, the last digit is always drawn
         for(int i = 0; i < digits; ++i) {
            int digit = value / divisor;
            value -= divisor * digit;
            if (digit != 0) {
               started = 1;
            }
            if (started != 0 || i == digits - 1) {
               if (drawn == 0) {
                  // The first drawn digit is the cell's own sprite, and each later digit is a
                  // child frame.
                  setAnimation(context, stepCell.values[8], firstFrame + digit);
                  updateSprite(context);
                  setLayer(context, layer);
                  setPosition(posX, posY);
               } else {
                  addChildFrame(context, firstFrame + digit, posX, posY);
                  activeSprite.children[drawn - 1].layer = layer;
               }
               stepCell.values[7] = 0;
               ++drawn;
            }
            // If values[7] is nonzero on entry, skipped leading zeros do not advance posX, so the
            // number starts at posX. If it is zero they leave blank gaps. Once a digit is drawn
            // every later position advances.
            if (stepCell.values[7] == 0) {
               posX += step;
            }
            divisor /= 10;
         }
         stepCell.height = 830;
         stepCell.width = 0;
         break;
      }
      case 830:
         updateSprite(context);
         break;
      case 831:
         if (stepCell.values[0] == 1) {
            fadeAlpha += 24;
            if (fadeAlpha > 254) {
               fadeAlpha = 254;
            }
         } else {
            fadeAlpha -= 24;
            // A fade-out stops at 1 and a fade-in stops at 254, so a running fade never holds 0 or
            // 255. 841 relies on this to drop keys during a fade, and 832 resets the value to 0
            // afterwards.
            if (fadeAlpha <= 0) {
               fadeAlpha = 1;
            }
         }
         waitThen(14, 832);
         break;
      case 832: {
         int baseId = stepCell.offsetX;
         redraw = true;
         clearScreen = false;
         fadeAlpha = 0;
         removeCells(context, baseId, baseId);
         break;
      }
      case 833:
         // values[2] becomes 10 to the power of the digit index. For score 4321, index 2 divides
         // by 100 and shows 3. Index 0 sits at x 292 and each higher index is 10 px further left,
         // so index 6 sits at 232.
         stepCell.values[2] = 1;
         for(int i = 0; i < stepCell.values[3]; ++i) {
            stepCell.values[2] *= 10;
         }
         stepCell.values[1] = -1;
         setAnimation(context, 5, 90);
         stepCell.height = 834;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      case 834: {
         int side = stepCell.values[0];
         if (scores[side] != stepCell.values[1]) {
            stepCell.values[1] = scores[side];
            setAnimation(context, 5, (stepCell.values[3] == 0 ? scores[side] % 10 : scores[side] / stepCell.values[2] % 10) + 90);
            updateSprite(context);
            setLayer(context, 310);
            setPosition(292 - stepCell.values[3] * 10 << 16, 19922944);
            activeSprite.flags &= ~1;
         }
         break;
      }
      case 835: {
         int side = stepCell.values[0];
         int other = 1 - side;
         setPosition(stepCell.values[4] << 16, 2621440);
         // A combo count of 1 removes the display at once.
         if (comboCounts[side] == 1) {
            stepCell.height = 836;
            stepCell.width = 0;
            break;
         }
         updateSprite(context);
         // The display stays up while the opponent is in state 925, or while it has hits and no
         // stun time. Otherwise it hands off to waitThen(60, 836).
         if (stunTimers[other] == 0 && hitCounts[other] != 0 || fighterCells[other].height == 925) {
            break;
         }
         waitThen(60, 836);
         break;
      }
      case 836: {
         int base = stepCell.values[0] * 2;
         // Removes both ids of the side, 13808 + 2 * side and the id after it.
         removeCells(context, base + 13808, base + 13808 + 1);
         break;
      }
      case 837: {
         int side = stepCell.values[0];
         // Side 0 uses x 8 and side 1 uses x 288. The tens digit sits 48 px left of the ones
         // digit.
         stepCell.values[3] = side == 1 ? 288 : 8;
         stepCell.values[4] = side == 1 ? 288 : 8;
         if (stepCell.values[1] == 1) {
            // A tens cell only exists for combos of 10 or more.
            if (comboCounts[side] < 10) {
               finishCell(context);
               break;
            }
            stepCell.values[3] -= 48;
         } else {
            // The ones cell adds a label at id 13809 + 2 * side, 32 px to the right.
            addSprite(context, side * 2 + 13808 + 1, 0, 82, 12289, 0, stepCell.values[3] + 32, 40);
         }
         stepCell.values[4] = stepCell.values[3];
         stepCell.height = 838;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      }
      case 838: {
         int side = stepCell.values[0];
         if (stepCell.values[1] == 1) {
            setAnimation(context, 0, comboCounts[side] / 10 + 50);
         } else {
            setAnimation(context, 0, comboCounts[side] % 10 + 40);
         }
         updateSprite(context);
         stepCell.values[5] = comboCounts[side];
         setLayer(context, 12288);
         stepCell.height = 835;
         stepCell.width = 0;
         dispatchState(context, stepCell.height);
         break;
      }
      case 839: {
         int menu = stepCell.values[0];
         int layer = stepCell.values[1];
         int rows = dataTable.extents[menu + 100];
         int baseId = stepCell.offsetX;
         menuSelection = -1;
         stepCell.values[16] = stepCell.values[2];
         stepCell.values[14] = -1;
         stepCell.values[15] = 0;
         stepCell.values[13] = 0;
         // first pass reads the header row (kind 100), second pass builds the items
         for(int pass = 0; pass < 2; ++pass) {
            for(int row = 0; row < rows; ++row) {
               // Each row of table menu + 100 is read as shorts. Column 0 is kind, 1 frame, 2 x, 3
               // y, 4 to 7 the touch box (left, top, width, height), 8 marker and 9 color index.
               short kind = (short)((dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 0 + 1] & 0xff)
                     << 8 | dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 0] & 0xff);
               short marker = (short)((dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 16 + 1]
                     & 0xff) << 8 | dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 16] & 0xff);
               short itemX = (short)((dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 4 + 1] & 0xff)
                     << 8 | dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 4] & 0xff);
               short itemY = (short)((dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 6 + 1] & 0xff)
                     << 8 | dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 6] & 0xff);
               short colorIndex = (short)((dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 18 + 1]
                     & 0xff) << 8 | dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 18] & 0xff);
               short frame = (short)((dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 2 + 1] & 0xff)
                     << 8 | dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 2] & 0xff);
               // Earlier rows get higher layers. With 5 rows, row 0 is at layer + 40 and row 4 at
               // layer + 8.
               int itemLayer = layer + (rows - row) * 8;
               if (pass == 0) {
                  if (kind == 100) {
                     stepCell.values[2] = frame;
                     stepCell.values[13] = itemX;
                  }
               } else if (kind != 100) {
                  if (kind == 4096) {
                     int scaleX = 1;
                     int scaleY = 1;
                     short left = itemX;
                     // A negative x means full width: left becomes 0, x scale 240, and y scale is
                     // -x. An x of -30 gives y scale 30.
                     if (itemX < 0) {
                        scaleY = -itemX;
                        left = 0;
                        scaleX = 240;
                     }
                     addMovingSprite(context, baseId + 1, 4096, colors[colorIndex], itemLayer, 0, left << 16, itemY << 16, 0, 0, 0, 0, 0, 0,
                           scaleX << 16, scaleY << 16);
                     itemX = left;
                  } else if (kind == 8192) {
                     if (stepCell.values[13] != 0 && row >= stepCell.values[2] && row < stepCell.values[2] + stepCell.values[13]
                           || stepCell.values[16] != 0) {
                        addMovingSprite(context, baseId + 4 + row, kind, frame, itemLayer, colors[colorIndex], itemX + 480 << 16, itemY << 16, itemX << 16,
                              itemY << 16, -1048576, 0, 0, 0, 0, 0);
                     } else {
                        addSprite(context, baseId + 1, kind, frame, itemLayer, colors[colorIndex], itemX, itemY);
                     }
                  } else {
                     // The same hide rule is used at 1811.
                     if (menuItems[kind] == -1 || kind == 1 && menuItems[1] != 0) {
                        continue;
                     }
                     if (stepCell.values[13] != 0 && row >= stepCell.values[2] && row < stepCell.values[2] + stepCell.values[13]
                           || stepCell.values[16] != 0) {
                        // These menus slide items in from 160 px to the left. Others slide in from
                        // 480 px to the right, both at 16 px per tick.
                        if (menu >= 73 && menu <= 79 || menu >= 87 && menu <= 90) {
                           addMovingSprite(context, baseId + 4 + row, kind, frame, itemLayer, 0, itemX - 160 << 16, itemY << 16, itemX << 16,
                                 itemY << 16, 1048576, 0, 0, 0, 0, 0);
                        } else {
                           addMovingSprite(context, baseId + 4 + row, kind, frame, itemLayer, 0, itemX + 480 << 16, itemY << 16, itemX << 16,
                                 itemY << 16, -1048576, 0, 0, 0, 0, 0);
                        }
                     } else {
                        addSprite(context, baseId + 1, kind, frame, itemLayer, 0, itemX, itemY);
                     }
                  }
                  if (marker > 0) {
                     int option = marker - 1;
                     // Option 0 shows settings[2] + 23, option 1 shows 85 - settings[3], and any
                     // other option shows settings[5] + 29. Label ids use the same formula as
                     // 1840.
                     int labelFrame = option == 0 ? settings[2] + 23 : option == 1 ? 85 - settings[3] : settings[5] + 29;
                     addMovingSprite(context, baseId + 4 + stepCell.values[13] + row, 8192, labelFrame, itemLayer, 16777215, itemX + 480 + 80 << 16,
                           itemY << 16, itemX + 80 << 16, itemY << 16, -1048576, 0, 0, 0, 0, 0);
                  }
               }
            }
         }
         if (stepCell.values[13] == 0) {
            finishCell(context);
            break;
         }
         if (rows == 0) {
            stepCell.height = 841;
            stepCell.width = 0;
         } else {
            stepCell.height = 840;
            stepCell.width = 0;
         }
         redraw = true;
         break;
      }
      case 840:
         waitThen(30, 841);
         break;
      case 841: {
         int selected = stepCell.values[14];
         int itemCount = stepCell.values[13];
         int baseId = stepCell.offsetX;
         int cursorId = baseId + 3;
         int menu = stepCell.values[0];
         menuSelection = -1;
         // For cells with ids above 8192, any fade value other than 0 or 255 counts as a fade in
         // progress and clears the keys for this tick.
         if (fadeAlpha != 255 && fadeAlpha != 0 && baseId > 8192) {
            keys[0] = 0;
         }
         if (stepCell.values[15] != 0) {
            --stepCell.values[15];
            if (stepCell.values[15] == 0) {
               // Menu 120 switches every child id from +1 to +255 to state 770. Other menus switch
               // the item and label range, then return the selected item to state 0.
               if (menu == 120) {
                  setCellsState(baseId + 1, baseId + 255, 770);
               } else {
                  setCellsState(baseId + 4, baseId + 4 + itemCount * 2, 770);
                  setCellsState(baseId + 4 + stepCell.values[2] + selected, baseId + 4 + stepCell.values[2] + selected, 0);
               }
               stepCell.height = 842;
               stepCell.width = 0;
            }
            break;
         }
         int current = selected;
         if (selected == -1) {
            // The starting row comes from values[12], which 839 leaves as the spawner set it.
            current = stepCell.values[12];
         }
         // The marker column minus one gives -1 for rows without a marker. Rows are counted from
         // the first item row.
         int option = (short)((dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + current) * 2 * dataTable.lengths[menu + 100] + 16
               + 1] & 0xff) << 8
               | dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + current) * 2 * dataTable.lengths[menu + 100] + 16] & 0xff) - 1;
         if (menu != 100 && (keys[0] & 0x10000) != 0 && keyStates[1] == 5) {
            keys[0] = 256;
            current = itemCount - 1;
            option = -1;
         }
         // a touch inside an item's box selects and confirms it
         for(int pointer = 0; pointer < 5; ++pointer) {
            if (touchDown[pointer] != 0) {
               for(int row = 0; row < itemCount; ++row) {
                  short left = (short)((dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 8 + 1]
                        & 0xff) << 8
                        | dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 8] & 0xff);
                  short top = (short)((dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 10 + 1]
                        & 0xff) << 8
                        | dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 10] & 0xff);
                  short width = (short)((dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 12 + 1]
                        & 0xff) << 8
                        | dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 12] & 0xff);
                  short height = (short)((dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 14 + 1]
                        & 0xff) << 8
                        | dataTable.header[dataTable.offsets[menu + 100] + row * 2 * dataTable.lengths[menu + 100] + 14] & 0xff);
                  // The bounds are strict, so a touch exactly on an edge misses. A hit confirms
                  // even on a marker row.
                  if (touchX[pointer] > left && touchX[pointer] < left + width && touchY[pointer] > top && touchY[pointer] < top + height) {
                     stepCell.values[15] = 20;
                     soundId = 16;
                     playSound();
                     menuSelection = row;
                     current = row;
                     break;
                  }
               }
            }
         }
         int next;
         if ((keys[0] & 0x4100) != 0) {
            next = current;
            // Confirm starts the countdown only on rows without a marker.
            if (option == -1) {
               stepCell.values[15] = 20;
               soundId = 16;
               playSound();
            }
         } else if ((keys[0] & 0x21) != 0) {
            if (current == 0) {
               next = itemCount - 1;
            } else {
               next = current - 1;
            }
         } else if ((keys[0] & 0x802) != 0) {
            if (current == itemCount - 1) {
               next = 0;
            } else {
               next = current + 1;
            }
         } else {
            next = current;
            if ((keys[0] & 0x28c) != 0 && option != -1) {
               if (option == 0) {
                  if ((keys[0] & 0x84) != 0) {
                     settings[2] = (byte)((settings[2] + 5) % 6);
                  } else {
                     settings[2] = (byte)((settings[2] + 1) % 6);
                  }
                  settings[4] = (byte)(settings[2] == 0 ? 1 : 0);
                  soundId = 0;
                  playSound();
               } else if (option == 1) {
                  settings[3] = (byte)(settings[3] + 1 & 1);
                  if (settings[3] == 0) {
                     soundDelay = 10;
                  }
               } else {
                  if ((keys[0] & 0x84) != 0) {
                     // Steps back without a negative remainder. For paletteCount 4, 0 becomes 3.
                     // paletteCount must be positive, because 0 throws ArithmeticException.
                     settings[5] = (byte)((settings[5] + paletteCount - 1) % paletteCount);
                  } else {
                     settings[5] = (byte)((settings[5] + 1) % paletteCount);
                  }
                  soundId = 0;
                  playSound();
               }
               stepCell.values[14] = -1;
               onSettingsChanged(context);
            }
         }
         int nextRows = dataTable.extents[next + 100];
         int itemLayer = stepCell.values[1] + nextRows * 8 + 8;
         // Key 0x8000 forces a redraw only on menu 4.
         if (next == stepCell.values[14] && stepCell.values[15] == 0 && ((keys[0] & 0x8000) == 0 || menu != 4)) {
            break;
         }
         removeCells(context, cursorId, cursorId);
         if (next != -1) {
            int cursorLayer = itemLayer + 128;
            if (next != stepCell.values[14] && stepCell.values[14] != -1) {
               soundId = 0;
               playSound();
            }
            short itemX = (short)((dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + next) * 2 * dataTable.lengths[menu + 100] + 4
                  + 1] & 0xff) << 8
                  | dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + next) * 2 * dataTable.lengths[menu + 100] + 4] & 0xff);
            short itemY = (short)((dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + next) * 2 * dataTable.lengths[menu + 100] + 6
                  + 1] & 0xff) << 8
                  | dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + next) * 2 * dataTable.lengths[menu + 100] + 6] & 0xff);
            addSprite(context, cursorId, 0, stepCell.values[15] != 0 ? 137 : 150, cursorLayer, 0, itemX + 0, menu == 100 ? itemY - 2 : (int)itemY);
            short frame = (short)((dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + next) * 2 * dataTable.lengths[menu + 100] + 2
                  + 1] & 0xff) << 8
                  | dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + next) * 2 * dataTable.lengths[menu + 100] + 2] & 0xff);
            short kind = (short)((dataTable.header[dataTable.offsets[menu + 100]
                  + (stepCell.values[2] + next) * 2 * dataTable.lengths[menu + 100] + 0 + 1] & 0xff) << 8
                  | dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + next) * 2 * dataTable.lengths[menu + 100] + 0] & 0xff);
            if (kind == 8192) {
               // The colour value switches while the confirm countdown runs.
               addSprite(context, cursorId, kind, frame, cursorLayer, stepCell.values[15] != 0 ? 16711680 : 16776960, itemX, itemY);
            } else if (menuItems[kind] != -1 && (kind != 1 || menuItems[1] == 0)) {
               int itemId = baseId + 4 + stepCell.values[2] + next;
               removeCells(context, itemId, itemId);
               addSprite(context, itemId, kind, frame + (stepCell.values[15] != 0 ? 2 : 1), cursorLayer - 4, 0, itemX, itemY);
            }
         }
         for(int row = 0; row < itemCount; ++row) {
            int itemId = baseId + 4 + stepCell.values[2] + row;
            short itemX = (short)((dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100] + 4
                  + 1] & 0xff) << 8
                  | dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100] + 4] & 0xff);
            short itemY = (short)((dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100] + 6
                  + 1] & 0xff) << 8
                  | dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100] + 6] & 0xff);
            short kind = (short)((dataTable.header[dataTable.offsets[menu + 100]
                  + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100] + 0 + 1] & 0xff) << 8
                  | dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100] + 0] & 0xff);
            if (kind != 8192 && next != row) {
               removeCells(context, itemId, itemId);
               addSprite(context, cursorId, kind,
                     (short)((dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100]
                     + 2 + 1] & 0xff) << 8 | dataTable.header[dataTable.offsets[menu + 100]
                     + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100] + 2] & 0xff), itemLayer + 64, 0, itemX, itemY);
            }
            short marker = (short)((dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100]
                  + 16 + 1] & 0xff) << 8
                  | dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100] + 16] & 0xff);
            int markerOption = marker;
            if (marker != 0) {
               int markerId = cursorId + 1 + itemCount + row;
               removeCells(context, markerId, markerId);
               --markerOption;
               // The current row's label uses 16776960 and the others use 16777215.
               addSprite(context, markerId, 8192, markerOption == 0 ? settings[2] + 23 : markerOption == 1 ? 85 - settings[3] : settings[5] + 29, itemLayer,
                     next == row ? 16776960 : 16777215, itemX + 80,
                     (short)((dataTable.header[dataTable.offsets[menu + 100] + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100]
                     + 6 + 1] & 0xff) << 8 | dataTable.header[dataTable.offsets[menu + 100]
                     + (stepCell.values[2] + row) * 2 * dataTable.lengths[menu + 100] + 6] & 0xff));
            }
         }
         stepCell.values[14] = next;
         break;
      }
      case 842:
         waitThen(30, 843);
         break;
      case 843:
         menuSelection = stepCell.values[14];
         finishCell(context);
         redraw = true;
         break;
      default:
         break;
      }
   }

   /**
    * Called after a menu changes any settings value. Subclasses may override it, and the default
    * applies the settings through applySettings.
    */
   public void onSettingsChanged(AppState context) {
      applySettings(context);
   }
}
