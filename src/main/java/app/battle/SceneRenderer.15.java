package app.battle;

public abstract class SceneRenderer {
    static int[] slotIds;
    static int lastSelectedIndex;
    static int[] blockedTurns;
    static int[] physAttackValues;
    static int[] frozenTurns;
    static int pendingNodeIdx;
    static int[] dragFramesPerPlayer;
    static byte inMultiplayer;
    /** Head of the command-entry chain. */
    static PackEntry cmdOrigin;
    static byte[] saveData;
    static long[] tickTimes;
    static PackEntry[] allocatedEntries;
    static int[][] pathValues;
    static PackEntry[][] pathEntries;
    static int[] armyCount;
    static int[] auraStackCount;
    static int[] initialReady;
    static int gaugeStep;
    static int[] auraOverlay;
    static int hoverIndex;
    static int mode;
    static int[] physAttackCharge;
    static int[] animCode;
    static int sacrificeCount;
    static int[] actionId;
    static int[] targetSlot;
    static int[] baseLimits;
    static int[] readyFlags;
    static int[] slotStates;
    static int[] prevRewardWait;
    static int sideFlag;
    static int turnStep;
    static int[] attackBonus;
    static int turnTimer;
    static int turnPhase;
    static int sceneState;
    /** Currently selected entry in the command chain. */
    static PackEntry selectedCmd;
    static int[] cameraTarget;
    static int[] cameraCurrent;
    static int currentChoice;
    static int[] cooldownFlags;
    static int[] knightResource;
    static int roundBonus;
    static int[] knightMaxResource;
    static int roundNumber;
    static int levelNumber;
    static int[] hitCount;
    static int region;
    static int[] touchX;
    static int[] touchY;
    static int nodeCursor;
    static int autoFill;
    static int frameCount;
    static PackEntry lastEntry;
    static boolean paused;
    static byte[] tempBuffer;
    static int[] scoreValues;
    static PackEntry[] slotEntries;
    static boolean[] slotActive;
    static int[][] auraOffsets;
    static int[] touchState;
    static int[] sacrificeQueue;
    static int[] condFlags;
    static int drawMode;
    static PackEntry currentFrame;
    static boolean sandboxMode;
    static byte[] textBuffer;
    static int[] bonusDamage;
    static PackEntry[] units;
    static byte[] extraData;
    static boolean[] stunned;
    static int[][] comboCounts;
    static boolean[] dead;
    static boolean hudVisible;
    static boolean[] shielded;
    static int menuIndex;
    static boolean inputLocked;
    static int[] blockCounts;
    static int pageIndex;
    static int[][] cityTerrain;
    static boolean queueEnabled;
    static int roundTimer;
    static int tickCount;
    static int[] chargeValues;
    static int offsetY;
    static boolean autoBattle;
    static int[] opponentDamage;
    static int zoomLevel;
    public OffscreenBuffer renderer;
    GlTexture board;
    /** Main data table. */
    PacLoader dataTable;
    PacLoader[] layers;
    DateWindow[] buttons;
    /** Pool of actor nodes (1200 entries). */
    UnitState[] sprites;
    TextTexture[] effects;
    PacLoader auxTable;
    /** First free node of the actor pool. */
    UnitState freeList;
    UnitState[] nodes;
    int nodeCount;
    /** First node in use; {@code null} when none is. */
    UnitState activeList;
    short[] shortTable;
    byte[][] bufferA;
    PackEntry[] cells;

    /**
     * Reloads the data tables and rebuilds the actor pool, the command entries
     * and the per-battle state for a new match.
     *
     * @return always {@code true}
     */
    public boolean resetBattle(AppState state) {
        loadTables(state);
        nodeCount = 0;
        if (nodes != null) {
            nodes = null;
        }
        if (sprites != null) {
            sprites = null;
        }
        // Dropping both pools first means the old 2400 actors are unreferenced before new ones are
        // allocated. System.gc is only a request.
        System.gc();
        try {
            Thread.sleep(15L);
        } catch (Exception e) {}
        nodes = new UnitState[1200];
        sprites = new UnitState[1200];
        for (int i = 0; i < 1200; i++) {
            sprites[i] = null;
            sprites[i] = new UnitState();
        }
        // Link the pool into a doubly linked free list.
        sprites[0].next = sprites[1];
        sprites[0].prev = null;
        for (int j = 0; j < 13; j++) {
            sprites[0].children[j] = null;
        }
        int k;
        for (k = 1; k < 1199; k++) {
            sprites[k].next = sprites[k + 1];
            sprites[k].prev = sprites[k - 1];
            for (int j = 0; j < 13; j++) {
                sprites[k].children[j] = null;
            }
        }
        // Here k is 1199, the last node, so the free list runs through all 1200 actors.
        sprites[k].next = null;
        sprites[k].prev = sprites[k - 1];
        for (int j = 0; j < 13; j++) {
            sprites[k].children[j] = null;
        }
        freeList = sprites[0];
        activeList = null;
        // slotIds and slotStates must hold at least 31 entries.
        for (int j = 0; j < 31; j++) {
            slotIds[j] = -1;
            slotStates[j] = 0;
        }
        nodeCursor = 0;
        roundNumber = 1;
        levelNumber = 1;
        // The loop creates all 1170 entries. The chain below links cells[1] through cells[1169] in
        // order.
        for (int j = 0; j < 1170; j++) {
            cells[j] = null;
            cells[j] = new PackEntry();
        }
        cmdOrigin = cells[0];
        selectedCmd = cells[1];
        currentFrame = cells[1];
        for (int j = 1; j < 1169; j++) {
            cells[j].nextSibling = cells[j + 1];
        }
        selectedCmd = null;
        for (int j = 0; j < 31; j++) {
            layers[j] = new PacLoader();
        }
        currentChoice = -1;
        hoverIndex = -1;
        initSounds(state);
        if (effects != null) {
            effects = new TextTexture[2];
            effects[0] = new TextTexture();
            effects[1] = new TextTexture();
        }
        allocateSprite(682, 8192);
        autoBattle = false;
        queueEnabled = false;
        inputLocked = false;
        // Indices 0-2 start at 0 and 3-5 start at 100, with target and current equal.
        cameraTarget[0] = 0;
        cameraTarget[1] = 0;
        cameraTarget[2] = 0;
        cameraCurrent[0] = 0;
        cameraCurrent[1] = 0;
        cameraCurrent[2] = 0;
        cameraTarget[3] = 100;
        cameraTarget[4] = 100;
        cameraTarget[5] = 100;
        cameraCurrent[3] = 100;
        cameraCurrent[4] = 100;
        cameraCurrent[5] = 100;
        pendingNodeIdx = 0;
        gaugeStep = 0;
        return true;
    }

    /**
     * Checks whether a card asset file exists for the given id.
     *
     * @return {@code true} if the asset file is present.
     */
    boolean hasCardFile(AppState state, int cardId) {
        boolean exists = false;
        // A negative id returns false without checking the asset store.
        if (cardId >= 0) {
            String name = "card" + AssetUtil.zeroPad(3, cardId) + ".pac";
            exists = AssetUtil.assetExists(state.context, name);
        }
        return exists;
    }

    /**
     * Updates the ready counter of {@code side}: it becomes 1 when it is not
     * above {@code amount}, else it is reduced by {@code amount}.
     */
    public boolean updateReady(AppState state, int side, int amount) {
        // An actionId of -1 marks the side dead before the counter is updated.
        if (actionId[side] == -1) dead[side] = true;
        // A counter at or below amount becomes 1, not 0. For example, 3 with amount 5 gives 1.
        if (readyFlags[side] <= amount) {
            readyFlags[side] = 1;
        } else {
            reduceCooldown(side, amount);
        }
        // In mode 2, or in a retreat region, a non-positive counter is raised back to 1.
        if ((mode == 2 || hasRetreat(state, region) != 0) && readyFlags[side] <= 0) {
            readyFlags[side] = 1;
        }
        return true;
    }

    /** Reads a 16-bit little-endian value from the save block. */
    int readSavedCounter() {
        // Masking with 0xff stops sign extension; without it, a byte of 0xFF would read as -1.
        // Bytes 0x34, 0x12 give 0x1234 = 4660.
        return saveData[12443] & 0xff | (saveData[12444] & 0xff) << 8;
    }

    public int calcArmyValue(int side) {
        int level = baseLimits[side] + bonusDamage[side];
        int armyValue = layers[side + 3].header[layers[side + 3].offsets[3] + layers[side + 3].lengths[3] * 0 + 12] * 10;
        // The level is capped at 98, so at most rows 0..98 are summed. A negative level sums none
        // and leaves only the base value.
        int lim = level >= 98 ? 98 : level;
        for (int k = 0; k <= lim; ++k)
            armyValue += layers[side + 3].header[layers[side + 3].offsets[7] + layers[side + 3].lengths[7] * k + 1] * 1000;
        return armyValue;
    }

    public int calcRewardAt(int side, int slot) {
        int reward;
        // The reward is 0 when the slot is at or beyond armyCount, or when the terrain id is 0.
        if (armyCount[side] > slot && cityTerrain[side][slot] != 0) {
            // Record 50 maps the terrain id to another record index. Row 3 of that record holds
            // the reward.
            short record = dataTable.header[dataTable.offsets[50] + cityTerrain[side][slot] * dataTable.lengths[50] + 0];
            reward = dataTable.header[dataTable.offsets[record] + dataTable.lengths[record] * 3 + 0] * 1000;
        } else {
            reward = 0;
        }
        return reward;
    }

    /** Sums the values of the eight slots of {@code side}, with a bonus for matching elements. */
    public int computeTotal(AppState state, int side) {
        int total = 0;
        short elementBonus = dataTable.header[dataTable.offsets[155] + dataTable.lengths[155] * 0 + 0];
        short element = layers[3].header[layers[3].offsets[3] + layers[3].lengths[3] * 0 + 9];
        for (int i = 0; i < 8; ++i) {
            int id = readSlotValue(side, i);
            // A slot counts only when its id is positive and clampIndex gives a non-negative row.
            int row = clampIndex(id);
            if (id > 0 && row >= 0) {
                // Each value is two little-endian bytes read as a signed short. Only the second
                // value is multiplied by 1000. For example, 5 and 2 give 5 + 2000 = 2005.
                int sum = total + (short) ((dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 50 + row * 2 + 1]
                        & 0xff) << 8 | dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 50 + row * 2] & 0xff)
                        + (short) ((dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 6 + row * 2 + 1] & 0xff) << 8
                        | dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 6 + row * 2] & 0xff) * 1000;
                total = sum;
                // A slot whose element matches the side's element adds elementBonus once, on top
                // of its value.
                if (element == (short) ((dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 44 + row * 2 + 1] & 0xff) << 8
                        | dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 44 + row * 2] & 0xff)) {
                    total = sum + elementBonus;
                }
            }
        }
        return total;
    }

    void flushLog() {
        GameConfig.flush();
    }

    /** Sets the flag byte of record {@code index} in the save block. */
    void markFlag(int index) {
        // Records are 100 bytes apart, and the flag is at byte 32 of each. Index 0 sets byte 32
        // and index 1 sets byte 132.
        saveData[index * 100 + 30 + 2] = 1;
    }

    /**
     * Adds {@code amount} to the resource of {@code side}, capped at
     * {@code knightMaxResource[side]}.
     */
    public void addShield(int side, int amount) {
        // Nothing is added unless both readyFlags[side] and autoFill are non-zero. A negative
        // amount is not clamped at 0.
        if (readyFlags[side] != 0 && autoFill != 0) {
            knightResource[side] += amount;
            if (knightResource[side] > knightMaxResource[side])
                knightResource[side] = knightMaxResource[side];
        }
    }

    /** Clears the per-unit state of the side stored in the selected command entry. */
    public void resetUnitState(AppState state) {
        int side = selectedCmd.values[0];
        attackBonus[side] = 0;
        animCode[side] = 0;
        cooldownFlags[side] = 0;
        prevRewardWait[side] = 0;
        dragFramesPerPlayer[side] = 0;
        physAttackValues[side] = 0;
        // This clears the opponent's entry via 1 - side, so side must be 0 or 1.
        opponentDamage[1 - side] = 0;
        actionId[side] = -1;
        comboCounts[side][0] = 0;
        shielded[side] = false;
        stunned[side] = false;
        blockedTurns[side] = 20;
        targetSlot[side] = -1;
        if (mode == 2) {
            readyFlags[side] = initialReady[side];
            physAttackCharge[1 - side] = 0;
            roundBonus = 0;
        }
        // A retreat region restores the initial ready value even outside mode 2.
        if (hasRetreat(state, region) != 0) {
            readyFlags[side] = initialReady[side];
        }
    }

    /**
     * Per-unit initialisation: allocates the unit's command entries and clears
     * its state.
     *
     * @param side player index
     */
    public void initUnit(AppState state, int side) {
        hitCount[side] = 100;

        PackEntry unitEntry = allocateSprite(863, side + 1 + 13568);
        unitEntry.values[0] = side;
        units[side] = unitEntry;

        allocateSprite(936, side + 13696).values[0] = side;
        allocateSprite(939, side + 13696).values[0] = side;

        condFlags[side] = 0;
        blockCounts[side] = 0;
        auraStackCount[side] = 0;
        frozenTurns[side] = 0;
        opponentDamage[side] = 0;
        actionId[side] = -1;
        physAttackValues[side] = 0;
        dragFramesPerPlayer[side] = 0;
        prevRewardWait[side] = 0;
        comboCounts[side][0] = 0;
        dead[side] = false;
        shielded[side] = false;
        cooldownFlags[side] = 0;

        resetSlot(side);

        // There are 63 path entries per side. Only the last uses tag side + 13696; the others use
        // side + 13698.
        for (int j = 0; j < 63; ++j) {
            PackEntry pc;
            if (j == 62)
                pc = allocateSprite(976, side + 13696);
            else
                pc = allocateSprite(976, side + 13696 + 2);
            pc.values[0] = side;
            pc.values[1] = j;
            pathEntries[side][j] = pc;
            pathValues[side][j] = 0;
        }

        // These 30 aura entries are not stored; only auraOffsets is cleared.
        for (int k = 0; k < 30; ++k) {
            PackEntry entry = allocateSprite(978, side + 13696);
            entry.values[0] = side;
            entry.values[1] = k;
            auraOffsets[side][k] = 0;
        }
    }

    /**
     * Hides the command entries whose layer lies in {@code [from, to]} and
     * releases the actors attached to them.
     */
    void queueCommand(AppState state, int from, int to) {
        PackEntry cur = cmdOrigin;
        // The walk starts after cmdOrigin, so the origin entry itself is never hidden.
        while (cur.nextSibling != null) {
            PackEntry nd = cur.nextSibling;
            cur = nd;
            // The range is inclusive at both ends.
            if (nd.offsetX >= from && cur.offsetX <= to) {
                cur.visible = false;
                if (cur.payload != null) {
                    // The actor is released before the reference is dropped, so it is not lost
                    // from the pool.
                    removeNode(state, cur.payload);
                    cur.payload = null;
                }
            }
        }
    }

    /**
     * Adds a child node to the actor of the selected command entry.
     *
     * <p>If the actor already has 13 children the call is ignored.
     *
     * @param animIndex animation record index
     * @param posX      X position
     * @param posY      Y position
     */
    void spawnNode(AppState state, int animIndex, int posX, int posY) {
        UnitState parent = selectedCmd.payload;
        // The cap of 13 matches the length of the children array.
        if (parent.childCount < 13) {
            int slot = parent.childCount;
            // When obtainNode returns null, size is not increased, so the slot stays free for the
            // next call.
            if ((parent.children[slot] = obtainNode()) != null) {
                ++parent.childCount;
                parent.children[slot].spriteId = parent.spriteId;
                parent.children[slot].ownerId = parent.ownerId;
                parent.children[slot].kind = animIndex;
                parent.children[slot].dataOffset = 0;
                parent.children[slot].frame = 0;
                parent.children[slot].posX = posX;
                parent.children[slot].posY = posY;
                parent.children[slot].parent = parent;
                parent.children[slot].waitCount = 0;

                // Only layer indices with no bits in 0xff000 are read as animation data.
                if ((parent.spriteId & 0xff000) == 0) {
                    // The block header holds two 16-bit little-endian fields: bytes 4-5 are the
                    // animation table offset and bytes 6-7 are the data base.
                    short tableOffset = (short) ((layers[parent.spriteId].getBlock(3)[5] & 0xff) << 8
                            | layers[parent.spriteId].getBlock(3)[4] & 0xff);
                    short dataBase = (short) ((layers[parent.spriteId].getBlock(3)[7] & 0xff) << 8
                            | layers[parent.spriteId].getBlock(3)[6] & 0xff);
                    short entry = (short) ((layers[parent.spriteId].getBlock(3)[parent.children[slot].kind * 2 + tableOffset + 1] & 0xff) << 8
                            | layers[parent.spriteId].getBlock(3)[parent.children[slot].kind * 2 + tableOffset] & 0xff);
                    // -1 marks an animation without data.
                    if (entry != -1) {
                        // Each animation entry indexes a 4-byte record after dataBase; for
                        // example, entry 3 with dataBase 100 gives offset 112.
                        int offset = (entry << 2) + dataBase;
                        byte b1 = layers[parent.spriteId].getBlock(3)[offset];
                        ++offset;
                        parent.children[slot].frameCount = layers[parent.spriteId].getBlock(3)[offset];
                        ++offset;
                        // Bit 4 means an extra byte comes after the duration byte. Without it,
                        // extra is 0 and no byte is consumed.
                        if ((b1 & 4) != 0) {
                            parent.children[slot].offset = layers[parent.spriteId].getBlock(3)[offset];
                            ++offset;
                        } else {
                            parent.children[slot].offset = 0;
                        }
                        if ((b1 & 2) != 0) {
                            // Bit 2 means a block follows: one count byte, then count six-byte
                            // items. A count of 2 skips 13 bytes.
                            offset += layers[parent.spriteId].getBlock(3)[offset] * 6 + 1;
                        }
                        parent.children[slot].dataOffset = offset;
                        parent.children[slot].ownerId = parent.ownerId;
                        // The child keeps its own flags and adds the parent's flags by OR.
                        parent.children[slot].flags |= parent.flags;
                        parent.children[slot].frameTimer = 0;
                        updateAnimation(state, parent.children[slot]);
                    }
                }
            }
        }
    }

    void spawnNodeFull(AppState state, int unused, int x, int y, int z, int cx, int cy, int cz, int extra) {
        parseMarkup(state, 0, 0, 0, 0, x, y, z, cx, cy, cz, 16, 0);
    }

    /** Returns {@code true} if {@code cardId} is listed in record 158 of the data table. */
    boolean hasCardId(int cardId) {
        // This is a linear scan of column 0 over every row of record 158.
        for (int k = 0; k < dataTable.extents[158]; ++k) {
            if (dataTable.header[dataTable.offsets[158] + dataTable.lengths[158] * k + 0] == cardId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds {@code amt} to the counter of {@code index}, clamped to 0..11.
     *
     * @return {@code true} if the counter went above 11
     */
    boolean addHeat(int index, int amt) {
        // Compound assignment on a byte wraps before the checks. For example, 120 + 10 becomes
        // -126, which is then clamped to 0.
        saveData[index + 11000] += amt;
        if (saveData[index + 11000] < 0) saveData[index + 11000] = 0;
        // Only the upper clamp reports true: 10 + 3 stores 11 and returns true. A result below 0
        // returns false.
        boolean overflow = saveData[index + 11000] > 11;
        if (overflow)
            saveData[index + 11000] = 11;
        return overflow;
    }

    /**
     * Checks whether the touch position of {@code side} lies in the 100×100
     * area centred at ({@code x}, {@code y}).
     */
    boolean isInTarget(int side, int x, int y) {
        // Only a touch in state 2 is tested; any other state returns false.
        if (touchState[side] == 2) {
            int hx = x - 50, hy = y - 50;
            // The bounds are strict, so a touch exactly 50 from the centre does not count. Side 1
            // is accepted only in mode 8.
            if (touchX[side] > hx && touchX[side] < hx + 100
                    && touchY[side] > hy && touchY[side] < hy + 100
                    && (side == 0 || mode == 8))
                return true;
        }
        return false;
    }

    /** Releases and reloads the main data table and the auxiliary table. */
    boolean loadTables(AppState state) {
        // The old table is released before it is replaced; pac file 14 is the main table and 15
        // the auxiliary one.
        if (dataTable != null) {
            dataTable.reset(state);
            dataTable = null;
        }
        dataTable = new PacLoader();
        dataTable.parseBlocks(state, loadPacFile(state, 14, false), 3, 0);

        if (auxTable != null) {
            auxTable.reset(state);
            auxTable = null;
        }
        auxTable = new PacLoader();
        auxTable.parseBlocks(state, loadPacFile(state, 15, false), 3, 0);

        return true;
    }

    /**
     * @return {@code true} if {@code value} is within the range of button {@code channel}
     */
    boolean loadChannel(AppState state, int channel, int value) {
        boolean inWindow;
        // The button's action is reset only when value is in range.
        if (inWindow = buttons[channel].isWithinRange(value))
            reset(buttons[channel].name);
        return inWindow;
    }

    /** Reads a 16-bit little-endian value from the save block. */
    int readSavedStep() {
        // Same layout as readSavedCounter: the low byte is at 12523 and the high byte at 12524.
        return saveData[12523] & 0xff | (saveData[12524] & 0xff) << 8;
    }

    public int calcArmyPower(int side) {
        int level = baseLimits[side] + bonusDamage[side];
        // Same sum as calcArmyValue but unscaled.
        int armyValue = layers[side + 3].header[layers[side + 3].offsets[3] + layers[side + 3].lengths[3] * 0 + 12];
        int lim = level >= 98 ? 98 : level;
        for (int k = 0; k <= lim; ++k)
            armyValue += layers[side + 3].header[layers[side + 3].offsets[7] + layers[side + 3].lengths[7] * k + 1];
        return armyValue;
    }

    public int calcRewardAlt(int side, int slot) {
        int reward;
        if (armyCount[side] > slot && cityTerrain[side][slot] != 0) {
            short record = dataTable.header[dataTable.offsets[50] + cityTerrain[side][slot] * dataTable.lengths[50] + 0];
            // Same lookup as calcRewardAt, but reading row 6.
            reward = dataTable.header[dataTable.offsets[record] + dataTable.lengths[record] * 6 + 0] * 1000;
        } else {
            reward = 0;
        }
        return reward;
    }

    /** Sums the defence values of the eight slots of {@code side}, with a bonus for matching elements. */
    public int computeBonus(AppState state, int side) {
        int total = 0;
        short elementBonus = dataTable.header[dataTable.offsets[155] + dataTable.lengths[155] * 0 + 0];
        short element = layers[3].header[layers[3].offsets[3] + layers[3].lengths[3] * 0 + 9];
        for (int i = 0; i < 8; ++i) {
            int id = readSlotValue(side, i);
            int row = clampIndex(id);
            if (id > 0 && row >= 0) {
                // Same layout as computeTotal, with values taken from rows 52 and 12 instead of 50
                // and 6.
                int sum = total + (short) ((dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 52 + row * 2 + 1]
                        & 0xff) << 8 | dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 52 + row * 2] & 0xff)
                        + (short) ((dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 12 + row * 2 + 1] & 0xff) << 8
                        | dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 12 + row * 2] & 0xff) * 1000;
                total = sum;
                if (element == (short) ((dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 44 + row * 2 + 1] & 0xff) << 8
                        | dataTable.header[dataTable.offsets[id + 170] + dataTable.lengths[id + 170] * 44 + row * 2] & 0xff)) {
                    total = sum + elementBonus;
                }
            }
        }
        return total;
    }

    /** Appends the current choice to the queue (at most 4) and clears it. */
    public void popCardAction() {
        // When four choices are already queued the choice is dropped, but it is still cleared to
        // -1.
        if (sacrificeCount < 4) {
            sacrificeQueue[sacrificeCount] = currentChoice;
            ++sacrificeCount;
        }
        currentChoice = -1;
    }

    /**
     * Removes {@code amt} from the resource of {@code side}, clamped at 0.
     */
    public void setSpriteAnim(int side, int amt) {
        knightResource[side] -= amt;
        // The resource never stays negative; removing more than is held leaves 0.
        if (knightResource[side] < 0) knightResource[side] = 0;
    }

    /**
     * Resets the per-round state of the side stored in the selected command entry.
     */
    public void resetUnitAll(AppState state) {
        int side = selectedCmd.values[0];
        resetSlot(side);
        attackBonus[side] = 0;
        chargeValues[side] = 0;
        selectedCmd.height = 0;
        frozenTurns[side] = 0;
        comboCounts[side][0] = 0;
        attackBonus[side] = 0;
        animCode[side] = 0;
        cooldownFlags[side] = 0;
        auraOverlay[side] = 0;
        prevRewardWait[side] = 0;
        targetSlot[side] = -1;
        if (mode == 2) {
            readyFlags[side] = initialReady[side];
            physAttackCharge[1 - side] = 0;
            roundBonus = 0;
        }
        // A retreat region restores the initial ready value even outside mode 2.
        if (hasRetreat(state, region) != 0) {
            readyFlags[side] = initialReady[side];
        }
    }

    /**
     * Sets the side flag for {@code side}, allocates its command entry and
     * clears the turn counters.
     */
    public void setSpriteAnimFor(AppState state, int side) {
        // Side 1 gives 1, and any other side gives 254.
        sideFlag = side != 1 ? 254 : 1;
        allocateSprite(831, 57344).values[0] = side;
        turnPhase = 0;
        turnTimer = 0;
        turnStep = 0;
    }
}
