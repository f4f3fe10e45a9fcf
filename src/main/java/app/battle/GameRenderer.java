package app.battle;

import android.app.Activity;
import android.app.KeyguardManager;
import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws through the shared AppState and does nothing until setupViewport has run and gameState is
 * set.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
	private boolean surfaceReady = false;
	SceneRenderer scene = new SceneRenderer();
	AppState gameState = null;
	private long lastFrameTime = 0L;
	
	KeyguardManager keyguardManager;
	
	private void setupViewport(GL10 gl, int width, int height) {
		gameState.surfaceWidth = width;
		gameState.surfaceHeight = height;
		// The height is scaled to 320 units. For example, a 1136x640 surface gives scaleY 0.5 and
		// screenWidth 1136 * 0.5 = 568.
		gameState.scaleY = (float)320 / (float)height;
		gameState.screenWidth = (int)(width * gameState.scaleY);
		gameState.screenHeight = 320;
		gameState.mapDepth = 568;
		gameState.offscreenWidth = 0;
		gameState.offscreenHeight = 0;
		gameState.deviceModel = Build.MODEL;
		
		try {
			String[] ver = Build.VERSION.RELEASE.split("\\.");
			
			// a release without a minor part throws here and leaves the osVersion untouched
			Integer.parseInt(ver[0]);
			Integer.parseInt(ver[1]);
			
			for (int i = 0; i < ver.length; i++) {
				gameState.osVersion[i] = Integer.parseInt(ver[i]);
			}
		} catch (Exception e) {}
		
		// With screenWidth 568 this gives 568 / 480, about 1.18.
		gameState.scaleX = (gameState.screenWidth / 480.0f);
		
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		// The projection is centred on the origin, and its half-sizes use integer division, so an
		// odd screenWidth loses half a unit.
		gl.glOrthof(
				-(gameState.screenWidth / 2),
				(gameState.screenWidth / 2),
				-(gameState.screenHeight / 2),
				(gameState.screenHeight / 2),
				-100.0f, 100.0f);
		
		// This is half the width beyond 480 units. With screenWidth 568 it is (568 - 480) / 2 = 44,
		// and sceneLeft becomes -(284 - 44) = -240.
		gameState.marginX = (gameState.screenWidth - 480) / 2;
		
		gameState.sceneLeft = -((gameState.screenWidth / 2) - gameState.marginX);
		gameState.sceneTop = -(gameState.screenHeight / 2);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glHint(GL10.GL_FOG_HINT, GL10.GL_FASTEST);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glHint(GL10.GL_POINT_SMOOTH_HINT, GL10.GL_FASTEST);
		gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_FASTEST);
		gl.glDisable(GL10.GL_FOG);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_SMOOTH);
		gl.glDisable(GL10.GL_POINT_SMOOTH);
		gl.glDisable(GL10.GL_LINE_SMOOTH);
		// This is set only after all GL state above is configured, because onDrawFrame checks it
		// before drawing.
		surfaceReady = true;
	}
	
	@Override
	public final void onDrawFrame(GL10 gl) {
		if (!surfaceReady || gameState == null) {
			return;
		}
		
		SceneRenderer scene = this.scene;
		
		try {
			if (scene == null) {
				return;
			}
			
			// keyguardManager is assigned in setGlobalWork before setRenderer, so it is non-null
			// by the first frame. While the keyguard is up, no frame work is done.
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				return;
			}
			
			gameState.sceneRenderer = this.scene;
			gameState.gl = gl;
			
			if (!gameState.visible) {
				// release all GL resources, then close the activity
				if (this.scene != null && gameState != null) {
					SceneRenderer thisScene = this.scene;
					AppState state = gameState;
					
					try {
						thisScene.gl = state.gl;
						
	                    if (thisScene.layers != null) {
	                        for (int i = 0; i < thisScene.layers.length; i++) {
	                            if (thisScene.layers[i] != null) {
	                            	thisScene.layers[i].reset(state);
	                            	thisScene.layers[i] = null;
	                            }
	                        }
	                    }
	                    
	                    if (thisScene.dataTable != null) {
	                    	thisScene.dataTable.reset(state);
	                    	thisScene.dataTable = null;
	                    }
	                    
	                    if (thisScene.auxTable != null) {
	                    	thisScene.auxTable.reset(state);
	                    	thisScene.auxTable = null;
	                    }
	                    
	                    // These 31 slots are static and shared, so they are reset here and the
	                    // next scene starts empty.
	                    for (int i = 0; i < 31; i++) {
	                    	SceneRenderer.appliedValues[i] = -1;
	                    	SceneRenderer.menuParams[i] = -1;
	                    	SceneRenderer.actionPoints[i] = 0;
	                    }
	                    
	                    if (thisScene.textLayers != null) {
	                    	if (thisScene.textLayers[0] != null) {
	                    		thisScene.textLayers[0].deleteTexture(state.gl);
	                    		thisScene.textLayers[0] = null;
	                    	}
	                    	
	                    	if (thisScene.textLayers[1] != null) {
	                    		thisScene.textLayers[1].deleteTexture(state.gl);
	                    		thisScene.textLayers[1] = null;
	                    	}
	                    }
	                    
	                    thisScene.textLayers = null;
	                    
	                    // This assumes cells holds at least 1170 entries. Any exception in this
	                    // block skips the remaining releases up to title.
	                    for (int i = 0; i < 1170; i++) {
	                    	thisScene.cells[i] = null;
	                    }
	                    
	                    if (thisScene.offscreen != null) {
	                    	thisScene.offscreen.release(state.gl);
	                    	thisScene.offscreen = null;
	                    }
	                    
	                    thisScene.touchTracker = null;
	                    thisScene.pathSearcher = null;
	                    thisScene.currentUrl = null;
					} catch (Exception e) {}
					
					// This has its own try, so fade is still released when an earlier release
					// threw.
					try {
						if (thisScene.loadingTexture != null) {
							thisScene.loadingTexture.delete(state.gl);
							thisScene.loadingTexture = null;
							thisScene.visible = true;
						}
					} catch (Exception e) {}
					
					// The GL handle is only valid during this call, so it is not kept.
					gameState.gl = null;
				}
				
				((Activity)gameState.context).finish();
			} else {
				// after a pause a few frames are skipped before updating again
				if (gameState.resumePending || gameState.resumeFrames > 0) {
					// onPause sets resumeFrames 3 and resumePending. The first frame clears
					// resumePending and each frame decrements, so three frames skip the update and
					// the fourth resumes it.
					if (gameState.resumeFrames == 3) {
						gameState.resumePending = false;
						gameState.gl = null;
					}
					
					gameState.resumeFrames--;
				} else {
					lastFrameTime = 0L;
					
					// openUrl and startBluetoothSearch set externalActivityOpen, so updates stop
					// while their activity is in front.
					if (!gameState.externalActivityOpen) {
						scene.render3(gameState);
						gameState.gl = null;
					}
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		setupViewport(gl, width, height);
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// After the surface is recreated, the last size stored in surfaceWidth and surfaceHeight is
		// reused. On first creation surfaceWidth is 0 and onSurfaceChanged does the setup.
		if (gameState.surfaceWidth > 0) {
			setupViewport(gl, gameState.surfaceWidth, gameState.surfaceHeight);
		}
	}
}
