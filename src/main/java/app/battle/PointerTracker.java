/*
 * Follows up to ten touch pointers, each held in a slot found by its pointer id, where -1 marks a
 * free slot. updatePointer takes the id's slot, or else the first free one, and drops the event if
 * all ten are taken. It records the latest position, the step since the previous event (dx, dy)
 * and the offset from the gesture start (deltaX, deltaY). release frees a slot. The getters return
 * 0 or false for ids that are not tracked.
 */
package app.battle;

// Tracks up to ten touch pointers by their pointer id.
public final class PointerTracker {

	int[] startX;
	int[] startY;
	int[] pressed;
	int[] pointerId;
	int[] deltaX;
	int[] deltaY;
	int[] prevX;
	int[] prevY;
	int[] active;
	int[] dx;
	int[] dy;
	int[] lastX;
	int[] lastY;

	public PointerTracker() {
		final short maxPoints= 10;
		startX= new int[maxPoints];
		startY= new int[maxPoints];
		pressed= new int[maxPoints];
		pointerId= new int[maxPoints];
		deltaX= new int[maxPoints];
		deltaY= new int[maxPoints];
		prevX= new int[maxPoints];
		prevY= new int[maxPoints];
		active= new int[maxPoints];
		dx= new int[maxPoints];
		dy= new int[maxPoints];
		lastX= new int[maxPoints];
		lastY= new int[maxPoints];
		this.reset();
	}

	/**
	 * Clears only the position, flags and id arrays. Start positions are written before use by the
	 * first event that has a nonzero action.
	 */
	private void reset() {
		for(int i= 0;i < 10;++i) {
			this.lastX[i]= 0;
			this.lastY[i]= 0;
			this.active[i]= 0;
			this.pressed[i]= 0;
			this.pointerId[i]= -1;
		}
	}

	/**
	 * An untracked id returns 0, which cannot be told apart from a real x of 0.
	 */
	final int getPointerX(int id) {
		int index= -1;

		int i= 0;
		while(true) {
			if(i < 10) {
				if(id == this.pointerId[i]) {
					index= i;
					break;
				}
				++i;
				continue;
			}

			break;
		}

		if(index < 0) {
			return 0;
		}

		return this.lastX[index];
	}

	/**
	 * Clears pressed for every slot while keeping positions and ids, so isPressed reports false
	 * until the next nonzero action.
	 */
	final void clearPressed() {
		for(int i= 0;i < 10;++i) {
			this.pressed[i]= 0;
		}
	}

	final void release(int id) {
		int index= -1;

		int i= 0;
		while(true) {
			if(i < 10) {
				if(id == this.pointerId[i]) {
					index= i;
					break;
				}
				++i;
				continue;
			}

			break;
		}

		if(index >= 0) {
			this.startX[index]= 0;
			this.startY[index]= 0;
			this.lastX[index]= 0;
			this.lastY[index]= 0;
			this.active[index]= 0;
			this.pressed[index]= 0;
			this.pointerId[index]= -1;
		}
	}

	/**
	 * A nonzero action starts a gesture: start and prev become (x,y), so every delta is 0. Action
	 * 0 is a move, with prev taken from the last position. For example, a down at (10,20) followed
	 * by moves to (15,26) and then (18,26) gives dx 5 and then 3, with deltaX 5 and then 8.
	 */
	final void updatePointer(int x,int y,int action,int id) {
		int index= 0;
		while(true) {
			if(index < 10) {
				if(id == this.pointerId[index]) {
					break;
				}
				++index;
				continue;
			}

			index= -1;
			break;
		}

		if(index < 0) {
			// take the first free slot
			int freeIndex= 0;
			while(true) {
				if(freeIndex < 10) {
					if(this.pointerId[freeIndex] == -1) {
						index= freeIndex;
						break;
					}
					++freeIndex;
					continue;
				}

				index= -1;
				break;
			}

			if(index < 0) {
				return;
			}
		}

		if(action != 0) {
			this.startX[index]= x;
			this.startY[index]= y;
			this.prevX[index]= this.startX[index];
			this.prevY[index]= this.startY[index];
		} else {
			this.prevX[index]= this.lastX[index];
			this.prevY[index]= this.lastY[index];
		}

		this.lastX[index]= x;
		this.lastY[index]= y;

		this.dx[index]= this.lastX[index]-this.prevX[index];
		this.dy[index]= this.lastY[index]-this.prevY[index];

		this.deltaX[index]= this.lastX[index]-this.startX[index];
		this.deltaY[index]= this.lastY[index]-this.startY[index];

		this.active[index]= 1;
		this.pointerId[index]= id;
		// pressed stores the raw action, so any move event clears it.
		this.pressed[index]= action;
	}

	final boolean isPressed(int id) {
		int index= -1;

		for(int i= 0;i < 10;++i) {
			if(id == this.pointerId[i]) {
				index= i;
				break;
			}
		}

		if(index < 0) {
			return false;
		}
		return this.pressed[index] != 0;
	}

	/**
	 * Like getPointerX, an unknown id gives 0.
	 */
	final int getPointerY(int id) {
		int index= -1;

		int i= 0;
		while(true) {
			if(i < 10) {
				if(id == this.pointerId[i]) {
					index= i;
					break;
				}
				++i;
				continue;
			}

			break;
		}

		if(index < 0) {
			return 0;
		}

		return this.lastY[index];
	}
}
