package app.battle;

/**
 * One animated object of the scene (a unit, one of its parts, an effect or a gauge piece). The scene
 * keeps 1200 of them in a pool linked through next and prev; a record may own up to 13 children. The
 * initial values are the ones obtainNode restores when a record is taken from the pool.
 */
public final class UnitState {
    // pool and tree links
    UnitState next;
    UnitState prev;
    UnitState parent;
    UnitState[] children = new UnitState[13];
    int childCount;
    int[] childFlags = new int[13];

    // sheet (layers[] index, bits 0xFF000 mark a special node), animation and frame
    int spriteId = -1;
    int kind;
    int frame;
    int frameCount;
    int dataOffset;
    int dataIndex;
    int offset;
    int waitCount;
    int waitStart;
    int frameTimer;
    int stateTimer;
    int counter;
    int waitTime;
    int hitCount;
    int status;
    int flags;
    int attributes;
    int flipFlags;
    int statusBits;
    int state;
    int effectId;
    int[] params = new int[7];
    int[] animData = new int[24];
    int animActive;

    // the 5-int frame records (type, x, y and two more values each); the count is read as one byte
    int entryCount;
    int[] entries = new int[5 * 255];
    int[] stats = new int[7];

    // position (16.16), size and drawing
    int posX;
    int posY;
    int posZ;
    int depth;
    int width;
    int height;
    int offsetX;
    int offsetY;
    int anchorX;
    int anchorY;
    int baseX;
    int baseY;
    int dx;
    int dy;
    int sizeW;
    int sizeH;
    int layer = -1;
    int sortOffset;
    int priority;
    int velX;
    int velY;
    int accelX;
    int accelY;
    int speed;
    int scaleX = 100;
    int scaleY = 100;
    int alpha = 100;
    int alphaDelta;
    int brightness = 100;
    int colorMode;
    int color;
    int rotation;
    int angle;

    // per-frame interpolation of updateAnimation and computeMotion, fine values in 1/128
    int originX;
    int originY;
    int fineOriginX;
    int fineOriginY;
    int fineOriginXStep;
    int fineOriginYStep;
    int fineX;
    int fineY;
    int fineXStep;
    int fineYStep;
    int alphaLevel;
    int alphaStep;
    int scale;
    int scaleStep;

    // game state
    int unitLevel;
    int ownerId;
    int targetId = -1;
    int moveType;
    int tag;
    int energy;
    int reserve;
    int level;
    int actionCode;
    int pendingAction;
    int savedValue;
    int mode;
    int done;
    int hold;
    int maxY;
    int selection;
    int scriptPos;
    int tick;
}
