/*
 * Holds the values of one sprite's touch and swipe state for an owning TouchTracker. The
 * constructor allocates fixed-size arrays and then zeroes every field through reset.
 */
package app.battle;

public final class SpriteState {
	int swipeDir;
	int phase;
	int swipeFrames;
	int[] pos;
	int[] pointer;
	int[] anchor;
	int[] size;
	int[] lastPointer;
	int type;
	int[] signals;
	int angle;
	float alpha;
	int[] params;
	int swipeMask;
	int index;
	int cursor;
	int tapStage;
	int swipeDistance;
	int[] offsets;
	
	/**
	 * The owning tracker is fixed for the object's lifetime.
	 */
	final TouchTracker owner;
	
	public SpriteState(TouchTracker owner) {
		this.owner = owner;
		
		this.pos = new int[2];
		this.pointer = new int[2];
		this.anchor = new int[2];
		this.size = new int[2];
		this.signals = new int[3];
		this.offsets = new int[3];
		
		this.params = new int[6];
		
		this.lastPointer = new int[2];
		
		this.reset();
	}
	
	/**
	 * Only the constructor calls reset here. It zeroes the existing arrays in place instead of
	 * reallocating them, so the array lengths set above must match these loop bounds.
	 */
	private void reset() {
		this.phase = 0;
		this.swipeDir = 0;
		this.swipeFrames = 0;
		
		for (int i = 0; i < 2; i++) {
			this.pos[i] = 0;
			this.pointer[i] = 0;
			this.anchor[i] = 0;
			this.size[i] = 0;
			this.lastPointer[i] = 0;
		}
		
		this.type = 0;
		
		for (int i = 0; i < 3; i++) {
			this.signals[i] = 0;
			this.offsets[i] = 0;
		}
		
		this.angle = 0;
		this.alpha = 0;
		
		for (int i = 0; i < 6; i++) {
			this.params[i] = 0;
		}
		
		this.swipeMask = 0;
		this.index = 0;
		this.cursor = 0;
		this.tapStage = 0;
		this.swipeDistance = 0;
	}
}
