package app.battle;

import javax.microedition.khronos.opengles.GL10;

public abstract class SceneRenderer {
	static int count;
	static boolean forceRedraw;
	static boolean flagHeld;
	static int cursor;
	static int savedState;
	static int difficulty;
	static byte mode3;
	static long seedValue;
	static UnitState currentActor;
	static byte[] saveData;
	static PackEntry[] spriteSlots;
	static int pendingAction;
	static int baseOffset;
	static int[] hpTargets;
	static int timeLimit;
	static int gameMode;
	static int[] bankAddrs;
	static int activeSide;
	static int frameCount;
	static int entryMode;
	static int bankIndex;
	static int[] menuParams;
	static int[] actionPoints;
	static int touchState;
	static int maxSpeed;
	static PackEntry currentFrame;
	static PackEntry[] animSlots;
	static boolean[] activeSlots;
	static int[] touchDown;
	static int[] touchX;
	static int[] touchY;
	static int[] inputCounts;
	static int hoverIndex;
	static int returnState;
	static int frameCounter;
	static int[] dragX2;
	static int[] dragY;
	static int bankLow;
	static int bestDepth;
	static int cmdW;
	static PackEntry auxFrame;
	static int[] actionQueue;
	static int depthLimit;
	static int countdown;
	static int alphaValue;
	static int pendingAction2;
	static int visibleCount;
	static boolean hasCards;
	static int[] counts2;
	static int currentLevel;
	static int zoneIndex;
	static int rowIndex;
	static int pageIndex;
	static int delay;
	static boolean forceSummary;
	static boolean autoBattle;
	static int frameDelay;
	public TouchTracker renderer2;
	public AppState canvas;
	public GL10 gl;
	PacLoader[] layers;
	short[] shortValues;
	int[] cellCodes;
	int[] buttonIds;
	int[] offsets;
	int[] positions;
	int[] cardIds;
	int[] cellIds2;

	public final void dispatch(AppState game, int scene) {
		switch(scene) {
		case 294:
			{
				queueCommand(game, 8193, 65535);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 89, 12291, 0, 8, 200);
				// Every state change also resets width to 0, so keep the two together in any new
				// state.
				currentFrame.height = 295;
				currentFrame.width = 0;
				break;
			}
		case 295:
			pushSegment(10, 296);
			break;
		case 296:
			clearSlot(0);
			drawFrameSized(game, 0, baseOffset, 293, 24606, 12298, 32, 217, 16);
			currentFrame.height = 297;
			currentFrame.width = 0;
			break;
		case 297:
			pushSegment(5, 298);
			break;
		case 298:
			// A touch counts as a press only with a positive x and a nonzero touchDown.
			if(touchX[0] > 0 && touchDown[0] != 0) {
				currentFrame.height = 299;
				currentFrame.width = 0;
				setSpriteAnimFor(game, 1);
			}
			break;
		case 299:
			{
				if(touchState != 255 && touchState != 0) {
					break;
				}
				queueCommand(game, 8192, 65535);
				allocateSprite(260, 8192);
				updateMode(game, 0);
				break;
			}
		case 300:
			{
				currentFrame.values[10] = 0;
				currentFrame.values[11] = 0;
				if(isFlagSet(bankLow) && bankLow <= 7) {
					currentFrame.values[11] = 1;
				}
				writeStatus(game, bankLow);
				saveGame(game);
				// When the status byte is 0 from bankLow 5 on, the 294 sequence runs instead of
				// the bank text.
				if(getStatusByte() == 0 && bankLow >= 5) {
					currentFrame.height = 294;
					currentFrame.width = 0;
					break;
				}
				for(int i = 1; i < 31; i++) {
					menuParams[i] = -1;
				}
				menuParams[5] = 1;
				updateSlots(game, true);
				updateMode(game, 43);
				queueCommand(game, 8193, 65535);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 5, 240, 12290, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 89, 12291, 0, 8, 200);
				frameDelay = 1;
				switch(bankLow) {
				case 0:
					currentFrame.values[12] = 8;
					break;
				case 1:
					currentFrame.values[12] = 6;
					break;
				case 2:
					currentFrame.values[12] = 7;
					break;
				case 3:
					currentFrame.values[12] = 6;
					break;
				case 4:
					currentFrame.values[12] = 7;
					break;
				case 5:
					currentFrame.values[12] = 9;
					break;
				case 6:
					currentFrame.values[12] = 4;
					break;
				case 7:
					currentFrame.values[12] = 5;
					break;
				case 8:
					currentFrame.values[12] = 6;
					break;
				default:
					currentFrame.values[12] = 10;
					break;
				}
				currentFrame.height = 301;
				currentFrame.width = 0;
				break;
			}
		case 301:
			pushSegment(10, 302);
			break;
		case 302:
			queueCommand(game, 24606, 24606);
			clearSlot(0);
			drawFrameSizedMode(game, 0, baseOffset, currentFrame.values[11] + 100 + bankLow * 10, 24606, 12318, 32, 217, 16, 1);
			currentFrame.height = 303;
			currentFrame.width = 0;
			break;
		case 303:
			pushSegment(10, 304);
			break;
		case 304:
			{
				addSpriteBasic(game, 24606, 0, 272, 12291, 0, 424, 288);
				currentFrame.height = 305;
				currentFrame.width = 0;
				break;
			}
		case 305:
			if(touchX[0] > 0 && touchDown[0] != 0) {
				// The last line has been shown. Banks 2 and 7 go to 310, bank 8 to 312 and the
				// rest to 309. Otherwise case 308 advances the line and loops back to 301.
				if(currentFrame.values[11] + 1 >= currentFrame.values[12]) {
					if(bankLow != 2 && bankLow != 7) {
						if(bankLow == 8) {
							currentFrame.height = 312;
							currentFrame.width = 0;
						} else {
							currentFrame.height = 309;
							currentFrame.width = 0;
						}
					} else {
						currentFrame.height = 310;
						currentFrame.width = 0;
					}
					setSpriteAnimFor(game, 1);
					break;
				}
				currentFrame.values[10] = 255;
				currentFrame.height = 308;
				currentFrame.width = 0;
			}
			break;
		case 306:
			queueCommand(game, 24606, 24606);
			clearSlot(0);
			drawFrameSizedMode(game, 0, baseOffset, currentFrame.values[11] + 100 + bankLow * 10, 24606, 12298, 32, 217, 16, 2);
			currentFrame.height = 307;
			currentFrame.width = 0;
			break;
		case 307:
			pushSegment(10, 308);
			break;
		case 308:
			{
				currentFrame.values[11]++;
				queueCommand(game, 24606, 24606);
				currentFrame.height = 301;
				currentFrame.width = 0;
				break;
			}
		case 309:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 185;
			currentFrame.width = 0;
			break;
		case 310:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 311;
			currentFrame.width = 0;
			break;
		case 311:
			for(int i = 1; i < 31; i++) {
				menuParams[i] = -1;
			}
			menuParams[3] = hpTargets[activeSide];
			actionPoints[3] = 251;
			menuParams[1] = 0;
			menuParams[5] = 0;
			updateSlots(game, true);
			inputCounts[0] = 0;
			inputCounts[1] = 0;
			returnState = 185;
			currentFrame.height = 1082;
			currentFrame.width = 0;
			break;
		case 312:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 389;
			currentFrame.width = 0;
			ensureReady(game);
			break;
		case 313:
			if(pendingAction != 0 && gameMode != 8) {
				if(touchState != 255 && touchState != 0) {
					break;
				}
				queueCommand(game, 8193, 65535);
				updateMode(game, 44);
				for(int i = 1; i < 31; i++) {
					menuParams[i] = -1;
				}
				menuParams[5] = 1;
				// menuParams[6] carries pendingAction offset by 255.
				menuParams[6] = pendingAction + 255;
				menuParams[7] = 255;
				updateSlots(game, true);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 5, 200, 12290, 0, 0, 0);
				addSpriteBasic(game, 24576, 5, 239, 12289, 0, -64, 0);
				if(difficulty == 0) {
					// flagHeld is only recomputed for difficulty 0. At other difficulties it keeps
					// whatever value it last had.
					flagHeld = addHeat(pendingAction, 1);
				}
				int level = clampIndex(pendingAction);
				// States of this form wait until touchState is 0 or 255 before continuing. Any
				// other value holds the state for another dispatch.
				if(!flagHeld) {
					addSpriteBasic(game, 24596, 5, 241, 12308, 0, 0, 0);
				}
				queueCommand(game, 24606, 24606);
				addSpriteBasic(game, 24596, 6, level + 44, 12296, 0, 240, 120);
				currentFrame.height = 314;
				currentFrame.width = 0;
				break;
			}
			currentFrame.height = 322;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		case 314:
			// With no pendingAction, or in gameMode 8, the reward screen is skipped for 322.
			pushSegment(30, 315);
			break;
		case 315:
			{
				addSpriteBasic(game, 24576, 0, 89, 12290, 0, 8, 200);
				currentFrame.height = 316;
				currentFrame.width = 0;
				// The checks run in order: no count first, then difficulty 2, then difficulty 1.
				// Only difficulty 0 looks at values[10].
				break;
			}
		case 316:
			pushSegment(10, 317);
			break;
		case 317:
			{
				int level = clampIndex(pendingAction);
				clearSlot(0);
				if(flagHeld) {
					drawFrameSized(game, 0, baseOffset, 31, 24606, 12298, 32, 217, 16);
					addPoints(game, lookupFlag(game, bankIndex, true));
					currentFrame.values[20] = 480;
					currentFrame.height = 318;
					currentFrame.width = 0;
					// values[10] counts frames since the animation started. The extra sprites
					// appear at frame 180 only if the animation has not set flag bit 2 before
					// then. Once bit 2 is set, the state moves on.
					break;
				}
				if(level == 0) {
					addRectBasic(game, 0, pendingAction, 0, 0, positions[baseOffset * 2 + 0], 24606, 12298, 32, 217, 16);
					drawFrameSized(game, 0, baseOffset, 40, 24606, 12298, 32, 217, 16);
				} else {
					addRectBasic(game, 0, pendingAction, 0, 0, positions[baseOffset * 2 + 0], 24606, 12298, 32, 217, 16);
					drawFrameSized(game, 0, baseOffset, 40, 24606, 12298, 32, 217, 16);
					drawFrameSized(game, 0, baseOffset, level + 41, 24606, 12298, 32, 249, 16);
				}
				currentFrame.height = 319;
				currentFrame.width = 0;
				break;
			}
		case 318:
			{
				queueCommand(game, 24626, 24626);
				// values[20] slides from 480 to 0 by 48 per frame over 10 frames. The move to 320
				// happens on the 11th frame, when it first goes negative and is clamped.
				currentFrame.values[20] -= 48;
				if(currentFrame.values[20] < 0) {
					currentFrame.values[20] = 0;
					currentFrame.height = 320;
					currentFrame.width = 0;
				}
				addSpriteBasic(game, 24626, 5, 29, 12336, 0, currentFrame.values[20] + 96, 152);
				addRectFull(game, 24626, currentFrame.values[20] + 295, 150, lookupFlag(game, bankIndex, true), 4, 14, 230, 12338, 0, 0, 0);
				break;
			}
		case 319:
			pushSegment(10, 320);
			break;
		case 320:
			if(touchX[0] > 0 && touchDown[0] != 0) {
				if(getCount() == 0) {
					currentFrame.height = 300;
					currentFrame.width = 0;
					break;
				}
				if(difficulty == 2) {
					currentFrame.height = 176;
					currentFrame.width = 0;
					break;
				}
				if(difficulty == 1) {
					setSpriteAnimFor(game, 1);
					currentFrame.height = 321;
					currentFrame.width = 0;
					break;
				}
				setSpriteAnimFor(game, 1);
				if(currentFrame.values[10] != 0) {
					currentFrame.height = 322;
					currentFrame.width = 0;
					break;
				}
				currentFrame.height = 351;
				currentFrame.width = 0;
			}
			break;
		case 321:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.values[10] = savedState;
			currentFrame.height = 1055;
			currentFrame.width = 0;
			break;
		case 322:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			// With no count the state goes straight to 260 and nothing is drawn.
			if(gameMode != 0 && gameMode != 8 || forceSummary) {
				for(int i = 1; i < 31; i++) {
					menuParams[i] = -1;
				}
				menuParams[5] = 1;
				menuParams[6] = 256;
				menuParams[7] = 255;
				updateSlots(game, true);
				updateMode(game, 45);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				if(difficulty == 0) {
					addSpriteBasic(game, 24576, 5, 200, 12290, 0, 0, 0);
				} else {
					addSpriteBasic(game, 24576, 5, 273, 12290, 0, 0, 0);
					addSpriteBasic(game, 24576, 0, 10, 12298, 0, 0, 0);
				}
				addSpriteBasic(game, 24576, 0, 89, 12290, 0, 8, 200);
				int progress = getProgress();
				for(int i = 0; i < 7; i++) {
					int required = requiredLevel(i);
					// offsets holds an x,y pair per item, so item i uses offsets[2i] and
					// offsets[2i+1].
					int x = offsets[i << 1];
					int y = offsets[(i << 1) + 1];
					// Items count as reached only while progress is below 11. Case 324 redraws
					// them without that upper bound.
					if(progress >= required && progress < 11) {
						addSpriteBasic(game, 24586, 5, i + 211, 12293, 0, x, y);
					} else {
						addSpriteBasic(game, 24586, 5, i + 201, 12293, 0, x, y);
					}
				}
				if(difficulty == 0) {
					currentFrame.height = 323;
					currentFrame.width = 0;
					break;
				}
				currentFrame.height = 367;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
				break;
			}
			currentFrame.height = 351;
			currentFrame.width = 0;
			break;
		case 323:
			pushSegment(10, 324);
			break;
		case 324:
			{
				int textY = 217;
				queueCommand(game, 24586, 24586);
				for(int i = 0; i < 7; i++) {
					if(counts2[i] > 0) {
						int x = offsets[i << 1];
						int y = offsets[(i << 1) + 1];
						applyBonus(game, i, counts2[i]);
						addSpriteBasic(game, 24596, 5, i + 221, 12293, 0, x, y);
						drawFrameSized(game, 0, baseOffset, i + 21, 24586, 12298, 32, textY, 16);
						textY += 16;
					}
				}
				int progress = getProgress();
				for(int i = 0; i < 7; i++) {
					int required = requiredLevel(i);
					int x = offsets[i << 1];
					int y = offsets[(i << 1) + 1];
					if(progress >= required) {
						addSpriteBasic(game, 24586, 5, i + 211, 12293, 0, x, y);
					} else {
						addSpriteBasic(game, 24586, 5, i + 201, 12293, 0, x, y);
					}
				}
				currentFrame.height = 325;
				currentFrame.width = 0;
				currentFrame.values[14] = 0;
				break;
			}
		case 325:
			pushSegment(10, 326);
			break;
		case 326:
			if(touchX[0] > 0 && touchDown[0] != 0) {
				currentFrame.height = 327;
				currentFrame.width = 0;
			}
			break;
		case 327:
			if(checkUnlock(game)) {
				unlockReward(game);
				currentFrame.height = 328;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
				break;
			}
			currentFrame.height = 351;
			currentFrame.width = 0;
			setSpriteAnimFor(game, 1);
			break;
		case 328:
			{
				if(touchState != 255 && touchState != 0) {
					break;
				}
				addHeat(1, 1);
				queueCommand(game, 8193, 65535);
				for(int i = 1; i < 31; i++) {
					menuParams[i] = -1;
				}
				menuParams[5] = 1;
				menuParams[6] = 256;
				menuParams[7] = 255;
				updateSlots(game, true);
				updateMode(game, 46);
				addSpriteBasic(game, 24616, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 5, 200, 12338, 0, 0, 0);
				flagHeld = addHeat(0, 1);
				for(int i = 0; i < 7; i++) {
					addSpriteBasic(game, 24616, 5, i + 201, 12293, 0, offsets[i << 1], offsets[(i << 1) + 1]);
				}
				addSpriteBasic(game, 24576, 0, 89, 12338, 0, 8, 200);
				currentFrame.values[10] = 0;
				currentFrame.height = 329;
				currentFrame.width = 0;
				break;
			}
		case 329:
			pushSegment(10, 330);
			break;
		case 330:
			queueCommand(game, 24626, 24626);
			clearSlot(0);
			drawFrameSizedMode(game, 0, baseOffset, 28, 24626, 12348, 32, 217, 16, 1);
			currentFrame.height = 331;
			currentFrame.width = 0;
			break;
		case 331:
			pushSegment(10, 332);
			break;
		case 332:
			currentFrame.height = 333;
			currentFrame.width = 0;
			break;
		case 333:
			pushSegment(30, 334);
			break;
		case 334:
			animSlots[0] = addSpriteBasic(game, 24596, 5, 115, 12308, 0, 0, 0);
			currentFrame.height = 335;
			currentFrame.width = 0;
			break;
		case 335:
			{
				currentFrame.values[10]++;
				if(currentFrame.values[10] == 180) {
					queueCommand(game, 24616, 24616);
					addSpriteBasic(game, 24616, 5, 120, 12288, 0, 0, 0);
					addSpriteBasic(game, 24616, 5, 110, 12290, 0, 0, 0);
					addSpriteBasic(game, 24616, 5, 111, 12291, 0, 232, 352);
				}
				if((animSlots[0].payload.status & 2) != 0) {
					queueCommand(game, 24596, 24596);
					currentFrame.height = 336;
					currentFrame.width = 0;
				}
				break;
			}
		case 336:
			pushSegment(90, 337);
			break;
		case 337:
			queueCommand(game, 24626, 24626);
			clearSlot(0);
			drawFrameSizedMode(game, 0, baseOffset, 60, 24626, 12348, 32, 217, 16, 1);
			currentFrame.height = 338;
			currentFrame.width = 0;
			break;
		case 338:
			pushSegment(10, 339);
			break;
		case 339:
			{
				addSpriteBasic(game, 24626, 0, 272, 12358, 0, 424, 288);
				currentFrame.height = 340;
				currentFrame.width = 0;
				break;
			}
		case 340:
			if(touchX[0] > 0 && touchDown[0] != 0) {
				queueCommand(game, 24626, 24626);
				clearSlot(0);
				drawFrameSizedMode(game, 0, baseOffset, 61, 24626, 12348, 32, 217, 16, 1);
				currentFrame.height = 341;
				currentFrame.width = 0;
			}
			break;
		case 341:
			pushSegment(10, 342);
			break;
		case 342:
			{
				addSpriteBasic(game, 24626, 0, 272, 12358, 0, 424, 288);
				currentFrame.height = 343;
				currentFrame.width = 0;
				break;
			}
		case 343:
			if(touchX[0] > 0 && touchDown[0] != 0) {
				queueCommand(game, 24626, 24626);
				clearSlot(0);
				drawFrameSizedMode(game, 0, baseOffset, 62, 24626, 12348, 32, 217, 16, 1);
				currentFrame.height = 344;
				currentFrame.width = 0;
			}
			break;
		case 344:
			pushSegment(10, 345);
			break;
		case 345:
			{
				addSpriteBasic(game, 24626, 0, 272, 12358, 0, 424, 288);
				currentFrame.height = 346;
				currentFrame.width = 0;
				break;
			}
		case 346:
			if(touchX[0] > 0 && touchDown[0] != 0) {
				queueCommand(game, 24636, 24636);
				currentFrame.height = 347;
				currentFrame.width = 0;
			}
			break;
		case 347:
			currentFrame.values[10] = 0;
			animSlots[0] = addSpriteBasic(game, 24596, 5, 116, 12308, 0, 0, 0);
			currentFrame.height = 348;
			currentFrame.width = 0;
			break;
		case 348:
			{
				currentFrame.values[10]++;
				if(currentFrame.values[10] == 60) {
					queueCommand(game, 24616, 24616);
					addSpriteBasic(game, 24616, 0, 12, 12288, 0, 0, 0);
					addSpriteBasic(game, 24616, 6, clampIndex(1) + 44, 12296, 0, 240, 120);
					addSpriteBasic(game, 24616, 5, 239, 12297, 0, -64, 0);
				}
				if((animSlots[0].payload.status & 2) != 0) {
					queueCommand(game, 24596, 24596);
					currentFrame.height = 349;
					currentFrame.width = 0;
				}
				break;
			}
		case 349:
			{
				queueCommand(game, 24626, 24626);
				clearSlot(0);
				int level = clampIndex(1);
				if(level == 0) {
					drawFrameSized(game, 0, baseOffset, 29, 24626, 12348, 32, 217, 16);
				} else {
					// For level 1 and up the text id is level + 189, so level 1 uses 190. Level 0
					// uses text 29.
					drawFrameSized(game, 0, baseOffset, level + 190 - 1, 24626, 12348, 32, 217, 16);
				}
				currentFrame.height = 350;
				currentFrame.width = 0;
				break;
			}
		case 350:
			if(touchX[0] > 0 && touchDown[0] != 0) {
				currentFrame.height = 351;
				currentFrame.width = 0;
				setSpriteAnimFor(game, 1);
			}
			break;
		case 351:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			if(gameMode == 8) {
				currentFrame.height = 786;
				currentFrame.width = 0;
				saveGame(game);
				break;
			}
			if(bankLow >= bestDepth) {
				currentFrame.height = 411;
				currentFrame.width = 0;
				break;
			}
			if(getCount() == 0) {
				currentFrame.height = 300;
				currentFrame.width = 0;
				break;
			}
			currentFrame.height = 185;
			currentFrame.width = 0;
			break;
		case 352:
			{
				queueCommand(game, 24576, 24616);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 10, 12298, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 147, 12293, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 171, 12291, 0, 0, 48);
				addSpriteBasic(game, 24576, 0, 173, 12291, 0, 0, 104);
				currentFrame.values[14] = -1;
				currentFrame.height = 353;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
				break;
			}
		case 353:
			{
				int previous = currentFrame.values[14];
				if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
					hoverIndex = 0;
					popCard();
					currentFrame.height = 356;
					currentFrame.width = 0;
					setSpriteAnimFor(game, 1);
					break;
				}
				int row = 0;
				while(row < 2) {
					// Rows are 56 apart from y 48, each with an open band of 53: row 0 covers y
					// 49..100 and row 1 covers y 105..156. A hit stops the scan.
					if(touchX[0] <= 0 || touchX[0] >= 480 || touchY[0] <= row * 56 + 48 || touchY[0] >= row * 56 + 101
							|| touchDown[0] == 0) {
						row++;
						continue;
					}
					hoverIndex = 0;
					popCard();
					currentFrame.values[14] = row;
					if(currentFrame.values[14] == 0) {
						currentFrame.height = 355;
						currentFrame.width = 0;
					} else {
						currentFrame.height = 354;
						currentFrame.width = 0;
					}
					setSpriteAnimFor(game, 1);
					break;
				}
				// Redraw only when the selection changed. values[14] starts at -1 from case 352,
				// so nothing is drawn until a row is touched. The highlight sprite id is 170 +
				// 2*row.
				if(previous != currentFrame.values[14]) {
					queueCommand(game, 24578, 24578);
					addSpriteBasic(game, 24578, 0, (currentFrame.values[14] << 1) + 170, 12293, 0, 0, currentFrame.values[14] * 56 + 48);
				}
				break;
			}
		case 354:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 854;
			currentFrame.width = 0;
			break;
		case 355:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 357;
			currentFrame.width = 0;
			break;
		case 356:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 260;
			currentFrame.width = 0;
			break;
		case 357:
			{
				int base;
				int layer;
				if(autoBattle) {
					forceRedraw = true;
					// In autoBattle a fixed base and layer are used. Otherwise both come from the
					// current frame.
					base = 4116;
					layer = 24586;
				} else {
					base = currentFrame.offsetX + 1;
					layer = currentFrame.values[1];
				}
				queueCommand(game, base, base + 40);
				addSpriteBasic(game, base, 0, 12, layer, 0, 0, 0);
				addSpriteBasic(game, base, 0, 10, layer + 10, 0, 0, 0);
				addSpriteBasic(game, base, 0, 277, layer + 4, 0, 0, 0);
				addSpriteBasic(game, base, 0, 27, layer + 5, 0, 16, 128);
				addSpriteBasic(game, base, 0, 29, layer + 5, 0, 464, 128);
				currentFrame.values[10] = 0;
				currentFrame.height = 358;
				currentFrame.width = 0;
				break;
			}
		case 358:
			{
				int base;
				int layer;
				if(autoBattle) {
					forceRedraw = true;
					base = 4116;
					layer = 24586;
				} else {
					base = currentFrame.offsetX + 1;
					layer = currentFrame.values[1];
				}
				queueCommand(game, base + 2, base + 2);
				clearSlot(1);
				// Page text ids run from 200 to 229.
				drawFrameSizedMode(game, 1, baseOffset, currentFrame.values[10] + 200, base + 2, layer + 30, 64, 48, 16, 1);
				currentFrame.height = 359;
				currentFrame.width = 0;
				break;
			}
		case 359:
			if(autoBattle) {
				forceRedraw = true;
			}
			pushSegment(10, 360);
			break;
		case 360:
			{
				if(autoBattle) {
					forceRedraw = true;
				}
				int left = 0;
				if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
					if(!autoBattle) {
						currentFrame.height = 363;
						currentFrame.width = 0;
						break;
					}
					currentFrame.height = 365;
					currentFrame.width = 0;
					break;
				}
				// left and right arrows cycle through the 30 pages
				for(int side = 0; side < 2; side++) {
					// Side 0 is the arrow at x 1..47 and side 1 the arrow at x 433..479, both for
					// y 61..479.
					if(touchX[0] > left && touchX[0] < left + 48 && touchY[0] > 60 && touchY[0] < 480 && touchDown[0] != 0) {
						hoverIndex = 0;
						popCard();
						// values[11] keeps the direction of the last arrow, 0 for left and 1 for
						// right. Case 361 reads it.
						currentFrame.values[11] = side;
						if(currentFrame.values[11] == 0) {
							currentFrame.values[10]--;
							// Pages wrap within 0..29. Left from 0 gives 29, and right from 29
							// gives 0 via the modulo.
							if(currentFrame.values[10] < 0) {
								currentFrame.values[10] = 29;
							}
						} else {
							currentFrame.values[10] = (currentFrame.values[10] + 1) % 30;
						}
						currentFrame.height = 358;
						currentFrame.width = 0;
						break;
					}
					left = 432;
				}
				break;
			}
		case 361:
			{
				int base;
				int layer;
				if(autoBattle) {
					forceRedraw = true;
					base = 4116;
					layer = 24586;
				} else {
					base = currentFrame.offsetX + 1;
					layer = currentFrame.values[1];
				}
				queueCommand(game, base + 2, base + 2);
				clearSlot(1);
				drawFrameSizedMode(game, 1, baseOffset, currentFrame.values[10] + 200, base + 2, layer + 30, 64, 48, 16, 2);
				if(currentFrame.values[11] == 0) {
					currentFrame.values[10]--;
					if(currentFrame.values[10] < 0) {
						currentFrame.values[10] = 29;
					}
				} else {
					currentFrame.values[10] = (currentFrame.values[10] + 1) % 30;
				}
				currentFrame.height = 362;
				currentFrame.width = 0;
				break;
			}
		case 362:
			if(autoBattle) {
				forceRedraw = true;
			}
			pushSegment(10, 358);
			break;
		case 363:
			if(autoBattle) {
				forceRedraw = true;
			}
			setSpriteAnimFor(game, 1);
			currentFrame.height = 364;
			currentFrame.width = 0;
			break;
		case 364:
			if(autoBattle) {
				forceRedraw = true;
			}
			if(touchState != 255 && touchState != 0) {
				break;
			}
			currentFrame.height = 352;
			currentFrame.width = 0;
			queueCommand(game, 8193, 65535);
			break;
		case 365:
			if(autoBattle) {
				forceRedraw = true;
			}
			currentFrame.height = 366;
			currentFrame.width = 0;
			break;
		case 366:
			if(autoBattle) {
				forceRedraw = true;
			}
			forceRedraw = true;
			queueCommand(game, 4116, 4119);
			currentFrame.height = 846;
			currentFrame.width = 0;
			break;
		case 367:
			{
				addSpriteBasic(game, 24596, 5, 277, 12368, 0, 248, 28);
				addRectFull(game, 24596, 410, 36, getProgress(), 2, 14, 230, 12370, 0, 0, 0);
				clearSlot(0);
				drawFrameSized(game, 0, baseOffset, 73, 24596, 12368, 32, 217, 16);
				currentFrame.height = 368;
				currentFrame.width = 0;
				break;
			}
		case 368:
			if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
				hoverIndex = 0;
				popCard();
				currentFrame.height = 369;
				currentFrame.width = 0;
				break;
			}
			if(dragX2[0] > 0 && dragX2[0] < 480 && dragY[0] > 80 && dragY[0] < 200) {
				hoverIndex = 0;
				popCard();
				currentFrame.height = 371;
				currentFrame.width = 0;
			}
			break;
		case 369:
			setSpriteAnimFor(game, 1);
			currentFrame.height = 370;
			currentFrame.width = 0;
			break;
		case 370:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 418;
			currentFrame.width = 0;
			break;
		case 371:
			setSpriteAnimFor(game, 1);
			currentFrame.height = 372;
			currentFrame.width = 0;
			break;
		case 372:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 373;
			currentFrame.width = 0;
			break;
		case 373:
			{
				queueCommand(game, 24576, 24656);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 5, 273, 12289, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 10, 12293, 0, 0, 0);
				currentFrame.values[10] = 0;
				currentFrame.values[11] = -1;
				currentFrame.values[13] = 0;
				// Cap values[12] at 10 so the text id in 375 stays at or below 10*7+6.
				if(currentFrame.values[12] >= 11) {
					currentFrame.values[12] = 10;
				}
				currentFrame.height = 374;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
				break;
			}
		case 374:
			queueCommand(game, 24586, 24596);
			renderer2.clearObjects();
			// The list is rebuilt from an empty renderer2, with one item stored in buttonIds[0].
			buttonIds[0] = renderer2.addObject(100, 0, 280, 320, 3, 0);
			currentFrame.values[11] = -1;
			currentFrame.values[10] = 0;
			currentFrame.height = 375;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		case 375:
			if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
				hoverIndex = 0;
				popCard();
				// At difficulty 0 a valid target ends the list through 380. Other difficulties go
				// through 376.
				if(difficulty == 0) {
					currentFrame.values[14] = 0;
					currentFrame.height = 380;
					currentFrame.width = 0;
					break;
				}
				currentFrame.height = 376;
				currentFrame.width = 0;
				break;
			}
			if(currentFrame.values[11] >= 0) {
				if(difficulty != 0) {
					// up and down arrows scroll the list
					for(int arrow = 0; arrow < 2; arrow++) {
						// The up arrow covers y 24..64 and the down arrow y 280..320, both at x
						// 200..280. A press moves the list by one item at most.
						if(touchX[0] > 200 && touchX[0] < 280 && touchY[0] > arrow * 256 + 24 && touchY[0] < arrow * 256 + 64
								&& touchDown[0] != 0) {
							if(arrow == 0) {
								// values[10] is the top visible item, kept within 0..3. Four rows
								// over seven items means top 3 shows items 3..6.
								if(currentFrame.values[10] > 0) {
									currentFrame.values[10]--;
								}
								break;
							}
							if(currentFrame.values[10] < 3) {
								currentFrame.values[10]++;
							}
							break;
						}
					}
				} else if(touchX[0] > 0 && touchDown[0] != 0) {
					currentFrame.values[14] = 0;
					currentFrame.height = 380;
					currentFrame.width = 0;
				}
			}
			// values[11] holds the top index last drawn. Case 374 sets it to -1 so the first pass
			// always draws the list.
			if(currentFrame.values[10] != currentFrame.values[11]) {
				currentFrame.values[11] = currentFrame.values[10];
				queueCommand(game, 24596, 24596);
				clearSlot(0);
				if(currentFrame.values[10] != 0) {
					addSpriteBasic(game, 24596, 0, 270, 12348, 0, 240, 30);
				}
				if(currentFrame.values[10] != 3) {
					addSpriteBasic(game, 24596, 0, 271, 12348, 0, 240, 276);
				}
				for(int row = 0; row < 4; row++) {
					int item = currentFrame.values[10] + row;
					// Near the bottom of the list fewer than four rows are drawn, because item 6
					// is the last.
					if(item >= 7) {
						break;
					}
					int required = requiredLevel(item);
					if(difficulty == 0) {
						if(currentFrame.values[12] >= required) {
							addSpriteBasic(game, 24596, 5, item + 281, 12341, 0, 32, row * 56 + 92);
						} else if(counts2[row] > 0) {
							addSpriteBasic(game, 24596, 5, item + 301, 12341, 0, 32, row * 56 + 92);
						} else {
							addSpriteBasic(game, 24596, 5, item + 291, 12341, 0, 32, row * 56 + 92);
						}
						if(counts2[row] > 0) {
							addSpriteBasic(game, 24596, 0, 268, 12338, 0, 0, row * 56 + 68);
						} else {
							addSpriteBasic(game, 24596, 0, 267, 12338, 0, 0, row * 56 + 68);
						}
					} else {
						if(currentFrame.values[12] >= required) {
							addSpriteBasic(game, 24596, 5, item + 281, 12341, 0, 32, row * 56 + 92);
						} else {
							addSpriteBasic(game, 24596, 5, item + 291, 12341, 0, 32, row * 56 + 92);
						}
						addSpriteBasic(game, 24596, 0, 267, 12338, 0, 0, row * 56 + 68);
					}
					// The text id is values[12]*7 plus the item index, e.g. values[12]=10 with
					// item 2 gives 72. Case 373 caps values[12] at 10 for this reason.
					drawTextLine(game, 0, cellCodes[baseOffset * 3 + 2], currentFrame.values[12] * 7 + (currentFrame.values[10] + row), 24596, 12339, 80, row * 56 + 76,
							16);
				}
			}
			break;
		case 376:
			setSpriteAnimFor(game, 1);
			currentFrame.height = 377;
			currentFrame.width = 0;
			break;
		case 377:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 1115;
			currentFrame.width = 0;
			break;
		case 378:
			setSpriteAnimFor(game, 1);
			currentFrame.height = 379;
			currentFrame.width = 0;
			break;
		case 379:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			currentFrame.height = 322;
			currentFrame.width = 0;
			break;
		case 380:
			setSpriteAnimFor(game, 1);
			currentFrame.height = 381;
			currentFrame.width = 0;
			break;
		case 381:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 24586, 24596);
			currentFrame.height = 382;
			currentFrame.width = 0;
			dispatchKind(game, currentFrame.height);
			break;
		case 382:
			currentFrame.values[10] = pendingAction;
			if(gameMode == 8) {
				setSpriteAnimFor(game, 1);
				currentFrame.height = 383;
				currentFrame.width = 0;
				break;
			}
			setSpriteAnimFor(game, 1);
			currentFrame.height = 351;
			currentFrame.width = 0;
			break;
		case 383:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 786;
			currentFrame.width = 0;
			break;
		case 384:
			{
				queueCommand(game, 24576, 24616);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 10, 12298, 0, 0, 0);
				addSpriteBasic(game, 24576, 1, 50, 12293, 0, 0, 0);
				addSpriteBasic(game, 24576, 1, 52, 12291, 0, 128, 64);
				addSpriteBasic(game, 24576, 1, 54, 12291, 0, 128, 101);
				addSpriteBasic(game, 24576, 1, 56, 12291, 0, 128, 138);
				addSpriteBasic(game, 24576, 0, 90, 12293, 0, 8, 200);
				clearSlot(0);
				drawFrameSized(game, 0, baseOffset, 9, 24576, 12294, 80, 216, 16);
				currentFrame.values[14] = -1;
				currentFrame.height = 385;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
				break;
			}
		case 385:
			{
				if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
					hoverIndex = 0;
					popCard();
					currentFrame.height = 260;
					currentFrame.width = 0;
					break;
				}
				int row = 0;
				while(row < 3) {
					// Three rows 37 apart from y 64, with x inside 128..352. The row touched also
					// becomes bankIndex.
					if(touchX[0] <= 128 || touchX[0] >= 352 || touchY[0] <= row * 37 + 64 || touchY[0] >= row * 37 + 101
							|| touchDown[0] == 0) {
						row++;
						continue;
					}
					hoverIndex = 0;
					popCard();
					currentFrame.values[14] = row;
					bankIndex = row;
					currentFrame.height = 386;
					currentFrame.width = 0;
					break;
				}
				// While a row is selected, its highlight is re-added on every dispatch. It is kept
				// in animSlots[0], which case 386 polls for flag bit 2.
				if(currentFrame.values[14] >= 0) {
					queueCommand(game, 24578, 24578);
					animSlots[0] = addSpriteBasic(game, 24578, 1, (currentFrame.values[14] << 1) + 53, 12293, 0, 128, currentFrame.values[14] * 37 + 64);
				}
				break;
			}
		case 386:
			if((animSlots[0].payload.status & 2) != 0) {
				queueCommand(game, 24578, 24578);
				currentFrame.height = 387;
				currentFrame.width = 0;
			}
			break;
		case 387:
			setSpriteAnimFor(game, 1);
			currentFrame.height = 388;
			currentFrame.width = 0;
			break;
		case 388:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 284;
			currentFrame.width = 0;
			break;
		case 389:
			for(int i = 1; i < 31; i++) {
				menuParams[i] = -1;
			}
			menuParams[3] = hpTargets[activeSide];
			actionPoints[3] = 251;
			updateSlots(game, true);
			// Tests the first entry of this bank's unit list, taken from layer activeSide+3, table
			// 41, row bankIndex. The list is only shown when this bankLow has reached bestDepth
			// and the list is not empty.
			if(bankLow >= bestDepth && layers[activeSide + 3].header[layers[activeSide + 3].offsets[41] + bankIndex * layers[activeSide + 3].lengths[41] + 0] != 0) {
				currentFrame.values[10] = 0;
				currentFrame.values[11] = 0;
				currentFrame.height = 390;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
				break;
			}
			currentFrame.height = 400;
			currentFrame.width = 0;
			break;
		case 390:
			{
				// List entries are stored as unit id plus one, so a 0 entry ends the list and
				// gives -1. values[10] walks the entries one per dispatch. values[11] becomes 1
				// once any unit has been shown.
				int unitId = layers[activeSide + 3].header[layers[activeSide + 3].offsets[41] + bankIndex * layers[activeSide + 3].lengths[41] + currentFrame.values[10]] - 1;
				if(unitId < 0) {
					if(getCount() != 0) {
						// The sprite animation is only started if at least one unit was shown
						// before the list ended.
						if(currentFrame.values[11] != 0) {
							setSpriteAnimFor(game, 1);
						}
						currentFrame.height = 399;
						currentFrame.width = 0;
					} else {
						queueCommand(game, 8193, 65535);
						addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
						addSpriteBasic(game, 24576, 0, 89, 12303, 0, 8, 200);
						currentFrame.height = 396;
						currentFrame.width = 0;
					}
				} else if(unitStatus(unitId) != 0) {
					saveGame(game);
					for(int i = 1; i < 31; i++) {
						menuParams[i] = -1;
					}
					menuParams[3] = hpTargets[activeSide];
					actionPoints[3] = 251;
					menuParams[4] = unitId;
					actionPoints[4] = 251;
					menuParams[7] = unitId;
					updateSlots(game, true);
					// Only the first unit shown goes through 391 to build the background. Later
					// units go straight to 393.
					if(currentFrame.values[11] == 0) {
						currentFrame.height = 391;
						currentFrame.width = 0;
					} else {
						currentFrame.height = 393;
						currentFrame.width = 0;
					}
					currentFrame.values[11] = 1;
				}
				currentFrame.values[10]++;
				break;
			}
		case 391:
			{
				queueCommand(game, 8193, 65535);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 89, 12303, 0, 8, 200);
				currentFrame.height = 392;
				currentFrame.width = 0;
				break;
			}
		case 392:
			pushSegment(10, 393);
			break;
		case 393:
			{
				queueCommand(game, 24586, 24586);
				spawnUnit(game, 0, 1, cellIds2[baseOffset], 1, 24586, 12308, 32, 217, 16);
				addSpriteBasic(game, 24586, 7, 14, 12298, 0, 0, 0);
				currentFrame.height = 394;
				currentFrame.width = 0;
				break;
			}
		case 394:
			pushSegment(10, 395);
			break;
		case 395:
			if(touchX[0] > 0) {
				queueCommand(game, 24586, 24586);
				currentFrame.height = 390;
				currentFrame.width = 0;
			}
			break;
		case 396:
			queueCommand(game, 24586, 24586);
			drawFrameSized(game, 0, baseOffset, 258, 24586, 12308, 32, 217, 16);
			currentFrame.height = 397;
			currentFrame.width = 0;
			break;
		case 397:
			pushSegment(20, 398);
			break;
		case 398:
			if(touchX[0] > 0) {
				setSpriteAnimFor(game, 1);
				queueCommand(game, 24586, 24586);
				currentFrame.height = 399;
				currentFrame.width = 0;
			}
			break;
		case 399:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 400;
			currentFrame.width = 0;
			break;
		case 400:
			{
				// With getCount() at 0 below bankLow 7, the save and the 120-tick screen of
				// 400/401 are skipped.
				if(getCount() == 0 && bankLow < 7) {
					currentFrame.height = 407;
					currentFrame.width = 0;
					break;
				}
				ensureReady(game);
				saveGame(game);
				queueCommand(game, 8193, 65535);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 266, 12289, 0, 0, 0);
				drawFrameSized(game, 0, baseOffset, 259, 24577, 12293, 144, 139, 16);
				currentFrame.height = 401;
				currentFrame.width = 0;
				break;
			}
		case 401:
			pushSegment(120, 407);
			break;
		case 402:
			{
				queueCommand(game, 24576, 24616);
				for(int i = 1; i < 31; i++) {
					menuParams[i] = -1;
				}
				menuParams[5] = 1;
				updateSlots(game, true);
				updateMode(game, 25);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 274, 12291, 0, 0, 0);
				drawFrameSized(game, 0, baseOffset, 257, 24596, 12373, 62, 112, 16);
				drawFrameSized(game, 0, baseOffset, 11, 24596, 12373, 98, 236, 16);
				drawFrameSized(game, 0, baseOffset, 12, 24596, 12373, 340, 236, 16);
				currentFrame.values[14] = -1;
				currentFrame.height = 403;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
				break;
			}
		case 403:
			{
				int left = 306;
				int button = 0;
				while(button < 2) {
					// Button 0 is checked first at x 307..425. After a miss, left becomes 60 and
					// button 1 covers x 61..179. Both use y 221..269.
					if(touchX[0] <= left || touchX[0] >= left + 120 || touchY[0] <= 220 || touchY[0] >= 270 || touchDown[0] == 0) {
						left = 60;
						button++;
						continue;
					}
					hoverIndex = 0;
					popCard();
					currentFrame.values[14] = button;
					currentFrame.height = 404;
					currentFrame.width = 0;
					break;
				}
				if(currentFrame.values[14] >= 0) {
					queueCommand(game, 24676, 24676);
					addSpriteBasic(game, 24676, 0, currentFrame.values[14] + 255, 12341, 0, 0, 0);
				}
				break;
			}
		case 404:
			pushSegment(45, 405);
			break;
		case 405:
			queueCommand(game, 24676, 24696);
			// Button 0 goes to the score table, resetting progress first when getCount() is 0.
			// Button 1 goes to 406.
			if(currentFrame.values[14] == 0) {
				if(getCount() == 0) {
					resetProgress(game);
				}
				currentFrame.height = 411;
				currentFrame.width = 0;
				break;
			}
			currentFrame.height = 406;
			currentFrame.width = 0;
			setSpriteAnimFor(game, 1);
			break;
		case 406:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			if(getCount() == 0) {
				resetProgress(game);
			} else {
				// On this path progress is restored and bankLow steps back one, so the same bank
				// is played again.
				restoreProgress(game);
				bankLow--;
			}
			// Time, both bank addresses, input counts and the frame counter all restart before
			// entering 712.
			timeLimit = 0;
			bankAddrs[0] = 0;
			bankAddrs[1] = 0;
			inputCounts[0] = 0;
			inputCounts[1] = 0;
			frameCounter = 0;
			currentFrame.height = 712;
			currentFrame.width = 0;
			break;
		case 407:
			{
				queueCommand(game, 24576, 24616);
				if(getCount() == 0) {
					currentFrame.height = 260;
					currentFrame.width = 0;
					break;
				}
				for(int i = 1; i < 31; i++) {
					menuParams[i] = -1;
				}
				menuParams[5] = 1;
				updateSlots(game, true);
				updateMode(game, 25);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24577, 5, 90, 12293, 0, 0, 0);
				currentFrame.height = 408;
				currentFrame.width = 0;
				break;
			}
		case 408:
			pushSegment(10, 409);
			break;
		case 409:
			// This moves on with either a valid target or any touch with positive x, even without
			// touchDown.
			if(!isValidTarget(touchX[0], touchY[0], touchDown[0]) && touchX[0] <= 0) {
				break;
			}
			setSpriteAnimFor(game, 1);
			currentFrame.height = 410;
			currentFrame.width = 0;
			break;
		case 410:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			currentFrame.height = 260;
			currentFrame.width = 0;
			break;
		case 411:
			if(getCount() == 0) {
				currentFrame.height = 389;
				currentFrame.width = 0;
				break;
			}
			// score table: 7 records of 6 bytes starting at offset 11820
			currentFrame.values[17] = -1;
			for(int rank = 0; rank < 7; rank++) {
				int record = rank * 6 + 11820;
				// Scores are stored as 3 big-endian bytes, e.g. 0x01,0x02,0x03 gives 66051. The
				// first rank whose stored score is not above the current one takes the new entry,
				// so on a tie the new score goes above the older equal one. If every stored score
				// is higher, values[17] stays -1 and nothing is written.
				if(((saveData[record + 0] & 0xff) << 16) + ((saveData[record + 1] & 0xff) << 8) + (saveData[record + 2] & 0xff) <= bankAddrs[activeSide]) {
					currentFrame.values[17] = rank;
					break;
				}
			}
			if(currentFrame.values[17] >= 0) {
				// Shift records down one place, from rank 5 towards the insertion rank. Going
				// bottom-up means each record is copied before it is overwritten. The old rank 6
				// record is dropped. Example: inserting at rank 2 copies 5→6, 4→5, 3→4 and 2→3.
				for(int rank = 5; rank >= currentFrame.values[17]; rank--) {
					int from = rank * 6 + 11820;
					int to = (rank + 1) * 6 + 11820;
					saveData[to + 0] = saveData[from + 0];
					saveData[to + 1] = saveData[from + 1];
					saveData[to + 2] = saveData[from + 2];
					saveData[to + 3] = saveData[from + 3];
					saveData[to + 4] = saveData[from + 4];
					saveData[to + 5] = saveData[from + 5];
				}
				int record = currentFrame.values[17] * 6 + 11820;
				// Only the low 24 bits of the score are kept, so scores above 16777215 wrap.
				saveData[record + 0] = (byte) (bankAddrs[activeSide] >> 16);
				saveData[record + 1] = (byte) (bankAddrs[activeSide] >> 8);
				saveData[record + 2] = (byte) (bankAddrs[activeSide] & 0xff);
				// Byte 3 is a rank, byte 4 the bankLow reached and byte 5 the hpTargets value.
				// Each is cut to one byte.
				saveData[record + 3] = (byte) rankFor(hpTargets[activeSide]);
				saveData[record + 4] = (byte) bankLow;
				saveData[record + 5] = (byte) hpTargets[activeSide];
				currentFrame.height = 412;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
				break;
			}
			currentFrame.height = 389;
			currentFrame.width = 0;
			break;
		case 412:
			{
				queueCommand(game, 24576, 24616);
				for(int i = 1; i < 31; i++) {
					menuParams[i] = -1;
				}
				for(int rank = 0; rank < 7; rank++) {
					// Java bytes are signed, so a stored value above 127 reaches menuParams as a
					// negative number.
					byte portrait = saveData[rank * 6 + 11820 + 5];
					menuParams[rank + 6] = portrait;
				}
				menuParams[5] = 1;
				updateSlots(game, true);
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 5, 60, 12293, 0, 0, 0);
				if(gameMode == 5) {
					currentFrame.values[17] = -1;
					addSpriteBasic(game, 24576, 0, 10, 12294, 0, 0, 0);
				} else {
					addSpriteBasic(game, 24576, 0, 36, 12294, 0, 400, 23);
				}
				currentFrame.height = 413;
				currentFrame.width = 0;
				break;
			}
		case 413:
			// Row start offsets are 48 apart and every row moves 24 per frame. Rank 6 (values[16])
			// starts at 480 and is in place after 20 frames. Rank 0 (values[10]) starts at 768 and
			// needs 32 frames.
			currentFrame.values[16] = 480;
			currentFrame.values[15] = 528;
			currentFrame.values[14] = 576;
			currentFrame.values[13] = 624;
			currentFrame.values[12] = 672;
			currentFrame.values[11] = 720;
			currentFrame.values[10] = 768;
			currentFrame.height = 414;
			currentFrame.width = 0;
			break;
		case 414:
			{
				// slide the rows in from the right
				for(int rank = 0; rank < 7; rank++) {
					currentFrame.values[rank + 10] -= 24;
					if(currentFrame.values[rank + 10] <= 0) {
						currentFrame.values[rank + 10] = 0;
					}
				}
				// values[10] starts furthest out, so once it reaches 0 every row has arrived.
				if(currentFrame.values[10] <= 0) {
					currentFrame.height = 415;
					currentFrame.width = 0;
				}
				queueCommand(game, 24596, 24596);
				int y = 46;
				for(int rank = 0; rank < 7; rank++) {
					int record = rank * 6 + 11820;
					byte high = saveData[record + 0];
					byte mid = saveData[record + 1];
					byte low = saveData[record + 2];
					// values[17] is the rank just inserted. Case 412 clears it in gameMode 5, so
					// no row is highlighted there.
					if(currentFrame.values[17] == rank) {
						addSpriteBasic(game, 24596, 5, rank + 71, 12338, 0, currentFrame.values[rank + 10], y);
					} else {
						addSpriteBasic(game, 24596, 5, rank + 61, 12338, 0, currentFrame.values[rank + 10], y);
					}
					addSpriteBasic(game, 24596, rank + 6, cardIds[baseOffset + 8], 12339, 0, currentFrame.values[rank + 10], y);
					addRectFull(game, 24596, currentFrame.values[rank + 10] + 360, y + 7,
							((high & 0xff) << 16) + ((mid & 0xff) << 8) + (low & 0xff), 7, 14, 100, 12339, 0, 0, 0);
					y += 37;
				}
				break;
			}
		case 415:
			pushSegment(10, 416);
			break;
		case 416:
			if(!isValidTarget(touchX[0], touchY[0], touchDown[0]) && touchX[0] <= 0) {
				break;
			}
			setSpriteAnimFor(game, 1);
			currentFrame.height = 417;
			currentFrame.width = 0;
			break;
		case 417:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			if(gameMode == 5) {
				currentFrame.height = 260;
				currentFrame.width = 0;
				break;
			}
			currentFrame.height = 389;
			currentFrame.width = 0;
			break;
		case 418:
			{
				queueCommand(game, 8193, 65535);
				for(int i = 1; i < 31; i++) {
					menuParams[i] = -1;
				}
				menuParams[5] = 1;
				updateSlots(game, true);
				currentFrame.values[14] = -1;
				addSpriteBasic(game, 24576, 0, 12, 12288, 0, 0, 0);
				addSpriteBasic(game, 24576, 5, 260, 12290, 0, 0, 0);
				addSpriteBasic(game, 24576, 0, 10, 12293, 0, 0, 0);
				addSpriteBasic(game, 24586, 5, 261, 12291, 0, 144, 48);
				addSpriteBasic(game, 24586, 5, 263, 12291, 0, 144, 96);
				addSpriteBasic(game, 24586, 5, 265, 12291, 0, 144, 144);
				addSpriteBasic(game, 24586, 5, 267, 12291, 0, 144, 192);
				addSpriteBasic(game, 24586, 5, 278, 12291, 0, 144, 240);
				currentFrame.height = 419;
				currentFrame.width = 0;
				dispatchKind(game, currentFrame.height);
				break;
			}
		case 419:
			pushSegment(10, 420);
			break;
		case 420:
			queueCommand(game, 24606, 24606);
			currentFrame.height = 421;
			currentFrame.width = 0;
			break;
		case 421:
			{
				if(isValidTarget(touchX[0], touchY[0], touchDown[0])) {
					hoverIndex = 0;
					popCard();
					setSpriteAnimFor(game, 1);
					currentFrame.height = 425;
					currentFrame.width = 0;
					break;
				}
				int top = 48;
				int row = 0;
				while(row < 5) {
					// Five rows 48 tall from y 48, with x inside 100..400.
					if(touchX[0] <= 100 || touchX[0] >= 400 || touchY[0] <= top || touchY[0] >= top + 48 || touchDown[0] == 0) {
						top += 48;
						row++;
						continue;
					}
					hoverIndex = 0;
					popCard();
					currentFrame.values[14] = row;
					currentFrame.height = 422;
					currentFrame.width = 0;
					break;
				}
				if(currentFrame.values[14] >= 0) {
					queueCommand(game, 24596, 24596);
					// Rows 0..3 use highlight id 262 + 2*row. Row 4 uses 279, paired with the 278
					// drawn in case 418.
					if(currentFrame.values[14] != 4) {
						addSpriteBasic(game, 24596, 5, (currentFrame.values[14] << 1) + 262, 12293, 0, 144, currentFrame.values[14] * 48 + 48);
						break;
					}
					addSpriteBasic(game, 24596, 5, 279, 12293, 0, 144, currentFrame.values[14] * 48 + 48);
				}
				break;
			}
		case 422:
			pushSegment(45, 423);
			break;
		case 423:
			setSpriteAnimFor(game, 1);
			currentFrame.height = 424;
			currentFrame.width = 0;
			break;
		case 424:
			if(touchState != 255 && touchState != 0) {
				break;
			}
			queueCommand(game, 8193, 65535);
			// Row 1 sets difficulty 0, rows 2 and 4 set difficulty 1 and row 3 sets difficulty 2.
			// Row 0 leaves difficulty unchanged and sets entryMode.
			switch(currentFrame.values[14]) {
			case 0:
				currentFrame.height = 1003;
				currentFrame.width = 0;
				entryMode = 1;
				break;
			case 1:
				difficulty = 0;
				prepareNewGame(game);
				currentFrame.height = 1101;
				currentFrame.width = 0;
				break;
			case 2:
				difficulty = 1;
				cursor = 0;
				currentFrame.height = 1115;
				currentFrame.width = 0;
				break;
			case 3:
				difficulty = 2;
				currentFrame.height = 126;
				currentFrame.width = 0;
				break;
			case 4:
				difficulty = 1;
				currentFrame.height = 1054;
				currentFrame.width = 0;
				break;
			default:
				break;
			}
			// Clear the selection after every choice so case 421 starts with no highlight.
			currentFrame.values[14] = -1;
			break;
		case 425:
			{
				if(touchState != 255 && touchState != 0) {
					break;
				}
				queueCommand(game, 8192, 65535);
				allocateSprite(260, 8192);
				updateMode(game, 0);
				break;
			}
		default:
			break;
		}
	}

	int getSlotByte(int slot) {
		// Slot records are 100 bytes apart starting at offset 30, and this reads byte 3 of one.
		// Example: slot 2 reads offset 233.
		return saveData[slot * 100 + 30 + 3] & 0xff;
	}

	public void initSounds(AppState game) {
		for(int i = 0; i < 5; i++) {
			// The first five actionQueue entries are set to -1 before sounds load.
			actionQueue[i] = -1;
		}
		frameCount = 0;
		SoundEffects.getInstance().release();
		// Loads the 19 effects named from "se_" and the index 0 through 18.
		for(int i = 0; i < 19; i++) {
			SoundEffects.getInstance().loadEffect(game.context, "se_" + AssetUtil.zeroPad(2, i));
		}
	}
}
