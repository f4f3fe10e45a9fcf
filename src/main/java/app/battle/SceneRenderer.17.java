package app.battle;

/**
 * Most state is static and shared by every instance. Unit records live in data as 90 blocks of 100
 * bytes starting at offset 30, so byte b of unit n is data[30 + n * 100 + b].
 */
public abstract class SceneRenderer {
	public TouchTracker renderer2;
	
	int[] buttonIds;
	
	static PackEntry currentFrame;
	static PackEntry dirtyCell;
	static int visibleCount;
	static int delay;
	static boolean dirtyFlag;
	static int[] attackBonus;
	static int[] readyFlags;
	static boolean[] captured;
	static int[] cooldowns2;
	static int[] cooldowns;
	static int[] baseLimits;
	static int[] bonusDamage;
	static int[] blockTimer;
	static int[] holdTimers;
	static int[] attackTimers;
	static byte[] moveBuffer;
	static byte phase;

	static int xpIndex;
	static int xpCount;
	static int[] animCode;
	static UnitState activeSprite;
	static boolean[] ready;
	static int[] alternateSpeed;
	static int[]	 armyCount;
	static int[]	 enemyCounts;
	static int[][] coefsO;
	static int[][] coefsR;
	static int[][] cityTerrain;
	static int[] posX;
	static int[] posY;
	static int[] bankAddrs;
	
	static int moveCount;
	static int gameMode;
	static boolean clearScreen;
	static boolean resetFlag;
	static boolean actionFlag;
	static boolean animating;
	static int debugMode;
	static int currentLevel;
	static int zoneIndex;
	static int timer;
	static int rowIndex;
	static int colIndex;
	static int pageIndex;
	static int counter;
	static int bgmIndex;

	static PackEntry[] units;
	static int cursor;
	static PackEntry[] cells;
	static int[][] pathIndex;
	static int nodeGroupIndex;
	static int tick;
	static int xOffset;
	static int yOffset;
	static int zOffset;
	
	static byte[] data;
	PacLoader dataTable;
	PacLoader[] layers;
	static int bestDepth;
	static int events;
	static int bankLow;
	static int bankHigh;
	static int bankIndex;
	public int scoreOf(int id) {
		int k;
		int i;
		int result;
		int count = SceneRenderer.baseLimits[id] + SceneRenderer.bonusDamage[id];
		result = layers[id+3].header[layers[id+3].offsets[3]+layers[id+3].lengths[3] * 0 + 8] * 100;

		// The cap is inclusive, so at most 99 rows (0..98) are summed; for example count 120 gives
		// k = 98.
		k = count >= 98?98:count;

		for (i = 0; i <= k; i++) {
			result += layers[id+3].header[layers[id+3].offsets[7]+layers[id+3].lengths[7] * i + 2];
		}

		// A zero score becomes 1, so callers never see 0.
		if (result == 0)
			return 1;

		return result;
	}


	int hasRetreat(AppState context, int unit) {
		return ((getCount() == 0 && unit <= 3) && gameMode != 8) ? 1 : 0;
	}

	void writeCell(int id, int value) {
		// Only the low 8 bits are kept; id 2 writes data[233].
		data[30 + id * 100 + 3] = (byte) (value & 0xFF);
	}

	void collectTargets(AppState context) {
		int i;
		moveCount = 0;
		// In this state the buffer holds the single entry 0.
		if (getCount() == 0 && gameMode != 8) {
			moveBuffer[0] = 0;
			moveCount = 1;
		} else {
			// Each slot is zeroed before the append, so when moveCount equals i the append wins,
			// and slots past the last match end up 0.
			for (i = 0; i < 90; ++i) {
				moveBuffer[i] = 0;
				if (hasCharacterFiles(context, i)) {
					moveBuffer[moveCount] = (byte) i;
					++moveCount;
				}
			}
		}
	}

	void writeStatus(AppState context, int sector) {
		if (getCount() == 0 && gameMode != 8) {
			int i;
			data[12528] = (byte) sector;
			// Only sectors 0..7 fit in this byte; higher bits are lost by the cast.
			data[12529] = (byte) (data[12529] | (1 << sector));

			// Only bankAddrs[0] is written, as three big-endian bytes: 0x123456 gives 0x12, 0x34,
			// 0x56.
			for (i = 0; i < 1; i++) {
				data[12530+i*3] = (byte) (SceneRenderer.bankAddrs[i] >> 16 & 0xff);
				data[12531+i*3] = (byte) (SceneRenderer.bankAddrs[i] >> 8 & 0xff);
				data[12532+i*3] = (byte) (SceneRenderer.bankAddrs[i] & 0xff);
			}
		}
	}

	int combineMasks(int unit) {
		int mask = 0;

		for (int i = 0; i < renderer2.objects.spriteCount; i++) {
			// Negative ids mark empty buttons and add nothing to the mask.
			if (buttonIds[i] >= 0) {
				int entry = buttonIds[i] < 0?0:renderer2.objects.sprites[buttonIds[i]].colors[unit];
				mask |= entry;
			}
		}

		return mask;
	}

	int findFirstTarget(AppState context, int unit) {
		int i;
		int k;
		int result = 0;
		for (i = 0; i < layers[unit+3].lengths[40]; i++) {
			// Row 1 holds 1-based unit ids; the method falls back to 0 when none qualify.
			k = layers[unit+3].header[layers[unit+3].offsets[40]+layers[unit+3].lengths[40] * 1 + i] - 1;
			if (data[k * 100 + 30 + 1] != 0 && hasCharacterFiles(context, k)) {
				result = k;
				break;
			}
		}
		
		return result;
	}

	void writeSlot(int index, int value) {
		data[11400 + index] = (byte) (value & 0xFF);
	}
	public void resetTurn(AppState context) {
		int k;
		int j;
		int entry;
		short slot;
		int i = currentFrame.values[0];
		// The two sides are 0 and 1, so values[0] must be one of those for j to name the opponent.
		j = 1 - i;
		// 4097 clears bits 0 and 12 together.
		units[i].count &= ~4097;
		if (SceneRenderer.blockTimer[i] > 0)
		{
			SceneRenderer.units[j].end *= 2;
			currentFrame.end = 0;
		}

		if (SceneRenderer.posX[i] != SceneRenderer.posX[j])
		{
			// Facing is only touched when the x positions differ, and the flag is set when this
			// side is to the right.
			if (SceneRenderer.posX[i] < SceneRenderer.posX[j])
			{
				activeSprite.flags &= ~16;
			}
			else
				activeSprite.flags |= 16;
		}

		setSelection(context, 150 + i * 4);
		SceneRenderer.readyFlags[i] = 1;
		SceneRenderer.cooldowns2[i] = 10;
		SceneRenderer.cooldowns[i] = 0;
		SceneRenderer.alternateSpeed[i] = 13;

		SceneRenderer.blockTimer[i] = 0;
		SceneRenderer.holdTimers[j] = 0;
		SceneRenderer.captured[i] = false;
		SceneRenderer.attackTimers[i] = 0;
		currentFrame.end = 0;

		k = SceneRenderer.animCode[i];

		// Field 4 holds little-endian 16-bit values, two rows per animation code; the short cast
		// keeps the sign of the high byte.
		SceneRenderer.attackBonus[i] = (short) (layers[i+3].header[layers[i+3].offsets[4]+k*2*layers[i+3].lengths[4] + 0 + 1] << 8 & 0xFF00 | layers[i+3].header[layers[i+3].offsets[4]+k*2*layers[i+3].lengths[4] + 0]);
		slot = (short) (layers[i+3].header[layers[i+3].offsets[4]+k*2*layers[i+3].lengths[4] + 2 + 1] << 8 & 0xFF00 | layers[i+3].header[layers[i+3].offsets[4]+k*2*layers[i+3].lengths[4] + 2]);
		
		if (SceneRenderer.animCode[i] == 14 || SceneRenderer.animCode[i] == 15)
			SceneRenderer.ready[i] = true;

		// This must run before actionCode is cleared below, because the spawn decision reads the
		// previous code.
		if (activeSprite.actionCode >= 40 && activeSprite.actionCode != 89 && activeSprite.actionCode != 80 && activeSprite.actionCode < 93 && slot >= 40 && (SceneRenderer.animCode[i] < 9 || SceneRenderer.animCode[i] > 12)) {
			PackEntry sprite = allocateSprite(965, 13598);
			sprite.values[0] = 8;
			sprite.values[3] = SceneRenderer.posX[i];
			sprite.values[4] = SceneRenderer.posY[i];
			sprite.values[5] = 0;
		}
		
		activeSprite.actionCode = 0;
		loadUnitSlots(context, activeSprite.spriteId, slot);

		// choose the path entry from the vertical distance between both sides
		if (SceneRenderer.posY[i] >= SceneRenderer.posY[j] + 3342336) {
			entry = 17;
		} else if (SceneRenderer.posY[i] <= SceneRenderer.posY[j] - 2424832) {
			entry = 18;
		} else {
			entry = 2;
		}

		SceneRenderer.pathIndex[i][0] = (short) (layers[i+3].header[layers[i+3].offsets[4]+k*2*layers[i+3].lengths[4] + entry * 2 + 1] << 8 & 0xFF00 | layers[i+3].header[layers[i+3].offsets[4]+k*2*layers[i+3].lengths[4] + entry * 2]);
		SceneRenderer.pathIndex[i][1] = (short) (layers[i+3].header[layers[i+3].offsets[4]+k*2*layers[i+3].lengths[4] + 6 + 1] << 8 & 0xFF00 | layers[i+3].header[layers[i+3].offsets[4]+k*2*layers[i+3].lengths[4] + 6]);
	}

	void addPoints(AppState context, int amount) {
		amount += readSavedStep();
		
		if (amount < 0)
			amount = 0;
		
		// Stored little-endian in two bytes; for example 1234 (0x04D2) becomes 0xD2 then 0x04.
		if (amount > 9999)
			amount = 9999;
		
		
		data[12523] = (byte) (amount & 0xFF);
		data[12524] = (byte) (amount >> 8 & 0xFF);
	}

	public int sumValueA(int side) {
		int i;
		int j;
		int sum = 0;

		for (i = 0; i < SceneRenderer.armyCount[side]; i++) {
			j = dataTable.header[dataTable.offsets[50]+SceneRenderer.cityTerrain[side][i] * dataTable.lengths[50] + 0];
			sum += dataTable.header[dataTable.offsets[j]+dataTable.lengths[j] * 3 + 0] * 1000;
		}

		return sum;
	}

	int nextTarget(AppState context, int unit) {
		int result = -1;
		int index;
		if (getCount() != 0) {
			result = findFirstTarget(context, unit);

			// bankHigh persists between calls, so repeated calls keep walking the same row instead
			// of restarting.
			while (bankHigh < layers[unit+3].lengths[40]) {
				index = layers[unit+3].header[layers[unit+3].offsets[40]+layers[unit+3].lengths[40] * 0 + bankHigh];
				bankHigh++;

				// A zero entry ends the row; the value it would name is 1-based, hence the
				// decrement below.
				if ((bankIndex == 0 && bankLow == 6) || index == 0) {
					bestDepth = bankLow;
					return result;
				}

				index--;
				if (data[30 + index * 100 + 1] != 0 && hasCharacterFiles(context, index) && result != index) {
					return index;
				}
			}
			// The row was used up without an end marker or a second valid unit.
			return -1;
		} else {
			bestDepth = 8;
			index = layers[unit+3].header[layers[unit+3].offsets[40]+layers[unit+3].lengths[40] * 3 + bankLow] - 1;
			bankHigh++;

			if (hasCharacterFiles(context, index)) {
				result = index;
			}
		}

		return result;
	}

	void pushSegment(int initialDelay, int endTime) {
		// A zero delay arms the countdown. With initialDelay 3, the next three calls count down,
		// and the one that reaches 0 sets endTime; the call after that arms it again.
		if (currentFrame.width == 0) {
			currentFrame.width = initialDelay;
		} else {
			currentFrame.width--;
			if (currentFrame.width == 0)
				currentFrame.height = endTime;
		}
	}

	public void clearLanes(AppState context) {
		int j;
		int i;
		for (i = 0; i < 90; i++) {
			for (j = 0; j < 8; j++) {
				writeShort(i, j, 0);
			}
		}
	}

	void updateMode(AppState context, int index) {
		// Track numbers are 1-based in the table and kept 0-based here.
		int bgm = dataTable.header[dataTable.offsets[161] + dataTable.lengths[161] * index + 0] - 1;
		int by = dataTable.header[dataTable.offsets[161] + dataTable.lengths[161] * index + 1];

		// Playback is only restarted when the track changes; column 1 decides the flag passed on.
		if (bgmIndex != bgm) {
			if (by == 0) {
				bgmIndex = bgm;
				dirtyFlag = false;
				playBgm(context, dirtyFlag);
			} else {
				bgmIndex = bgm;
				dirtyFlag = true;
				playBgm(context, dirtyFlag);
			}
		}
	}

	public int sumValueB(int side) {
		int i;
		int j;
		int sum = 0;

		for (i = 0; i < SceneRenderer.armyCount[side]; i++) {
			j = dataTable.header[dataTable.offsets[50]+SceneRenderer.cityTerrain[side][i] * dataTable.lengths[50] + 0];
			sum += dataTable.header[dataTable.offsets[j]+dataTable.lengths[j] * 6 + 0] * 1000;
		}

		return sum;
	}

	void setPosition(int x, int y) {
		currentFrame.payload.selectionX = x;
		currentFrame.payload.selectionY = y;

		for (int i = 0; i < currentFrame.payload.childCount; i++) {
			// Children share the parent's selection point; null slots are skipped.
			if (currentFrame.payload.children[i] != null) {
				currentFrame.payload.children[i].selectionX = x;
				currentFrame.payload.children[i].selectionY = y;
			}
		}
	}

	static int[] lineScores;
	public void countLines(AppState context) {
		int i;
		int index;
		lineScores[0] = 0;
		lineScores[1] = 0;
		lineScores[2] = 0;
		lineScores[3] = 0;
		for (i = 1; i < 90; i++) {
			// The entry read here must be 0..3 to fit one of the four counters; index 0 is
			// skipped.
			index = clampIndex(i);
			if (clampIndex(i) >= 0)
				lineScores[(short) ((dataTable.header[dataTable.offsets[170+i]+dataTable.lengths[170+i] * 44 + index * 2 + 1] & 0xFF) << 8 | dataTable.header[dataTable.offsets[170+i]+dataTable.lengths[170+i] * 44 + index * 2] & 0xFF)]++;
		}
	}

	public void dispatchKind(AppState context, int kind) {
		// Ranges are tested in this order. Zero, negatives and kinds above 1122 fall through with
		// no effect.
		if (kind >= 675 && kind <= 730)
			processState(context, kind);
		else if (kind >= 731 && kind <= 795)
			runScript(context, kind);
		else if (kind > 0 && kind <= 24)
			runStep3(context, kind);
		else if (kind >= 25 && kind <= 42)
			runBattleState(context, kind);
		else if (kind >= 796 && kind <= 844)
			runUiState(context, kind);
		else if (kind >= 862 && kind <= 895)
			dispatchState(context, kind);
		else if (kind >= 896 && kind <= 942)
			executeOpcode(context, kind);
		else if (kind >= 943 && kind <= 997)
			handleState(context, kind);
		else if (kind >= 998 && kind <= 1080)
			runState5(context, kind);
		else if (kind >= 1081 && kind <= 1122)
			runState4(context, kind);
		else if (kind >= 43 && kind <= 121)
			applySpriteCommands(context, kind);
		else if (kind >= 427 && kind <= 628)
			runStep2(context, kind);
		else if (kind >= 845 && kind <= 861)
			runStateMachine(context, kind);
		else if (kind >= 184 && kind <= 292)
			runState(context, kind);
		else if (kind >= 122 && kind <= 183)
			; // this range has no handler
		else if (kind >= 293 && kind <= 426)
			dispatch(context, kind);
		else if (kind >= 629 && kind <= 674)
			runState3(context, kind);

		
	}

	public int sumValueC(int side) {
		int i;
		int j;
		int sum = 0;

		for (i = 0; i < SceneRenderer.enemyCounts[side]; i++) {
			sum += (short) ((dataTable.header[dataTable.offsets[SceneRenderer.coefsO[side][i]+170] + dataTable.lengths[SceneRenderer.coefsO[side][i]+170] * 14 + SceneRenderer.coefsR[side][i] * 2 + 1] & 0xFF) << 8 | dataTable.header[dataTable.offsets[SceneRenderer.coefsO[side][i]+170] + dataTable.lengths[SceneRenderer.coefsO[side][i]+170] * 14 + SceneRenderer.coefsR[side][i] * 2] & 0xFF);
		}

		for (i = 0; i < SceneRenderer.armyCount[side]; i++) {
			j = dataTable.header[dataTable.offsets[50] + SceneRenderer.cityTerrain[side][i] * dataTable.lengths[50] + 0];
			sum += dataTable.header[dataTable.offsets[j]+dataTable.lengths[j] * 7 + 0];
		}

		// The 16-bit entries from row 14 are signed, and the total is scaled by 10.
		return sum * 10;
	}

	void clearFlags(AppState context) {
		int i;
		for (i = 0; i < 90; i++) {
			data[30 + i * 100 + 2] = 0;
			data[30 + i * 100 + 3] = 0;
		}

		// Saved after clearing, so the save holds bytes 2 and 3 as 0.
		saveGame(context);
	}

	void setSelection(AppState context, int mode) {
		setNodeGroup(mode, currentFrame.payload);
	}

	public int sumValueD(int side) {
		int i;
		int j;
		int sum = 0;

		for (i = 0; i < SceneRenderer.enemyCounts[side]; i++) {
			sum += (short) ((dataTable.header[dataTable.offsets[SceneRenderer.coefsO[side][i]+170] + dataTable.lengths[SceneRenderer.coefsO[side][i]+170] * 16 + SceneRenderer.coefsR[side][i] * 2 + 1] & 0xFF) << 8 | dataTable.header[dataTable.offsets[SceneRenderer.coefsO[side][i]+170] + dataTable.lengths[SceneRenderer.coefsO[side][i]+170] * 16 + SceneRenderer.coefsR[side][i] * 2] & 0xFF);
		}

		for (i = 0; i < SceneRenderer.armyCount[side]; i++) {
			j = dataTable.header[dataTable.offsets[50] + SceneRenderer.cityTerrain[side][i] * dataTable.lengths[50] + 0];
			sum += dataTable.header[dataTable.offsets[j]+dataTable.lengths[j] * 8 + 0];
		}

		// Same as sumValueC, but with rows 16 and 8 and a scale of 100.
		return sum * 100;
	}

	void applyPlacements(AppState context) {
		for (int i = 0; i < 90; i++)
			data[11000 + i] = 0;
		for (int i = 0; i < dataTable.extents[160]; i++) {
			int a = dataTable.header[dataTable.offsets[160]+dataTable.lengths[160] * i + 0];
			int b = dataTable.header[dataTable.offsets[160]+dataTable.lengths[160] * i + 1];
			addHeat(a, b);
		}
		// Set last, so entry 0 ends as 1 whatever the placements wrote.
		data[11000] = 1;
	}
}
