/*
 * Handles a tap on a found device. It stores the device on the search activity, shuts down any
 * listening server thread, marks the search as stopping and starts a client thread that connects
 * to the chosen device. Nothing happens if the entry is null or the activity is finishing.
 */
package app.battle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.vellafen.dragonballtap.apk.BluetoothSearch;
import com.vellafen.dragonballtap.apk.BluetoothClientThread;
import com.vellafen.dragonballtap.apk.BluetoothServerThread;

import java.io.IOException;

public final class DeviceClickListener implements AdapterView.OnItemClickListener {
	final BluetoothSearch search;
	
	DeviceClickListener(BluetoothSearch search) {
		this.search = search;
	}

	@Override
	public final void onItemClick(AdapterView<?> adaptView, View view, int position, long id) {
		// The position indexes the same devices list whose names SearchHandler added to the list
		// adapter in order, so row and device line up.
		this.search.selectedDevice = (BluetoothDevice)BluetoothSearch.getDevices(search).get(position);
		
		if (this.search.selectedDevice != null && !BluetoothSearch.isFinishing(this.search)) {
			// stop listening as a server before connecting as a client
			if (BluetoothSearch.getServerThread(this.search) != null) {
				try {
					BluetoothServerThread thread = BluetoothSearch.getServerThread(this.search);
					
					try {
						// Closing the server socket makes a blocked accept in that thread fail,
						// which ends its wait for an incoming connection.
						thread.serverSocket.close();
					} catch(IOException e) {}
					
					Thread.sleep(20);
				} catch (Exception e) {}
				
				BluetoothSearch.clearServerThread(this.search, null);
			}
			
			BluetoothSearch.setStopRequested(this.search, true);
			
			BluetoothSearch search = this.search;
			BluetoothDevice selectedDevice = this.search.selectedDevice;
			Context context = BluetoothSearch.getContext(search);
			BluetoothAdapter bluetoothAdapter = BluetoothSearch.getBluetoothAdapter(search);
			
			this.search.clientThread = new BluetoothClientThread(search, context, selectedDevice, bluetoothAdapter);
			// A new BluetoothClientThread is built on every tap, because an AsyncTask instance can
			// be executed only once.
			this.search.clientThread.execute(new Void[0]);
		}
	}
}
