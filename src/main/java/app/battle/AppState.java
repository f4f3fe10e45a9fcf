package app.battle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public final class AppState {

	public HashMap cacheMap;
	public HashMap nameMap;
	public int frameIndex;
	public BluetoothAdapter bluetooth;
	public boolean hasBluetooth;
	EmptyHolder scene;
	public String label;
	public int offsetX;
	public int offsetY;
	public int spriteCount;
	public int viewHeight;
	public int viewWidth;
	public int tileWidth;
	public int tileHeight;
	public int tileCount;
	public int mapWidth;
	public int mapHeight;
	public int mapDepth;
	public int[] viewport;
	public GameConfig config;
	public float scaleX;
	public float scaleY;
	public GL10 gl;
	public int state;
	public int touchCount;
	public Context context;
	public int keyCount;
	public int lastKey;
	public Intent intent;
	public int pauseCount;
	public PointerTracker pointers;
	public String version;
	public String locale;
	SceneRenderer info;
	public GameView settings;
	public boolean paused;
	public boolean loaded;
	public boolean running;
	public boolean ready;
	public boolean visible;

	public AppState() {
		scene= null;
		label= "";
		cacheMap= new HashMap();
		nameMap= new HashMap();
		info= null;
		paused= false;
		loaded= false;
		running= false;
		ready= false;
		visible= true;
		viewport= new int[6];
		config= null;
		scaleX= 1.0f;
		scaleY= 1.0f;
		// gl stays null until set elsewhere. PacLoader and ObjectSection pass it to every texture
		// load and delete.
		gl= null;
		state= 0;
		touchCount= 0;
		keyCount= 0;
		lastKey= 0;
		pauseCount= 0;
		pointers= null;
		version= "";
		locale= "";

		for(int i= 0;i < this.viewport.length;++i) {
			this.viewport[i]= 0;
		}

		this.pointers= null;
		// Each state owns its own tracker.
		this.pointers= new PointerTracker();
		// getDefaultAdapter returns null on devices without Bluetooth, and hasBluetooth records
		// that.
		this.bluetooth= BluetoothAdapter.getDefaultAdapter();
		this.hasBluetooth= this.bluetooth != null;
	}
}
