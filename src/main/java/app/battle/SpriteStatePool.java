/*
 * Preallocates ten SpriteState objects for one TouchTracker, with spriteCount starting at 0.
 */
package app.battle;

public final class SpriteStatePool {
	final TouchTracker owner;
	
	SpriteState[] sprites;
	int spriteCount;
	
	public SpriteStatePool(TouchTracker owner) {
		this.owner = owner;
		
		sprites = new SpriteState[10];
		
		for (int i = 0; i < 10; i++) {
			sprites[i] = new SpriteState(owner);
		}
		
		spriteCount = 0;
	}
}
