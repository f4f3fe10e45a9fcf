package app.battle;

public abstract class SceneRenderer {
    static int cursor;
    static int layoutMode;
    static int listCount;
    static int pageCount;
    static byte flagByte;
    static UnitState activeSprite;
    static String charsetName;
    static byte[] saveData;
    static PackEntry[] buffers;
    static boolean[] spriteVisible;
    static PackEntry[][] spriteGrid;
    static int baseOffset;
    static int pendingState;
    static int touchState;
    static int slotCount;
    static PackEntry currentFrame;
    static PackEntry[] frameList;
    static boolean[] slotUsed;
    static int[] touchDown;
    static int[] touchX;
    static int[] touchY;
    static int hoverIndex;
    static int columnIndex;
    static PackEntry[] framePool;
    static int progressTotal;
    static int counter;
    static boolean loadedFlag;
    static byte[] statusBytes;
    static int scrollX;
    static int scrollY;
    static int zoomLevel;
    static int timerCount;
    static boolean keyLocked;
    static boolean busyFlag;
    static int pageIndex;
    static int retryCount;
    static int soundIndex;
    static boolean cancelFlag;
    GlTexture board;
    public AppState canvas;
    PacLoader[] layers;
    DateWindow[] buttons;
    TextTexture[] effects;
    String currentUrl;
    short[] indexBuffer;
    byte[][] bufferA;

    /**
     * Runs one step of a state machine chosen by callerState. Every transition stores the next
     * step in currentFrame.height and zeroes currentFrame.width. Steps that wait for a touch or a
     * load write nothing and just return, so the same step runs again on the next call.
     */
    public final void applySpriteCommands(AppState context, int callerState) {
        switch (callerState) {
            case 54:
                charsetName = readShiftJisString(1, 0, 296);
                byte[] g;
                try {
                    // Any exception while loading is treated the same as a missing asset.
                    SharedState.setPendingBytes(g = AssetUtil.loadAsset(context.context, "mk.bin"));
                } catch (Exception e) {
                    g = null;
                }
                if (g == null || charsetName == null) {
                    currentFrame.height = 77;
                    currentFrame.width = 0;
                }
                currentFrame.height = 60;
                currentFrame.width = 0;
                break;
            case 60:
                // Step 99 sets saveData[12533] to 1 after a full pass. A nonzero value here sends
                // this step to 82 rather than 61.
                if (saveData[12533] == 0) {
                    currentFrame.height = 61;
                    currentFrame.width = 0;
                } else {
                    currentFrame.height = 82;
                    currentFrame.width = 0;
                }
                // This fragment is appended to the text started in step 54. A null result routes
                // to step 77 instead.
                String idx1 = readShiftJisString(0, 7, 29);
                if (idx1 == null) {
                    currentFrame.height = 77;
                    currentFrame.width = 0;
                } else {
                    charsetName = charsetName + idx1;
                }
                break;
            case 61:
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(context, 24596, 0, 274, 16387, 0, 0, 0);
                drawFrameSized(context, 0, baseOffset, 256, 24597,
                        16469, 102, 112, 16);
                drawFrameSized(context, 0, baseOffset, 11, 24597, 16469, 98,
                        236, 16);
                drawFrameSized(context, 0, baseOffset, 12, 24597, 16469,
                        340, 236, 16);
                // -1 means no choice yet. Step 62 draws the highlight only once values[14] is 0 or
                // more.
                currentFrame.values[14] = -1;
                currentFrame.height = 62;
                currentFrame.width = 0;
                dispatchKind(context, currentFrame.height);
                break;
            case 62:
                // A true result selects choice 0 without checking either box.
                if (isValidTarget(10000, 10000, touchDown[0])) {
                    currentFrame.values[14] = 0;
                    hoverIndex = 0;
                    popCard();
                    currentFrame.height = 63;
                    currentFrame.width = 0;
                } else {
                    // Two buttons: the first at x=306, the second at x=60
                    int bx = 306;
                    // Each hit box is 120 wide, and every bound is strict. The first pass accepts
                    // x 307..425, the second x 61..179, and both need y 221..269 with a touch
                    // down.
                    for (int i = 0; i < 2; i++) {
                        if (touchX[0] > bx
                                && touchX[0] < bx + 120
                                && touchY[0] > 220
                                && touchY[0] < 270
                                && touchDown[0] != 0) {
                            hoverIndex = 0;
                            popCard();
                            // The choice is 0 for the box tested first (x from 306) and 1 for the
                            // box tested second.
                            currentFrame.values[14] = i;
                            currentFrame.height = 63;
                            currentFrame.width = 0;
                            break;
                        }
                        bx = 60;
                    }
                }
                // This runs on every call once a choice exists, so the highlight sprite is queued
                // again each time: 255 for choice 0, 256 for choice 1.
                if (currentFrame.values[14] >= 0) {
                    queueCommand(context, 24596, 24596);
                    addSpriteBasic(context, 24596, 0,
                            currentFrame.values[14] + 255, 16387,
                            0, 0, 0);
                }
                break;
            case 63:
                // Every pushSegment call in this method passes the number of a later step as its
                // second argument.
                pushSegment(45, 64);
                break;
            case 64:
                // Choice 0 queues 8193 and continues to step 65. Choice 1 skips to step 82.
                if (currentFrame.values[14] == 0) {
                    queueCommand(context, 8193, 65535);
                    currentFrame.height = 65;
                    currentFrame.width = 0;
                } else {
                    currentFrame.height = 82;
                    currentFrame.width = 0;
                }
                break;
            case 65:
                pushSegment(3, 66);
                break;
            case 66:
                queueCommand(context, 4096, 65535);
                // Hiding the context ends this flow; no next step is written.
                context.visible = false;
                break;
            case 67:
                if (touchDown[0] != 0) {
                    // Steps 685 and 693 have no case in this method, so calling it with them does
                    // nothing.
                    currentFrame.height = 685;
                    currentFrame.width = 0;
                }
                break;
            case 68:
                try {
                    // The text "1" leads to step 82 and any other text to step 69. A read or
                    // decode failure leads to step 71.
                    byte[] tmp1 = AssetUtil.oneDigitBytes();
                    String btlComm = new String(tmp1, "Shift_JIS");
                    if (btlComm.equals("1")) {
                        currentFrame.height = 82;
                        currentFrame.width = 0;
                    } else {
                        currentFrame.height = 69;
                        currentFrame.width = 0;
                    }
                } catch (Exception e) {
                    currentFrame.height = 71;
                    currentFrame.width = 0;
                }
                break;
            case 69:
                queueCommand(context, 24576, 24676);
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(context, 24596, 0, 296, 16387, 0, 0, 0);
                clearSlot(0);
                drawFrameSized(context, 0, baseOffset, 250, 24576,
                        16394, 0, 130, 16);
                currentFrame.height = 70;
                currentFrame.width = 0;
                break;
            case 70:
                if (touchDown[0] != 0) {
                    context.visible = false;
                }
                break;
            case 71:
                queueCommand(context, 28672, 28772);
                clearFlags(context);
                queueCommand(context, 24576, 24676);
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(context, 24596, 0, 296, 16387, 0, 0, 0);
                clearSlot(0);
                drawFrameSized(context, 0, baseOffset, 251, 24576,
                        16394, 120, 130, 16);
                currentFrame.height = 72;
                currentFrame.width = 0;
                break;
            case 72:
                if (touchDown[0] != 0) {
                    currentFrame.height = 73;
                    currentFrame.width = 0;
                }
                break;
            case 73:
                queueCommand(context, 28672, 28772);
                queueCommand(context, 24576, 24676);
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(context, 24596, 0, 274, 16387, 0, 0, 0);
                clearSlot(0);
                drawFrameSized(context, 0, baseOffset, 314, 24597,
                        16469, 72, 112, 16);
                drawFrameSized(context, 0, baseOffset, 11, 24597, 16469,
                        98, 236, 16);
                drawFrameSized(context, 0, baseOffset, 12, 24597, 16469,
                        340, 236, 16);
                currentFrame.values[14] = -1;
                currentFrame.height = 74;
                currentFrame.width = 0;
                break;
            // This mirrors step 62 but advances to step 75.
            case 74:
                if (isValidTarget(10000, 10000, touchDown[0])) {
                    currentFrame.values[14] = 0;
                    hoverIndex = 0;
                    popCard();
                    currentFrame.height = 75;
                    currentFrame.width = 0;
                } else {
                    // Two buttons: the first at x=306, the second at x=60
                    int bx = 306;
                    for (int i = 0; i < 2; i++) {
                        if (touchX[0] > bx
                                && touchX[0] < bx + 120
                                && touchY[0] > 220
                                && touchY[0] < 270
                                && touchDown[0] != 0) {
                            hoverIndex = 0;
                            popCard();
                            currentFrame.values[14] = i;
                            currentFrame.height = 75;
                            currentFrame.width = 0;
                            break;
                        }
                        bx = 60;
                    }
                }
                if (currentFrame.values[14] >= 0) {
                    queueCommand(context, 24596, 24596);
                    addSpriteBasic(context, 24596, 0,
                            currentFrame.values[14] + 255, 16387,
                            0, 0, 0);
                }
                break;
            case 75:
                pushSegment(45, 76);
                break;
            case 76:
                if (currentFrame.values[14] == 0) {
                    // This queues 8192, not the 8193 used in step 64, and then hides the context
                    // without setting a next step.
                    queueCommand(context, 8192, 65535);
                    context.visible = false;
                } else {
                    currentFrame.height = 82;
                    currentFrame.width = 0;
                }
                break;
            case 77:
                queueCommand(context, 28672, 28772);
                clearFlags(context);
                queueCommand(context, 24576, 24676);
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(context, 24596, 0, 296, 16387, 0, 0, 0);
                clearSlot(0);
                drawFrameSized(context, 0, baseOffset, 250, 24576,
                        16394, 130, 160, 16);
                currentFrame.height = 78;
                currentFrame.width = 0;
                break;
            case 78:
                if (touchDown[0] != 0) {
                    queueCommand(context, 8192, 65535);
                    context.visible = false;
                }
                break;
            case 79:
                queueCommand(context, 28672, 28772);
                queueCommand(context, 24576, 24676);
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(context, 24596, 0, 296, 16387, 0, 0, 0);
                clearSlot(0);
                drawFrameSized(context, 0, baseOffset, 255, 24576,
                        16394, 100, 160, 16);
                // Step 79 shares step 72 with step 71, so a touch then leads to step 73.
                currentFrame.height = 72;
                currentFrame.width = 0;
                break;
            case 80:
                queueCommand(context, 28672, 28772);
                queueCommand(context, 24576, 24676);
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                addSpriteBasic(context, 24596, 0, 296, 16387, 0, 0, 0);
                clearSlot(0);
                drawFrameSized(context, 0, baseOffset, 252, 24576,
                        16394, 100, 160, 16);
                currentFrame.height = 81;
                currentFrame.width = 0;
                break;
            case 81:
                if (touchDown[0] != 0) {
                    currentFrame.height = 693;
                    currentFrame.width = 0;
                }
                break;
            case 82:
                reset();
                currentFrame.height = 83;
                currentFrame.width = 0;
                break;
            case 83: {
                // Either fragment being null routes to step 77. setPendingText receives the second
                // fragment followed by the accumulated charsetName.
                String part = readShiftJisString(1, 0, 297);
                if (part == null) {
                    currentFrame.height = 77;
                    currentFrame.width = 0;
                } else {
                    charsetName = charsetName + part;
                    String prefix = readShiftJisString(0, 7, 27);
                    if (prefix == null) {
                        currentFrame.height = 77;
                        currentFrame.width = 0;
                    } else {
                        SharedState.setPendingText(prefix + charsetName);
                        currentFrame.height = 84;
                        currentFrame.width = 0;
                    }
                }
                break;
            }
            case 84:
                queueCommand(context, 24576, 24676);
                currentFrame.values[9] = 0;
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                clearSlot(0);
                drawFrameSized(context, 0, baseOffset, 253, 24576,
                        16385, 138, 100, 16);
                addSpriteBasic(context, 24576, 0, 293, 16384, 0, 0, 0);
                addSpriteBasic(context, 24576, 5, 11, 16389, 0, 240,
                        160);
                addSpriteBasic(context, 24576, 5, 13, 16394, 0, 136,
                        216);
                currentFrame.height = 85;
                currentFrame.width = 0;
                queueCommand(context, 28672, 28772);
                // The bar starts empty: counter 0 of progressTotal 1.
                progressTotal = 1;
                counter = 0;
                allocateSprite(102, 28672);
                break;
            case 85:
                currentFrame.height = 86;
                currentFrame.width = 0;
                break;
            case 86:
                // saveData[1] is set to 1 only in step 99 and cleared on every failure path. Zero
                // leads to step 71, nonzero to step 80.
                if (saveData[1] == 0) {
                    currentFrame.height = 71;
                    currentFrame.width = 0;
                } else {
                    currentFrame.height = 80;
                    currentFrame.width = 0;
                }
                break;
            case 87:
                counter = 1;
                currentFrame.height = 88;
                currentFrame.width = 0;
                break;
            case 88:
                // The flag is cleared before saving; only step 99 sets it back.
                saveData[1] = 0;
                saveGame(context);
                setSpriteAnimFor(context, 1);
                currentFrame.height = 97;
                currentFrame.width = 0;
                break;
            case 89:
                // values[9] is the running index, and values[8] copies it for the extract in step
                // 101. The move to step 91 does not stop counter and values[9] from advancing on
                // this same call.
                if (currentFrame.values[9] < pageCount) {
                    currentFrame.values[8] = currentFrame.values[9];
                    currentFrame.values[10] = -1;
                    int slot = currentFrame.values[10];
                    if (!hasCharacterFiles(context, slot)
                            || readSaveByte(slot) != 0) {
                        currentFrame.height = 91;
                        currentFrame.width = 0;
                    }
                    // counter feeds the progress bar drawn in step 103.
                    counter++;
                    currentFrame.values[9]++;
                } else {
                    currentFrame.height = 90;
                    currentFrame.width = 0;
                }
                break;
            case 90:
                saveGame(context);
                currentFrame.height = 93;
                currentFrame.width = 0;
                break;
            case 91:
                logError((String) null);
                currentFrame.height = 92;
                currentFrame.width = 0;
                break;
            case 92: {
                // Cancel is checked before completion. It clears saveData[1], resets the slot,
                // saves and goes to step 79. A failed extract takes the same path. No buffer goes
                // to step 71 without saving.
                int slot = currentFrame.values[10];
                if (cancelFlag) {
                    flushLog();
                    saveData[1] = 0;
                    resetSlot(context, slot);
                    saveGame(context);
                    currentFrame.height = 79;
                    currentFrame.width = 0;
                    break;
                }
                if (!isReady()) {
                    if (readBuffer() != null) {
                        byte[] buf = readBuffer();
                        flushDisplay();
                        if (!extractPackFiles(context, buf, 0,
                                slot)) {
                            flushLog();
                            saveData[1] = 0;
                            resetSlot(context, slot);
                            saveGame(context);
                            currentFrame.height = 79;
                            currentFrame.width = 0;
                            break;
                        }
                        // The slot is written and flagged only after a successful extract. Control
                        // then returns to step 89 for the next entry.
                        writeCell(slot, 0);
                        markFlag(slot);
                        flushLog();
                        currentFrame.height = 89;
                        currentFrame.width = 0;
                    } else {
                        clearFlags(context);
                        currentFrame.height = 71;
                        currentFrame.width = 0;
                    }
                }
                break;
            }
            case 93:
                queueCommand(context, 24576, 24676);
                listCount = 0;
                currentFrame.values[9] = 0;
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                clearSlot(0);
                drawFrameSized(context, 0, baseOffset, 253, 24576,
                        16385, 138, 100, 16);
                addSpriteBasic(context, 24576, 5, 11, 16389, 0, 240,
                        160);
                addSpriteBasic(context, 24576, 5, 13, 16389, 0, 136,
                        216);
                addSpriteBasic(context, 24576, 0, 293, 16384, 0, 0, 0);
                currentFrame.height = 94;
                currentFrame.width = 0;
                break;
            case 94:
                currentFrame.height = 95;
                currentFrame.width = 0;
                break;
            case 95:
                currentFrame.height = 96;
                currentFrame.width = 0;
                break;
            case 96:
                if (currentFrame.values[9] < listCount) {
                    currentFrame.values[8] = currentFrame.values[9];
                    currentFrame.values[10] = -1;
                    if (readByte(currentFrame.values[10] * 10 + 1) != 0) {
                        statusBytes[0] = 0;
                        currentFrame.height = 100;
                        currentFrame.width = 0;
                    }
                    counter++;
                    currentFrame.values[9]++;
                } else {
                    setSpriteAnimFor(context, 1);
                    currentFrame.height = 97;
                    currentFrame.width = 0;
                }
                break;
            case 97:
                // A touchState of 255 or 0 both let this step proceed. Any other value keeps it
                // waiting.
                if (touchState == 255 || touchState == 0) {
                    queueCommand(context, 8193, 65535);
                    busyFlag = true;
                    currentFrame.height = 98;
                    currentFrame.width = 0;
                }
                break;
            case 98:
                pushSegment(10, 99);
                break;
            case 99:
                // Both flags are saved together once all entries are done. A nonzero pendingState
                // jumps straight to step 693.
                saveData[12533] = 1;
                saveData[1] = 1;
                saveGame(context);
                if (pendingState != 0) {
                    currentFrame.height = 693;
                    currentFrame.width = 0;
                } else {
                    currentFrame.height = 104;
                    currentFrame.width = 0;
                }
                break;
            case 100:
                logError((String) null);
                currentFrame.height = 101;
                currentFrame.width = 0;
                break;
            case 101:
                // This mirrors step 92 but extracts in mode 1 with values[8] and resets no slot.
                // Success returns to step 96 for the next entry.
                if (cancelFlag) {
                    flushLog();
                    saveData[1] = 0;
                    saveGame(context);
                    currentFrame.height = 79;
                    currentFrame.width = 0;
                    break;
                }
                if (!isReady()) {
                    if (readBuffer() != null) {
                        byte[] buf = readBuffer();
                        flushDisplay();
                        if (!extractPackFiles(context, buf, 1,
                                currentFrame.values[8])) {
                            flushLog();
                            saveData[1] = 0;
                            saveGame(context);
                            currentFrame.height = 79;
                            currentFrame.width = 0;
                            break;
                        }
                        flushLog();
                        currentFrame.height = 96;
                        currentFrame.width = 0;
                    } else {
                        clearFlags(context);
                        currentFrame.height = 71;
                        currentFrame.width = 0;
                    }
                }
                break;
            case 102:
                currentFrame.values[10] = 0;
                currentFrame.values[12] = 0;
                currentFrame.values[13] = 0;
                currentFrame.height = 103;
                currentFrame.width = 0;
                break;
            case 103:
                if (progressTotal > 0) {
                    if (currentFrame.values[10] != counter) {
                        currentFrame.values[10] = counter;
                        // Step 103 recomputes the filled width only when counter has changed, with
                        // values[10] holding the last counter seen. The bar is 209 units wide and
                        // the division is integer, so counter 3 of progressTotal 4 gives 3 * 209 /
                        // 4 = 156. The progressTotal > 0 guard keeps this from dividing by zero.
                        currentFrame.values[11] = counter * 209 / progressTotal;
                    }
                    queueCommand(context, 28682, 28682);
                    // Progress bar: the filled part grows with values[11]
                    addSpriteFull(context, 28682, 4096, 0,
                            16404, 0, (136 + currentFrame.values[11]) << 16,
                            14155776, 0, 0, 0, 0, 0, 0,
                            (209 - currentFrame.values[11]) << 16,
                            0x00100000);
                }
                break;
            case 104: {
                queueCommand(context, 28672, 28772);
                queueCommand(context, 24576, 24676);
                currentFrame.values[10] = 0;
                currentFrame.values[9] = 0;
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                clearSlot(0);
                drawFrameSized(context, 0, baseOffset, 253, 24581,
                        16385, 138, 100, 16);
                addSpriteBasic(context, 24581, 5, 11, 16389, 0, 240,
                        160);
                addSpriteBasic(context, 24581, 5, 13, 16394, 0, 136,
                        216);
                addSpriteBasic(context, 24581, 0, 293, 16384, 0, 0, 0);
                reset();

                String url = "http://content.example/dragonball_tap/device/screensize.csv";
                logError(url);
                currentFrame.height = 105;
                currentFrame.width = 0;
                break;
            }
            case 105:
                if (!isReady()) {
                    if (readBuffer() != null) {
                        // Any exception here, such as a number that fails to parse, drops the
                        // remaining lines silently. flushLog and the move to step 106 still happen
                        // either way.
                        try {
                            String s = new String(readBuffer(),
                                    "Shift_JIS");
                            // Lines are split on CRLF and fields on commas. A row is used only
                            // when it has at least three fields and its first field starts with
                            // context.label. Field 1 is the range and field 2 becomes viewHeight.
                            String[] lines = s.split("\r\n");
                            for (int i = 0; i < lines.length; i++) {
                                String[] parts = lines[i].split(",");
                                if (parts != null && parts.length >= 3) {
                                    if (parts[0]
                                            .startsWith(context.label)) {
                                        // Version range "min-max", each part "major.minor"
                                        String[] range = parts[1]
                                                .split("-");
                                        int[][] nums = new int[range.length][];
                                        for (int j = 0; j < range.length; j++) {
                                            String[] n = range[j]
                                                    .split("\\.");
                                            nums[j] = new int[n.length];
                                            for (int k = 0; k < n.length; k++)
                                                nums[j][k] = Integer
                                                        .parseInt(n[k]);
                                        }
                                        boolean findFlag = true;
                                        // Part 0 is a lower bound and part 1 an upper bound, each
                                        // compared as a major then minor pair against
                                        // context.viewport. The minor is read only when the majors
                                        // are equal. With range "2.1-4.0", viewport {3, 5} matches
                                        // and {2, 0} does not. Parts after the second are ignored,
                                        // and a range with a single part is checked only from
                                        // below.
                                        for (int j = 0; j < range.length; j++) {
                                            switch (j) {
                                                case 0:
                                                    if (nums[j][0]
                                                                    <= context.viewport[0]) {
                                                        if (nums[j][0] != context.viewport[0]) break;
                                                        if (nums[j][1] <= context.viewport[1]) {
                                                            break;
                                                        }
                                                    }
                                                    findFlag = false;
                                                    break;

                                                case 1:
                                                    if (nums[j][0]
                                                                    >= context.viewport[0]) {
                                                        if (nums[j][0] != context.viewport[0]) break;
                                                        if (nums[j][1] >= context.viewport[1]) {
                                                            break;
                                                        }
                                                    }
                                                    findFlag = false;
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }
                                        if (findFlag == true) {
                                            context.viewHeight = Integer
                                                    .parseInt(parts[2]);
                                            // The first matching row wins because of the break.
                                            // The ratio is taken in float and the product is
                                            // truncated to int: tileWidth 480, viewHeight 320 and
                                            // spriteCount 240 give 640.
                                            context.frameIndex = (int) (context.tileWidth * ((float) context.viewHeight / context.spriteCount));
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        flushLog();
                    }
                    // Step 106 follows whether or not a buffer arrived and whether or not a row
                    // matched.
                    currentFrame.height = 106;
                    currentFrame.width = 0;
                }
                break;
            case 106: {
                queueCommand(context, 24576, 24676);
                currentFrame.values[10] = 0;
                currentFrame.values[9] = 0;
                addSpriteBasic(context, 24576, 0, 12, 12288, 0, 0, 0);
                clearSlot(0);
                drawFrameSized(context, 0, baseOffset, 253, 24581,
                        16385, 138, 100, 16);
                addSpriteBasic(context, 24581, 5, 11, 16389, 0, 240,
                        160);
                addSpriteBasic(context, 24581, 5, 13, 16394, 0, 136,
                        216);
                addSpriteBasic(context, 24581, 0, 293, 16384, 0, 0, 0);
                reset();

                String imgurl = "http://content.example/dragonball_tap/news.csv";
                logError(imgurl);
                currentFrame.height = 107;
                currentFrame.width = 0;
                break;
            }
            case 107:
                if (!isReady()) {
                    if (readBuffer() != null) {
                        byte[] buf = readBuffer();
                        flushDisplay();
                        // An unparsable list or no data skips every entry and goes straight to
                        // step 113.
                        if (!parseUrls(buf)) {
                            currentFrame.height = 113;
                            currentFrame.width = 0;
                            break;
                        }
                        currentFrame.height = 108;
                        currentFrame.width = 0;
                    } else {
                        currentFrame.height = 113;
                        currentFrame.width = 0;
                    }
                }
                break;
            case 108: {
                // values[9] walks the entries, and once it reaches getVisibleCount() the sequence
                // ends at step 113.
                if (currentFrame.values[9] >= getVisibleCount()) {
                    currentFrame.height = 113;
                    currentFrame.width = 0;
                    break;
                }
                // An entry that loadChannel rejects is skipped without redrawing the loading
                // screen.
                if (!loadChannel(context,
                        currentFrame.values[9], baseOffset)) {
                    currentFrame.values[9]++;
                    break;
                }
                queueCommand(context, 24576, 24676);
                addSpriteBasic(context, 24576, 0, 12, 12288, 0,
                        0, 0);
                clearSlot(0);

                drawFrameSized(context, 0, baseOffset, 253, 24581,
                        16385, 138, 100, 16);
                addSpriteBasic(context, 24581, 5, 11, 16389, 0,
                        240, 160);
                addSpriteBasic(context, 24581, 5, 13, 16394, 0,
                        136, 216);
                addSpriteBasic(context, 24581, 0, 293, 16384, 0, 0,
                        0);

                currentFrame.height = 109;
                currentFrame.width = 0;
                break;
            }
            case 109:
                if (!isReady()) {
                    if (readBuffer() != null) {
                        boolean loaded;
                        try {
                            // One texture is reused across entries, and the previous image is
                            // deleted before the next is loaded. A zero texture id, or any
                            // exception, counts as a failed load.
                            if (board == null)
                                board = new GlTexture();
                            board.delete(context.gl);
                            board.loadFromBytes(context.gl,
                                    readBuffer());
                            flushLog();
                            loaded = board.textureIds[0] != 0;
                        } catch (Exception e) {
                            loaded = false;
                        }
                        if (loaded) {
                            // currentUrl is read at the current index before step 110 advances
                            // values[9].
                            currentUrl = buttons[currentFrame.values[9]].note;
                            currentFrame.height = 110;
                            currentFrame.width = 0;
                        } else {
                            // Image could not be loaded: go on with the next entry
                            currentFrame.values[9]++;
                            currentFrame.height = 108;
                            currentFrame.width = 0;
                        }
                    } else {
                        currentFrame.values[9]++;
                        currentFrame.height = 108;
                        currentFrame.width = 0;
                    }
                }
                break;
            case 110: {
                queueCommand(context, 24581, 24581);
                // The box spans the full 480 x 320 area.
                addFrameBox(context, 24586, 16394,
                        0, 0, 0, 0, 480, 320);
                currentFrame.values[9]++;
                currentFrame.height = 111;
                currentFrame.width = 0;
                break;
            }
            case 111:
                pushSegment(20, 112);
                break;
            case 112:
                busyFlag = false;
                // A true result here, a tap with x over 400 and y from 1 to 79, or a tap with no
                // URL all move to the next entry.
                if (isValidTarget(-500, 0, 0)) {
                    currentFrame.height = 108;
                    currentFrame.width = 0;
                } else if (touchX[0] > 400 && touchY[0] > 0
                        && touchY[0] < 80 && touchDown[0] != 0) {
                    // Top-right corner skips to the next entry
                    currentFrame.height = 108;
                    currentFrame.width = 0;
                } else if (touchDown[0] != 0) {
                    // A tap elsewhere opens currentUrl through steps 116 and 117. Step 118 then
                    // returns here, so the same entry stays shown.
                    if (currentUrl != null && currentUrl.length() > 0) {
                        currentFrame.height = 116;
                        currentFrame.width = 0;
                    } else {
                        currentFrame.height = 108;
                        currentFrame.width = 0;
                    }
                }
                break;
            case 113:
                // The texture and the entry list are released first. initBattle runs only when
                // frameIndex is positive, for example after step 105 matched a row.
                busyFlag = true;
                try {
                    if (board != null)
                        board.delete(context.gl);
                    board = null;
                } catch (Exception e) {
                }
                buttons = null;
                if (context.frameIndex > 0) {
                    initBattle(context, context.frameIndex,
                            context.viewHeight);
                }
                currentFrame.height = 114;
                currentFrame.width = 0;
                break;
            case 114:
                pushSegment(30, 115);
                break;
            case 115:
                reset();
                currentFrame.height = 693;
                currentFrame.width = 0;
                break;
            case 116:
                busyFlag = true;
                pushSegment(3, 117);
                break;
            case 117:
                context.settings.openUrl(currentUrl);
                currentFrame.height = 118;
                currentFrame.width = 0;
                break;
            case 118:
                pushSegment(10, 112);
                break;
            case 119:
                // The slots are loaded first, and then values[0..6] supply the selection, the
                // sprite position and its four bounds.
                loadUnitSlots(context, 0x00040000, 0);
                setSelection(context, currentFrame.values[0]);
                activeSprite.posX = currentFrame.values[1];
                activeSprite.posY = currentFrame.values[2];
                activeSprite.stats[0] = currentFrame.values[3];
                activeSprite.stats[1] = currentFrame.values[4];
                activeSprite.stats[2] = currentFrame.values[5];
                activeSprite.stats[3] = currentFrame.values[6];
                currentFrame.height = 120;
                currentFrame.width = 0;
                break;
            default:
                break;
        }
    }
}
