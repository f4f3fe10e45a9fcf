package app.battle;

/**
 * A per-sprite record with fixed array sizes of 2, 3 and 6. reset zeroes every field, and owner is
 * only stored.
 */
public final class SpriteState {
	int state;
	int phase;
	int flags;
	int[] xs;
	int[] ys;
	int[] widths;
	int[] heights;
	int[] ids;
	int count;
	int[] colors;
	int frame;
	float alpha;
	int[] params;
	int step;
	int index;
	int cursor;
	int timer;
	int hits;
	int[] offsets;
	
	final TouchTracker owner;
	
	public SpriteState(TouchTracker owner) {
		this.owner = owner;
		
		this.xs = new int[2];
		this.ys = new int[2];
		this.widths = new int[2];
		this.heights = new int[2];
		this.colors = new int[3];
		this.offsets = new int[3];
		
		this.params = new int[6];
		
		this.ids = new int[2];
		
		// Every field starts at zero.
		this.reset();
	}
	
	private void reset() {
		this.phase = 0;
		this.state = 0;
		this.flags = 0;
		
		for (int i = 0; i < 2; i++) {
			this.xs[i] = 0;
			this.ys[i] = 0;
			this.widths[i] = 0;
			this.heights[i] = 0;
			this.ids[i] = 0;
		}
		
		this.count = 0;
		
		for (int i = 0; i < 3; i++) {
			this.colors[i] = 0;
			this.offsets[i] = 0;
		}
		
		this.frame = 0;
		this.alpha = 0;
		
		for (int i = 0; i < 6; i++) {
			this.params[i] = 0;
		}
		
		this.step = 0;
		this.index = 0;
		this.cursor = 0;
		this.timer = 0;
		this.hits = 0;
	}
}
