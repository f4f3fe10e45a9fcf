/*
 * Connects to a chosen remote device as an RFCOMM client in the background, and shows the owner's
 * spinner from construction until the result comes back. The constructor creates the socket, and
 * doInBackground cancels discovery, connects, and on success hands the socket to BluetoothIoThread
 * as the non-server side. A result of "ok" or "cancel" finishes the owner with RESULT_OK. Any
 * other result, and cancellation of the task, dismisses the spinner and puts the owner back into
 * server mode with a new BluetoothServerThread.
 */
package com.vellafen.dragonballtap.apk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;

import app.battle.BluetoothIoThread;

import java.io.IOException;
import java.util.UUID;

// BLUETOOTHCLIENTTHREAD: ASYNC ///////////////////////////////////////////////////////////////////////
public class BluetoothClientThread extends AsyncTask {

	public final UUID sppUuid;
	private Context context;
	public BluetoothAdapter adapter;
	private final BluetoothSocket socket;
	private final BluetoothDevice device;
	private boolean started = false;
	private boolean closed = false;

	final BluetoothSearch owner;
	
	public BluetoothClientThread(BluetoothSearch bluetoothsearch, Context context, BluetoothDevice device, BluetoothAdapter adapter) {
		super();
		owner = bluetoothsearch;
		// The server task listens on this same UUID, so a client and a server built from these
		// classes can find each other's service record.
		sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		this.context = context;
		BluetoothSocket tmp = null;
		this.device = device;
		this.adapter = adapter;
		try {
			tmp = this.device.createRfcommSocketToServiceRecord(sppUuid);
		} catch (IOException e) {
			e.printStackTrace();
		}
		socket = tmp;
		// show progress dialog here
		owner.progressDialog = new ProgressDialog(this.context);
		BluetoothSearch.getProgressDialog(owner).setProgressStyle(ProgressDialog.STYLE_SPINNER);
		BluetoothSearch.getProgressDialog(owner).setTitle(R.string.bt_text04);
		BluetoothSearch.getProgressDialog(owner).setMessage(owner.getString(R.string.bt_text05));
		BluetoothSearch.getProgressDialog(owner).show();
	}
		
	private String connectToDevice() {
		// Discovery is cancelled before connecting, because a running scan slows an RFCOMM
		// connection.
		if (adapter.isDiscovering()) { adapter.cancelDiscovery(); }
		
		String result = "ok";
		if (isCancelled()) { result = "cancel"; }
		else {
			try {
				socket.connect();
		    } catch (IOException connectException) {
				// A failed connect closes the socket and returns "err", which onPostExecute treats
				// as a failure and answers by restarting server mode.
				try {
					socket.close();
				} 	catch (IOException closeException) {
					connectException.printStackTrace();
				}
				return "err";
			}
			// false marks this end as the client; the server task passes true for its accepted
			// socket.
			BluetoothIoThread.getInstance().attachSocket(socket, false);
		}
		return result;
	}
		
	@Override
    protected Object doInBackground(Object[] arg0) { return connectToDevice(); }
			
	@Override
    protected void onPostExecute(Object result) {
       	super.onPostExecute(result);
   		
   		BluetoothSearch.getProgressDialog(owner).dismiss();
     	if (((String)result).equals("ok")) {
    		owner.finishWithResult(Activity.RESULT_OK);
     	}
		else if (((String)result).equals("cancel")) { owner.finishWithResult(Activity.RESULT_OK); }
		else { // REVERT BACK TO SERVER MODE
			// Any result other than "ok" or "cancel" closes the socket and replaces the owner's
			// server task with a new one, which starts listening again.
			BluetoothSearch.setStopRequested(owner, false);
			try {
				if (socket != null) { socket.close(); } } 
			catch (IOException e1) {}
			BluetoothSearch.setStopRequested(owner, false);
			owner.serverThread = new BluetoothServerThread(owner, context, BluetoothSearch.getBluetoothAdapter(owner));
		    owner.serverThread.execute();
     		}
    	}
			
		@Override
		 protected void onPreExecute()
		   {
		     super.onPreExecute();
		   }
		 
		@Override
		 protected void onCancelled() {
	    	 super.onCancelled();
	 		BluetoothSearch.getProgressDialog(owner).dismiss();
	 		try {
	 			if (socket != null) { socket.close(); } 
	     	} catch (IOException e) { e.printStackTrace(); }
	     	BluetoothSearch.setStopRequested(owner, false);
	     	// REVERT BACK TO SERVER MODE
	     	owner.serverThread = new BluetoothServerThread(owner, context, BluetoothSearch.getBluetoothAdapter(owner));
	     	owner.serverThread.execute();
		 }		

	} // (End) BLUETOOTHCLIENTTHREAD ///////////////////////////////////////////////////////////////////////
