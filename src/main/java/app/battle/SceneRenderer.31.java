package app.battle;

import javax.microedition.khronos.opengles.GL10;

/**
 * Battle state for two slots is kept in static arrays indexed by slot, so every instance shares
 * it.
 */
public abstract class SceneRenderer {
	static int phase;
	static int mode;
	static int dragSpeed;
	static int baseX;
	static int originX;
	static int focusRow;
	static int offsetY;
	static int level;
	static int margin;
	static int number;
	static int[] chargeCounts;
	static int round;
	static int distanceApart;
	static int[] comboCounter;
	static int limit;
	static int[] savedX;
	static int value;
	static int[] savedY;
	static int[] baseX2;
	static int[] idleTimers;
	static byte stateByte;
	static long timeValue;
	static UnitState activeSprite;
	static String text;
	static boolean toggled;
	static PackEntry[] cells;
	static boolean[] spriteVisible;
	static int[][] comboMarks;
	static int activeUnit;
	static int[] unitFlags;
	static int[] aimX;
	static int[] statusFlags;
	static int[] hpTargets;
	static int[] moveStartX;
	static int[] moveSpeedX;
	static int[] posX;
	static int countN;
	static int[] posY;
	static int[] menuStates;
	static int gameMode;
	static int activePlayer;
	static int closeRange;
	static int[] shakeTimers;
	static int midRangeGround;
	static int midRangeAir;
	static int nearRangeGround;
	static int[] frameCounts;
	static int nearRangeAir;
	static int[] inputFlags;
	static int[] activeFlags;
	static int[] menuParams;
	static int inputFlags2;
	static int sideTimer;
	static int sideActive;
	static int[] readyFlags;
	static int currentIndex;
	static PackEntry currentFrame;
	static boolean alwaysDraw;
	static byte[] buffer;
	static boolean[] activeSlots;
	static int[][] comboOffsets;
	static int countB;
	static int anchorX;
	static int anchorY;
	static int[] bodyType;
	static int[] savedCodeA;
	static int[] savedCodeB;
	static int[] baseOffsets;
	static int[] accumulators;
	static int[] animCode;
	static int[] hitPoints2;
	static int counterSide;
	static int[] hitPointLimits;
	static int[] idleTimer;
	static int frameCounter2;
	static int bankLow;
	static int cursor;
	static PackEntry pendingCell;
	static int[][] hitFlagsA;
	static int[] choices;
	static int[] ammo;
	static int depth;
	static PackEntry lastCell;
	static PackEntry[] units;
	static boolean[] exhausted;
	static int[][] hitOffsetsB;
	static PackEntry[] effectSlots;
	static int frame;
	static int gauge;
	static int[] airTime;
	static boolean[] facingLeft;
	static int heldValue;
	static int entryCount;
	static boolean betaValue;
	static boolean[] forceFlags;
	static int keyState;
	static boolean keyPressed;
	static boolean[] clamped;
	static boolean[] canAct;
	static int[][] mGrid;
	static int[][] hitBoxes;
	static int[] hitCount;
	static int position;
	static int[] moveIndex;
	static int[] moveFrames;
	static boolean cancelled;
	static int[] pathFlag;
	static int step;
	static int[] holdTimer;
	static int timer;
	static int[] hitCounter;
	static int[] aiWeights;
	static boolean battleEnded;
	static int[] costs;
	static boolean enabled2;
	static int[] selectedMove;
	static int offset;
	static int[] blockTimer;
	static int layer;
	int[][] moveTable;
	public PathSearcher dialog;
	PacLoader dataTable;
	public AppState canvas;
	public GL10 gl;
	PacLoader[] layers;
	short[] valueTable;
	short[] sinTable;

	/**
	 * Runs one step of currentFrame's state machine. Transitions set height and zero width, and
	 * some pass the new state to dispatchKind right away. slot must be 0 or 1, since the opponent
	 * is 1 - slot.
	 */
	public final void handleState(AppState ctx, int stateId) {
		switch (stateId) {
		case 946: {
			int slot = currentFrame.values[0];
			int opponent = 1 - slot;

			if (enabled2 && baseX == 0 && inputFlags2 == 0) {
				int frameInput = frameCounts[slot];
				int i;

				// Held bits are delayed for eight calls. While values[2] counts down, the
				// 0x21f00000 bits are masked out of the input (0xde0fffff is exactly their
				// complement). When the count reaches zero, only the flags stashed in values[3]
				// are used, not this call's input.
				if (currentFrame.values[2] > 0) {
					currentFrame.values[2]--;
					if (currentFrame.values[2] == 0) {
						i = currentFrame.values[3];
						inputFlags[slot] |= i;
					} else {
						i = frameInput & 0xde0fffff;
					}
				} else {
					i = frameInput;
					// The stash is armed only when masked bits are already set, blockTimer is
					// running and no countdown is active, so a countdown in progress is never
					// restarted.
					if ((inputFlags[slot] & 0x21f00000) != 0 && blockTimer[slot] != 0 && currentFrame.values[2] == 0) {
						currentFrame.values[2] = 8;
						currentFrame.values[3] = inputFlags[slot];
						i &= 0xde0fffff;
					}
				}

				// When choices is 2, the flags are cleared and the case returns before unitFlags
				// takes the input. Each of the breaks below leaves handleState entirely, not just
				// the inner switch.
				if (choices[slot] == 2) {
					unitFlags[slot] = 0;
					chargeCounts[slot] = 0;
					if (units[slot].height == 876 || units[slot].height == 877
							|| units[slot].height == 925 || units[slot].height == 924
							|| (units[slot].height >= 911 && units[slot].height <= 915)) {
						break;
					}
					boolean special = false;
					if (units[slot].height == 923 || units[slot].height == 926 || units[slot].height == 927) {
						special = true;
					}
					inputFlags[slot] = 0;
					if (bodyType[slot] != 2) {
						idleTimer[slot] = 0;
					}

					switch (bodyType[slot]) {
					case 1:
						if (special) {
							break;
						}
						// The same id, 13186 for slot 0 and 13187 for slot 1, is queued and given
						// to the spawned frame.
						queueCommand(ctx, slot + 13184 + 2, slot + 13184 + 2);
						aiWeights[slot] = 7;
						PackEntry spawnFx = allocateSprite(947, slot + 13184 + 2);
						spawnFx.values[0] = slot;
						spawnFx.values[1] = opponent;
						spawnFx.values[2] = 0;
						spawnFx.values[3] = 0;
						spawnFx.values[4] = 3;
						spawnFx.values[5] = baseOffsets[slot];
						spriteVisible[slot] = true;
						break;

					case 2:
						unitFlags[slot] |= 0x100;
						idleTimer[slot]++;
						break;

					case 8:
						if (special) {
							break;
						}
						units[slot].height = 980;
						break;

					case 9:
						if (special) {
							break;
						}
						units[slot].height = ((units[slot].payload.flags & 0x10) == 0) ? 983 : 982;
						break;

					case 10:
						if (special) {
							break;
						}
						units[slot].height = ((units[slot].payload.flags & 0x10) != 0) ? 983 : 982;
						break;

					case 11:
						if (special) {
							break;
						}
						units[slot].height = 981;
						break;

					case 12:
						if(special)
							break;
						unitFlags[slot] |= 5;
						break;

					case 13:
						if(special)
							break;
						unitFlags[slot] |= 9;
						break;

					case 14:
						if (special) {
							break;
						}
						unitFlags[slot] |= 1;
						break;

					case 15:
						if (special) {
							break;
						}
						units[slot].height = ((units[slot].payload.flags & 0x10) == 0) ? 983 : 982;
						break;

					case 16:
						if (special) {
							break;
						}
						units[slot].height = ((units[slot].payload.flags & 0x10) != 0) ? 983 : 982;
						break;

					case 17:
						if (units[slot].height >= 911 && units[slot].height <= 915) {
							break;
						}
						if (special) {
							break;
						}
						moveStartX[slot] = savedCodeA[slot];
						moveSpeedX[slot] = savedCodeB[slot];
						// The speed is capped at 15728640, and reaching the cap clears facingLeft.
						if (moveSpeedX[slot] >= 15728640) {
							moveSpeedX[slot] = 15728640;
							facingLeft[slot] = false;
						} else {
							facingLeft[slot] = true;
						}
						units[slot].height = 867;
						break;

					case 18:
						queueCommand(ctx, slot + 13184 + 2, slot + 13184 + 2);
						aiWeights[slot] = 7;
						PackEntry spawnFx2 = allocateSprite(947, slot + 13184 + 2);
						spawnFx2.values[0] = slot;
						spawnFx2.values[1] = opponent;
						spawnFx2.values[2] = 0;
						spawnFx2.values[3] = 0;
						spawnFx2.values[4] = 3;
						spawnFx2.values[5] = baseOffsets[slot];
						spriteVisible[slot] = true;
						break;

					default:
						break;
					}
					break;
				}

				unitFlags[slot] = i;

				// direction part of the input, without the 0x4100 bits
				int direction = i & ~0x4100;
				if (direction == 0) {
					if ((unitFlags[slot] & 0x4100) != 0) {
						if (readyFlags[slot] == 0) {
							idleTimer[slot]++;
						} else {
							idleTimer[slot] = 0;
						}
					} else {
						idleTimer[slot] = 0;
					}
					idleTimers[slot]++;
					// The history is cleared after more than 60 calls without a direction, or as
					// soon as the newest entry carries any 0x3FF00000 bit.
					if (idleTimers[slot] > 60 || (mGrid[slot][0] & 0x3FF00000)!=0) {
						resetSlot(slot);
						idleTimers[slot] = 0;
					}
				} else {
					// repeated direction counts up, a new one is pushed into the history
					if ((mGrid[slot][0] & direction) != 0 && idleTimers[slot] <= 3) {
						hitBoxes[slot][0]++;
					} else {
						mGrid[slot][3] = mGrid[slot][2];
						mGrid[slot][2] = mGrid[slot][1];
						mGrid[slot][1] = mGrid[slot][0];
						mGrid[slot][0] = direction;
						hitBoxes[slot][3] = hitBoxes[slot][2];
						hitBoxes[slot][2] = hitBoxes[slot][1];
						hitBoxes[slot][1] = hitBoxes[slot][0];
						hitBoxes[slot][0] = 0;
					}
					idleTimer[slot] = 0;
					idleTimers[slot] = 0;
				}

				// chargeCounts is positive for inputs 8 or 512 and negative for 4 or 128, and
				// switching sides first resets it to zero. Three calls of 8 followed by one of 4
				// give 1, 2, 3, then -1.
				if (inputFlags[slot] == 8 || inputFlags[slot] == 512) {
					if (chargeCounts[slot] < 0) {
						chargeCounts[slot] = 0;
					}
					chargeCounts[slot]++;
				} else if (inputFlags[slot] == 4 || inputFlags[slot] == 128) {
					if (chargeCounts[slot] > 0) {
						chargeCounts[slot] = 0;
					}
					chargeCounts[slot]--;
				} else if ((unitFlags[slot] & 0x823) != 0) {
					chargeCounts[slot] = 0;
				}
			}
		} break;

		case 947: {
			int slot = currentFrame.values[0];
			units[slot].height = 864;
			moveFrames[slot] = 0;
			hitCounter[slot] = 0;
			pathFlag[slot] = 0;
			holdTimer[slot] = 0;
			blockTimer[slot] = 0;
			currentFrame.values[8] = 0;
			currentFrame.height = 948;
			currentFrame.width = 0;
			dispatchKind(ctx, currentFrame.height);
		} break;
		case 948: {
			int moveCode = currentFrame.values[5];
			int slot = currentFrame.values[0];
			int opponent = 1 - slot;

			unitFlags[slot] = 0;
			inputFlags[slot] = 0;

			if (units[opponent].height == 925 || units[slot].height == 925 || units[opponent].payload.kind == 25)
			{
				break;
			}

			if (gameMode != 8 && slot == 1 && ammo[opponent] != 0) {
				Math.abs(units[slot].payload.posX - effectSlots[opponent * 16 + 0].payload.posX);
			}

			selectedMove[slot] = 0;
			// Only codes 1..499 select a move, and 200 and 201 are then remapped. Any result at or
			// past the slot's table 6 row count falls back to 0.
			if (moveCode > 0 && moveCode < 500) {
				selectedMove[slot] = moveCode;
			}
			if(moveCode == 200)
				selectedMove[slot] = 55;
			else if(moveCode == 201)
				selectedMove[slot] = 7;
			currentFrame.values[7] = 3;

			if (selectedMove[slot] >= layers[slot + 3].extents[6]) {
				selectedMove[slot] = 0;
			}

			currentFrame.height = 953;
			currentFrame.width = 0;
		} break;
		case 949: {
			int slot = currentFrame.values[0];
			moveFrames[slot] = 0;
			hitCounter[slot] = 0;
			pathFlag[slot] = 0;
			holdTimer[slot] = 0;
			currentFrame.height = 950;
			currentFrame.width = 0;
			dispatchKind(ctx, currentFrame.height);
		} break;
		case 950: {
			int slot = currentFrame.values[0];
			unitFlags[slot] = 0;
			inputFlags[slot] = 0;
			selectedMove[slot] = 39;
			if (selectedMove[slot] >= layers[slot + 3].extents[6]) {
				selectedMove[slot] = 0;
			}
			currentFrame.height = 953;
			currentFrame.width = 0;
		} break;

		case 951: {
			int slot = currentFrame.values[0];
			moveFrames[slot] = 0;
			hitCounter[slot] = 0;
			pathFlag[slot] = 0;
			holdTimer[slot] = 0;
			currentFrame.height = 952;
			currentFrame.width = 0;
			dispatchKind(ctx, currentFrame.height);
		} break;
		case 952: {
			int slot = currentFrame.values[0];
			int opponent = 1 - slot;
			unitFlags[slot] = 0;
			inputFlags[slot] = 0;

			int delay = menuStates[2];

			if(canAct[slot])
			{
				// With gameMode 0 and a zero count, bankLow picks a scripted choice. Values 1 and
				// 2 and any negative value go straight to the hold state.
				if(gameMode == 0 && getCount() == 0)
				{

					if(bankLow == 0)
					{
						unitFlags[slot] = 0;
						inputFlags[slot] = 0;
						if (choices[activePlayer] == 2 && countN == 4
								&& Math.abs(units[1].payload.posX - units[0].payload.posX) >> 16 < 320
								&& units[opponent].payload.kind == 0) {
							selectedMove[slot] = 58;
							currentFrame.height = 953;
							currentFrame.width = 0;
						}
						break;
					}
					else if(bankLow == 3)
					{
						unitFlags[slot] = 0;
						inputFlags[slot] = 0;
						if(countN == 2)
						{
							selectedMove[slot] = 59;
							currentFrame.height = 953;
							currentFrame.width = 0;
						}
						break;
					}
					else if(bankLow <= 2)
					{
						hitCounter[slot] = 4;
						holdTimer[slot] = 30;
						currentFrame.height = 960;
						currentFrame.width = 0;
						break;
					}
				}

				// A nonzero menuStates[2] replaces planning with a fixed input. With 2, input 1 is
				// pressed only while not facingLeft. With 3, it is always pressed. Any other value
				// presses nothing.
				if (delay != 0) {
					if (delay == 2) {
						if (!facingLeft[slot]) {
							unitFlags[slot] = 1;
							if (units[slot].payload.reserve > 0) {
								inputFlags[slot] = 1;
							}
						}
					} else if (delay == 3) {
						unitFlags[slot] = 1;
					} else {
						unitFlags[slot] = 0;
						inputFlags[slot] = 0;
					}

					if(menuStates[4] == 1 && units[slot].height == 876){
						hitCounter[slot] = 4;
						holdTimer[slot] = 30;
						currentFrame.height = 960;
						currentFrame.width = 0;
					}

					break;
				}

				if ((units[opponent].height == 925 || units[slot].height == 925)) {
					break;
				}

				int state = units[slot].height;
				if (state != 872 && state != 886 && state != 882 && state != 925) {
					break;
				}

				state = units[opponent].height;
				if (state == 889 || state == 894 || state == 925) {
					break;
				}

				int kind = units[opponent].payload.kind;
				if (kind == 24 || kind == 25 || kind == 23) {
					break;
				}

				int distance = 480;
				if(slot == 1 && ammo[opponent] != 0)
					distance = Math.abs(units[slot].payload.posX - effectSlots[opponent * 16 + 0].payload.posX) >> 16;

				int randomStartIndex;

				// These conditions mix && and || without brackets, so each || alternative is a
				// whole && chain. Bands 6 and 7 apply only to slot 1.
				if (distance < closeRange && slot == 1 && (statusFlags[opponent] & 2) == 0 && (posY[opponent] == 15728640 || facingLeft[opponent]) && holdTimer[slot] == 0) {
					randomStartIndex = 6;
				} else if(((units[opponent].count & 4) != 0 || readyFlags[opponent] != 0) && slot == 1 && (statusFlags[opponent] & 2)==0 && (posY[opponent] == 15728640 || facingLeft[opponent]) && holdTimer[slot] == 0) {
					randomStartIndex = 7;
				} else if (distanceApart < nearRangeGround && (posY[opponent] == 15728640 || facingLeft[opponent])
						|| distanceApart < nearRangeAir && (posY[opponent] != 15728640 || facingLeft[opponent])) {
					if (posY[opponent] <= 10485760) {
						randomStartIndex = 8;
					} else {
						randomStartIndex = (posY[opponent] == 15728640) ? 0 : 3;
					}
				} else if (distanceApart < midRangeGround && (posY[opponent] == 15728640 || facingLeft[opponent])
						|| distanceApart < midRangeAir && (posY[opponent] != 15728640 || facingLeft[opponent]))
				{
					if (posY[opponent] <= 10485760) {
						randomStartIndex = 9;
					} else {
						randomStartIndex = (posY[opponent] == 15728640) ? 1 : 4;
					}
				} else {
					if (posY[opponent] <= 10485760) {
						randomStartIndex = 10;
					} else {
						randomStartIndex = (posY[opponent] != 15728640) ? 5 : 2;
					}
				}

				// Each band 0..10 owns four consecutive rows, and costs % 4 picks one of them. For
				// example, band 3 with costs 6 reads row 12 + 2 = 14. Row 44 is not one of these
				// rows; it holds the per-column wait divisor.
				randomStartIndex *= 4;

				currentFrame.values[7] = randomStartIndex;

				int column = aiWeights[slot];
				if (posY[slot] != 15728640) {
					column += 8;
				}
				// The column is aiWeights, plus 8 when this slot's posY is not 15728640 (240 <<
				// 16). The same column is used for the wait divisor and for the move row.
				short n = layers[slot + 3].header[layers[slot + 3].offsets[0] + layers[slot + 3].lengths[0] * 44 + column];

				// A divisor of zero or less means no wait, and it also avoids a division by zero.
				// Otherwise costs % n calls are skipped in 953. For example, costs 7 with n 3
				// waits 1 call.
				if (n <= 0) {
					currentFrame.values[8] = 0;
				} else {
					currentFrame.values[8] = (costs[slot]) % n;
				}
				selectedMove[slot] = layers[slot + 3].header[layers[slot + 3].offsets[0]
						+ layers[slot + 3].lengths[0] * (randomStartIndex + (costs[slot] % 4)) + column];

				if (slot == 1) {
					if(!exhausted[slot] && airTime[slot] >= 100)
						selectedMove[slot] = 55;
				}

				if (selectedMove[slot] == 7 && !exhausted[slot] || selectedMove[slot] == 20 && !exhausted[slot]) {
					selectedMove[slot] = 8;
				}

				// sideTimer only counts down while the forced move is not firing. When it drops
				// below zero with hitPoints2 at 100 or more, move 36 is forced and the timer is
				// rearmed at 12.
				if (sideActive != 0) {
					if (sideTimer < 0 && hitPoints2[slot] >= 100)
					{
						sideTimer = 12;
						selectedMove[slot] = 36;
					} else {
						sideTimer--;
					}
				}

				// An out-of-range pick falls back to move 8 here, whereas the other entry states
				// fall back to move 0.
				if (selectedMove[slot] >= layers[slot + 3].extents[6]) {
					selectedMove[slot] = 8;
				}
				currentFrame.height = 953;
				currentFrame.width = 0;
			}
		} break;
		case 953: {
			int slot = currentFrame.values[0];
			int state = units[slot].height;

			inputFlags[slot] = 0;

			if (gameMode != 8 && slot == 1 && (state == 876 || state == 908))
			{
				hitCounter[slot] = 4;
				currentFrame.height = 960;
				currentFrame.width = 0;
				break;
			}

			if (currentFrame.values[8] != 0) {
				currentFrame.values[8]--;
				break;
			}

			// Each move row in table 6 holds four (step, frames) pairs at hitCounter * 2, using
			// columns 0..7. Column 8 is the follow-up move and column 9 the flag tested in 954. A
			// step value of 0 ends the move, and any other value is one more than a moveTable
			// index.
			int f = layers[slot + 3].header[layers[slot + 3].offsets[6] + selectedMove[slot] * layers[slot + 3].lengths[6]
					+ hitCounter[slot] * 2];
			moveFrames[slot] = layers[slot + 3].header[layers[slot + 3].offsets[6] + selectedMove[slot] * layers[slot + 3].lengths[6]
					+ hitCounter[slot] * 2 + 1];

			if (f == 0) {
				hitCounter[slot] = 4;
				currentFrame.height = 954;
				currentFrame.width = 0;
			} else {
				f--;
				moveIndex[slot] = f;
				// Steps with index 2 or more always last at least one call.
				if(moveIndex[slot] >= 2 && moveFrames[slot] == 0)
					moveFrames[slot] = 1;
				if (f == 24)
				{
					currentFrame.height = 959;
					currentFrame.width = 0;
				} else if (f == 1) // hold line
				{
					pathFlag[slot] = 1;
					currentFrame.height = 960;
					currentFrame.width = 0;
				} else {
					currentFrame.height = 955;
					currentFrame.width = 0;
				}
			}

			dispatchKind(ctx, currentFrame.height);

		} break;
		case 954: {
			int slot = currentFrame.values[0];
			inputFlags[slot] = 0;

			int index = moveTable[moveIndex[slot]][0];
			if (((index & 0x4000) != 0 || index == 32768
					|| index == 65536 || index == 524288)
					&& layers[slot + 3].header[layers[slot + 3].offsets[6]
							+ selectedMove[slot] * layers[slot + 3].lengths[6] + 9] == 1
					&& blockTimer[slot] == 0) {
				if (slot != 0 && gameMode != 8) {
					currentFrame.height = 951;
					currentFrame.width = 0;
					break;
				} else {
					spriteVisible[slot] = false;
					clearPending(ctx);
					break;
				}
			}

			if (units[slot].height != 865 && units[slot].height != 866) {
				unitFlags[slot] = 0;
				hitCounter[slot]++;
				if (hitCounter[slot] >= 4) {
					// After four steps, slot 0 (or any slot when gameMode is 8) removes this
					// frame. Slot 1 chains to the follow-up move in column 8, or re-plans through
					// 951 when that column is 0.
					if (slot == 0 || gameMode == 8) {
						spriteVisible[slot] = false;
						clearPending(ctx);
						break;
					}

					short tempMove = layers[slot + 3].header[layers[slot + 3].offsets[6]
							+ selectedMove[slot] * layers[slot + 3].lengths[6] + 8];
					if (tempMove != 0) {
						selectedMove[slot] = tempMove;
						hitCounter[slot] = 0;
						currentFrame.height = 953;
						currentFrame.width = 0;
					} else {
						currentFrame.height = 951;
						currentFrame.width = 0;
					}

					dispatchKind(ctx, currentFrame.height);
					break;
				}
				currentFrame.height = 953;
				currentFrame.width = 0;
			}
		} break;

		case 955: {
			int slot = currentFrame.values[0];
			inputFlags[slot] = 0;

			if (baseX != 0 || cancelled) {
				unitFlags[slot] = 0;
				break;
			}

			int moveIdx = moveIndex[slot];
			// Indexes of 30 or more are treated as step 0. Column 1 of moveTable is used instead
			// of column 0 when the unit has flag 0x10.
			if (moveIdx >= 30)
				moveIdx = 0;

			if ((units[slot].payload.flags & 0x10) == 0) {
				unitFlags[slot] = (moveTable[moveIdx][0]);
			} else {
				unitFlags[slot] = (moveTable[moveIdx][1]);
			}

			inputFlags[slot] = unitFlags[slot];

			if (moveIdx == 19 && hitPoints2[slot] >= hitPointLimits[slot])
			{
				currentFrame.height = 954;
				currentFrame.width = 0;
				break;
			}

			if (moveIdx == 0)
			{

				// Step 0 runs the planner 952 in place. The planner may overwrite moveFrames, so
				// its value is saved before the call and put back after. If values[7] changed, the
				// target band changed, and the move restarts from its first step.
				int tempMove = currentFrame.values[7];
				int moveFrame = moveFrames[slot];

				if (gameMode != 8)
					dispatchKind(ctx, 952);

				moveFrames[slot] = moveFrame;

				if (gameMode != 8 && slot == 1 && currentFrame.values[7] != tempMove) {
					moveFrames[slot] = 0;
					hitCounter[slot] = 0;
					pathFlag[slot] = 0;
					currentFrame.height = 953;
					currentFrame.width = 0;
				}
			} else {
				currentFrame.height = 956;
				currentFrame.width = 0;
			}
		} break;

		case 956: {
			int slot = currentFrame.values[0];
			inputFlags[slot] = 0;
			currentFrame.height = 957;
			currentFrame.width = 0;
		} break;

		case 957: {
			int slot = currentFrame.values[0];
			inputFlags[slot] = 0;
			// Frames are counted only while the unit's idle is zero, so the step stretches for as
			// long as the unit is busy.
			if (units[slot].end == 0) {
				if(moveIndex[slot] == 19 && hitPoints2[slot] >= hitPointLimits[slot])
					moveFrames[slot] = 0;

				if ((moveTable[moveIndex[slot]][0] & 0x10000) != 0)
				{
					unitFlags[slot] = moveTable[moveIndex[slot]][0] & ~0x10000;
				}
				// With zero frames left, the step waits while readyFlags is set and blockTimer is
				// clear. Without this wait, the decrement below would drop the count below zero
				// and end the step at once.
				if (moveFrames[slot] == 0 && readyFlags[slot] != 0 && blockTimer[slot] == 0) {
					break;
				}
				moveFrames[slot]--;

				if (moveFrames[slot] <= 0) {
					currentFrame.height = 958;
					currentFrame.width = 0;
					dispatchKind(ctx, currentFrame.height);
				}
			}
		} break;

		case 958: {
			int slot = currentFrame.values[0];
			if (blockTimer[slot] <= 0) {
				currentFrame.height = 954;
				currentFrame.width = 0;
				dispatchKind(ctx, currentFrame.height);
			}
		} break;
		case 959: {
			int slot = currentFrame.values[0];
			unitFlags[slot] = 0;
			inputFlags[slot] = 0;

			if (facingLeft[slot] || !activeSlots[slot]) {
				currentFrame.height = 954;
				currentFrame.width = 0;
				dispatchKind(ctx, currentFrame.height);
				break;
			}

			unitFlags[slot] = 1;
			if(units[slot].payload.reserve > 0)
				inputFlags[slot] = 1;
		} break;

		case 960: {
			int slot = currentFrame.values[0];
			int opponent = 1 - slot;
			int kind = units[slot].payload.kind;
			inputFlags[slot] = 0;
			int distance = 480;
			// The distance is measured to the opponent's first registered projectile, and is 480
			// when none is registered.
			if (ammo[opponent] != 0) {
				distance = Math.abs(units[slot].payload.posX - effectSlots[opponent * 16 + 0].payload.posX) >> 16;
			}

			if(kind == 4 || kind == 80 || kind == 81)
			{
				if(readyFlags[opponent] == 0)
				{
					holdTimer[slot] = 0;
				}
				else
				{
					holdTimer[slot] = 30;
				}
			}

			int kindE = units[opponent].payload.kind;

			// The slot stops holding when the opponent is not threatening, or has status bit 2.
			// With no menuStates[2], the move ends; otherwise the hold counts down before
			// re-planning.
			if (((units[opponent].count & 4) == 0 && distance >= closeRange && comboCounter[opponent] == 0
					&& (gameMode != 2 || menuStates[4] != 1 || (ammo[opponent] == 0 && readyFlags[opponent] == 0)))
					|| (statusFlags[opponent] & 2) != 0) {
				unitFlags[slot] = 0;
				moveFrames[slot] = 0;
				if (menuStates[2] == 0) {
					holdTimer[slot] = 0;
					currentFrame.height = 954;
					currentFrame.width = 0;
					dispatchKind(ctx, currentFrame.height);
					break;
				}

				if (holdTimer[slot] != 0 && kindE != 25 && gameMode == 2) {
					holdTimer[slot]--;
				} else {
					holdTimer[slot] = 0;
					currentFrame.height = 951;
					currentFrame.width = 0;
					dispatchKind(ctx, currentFrame.height);
					break;
				}
			} else {
				if (holdTimer[slot] != 0) {
					holdTimer[slot] = 30;
				} else {
					moveFrames[slot] = 0;
				}
			}

			if (kind == 4 || kind == 80 || kind == 81)
			{

				if ((units[slot].payload.flags & 0x10) == 0) {
					unitFlags[slot] = (4);
				} else {

					unitFlags[slot] = (8);
				}
			}

		} break;
		case 961: {
			loadUnitSlots(ctx, currentFrame.values[6], currentFrame.values[0]);
			setSelection(ctx, 200);
			activeSprite.flags = activeSprite.flags | currentFrame.values[5];
			currentFrame.height = 962;
			currentFrame.width = 0;
			dispatchKind(ctx, currentFrame.height);
		} break;
		case 962: {

			int tx = originX + baseX;
			int ty = offsetY;
			setPosition(currentFrame.values[3] - tx, currentFrame.values[4] - ty);
			updateSprites(ctx);
			currentFrame.values[3] = (activeSprite.posX) + tx + dragSpeed;
			currentFrame.values[4] = activeSprite.posY + ty;

			for (int x = 0; x < activeSprite.entryCount; x++) {
				int vnum = activeSprite.entries[x * 5 + 0];

				if (vnum != -1) {

					// Effect ids cycle through 13599..13604, so a seventh spawn reuses the first
					// id.
					frameCounter2 = ((frameCounter2 + 1) % 6);
					int effectId = frameCounter2 + 13599;
					queueCommand(ctx, effectId, effectId);

					PackEntry effect = allocateSprite(961, effectId);

					effect.values[0] = vnum + 70;
					int scale = activeSprite.entries[x * 5 + 1] << 16;
					// A nonzero values[5] mirrors the part's x offset. The same value is passed on
					// to the effect.
					if (currentFrame.values[5] != 0) {
						scale = -scale;
					}

					effect.values[3] = currentFrame.values[3] + scale;
					effect.values[4] = currentFrame.values[4] + (activeSprite.entries[x * 5 + 2] << 16);

					effect.values[5] = currentFrame.values[5];
					effect.values[6] = 2;

					activeSprite.entries[x * 5 + 0] = -1;
				}
			}

			if ((activeSprite.status & 2) != 0) {
				clearPending(ctx);
			}
		} break;
		case 965: {
			int slot = currentFrame.values[0];
			loadUnitSlots(ctx, 5, slot);
			setSelection(ctx, (activeSprite.kind == 2) ? 328 : 200);

			if(activeSprite.kind != 2)
			{
				activeSprite.flags = activeSprite.flags | currentFrame.values[5];
			}

			currentFrame.height = 966;
			currentFrame.width = 0;
			dispatchKind(ctx, currentFrame.height);
		} break;

		case 966: {
			updateSprites(ctx);
			currentFrame.values[3] = (currentFrame.values[3] + dragSpeed);

			setPosition(currentFrame.values[3] - originX, currentFrame.values[4] - offsetY);
			if ((activeSprite.status & 2) != 0) {
				clearPending(ctx);
			}
		} break;

		case 967:
		{

			loadUnitSlots(ctx, 4096, 0);
			activeSprite.color = 2299063;
			setSelection(ctx, 10);
			activeSprite.alphaLevel = 128;
			setNodeBounds(0, 0, 31457280, 20971520);

			betaValue = true;
			if (units[0].height != 910 && units[1].height != 910) {
				currentFrame.height = 969;
				currentFrame.width = 0;
			}
		} break;

		case 969: {
			betaValue = false;

			clearPending(ctx);
		} break;
		case 970: {
			int slot = currentFrame.values[0];

			hitCount[slot]++;

			loadUnitSlots(ctx, slot + 3, currentFrame.values[4]);

			setSelection(ctx, slot * 4 + 153);
			activeSprite.flags = activeSprite.flags | currentFrame.values[6];

			currentFrame.values[10] = 0;
			currentFrame.values[15] = 0;
			currentFrame.values[16] = 0;

			currentFrame.height = 971;
			currentFrame.width = 0;

			dispatchKind(ctx, currentFrame.height);
		} break;

		case 971: {
			int slot = currentFrame.values[0];
			int opponent = 1 - slot;

			int moveCode = currentFrame.values[11];
			if ((activeSprite.status & 2) != 0) {
				if (currentFrame.values[8] != 0) {
					if (comboCounter[slot] > 0) {
						comboCounter[slot]--;
					}
				}

				hitCount[slot]--;
				clearPending(ctx);
				break;
			}

			// The first contact latches values[10] so that blockTimer is set to 20 only once per
			// projectile.
			if ((currentFrame.count & 1) != 0 && blockTimer[slot] == 0
					&& currentFrame.values[10] == 0)
			{
				if (currentFrame.values[11] == animCode[slot])
				{
					units[slot].count |= 0x00001000;
				}
				currentFrame.values[10] = 1;
				blockTimer[slot] = 20;
			}

			// Fields in table 4 are 16-bit values split over two entries, high byte at +1 and low
			// byte at +0. For example, 0x12 and 0x34 give 0x1234. Each move record spans moveCode
			// * 2 * stride entries.
			if ((currentFrame.count & 1) != 0
					&& ((short) (layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 0 + 1] << 8 & 0xff00
							| layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 0]) & 1) == 0
					|| currentFrame.values[3] > 15728640) {
				currentFrame.count &= ~1;

				if (activeSprite.kind != currentFrame.values[12]
						&& currentFrame.values[12] != 0 && units[opponent].height != 876 && units[opponent].height != 877) {
					// A sprite switch clears values[9], so the values[5] branch below is skipped.
					loadUnitSlots(ctx, activeSprite.spriteId, currentFrame.values[12]);
					currentFrame.values[9] = 0;
				} else if (activeSprite.kind != currentFrame.values[13]
						&& currentFrame.values[3] > 15728640 && currentFrame.values[13] != 0) {
					loadUnitSlots(ctx, activeSprite.spriteId, currentFrame.values[13]);
					currentFrame.values[9] = 0;
				}

				if (currentFrame.values[9] == 1) {

					if (currentFrame.values[5] == 0) {
						currentFrame.height = 973;
						currentFrame.width = 0;
						break;
					}

					if (activeSprite.kind != currentFrame.values[5]) {
						loadUnitSlots(ctx, activeSprite.spriteId, currentFrame.values[5]);
					}

				}

				// Height is clamped at 15728640, and the sprite's y is resynced to match.
				if (currentFrame.values[3] > 15728640) {
					currentFrame.values[3] = 15728640;
					activeSprite.posY = currentFrame.values[3] - offsetY;
				}

				activeSprite.status = activeSprite.status & ~0x00000004;
			}

			// The sprite is hidden while the frame is idle or either unit is in 925, except while
			// this slot's unit is in 876 or 877.
			if ((currentFrame.end == 0 && units[opponent].height != 925 && units[slot].height != 925)
					|| units[slot].height == 876 || units[slot].height == 877) {
				activeSprite.status = activeSprite.status & ~0x00000004;
			} else {
				activeSprite.status = activeSprite.status | 0x00000004;
			}

			if ((activeSprite.status & 0x00000004) == 0
					&& (short) (layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 26 + 1] << 8 & 0xff00
							| layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 26]) == 0) // chase
			{
				short mx = (short) (layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 28 + 1] << 8 & 0xff00
						| layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 28]);
				// Steering starts only after the projectile has moved from its first screen x
				// (values[16]) and before it has made contact (values[10]).
				if (currentFrame.values[10] == 0 && currentFrame.values[16] != 0) {

					int targetX;
					// When the opponent is behind the facing direction, the aim point is 480 << 16
					// ahead of the owner instead of at the opponent.
					if ((activeSprite.flags & 0x10) == 0 && posX[opponent] < currentFrame.values[2]) {
						targetX = posX[slot] + 31457280;
					} else if ((activeSprite.flags & 0x10) != 0 && posX[opponent] > currentFrame.values[2]) {
						targetX = posX[slot] - 31457280;
					} else {
						targetX = posX[opponent];
					}
					// The direction from computeDirection is rescaled by 360 / 512 to index
					// sinTable in whole steps, so 128 becomes 90. The x step reads the entry 90
					// further on, divided by 64. The y step reads the plain entry, divided by 32,
					// and is subtracted.
					int direction = computeDirection(targetX - currentFrame.values[2],
							currentFrame.values[3] - posY[opponent]) * 360 / 512;

					short r_sin = sinTable[(direction + 90) % 360];
					short r_cos = sinTable[direction % 360];

					currentFrame.values[2] += (r_sin * mx << 16) / 64;
					currentFrame.values[3] -= (r_cos * mx << 16) / 32;
				}
			}

			activeSprite.posX = (((currentFrame.values[2]) - originX) - baseX);
			activeSprite.posY = ((currentFrame.values[3]) - offsetY);

			if (currentFrame.values[15] == 0) {
				currentFrame.values[15] = (activeSprite.posX);
			}
			if (currentFrame.values[15] != (activeSprite.posX)) {
				currentFrame.values[16] = 1;
			}

			updateSprites(ctx);
			finishAction(ctx, slot);

			currentFrame.values[2] = (activeSprite.posX) + originX + baseX;
			currentFrame.values[3] = ((activeSprite.posY) + offsetY);

			// Registers this projectile so later distance checks can find it. At most 16 are kept
			// per slot; extra ones are simply not recorded.
			if (ammo[slot] < 16) {
				effectSlots[slot * 16 + ammo[slot]] = currentFrame;
				ammo[slot]++;
			}

			if ((activeSprite.status & 0x00000004) != 0) {
				break;
			}

			// Projectiles without values[9] end as soon as their owner enters 876 or 877.
			if (currentFrame.values[9] == 0
					&& (units[slot].height == 876 || units[slot].height == 877)) {
				currentFrame.height = 973;
				currentFrame.width = 0;
				break;
			}

			applySpriteCommands(ctx);

			for (int x = 0; x < activeSprite.entryCount; x++) {
				if (activeSprite.entries[x * 5 + 0] == 0) {
					short k = (short) (layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 18 + 1] << 8 & 0xff00
							| layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 18]);

					// hitCount caps the spawned projectiles per slot at 8. 970 increments it, and
					// 971 and 973 decrement it when a projectile ends.
					if (k != 0 && hitCount[slot] < 8) {
						int sx = activeSprite.entries[x * 5 + 1] << 16;

						PackEntry effect = allocateSprite(970, slot + 13312);
						effect.values[0] = slot;

						effect.values[1] = opponent;

						if ((activeSprite.flags & 0x10) != 0) {
							effect.values[2] = ((currentFrame.values[2]) - sx);
						} else {
							effect.values[2] = sx + (currentFrame.values[2]);
						}
						effect.values[3] = (currentFrame.values[3]) + (activeSprite.entries[x * 5 + 2] << 16);
						effect.values[4] = k;
						effect.values[5] = (short) (layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 20 + 1] << 8 & 0xff00
								| layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 20]);
						effect.values[6] = (activeSprite.flags & 0x10);

						effect.values[7] = 1;
						effect.values[8] = (currentFrame.values[8]);
						if (effect.values[5] == 0) {
							effect.values[9] = 0;
						} else {
							effect.values[9] = 1;
						}

						effect.values[11] = currentFrame.values[11];
						effect.values[12] = (short) (layers[slot + 3].header[layers[slot + 3].offsets[4] + currentFrame.values[11] * 2 * layers[slot + 3].lengths[4] + 38 + 1] << 8 & 0xff00
								| layers[slot + 3].header[layers[slot + 3].offsets[4] + currentFrame.values[11] * 2 * layers[slot + 3].lengths[4] + 38]);
						effect.values[13] = (short) (layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 42 + 1] << 8 & 0xff00
								| layers[slot + 3].header[layers[slot + 3].offsets[4] + moveCode * 2 * layers[slot + 3].lengths[4] + 42]);

						// Projectiles carrying values[8] are counted in comboCounter. Removal
						// decrements it but never below zero.
						if (effect.values[8] != 0) {
							comboCounter[slot]++;
						}

					}
					// Each part is marked -1 once processed, so it spawns at most once even if its
					// sprite keeps it.
					activeSprite.entries[x * 5 + 0] = -1; // consume part
				}
			}
		} break;

		case 972:
		{
			activeSprite.posX = (((currentFrame.values[2]) - originX) - baseX);
			activeSprite.posY = ((currentFrame.values[3]) - offsetY);

			updateSprites(ctx);

			applySpriteCommands(ctx);

			currentFrame.values[2] = (activeSprite.posX) + originX + baseX;
			currentFrame.values[3] = ((activeSprite.posY) + offsetY);
			if ((activeSprite.status & 2) != 0) {
				currentFrame.height = 973;
				currentFrame.width = 0;
				dispatchKind(ctx, currentFrame.height);
				break;
			}
		} break;

		case 973: {

			int slot = currentFrame.values[0];
			if (currentFrame.values[8] != 0) {
				if (comboCounter[slot] > 0) {
					comboCounter[slot]--;
				}
			}

			hitCount[slot]--;
			clearPending(ctx);
		} break;

		case 974: {

			int x, y, vx, frameId;
			if ((currentFrame.values[1] & 0x10) != 0) {
				x = 23592960;
				y = 18350080;
				vx = -2097152;
				frameId = 179;
			} else {
				x = -7864320;
				y = -2621440;
				vx = 2097152;
				frameId = 178;
			}
			addSpriteFull(ctx, currentFrame.offsetX, (currentFrame.values[0]) + 3, frameId, 12291,
					currentFrame.values[1], x, 6422528, y, 6422528, vx, 0, 0, 0, 0, 0);
			loadUnitSlots(ctx, 5, 6);
			setSelection(ctx, 12290);
			setPosition(0, 6422528);
			currentFrame.height = 975;
			currentFrame.width = 0;
		} break;
		case 976: {
			currentFrame.height = 977;
			currentFrame.width = 0;
		} break;
		case 977: {
			int slot = currentFrame.values[0];

			int flags = units[slot].payload.flags;
			int index = currentFrame.values[1];

			if (index == 62) // index for all
			{
				for (int i = 0; i < units[slot].payload.entryCount; i++) {
					int aname = units[slot].payload.entries[i * 5 + 0];
					if ((aname >= 10 && aname <= 17)
							|| (aname >= 71 && aname <= 125)) {
						int type = units[slot].payload.status;
						int src = units[slot].payload.flags;

						// Part ids 10..17 map to marks 0..7 and ids 71..125 to marks 8..62. For
						// example, 71 becomes 8 and 125 becomes 62.
						if (aname <= 17) {
							aname -= 10;
						} else {
							aname = aname - 71 + 8;
						}

						comboMarks[slot][aname] = 1;
						int optionalpos = units[slot].payload.entries[i * 5 + 1];
						// The x offset is negated when the status and flags bits 0x10
						// disagree.
						comboOffsets[slot][aname * 2 + 0] = (((type & 0x10) ^ (src & 0x10)) != 0) ? -optionalpos
								: (optionalpos);
						comboOffsets[slot][aname * 2 + 1] = (units[slot].payload.entries[i * 5 + 2]);
					}
				}

				for (int i = 0; i < ammo[slot]; i++) {
					if (effectSlots[slot * 16 + i] != null && effectSlots[slot * 16 + i].visible) {
						int aname = effectSlots[slot * 16 + i].payload.entries[0];
						if ((aname >= 10 && aname <= 17)
								|| (aname >= 71 && aname <= 125)) {
							int type = effectSlots[slot * 16 + i].payload.status;
							int src = effectSlots[slot * 16 + i].payload.flags;
							if (aname <= 17) {
								aname -= 10;
							} else {
								aname = aname - 71 + 8;
							}

							comboMarks[slot][aname] = 1;
							int optionalpos = effectSlots[slot * 16 + i].payload.entries[1];
							comboOffsets[slot][aname * 2 + 0] = (((type & 0x10) ^ (src & 0x10)) != 0) ? -optionalpos
									: (optionalpos);
							comboOffsets[slot][aname * 2 + 1] = (effectSlots[slot * 16 + i].payload.entries[2]);
						}
					}
				}
			}

			// Marks below 8 load entries 50..57 from sheet 5. Higher marks load index + 193 from
			// the slot's own sheet, so mark 8 loads 201.
			int code = (index < 8) ? (index + 50) : (index + 201 - 8);

			if ((comboMarks[slot][index] == 0) || (((flags & 0x00000001) != 0)) || (statusFlags[slot] & 0x1000000) != 0) {
				loadUnitSlots(ctx, 0, 2);
				setSelection(ctx, -1);
				break;
			}

			loadUnitSlots(ctx, (index < 8) ? 5 : slot + 3, code);
			setSelection(ctx, units[slot].payload.selection);
			activeSprite.posX = ((units[slot].payload.posX)) + (comboOffsets[slot][index * 2 + 0] << 16);
			activeSprite.posY = ((units[slot].payload.posY)) + (comboOffsets[slot][index * 2 + 1] << 16);

			if (units[slot].height != 925 && units[1 - slot].height != 925
					&& (units[slot].payload.status & 0x00000004) == 0) {
				activeSprite.status = activeSprite.status & ~0x00000004;
			} else {
				activeSprite.status = activeSprite.status | 0x00000004;
			}

			// Any part with id 0 drops the unit's 0x10 bit before it is copied onto the sprite.
			for (int x = 0, offx = 0; x < activeSprite.entryCount; x++, offx += 5) {
				if (activeSprite.entries[offx] == 0) {
					flags &= ~0x10;
				}
			}

			activeSprite.flags = activeSprite.flags & ~0x10;
			activeSprite.flags = activeSprite.flags | flags & 0x10;

			updateSprites(ctx);
			finishAction(ctx, slot);

			// Each mark is drawn once per collection and then cleared.
			comboMarks[slot][index] = 0; // consume used up buffer
		} break;
		case 978: {
			int slot = currentFrame.values[0];
			int flags = units[slot].payload.flags;
			int index = currentFrame.values[1];

			// When hpTargets changes, the stale sprite is flushed once and the new target is
			// remembered in values[2].
			if (currentFrame.values[2] != hpTargets[slot]) {
				loadUnitSlots(ctx, 0, 0);

				updateSprites(ctx);
				finishAction(ctx, slot);

				currentFrame.values[2] = hpTargets[slot];
			}

			if (index == 29) // index for all
			{
				for (int i = 0; i < units[slot].payload.entryCount; i++) {
					int aname = units[slot].payload.entries[i * 5 + 0];
					if (aname >= 41 && aname <= 70) {
						int type = units[slot].payload.status;
						int src = units[slot].payload.flags;
						// Part ids 41..70 map to marks 0..29, and mark 29 also triggers the
						// collection pass. The sheet loaded below is the slot's sheet plus 27, at
						// entry index + 3.
						aname -= 41;
						hitFlagsA[slot][aname] = 1;
						int optionalpos = units[slot].payload.entries[i * 5 + 1];
						hitOffsetsB[slot][aname * 2 + 0] = (((type & 0x10) ^ (src & 0x10)) != 0)
								? -optionalpos
								: (optionalpos);
						hitOffsetsB[slot][aname * 2 + 1] = (units[slot].payload.entries[i * 5 + 2]);
					}
				}
			}

			int code = index + 3;

			if ((hitFlagsA[slot][index] == 0) || (((flags & 0x00000001) != 0))) {
				loadUnitSlots(ctx, 0, 0);
				setSelection(ctx, -1);
				break;
			}

			loadUnitSlots(ctx, slot + 27, code);
			setSelection(ctx, units[slot].payload.selection);
			activeSprite.posX = ((units[slot].payload.posX)) + (hitOffsetsB[slot][index * 2 + 0] << 16);
			activeSprite.posY = ((units[slot].payload.posY)) + (hitOffsetsB[slot][index * 2 + 1] << 16);

			if (units[slot].height != 925 && units[1 - slot].height != 925
					&& (units[slot].payload.status & 0x00000004) == 0) {
				activeSprite.status = activeSprite.status & ~0x00000004;
			} else {
				activeSprite.status = activeSprite.status | 0x00000004;
			}

			updateSprites(ctx);
			finishAction(ctx, slot);

			hitFlagsA[slot][index] = 0; // mark part as used;
		} break;
		case 979: {
			resetUnitState(ctx);

			currentFrame.height = 864;
			currentFrame.width = 0;
		} break;
		case 980: {
			int slot = currentFrame.values[0];
			activeSprite.kind = 0;
			loadUnitSlots(ctx, activeSprite.spriteId, 82);
			inputFlags[slot] = 0;
			unitFlags[slot] = 0;
			resetSlot(slot);
			currentFrame.height = 891;
			currentFrame.width = 0;
			dispatchKind(ctx, currentFrame.height);
		} break;
		case 981: {
			int slot = currentFrame.values[0];
			activeSprite.kind = 0;
			loadUnitSlots(ctx, activeSprite.spriteId, 83);
			inputFlags[slot] = 0;
			unitFlags[slot] = 0;
			resetSlot(slot);
			currentFrame.height = 891;
			currentFrame.width = 0;
			dispatchKind(ctx, currentFrame.height);
		} break;
		case 982: {
			int slot = currentFrame.values[0];
			resetUnitAll(ctx);
			chargeCounts[slot] = 0;
			if(activeSlots[slot] == false)
				posY[slot] = 15728640;
			if (posY[slot] != 15728640) {
				loadUnitSlots(ctx, activeSprite.spriteId, 8);
			} else {
				loadUnitSlots(ctx, activeSprite.spriteId, 6);
			}

			inputFlags[slot] = 0;
			resetSlot(slot);
			currentFrame.height = 891;
			currentFrame.width = 0;
			dispatchKind(ctx, currentFrame.height);
		} break;
		case 983: {
			int slot = currentFrame.values[0];
			resetUnitAll(ctx);
			chargeCounts[slot] = 0;
			if(activeSlots[slot] == false)
				posY[slot] = 15728640;
			if (posY[slot] != 15728640) {
				loadUnitSlots(ctx, activeSprite.spriteId, 9);
			} else {
				loadUnitSlots(ctx, activeSprite.spriteId, 7);
			}

			inputFlags[slot] = 0;
			resetSlot(slot);
			currentFrame.height = 891;
			currentFrame.width = 0;
			dispatchKind(ctx, currentFrame.height);
		} break;
		case 986: {
			updateSprite(ctx);
			setSelection(ctx, 150);
		} break;
		case 987:

			loadUnitSlots(ctx, activeSprite.spriteId, 17);
			updateSprites(ctx);
			updateSprite(ctx);
			break;

		case 988: {
			int slot = currentFrame.values[0];

			if ((units[slot].payload.status & 2) != 0)
			{
				alwaysDraw = true;
				currentFrame.values[2] = 0;
				currentFrame.height = 989;
				currentFrame.width = 0;
			}
		} break;

		case 989:

			loadUnitSlots(ctx, 4096, 0);
			setNodeBounds(0, 0, 31457280, 20971520);

			setSelection(ctx, 4095);

			// The fade advances 10 per call and clamps at 255, so it takes 26 calls. The top byte
			// of tint holds 255 minus the progress, so alpha runs from 245 down to 0.
			currentFrame.values[2] += 10;

			if (currentFrame.values[2] >= 255) {
				currentFrame.values[2] = 255;

				currentFrame.height = 990;
				currentFrame.width = 0;
			}

			activeSprite.color = (255 - (currentFrame.values[2])) << 24 | 0x00FFFFFF;

			break;

		case 990: {
			int slot = currentFrame.values[0];

			// hpTargets is remapped through column 0 of data table 54 before being copied into
			// menuParams.
			hpTargets[slot] = this.dataTable.header[this.dataTable.offsets[54] + hpTargets[slot] * this.dataTable.lengths[54] + 0];

			menuParams[3] = hpTargets[0];
			menuParams[4] = hpTargets[1];
			menuParams[27] = hpTargets[0];
			menuParams[28] = hpTargets[1];

			this.updateSlots(ctx, true);

			currentFrame.height = 991;
			currentFrame.width = 0;
		} break;

		case 991: {

			int slot = currentFrame.values[0];
			airTime[slot] = 0;
			alwaysDraw = false;

			units[slot].height = 987;

			currentFrame.height = 992;
			currentFrame.width = 0;
		} break;

		case 992: {

			int slot = currentFrame.values[0];

			if ((units[slot].payload.status & 2) != 0)
			{
				units[slot].height = 864;
				currentFrame.values[2] = 0;
				currentFrame.height = 993;
				currentFrame.width = 0;
			}

		} break;

		case 993: {
			int slot = currentFrame.values[0];

			alwaysDraw = true;
			currentFrame.values[2] += 10;

			if (currentFrame.values[2] >= 255) {
				currentFrame.values[2] = 255;

				units[1 - slot].height = currentFrame.values[1];
				alwaysDraw = false;
				clearPending(ctx);

				break;
			}

			// This is the reverse fade: alpha rises in steps of 10 until the clamp ends the frame.
			activeSprite.color = (currentFrame.values[2]) << 24 | 0x00FFFFFF;
		} break;
		case 994: {
			updateSprite(ctx);
			setSelection(ctx, 150);
			activeSprite.scaleX = (countB);
			activeSprite.scaleY = (countB);
		} break;
		case 995: // zoom
		{
			int slot = currentFrame.values[0];
			int tx = originX + 15728640;
			int ty = offsetY + 10485760;

			// values[3] is a percentage from 0 to 100 in steps of 5. It grows to 100, holds there
			// while shakeTimers counts down, then shrinks. At zero it restores the unit states
			// saved in values[1] and values[2].
			if (shakeTimers[slot] == 0) {
				currentFrame.values[3] -= 5;

				if (currentFrame.values[3] <= 0) {
					for (int i = 0; i <= 1; i++) {
						units[i].height = currentFrame.values[i + 1];
					}
					activeUnit = -1;
					clearPending(ctx);
				}
			} else {
				currentFrame.values[3] += 5;
				if (currentFrame.values[3] >= 100) {
					currentFrame.values[3] = 100;

					shakeTimers[slot]--;
				}
			}

			// The scale and anchor interpolate between 100 and the saved values. For example,
			// baseX2 150 at values[3] 50 gives countB 125.
			countB = (baseX2[slot] - 100) * currentFrame.values[3] / 100 + 100;
			anchorX = (savedX[slot] - tx) * currentFrame.values[3] / 100 + tx;
			anchorY = (savedY[slot] - ty) * currentFrame.values[3] / 100 + ty;
		} break;
		case 996: // hit effect continue
		{
			int slot = currentFrame.values[0];
			PackEntry target = currentFrame.parent;
			int index = currentFrame.values[1];

			short slotflags = (short) (layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 6 + 1] << 8 & 0xff00
					| layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 6]);
			int opponent = 1 - slot;
			short effect = (short) (layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 14 + 1] << 8 & 0xff00
					| layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 14]);
			short attackPoint = (short) (layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 10 + 1] << 8 & 0xff00
					| layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 10]);

			if(target.payload == null)
			{
				clearPending(ctx);
				break;
			}

			int flags = target.payload.flags & 0x10; // affects left / right side

			if (index >= layers[slot + 3].extents[13]) {
				clearPending(ctx);
				break;
			}

			// values[4] is zero only on the first call. Setup, state forcing and the one-time
			// position moves depend on it, and it is set to 1 below.
			if (currentFrame.values[4] == 0) {

				if (slotflags != 0) {
					short sheet = (short) (layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 0 + 1] << 8 & 0xff00
							| layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 0]);

					loadUnitSlots(ctx, (sheet == 0) ? 5 : ((sheet == 1) ? slot + 3 : 2),
							(short) (layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + ((flags != 0) ? 4 : 3) * 2 + 1] << 8 & 0xff00
									| layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + ((flags != 0) ? 4 : 3) * 2]));

					// animation
					short selection = (short) (layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 4 + 1] << 8 & 0xff00
							| layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 4]);
					setSelection(ctx, (selection == 0) ? ((index == 8 || index == 9) ? 10 : 200) : ((selection == 1) ? ((index == 8) ? 19 : (index == 9) ? 21 : 17) : 400));
					if((index == 8 || index == 9))
					{
						setPosition(0, 0);
					}
				}

				short statusHit = (short) (layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 12 + 1] << 8 & 0xff00
						| layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 12]);
				// The opponent's state is saved in values[7] and forced to 925. It is restored
				// when the frame ends, unless the saved state was itself 925.
				if (statusHit != 0) {
					currentFrame.values[7] = units[opponent].height;
					if (units[opponent].height != 925) units[opponent].height = 925;
				}

				if (effect == 3) // hold on
				{
					if (currentFrame.values[9] == 0) {
						currentFrame.values[10] = posX[slot] + currentFrame.values[7];
					} else {
						currentFrame.values[10] = posX[slot] + currentFrame.values[7] - 31457280;
					}

				}
			}

			if (slotflags != 0)
			{
				if (attackPoint == 0) {
					// Positions are shifted down to whole units before multiplying by the zoom
					// percentage, because the raw 16.16 value can overflow an int. For example,
					// 300 << 16 times 150 is about 2.9e9, which is past the int range. An offset
					// of 40 << 16 at countB 150 becomes 60 << 16, and then the fixed 240 << 16 and
					// 160 << 16 are added back.
					if (countB != 100) {
						// scale the offset from the zoom anchor
						int x = (currentFrame.values[5]) - (anchorX);
						int y = (currentFrame.values[6]) - (anchorY);
						int k = countB;
						x >>= 16;
						y >>= 16;
						x *= k;
						y *= k;
						x /= 100;
						y /= 100;
						x <<= 16;
						y <<= 16;
						x += 15728640;
						y += 10485760;

						setPosition(x, y);
					} else {
						setPosition(currentFrame.values[5] - originX - baseX, currentFrame.values[6] - offsetY - focusRow);
					}

				} else {
					if(index != 8 && index != 9) setPosition(0, 0);
					if (attackPoint == 1) {
						cancelled = true;
					}
				}

				updateSprites(ctx);
				finishAction(ctx, slot);
				activeSprite.scaleX = (countB);
				activeSprite.scaleY = (countB);
			}

			if (effect != 0) {
				switch (effect) {
				case 1:
					statusFlags[slot] |= 0x2000000;
					break;

				case 2:
					if(activeFlags[opponent] <= 0)
						statusFlags[opponent] |= 0x1000000;
					break;

				case 5:
					counterSide = opponent;
					break;

				case 6:
					battleEnded = true;
					break;

				case 7:
					forceFlags[opponent] = true;
					break;

				case 8:
					forceFlags[slot] = true;
					break;

				case 9:
					forceFlags[slot] = true;
					forceFlags[opponent] = true;
					break;

				case 10:
					posX[opponent] = originX - 7864320;
					break;

				case 11:
					posX[opponent] = originX + 39321600;
					break;

				case 12:
					posY[opponent] = offsetY - 2097152;
					break;

				default:
					break;
				}

				// Own-position moves are applied only on the first call, and aimX follows.
				// forceFlags is set on every call.
				if (effect >= 13 && effect <= 15) {
					if (currentFrame.values[4] == 0) {
						switch (effect) {
						case 13:
							posX[slot] = originX - 7864320;
							break;

						case 14:
							posX[slot] = originX + 39321600;
							break;

						case 15:
							posY[slot] = offsetY - 2097152;
							break;

						default:
							break;
						}
						aimX[slot] = posX[slot];
					}
					forceFlags[slot] = true;
				}

				if (effect >= 10 && effect <= 12) {
					if (currentFrame.values[4] == 0) {
						switch (effect) {
						case 10:
							posX[opponent] = originX - 7864320;
							break;

						case 11:
							posX[opponent] = originX + 39321600;
							break;

						case 12:
							posY[opponent] = offsetY - 2097152;
							break;

						default:
							break;
						}
						aimX[opponent] = posX[opponent];
					}
					forceFlags[opponent] = true;
				}

				if (effect == 3 || effect == 4 || effect == 7 || effect == 9) {
					clamped[slot] = true;
				}

				if (effect == 8 || effect == 9) {
					clamped[opponent] = true;
				}
			}

			currentFrame.values[4] = 1;

			boolean returnValue;

			if (effect == 3) {

				// A zero in column 10 snaps the view straight to the target. Otherwise originX and
				// the accumulators move 655360 (10 << 16) per call and snap on overshoot. The
				// frame ends only on the call after the two are equal.
				if ((short) (layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 10 + 1] << 8 & 0xff00
						| layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 10]) == 0) {
					originX = (currentFrame.values[10]);
					accumulators[0] = currentFrame.values[10];
					accumulators[1] = currentFrame.values[10];
					accumulators[2] = currentFrame.values[10];
				}
				if (currentFrame.values[10] < originX) {
					originX -= 655360;
					accumulators[0] = accumulators[0] - 655360;
					accumulators[1] = accumulators[1] - 655360;
					accumulators[2] = accumulators[2] - 655360;
					returnValue = false;
					if (currentFrame.values[10] > originX) {
						originX = (currentFrame.values[10]);
						accumulators[0] = currentFrame.values[10];
						accumulators[1] = currentFrame.values[10];
						accumulators[2] = currentFrame.values[10];
					}
				} else if (currentFrame.values[10] > originX) {
					originX += 655360;
					accumulators[0] = accumulators[0] + 655360;
					accumulators[1] = accumulators[1] + 655360;
					accumulators[2] = accumulators[2] + 655360;
					returnValue = false;
					if (currentFrame.values[10] < originX) {
						originX = (currentFrame.values[10]);
						accumulators[0] = currentFrame.values[10];
						accumulators[1] = currentFrame.values[10];
						accumulators[2] = currentFrame.values[10];
					}
				} else {
					returnValue = true;
				}
			} else {
				short br = (short) (layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 2 + 1] << 8 & 0xff00
						| layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 2]);
				// Other effects continue while the target keeps kind values[2] and its maxY stays
				// below values[3] + br, or indefinitely while br is 0 or less.
				if (target.payload.kind == currentFrame.values[2]
						&& (target.payload.maxY < currentFrame.values[3] + br || br <= 0)) {
					returnValue = false;
				} else {
					if ((short) (layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 12 + 1] << 8 & 0xff00
							| layers[slot + 3].header[layers[slot + 3].offsets[13] + index * 2 * layers[slot + 3].lengths[13] + 12]) != 0
							&& currentFrame.values[7] != 925) {
						units[opponent].height = currentFrame.values[7]; // restore
					}
					returnValue = true;
				}
			}

			if (returnValue == true) {
				// cancelled is cleared only by the frame whose attackPoint 1 set it.
				if (attackPoint == 1) {
					cancelled = false;
				}
				clearPending(ctx);
			}

		} break;
		default:
			break;
		}
	}

}
