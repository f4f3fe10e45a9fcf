/*
 * On every message it receives, this handler lists the names of the collected devices, unregisters
 * the discovery receiver if it is registered, dismisses the progress dialog and enables the cancel
 * and retry buttons. It then attaches a DeviceClickListener and the adapter to the device ListView
 * and starts a new BluetoothServerThread to accept incoming connections.
 */
package app.battle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.vellafen.dragonballtap.apk.BluetoothSearch;
import com.vellafen.dragonballtap.apk.BluetoothServerThread;
import com.vellafen.dragonballtap.apk.R;

public final class SearchHandler extends Handler {
	final BluetoothSearch search;
	
	public SearchHandler(BluetoothSearch search) {
		this.search = search;
	}

	@Override
	public final void handleMessage(Message m) {
		// Names are added in device-list order, so a row's position is also the index
		// DeviceClickListener uses to fetch the device.
		for (int i = 0; i < BluetoothSearch.getDevices(this.search).size(); i++) {
			String deviceName = ((BluetoothDevice)BluetoothSearch.getDevices(this.search).get(i)).getName();
			BluetoothSearch.getListAdapter(this.search).add(deviceName);
		}
		
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// flag check is done first and the flag is cleared afterwards.
		if (BluetoothSearch.isReceiverRegistered(this.search)) {
			try {
				this.search.unregisterReceiver(BluetoothSearch.getDiscoveryReceiver(this.search));
			} catch (Exception e) {}
			
			BluetoothSearch.clearReceiverRegistered(this.search, false);
		}
		
		BluetoothSearch.getProgressDialog(this.search).dismiss();
		BluetoothSearch.getCancelButton(this.search).setEnabled(true);
		BluetoothSearch.getRetryButton(this.search).setEnabled(true);
		
		ListView listView = (ListView)this.search.findViewById(R.id.nonPairedDeviceList);
		// The click listener is in place before the adapter makes the rows visible.
		listView.setOnItemClickListener(new DeviceClickListener(this.search));
		listView.setAdapter(BluetoothSearch.getListAdapter(this.search));
		
		BluetoothSearch searchActivity = this.search;
		Context context = BluetoothSearch.getContext(searchActivity);
		BluetoothAdapter adapter = BluetoothSearch.getBluetoothAdapter(searchActivity);
		
		// start listening for incoming connections once discovery is done
		// A fresh server thread is made each time, since an AsyncTask runs only once.
		searchActivity.serverThread = new BluetoothServerThread(searchActivity, context, adapter);
		searchActivity.serverThread.execute(new Void[0]);
	}
}
