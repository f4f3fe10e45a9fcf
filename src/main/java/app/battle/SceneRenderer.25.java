package app.battle;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen state lives in static fields shared by every instance. runState5 reads and writes them on
 * each call.
 */
public abstract class SceneRenderer {
	static int pendingCount;
	static int roundCounter;
	static int cursorIndex;
	static int displayMode;
	static int cityCount;
	static int savedState;
	static int difficulty;
	static byte flagByte;
	static long timestamp;
	static PackEntry currentEntry;
	static byte[] saveData;
	static boolean[] spriteVisible;
	static int[] armyCount;
	static int pendingAction;
	static int baseOffset;
	static int[] hpTargets;
	static int gameMode;
	static int activeSide;
	static int frameDelay;
	static int campaignFlag;
	static int[] baseLimits;
	static int[] menuParams;
	static int[] actionPoints;
	static int touchState;
	static int selectedIndex;
	static PackEntry currentFrame;
	static boolean busyFlag;
	static int[] slotValues;
	static long[] slotTimes;
	static PackEntry[] buttons2;
	static boolean[] activeSlots;
	static int[] touchDown;
	static int[] touchX;
	static int[] touchY;
	static int[] lineIds;
	static int hoverIndex;
	static int returnState;
	static int resumeState;
	static int[] dragX2;
	static int[] dragY;
	static int bankLow;
	static int bestDepth;
	static int columnIndex;
	static boolean pausedFlag;
	static byte[] byteBuffer;
	static int[] slotCosts;
	static int[] cellIds;
	static int[] cityLevels;
	static int depthValue;
	static PackEntry previousFrame;
	static boolean done;
	static byte[] dataBytes;
	static int[] slotBonuses;
	static byte[] extraBytes;
	static int[] extraValues;
	static int frameIndex;
	static boolean attackPending;
	static byte[] moveBuffer;
	static int groupIndex;
	static int itemIndex;
	static int jumpTarget;
	static int keyCode;
	static boolean keyHeld;
	static int moveCount;
	static boolean autoFill2;
	static int pageIndex;
	static int[][] cityTerrain;
	static boolean attackPending2;
	static int[][] bitmasks;
	static int[] aiWeights;
	static int visibleCount;
	static int attemptCount;
	static boolean cancelFlag;
	public PathSearcher dialog;
	public TouchTracker renderer2;
	PacLoader dataTable;
	public AppState canvas;
	public GL10 gl;
	PacLoader[] layers;
	short[] shortBuffer;
	int[] cellCodes;
	int[] buttonIds;
	int[] positions;
	int[] cardIds;
	int[] positions2;
	int[] cardIds2;
	int[] cellIds2;

	/**
	 * One step of the screen's state machine, selected by currentStep. A case moves on by setting
	 * height and resetting width to 0. Where dispatchKind follows, the new state is passed
	 * to it in the same call. currentFrame.values slots change meaning between states.
	 */
	public final void runState5(AppState game, int currentStep) {
		switch(currentStep) {
		case 999:
			// The step waits for touchState 255 or 0. Until then it repeats unchanged on every
			// call.
			if(touchState == 255 || touchState == 0) {
				queueCommand(game, 24576, 24616);
				roundCounter = 0;
				autoFill2 = false;
				if(gameMode==0 && dataTable.header[dataTable.offsets[167]+(dataTable.lengths[167]*0)+0] != 0)
					autoFill2 = true;
				currentFrame.height = 1003;
				currentFrame.width = 0;
				frameDelay = 0;
			}
			break;
		case 1000:
			queueCommand(game, 24576, 24616);
			currentFrame.height = 1001;
			currentFrame.width = 0;
			break;
		case 1001: {
			int offsetX = 306;
			// Two buttons, 120 wide at y 220..270: first at x 306, then x 60. Only the first
			// clears autoFill2.
			for(int i = 0; i < 2; i ++) {
				if(touchX[0] > offsetX && touchX[0] < offsetX+120 && touchY[0] > 220 && touchY[0] < 270 && touchDown[0] != 0) {
					attackPending2 = true;
					if(i == 0)
						autoFill2 = false;
					queueCommand(game, 24626, 24626);
					currentFrame.height = 1002;
					currentFrame.width = 0;
					return;
				}
				offsetX = 60;
			}
			// The left strip lowers and the right strip raises the level, which stays within
			// 0..98.
			if(touchX[0] > 0 && touchX[0] < 48 && touchY[0] > 40 && touchY[0] < 240 && touchDown[0] != 0) {
				if(cityLevels[0] > 0)
					cityLevels[0] --;
			}else
				if(touchX[0] > 432 && touchX[0] < 480 && touchY[0] > 40 && touchY[0] < 240 && touchDown[0] != 0) {
					if(cityLevels[0] < 98)
						cityLevels[0] ++;
				}
			// cityLevels[1] holds the level last drawn, so redraws happen only on a change.
			if(cityLevels[0] != cityLevels[1]) {
				queueCommand(game, 24626, 24626);
				cityLevels[1] = cityLevels[0];
				addRectFull(game, 24626, 240, 160, cityLevels[0], 2, 14, 100, 12338, 0, 0, 0);
				addSpriteBasic(game, 24626, 0, 27, 12388, 0, 16, 128);
				addSpriteBasic(game, 24626, 0, 29, 12388, 0, 464, 128);
				addSpriteBasic(game, 24626, 0, 274, 12328, 0, 0, 0);
				clearSlot(1);
				drawFrameSized(game, 1, baseOffset, 11, 24626, 12398, 98, 236, 16);
				drawFrameSized(game, 1, baseOffset, 12, 24626, 12398, 340, 236, 16);
			}
			break;
		}
		case 1002:
			attackPending2 = false;
			setSpriteAnimFor(game, 1);
			returnState = 1003;
			currentFrame.height = 1082;
			currentFrame.width = 0;
			break;
		case 1003:
			pushSegment(game, 12);
			campaignFlag = 0;
			currentFrame.values[0] = 0;
			queueCommand(game, 24576, 24616);
			currentFrame.height = 1011;
			currentFrame.width = 0;
			break;
		case 1004: {
			int value1 = activeSide;
			int otherSide = 1 - value1;
			// With getCount() 0 outside mode 8, the other side is left visible with weight 0 and
			// both slots active.
			if(getCount() == 0 && gameMode != 8) {
				hpTargets[value1] = moveBuffer[currentFrame.values[0]];
				spriteVisible[value1] = false;
				spriteVisible[otherSide] = true;
				activeSlots[value1] = true;
				activeSlots[otherSide] = true;
				aiWeights[otherSide] = 0;
				for(int i = 0; i < 10; i ++)
					lineIds[i] = -1;
				baseLimits[value1] = readScaledValue(hpTargets[value1]);
				buildSpellTable(game, value1, hpTargets[value1], false, 0);
				bestDepth = 90;
				clearSlotFlags(game, moveBuffer[currentFrame.values[0]]);
				hpTargets[activeSide] = moveBuffer[currentFrame.values[0]];
				setSpriteAnimFor(game, 1);
				currentFrame.height = 1006;
				currentFrame.width = 0;
			}else {
				// In mode 2 the choice is stored for side campaignFlag. Only the second pick
				// (campaignFlag 1) builds both sides and starts.
				if(gameMode == 2) {
					hpTargets[campaignFlag] = moveBuffer[currentFrame.values[0]];
					clearSlotFlags(game, moveBuffer[currentFrame.values[0]]);
					if(campaignFlag == 1) {
						clearSlotFlags(game, hpTargets[0]);
						buildSpellTable(game, 0, hpTargets[0], false, 0);
						buildSpellTable(game, campaignFlag, moveBuffer[currentFrame.values[0]], false, 0);
						setSpriteAnimFor(game, 1);
						baseLimits[value1] = readScaledValue(hpTargets[value1]);
						baseLimits[otherSide] = readScaledValue(hpTargets[otherSide]);
						currentFrame.height = 1006;
						currentFrame.width = 0;
						break;
					}
				}else {
					clearSlotFlags(game, moveBuffer[currentFrame.values[0]]);
					hpTargets[value1] = moveBuffer[currentFrame.values[0]];
					spriteVisible[value1] = false;
					spriteVisible[otherSide] = true;
					activeSlots[value1] = true;
					activeSlots[otherSide] = true;
					aiWeights[otherSide] = 0;
					baseLimits[value1] = readScaledValue(hpTargets[value1]);
					if(gameMode == 8) {
						hpTargets[otherSide] = moveBuffer[currentFrame.values[0]];
						spriteVisible[value1] = false;
						spriteVisible[otherSide] = false;
					}else {
						hpTargets[otherSide] = 0;
						for(int i = 0; i < 10; i ++)
							lineIds[i] = -1;
						bestDepth = 0;
						if(getCount() == 0)
							bestDepth = 90;
						else
							bestDepth = 90;
					}
				}
				// With autoFill2 the level picker (1000) runs first, seeded with this side's base
				// limit. Otherwise it goes straight to 1082 and returns to 1003.
				if(autoFill2) {
					cityLevels[0] = baseLimits[value1];
					// -1 never equals a level, so state 1001 redraws on its first pass.
					cityLevels[1] = -1;
					currentFrame.height = 1000;
					currentFrame.width = 0;
				}else {
					setSpriteAnimFor(game, 1);
					returnState = 1003;
					currentFrame.height = 1082;
					currentFrame.width = 0;
				}
			}
			break;
		}
		case 1005:
			if(touchState == 255 || touchState == 0) {
				for(int i = 1; i < 31; i ++)
					menuParams[i] = -1;
				updateSlots(game, true);
				queueCommand(game, 8193,65535);
				currentFrame.height = 772;
				currentFrame.width = 0;
			}
			break;
		case 1006:
			if(touchState == 255 || touchState == 0) {
				for(int i = 1; i < 31; i ++)
					menuParams[i] = -1;
				updateSlots(game, true);
				queueCommand(game, 24576, 24656);
				if(gameMode == 2) {
					currentFrame.height = 245;
					currentFrame.width = 0;
				}else
					if(getCount() == 0 && gameMode != 8) {
						currentFrame.height = 300;
						currentFrame.width = 0;
					}else {
						currentFrame.height = 185;
						currentFrame.width = 0;
					}
			}
			break;
		case 1007:
			if(touchState == 255 || touchState == 0) {
				campaignFlag = 1;
				currentFrame.values[0] = 0;
				queueCommand(game, 24576, 24656);
				currentFrame.height = 1011;
				currentFrame.width = 0;
			}
			break;
		case 1008:
			if(touchState == 255 || touchState == 0) {
				campaignFlag = 0;
				currentFrame.values[0] = 0;
				queueCommand(game, 24576, 24626);
				currentFrame.height = 1011;
				currentFrame.width = 0;
			}
			break;
		case 1009:
			if(touchState == 255 || touchState == 0) {
				queueCommand(game, 24576, 24626);
				currentFrame.height = 260;
				currentFrame.width = 0;
			}
			break;
		case 1010:
			if(touchState == 255 || touchState == 0) {
				queueCommand(game, 24576, 24626);
				frameDelay = 0;
				currentFrame.height = 418;
				currentFrame.width = 0;
			}
			break;
		case 1011: {
			pushSegment(game, 12);
			resumeState = 272;
			// Rows sit 15 px lower when frameDelay is 0 and 18 px higher otherwise, so 224+ym is
			// 239 or 206.
			int ym = 15;
			if(frameDelay != 0)
				ym = -18;
			renderer2.clearObjects();
			buttonIds[0] = renderer2.addObject(100, 0, 280, 320, 3, 0);
			if(moveCount > 1) {
				buttonIds[1] = renderer2.addObject(-50, 20, 120, 320, 5, 0x4100);
				buttonIds[2] = renderer2.addObject(430, 20, 120, 320, 5, 0x4100);
			}
			if(frameDelay == 0) {
				buttonIds[4] = renderer2.addObject(240, 140, 360, 90, 4, 0x4100);
			}
			currentFrame.values[0] = 0;
			currentFrame.values[1] = 0;
			currentFrame.values[2] = 0;
			currentFrame.values[3] = 0;
			menuParams[1] = 0;
			menuParams[5] = 0;
			for(int i = 6; i < 11; i ++)
				menuParams[i] = -1;
			updateSlots(game, true);
			addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
			if(moveCount > 1) {
				addSpriteBasic(game, 24576, 0, 27, 12338, 0, 16, 128);
				addSpriteBasic(game, 24576, 0, 29, 12338, 0, 464, 128);
			}
			addSpriteBasic(game, 24576, 0, 10, 12329, 0, 0, 0);
			if(frameDelay == 0)
				addSpriteBasic(game, 24576, 0, 0, 12328, 0, 0, 224+ym);
			else
				addSpriteBasic(game, 24576, 0, 257, 12329, 0, 0, 0);
			if(frameDelay == 0)
				addSpriteBasic(game, 24576, 1, 0, 12328, 0, 0, 0);
			else
				addSpriteBasic(game, 24576, 1, 60, 12328, 0, 0, 0);
			addSpriteBasic(game, 24576, 0, 0, 12328, 0, 0, 224+ym);
			if(getCount() != 0 && (gameMode == 0 || gameMode == 2)) {
				addSpriteBasic(game, 24576, 0, 302, 12329, 0, 404, 176);
				buttonIds[7] = renderer2.addObject(404, 176, 74, 74, 5, 0x4100);
			}
			currentFrame.height = 1012;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		}
		case 1012:
			// The previous and next entries wrap around moveBuffer.
			// (values[0]+moveCount-1)%moveCount keeps the dividend non-negative. With moveCount 5
			// and values[0] = 0 this gives 4 and 1. moveCount must be above zero here or the
			// remainder divides by zero.
			menuParams[6] = moveBuffer[(currentFrame.values[0]+moveCount-1)%moveCount];
			menuParams[7] = moveBuffer[currentFrame.values[0]];
			menuParams[8] = moveBuffer[(currentFrame.values[0]+1)%moveCount];
			menuParams[3] = moveBuffer[currentFrame.values[0]];
			actionPoints[3] = 187;
			updateSlots(game, true);
			currentFrame.height = 1013;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		case 1013: {
			int ym2 = 15;
			if(frameDelay != 0)
				ym2 = -18;
			queueCommand(game, 24586, 24626);
			// values[2] == 0 marks the first show of the list. Afterwards values[2] records the
			// slide source: 6 for previous, 7 for the intro, 8 for next.
			if(currentFrame.values[2] == 0) {
				currentFrame.values[1] = 0;
				queueCommand(game, 24586, 24606);
				addSpriteBasic(game, 24586, 6, 2, 12298, 0, 144, 56);
				addSpriteBasic(game, 24586, 7, 2, 12298, 0, 630, 56);
				currentFrame.values[2] = 7;
				currentFrame.height = 1018;
				currentFrame.width = 0;
				if(campaignFlag == 1) {
					addSpriteBasic(game, 24616, 0, 222, 12349, 0, 0, 0);
					drawFrameSized(game, 0, baseOffset, 15, 24616, 12351, 112, 144, 16);
				}
				buildSpellTable(game, 0, moveBuffer[currentFrame.values[0]], false, 0);
				setSpriteAnimFor(game, 2);
			}else {
				addRectFull(game, 24626, 374, 16, currentFrame.values[0]+1, 3, 14, 100, 12338, 0, 0, 0);
				addSpriteBasic(game, 24626, 0, 140, 12339, 0, 412, 16);
				addRectFull(game, 24626, 424, 16, moveCount, 3, 14, 100, 12338, 1, 0, 0);
				addSpriteBasic(game, 24586, 7, 1, 12298, 0, 144, 56);
				addSpriteBasic(game, 24596, 7, 10, 12298, 0, 320, 320);
				addSpriteBasic(game, 24626, 7, cardIds2[baseOffset+4], 12329, 0, 136, ym2+231);
				addSpriteBasic(game, 24626, 0, layers[3].header[layers[3].offsets[3]+(layers[3].lengths[3]*0)+9]+6, 12338, 0, 16, ym2+226);
				int value1 = readScaledValue(moveBuffer[currentFrame.values[0]]);
				baseLimits[0] = value1;
				addRectFull(game, 24626, 98, ym2+231, value1+1, 2, 14, 100, 12338, 0, 0, 0);
				addRectFull(game, 24626, 390, ym2+231, readPageIndex(game, moveBuffer[currentFrame.values[0]]), 2, 14, 100, 12338, 0, 0, 0);
				addSpriteBasic(game, 24626, 0, 141, 12339, 0, 415, ym2+230);
				// Level 98 shows 0. Otherwise the table row is level/5, so level 37 reads row 7.
				addRectFull(game, 24626, 426, ym2+231, value1 == 98 ? 0:
					(int)dataTable.header[dataTable.offsets[43]+(value1/5*dataTable.lengths[43])+0], 2, 14, 100, 12338, 0, 0, 0);
				addRectFull(game, 24626, 105, ym2+261, calcArmyValue(0), 6, 14, 100, 12338, 0, 0, 0);
				addRectFull(game, 24626, 338, ym2+261, computeCost(0), 6, 14, 100, 12338, 0, 0, 0);
				if(frameDelay != 0) {
					clearSlot(0);
					markSpawnable(game, 0, 0, cellIds2[baseOffset], 0, 24626, 12338, 32, 272, 16);
				}
				currentFrame.height = 1014;
				currentFrame.width = 0;
			}
			dispatchKind(game, currentFrame.height);
			break;
		}
		case 1014: {
			if(cancelFlag) {
				renderer2.clearObjects();
				buttonIds[0] = renderer2.addObject(100, 0, 280, 320, 3, 0);
				if(moveCount > 1) {
					buttonIds[1] = renderer2.addObject(-50, 20, 120, 320, 5, 0x4100);
					buttonIds[2] = renderer2.addObject(430, 20, 120, 320, 5, 0x4100);
				}
				if(frameDelay == 0) {
					buttonIds[4] = renderer2.addObject(240, 140, 360, 90, 4, 0x4100);
				}
			}
			if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
				hoverIndex = 0;
				popCard();
				setSpriteAnimFor(game, 1);
				if(frameDelay == 0) {
					if(gameMode == 2) {
						if(campaignFlag == 1) {
							currentFrame.height = 1008;
							currentFrame.width = 0;
							break;
						}else {
							currentFrame.height = 1009;
							currentFrame.width = 0;
							break;
						}
					}else
						if(gameMode == 8) {
							resetState(game);
						}
					currentFrame.height = 1009;
					currentFrame.width = 0;
				}else {
					currentFrame.height = 1010;
					currentFrame.width = 0;
				}
				break;
			}
			int value2 = renderer2.getFlag(buttonIds[0], 2);
			if(renderer2.getFlag(buttonIds[7], 0) != 0) {
				setSpriteAnimFor(game, 1);
				currentFrame.height = 1015;
				currentFrame.width = 0;
				break;
			}
			if(renderer2.getFlag(buttonIds[1], 0) != 0 || (value2&4) != 0) {
				currentFrame.values[1] = 0;
				queueCommand(game, 24586, 24606);
				currentFrame.values[0] = (currentFrame.values[0]+moveCount-1)%moveCount;
				addSpriteBasic(game, 24586, 6, 3, 12298, 0, -342, 56);
				addSpriteBasic(game, 24586, 7, 3, 12298, 0, 144, 56);
				addSpriteBasic(game, 24596, 7, 12, 12298, 0, 320, 320);
				currentFrame.values[2] = 6;
				currentFrame.height = 1017;
				currentFrame.width = 0;
				hoverIndex = 1;
				popCard();
			}else
				if(renderer2.getFlag(buttonIds[2], 0) != 0 || (value2&8) != 0) {
					currentFrame.values[1] = 0;
					queueCommand(game, 24586, 24606);
					currentFrame.values[0] = (currentFrame.values[0]+1)%moveCount;
					addSpriteBasic(game, 24586, 7, 2, 12298, 0, 144, 56);
					addSpriteBasic(game, 24596, 7, 12, 12298, 0, 320, 320);
					addSpriteBasic(game, 24586, 8, 2, 12298, 0, 630, 56);
					currentFrame.values[2] = 8;
					currentFrame.height = 1017;
					currentFrame.width = 0;
					hoverIndex = 1;
					popCard();
				}else
					if(renderer2.getFlag(buttonIds[3], 0) != 0 || renderer2.getFlag(buttonIds[4], 0) != 0) {
						clearSlotFlags(game, moveBuffer[currentFrame.values[0]]);
						queueCommand(game, 24586, 24606);
						addSpriteBasic(game, 24586, 7, 5, 12298, 0, 144, 56);
						addSpriteBasic(game, 24596, 7, 9, 12298, 0, 320, 320);
						applyValue(game, 0, 0, 8);
						currentFrame.height = 1016;
						currentFrame.width = 0;
					}else if(renderer2.getFlag(buttonIds[5], 0) != 0) {
					}
			break;
		}
		case 1015:
			if(touchState == 255 || touchState == 0) {
				game.state = getStatusByte();
				game.settings.clear();
				currentFrame.height = 276;
				currentFrame.width = 0;
				queueCommand(game, 8193,65535);
			}
			break;
		case 1016:
			pushSegment(60, 1004);
			break;
		case 1017: {
			int ym3 = 15;
			if(frameDelay != 0)
				ym3 = -18;
			queueCommand(game, 24626, 24626);
			menuParams[4] = moveBuffer[currentFrame.values[0]];
			actionPoints[4] = 251;
			actionPoints[3] = 251;
			updateSlots(game, true);
			buildSpellTable(game, 0, moveBuffer[currentFrame.values[0]], false, 0);
			addRectFull(game, 24626, 374, 16, currentFrame.values[0]+1, 3, 14, 100, 12338, 0, 0, 0);
			addSpriteBasic(game, 24626, 0, 140, 12339, 0, 412, 16);
			addRectFull(game, 24626, 424, 16, moveCount, 3, 14, 100, 12338, 1, 0, 0);
			addSpriteBasic(game, 24626, currentFrame.values[2], cardIds2[baseOffset+4], 12329, 0, 136, ym3+231);
			addSpriteBasic(game, 24626, 0, layers[(1-activeSide)+3].header[layers[(1-activeSide)+3].offsets[3]+(layers[(1-activeSide)+3].lengths[3]*0)+9]+6, 12338, 0, 16, ym3+226);
			int value1 = readScaledValue(moveBuffer[currentFrame.values[0]]);
			baseLimits[1] = value1;
			addRectFull(game, 24626, 98, ym3+231, value1+1, 2, 14, 100, 12338, 0, 0, 0);
			addRectFull(game, 24626, 390, ym3+231, readPageIndex(game, moveBuffer[currentFrame.values[0]]), 2, 14, 100, 12338, 0, 0, 0);
			addSpriteBasic(game, 24626, 0, 141, 12339, 0, 415, ym3+230);
			addRectFull(game, 24626, 426, ym3+231, value1 == 98 ? 0:
				(int)dataTable.header[dataTable.offsets[43]+(value1/5*dataTable.lengths[43])+0], 2, 14, 100, 12338, 0, 0, 0);
			addRectFull(game, 24626, 105, ym3+261, calcArmyValue(1), 6, 14, 100, 12338, 0, 0, 0);
			addRectFull(game, 24626, 338, ym3+261, computeCost(1), 6, 14, 100, 12338, 0, 0, 0);
			currentFrame.height = 1018;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		}
		case 1018:
			// values[1] counts frames spent in this state. Fixed work happens at 30 and at 42, and
			// the state ends at 60 or more. The counter is incremented after the checks, including
			// on the frame that leaves.
			if(currentFrame.values[1] == 30) {
				queueCommand(game, 24596, 24596);
				addSpriteBasic(game, 24596, currentFrame.values[2], 11, 12298, 0, 320, 320);
			}
			if(currentFrame.values[1] == 42) {
				queueCommand(game, 24606, 24606);
			}
			if(currentFrame.values[1] >= 60) {
				// These swaps rotate slots 6, 7 and 8 after a slide. values[2] == 6 means the list
				// stepped back, and 8 means it stepped forward. The two directions call the same
				// swaps in mirrored order. Keep them mirrored, or the cards will not land where
				// the next 1012 pass expects them.
				if(currentFrame.values[2] == 6) {
					swapSlots(7, 8);
					swapSlots(6, 7);
				}else
					if(currentFrame.values[2] == 8) {
						swapSlots(6, 7);
						swapSlots(7, 8);
					}
				// In campaign mode the first pass waits in 1019 for a touch. 1019 sets values[3],
				// and 1011 clears it again.
				if(campaignFlag == 1 && currentFrame.values[3] == 0) {
					currentFrame.height = 1019;
					currentFrame.width = 0;
				}else {
					currentFrame.height = 1012;
					currentFrame.width = 0;
					dispatchKind(game, currentFrame.height);
				}
			}
			currentFrame.values[1] ++;
			break;
		case 1019:
			if(touchX[0] > 0) {
				currentFrame.values[3] = 1;
				queueCommand(game, 24616, 24616);
				currentFrame.height = 1012;
				currentFrame.width = 0;
			}
			break;
		case 1020:
			if(touchState == 255 || touchState == 0) {
				queueCommand(game, 24576, 24656);
				addSpriteBasic(game, 24576, 0, 12, 12278, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 223, 12298, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 224, 12298, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 10, 12329, 0, 0, -8);
				currentFrame.values[8] = 0;
				currentFrame.values[9] = 0;
				// values[19] is the limit that sumValues is compared against in 1035 and 1036.
				// values[20] and [21] select the side and the row being edited.
				currentFrame.values[19] = computeTotal(0);
				currentFrame.values[20] = 0;
				currentFrame.values[21] = hpTargets[0];
				currentFrame.height = 1021;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
			}
			break;
		case 1021:
			buildSpellTable(game, currentFrame.values[20], currentFrame.values[21], false, 0);
			menuParams[21] = currentFrame.values[21];
			for(int i = 0; i < 8; i ++) {
				int value = readSlotValue(currentFrame.values[21], i);
				// menuParams entries hold id+255 for a shown item and -1 for none. The same
				// encoding is used throughout this method.
				menuParams[i+6] = value+255;
			}
			updateSlots(game, true);
			queueCommand(game, 24586, 24596);
			addSpriteBasic(game, 24596, 0, layers[3].header[layers[3].offsets[3]+(layers[3].lengths[3]*0)+9]+6, 12338, 0, 16, 30);
			addRectFull(game, 24596, 100, 36, readScaledValue(currentFrame.values[21])+1, 2, 14, 100, 12338, 0, 0, 0);
			addSpriteBasic(game, 24596, 21, cardIds2[baseOffset+4], 12338, 0, 136, 35);
			addRectFull(game, 24596, 390, 36, readPageIndex(game, currentFrame.values[21]), 2, 14, 100, 12338, 0, 0, 0);
			addSpriteBasic(game, 24596, 0, 140, 12339, 0, 415, 36);
			addRectFull(game, 24596, 426, 36, readScaledValue(currentFrame.values[21]) == 98 ? 0:
				(int)dataTable.header[dataTable.offsets[43]+(readScaledValue(currentFrame.values[21])/5*dataTable.lengths[43])+0], 2, 14, 100, 12338, 0, 0, 0);
			addSpriteBasic(game, 24586, 0, 250, 12338, 0, 8, 204);
			addSpriteBasic(game, 24586, 0, 251, 12338, 0, 168, 204);
			addSpriteBasic(game, 24586, 0, 252, 12338, 0, 328, 204);
			addSpriteBasic(game, 24586, 0, 38, 12338, 0, 392, 280);
			addSpriteBasic(game, 24586, 0, 225, 12338, 0, 8, 88);
			addRectFull(game, 24586, 154, 86, armyCount[currentFrame.values[20]], 2, 14, 230, 12338, 0, 0, 0);
			// values[14] and [15] snapshot both totals so 1035 can show how much an edit changes
			// them.
			currentFrame.values[14] = calcArmyValue(0)+computeTotalFor(game, currentFrame.values[21])+sumValueA(currentFrame.values[20]);
			currentFrame.values[15] = computeCost(0)+computeBonus(game, currentFrame.values[21])+sumValueB(currentFrame.values[20]);
			addRectFull(game, 24596, 92, 64, currentFrame.values[14], 6, 14, 100, 12308, 1, 0, 0);
			addRectFull(game, 24596, 330, 64, currentFrame.values[15], 6, 14, 100, 12308, 1, 0, 0);
			for(int i = 0; i < 8; i ++) {
				int value = readSlotValue(currentFrame.values[21], i);
				int value2 = clampIndex(value);
				// An empty slot (0) always uses sprite offset 0, whatever clampIndex returns for
				// it.
				if(value == 0)
					value2 = 0;
				// Slot i is centred at x = i*56+40, from 40 for slot 0 to 432 for slot 7. The hit
				// test in 1024 uses the same centres, ±24 px.
				addSpriteBasic(game, 24586, i+6, value2+33, 12308, 0, (i*56)+40, 164);
			}
			queueCommand(game, 24646, 24646);
			addRectFull(game, 24646, 390, 248, sumValues(game, currentFrame.values[21]), 2, 14, 100, 12338, 0, 0, 0);
			addSpriteBasic(game, 24646, 0, 140, 12339, 0, 415, 248);
			addRectFull(game, 24646, 426, 248, currentFrame.values[19], 2, 14, 100, 12338, 0, 0, 0);
			// values[8] is set in 1033 before a search, so a redraw after returning from it
			// flashes the eight slots for a short wait (1022) before clearing them in 1023.
			if(currentFrame.values[8] == 0) {
				currentFrame.height = 1024;
				currentFrame.width = 0;
			}else {
				currentFrame.values[8] = 0;
				for(int i = 0; i < 8; i ++)
					addSpriteBasic(game, 24597, 0, 248, 12358, 0, (i*56)+40, 164);
				currentFrame.height = 1022;
				currentFrame.width = 0;
			}
			break;
		case 1022:
			pushSegment(8, 1023);
			break;
		case 1023:
			queueCommand(game, 24597, 24597);
			currentFrame.height = 1024;
			currentFrame.width = 0;
			break;
		case 1024:
			if(isInBox(touchX[0], touchY[0], touchDown[0])) {
				if(getCount() == 0 && gameMode != 8) {
					// Leaving the editor needs at least two filled entries when bankLow is 2.
					// Otherwise the row must contain value 1. A failed check shows message 1030 or
					// 1031 and returns here.
					if(bankLow == 2) {
						if(countFilled(game, moveBuffer[currentFrame.values[0]]) < 2) {
							currentFrame.height = 1030;
							currentFrame.width = 0;
							break;
						}
					}else
						if(containsValue(game, moveBuffer[currentFrame.values[0]], 1) == 0) {
							currentFrame.height = 1031;
							currentFrame.width = 0;
							break;
						}
					saveGame(game);
					hoverIndex = 0;
					popCard();
					currentFrame.height = 1025;
					currentFrame.width = 0;
					setSpriteAnimFor(game, 1);
				}else {
					int value1 = activeSide;
					int otherSide = 1 - value1;
					if(gameMode == 2) {
						buildSpellTable(game, campaignFlag, hpTargets[campaignFlag], false, 0);
						if(campaignFlag == 1) {
							baseLimits[value1] = readScaledValue(hpTargets[value1]);
							baseLimits[otherSide] = readScaledValue(hpTargets[otherSide]);
							setSpriteAnimFor(game, 1);
							currentFrame.height = 1006;
							currentFrame.width = 0;
						}else {
							setSpriteAnimFor(game, 1);
							currentFrame.height = 1007;
							currentFrame.width = 0;
						}
					}else {
						baseLimits[value1] = readScaledValue(hpTargets[value1]);
						buildSpellTable(game, value1, hpTargets[value1], false, 0);
						if(gameMode == 8) {
							hpTargets[otherSide] = 0;
							setSpriteAnimFor(game, 1);
							currentFrame.height = 1005;
							currentFrame.width = 0;
						}else {
							setSpriteAnimFor(game, 1);
							currentFrame.height = 1006;
							currentFrame.width = 0;
						}
					}
					saveGame(game);
					hoverIndex = 0;
					popCard();
				}
			}else
				if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
					if(getCount() != 0) {
						hoverIndex = 0;
						popCard();
						currentFrame.height = 1025;
						currentFrame.width = 0;
						setSpriteAnimFor(game, 1);
					}
				}else {
					// Eight slot hit boxes, each 48 wide around the slot centre. A hit returns at
					// once, so later boxes are not tested.
					for(int i = 0; i < 8; i ++)
						if(touchX[0] > (i*56)+16 && touchX[0] < (i*56)+64 && touchY[0] > 116 && touchY[0] < 188
								&& touchDown[0] != 0) {
							hoverIndex = 0;
							popCard();
							currentFrame.values[11] = i;
							currentFrame.values[12] = readSlotValue(currentFrame.values[21], currentFrame.values[11]);
							currentFrame.values[13] = currentFrame.values[12];
							queueCommand(game, 24586, 24586);
							for(int j = 0; j < 8; j ++) {
								int value2;
									value2 = readSlotValue(currentFrame.values[21], j);
								int value3 = clampIndex(value2);
								if(value2 == 0)
									value3 = 0;
								addSpriteBasic(game, 24586, j+6, value3+55, 12298, 0, (j*56)+40, 164);
							}
							currentFrame.height = 1027;
							currentFrame.width = 0;
							return;
						}
					if(touchX[0] > 0 && touchX[0] < 216 && touchY[0] > 80 && touchY[0] < 120 && touchDown[0] != 0 &&
							armyCount[currentFrame.values[20]] > 0) {
						currentFrame.height = 1026;
						currentFrame.width = 0;
						break;
					}
					int x1 = 8;
					// Three buttons 150 wide at x 8, 168 and 328, matching the sprites drawn at y
					// 204. The break leaves only this loop.
					for(int i = 0; i < 3; i ++) {
						if(touchX[0] > x1 && touchX[0] < x1+150 && touchY[0] > 204 && touchY[0] < 238 && touchDown[0] != 0) {
							currentFrame.values[9] = i;
							currentFrame.height = 1033;
							currentFrame.width = 0;
							break;
						}
						x1 += 160;
					}
				}
			break;
		case 1025:
			if(touchState == 255 || touchState == 0) {
				queueCommand(game, 24576, 24656);
				saveGame(game);
				currentFrame.height = returnState;
				currentFrame.width = 0;
			}
			break;
		case 1026:
			if(touchState == 255 || touchState == 0) {
				currentFrame.height = 1046;
				currentFrame.width = 0;
			}
			break;
		case 1027: {
			int v1 = currentFrame.values[11];
			int v2 = (v1*56)+40;
			v1 = clampIndex(currentFrame.values[12]);
			// Start position of the lifted slot in 16.16 fixed point. Slot 3 starts at x = 3*56+40
			// = 208, stored as 208<<16.
			currentFrame.values[22] = v2<<16;
			currentFrame.values[23] = 164<<16;
			queueCommand(game, 24666, 24666);
			buttons2[1] = addSpriteBasic(game, 24666, currentFrame.values[11]+6, v1+140, 12298, 0, v2, 164);
			currentFrame.height = 1028;
			currentFrame.width = 0;
			break;
		}
		case 1028: {
			int v1 = currentFrame.values[11];
			int v4 = v1;
			// slide the picked slot toward x = 240 (16.16 fixed point) while it drops one pixel per frame
			currentFrame.values[22] += ((240<<16)-(((v4*56)+40)<<16))/10;
			currentFrame.values[23] += 65536;
			buttons2[1].payload.posX = currentFrame.values[22];
			buttons2[1].payload.posY = currentFrame.values[23];
			pushSegment(9, 1029);
			break;
		}
		case 1029:
			queueCommand(game, 24666, 24666);
			currentFrame.height = 1035;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		case 1030:
			addSpriteBasic(game, 24676, 0, 266, 12368, 0, 0, 0);
			clearSlot(0);
			drawFrameSized(game, 0, baseOffset, 76, 24676, 12370, 27, 140, 16);
			currentFrame.height = 1032;
			currentFrame.width = 0;
			break;
		case 1031:
			addSpriteBasic(game, 24676, 0, 266, 12368, 0, 0, 0);
			clearSlot(0);
			drawFrameSized(game, 0, baseOffset, 75, 24676, 12370, 27, 140, 16);
			currentFrame.height = 1032;
			currentFrame.width = 0;
			break;
		case 1032:
			if(touchX[0] > 0 && touchDown[0] != 0) {
				queueCommand(game, 24676, 24676);
				currentFrame.height = 1024;
				currentFrame.width = 0;
			}
			break;
		case 1033:
			currentFrame.values[8] = 1;
			dialog = null;
			dialog = new PathSearcher(this);
			dialog.start2(currentFrame.values[21], currentFrame.values[19], currentFrame.values[9]);
			currentFrame.height = 1034;
			currentFrame.width = 0;
			break;
		case 1034:
			if(dialog.isDone()) {
				if(dialog.getError() == 0) {
					for(int i = 0; i < 8; i ++)
						writeShort(currentFrame.values[21], i, dialog.getBest(i));
				}
				dialog = null;
				hoverIndex = 0;
				popCard();
				currentFrame.height = 1021;
				currentFrame.width = 0;
				queueCommand(game, 24676, 24676);
			}
			break;
		case 1035: {
			menuParams[15] = -1;
			menuParams[14] = currentFrame.values[13]+255;
			updateSlots(game, true);
			int value = sumValues(game, currentFrame.values[21]);
			queueCommand(game, 24616, 24636);
			int value2 = currentFrame.values[13];
			int v1 = clampIndex(value2);
			addSpriteBasic(game, 24626, 14, (currentFrame.values[13] == 0 ? 0:v1)+44, 12338, 0, 240, 174);
			clearSlot(0);
			addRectBasic(game, 0, value2, 8, 0, positions[(baseOffset*2)+0], 24616, 12338, 40, 246, 16);
			addRectBasic(game, 0, value2, 8, 0, positions[(baseOffset*2)+1], 24616, 12318, 40, 278, 16);
			addSpriteBasic(game, 24616, 0, 240, 12348, 0, 240, 174);
			addSpriteBasic(game, 24616, 0, 243, 12348, 0, 0, 0);
			// Over the limit, an extra marker is drawn and the figure uses 110 instead of 100.
			// Otherwise the same three items are drawn.
			if(value > currentFrame.values[19]) {
				addSpriteBasic(game, 24616, 0, 246, 12348, 0, 240, 174);
				queueCommand(game, 24646, 24646);
				addRectFull(game, 24646, 390, 245, value, 2, 14, 110, 12338, 0, 0, 0);
				addSpriteBasic(game, 24646, 0, 140, 12339, 0, 415, 245);
				addRectFull(game, 24646, 426, 245, currentFrame.values[19], 2, 14, 100, 12338, 0, 0, 0);
			}else {
				queueCommand(game, 24646, 24646);
				addRectFull(game, 24646, 390, 245, value, 2, 14, 100, 12338, 0, 0, 0);
				addSpriteBasic(game, 24646, 0, 140, 12339, 0, 415, 245);
				addRectFull(game, 24646, 426, 245, currentFrame.values[19], 2, 14, 100, 12338, 0, 0, 0);
			}
			int value1 = calcArmyValue(0)+computeTotalFor(game, currentFrame.values[21])+sumValueA(0);
			int value3 = computeCost(0)+computeBonus(game, currentFrame.values[21])+sumValueB(0);
			// The arrow shows the direction of change against the snapshot, and no arrow is drawn
			// when they are equal. The number is the absolute difference: a snapshot of 120 and a
			// new total of 135 shows the up sprite and 15.
			if(value1 > currentFrame.values[14])
				addSpriteBasic(game, 24616, 0, 253, 12348, 0, 403, 186);
			else
				if(value1 < currentFrame.values[14])
					addSpriteBasic(game, 24616, 0, 254, 12348, 0, 403, 186);
			addRectFull(game, 24616, 338, 186, Math.abs(value1-currentFrame.values[14]), 5, 14, 100, 12358, 0, 0, 0);
			if(value3 > currentFrame.values[15])
				addSpriteBasic(game, 24616, 0, 253, 12348, 0, 403, 215);
			else
				if(value3 < currentFrame.values[15])
					addSpriteBasic(game, 24616, 0, 254, 12348, 0, 403, 215);
			addRectFull(game, 24616, 338, 215, Math.abs(value3-currentFrame.values[15]), 5, 14, 100, 12358, 0, 0, 0);
			currentFrame.height = 1036;
			currentFrame.width = 0;
			break;
		}
		case 1036: {
			int yi = 0;
			for(int i = 0; i < 2; i ++) {
				// Two buttons at x 160..320, y 0..80 and y 245..325. The top one stores 0, which
				// makes 1037 step downward.
				if(touchX[0] > 160 && touchX[0] < 160+160 && touchY[0] > yi && touchY[0] < yi+80 && touchDown[0] != 0) {
					hoverIndex = 0;
					popCard();
					currentFrame.values[10] = i;
					currentFrame.height = 1037;
					currentFrame.width = 0;
					return;
				}
				yi = 245;
			}
			if(touchX[0] > 192 && touchX[0] < 192+96 && touchY[0] > 92 && touchY[0] < 236 && touchDown[0] != 0) {
				// Confirming over the limit goes to the 1043 message and keeps the edit open.
				// Within the limit, 1042 commits values[13].
				if((sumValues(game, currentFrame.values[21])) > currentFrame.values[19]) {
					hoverIndex = 0;
					popCard();
					currentFrame.height = 1043;
					currentFrame.width = 0;
				}else {
					hoverIndex = 0;
					popCard();
					currentFrame.height = 1042;
					currentFrame.width = 0;
				}
			}else
				if((touchX[0] > 0 && touchDown[0] != 0) || isValidTarget(touchX[0], touchY[0], touchDown[0])) {
					hoverIndex = 0;
					popCard();
					currentFrame.height = 1041;
					currentFrame.width = 0;
				}
			break;
		}
		case 1037: {
			int value2 = currentFrame.values[13];
			// step through the 90 entries in the chosen direction until a usable one is found
			for(int i = 0; i < 90; i ++) {
				if(currentFrame.values[10] == 0) {
					value2 --;
					// The walk wraps at both ends: stepping down from 0 gives 89, and stepping up
					// from 89 gives 0. An entry is accepted when clampIndex is not negative and
					// containsValue reports it absent for this row. 0 is accepted unconditionally,
					// so the empty choice is always reachable.
					if(value2 < 0)
						value2 = 90-1;
				}else
					value2 = (value2+1)%90;
				int v1 = clampIndex(value2);
				if((v1 >= 0 && containsValue(game, currentFrame.values[21], value2) == 0) || value2 == 0) {
					// values[23] keeps the outgoing value so 1039 can animate it leaving.
					// values[22] is reused here as a pixel offset that counts down from 174.
					currentFrame.values[23] = currentFrame.values[13];
					currentFrame.height = 1039;
					currentFrame.width = 0;
					currentFrame.values[13] = value2;
					currentFrame.values[22] = 174;
					// The new value is written to the row at once. If the edit is abandoned, 1041
					// writes the original from values[12] back.
					writeShort(currentFrame.values[21], currentFrame.values[11], currentFrame.values[13]);
					menuParams[15] = currentFrame.values[13]+255;
					updateSlots(game, true);
					return;
				}
			}
			currentFrame.height = 1038;
			currentFrame.width = 0;
			break;
		}
		case 1038:
			pushSegment(30, 1035);
			break;
		case 1039: {
			int value1 = clampIndex(currentFrame.values[13]);
			queueCommand(game, 24626, 24636);
			// The offset drops by 16 each frame: 174, 158, … 14, then -2, which is clamped to 0.
			// That is 11 steps, and the frame reaching 0 also switches to 1040.
			currentFrame.values[22] -= 16;
			if(currentFrame.values[22] < 0) {
				currentFrame.values[22] = 0;
				currentFrame.height = 1040;
				currentFrame.width = 0;
			}
			// Direction 0 brings the new card down from the top (y = 174 - offset) while the old
			// one moves from 174 to 348. The other direction brings the new card up from 348 while
			// the old one moves from 174 toward 0.
			if(currentFrame.values[10] == 0) {
				addSpriteBasic(game, 24626, 15, value1+44, 12343, 0, 240, 174-currentFrame.values[22]);
				addSpriteBasic(game, 24626, 15, value1+44, 12343, 0, 240, 174-currentFrame.values[22]);
				if(currentFrame.values[22] != 0)
					addSpriteBasic(game, 24636, 14, clampIndex(currentFrame.values[23])+44, 12338, 0, 240, 348-currentFrame.values[22]);
			}else {
				addSpriteBasic(game, 24626, 15, value1+44, 12338, 0, 240, currentFrame.values[22]+174);
				if(currentFrame.values[22] != 0) {
					int value2 = clampIndex(currentFrame.values[23]);
					value2 = currentFrame.values[23] == 0?0:value2;
					addSpriteBasic(game, 24636, 14, 44+value2, 12343, 0, 240, currentFrame.values[22]+0);
				}
			}
			break;
		}
		case 1040:
			currentFrame.height = 1035;
			currentFrame.width = 0;
			break;
		case 1041:
			writeShort(currentFrame.values[21], currentFrame.values[11], currentFrame.values[12]);
			queueCommand(game, 24616, 24636);
			currentFrame.height = 1021;
			currentFrame.width = 0;
			break;
		case 1042:
			writeShort(currentFrame.values[21], currentFrame.values[11], currentFrame.values[13]);
			queueCommand(game, 24616, 24636);
			currentFrame.height = 1021;
			currentFrame.width = 0;
			break;
		case 1043:
			queueCommand(game, 24636, 24636);
			addSpriteBasic(game, 24636, 0, 245, 12368, 0, 0, 0);
			drawFrameSized(game, 0, baseOffset, 16, 24636, 12369, 128, 160, 16);
			currentFrame.height = 1044;
			currentFrame.width = 0;
			break;
		case 1044:
			pushSegment(10, 1045);
			break;
		case 1045:
			if(touchX[0] > 0 && touchDown[0] != 0) {
				queueCommand(game, 24636, 24636);
				currentFrame.height = 1035;
				currentFrame.width = 0;
			}
			break;
		case 1046:
			queueCommand(game, 24576, 24656);
			addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
			addSpriteBasic(game, 24576, 0, 219, 12289, 0, 0, 0);
			addSpriteBasic(game, 24576, 0, 10, 12329, 0, 0, 0);
			currentFrame.values[10] = 0;
			currentFrame.values[11] = -1;
			currentFrame.height = 1047;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		case 1047:
			queueCommand(game, 24586, 24586);
			renderer2.clearObjects();
			buttonIds[0] = renderer2.addObject(100, 0, 280, 320, 3, 0);
			currentFrame.height = 1048;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		case 1048: {
			if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
				hoverIndex = 0;
				popCard();
				if(gameMode == 7) {
					currentFrame.height = 1101;
					currentFrame.width = 0;
				}else {
					currentFrame.height = 1082;
					currentFrame.width = 0;
				}
				for(int i = 0; i < 8; i ++)
					menuParams[i+14] = -1;
				updateSlots(game, true);
				setSpriteAnimFor(game, 1);
				break;
			}
			int shift = 0;
			// scroll arrows at the top and bottom of the list
			if(armyCount[0] > 4) {
				for(int i = 0; i < 2; i ++) {
					if(touchX[0] > 200 && touchX[0] < 200+80 && touchY[0] > ((i*256)+24) && touchY[0] < ((i*256)+64) && touchDown[0] != 0) {
						// This polls the search each frame. The eight best values are copied into
						// the row only when getError() is 0, and the dialog is dropped either way.
						if(i == 0) {
							if(currentFrame.values[10] > 0) {
								currentFrame.values[10] --;
								shift = 1;
							}
						}else {
							// The top index is capped at armyCount[0]-3 so three rows stay filled.
							// With 7 entries the top index ranges 0..4, showing rows 4, 5 and 6 at
							// the bottom.
							if(currentFrame.values[10] < armyCount[0]-3) {
								currentFrame.values[10] ++;
								shift = 1;
							}
						}
						break;
					}
				}
			}
			if(shift == 0) {
				int y1 = 71;
				for(int i = 0; i < 3; i ++)
					if(touchX[0] > 0 && touchX[0] < 480 && touchY[0] > y1 && touchY[0] < y1+80 && touchDown[0] != 0) {
						// The three rows span y 71..151, 151..231 and 231..311. A touch on a row
						// beyond the last entry still returns here, so it is consumed without
						// selecting anything.
						if((currentFrame.values[10]+i) < armyCount[0]) {
							setSpriteAnimFor(game, 1);
							hoverIndex = 0;
							popCard();
							currentFrame.values[12] = currentFrame.values[10]+i;
							currentFrame.height = 1049;
							currentFrame.width = 0;
						}
						return;
					}else {
						y1 += 80;
					}
			}
			// values[11] holds the top index last drawn. 1046 and 1051 set it to -1 so the list is
			// redrawn on the next pass.
			if(currentFrame.values[10] != currentFrame.values[11]) {
				currentFrame.values[11] = currentFrame.values[10];
				queueCommand(game, 24596, 24596);
				clearSlot(0);
				int y = 71;
				for(int i = 0; i < 3 && (currentFrame.values[10]+i) < armyCount[0]; i ++) {
					// Each entry has one bit, stored 32 per int. For entry 37 that is word 37/32 =
					// 1, bit 37%32 = 5.
					int value = bitmasks[0][(currentFrame.values[10]+i)/32]&(1<<((currentFrame.values[10]+i)%32));
					if(value != 0) {
						addSpriteBasic(game, 24596, 0, 268, 12338, 0, 0, y-15);
					}else {
						addSpriteBasic(game, 24596, 0, 221, 12338, 0, 0, y-15);
					}
					spawnNodeFull(game, 0, (cellCodes[((baseOffset*3)+0)]), cityTerrain[0][currentFrame.values[10]+i], 24596, 12339, 24, y-9, 16);
					addRectFull(game, 24596, 290, y-7, calcRewardAt(0, currentFrame.values[10]+i), 6, 14, 100, 12379, 1, 0, 0);
					addRectFull(game, 24596, 396, y-7, calcRewardAlt(0, currentFrame.values[10]+i), 6, 14, 100, 12379, 1, 0, 0);
					int x = 0;
					// When column 1 of the table row is 0, columns 2..4 give icon counts for three
					// kinds. Otherwise columns 5..12 list up to eight ids, and the list ends at
					// the first value that is not positive.
					if(dataTable.header[dataTable.offsets[50]+(cityTerrain[0][currentFrame.values[10]+i]*dataTable.lengths[50])+1] == 0) {
						for(int k = 0; k < 3; k ++) {
							for(int j = 0; j < dataTable.header[dataTable.offsets[50]+(cityTerrain[0][currentFrame.values[10]+i]*dataTable.lengths[50])+2+k]; j ++) {
								addSpriteBasic(game, 24596, 29, 400+(k), 12329, 0, x+24, y+15);
								x += 40;
							}
						}
					}else {
						x = 24;
						for(int k = 0; k < 8; k ++) {
							short value2 = dataTable.header[dataTable.offsets[50]+(cityTerrain[0][currentFrame.values[10]+i]*dataTable.lengths[50])+5+k];
							if(value2 > 0) {
								int tm = clampIndex(value2);
								// A negative clampIndex result selects the alternate sprite range
								// at 200+id.
								if(tm < 0)
									addSpriteBasic(game, 24596, 29, 200+(value2), 12329, 0, x, y+15);
								else
									addSpriteBasic(game, 24596, 29, (value2), 12329, 0, x, y+15);
								x += 40;
							}else {
								break;
							}
						}
					}
					y += 80;
				}
				if(armyCount[0] > 3) {
					if(currentFrame.values[10] > 0)
						addSpriteBasic(game, 24596, 0, 270, 12348, 0, 240, 30);
					if(currentFrame.values[10] < armyCount[0]-3)
						addSpriteBasic(game, 24596, 0, 271, 12348, 0, 240, 276);
				}
			}
			break;
		}
		case 1049:
			if(touchState == 255 || touchState == 0) {
				queueCommand(game, 24596, 24596);
				currentFrame.height = 1050;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
			}
			break;
		case 1050: {
			int v1 = 0;
			int v2 = currentFrame.values[12];
			queueCommand(game, 24586, 24586);
			clearSlot(0);
			addSpriteBasic(game, 24586, 0, 221, 12338, 0, 0, 45);
			spawnNodeFull(game, 0, (cellCodes[((baseOffset*3)+0)]), cityTerrain[0][v2], 24586, 12339, 24, 49, 16);
			addRectFull(game, 24596, 290, 53, calcRewardAt(0, v2), 6, 14, 100, 12368, 1, 0, 0);
			addRectFull(game, 24596, 396, 53, calcRewardAlt(0, v2), 6, 14, 100, 12368, 1, 0, 0);
			if(getCount() != 0 && (gameMode == 0 || gameMode == 2 || (gameMode == 7 && difficulty == 0))) {
				addSpriteBasic(game, 24596, 0, 302, 12349, 0, 404, 248);
			}
			addSpriteBasic(game, 24586, 0, 90, 12338, 0, 8, 198);
			spawnNodeFull(game, 0, (cellCodes[((baseOffset*3)+1)]), cityTerrain[0][v2], 24586, 12339, 32, 216, 16);
			menuParams[13] = 255;
			for(int i = 0; i < 8; i ++) {
				short value2 = dataTable.header[dataTable.offsets[50]+(cityTerrain[0][v2]*dataTable.lengths[50])+5+i];
				menuParams[i+14] = -1;
				if(value2 > 0) {
					// Entries that are not positive stay at -1. menuParams[13] is 255, which is
					// item 0.
					menuParams[i+14] = value2+255;
				}
			}
			updateSlots(game, true);
			if(dataTable.header[dataTable.offsets[50]+(cityTerrain[0][v2]*dataTable.lengths[50])+1] == 0) {
				for(int k = 0; k < 3; k ++) {
					for(int i = 0; i < dataTable.header[dataTable.offsets[50]+(cityTerrain[0][v2]*dataTable.lengths[50])+2+k]; i ++) {
						addSpriteBasic(game, 24586, 13, 34+(k), 12343, 0, 40+v1, 137);
						v1 += 56;
					}
				}
			}else {
				for(int k = 0; k < 8; k ++) {
					short value5 = dataTable.header[dataTable.offsets[50]+(cityTerrain[0][v2]*dataTable.lengths[50])+5+k];
					if(value5 != 0) {
						addSpriteBasic(game, 24586, (k+14), 33, 12343, 0, 40+v1, 137);
						if(gameMode == 7) {
							int tm = clampIndex(value5);
							if(tm < 0)
								addSpriteBasic(game, 24586, 0, 287, 12348, 0, 40+v1, 137);
						}else {
							int tm = clampIndex(value5);
							if(tm < 0)
								addSpriteBasic(game, 24586, 0, 287, 12348, 0, 40+v1, 137);
						}
						v1 += 56;
					}
				}
			}
			currentFrame.height = 1051;
			currentFrame.width = 0;
			break;
		}
		case 1051:
			if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
				hoverIndex = 0;
				popCard();
				currentFrame.values[11] = -1;
				currentFrame.height = 1052;
				currentFrame.width = 0;
			}
			// Same box and same conditions as the sprite drawn in 1050, so the target is active
			// only when it is shown.
			if(touchX[0] > 404 && touchX[0] < 404+84 && touchY[0] > 248 && touchY[0] < 248+74 && touchDown[0] != 0) {
				if(getCount() != 0 && (gameMode == 0 || gameMode == 2 || (gameMode == 7 && difficulty == 0))) {
					setSpriteAnimFor(game, 1);
					currentFrame.height = 1053;
					currentFrame.width = 0;
				}
			}
			break;
		case 1052:
			pushSegment(4, 1047);
			break;
		case 1053:
			if(touchState == 255 || touchState == 0) {
				game.state = getStatusByte();
				game.settings.clear();
				currentFrame.height = 276;
				currentFrame.width = 0;
				queueCommand(game, 8193,65535);
				resumeState = 272;
			}
			break;
		case 1054:
			currentFrame.values[10] = 0;
			currentFrame.height = 1055;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		case 1055:
			if(difficulty == 0) {
				drawFrameEx(game, 100000, 0, 0);
			}else
				if(difficulty == 1) {
					drawFrameEx(game, 100000, -1, 0);
				}else {
					drawFrameEx(game, 100000, -2, 0);
				}
			if(difficulty == 2) {
				queueCommand(game, 8193,28672);
			}else {
				queueCommand(game, 8193,65535);
			}
			renderer2.clearObjects();
			buttonIds[0] = renderer2.addObject(100, 0, 280, 320, 3, 0);
			if(difficulty == 0) {
				addSpriteBasic(game, 24576, 5, 269, 12290, 0, 0, 0);
			}else
				if(difficulty == 1) {
					addSpriteBasic(game, 24576, 5, 271, 12290, 0, 0, 0);
				}else
					if(difficulty == 2) {
						addSpriteBasic(game, 24576, 5, 275, 12290, 0, 0, 0);
					}
			addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
			// With no entries the screen goes straight to the empty message. This also keeps the
			// later % cityCount from dividing by zero.
			if(cityCount <= 0) {
				currentFrame.height = 1060;
				currentFrame.width = 0;
				break;
			}
			addSpriteBasic(game, 24577, 0, 89, 12290, 0, 8, 200);
			addSpriteBasic(game, 24577, 0, 27, 12388, 0, 16, 128);
			addSpriteBasic(game, 24577, 0, 29, 12388, 0, 464, 128);
			addSpriteBasic(game, 24576, 0, 10, 12293, 0, 0, 0);
			if(difficulty == 1) {
				addSpriteBasic(game, 24626, 5, 270, 12336, 0, 240, 168);
				addRectFull(game, 24626, 400, 168, readSavedStep(), 3, 14, 230, 12338, 0, 0, 0);
			}else
				if(difficulty == 2) {
				}
			// pad the carousel to nine entries
			if(cityCount < (9)) {
				for(int i = (cityCount); i < 9; i ++) {
					// Padding appends empty (0) ids until cityCount is 9, so the nine-card window
					// never repeats a real entry. cellIds must have room for 9. Empty cards draw
					// with offset 0 and are not selectable (see the values[4] != 0 checks).
					cellIds[cityCount] = 0;
					cityCount ++;
				}
			}
			currentFrame.height = 1056;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		case 1056: {
			int yi = readSavedStep();
			for(int i = 0; i < 9; i ++) {
				menuParams[i+6] = -1;
				currentFrame.values[i+0] = 0;
			}
			menuParams[5] = 1;
			// This rebuilds the nine-card window around values[10]. values[4] is the centre,
			// values[5..8] are the next four and values[3..0] the previous four, nearest first.
			// With cityCount 9 and values[10] = 0, the right side reads indices 1,2,3,4 and the
			// left side reads (0+9-1-i)%9 = 8,7,6,5 into values[3],[2],[1],[0]. menuParams[6..14]
			// mirror the same cards as id+255.
			menuParams[10] = (cellIds[currentFrame.values[10]]+255);
			currentFrame.values[4] = cellIds[currentFrame.values[10]];
			for(int i = 0; i < 4; i ++) {
				int value2 = (currentFrame.values[10]+1+i)%cityCount;
				menuParams[i+11] = (cellIds[value2]+255);
				currentFrame.values[i+5] = cellIds[value2];
			}
			for(int i = 0; i < 4; i ++) {
				// cityCount is added before taking the remainder because Java's % keeps the sign
				// of the dividend, so a plain -1 would give a negative index. This relies on
				// cityCount being at least 1, which 1237 ensures.
				int value2 = (currentFrame.values[10]+cityCount-1-i)%cityCount;
				menuParams[9-i] = (cellIds[value2]+255);
				currentFrame.values[3-i] = cellIds[value2];
			}
			queueCommand(game, 24586, 24586);
			for(int i = 0; i < 9; i ++) {
				// Slot i is drawn at coordinate pair i+1 of positions2, so pair 0 and pair 10 are
				// free as slide targets for the outermost cards. positions2 therefore needs at
				// least 22 ints. The centre slot (i = 4) uses pair 5, which is positions2[10] and
				// [11], the same pair used for the drag box in state 1057.
				int mi = ((i+1)<<1);
				int value3 = positions2[mi];
				int value4 = positions2[mi+1];
				int value2 = clampIndex(currentFrame.values[i+0]);
				if(difficulty == 1 || currentFrame.values[i+0] == 0)
					value2 = 0;
				short tempSensitivity = dataTable.header[dataTable.offsets[136]+(currentFrame.values[i+0]*dataTable.lengths[136])+2];
				// In difficulty 1, a card whose table cost exceeds readSavedStep() is drawn from
				// the alternate set starting at cardIds[27].
				if(difficulty == 1 && tempSensitivity > yi) {
					addSpriteBasic(game, 24586, i+6, cardIds[27+i]+value2, 12308, 0, value3, value4);
				}else {
					addSpriteBasic(game, 24586, i+6, cardIds[0+i]+value2, 12308, 0, value3, value4);
				}
				buttons2[i] = null;
			}
			currentFrame.values[20] = 0;
			updateSlots(game,true);
			currentFrame.height = 1057;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		}
		case 1057:
			if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
				hoverIndex = 0;
				popCard();
				if(difficulty == 2) {
					currentFrame.height = 1064;
					currentFrame.width = 0;
				}else {
					currentFrame.height = 1066;
					currentFrame.width = 0;
				}
				break;
			}
			if(difficulty != 0) {
				if(difficulty == 1) {
					if(dragX2[0] > 190 && dragX2[0] < 290 && dragY[0] > 40 && dragY[0] < 200 && currentFrame.values[4] != 0) {
						currentFrame.height = 1070;
						currentFrame.width = 0;
						break;
					}
				}else {
					int x = positions2[10];
					int y = positions2[11];
					if(dragX2[0] > x-48 && dragX2[0] < x+48 && dragY[0] > (y-72) && dragY[0] < (y+72)) {
						if(currentFrame.values[4] != 0) {
							currentFrame.height = 161;
							currentFrame.width = 0;
						}
						break;
					}
				}
			}
			if(cityCount > 1) {
				// values[22] counts how long the touch has been held
				if(currentFrame.values[21] == 0) {
					if(touchX[0] > 0)
						currentFrame.values[22] ++;
					else
						currentFrame.values[22] = 0;
				}
				// While a touch is held, a step fires on the first frame of the hold, then every
				// frame from the 11th on. A nonzero values[21] forces steps without touch and
				// moves one unit toward zero per step. A negative value steps left and a positive
				// value steps right.
				if(currentFrame.values[22] >= 11 || currentFrame.values[22] == 1 ||
						currentFrame.values[21] > 0 || currentFrame.values[21] < 0) {
					if(currentFrame.values[21] < 0)
						currentFrame.values[21] ++;
					if(currentFrame.values[21] > 0)
						currentFrame.values[21] --;
					if((touchX[0] > 0 && touchX[0] < 48 && touchY[0] > 40 && touchY[0] < 240) || currentFrame.values[21] < 0) {
						currentFrame.values[16] = 1;
						currentFrame.values[17] = 0;
						queueCommand(game, 24586, 24586);
						currentFrame.height = 1058;
						currentFrame.width = 0;
						dispatchKind(game, currentFrame.height);
						break;
					}else if((touchX[0] > 432 && touchX[0] < 480 && touchY[0] > 40 && touchY[0] < 240) || currentFrame.values[21] > 0) {
						currentFrame.values[16] = 0;
						currentFrame.values[17] = 0;
						queueCommand(game, 24586, 24586);
						currentFrame.height = 1058;
						currentFrame.width = 0;
						dispatchKind(game, currentFrame.height);
						break;
					}
				}
			}
			if(currentFrame.values[20] == 0) {
				currentFrame.values[20] = 1;
				clearSlot(0);
				if(currentFrame.values[4] != 0) {
					addRectBasic(game, 0, currentFrame.values[4], 4, 0, positions[(baseOffset*2)+0], 24586, 12318, 32, 217, 16);
					addRectBasic(game, 0, currentFrame.values[4], 4, 0, positions[(baseOffset*2)+1], 24586, 12318, 32, 235, 16);
					if(difficulty == 1) {
						addSpriteBasic(game, 24586, 5, 272, 12318, 0, 248, 280);
						addRectFull(game, 24586, 400, 280, dataTable.header[dataTable.offsets[136]+(currentFrame.values[4]*dataTable.lengths[136])+2], 3, 14, 230, 12318, 0, 0, 0);
					}
				}
			}
			break;
		case 1058: {
			int yi = readSavedStep();
			int x = 8;
			// The slide lasts 8 frames by default. It lasts 12 frames when |values[21]| is 2 and
			// 16 frames when it is 1.
			if(currentFrame.values[21] != 0) {
				if(Math.abs(currentFrame.values[21]) == 2)
					x = 12;
				else if(Math.abs(currentFrame.values[21]) == 1)
					x = 16;
			}
			currentFrame.values[17] ++;
			if(currentFrame.values[17] > x) {
				currentFrame.height = 1059;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
				break;
			}
			int dx = 0;
			// move each card a fraction of the way toward its neighbour's position
			for(int i = 0; i < 9; i ++) {
				if(menuParams[i+6] >= 0) {
					int mi = ((i+1)<<1);
					int value3 = positions2[mi];
					int value4 = positions2[mi+1];
					int mai = 0;
					if(currentFrame.values[16] == 0)
						mai = i<<1;
					else
						mai = (i+2)<<1;
					int value5 = positions2[mai];
					// The move is scaled by 500 before dividing by the frame count so the fraction
					// survives integer division. For a 100 px gap over 8 frames, frame 3 gives
					// 100*500/8 = 6250, then *3 = 18750, then /500 = 37. Without the scaling,
					// 100/8*3 gives 36, and the per-frame error would grow with each step.
					dx = (((value5-value3)*500)/x)*currentFrame.values[17]/500;
					// buttons2 entries were nulled in 1056, so the first frame of a slide creates
					// the sprites and later frames only move them.
					if(buttons2[i] == null) {
						int value2 = clampIndex(currentFrame.values[i+0]);
						if(difficulty == 1 || currentFrame.values[i+0] == 0)
							value2 = 0;
						if(difficulty == 1) {
							short tempSensitivity = dataTable.header[dataTable.offsets[136]+(currentFrame.values[i+0]*dataTable.lengths[136])+2];
							if(tempSensitivity > yi) {
								// Moving card sprites sit 9 entries after the still set, plus
								// another 9 for the second direction. Difficulty 1 cards whose
								// table cost exceeds the saved step use the block starting at 27.
								buttons2[i] = addSpriteBasic(game, 24586, i+6, cardIds[27+(i+9)+(currentFrame.values[16]*9)]+value2, 12308, 0, value3+dx, value4);
							}else {
								buttons2[i] = addSpriteBasic(game, 24586, i+6, cardIds[0+(i+9)+(currentFrame.values[16]*9)]+value2, 12308, 0, value3+dx, value4);
							}
						}else {
							buttons2[i] = addSpriteBasic(game, 24586, i+6, cardIds[0+(i+9)+(currentFrame.values[16]*9)]+value2, 12308, 0, value3+dx, value4);
						}
					}else {
						// Sprite positions are 16.16 fixed point, so the pixel x is shifted left
						// by 16.
						buttons2[i].payload.posX = (value3+dx)<<16;
					}
				}
			}
			break;
		}
		case 1059:
			if(currentFrame.values[16] == 0) {
				// After a slide the centre index wraps by one, and eight adjacent swaps shift slot
				// contents 6..14 by one place. 1056 then rebuilds the window from cellIds.
				currentFrame.values[10] = (currentFrame.values[10]+1)%cityCount;
				for(int i = 0; i < 8; i ++)
					swapSlots(i+6, i+7);
			}else {
				currentFrame.values[10] = (currentFrame.values[10]+cityCount-1)%cityCount;
				for(int i = 0; i < 8; i ++)
					swapSlots(13-i, 14-i);
			}
			currentFrame.height = 1056;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		case 1060:
			addSpriteBasic(game, 24576, 0, 89, 12291, 0, 8, 200);
			currentFrame.height = 1061;
			currentFrame.width = 0;
			break;
		case 1061:
			pushSegment(10, 1062);
			break;
		case 1062:
			queueCommand(game, 24606, 24606);
			clearSlot(0);
			drawFrameSizedWithFlag(game, 0, baseOffset, 262, 24606, 12318, 32, 217, 16, 1);
			addSpriteBasic(game, 24606, 0, 272, 12291, 0, 424, 288);
			currentFrame.height = 1063;
			currentFrame.width = 0;
			break;
		case 1063: {
			boolean act = false;
			if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
				act = true;
			}else
				if(touchX[0] > 0 && touchDown[0] != 0) {
					act = true;
				}
			if(act) {
				if(difficulty == 2) {
					currentFrame.height = 1064;
					currentFrame.width = 0;
				}else {
					currentFrame.height = 1066;
					currentFrame.width = 0;
				}
			}
			break;
		}
		case 1064:
			if(difficulty == 2) {
				attackPending = false;
				done = false;
				attemptCount = 0;
				visibleCount = 0;
				reset(true);
			}
			setSpriteAnimFor(game, 1);
			currentFrame.height = 1065;
			currentFrame.width = 0;
			break;
		case 1065:
			if(touchState == 255 || touchState == 0) {
				if(difficulty == 2) {
					resetState(game);
					// difficulty is cleared after resetState, so the next entry starts at 0.
					difficulty = 0;
				}
				gameMode = 7;
				queueCommand(game, 8193,65535);
				currentFrame.height = 418;
				currentFrame.width = 0;
			}
			break;
		case 1066:
			setSpriteAnimFor(game, 1);
			currentFrame.height = 1067;
			currentFrame.width = 0;
			break;
		case 1067:
			if(touchState == 255 || touchState == 0) {
				queueCommand(game, 8193,65535);
				if(difficulty == 0) {
					currentFrame.height = 418;
					currentFrame.width = 0;
				}else
					if(difficulty == 1) {
						currentFrame.height = 418;
						currentFrame.width = 0;
					}
			}
			break;
		case 1068:
			setSpriteAnimFor(game, 1);
			currentFrame.height = 1069;
			currentFrame.width = 0;
			break;
		case 1069:
			if(touchState == 255 || touchState == 0) {
				queueCommand(game, 8193,65535);
				difficulty = 1;
				currentFrame.height = 1054;
				currentFrame.width = 0;
			}
			break;
		case 1070:
			if(currentFrame.values[4] > 0) {
				currentFrame.values[21] = -1;
				addSpriteBasic(game, 24606, 0, 275, 12393, 0, 0, 0);
				drawFrameSized(game, 0, baseOffset, 68, 24596, 12403, 32, 112, 16);
				drawFrameSized(game, 0, baseOffset, 11, 24596, 12403, 98, 236, 16);
				drawFrameSized(game, 0, baseOffset, 12, 24596, 12403, 340, 236, 16);
				currentFrame.height = 1071;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
			}
			break;
		case 1071: {
			int offsetX2 = 306;
			for(int i = 0; i < 2; i ++) {
				if(touchX[0] > offsetX2 && touchX[0] < offsetX2+120 && touchY[0] > 220 && touchY[0] < 270
						&& touchDown[0] != 0) {
					hoverIndex = 0;
					popCard();
					currentFrame.values[21] = i;
					currentFrame.height = 1072;
					currentFrame.width = 0;
					break;
				}
				offsetX2 = 60;
			}
			if(currentFrame.values[21] >= 0) {
				queueCommand(game, 24606, 24606);
				addSpriteBasic(game, 24606, 0, currentFrame.values[21]+260, 12393, 0, 0, 0);
			}
			break;
		}
		case 1072:
			pushSegment(45, 1073);
			break;
		case 1073: {
			int yi = readSavedStep();
			short tempSensitivity = dataTable.header[dataTable.offsets[136]+(currentFrame.values[4]*dataTable.lengths[136])+2];
			int value2 = clampIndex(currentFrame.values[4]);
			// values[21] == 1 means the confirm button (left, x 60..180) was chosen, and 0 means
			// the other. A confirm is refused with message 69 when the saved step is below the
			// cost, or with message 70 when clampIndex reaches 10.
			if(currentFrame.values[21] == 1) {
				queueCommand(game, 24596, 24606);
				if(yi < tempSensitivity) {
					addSpriteBasic(game, 24606, 0, 262, 12403, 0, 0, 0);
					drawFrameSized(game, 0, baseOffset, 69, 24606, 12408, 32, 139, 16);
					currentFrame.height = 1074;
					currentFrame.width = 0;
				}else if(value2 >= 10) {
					addSpriteBasic(game, 24606, 0, 262, 12403, 0, 0, 0);
					drawFrameSized(game, 0, baseOffset, 70, 24606, 12408, 32, 139, 16);
					currentFrame.height = 1074;
					currentFrame.width = 0;
				}else {
					addHeat(currentFrame.values[4], 1);
					// The table cost is passed negated, so addPoints subtracts it. The save
					// follows immediately so the spent amount is persisted with the change.
					addPoints(game, dataTable.header[dataTable.offsets[136]+(currentFrame.values[4]*dataTable.lengths[136])+2]*-1);
					saveGame(game);
					int value = clampIndex(currentFrame.values[4]);
					if(value >= 0) {
						pendingAction = currentFrame.values[4];
						setSpriteAnimFor(game, 1);
						currentFrame.height = 313;
						currentFrame.width = 0;
					}
				}
			}else {
				queueCommand(game, 24596, 24606);
				currentFrame.height = 1056;
				currentFrame.width = 0;
			}
			break;
		}
		case 1074:
			pushSegment(10, 1075);
			break;
		case 1075:
			if(touchX[0] > 0) {
				queueCommand(game, 24596, 24606);
				currentFrame.height = 1056;
				currentFrame.width = 0;
				break;
			}
			break;
		case 1076:
			if(touchState == 255 || touchState == 0) {
				// The carousel position is kept in savedState before values[10] is overwritten
				// with the chosen id.
				savedState = currentFrame.values[10];
				currentFrame.values[10] = currentFrame.values[4];
				queueCommand(game, 8193,65535);
				currentFrame.height = 313;
				currentFrame.width = 0;
			}
			break;
		case 1077:
			drawFrameSized(game, 0, baseOffset, 36, 24596, 12378, 144, 128, 16);
			currentFrame.height = 1079;
			currentFrame.width = 0;
			break;
		case 1078:
			drawFrameSized(game, 0, baseOffset, 35, 24596, 12378, 144, 128, 16);
			currentFrame.height = 1079;
			currentFrame.width = 0;
			break;
		case 1079:
			if(touchX[0] > 0 && touchDown[0] != 0) {
				queueCommand(game, 24596, 24606);
				currentFrame.height = 1056;
				currentFrame.width = 0;
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the whole saveData buffer to save.bin.
	 */
	public void saveGame(AppState game) {
		AssetUtil.writeFile("save.bin", saveData);
	}
}
