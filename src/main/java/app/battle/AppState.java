/*
 * Holds the app's shared runtime state in one mutable object: screen, surface and offscreen sizes,
 * scale factors, margins and offsets, the GL handle, Android context and intent, lifecycle flags,
 * a pointer tracker and the default Bluetooth adapter. All fields start at neutral values (zero,
 * empty string, null, scale 1). Most are public and are read and written directly, with no
 * synchronisation.
 */
package app.battle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public final class AppState {

	public HashMap cacheMap;
	public HashMap nameMap;
	public int offscreenWidth;
	public BluetoothAdapter bluetooth;
	public boolean hasBluetooth;
	EmptyHolder scene;
	public String deviceModel;
	public int offsetX;
	public int offsetY;
	public int surfaceHeight;
	public int offscreenHeight;
	public int linkResult;
	public int surfaceWidth;
	public int sceneLeft;
	public int sceneTop;
	public int screenHeight;
	public int screenWidth;
	public int mapDepth;
	public int[] osVersion;
	public GameConfig config;
	public float scaleX;
	public float scaleY;
	public GL10 gl;
	public int state;
	public int resumeFrames;
	public Context context;
	public int marginX;
	public int marginY;
	public Intent intent;
	public int phaseReady;
	public PointerTracker pointers;
	public String filesDir;
	public String locale;
	SceneRenderer sceneRenderer;
	public GameView view;
	public boolean paused;
	public boolean externalActivityOpen;
	public boolean running;
	public boolean resumePending;
	public boolean visible;

	public AppState() {
		scene= null;
		deviceModel= "";
		cacheMap= new HashMap();
		nameMap= new HashMap();
		sceneRenderer= null;
		paused= false;
		externalActivityOpen= false;
		running= false;
		resumePending= false;
		// visible starts true, while paused, externalActivityOpen, running and resumePending all
		// start false.
		visible= true;
		osVersion= new int[6];
		config= null;
		scaleX= 1.0f;
		scaleY= 1.0f;
		gl= null;
		state= 0;
		resumeFrames= 0;
		marginX= 0;
		marginY= 0;
		phaseReady= 0;
		pointers= null;
		filesDir= "";
		locale= "";

		for(int i= 0;i < this.osVersion.length;++i) {
			this.osVersion[i]= 0;
		}

		this.pointers= new PointerTracker();
		// getDefaultAdapter returns null on devices without Bluetooth, so hasBluetooth records
		// whether bluetooth may be used; test it before touching the adapter.
		this.bluetooth= BluetoothAdapter.getDefaultAdapter();
		this.hasBluetooth= this.bluetooth != null;
	}
}
