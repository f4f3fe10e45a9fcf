/*
 * Holds one node of a tree linked through firstChild, nextSibling and parent, carrying 24 int
 * values, timers, flags and a UnitState payload; the constructor leaves every field at its
 * default.
 */
package app.battle;

public final class PackEntry {
    public int[] values = new int[24];
    public int stepTimer;
    public int kind;
    public PackEntry firstChild;
    public PackEntry nextSibling;
    PackEntry parent;
    public int hitActive;
    public boolean visible;
    public UnitState payload;
    public int priority;
    public int offsetY;
    public int flags;
    public int entryMask;
    public int freezeTimer;

    public PackEntry() {
        stepTimer = 0;
        kind = 0;
        firstChild = null;
        nextSibling = null;
        payload = null;
        priority = 0;
        offsetY = 0;
    }
}
