/*
 * Runs a landscape Activity that pairs two devices over Bluetooth. onCreate asks for Bluetooth to
 * be enabled and then for discoverability, and onActivityResult chains those requests through
 * codes 1 and 2 before it registers a discovery receiver and starts a scan behind a spinner. The
 * server and client AsyncTask classes do the connection work; they share this Activity's dialog,
 * adapter and flags through the static accessors and report back through finishWithResult or
 * cancelAndFinish. Every exit path sets finishing before cleanup, and onDestroy runs cleanup only
 * when no exit path already did.
 */
package com.vellafen.dragonballtap.apk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;

import app.battle.DiscoveryReceiver;
import app.battle.SearchHandler;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class BluetoothSearch extends Activity implements View.OnClickListener  {

	private Object lock = new Object();

	private ArrayAdapter listAdapter;
	private boolean receiverRegistered = false;
	private Context context = null;
	private Button cancelButton = null;
	private Button retryButton = null;
	ProgressDialog progressDialog = null;
	/**
	 * This field is public so the AsyncTasks can replace it; the client task stores a fresh server
	 * task here when its attempt fails or is cancelled.
	 */
	public BluetoothServerThread serverThread = null;
	public BluetoothClientThread clientThread = null;
	private boolean stopRequested = false;
	private boolean discoveryStarted = false;
	/**
	 * This flag is set before every cleanup-and-finish path, so repeated back or menu presses and
	 * onDestroy do not clean up twice.
	 */
	boolean finishing = false;
	Intent enableIntent = null;
	Intent discoverableIntent = null;

	/**
	 * Both collaborators are built with a reference to this Activity and reach its state through
	 * the static accessors below.
	 */
	private final BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);
	private final Handler handler = new SearchHandler(this);
	private BluetoothAdapter bluetoothAdapter;
	private ArrayList devices;
	public BluetoothDevice selectedDevice = null;

	// Static accessors used by the collaborating classes
	public static ProgressDialog getProgressDialog(BluetoothSearch search) {
		return search.progressDialog;
	}

	public static BluetoothAdapter getBluetoothAdapter(BluetoothSearch search) {
		return search.bluetoothAdapter;
	}

	public static BroadcastReceiver getDiscoveryReceiver(BluetoothSearch search) {
		return search.discoveryReceiver;
	}

	public static Context getContext(BluetoothSearch search) {
		return search.context;
	}

	public static Handler getHandler(BluetoothSearch search) {
		return search.handler;
	}

	public static ArrayAdapter getListAdapter(BluetoothSearch search) {
		return search.listAdapter;
	}

	public static Button getCancelButton(BluetoothSearch search) {
		return search.cancelButton;
	}

	public static BluetoothServerThread getServerThread(BluetoothSearch search) {
		return search.serverThread;
	}

	/**
	 * Clears serverThread whatever thread is passed, and always returns null.
	 */
	public static BluetoothServerThread clearServerThread(BluetoothSearch search,
			BluetoothServerThread thread) {
		search.serverThread = null;
		return null;
	}

	public static ArrayList getDevices(BluetoothSearch search) {
		return search.devices;
	}

	public static boolean isStopRequested(BluetoothSearch search) {
		return search.stopRequested;
	}

	public static boolean isFinishing(BluetoothSearch search) {
		return search.finishing;
	}

	/**
	 * Records that discovery has started: sets discoveryStarted to true whatever value is passed, and always returns true.
	 */
	public static boolean markDiscoveryStarted(BluetoothSearch search, boolean value) {
		search.discoveryStarted = true;
		return true;
	}

	public static Button getRetryButton(BluetoothSearch search) {
		return search.retryButton;
	}

	public static boolean isReceiverRegistered(BluetoothSearch search) {
		return search.receiverRegistered;
	}

	public static boolean setStopRequested(BluetoothSearch search, boolean stopRequested) {
		search.stopRequested = stopRequested;
		return stopRequested;
	}

	public static boolean clearReceiverRegistered(BluetoothSearch search, boolean value) {
		search.receiverRegistered = false;
		return false;
	}
	
	/**
	 * This is the entry to the enable-then-discoverable chain. With no adapter the Activity
	 * finishes with result 255. With Bluetooth off it asks the user to enable it under request
	 * code 1. Otherwise it goes straight to the discoverability request.
	 */
	private void requestEnableBluetooth() {  
		if (bluetoothAdapter == null) { cancelAndFinish(); }
		else if (!bluetoothAdapter.isEnabled()) {
			enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		}
		else {
			requestDiscoverable();
		}
	}
	
	/**
	 * Each task is cancelled with interruption allowed, and its reference is dropped even if
	 * cancel throws, so a later search starts from null references.
	 */
	private void cancelThreads() {
		if (serverThread != null) {
			try {
				serverThread.cancel(true);
			} catch (Exception err) { }
			serverThread = null;
		}
		if (clientThread != null) {
			try {
				clientThread.cancel(true);
			} catch (Exception err) { }
			clientThread = null;
		}		
	}
	
	private void requestDiscoverable() {
		discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// Asks for 300 seconds of discoverability; the reply arrives in onActivityResult as
		// request code 2.
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		startActivityForResult(discoverableIntent, 2);
	}
	
	/**
	 * Result 255 reports a cancelled search to the caller; finishWithResult runs the same sequence
	 * with a result code the caller chooses.
	 */
	public final void cancelAndFinish() {
		try {
			finishing = true;
			cleanup();
			setResult(255, new Intent());
			finish();
		} catch (Exception e) { }
	}

	public final void finishWithResult(int result) {
		try {
			finishing = true;
			cleanup();
			setResult(result, new Intent());
			finish();
		} catch (Exception e) { }
	}
	
	/**
	 * Discovery is stopped and the receiver unregistered before the tasks are cancelled, so
	 * found-device broadcasts stop arriving while the threads are torn down. Each stage catches
	 * its own exceptions, so a failure in one does not skip the rest.
	 */
	public final void cleanup() {
		try {
			if (bluetoothAdapter != null) {
				if (bluetoothAdapter.isDiscovering()) { bluetoothAdapter.cancelDiscovery(); }
				if (receiverRegistered) {
					try { unregisterReceiver(discoveryReceiver); } catch (Exception e) { }
					receiverRegistered = false;
				}
			}
		} catch (Exception err) { }
		cancelThreads();
		try {
			if (listAdapter != null) {
				listAdapter.clear();
				listAdapter = null;
			}
		} catch (Exception err) { }
		if (devices != null) {
			for (int t = 0; t < devices.size(); t++) { devices.get(t); }
			devices.clear();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key release here and on key press in onKeyDown; because of finishing,
		// whichever handler runs second only consumes the event.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (!finishing) {
					try { finishing = true; cleanup(); setResult(255, new Intent()); finish(); } 
					catch (Exception e) { }
					}
				return true;
				}
			}
		return super.dispatchKeyEvent(event);
	}	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   		// Both pending request intents are cleared first, because whichever request this is has
   		// now been answered.
   		enableIntent = null;
		discoverableIntent = null;
    	IntentFilter filter = null;
    	
    	switch (requestCode) {
    		case 1:
    			// Code 1 is the enable request: success moves on to discoverability, and any other
    			// result cancels the search.
    			if (resultCode == Activity.RESULT_OK) { requestDiscoverable(); }
    			else { cancelAndFinish(); }
    			break;
    		case 2:
    			// For code 2 only RESULT_CANCELED counts as a refusal, because a granted
    			// discoverability request reports the duration rather than RESULT_OK.
    			if (resultCode == Activity.RESULT_CANCELED) { cancelAndFinish(); }
    			else {
    				// register for intents we are interested in
    				filter = new IntentFilter();
    				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
    				filter.addAction(BluetoothDevice.ACTION_FOUND);
    				filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
    				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    				// Unregistering first keeps a retried search from registering the same
    				// receiver twice.
    				if (receiverRegistered) { try { unregisterReceiver(discoveryReceiver); } catch (Exception err) { } } 
    				registerReceiver(discoveryReceiver, filter);
    				receiverRegistered = true;
    				listAdapter = new ArrayAdapter(this, R.layout.rowdata);
    				// Any scan already running is cancelled, so startDiscovery below begins a
    				// fresh scan with an empty device list.
    				if (bluetoothAdapter.isDiscovering()) { bluetoothAdapter.cancelDiscovery(); }
    				if (devices == null) { devices = new ArrayList(); }
    				devices.clear(); 
    				// Both buttons are disabled for the scan; nothing in this class re-enables
    				// them, but the collaborators can reach them through getCancelButton and
    				// getRetryButton.
    				cancelButton.setEnabled(false);
    				retryButton.setEnabled(false);
    				progressDialog = new ProgressDialog(context);
    				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    				progressDialog.setTitle(R.string.bt_text00);
    				progressDialog.setMessage(getString(R.string.bt_text01));
    				progressDialog.show();
    				discoveryStarted = false;
    				bluetoothAdapter.startDiscovery();
    			}
    			break;
    	}
    	try {
    		System.gc();
    		Thread.sleep(20);
    	} catch (InterruptedException err) { }
    	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Retry tears down the current search and restarts the enable-then-discoverable chain
			// from the beginning.
			case R.id.bt_retry:
				cleanup();
				cancelThreads();
				requestEnableBluetooth();
				break;
	        case R.id.bt_cancel:
	        	cancelAndFinish();
	        	break;
		}		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	int sdkVersionMajor = 0;
    	int sdkVersionMinor = 0;
    	try {
    		// Release 2.3.4 gives major 2 and minor 3, which selects sensor landscape. A release
    		// without a minor part, such as 10, keeps major 10 and minor 0. A non-numeric release
    		// keeps both at 0, which falls back to plain landscape.
    		String[] sdkVersionComponents = Build.VERSION.RELEASE.split("\\.");
    		sdkVersionMajor = Integer.parseInt(sdkVersionComponents[0]);
    		sdkVersionMinor = Integer.parseInt(sdkVersionComponents[1]);
		} catch (Exception e) { }
    	if (sdkVersionMajor > 2 || ((sdkVersionMajor == 2) && (sdkVersionMinor >= 3))) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	}
    	else {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, because installing the content
        // fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.btsearch);
		cancelButton = (Button) findViewById(R.id.bt_cancel);
		cancelButton.setOnClickListener(this);
		retryButton = (Button) findViewById(R.id.bt_retry);
		retryButton.setOnClickListener(this);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// context must be set before requestEnableBluetooth, because the scan dialog in
		// onActivityResult is built from it.
		context = this;
		requestEnableBluetooth();

    }
	
	@Override
	public void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (!finishing) { cleanup(); }
	    super.onDestroy();
	}	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu is treated like Back: both cancel the search with result 255, and the key is
		// consumed even when the Activity is already finishing.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BACK:
				if (!finishing) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					try { 
						finishing = true;
						cleanup();
						setResult(255, new Intent());
						finish(); 
					} catch (Exception e) { }
				}
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
}
