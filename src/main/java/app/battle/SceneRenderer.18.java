package app.battle;

import javax.microedition.khronos.opengles.GL10;

// Battle scene state machine and the shared battle state it works on.
public abstract class SceneRenderer {
  static int activeMask;
  static boolean triggered;
  static int baseBonus;
  static int comboCount;
  static boolean resultShown;
  static int hitCount;
  static boolean knockout;
  static int missCount;
  static boolean bonusFlag;
  static int guardCount;
  static int gaugeOffset;
  static int critCount;
  static int gaugeStep;
  static int dodgeCount;
  static int chainCount;
  static int introOffset;
  static int scrollLimit;
  static int resultCode;
  static int[] defenseBonus;
  static int[] pageIndexes;
  static byte saveSlot;
  static long seedValue;
  static UnitState selectionAnim;
  static String statusText;
  static boolean newGame;
  static byte[] saveData;
  static int[] selectionState;
  static long[] longScratch;
  static PackEntry[] spritePool;
  static boolean[] aiControlled;
  static int targetIndex;
  static int[] itemCounts;
  static int[] streakCounts;
  static int[] pendingDamage;
  static int selectedCard;
  static int[] startHealth;
  static int turnCount;
  static int[] panelIds;
  static int[] unitTargetX;
  static int fontId;
  static int[] statusFlags;
  static int[] characterIds;
  static int inputLocked;
  static int firstSave;
  static int roundScore;
  static int[] unitX;
  static int bonusScore;
  static int[] baseDefense;
  static int phaseValue;
  static int[] menuStates;
  static int selectedSlot;
  static int gameMode;
  static int currentSlot;
  static int[] modeCounters;
  static int activeSide;
  static int firstRowValue;
  static int counter;
  static int clickX;
  static int[] targetSlots;
  static int clickY;
  static int clickState;
  static int thirdRowValue;
  static int thirdRowExtra;
  static int secondRowValue;
  static int[] comboTimers;
  static int secondRowExtra;
  static int[] attackTimers;
  static int[] health;
  static int[] menuParams;
  static int[] chargeLevels;
  static int busyMask;
  static int introTimer;
  static int phaseFlag;
  static int touchState;
  static int[] hitStreaks;
  static int[] knockbacks;
  static int[] guardLevels;
  static int[] enemyCounts;
  static int stageCount;
  static PackEntry currentFrame2;
  static PackEntry[] buttons2;
  static boolean[] hasSpecial;
  static int[][] layoutGrid;
  static int meterCap;
  static int[] touchDown;
  static int waitCount;
  static int[] touchX;
  static int[] touchY;
  static int clickButton;
  static int countdown;
  static int[] timeSpent;
  static int baseTotal;
  static int[] hitPoints2;
  static int elapsedFrames;
  static int lastAction;
  static int[] maxGauge;
  static int hitStop;
  static int stageIndex;
  static int trackRotation;
  static int bestDepth;
  static int stageParam;
  static int screenId;
  static int[] accumDamage;
  static int autoFill;
  static int bitPos;
  static int cursorPos;
  static boolean[] flagsArray;
  static int[] choices;
  static int[] chainCounters;
  static int[] recoveryCounters;
  static int depth;
  static boolean done;
  static int[] pageOffsets;
  static PackEntry[] units;
  static boolean[] exhausted;
  static boolean soundEnabled;
  static PackEntry[] effectSlots;
  static boolean[] stunned;
  static int scrollX;
  static boolean attackPending;
  static int groundY;
  static boolean vibrationEnabled;
  static byte[] iconBytes;
  static int[] airTime;
  static boolean[] guarding;
  static int scrollY;
  static boolean debugMode;
  static int[] maxTicks;
  static boolean[] charging;
  static int scrollStep;
  static boolean animating;
  static int[] attackPower;
  static int[][] hitTimes;
  static int jumpHeight;
  static boolean endTurn;
  static boolean[] countered;
  static int[][] strikeCounts;
  static int keyCode;
  static boolean redrawRequested;
  static boolean[] blocked;
  static int[][] blockCounts;
  static int[][] parryCounts;
  static int menuIndex;
  static boolean modeActive;
  static boolean[] inputEnabled;
  static int nextScreen;
  static boolean[] canAct;
  static boolean busyFlag;
  static int[][] memberIds;
  static int pageNumber;
  static int[][] itemIds;
  static boolean finishing;
  static boolean retreating;
  static int[] retreatTimers;
  static int[][] memberLevels;
  static int timer;
  static boolean turnPending;
  static boolean timeUp;
  static int[] modeValues;
  static int visibleCount;
  static boolean victory;
  static int[] moveTimers;
  static int attemptCount;
  static boolean fighting;
  static int selectedOption;
  static int[] dashTimers;
  static boolean autoBattle;
  static int[] pathFlag;
  static int zoneIndex;
  public PathSearcher dialog;
  public TouchTracker renderer2;
  PacLoader dataTable;
  public AppState canvas;
  public GL10 gl;
  PacLoader[] layers;
  public GlTexture loadingTexture;
  PacLoader auxTable;
  UnitState freeList;
  short[] shortBuffer;
  int[] cellCounts;

  // Each case handles one state of currentFrame2; stateTime restarts on every transition.
  public final void processState(AppState appState, int op) {
    switch (op) {
      case 676:
        // In mode 8 the leave path clears autoBattle before the check below, so that frame never
        // jumps to 846. If the condition fails, an autoBattle left set from before still jumps.
        if (this.gameMode == 8) {
          if (this.debugMode && this.zoneIndex == 1) {
            queueCommand(appState, 8192, 65535);
            this.zoneIndex = 0;
            this.currentFrame2.height = 677;
            this.currentFrame2.width = 0;
            this.busyFlag = false;
            this.autoBattle = false;
            this.debugMode = false;
          }
        } else if (!this.busyFlag && this.debugMode && this.zoneIndex == 1) {
          this.autoBattle = true;
        }
        if (this.autoBattle) {
          this.clickButton = 16;
          popCard();
          this.currentFrame2.height = 846;
          this.currentFrame2.width = 0;
          clearScreen(appState, this.currentFrame2.height);
          return;
        }
        return;
      case 677:
        pushSegment(10, 678);
        return;
      case 678:
        this.attackPending = false;
        this.done = false;
        this.attemptCount = 0;
        this.visibleCount = 0;
        BluetoothIoThread.getInstance().flushInput();
        BluetoothIoThread.getInstance().close();
        this.currentFrame2.height = 679;
        this.currentFrame2.width = 0;
        return;
      case 679:
        resetState(appState);
        this.currentFrame2.height = 680;
        this.currentFrame2.width = 0;
        return;
      case 680:
        this.timer = 2;
        allocateSprite(792, 8192);
        this.gameMode = 6;
        // States 676 to 680 form a loop that reenters 676 with gameMode forced to 6.
        this.currentFrame2.height = 676;
        this.currentFrame2.width = 0;
        return;
      case 682:
        this.triggered = false;
        this.newGame = false;
        loadSaveFile(appState);
        this.currentSlot = 0;
        // All 31 entries, including index 0, are reset here. Later resets start at 1 and leave
        // index 0 as it is.
        for (int i = 0; i < 31; i++) {
          this.menuParams[i] = -1;
        }
        allocateSprite(676, 4096);
        this.currentFrame2.height = 683;
        this.currentFrame2.width = 0;
        return;
      case 683:
        this.phaseValue = 1;
        // Only the low 32 bits of seedValue are used, one byte per slot, least significant first.
        // 0x12345678 gives 0x78, 0x56, 0x34, 0x12.
        this.longScratch[0] = this.seedValue & 255;
        this.longScratch[1] = (this.seedValue >> 8) & 255;
        this.longScratch[2] = (this.seedValue >> 16) & 255;
        this.longScratch[3] = (this.seedValue >> 24) & 255;
        this.menuStates[0] = 0;
        this.menuStates[1] = 0;
        this.menuStates[4] = 0;
        this.menuStates[2] = 0;
        this.menuStates[3] = 0;
        this.pageOffsets[0] = 0;
        this.pageOffsets[1] = 0;
        seedArray(appState, 4);
        this.turnPending = false;
        this.selectedSlot = -1;
        this.modeActive = true;
        this.busyMask = 0;
        this.counter = 0;
        this.attackPending = false;
        this.selectedOption = 0;
        this.turnCount = 0;
        this.trackRotation = 0;
        for (int i2 = 0; i2 < 6; i2++) {
          this.menuStates[i2] = 0;
        }
        // This must stay after the loop that zeroes menuStates[0..5], or the loop would clear it.
        this.menuStates[2] = 1;
        if (this.newGame) {
          this.saveData[12527] = 0;
          this.saveData[12528] = 0;
          this.saveData[12530] = 0;
          this.saveData[12531] = 0;
          this.saveData[12532] = 0;
          this.saveData[4] = 2;
          this.saveData[2] = 50;
          this.saveData[3] = 50;
          byte[] bArr = this.saveData;
          bArr[12440] = (byte) (nextRandom(appState) % 100);
          byte[] bArr2 = this.saveData;
          bArr2[12441] = (byte) (nextRandom(appState) % 100);
          byte[] bArr3 = this.saveData;
          bArr3[12442] = (byte) (nextRandom(appState) % 100);
          for (int i3 = 0; i3 < 7; i3++) {
            int i4 = this.cellCounts[i3 << 1];
            int i5 = this.cellCounts[(i3 << 1) + 1];
            // Seven 6-byte records from 11820 to 11861: a 24-bit big-endian copy of the odd
            // cellCounts entry, a 1, a rank counting down from 7 to 1, and the low byte of the
            // even entry. cellCounts needs at least 14 entries.
            int i6 = (i3 * 6) + 11820;
            this.saveData[i6 + 0] = (byte) (i5 >> 16);
            this.saveData[i6 + 1] = (byte) (i5 >> 8);
            this.saveData[i6 + 2] = (byte) (i5 & 255);
            this.saveData[i6 + 3] = 1;
            this.saveData[i6 + 4] = (byte) (7 - i3);
            this.saveData[i6 + 5] = (byte) i4;
          }
          applyPlacements(appState);
          saveStatus();
          for (int i7 = 0; i7 < 90; i7++) {
            byte[] bArr4 = this.saveData;
            // Card records are 100 bytes wide from offset 30, so card i7 covers 30+100*i7 through
            // 129+100*i7. Bytes 53..55 of a record hold a 24-bit big-endian number; the default 0,
            // 3, -24 (0xE8) reads as 0x0003E8 = 1000.
            int i8 = (i7 * 100) + 30 + 53;
            bArr4[i8 + 0] = 0;
            this.saveData[i8 + 1] = 3;
            this.saveData[i8 + 2] = -24;
            this.saveData[(i7 * 100) + 30 + 85] = 0;
            this.saveData[(i7 * 100) + 30 + 2] = 0;
            this.saveData[(i7 * 100) + 30 + 1] = hasCardId(i7) ? (byte) 1 : (byte) 0;
            this.saveData[(i7 * 100) + 30 + 3] = 0;
          }
          // This runs after the 90-card default loop, so cards listed in table 163 overwrite those
          // defaults. Rows beyond 90 would write past the default records.
          for (int i9 = 0; i9 < this.dataTable.extents[163]; i9++) {
            int i10 = (i9 * 100) + 30 + 53;
            // The row's first column is scaled by 1000 and stored big-endian in 3 bytes, so 5
            // becomes 5000 = 0x001388, stored as 0x00, 0x13, 0x88. Results above 16777215 lose
            // their high bits.
            int i13 = this.dataTable.header[this.dataTable.offsets[163] + (this.dataTable.lengths[163] * i9) + 0] * 1000;
            this.saveData[i10 + 0] = (byte) ((i13 >> 16) & 255);
            this.saveData[i10 + 1] = (byte) ((i13 >> 8) & 255);
            this.saveData[i10 + 2] = (byte) (i13 & 255);
            this.characterIds[0] = i9;
            advanceProgress(0, this.dataTable.header[this.dataTable.offsets[163] + (this.dataTable.lengths[163] * i9) + 1]);
            writeShort(i9, 0, this.dataTable.header[this.dataTable.offsets[163] + (this.dataTable.lengths[163] * i9) + 2]);
            writeShort(i9, 1, this.dataTable.header[this.dataTable.offsets[163] + (this.dataTable.lengths[163] * i9) + 3]);
            writeShort(i9, 2, this.dataTable.header[this.dataTable.offsets[163] + (this.dataTable.lengths[163] * i9) + 4]);
            writeShort(i9, 3, this.dataTable.header[this.dataTable.offsets[163] + (this.dataTable.lengths[163] * i9) + 5]);
            writeShort(i9, 4, this.dataTable.header[this.dataTable.offsets[163] + (this.dataTable.lengths[163] * i9) + 6]);
            writeShort(i9, 5, this.dataTable.header[this.dataTable.offsets[163] + (this.dataTable.lengths[163] * i9) + 7]);
            writeShort(i9, 6, this.dataTable.header[this.dataTable.offsets[163] + (this.dataTable.lengths[163] * i9) + 8]);
            writeShort(i9, 7, this.dataTable.header[this.dataTable.offsets[163] + (this.dataTable.lengths[163] * i9) + 9]);
          }
          for (int i14 = 0; i14 < this.dataTable.extents[164]; i14++) {
            for (int i15 = 0; i15 < 7; i15++) {
              if (this.dataTable.header[this.dataTable.offsets[164] + (this.dataTable.lengths[164] * i14) + i15] != 0) {
                writeStat(appState, i15, 1);
                if (hasReachedRank(appState)) {
                  writeCounter(appState);
                }
              }
            }
          }
        }
        applyDefaults(appState);
        requestRefresh(appState);
        // firstSave is read after the new-game branch, so a new game always sees the 0 written to
        // byte 12527.
        this.firstSave = this.saveData[12527];
        this.currentFrame2.height = 684;
        this.currentFrame2.width = 0;
        return;
      case 684:
        this.gameMode = 6;
        this.screenId = 0;
        queueCommand(appState, 8193, 65535);
        saveGame(appState);
        loadTables(appState);
        this.currentFrame2.height = 685;
        this.currentFrame2.width = 0;
        return;
      case 685:
        queueCommand(appState, 8193, 65535);
        // This writes under the previous activeSide, before activeSide is reset to 0 below;
        // swapping the two lines changes which slot gets 2.
        this.choices[this.activeSide] = 2;
        // Rows 0..2 of table 2. Column 0 of each row feeds the *RowValue fields, and column 1 of
        // rows 1 and 2 feeds the extras.
        this.firstRowValue = this.dataTable.header[this.dataTable.offsets[2] + (this.dataTable.lengths[2] * 0) + 0];
        this.secondRowValue = this.dataTable.header[this.dataTable.offsets[2] + (this.dataTable.lengths[2] * 1) + 0];
        this.thirdRowValue = this.dataTable.header[this.dataTable.offsets[2] + (this.dataTable.lengths[2] * 2) + 0];
        this.secondRowExtra = this.dataTable.header[this.dataTable.offsets[2] + (this.dataTable.lengths[2] * 1) + 1];
        this.thirdRowExtra = this.dataTable.header[this.dataTable.offsets[2] + (this.dataTable.lengths[2] * 2) + 1];
        this.activeSide = 0;
        this.pendingDamage[0] = 0;
        this.pendingDamage[1] = 0;
        this.touchState = 0;
        this.endTurn = false;
        this.activeMask = 0;
        this.zoneIndex = 0;
        this.selectedSlot = -1;
        this.currentFrame2.values[0] = 0;
        this.currentFrame2.height = 686;
        this.currentFrame2.width = 0;
        return;
      case 686:
        for (int i16 = 1; i16 < 31; i16++) {
          this.menuParams[i16] = -1;
        }
        this.menuParams[5] = 2;
        updateSlots(appState, true);
        this.currentFrame2.height = 687;
        this.currentFrame2.width = 0;
        this.currentFrame2.values[10] = 0;
        return;
      case 687:
        queueCommand(appState, 24576, 24576);
        this.buttons2[1] = addSpriteBasic(appState, 24576, 5, this.currentFrame2.values[10], 12288, 0, 0, 0);
        this.currentFrame2.height = 688;
        this.currentFrame2.width = 0;
        return;
      case 688:
        // Touch can skip a page only when values[10] is 0 or 2. Other pages advance only when the
        // button animation sets flag bit 1. Both branches lead to 689, so falling through is
        // harmless.
        if ((this.currentFrame2.values[10] == 0 || this.currentFrame2.values[10] == 2) && (isValidTarget(this.touchX[0], this.touchY[0], this.touchDown[0]) || (this.touchX[0] > 0 && this.touchDown[0] != 0))) {
          this.currentFrame2.height = 689;
          this.currentFrame2.width = 0;
        }
        if ((this.buttons2[1].payload.status & 2) != 0) {
          this.currentFrame2.height = 689;
          this.currentFrame2.width = 0;
          return;
        }
        return;
      case 689:
        // values[10] counts pages 0..4. After the fifth page it moves on to 690 rather than
        // drawing another.
        if (this.currentFrame2.values[10] == 4) {
          queueCommand(appState, 24576, 24576);
          this.currentFrame2.height = 690;
          this.currentFrame2.width = 0;
          return;
        }
        int[] iArr3 = this.currentFrame2.values;
        iArr3[10] = iArr3[10] + 1;
        this.currentFrame2.height = 687;
        this.currentFrame2.width = 0;
        return;
      case 690:
        this.redrawRequested = true;
        this.clickState = 0;
        this.clickY = 0;
        this.clickX = 0;
        this.screenId = -1;
        this.gameMode = 0;
        this.characterIds[0] = -1;
        this.characterIds[1] = -1;
        this.selectionState[3] = 0;
        this.selectionState[4] = 0;
        this.selectionState[1] = 0;
        this.selectedSlot = -1;
        for (int i17 = 1; i17 < 31; i17++) {
          this.menuParams[i17] = -1;
        }
        this.menuParams[5] = 2;
        updateSlots(appState, true);
        int[] iArr4 = this.choices;
        byte[] bArr6 = this.saveData;
        // choices[0] is loaded from save byte 4 (2 for a new game) before it is copied into
        // choices[2]; reversing the two writes copies the old value.
        iArr4[0] = bArr6[4];
        this.currentFrame2.height = 54;
        this.currentFrame2.width = 0;
        int[] iArr5 = this.choices;
        iArr5[2] = iArr5[0];
        return;
      case 691:
        this.waitCount = 0;
        PackEntry allocateSprite = allocateSprite(808, 24576);
        PackEntry justAllocateSprite = allocateSprite;
        justAllocateSprite.values[0] = 6;
        justAllocateSprite.values[1] = 12288;
        this.currentFrame2.height = 692;
        this.currentFrame2.width = 0;
        return;
      case 692:
        if (isValidTarget(this.touchX[0], this.touchY[0], this.touchDown[0])) {
          queueCommand(appState, 8193, 65535);
          this.currentFrame2.height = 693;
          this.currentFrame2.width = 0;
          return;
        } else if (this.waitCount > 2) {
          this.bonusFlag = true;
          this.currentFrame2.height = 693;
          this.currentFrame2.width = 0;
          return;
        } else {
          return;
        }
      case 693:
        queueCommand(appState, 8193, 65535);
        for (int i18 = 1; i18 < 31; i18++) {
          this.menuParams[i18] = -1;
        }
        this.menuParams[1] = 0;
        this.menuParams[5] = 2;
        updateSlots(appState, true);
        updateMode(appState, 47);
        this.buttons2[3] = allocateSprite(39, 24576);
        this.buttons2[3].values[0] = 5;
        this.buttons2[3].values[1] = 0;
        this.buttons2[3].values[2] = 12288;
        this.buttons2[3].values[3] = 0;
        this.buttons2[3].values[4] = 0;
        this.buttons2[3].values[5] = 0;
        this.buttons2[3].values[6] = 1;
        this.currentFrame2.height = 694;
        this.currentFrame2.width = 0;
        this.busyFlag = false;
        return;
      case 694:
        if (isValidTarget(this.touchX[0], this.touchY[0], this.touchDown[0]) || (this.touchX[0] > 0 && this.touchDown[0] != 0)) {
          this.currentFrame2.height = 697;
          this.currentFrame2.width = 0;
          // States 694, 695 and 696 each wait for frame flag 18 of buttons2[3] before swapping in
          // the next prompt. A touch at any point jumps straight to 697.
          return;
        } else if (this.buttons2[3].payload.animData[18] != 0) {
          queueCommand(appState, 24576, 24576);
          this.buttons2[3] = allocateSprite(39, 24576);
          this.buttons2[3].values[0] = 5;
          this.buttons2[3].values[1] = 0;
          this.buttons2[3].values[2] = 12288;
          this.buttons2[3].values[3] = 1;
          this.buttons2[3].values[4] = 0;
          this.buttons2[3].values[5] = 0;
          this.buttons2[3].values[6] = 1;
          this.currentFrame2.height = 695;
          this.currentFrame2.width = 0;
          return;
        } else {
          return;
        }
      case 695:
        if (isValidTarget(this.touchX[0], this.touchY[0], this.touchDown[0]) || (this.touchX[0] > 0 && this.touchDown[0] != 0)) {
          this.currentFrame2.height = 697;
          this.currentFrame2.width = 0;
          return;
        } else if (this.buttons2[3].payload.animData[18] != 0) {
          queueCommand(appState, 24576, 24576);
          this.buttons2[3] = allocateSprite(39, 24576);
          this.buttons2[3].values[0] = 1;
          this.buttons2[3].values[1] = 0;
          this.buttons2[3].values[2] = 12288;
          this.buttons2[3].values[3] = 0;
          this.buttons2[3].values[4] = 0;
          this.buttons2[3].values[5] = 0;
          this.buttons2[3].values[6] = 1;
          this.currentFrame2.height = 696;
          this.currentFrame2.width = 0;
          return;
        } else {
          return;
        }
      case 696:
        if (isValidTarget(this.touchX[0], this.touchY[0], this.touchDown[0]) || (this.touchX[0] > 0 && this.touchDown[0] != 0)) {
          this.currentFrame2.height = 697;
          this.currentFrame2.width = 0;
          return;
        } else if (this.buttons2[3].payload.animData[18] != 0) {
          this.currentFrame2.height = 697;
          this.currentFrame2.width = 0;
          clearScreen(appState, this.currentFrame2.height);
          return;
        } else {
          return;
        }
      case 697:
        queueCommand(appState, 24576, 24576);
        this.buttons2[3] = allocateSprite(39, 24576);
        this.buttons2[3].values[0] = 1;
        this.buttons2[3].values[1] = 0;
        this.buttons2[3].values[2] = 12288;
        this.buttons2[3].values[3] = 1;
        this.buttons2[3].values[4] = 0;
        this.buttons2[3].values[5] = 0;
        this.buttons2[3].values[6] = 1;
        updateMode(appState, 1);
        this.currentFrame2.height = 698;
        this.currentFrame2.width = 0;
        return;
      case 698:
        pushSegment(10, 699);
        return;
      case 699:
        if (isValidTarget(this.touchX[0], this.touchY[0], this.touchDown[0])) {
          this.currentFrame2.height = 703;
          this.currentFrame2.width = 0;
          return;
        } else if (this.touchX[0] > 0 && this.touchDown[0] != 0) {
          this.clickButton = 7;
          popCard();
          this.currentFrame2.height = 700;
          this.currentFrame2.width = 0;
          return;
        } else {
          return;
        }
      case 700:
        this.buttons2[3] = allocateSprite(39, 24577);
        this.buttons2[3].values[0] = 1;
        this.buttons2[3].values[1] = 0;
        this.buttons2[3].values[2] = 12288;
        this.buttons2[3].values[3] = 2;
        this.buttons2[3].values[4] = 0;
        this.buttons2[3].values[5] = 0;
        this.buttons2[3].values[6] = 1;
        this.currentFrame2.height = 701;
        this.currentFrame2.width = 0;
        return;
      case 701:
        if (this.buttons2[3].payload.animData[18] != 0) {
          setSpriteAnimFor(appState, 1);
          this.currentFrame2.height = 702;
          this.currentFrame2.width = 0;
          return;
        }
        return;
      case 702:
        if (this.touchState == 255 || this.touchState == 0) {
          queueCommand(appState, 8193, 65535);
          this.currentFrame2.height = 260;
          this.currentFrame2.width = 0;
          return;
        }
        return;
      case 703:
        // -1 matches neither choice, so the first selection made in 704 always redraws the
        // highlight.
        this.currentFrame2.values[14] = -1;
        queueCommand(appState, 24676, 24696);
        drawFrameSized(appState, 0, this.fontId, 1, 24696, 12423, 62, 108, 16);
        drawFrameSized(appState, 0, this.fontId, 11, 24696, 12423, 98, 236, 16);
        drawFrameSized(appState, 0, this.fontId, 12, 24696, 12423, 340, 236, 16);
        addSpriteBasic(appState, 24676, 0, 274, 12341, 0, 0, 0);
        this.currentFrame2.height = 704;
        this.currentFrame2.width = 0;
        clearScreen(appState, this.currentFrame2.height);
        return;
      case 704:
        int i19 = this.currentFrame2.values[14];
        if (!isValidTarget(10000, 10000, this.touchDown[0])) {
          int i20 = 306;
          for (int i21 = 0; i21 < 2; i21++) {
            // Two hit boxes share the y range 221..269. The first pass tests x 307..425 as choice
            // 0; on a miss x moves to 60 and the second pass tests 61..179 as choice 1. The bounds
            // are exclusive.
            if (this.touchX[0] <= i20 || this.touchX[0] >= i20 + 120 || this.touchY[0] <= 220 || this.touchY[0] >= 270 || this.touchDown[0] == 0) {
              i20 = 60;
            } else {
              this.clickButton = 0;
              popCard();
              this.currentFrame2.values[14] = i21;
              this.currentFrame2.height = 705;
              this.currentFrame2.width = 0;
              break;
            }
          }
        } else {
          this.currentFrame2.values[14] = 0;
          this.clickButton = 0;
          popCard();
          this.currentFrame2.height = 705;
          this.currentFrame2.width = 0;
        }
        // The highlight sprite is rebuilt only when the choice changed this frame, at id 255 plus
        // the choice.
        if (i19 != this.currentFrame2.values[14]) {
          queueCommand(appState, 24676, 24676);
          addSpriteBasic(appState, 24676, 0, this.currentFrame2.values[14] + 255, 12341, 0, 0, 0);
          return;
        }
        return;
      case 705:
        pushSegment(45, 706);
        return;
      case 706:
        // Choice 0 returns to 699. Any other choice runs out through 707 to 709, which stops the
        // app by clearing appState.running.
        if (this.currentFrame2.values[14] == 0) {
          queueCommand(appState, 24676, 24696);
          this.currentFrame2.height = 699;
          this.currentFrame2.width = 0;
          return;
        }
        queueCommand(appState, 8193, 65535);
        this.currentFrame2.height = 707;
        this.currentFrame2.width = 0;
        return;
      case 707:
        this.currentFrame2.height = 708;
        this.currentFrame2.width = 0;
        return;
      case 708:
        pushSegment(3, 709);
        return;
      case 709:
        queueCommand(appState, 4096, 65535);
        appState.running = false;
        return;
      case 710:
        loadUnitSlots(appState, 5, 0);
        updateSprites(appState);
        setSelection(appState, -1);
        this.currentFrame2.height = 711;
        this.currentFrame2.width = 0;
        return;
      case 711:
        int i22 = this.currentFrame2.values[0];
        // zoneIndex 1 with debugMode 1 in mode 8 and busyMask 1795 in case 711 use different
        // masks: 1795 also includes bit 1 (value 2), which 1793 in case 729 leaves out.
        if ((this.busyMask & 1795) != 0 || this.health[0] <= 0 || this.health[1] <= 0) {
          setSelection(appState, -1);
          return;
        }
        if (this.touchDown[i22] == 1) {
          this.currentFrame2.values[1] = 1;
          loadUnitSlots(appState, 5, 0);
          updateSprites(appState);
          loadUnitSlots(appState, 5, 110);
          updateSprites(appState);
          setSelection(appState, 16384);
          // The position is passed with 16 fractional bits, so touch x = 100 becomes 6553600.
          setPosition(this.touchX[i22] << 16, this.touchY[i22] << 16);
        }
        if (this.currentFrame2.values[1] != 0) {
          updateSprites(appState);
          if ((this.selectionAnim.status & 2) != 0) {
            this.currentFrame2.values[1] = 0;
            loadUnitSlots(appState, 5, 0);
            updateSprites(appState);
            setSelection(appState, -1);
            return;
          }
          return;
        }
        return;
      case 712:
        this.busyFlag = true;
        this.currentFrame2.height = 713;
        this.currentFrame2.width = 0;
        return;
      case 713:
        int i23 = this.activeSide;
        int i24 = 1 - this.activeSide;
        this.redrawRequested = true;
        this.clickState = 0;
        this.clickY = 0;
        this.clickX = 0;
        if (this.touchState == 255 || this.touchState == 0) {
          queueCommand(appState, 8193, 65535);
          // The loop above cleared indexes 6..21 before the members are written here.
          for (int i25 = 0; i25 < 16; i25++) {
            this.menuParams[i25 + 6] = -1;
          }
          this.menuParams[3] = -1;
          this.menuParams[4] = -1;
          this.selectedCard = 0;
          this.bitPos = 0;
          this.zoneIndex = 1;
          updateSlots(appState, true);
          this.menuParams[3] = this.characterIds[0];
          this.menuParams[4] = this.characterIds[1];
          this.menuParams[5] = 0;
          this.menuParams[27] = this.characterIds[0];
          this.menuParams[28] = this.characterIds[1];
          this.guardLevels[0] = 0;
          this.guardLevels[1] = 0;
          this.streakCounts[0] = 0;
          this.streakCounts[1] = 0;
          this.chargeLevels[0] = 0;
          this.chargeLevels[1] = 0;
          this.scrollX = 0;
          this.scrollY = 0;
          this.scrollStep = 0;
          int i26;
          int i27;
          // Slots 6..13 hold the active side's members and 14..21 the other side's, swapped when
          // activeSide is 1. Only the first 8 members are shown; ids are stored plus 255.
          if (i23 == 0) {
            i26 = 6;
            i27 = 14;
          } else {
            i26 = 14;
            i27 = 6;
          }
          this.stageParam = chooseMode(appState, this.stageIndex);
          for (int i28 = 0; i28 < 8; i28++) {
            if (this.enemyCounts[i23] > i28) {
              this.menuParams[i26 + i28] = this.memberIds[i23][i28] + 255;
            }
            if (this.enemyCounts[i24] > i28) {
              this.menuParams[i27 + i28] = this.memberIds[i24][i28] + 255;
            }
          }
          updateSlots(appState, true);
          this.currentFrame2.height = 714;
          this.currentFrame2.width = 0;
          return;
        }
        return;
      case 714:
        int i29 = 1 - this.activeSide;
        if (isSpriteAnimDone(appState)) {
          if (this.gameMode == 8) {
            // Mode 8 always reads table 4. Other modes read the opponent's table, 3 + (1 -
            // activeSide), row 0 of sub-table 39.
            this.baseBonus = this.layers[4].header[this.layers[4].offsets[39] + (this.layers[4].lengths[39] * 0) + 0];
          } else {
            this.baseBonus = this.layers[i29 + 3].header[this.layers[i29 + 3].offsets[39] + (this.layers[i29 + 3].lengths[39] * 0) + 0];
          }
          this.menuParams[1] = this.baseBonus + 1;
          this.menuParams[2] = this.menuParams[1];
          updateSlots(appState, true);
          this.currentFrame2.height = 715;
          this.currentFrame2.width = 0;
          return;
        }
        return;
      case 715:
        pushSegment(16, 716);
        return;
      case 716:
        this.redrawRequested = true;
        this.clickState = 0;
        this.clickY = 0;
        this.clickX = 0;
        queueCommand(appState, 8193, 65535);
        this.animating = true;
        this.bonusScore = 0;
        this.roundScore = 0;
        this.meterCap = 100;
        this.gaugeStep = 0;
        this.elapsedFrames = 0;
        this.timeUp = false;
        this.hitStreaks[0] = 0;
        this.hitStreaks[1] = 0;
        for (int i30 = 0; i30 <= 1; i30++) {
          if (this.gameMode == 0) {
            this.canAct[i30] = false;
          } else {
            this.canAct[i30] = true;
          }
          this.recoveryCounters[i30] = 0;
        }
        this.screenId = 14;
        // Mode 0 at the best depth uses mode 19 and leaves trackRotation alone. Otherwise it plays
        // 28 + trackRotation, so rotation 6 plays 34 and wraps to 0.
        if (this.gameMode == 0 && this.stageIndex == this.bestDepth) {
          updateMode(appState, 19);
        } else {
          updateMode(appState, this.trackRotation + 28);
          this.trackRotation = (this.trackRotation + 1) % 7;
        }
        this.currentFrame2.height = 717;
        this.currentFrame2.width = 0;
        clearScreen(appState, this.currentFrame2.height);
        return;
      case 717:
        if (this.gameMode == 8) {
          writeState(appState, 6);
        }
        this.currentFrame2.height = 718;
        this.currentFrame2.width = 0;
        return;
      case 718:
        this.endTurn = false;
        if (this.gameMode == 2) {
          this.modeValues[1] = this.menuStates[3];
          for (int i31 = 0; i31 <= 1; i31++) {
            this.modeCounters[i31] = 0;
          }
        }
        // In mode 1 after stage 0, side 0 keeps its start health from the previous stage.
        if (this.gameMode != 1 || this.stageIndex == 0) {
          this.startHealth[0] = computeUpkeep(0);
        }
        this.startHealth[1] = computeUpkeep(1);
        // A non-zero value in table 166, row 1, column 0 forces side 1 to start with 1 health.
        if (this.dataTable.header[this.dataTable.offsets[166] + (this.dataTable.lengths[166] * 1) + 0] != 0) {
          this.startHealth[1] = 1;
        }
        this.autoFill = 60;
        for (int i32 = 0; i32 <= 1; i32++) {
          this.maxGauge[i32] = scoreOf(i32);
          int[] iArr6 = this.maxGauge;
          iArr6[i32] = iArr6[i32] + sumValueD(i32);
          this.health[i32] = this.startHealth[i32];
          // countdown 0 starts a fresh match. A non-zero countdown keeps airTime, exhausted and
          // the totals below from the previous round.
          if (this.countdown == 0) {
            this.airTime[i32] = 0;
            this.exhausted[i32] = false;
          }
          this.flagsArray[i32] = false;
          this.maxTicks[i32] = 6;
          // This overrides the countdown rule: either condition always gives full airTime and sets
          // both flags.
          if (this.menuStates[1] != 0 || sumUnits(i32) != 0) {
            this.airTime[i32] = 100;
            this.exhausted[i32] = true;
            this.flagsArray[i32] = true;
          }
        }
        if (this.countdown == 0) {
          this.baseTotal = 0;
          this.timeSpent[0] = 0;
          this.timeSpent[1] = 0;
          this.accumDamage[0] = 0;
          this.accumDamage[1] = 0;
          this.hitPoints2[0] = sumValueC(0);
          this.hitPoints2[1] = sumValueC(1);
          // Starting hit points are capped at the side's maxGauge, so 120 against a cap of 100
          // starts at 100.
          if (this.maxGauge[0] < this.hitPoints2[0]) {
            this.hitPoints2[0] = this.maxGauge[0];
          }
          if (this.maxGauge[1] < this.hitPoints2[1]) {
            this.hitPoints2[1] = this.maxGauge[1];
          }
          this.panelIds[0] = 27;
          this.panelIds[1] = 28;
        }
        for (int i33 = 0; i33 <= 1; i33++) {
          this.attackPower[i33] = calcArmyPower(i33);
          int[] iArr7 = this.attackPower;
          iArr7[i33] = iArr7[i33] + computeScore2(i33);
          this.defenseBonus[i33] = computeScore(i33);
          int[] iArr8 = this.defenseBonus;
          iArr8[i33] = iArr8[i33] + computeBonus(i33);
          this.pathFlag[i33] = 0;
          this.statusFlags[i33] = 0;
          this.pendingDamage[i33] = 0;
          this.stunned[i33] = false;
          this.retreatTimers[i33] = 0;
          this.targetSlots[i33] = -1;
          this.pageIndexes[i33] = readPageIndex(appState, this.characterIds[i33]);
          this.guarding[i33] = false;
          this.hasSpecial[i33] = this.layers[i33 + 3].header[this.layers[i33 + 3].offsets[3] + (this.layers[i33 + 3].lengths[3] * 0) + 6] != 0;
          this.charging[i33] = false;
          this.baseDefense[i33] = this.layers[i33 + 3].header[this.layers[i33 + 3].offsets[3] + (this.layers[i33 + 3].lengths[3] * 0) + 4] + 0;
          this.blocked[i33] = false;
          this.countered[i33] = false;
          this.knockbacks[i33] = 0;
          this.dashTimers[i33] = 0;
          this.aiControlled[i33] = false;
          initUnit(appState, i33);
        }
        int[] iArr9 = this.statusFlags;
        // This must follow the loop that zeroes statusFlags. 262140 sets bits 2 through 17.
        iArr9[0] = iArr9[0] | 262140;
        int[] iArr10 = this.statusFlags;
        iArr10[1] = iArr10[1] | 262140;
        this.inputLocked = 0;
        initUnits(appState);
        this.hitStop = 0;
        this.resultShown = false;
        this.scrollLimit = 31457280;
        this.chainCount = 0;
        this.activeMask = 0;
        this.comboCount = 0;
        this.hitCount = 0;
        this.missCount = 0;
        this.guardCount = 0;
        this.dodgeCount = 0;
        this.critCount = 0;
        this.gaugeStep = 0;
        this.fighting = false;
        this.retreating = false;
        this.targetIndex = -1;
        this.victory = false;
        this.lastAction = -1;
        if (this.gameMode == 0 && this.countdown == 0) {
          // Only the first round of mode 0 starts with an intro offset of -168.
          this.introOffset = -168;
        } else {
          this.introOffset = 0;
        }
        int i34 = this.activeSide;
        int i35 = 1 - i34;
        // A mirror match (both sides on the same character) gets an extra sprite keyed to the
        // non-active side.
        if (this.characterIds[i34] == this.characterIds[i35]) {
          this.inputLocked = 0;
          allocateSprite(938, i35 + 13696).values[0] = i35;
        }
        setSpriteAnimFor(appState, 2);
        allocateSprite(797, 14080);
        allocateSprite(19, 13745);
        allocateSprite(2, 16128);
        // The timer resets sit inside the inner loop, so each runs three times; the result is the
        // same as running once.
        for (int i36 = 0; i36 < 3; i36++) {
          for (int i37 = 0; i37 < 2; i37++) {
            this.strikeCounts[i37][i36] = 0;
            this.hitTimes[i37][i36] = 0;
            this.blockCounts[i37][i36] = 0;
            this.parryCounts[i37][i36] = 0;
            this.attackTimers[i37] = 0;
            this.comboTimers[i37] = 0;
          }
        }
        // Input stays locked from here until case 728 opens it after the intro banners.
        this.inputLocked = 1;
        sendCommand(appState, i34);
        this.finishing = false;
        this.inputEnabled[0] = false;
        this.inputEnabled[1] = false;
        this.busyFlag = false;
        if (this.gameMode == 8) {
          this.currentFrame2.height = 719;
          this.currentFrame2.width = 0;
          return;
        }
        this.currentFrame2.height = 720;
        this.currentFrame2.width = 0;
        return;
      case 719:
        if (this.gameMode == 8) {
          writeState(appState, 6);
        }
        this.currentFrame2.height = 720;
        this.currentFrame2.width = 0;
        return;
      case 720:
        // This waits until gaugeStep is set elsewhere.
        if (this.gaugeStep != 0) {
          if (this.gameMode == 8) {
            this.busyFlag = true;
          }
          // Positions carry 16 fractional bits. 7864320 is 120 << 16 and 23592960 is 360 << 16, so
          // with gaugeStep 2 the offset is 8 << 16 and the units start at x 128 and 368.
          this.gaugeOffset = (this.gaugeStep * 4) << 16;
          this.unitX[0] = this.gaugeOffset + 7864320;
          this.unitX[1] = this.gaugeOffset + 23592960;
          int[] iArr11 = this.unitX;
          this.unitTargetX[0] = iArr11[0];
          this.unitTargetX[1] = iArr11[1];
          // The first round of mode 0 branches to 743 with side 0 allowed to act. Other rounds
          // wait for touchState 0 or 255.
          if (this.gameMode == 0 && this.countdown == 0) {
            this.canAct[0] = true;
            this.currentFrame2.height = 743;
            this.currentFrame2.width = 0;
            return;
          } else if (this.touchState == 255 || this.touchState == 0) {
            this.busyFlag = false;
            this.currentFrame2.height = 721;
            this.currentFrame2.width = 0;
            return;
          } else {
            return;
          }
        } else {
          return;
        }
      case 721:
        int i38 = this.activeSide;
        int i39 = 1 - i38;
        for (int i40 = 0; i40 <= 1; i40++) {
          this.moveTimers[i40] = 0;
          this.attackTimers[i40] = 0;
          this.pendingDamage[i40] = 0;
        }
        this.inputEnabled[0] = false;
        this.inputEnabled[1] = false;
        this.fighting = true;
        PackEntry allocateSprite2 = allocateSprite(946, i38 + 13056);
        allocateSprite2.values[0] = i38;
        allocateSprite2.values[1] = i39;
        allocateSprite2.values[2] = 0;
        allocateSprite2.values[3] = 0;
        PackEntry opponentEntry;
        // Outside modes 3 and 8 the opponent uses template 951 and entry 1 is flagged
        // AI-controlled. Modes 3 and 8 build both sides from 946.
        if (this.gameMode != 3 && this.gameMode != 8) {
          opponentEntry = allocateSprite(951, 13185);
          this.aiControlled[1] = true;
        } else {
          opponentEntry = allocateSprite(946, i39 + 13056);
        }
        opponentEntry.values[0] = i39;
        opponentEntry.values[1] = i38;
        opponentEntry.values[2] = 0;
        opponentEntry.values[3] = 0;
        if (this.choices[this.activeSide] == 2) {
          // This loop body runs exactly once.
          for (int i41 = 0; i41 <= 0; i41++) {
            allocateSprite(710, 13056).values[0] = 0;
          }
        }
        this.introTimer = 40;
        allocateSprite(935, 13728);
        this.currentFrame2.height = 722;
        this.currentFrame2.width = 0;
        return;
      case 722:
        // Only modes 0, 5 and 8 show the intro banners.
        if (this.gameMode != 0 && this.gameMode != 8 && this.gameMode != 5) {
          this.currentFrame2.height = 724;
          this.currentFrame2.width = 0;
          return;
        }
        // Stages 0..3 with getCount() 0, outside mode 8, show a stage banner (164 plus the stage).
        // Otherwise the banner follows countdown, and 2 or more adds a second sprite.
        if (getCount() == 0 && this.stageIndex <= 3 && this.gameMode != 8) {
          switch (this.stageIndex) {
            case 0:
              addSpriteBasic(appState, 20480, 5, 164, 400, 0, 0, 0);
              break;
            case 1:
              addSpriteBasic(appState, 20480, 5, 165, 400, 0, 0, 0);
              break;
            case 2:
              addSpriteBasic(appState, 20480, 5, 166, 400, 0, 0, 0);
              break;
            case 3:
              addSpriteBasic(appState, 20480, 5, 167, 400, 0, 0, 0);
              break;
          }
        } else {
          switch (this.countdown) {
            case 0:
              addSpriteBasic(appState, 20480, 5, 160, 400, 0, 0, 0);
              break;
            case 1:
              addSpriteBasic(appState, 20480, 5, 161, 400, 0, 0, 0);
              break;
            default:
              addSpriteBasic(appState, 20480, 5, 162, 400, 0, 0, 0);
              addSpriteBasic(appState, 20480, 5, 180, 400, 0, 0, 0);
              break;
          }
        }
        this.currentFrame2.height = 723;
        this.currentFrame2.width = 0;
        return;
      case 723:
        pushSegment(79, 724);
        return;
      case 724:
        setFlagsInRange(20481, 20481, 772);
        setFlagsInRange(20482, 20482, 770);
        // autoFill is set to 60 in 718, so this banner appears only while the clock is still at
        // its starting value.
        if (this.autoFill == 60) {
          addSpriteBasic(appState, 20480, 5, 181, 400, 0, 0, 0);
          this.currentFrame2.height = 725;
          this.currentFrame2.width = 0;
          return;
        }
        this.currentFrame2.height = 726;
        this.currentFrame2.width = 0;
        return;
      case 725:
        pushSegment(70, 726);
        return;
      case 726:
        addSpriteBasic(appState, 20480, 5, 230, 400, 0, 0, 0);
        this.currentFrame2.height = 727;
        this.currentFrame2.width = 0;
        return;
      case 727:
        pushSegment(60, 728);
        return;
      case 728:
        queueCommand(appState, 20480, 20482);
        // values[0] is reused from here as the tick counter for the clock in 729.
        this.currentFrame2.values[0] = 0;
        this.inputEnabled[0] = true;
        this.inputEnabled[1] = true;
        this.inputLocked = 0;
        this.currentFrame2.height = 729;
        this.currentFrame2.width = 0;
        return;
      case 729:
        this.phaseFlag = 1;
        // Mode 2 only counts ticks here and never checks runStep, health or the clock, so it
        // leaves this state only through other code.
        if (this.gameMode == 2) {
          this.currentFrame2.values[1] = this.currentFrame2.values[1] + 1;
          return;
        }
        this.chainCounters[0] = 0;
        this.chainCounters[1] = 0;
        // A non-zero runStep result ends the round before health or the clock are checked, with
        // input locked and pending damage cleared.
        if (runStep(appState, 0, this.stageIndex) != 0) {
          this.inputLocked = 1;
          this.pendingDamage[0] = 0;
          this.pendingDamage[1] = 0;
          queueCommand(appState, 13056, 13056);
          queueCommand(appState, 13184, 13185);
          this.currentFrame2.height = 735;
          this.currentFrame2.width = 0;
          return;
        }
        // The round continues while both sides have health or while either side has bit 25 (1 <<
        // 25) of statusFlags set. Otherwise it ends as a knockout.
        if ((this.health[0] > 0 && this.health[1] > 0) || ((this.statusFlags[0] & 33554432) != 0) || ((this.statusFlags[1] & 33554432) != 0)) {
          if (this.autoFill > 0 && !this.timeUp && this.units[0].height != 925 && this.units[1].height != 925) {
            // The clock pauses while any of busyMask bits 0, 8, 9 or 10 is set. It also pauses
            // when getCount() is 0 on stages 0..3 outside mode 8. The inner test is equivalent to
            // getCount() != 0 || stageIndex > 3 || gameMode == 8.
            if ((this.busyMask & 1793) == 0 && (getCount() != 0 || (getCount() == 0 && this.stageIndex > 3) || this.gameMode == 8)) {
              this.currentFrame2.values[0] = this.currentFrame2.values[0] + 1;
              this.currentFrame2.values[1] = this.currentFrame2.values[1] + 1;
              // autoFill is the round clock. It drops by one every 100 counted ticks, so the
              // starting 60 lasts 6000 ticks.
              if (this.currentFrame2.values[0] >= 100) {
                this.autoFill--;
                this.currentFrame2.values[0] = 0;
              }
            }
            // When the clock runs out, the time-out banners are shown and the state moves to 732,
            // not to the knockout state 735.
            if (this.autoFill == 0) {
              this.inputLocked = 1;
              addSpriteBasic(appState, 20480, 5, 236, 400, 0, 0, 0);
              addSpriteBasic(appState, 20480, 5, 245, 400, 0, 0, 0);
              this.pendingDamage[0] = 0;
              this.pendingDamage[1] = 0;
              queueCommand(appState, 13056, 13056);
              queueCommand(appState, 13184, 13185);
              this.currentFrame2.height = 732;
              this.currentFrame2.width = 0;
              return;
            }
          }
          return;
        }
        this.knockout = true;
        this.currentFrame2.height = 735;
        this.currentFrame2.width = 0;
        this.inputLocked = 1;
        return;
      default:
        return;
    }
  }

  public int sumUnits(int playerIdx) {
    // With no members and no items the sum is 0. Any non-zero result, even a negative one, makes
    // case 718 start that side with full airTime.
    int count = 0;
    for (int i = 0; i < this.enemyCounts[playerIdx]; i++) {
      int table = this.memberIds[playerIdx][i] + 170;
      // Each member's value sits in table memberId+170, row 32, two entries per level, so level 3
      // starts at column 6. Levels past the row's width read into the next row.
      int base = this.dataTable.offsets[table] + this.dataTable.lengths[table] * 32 + this.memberLevels[playerIdx][i] * 2;
      // 16-bit little-endian value stored as two byte-sized entries
      count += (short) ((this.dataTable.header[base + 1] & 255) << 8 | this.dataTable.header[base] & 255);
    }
    for (int i5 = 0; i5 < this.itemCounts[playerIdx]; i5++) {
      // Column 0 of table 50 names another table; row 16, column 0 of that table is what each item
      // adds.
      short resolveId = this.dataTable.header[this.dataTable.offsets[50] + this.itemIds[playerIdx][i5] * this.dataTable.lengths[50] + 0];
      count += this.dataTable.header[this.dataTable.offsets[resolveId] + (this.dataTable.lengths[resolveId] * 16) + 0];
    }
    return count;
  }

  void ensureReady(AppState appState) {
    // Byte 12527 is a one-shot flag: only the first call writes it and saves, and later calls do
    // nothing until case 683 clears it for a new game.
    if (this.saveData[12527] == 0) {
      this.saveData[12527] = 1;
      saveGame(appState);
    }
  }
}
