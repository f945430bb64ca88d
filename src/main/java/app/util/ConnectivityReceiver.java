/*
 * Checks network connectivity through the system ConnectivityManager, either when a broadcast
 * arrives or on demand from the static isNetworkAvailable, which reads the application context
 * from App.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenleto.liveplus.App;

public class ConnectivityReceiver extends BroadcastReceiver {
	public static final String TAG = ConnectivityReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// a missing network-state permission is ignored
		try {
			cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
		}
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) App
				.getAppContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		// A null manager and null network info both count as no network, so the method returns
		// false.
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// The active network must be connected, not just present.
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

}
