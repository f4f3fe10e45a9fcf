/*
 * Waits in the background for one incoming RFCOMM connection on the shared UUID, and hands the
 * accepted socket to BluetoothIoThread as the server side. The constructor opens the listening
 * socket; it is closed after accept returns or fails, and again when the task is cancelled, which
 * also ends a pending accept. An "ok" result finishes the owner with RESULT_OK and "cancel"
 * cancels it, while the empty result of a failed accept leaves the Activity open.
 */
package com.vellafen.dragonballtap.apk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;

import app.battle.BluetoothIoThread;

import java.io.IOException;
import java.util.UUID;

// BLUETOOTHSERVERTHREAD: ASYNC ///////////////////////////////////////////////////////////////////////
public class BluetoothServerThread extends AsyncTask  {
	private Context context;
	private BluetoothAdapter adapter;
	public final BluetoothServerSocket serverSocket;
	private boolean started = false;
	private boolean closed = false;
	public final UUID sppUuid;
	final BluetoothSearch owner;

	public BluetoothServerThread(BluetoothSearch bluetoothsearch, Context context, BluetoothAdapter adapter) {
		super();
		owner = bluetoothsearch;
		sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		this.context = context;
		BluetoothServerSocket tmp = null;
		this.adapter = adapter;
		try {
			tmp = this.adapter.listenUsingRfcommWithServiceRecord("DragonballTap", sppUuid);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.serverSocket = tmp;			
	}

	private String acceptConnection() {
		String result = "ok";
		if (isCancelled()) { result = "cancel"; }
		else {
			BluetoothSocket socket;
			try {
				// accept blocks until a client connects or the socket is closed; when it is
				// closed, accept throws and the result becomes an empty string.
				socket = serverSocket.accept();
				BluetoothIoThread.getInstance().attachSocket(socket, true);
			} catch (IOException e) { 
				result = ""; 
			}
			try {
				// Only one connection is taken, so the listening socket is closed whether or not
				// accept succeeded.
				serverSocket.close();
			} catch (IOException e) { }
		}
		return result;
	}
	
   @Override
   protected Object doInBackground(Object[] arg0) {
	   return acceptConnection();
   }
		
   @Override
   protected void onCancelled() {
	   super.onCancelled();
		try {
			serverSocket.close();
		} catch (IOException e) { } 		  
   }			
	   
   @Override
   protected void onPreExecute()
   {
     super.onPreExecute();
   }
	   
   @Override
   protected void onPostExecute(Object result) {
     super.onPostExecute(result);
     if (((String)result).equals("ok")) {
    	 owner.finishWithResult(Activity.RESULT_OK);
     }
	 else if (((String)result).equals("cancel")) { owner.cancelAndFinish(); }
   }

} // (End) BLUETOOTHSERVERTHREAD ///////////////////////////////////////////////////////////////////////
