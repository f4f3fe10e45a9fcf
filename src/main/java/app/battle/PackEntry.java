package app.battle;

/**
 * Tree node whose children form a linked list through firstChild and nextSibling; values always
 * holds 24 ints.
 */
public final class PackEntry {
    public int[] values = new int[24];
    public int width;
    public int height;
    public PackEntry firstChild;
    public PackEntry nextSibling;
    PackEntry parent;
    public int start;
    public boolean visible;
    public UnitState payload;
    public int offsetX;
    public int offsetY;
    public int count;
    public int size;
    public int end;

    public PackEntry() {
        width = 0;
        height = 0;
        firstChild = null;
        nextSibling = null;
        payload = null;
        offsetX = 0;
        offsetY = 0;
    }
}
