package app.battle;

public abstract class SceneRenderer {
	static byte[] byteBuffer;
	static byte[] saveData;
	static boolean hasSave;

	public TouchTracker renderer2;
	PacLoader dataTable;
	PacLoader[] layers;
	DateWindow[] buttons;
	int entryCount;
	short[] shortBuffer;

	static UnitState activeSprite;

	static PackEntry currentFrame;
	static PackEntry[] spriteSlots;
	static PackEntry[] effectSlots;
	static int gameTurn;
	static int frameCounter;
	static int frameCount;
	static int elapsed;
	static int timer;
	static long[] longScratch;
	static int delay;
	static int zoneIndex;
	static int visibleCount;

	static int[][] counts;
	static boolean comboPending;
	static byte[] bonusBytes;
	static int[] bonusDamage;
	static int[][] coefsO;
	static int[][] coefsR;

	int[] baseIndices;

	static int pageIndex;
	int[] offsets2;
	static int colIndex;

	static int[] actionQueue; // sound ids, played one per call to tickQueue

	static int gameMode;
	static int[] slotLevels;
	static int[] baseLimits;
	static int[] enemyCounts;
	static boolean[] exhausted;
	static int[] armyCount;
	static int activeCount;

	static int[] attackLevels;
	static int[] actionPoints;
	static int[] menuParams;
	static int[] airTime;
	static int[] changedValues;
	static int autoFill;
	static int counter;
	static int hoverIndex;
	static byte[] iconBytes;
	static int[] bankAddrs;
	static int[] appliedValues;
	static boolean errorFlag;
	static int[] activeFlags;
	static byte[] moveBuffer;
	static boolean attackPending;
	static int[] readyCount;

	/**
	 * Rebuilds the current frame's node tree for the given layer and frame. A repeat call with the
	 * same pair returns early, so the existing children are kept.
	 */
	final void loadUnitSlots(AppState app, int paramInt1, int paramInt2) {
		if (currentFrame.payload == null) {
			currentFrame.payload = obtainNode();
			if (currentFrame.payload == null)
				return;
			activeSprite = currentFrame.payload;
		}
		if (currentFrame.payload.kind == paramInt2 && currentFrame.payload.spriteId == paramInt1)
			return;
		for (int i = 0; i < 13; i++) {
			if (currentFrame.payload.children[i] != null) {
				removeNode(app, currentFrame.payload.children[i]);
				currentFrame.payload.children[i] = null;
			}
		}
		currentFrame.payload.childCount = 0;
		currentFrame.payload.kind = paramInt2;
		currentFrame.payload.spriteId = paramInt1;
		currentFrame.payload.dataOffset = 0;

		currentFrame.payload.targetId = -1;
		currentFrame.payload.waitCount = 0;
		// Each frame owns a band of 13 depth values starting at offsetX * 13. The parent takes the
		// top one and child j takes the value 2 + j below the band end. With offsetX 2, the parent
		// is 38, child 0 is 37 and child 1 is 36.
		currentFrame.payload.layer = currentFrame.offsetX * 13 + 13 - 1;
		// When any of bits 12 to 19 of the layer value are set, the node is reset here but gets no
		// sprite data from a layer.
		if ((0xFF000 & paramInt1) != 0)
			return;
		if (layers[paramInt1].getBlock(3) == null)
			return;
		// Block 3 starts with three little-endian 16-bit fields: bytes 2-3 hold the frame count,
		// bytes 4-5 the offset of the frame index table, and bytes 6-7 the base of the record
		// area.
		short s1 = (short) ((layers[paramInt1].getBlock(3)[3] & 0xFF) << 8 | layers[paramInt1].getBlock(3)[2] & 0xFF);
		if (paramInt2 >= s1)
			return;
		short s2 = (short) ((layers[paramInt1].getBlock(3)[5] & 0xFF) << 8 | layers[paramInt1].getBlock(3)[4] & 0xFF);
		short s3 = (short) ((layers[paramInt1].getBlock(3)[7] & 0xFF) << 8 | layers[paramInt1].getBlock(3)[6] & 0xFF);
		// The index entry for the frame gives the record position as base + entry * 4; -1 means
		// the frame has no record. For example, entry 5 with base 100 puts the record at 120.
		short s4 = (short) ((layers[paramInt1].getBlock(3)[2 * paramInt2 + s2 + 1] & 0xFF) << 8 | layers[paramInt1]
				.getBlock(3)[2 * paramInt2 + s2 + 0] & 0xFF);
		if (s4 == -1)
			return;
		// Record layout: a flag byte, then a sprite byte, then an offset byte if flag 0x4 is set,
		// then a child count if flag 0x2 is set, followed by six bytes per child.
		byte b = layers[paramInt1].getBlock(3)[(s4 << 2) + s3];
		currentFrame.payload.frameCount = layers[paramInt1].getBlock(3)[(s4 << 2) + s3 + 1] & 0xFF;
		currentFrame.payload.frame = 0;
		currentFrame.payload.status = 0;
		currentFrame.payload.waitCount = 0;
		currentFrame.start = 0;
		currentFrame.payload.flags &= 0xFFFFFFBF;
		int i = 2;
		if ((b & 0x4) != 0)
			currentFrame.payload.offset = layers[paramInt1].getBlock(3)[(s4 << 2) + s3 + i++];
		else
			currentFrame.payload.offset = 0;
		if ((b & 0x2) != 0) {
			currentFrame.payload.childCount = layers[paramInt1].getBlock(3)[(s4 << 2) + s3 + i++] & 0xFF;
			// All children are taken from the pool before any is filled. If the pool runs dry, the
			// method returns before cursor is set past the record.
			for (int j = currentFrame.payload.childCount - 1; j >= 0; j--) {
				currentFrame.payload.children[j] = obtainNode();
				if (currentFrame.payload.children[j] == null)
					return;
			}
			for (int j = 0; j < currentFrame.payload.childCount; j++) {
				short s7 = (short) ((layers[paramInt1].getBlock(3)[(s4 << 2) + s3 + i + 1] & 0xFF) << 8
						| layers[paramInt1].getBlock(3)[(s4 << 2) + s3 + i] & 0xFF);
				i += 2;
				short s8 = (short) ((layers[paramInt1].getBlock(3)[(s4 << 2) + s3 + i + 1] & 0xFF) << 8
						| layers[paramInt1].getBlock(3)[(s4 << 2) + s3 + i] & 0xFF);
				i += 2;
				currentFrame.payload.childFlags[j] = (short) ((layers[paramInt1].getBlock(3)[(s4 << 2) + s3 + i + 1]
						& 0xFF) << 8 | layers[paramInt1].getBlock(3)[(s4 << 2) + s3 + i] & 0xFF);
				i += 2;
				// The low 12 bits of a child's flags give its frame. A child whose frame is not
				// below the layer's frame count stays allocated but is not set up.
				if ((currentFrame.payload.childFlags[j] & 0xFFF) < s1) {
					currentFrame.payload.children[j].targetId = -1;
					currentFrame.payload.children[j].kind = currentFrame.payload.childFlags[j] & 0xFFF;
					currentFrame.payload.children[j].spriteId = paramInt1;
					currentFrame.payload.children[j].dataOffset = 0;

					currentFrame.payload.children[j].anchorX = s7;
					currentFrame.payload.children[j].anchorY = s8;
					currentFrame.payload.children[j].parent = currentFrame.payload;
					currentFrame.payload.children[j].layer = currentFrame.offsetX * 13 + 13 - 2 - j;
					short s9 = (short) ((layers[paramInt1]
							.getBlock(3)[2 * currentFrame.payload.children[j].kind + s2 + 1] & 0xFF) << 8
							| layers[paramInt1].getBlock(3)[2 * currentFrame.payload.children[j].kind + s2] & 0xFF);
					if (s9 != -1) {
						byte b2 = layers[paramInt1].getBlock(3)[(s9 << 2) + s3];
						currentFrame.payload.children[j].frameCount = layers[paramInt1].getBlock(3)[(s9 << 2) + s3 + 1]
								& 0xFF;
						int k = 2;
						if ((b2 & 0x4) != 0)
							currentFrame.payload.children[j].offset = layers[paramInt1]
									.getBlock(3)[(s9 << 2) + s3 + k++];
						else
							currentFrame.payload.children[j].offset = 0;
						// This skips the child's own child list so that cursor lands after its
						// header. For flags 0x6 with two entries, k goes from 2 to 3, then to 4,
						// then to 16.
						if ((b2 & 0x2) != 0) {
							int m = layers[paramInt1].getBlock(3)[(s9 << 2) + s3 + k++] & 0xFF;
							k += 6 * m;
						}
						currentFrame.payload.children[j].dataOffset = (s9 << 2) + s3 + k;
						currentFrame.payload.children[j].ownerId = currentFrame.payload.ownerId;
						currentFrame.payload.children[j].flags |= currentFrame.payload.flags;
						currentFrame.payload.children[j].status = 0;
						// Flag 0x8000 marks the child with stateIndex -1. Without it, a child
						// copies the parent's position unless flag 0x1000 is set.
						if ((currentFrame.payload.childFlags[j] & 0x8000) != 0) {
							currentFrame.payload.children[j].status |= 0x8000;
							currentFrame.payload.children[j].frame = -1;
						} else {
							currentFrame.payload.children[j].frame = 0;
							currentFrame.payload.children[j].waitCount = 0;
							if ((currentFrame.payload.childFlags[j] & 0x1000) == 0) {
								currentFrame.payload.children[j].posX = currentFrame.payload.posX;
								currentFrame.payload.children[j].posY = currentFrame.payload.posY;
							}
						}
						if ((currentFrame.payload.childFlags[j] & 0x4000) != 0)
							currentFrame.payload.children[j].status |= 0x2000;

						// posX moves by the remainder of nextRandom by 20, shifted left 16 bits.
						currentFrame.payload.children[j].posX += (int) (nextRandom(
								app) % 20L) << 16;
					}
				}
			}
		}

		// Cursor points at the first byte after the header, including the child entries.
		currentFrame.payload.dataOffset = (s4 << 2) + s3 + i;

	}

	boolean isFlagSet(int paramInt) {
		return (saveData[12529] & 1 << paramInt) != 0;
	}

	boolean isSpriteAnimDone(AppState app) {
		// Handles one slot per call. Once the count reaches 31 the caches are reset and the method
		// reports done. errorFlag is only ever set here, never cleared.
		int i = activeCount++;
		if (i >= 31) {
			resetCaches(app);
			return true;
		}
		offsets2[i] = 0;
		if (changedValues[i] == -1) {
			actionPoints[i] = 0;
		} else if (!layers[i].loadFile(app, buildLabel(baseIndices[i], menuParams[i]), 2, actionPoints[i])) {
			errorFlag = true;
		}
		actionPoints[i] = 0;
		return false;
	}

	int getVisibleCount() {
		return buttons == null ? 0 : entryCount;
	}

	/**
	 * Adds column 0 of table 7 over levels 0 through min(level, 98), then adds field 11 of the
	 * unit's table 3 row. Level 2 adds rows 0, 1 and 2.
	 */
	public int computeUpkeep(int paramInt) {
		int i = baseLimits[paramInt] + bonusDamage[paramInt];
		int j = 0;
		int k = layers[paramInt + 3].header[layers[paramInt + 3].offsets[3] + layers[paramInt + 3].lengths[3] * 0 + 11];
		int m = i < 98 ? i : 98;
		for (int n = 0; n <= m; n++)
			j += layers[paramInt + 3].header[layers[paramInt + 3].offsets[7]
					+ layers[paramInt + 3].lengths[7] * n + 0];
		return k + j;
	}

	int readSlotValue(int paramInt1, int paramInt2) {
		int i = 52; // 30 + 22
		// Each save record is 100 bytes starting at byte 30, and each holds eight little-endian
		// slot values from record byte 22. Record 1, slot 3 reads bytes 158 and 159.
		int j = paramInt1 * 100 + i + (paramInt2 << 1);
		return (saveData[j] & 0xFF) | ((saveData[j + 1] & 0xFF) << 8);
	}

	public int countFilled(AppState app, int paramInt) {
		int i = 0;
		for (int j = 0; j < 8; j++) {
			if (readSlotValue(paramInt, j) != 0)
				i++;
		}
		return i;
	}

	public void tickQueue() {
		// frameCount serves as the queue length. The five entries shift down by one each call and
		// the tail becomes -1. Ids below 80 are effects and the rest are tracks numbered from 80.
		if (frameCount > 0) {
			int i = actionQueue[0];
			for (int j = 0; j < 4; j++)
				actionQueue[j] = actionQueue[j + 1];
			frameCount--;
			actionQueue[4] = -1;
			if (i >= 0)
				if (80 > i) {
					// Effects play at 60 percent of the volume percent kept in save byte 3. A
					// value of 50 gives 0.3 for an effect and 0.5 for a track.
					float f = (float) ((saveData[3] & 0xFF) / 100.0F * 0.6D);
					SoundEffects.getInstance().playEffect(i, f);
				} else {
					SoundEffects.getInstance().playTrack(i - 80, (saveData[3] & 0xFF) / 100.0F);
				}
		}
	}

	public void boostMorale(int paramInt1, int paramInt2) {
		if (activeFlags[paramInt1] == 0)
			return;
		if (autoFill == 0)
			return;
		if (exhausted[paramInt1])
			return;
		// The value is capped at 100 but has no lower bound, so negative amounts can push it below
		// 0.
		airTime[paramInt1] += paramInt2;
		if (airTime[paramInt1] > 100)
			airTime[paramInt1] = 100;
	}

	public void initUnits(AppState app) {
		initBoard(app);
		allocateSprite(630, 12544);
		allocateSprite(519, 12544);
		allocateSprite(28, 12544);
		allocateSprite(30, 12545).values[10] = 9;
		PackEntry entry = allocateSprite(26, 12545);
		entry.values[10] = 299;
		entry.values[11] = 0;
	}

	void finishAction(AppState app, int paramInt) {
		if (activeSprite != null && activeSprite.pendingAction >= 0) {
			// Clearing pendingAction afterwards makes a second call a no-op until a new action is
			// set.
			if (paramInt == 1)
				activeSprite.pendingAction += offsets2[3];
			hoverIndex = activeSprite.pendingAction;

			popCard();
			activeSprite.pendingAction = -1;
		}
	}

	public boolean loadSaveFile(AppState app) {
		loadSave(app);
		return true;
	}

	int flushDisplay() {
		int i = 0;
		GameConfig.getInstance();
		return i;
	}

	/**
	 * The same row sum as computeScore, scaled by 1000, plus 10 times field 14, plus 1000.
	 */
	public int computeCost(int paramInt) {
		int i = baseLimits[paramInt] + bonusDamage[paramInt];
		int j = 0;
		int k = layers[paramInt + 3].header[layers[paramInt + 3].offsets[3] + layers[paramInt + 3].lengths[3] * 0 + 14]
				* 10;
		int m = i < 98 ? i : 98;
		for (int n = 0; n <= m; n++)
			j += layers[paramInt + 3].header[layers[paramInt + 3].offsets[7]
					+ layers[paramInt + 3].lengths[7] * n + 3] * 1000;
		return j + k + 1000;
	}

	public int computeBonus(int paramInt1, int paramInt2) {
		int i = 0;
		short s1 = layers[paramInt1 + 3].header[layers[paramInt1 + 3].offsets[3] + layers[paramInt1 + 3].lengths[3] * 0
				+ 9];
		short s2 = dataTable.header[dataTable.offsets[155] + dataTable.lengths[155] * 0 + 0];
		// Out-of-range army indices return 0 without the 1000 floor. The fields from rows 6 and 12
		// count a thousand times as much as those from rows 50 and 52.
		if (armyCount[paramInt1] > paramInt2) {
			i += (short) ((dataTable.header[dataTable.offsets[coefsO[paramInt1][paramInt2] + 170]
					+ dataTable.lengths[coefsO[paramInt1][paramInt2] + 170] * 50 + coefsR[paramInt1][paramInt2] * 2 + 1]
					& 0xFF) << 8
					| dataTable.header[dataTable.offsets[coefsO[paramInt1][paramInt2] + 170]
							+ dataTable.lengths[coefsO[paramInt1][paramInt2] + 170] * 50 + coefsR[paramInt1][paramInt2] * 2]
							& 0xFF);
			i += (short) ((dataTable.header[dataTable.offsets[coefsO[paramInt1][paramInt2] + 170]
					+ dataTable.lengths[coefsO[paramInt1][paramInt2] + 170] * 6 + coefsR[paramInt1][paramInt2] * 2 + 1]
					& 0xFF) << 8
					| dataTable.header[dataTable.offsets[coefsO[paramInt1][paramInt2] + 170]
							+ dataTable.lengths[coefsO[paramInt1][paramInt2] + 170] * 6 + coefsR[paramInt1][paramInt2] * 2]
							& 0xFF) * 1000;
			i += (short) ((dataTable.header[dataTable.offsets[coefsO[paramInt1][paramInt2] + 170]
					+ dataTable.lengths[coefsO[paramInt1][paramInt2] + 170] * 52 + coefsR[paramInt1][paramInt2] * 2 + 1]
					& 0xFF) << 8
					| dataTable.header[dataTable.offsets[coefsO[paramInt1][paramInt2] + 170]
							+ dataTable.lengths[coefsO[paramInt1][paramInt2] + 170] * 52 + coefsR[paramInt1][paramInt2] * 2]
							& 0xFF);
			i += (short) ((dataTable.header[dataTable.offsets[coefsO[paramInt1][paramInt2] + 170]
					+ dataTable.lengths[coefsO[paramInt1][paramInt2] + 170] * 12 + coefsR[paramInt1][paramInt2] * 2 + 1]
					& 0xFF) << 8
					| dataTable.header[dataTable.offsets[coefsO[paramInt1][paramInt2] + 170]
							+ dataTable.lengths[coefsO[paramInt1][paramInt2] + 170] * 12 + coefsR[paramInt1][paramInt2] * 2]
							& 0xFF) * 1000;
			// A unit whose row-44 value matches field 9 of its layer gets double the table-155
			// bonus here, but only the single bonus in computeRank.
			if (s1 == (short) ((dataTable.header[dataTable.offsets[coefsO[paramInt1][paramInt2] + 170]
					+ dataTable.lengths[coefsO[paramInt1][paramInt2] + 170] * 44 + coefsR[paramInt1][paramInt2] * 2 + 1]
					& 0xFF) << 8
					| dataTable.header[dataTable.offsets[coefsO[paramInt1][paramInt2] + 170]
							+ dataTable.lengths[coefsO[paramInt1][paramInt2] + 170] * 44 + coefsR[paramInt1][paramInt2] * 2]
							& 0xFF))
				i += s2 * 2;
			i = i < 1000 ? 1000 : i;
		}
		return i;
	}

	public int computeRank(AppState app, int paramInt) {
		int i = 0;
		if (getCount() == 0 && gameMode != 8)
			return 0;
		short s1 = layers[paramInt + 3].header[layers[paramInt + 3].offsets[3] + layers[paramInt + 3].lengths[3] * 0
				+ 9];
		short s2 = dataTable.header[dataTable.offsets[155] + dataTable.lengths[155] * 0 + 0];
		for (int j = 0; j < armyCount[paramInt]; j++) {


			i += (short) ((dataTable.header[dataTable.offsets[coefsO[paramInt][j] + 170]
					+ dataTable.lengths[coefsO[paramInt][j] + 170] * 50 + coefsR[paramInt][j] * 2 + 1] & 0xFF) << 8
					| dataTable.header[dataTable.offsets[coefsO[paramInt][j] + 170]
							+ dataTable.lengths[coefsO[paramInt][j] + 170] * 50 + coefsR[paramInt][j] * 2] & 0xFF);
			i += (short) ((dataTable.header[dataTable.offsets[coefsO[paramInt][j] + 170]
					+ dataTable.lengths[coefsO[paramInt][j] + 170] * 6 + coefsR[paramInt][j] * 2 + 1] & 0xFF) << 8
					| dataTable.header[dataTable.offsets[coefsO[paramInt][j] + 170]
							+ dataTable.lengths[coefsO[paramInt][j] + 170] * 6 + coefsR[paramInt][j] * 2] & 0xFF) * 1000;
			if (s1 == (short) ((dataTable.header[dataTable.offsets[coefsO[paramInt][j] + 170]
					+ dataTable.lengths[coefsO[paramInt][j] + 170] * 44 + coefsR[paramInt][j] * 2 + 1] & 0xFF) << 8
					| dataTable.header[dataTable.offsets[coefsO[paramInt][j] + 170]
							+ dataTable.lengths[coefsO[paramInt][j] + 170] * 44 + coefsR[paramInt][j] * 2] & 0xFF))
				i += s2;
		}
		for (int j = 0; j < readyCount[paramInt]; j++) {
			i += calcRewardAt(paramInt, j);
		}
		// Returns the highest rank whose threshold, times 1000, the total reaches. It returns 0 if
		// no threshold is reached.
		for (int k = dataTable.extents[149] - 1; k >= 0; k--)
			if (i >= dataTable.header[dataTable.offsets[149] + dataTable.lengths[149] * k + 0] * 1000)
				return k;
		return 0;
	}

	public void addGold(int paramInt1, int paramInt2) {
		bankAddrs[paramInt1] += paramInt2;
		// Gold is capped at 9999900 but has no lower bound.
		if (bankAddrs[paramInt1] > 9999900)
			bankAddrs[paramInt1] = 9999900;
	}

	public void initBoard(AppState app) {
		queueCommand(app, 12544, 12568);
	}

	public void clearSlotFlags(AppState app, int paramInt) {
		for (int i = 0; i < 8; i++) {
			int j = readSlotValue(paramInt, i);
			// A slot is cleared when the save byte at 11000 plus its stored value is zero.
			if (saveData[j + 11000] == 0)
				writeShort(paramInt, i, 0);
		}
	}

	public int computeScore(int paramInt) {
		int i = baseLimits[paramInt] + bonusDamage[paramInt];
		int j = 0 + layers[paramInt + 3].header[layers[paramInt + 3].offsets[3] + layers[paramInt + 3].lengths[3] * 0
				+ 14];
		int k = i < 98 ? i : 98;
		for (int m = 0; m <= k; m++)
			j += layers[paramInt + 3].header[layers[paramInt + 3].offsets[7] + layers[paramInt + 3].lengths[7] * m + 3];
		return j;
	}

	int chooseMode(AppState app, int paramInt) {
		// Mode 8 gives 2 and mode 2 gives 0. Mode 0 with an empty count and a parameter from 0 to
		// 3 gives 1, and everything else gives 2.
		return gameMode == 8 ? 2 : gameMode == 2 ? 0 : (getCount() == 0) && (gameMode == 0)
				&& ((paramInt == 0) || (paramInt == 1) || (paramInt == 2) || (paramInt == 3)) ? 1 : 2;
	}

	/**
	 * Only these four per-slot arrays are swapped; baseIndices, actionPoints and offsets2 keep
	 * their positions.
	 */
	void swapSlots(int paramInt1, int paramInt2) {
		PacLoader localPacLoader = layers[paramInt1];
		layers[paramInt1] = layers[paramInt2];
		layers[paramInt2] = localPacLoader;
		int i = menuParams[paramInt1];
		menuParams[paramInt1] = menuParams[paramInt2];
		menuParams[paramInt2] = i;
		i = appliedValues[paramInt1];
		appliedValues[paramInt1] = appliedValues[paramInt2];
		appliedValues[paramInt2] = i;
		i = changedValues[paramInt1];
		changedValues[paramInt1] = changedValues[paramInt2];
		changedValues[paramInt2] = i;
	}

	void applyDefaults(AppState app) {
		// Only the first 13 rows of table 158 are applied. Column 0 selects the save record, and
		// byte 85 is set only when column 1 is nonzero.
		for (int i = 0; i < dataTable.extents[158]; i++)
			if (i < 13) {
				int j = dataTable.header[dataTable.offsets[158] + dataTable.lengths[158] * i + 0];
				if (dataTable.header[dataTable.offsets[158] + dataTable.lengths[158] * i + 1] != 0)
					saveData[j * 100 + 30 + 85] = 1;
				saveData[j * 100 + 30 + 1] = 1;
			}
		saveGame(app);
	}

	void resetSlot(AppState app, int paramInt) {
		saveData[paramInt * 100 + 30 + 2] = 0;
		saveData[paramInt * 100 + 30 + 3] = 0;
		saveGame(app);
	}
}
