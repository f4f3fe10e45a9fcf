/*
 * A GLSurfaceView that links the activity, the GameRenderer and the shared AppState. setGlobalWork
 * must run first: it stores the context, files path and view in the state, resets the battle
 * scene, and only then installs the renderer. Touches are scaled into scene coordinates and passed
 * to the state's pointer tracker. openUrl and startBluetoothSearch launch other activities and set
 * externalActivityOpen. onPause and onResume toggle running, and onPause arms the resume frame
 * count that the renderer reads. Before setGlobalWork, gameState is null, so methods that use it
 * throw; onTouchEvent swallows this.
 */
package app.battle;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.vellafen.dragonballtap.apk.BluetoothSearch;

public final class GameView extends GLSurfaceView {
	Context context = null;
	AppState gameState = null;
	private GameRenderer renderer = null;
	
	public GameView(Context context) {
		super(context);
		// The renderer gets no state here. setGlobalWork supplies it and registers the renderer.
		this.renderer = new GameRenderer();
		this.context = context;
	}
	
	public final void setPhaseReady() {
		this.gameState.phaseReady = 1;
	}
	
	public final void openUrl(String url) {
		// Setting externalActivityOpen stops scene.render3 in the renderer while the browser is in
		// front.
		this.gameState.externalActivityOpen = true;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		((Activity)getContext()).startActivityForResult(intent, 0);
	}
	
	public final void startBluetoothSearch() {
		// linkResult is reset to 0 before the search activity opens, so a value from an earlier
		// search does not carry over.
		this.gameState.linkResult = 0;
		Activity activity = (Activity)this.context;
		this.gameState.externalActivityOpen = true;
		this.gameState.intent = new Intent(this.context, BluetoothSearch.class);
		activity.startActivityForResult(this.gameState.intent, 1);
	}
	
	@Override
	public final void onPause() {
		if (this.gameState != null) {
			this.gameState.running = false;
			this.gameState.resumeFrames = 3;
			this.gameState.resumePending = true;
		}
		
		// super.onPause pauses the GL thread. It runs after the resume counters are set, so the
		// renderer sees them on its first frame back.
		super.onPause();
		
		SoundEffects sfx = SoundEffects.getInstance();
		
		if (sfx.musicPlayer != null && sfx.musicPlayer.isPlaying()) {
			sfx.musicPlayer.stop();
		}
	}
	
	@Override
	public final void onResume() {
		if (this.gameState != null) {
			this.gameState.running = true;
		}
		
		super.onResume();
		
		SoundEffects sfx = SoundEffects.getInstance();
		
		if (sfx.musicPlayer != null && sfx.musicPlayer.isPlaying()) {
			sfx.musicPlayer.stop();
		}
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		try {
			int action = event.getAction();
			int pointerCount = event.getPointerCount();
			int pointerIndex = event.getActionIndex();
			
			// The mask drops the pointer index bits, so POINTER_DOWN and POINTER_UP match
			// for any finger.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Both axes use scaleY. For example, with scaleY 0.5 and marginX 44, raw x 600
				// becomes 300 - 44 = 256. The third argument is 1 for a new touch and 0 for a
				// move.
				this.gameState.pointers.updatePointer(
						(int)(event.getX(pointerIndex) * this.gameState.scaleY) - this.gameState.marginX,
						(int)(event.getY(pointerIndex) * this.gameState.scaleY) - this.gameState.marginY,
						1,
						event.getPointerId(0));
				break;
			case MotionEvent.ACTION_UP:
				// ACTION_UP is sent only for the last remaining pointer, so index 0 is that
				// pointer.
				this.gameState.pointers.release(event.getPointerId(0));
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < pointerCount; i++) {
					this.gameState.pointers.updatePointer(
							(int)(event.getX(i) * this.gameState.scaleY) - this.gameState.marginX,
							(int)(event.getY(i) * this.gameState.scaleY) - this.gameState.marginY,
							0,
							event.getPointerId(i));
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A negative index would make the getX and getPointerId calls throw, so such
				// events are ignored.
				if (pointerIndex >= 0) {
					this.gameState.pointers.updatePointer(
							(int)(event.getX(pointerIndex) * this.gameState.scaleY) - this.gameState.marginX,
							(int)(event.getY(pointerIndex) * this.gameState.scaleY) - this.gameState.marginY,
							1,
							event.getPointerId(pointerIndex));
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (pointerIndex >= 0) {
					this.gameState.pointers.release(event.getPointerId(pointerIndex));
				}
			}
		} catch (Exception e) {}
		
		// Returning true for every event, even one that threw, keeps the view receiving the rest
		// of each gesture.
		return true;
	}
	
	public final void setGlobalWork(AppState appState) {
		this.gameState = appState;
		
		gameState.context = this.context;
		gameState.filesDir = context.getFilesDir().getPath();
		gameState.view = this;
		
		if (renderer != null) {
			renderer.gameState = appState;
			
			// A failed reset clears visible, so the renderer's next frame releases the GL
			// resources and finishes the activity.
			if (!renderer.scene.resetBattle(renderer.gameState)) {
				appState.visible = false;
			}
			
			renderer.keyguardManager = (KeyguardManager)appState.context.getSystemService(Context.KEYGUARD_SERVICE);
			// The renderer already holds gameState and the keyguard manager at this point, which
			// onSurfaceCreated and onDrawFrame dereference.
			setRenderer(renderer);
		}
	}
}
