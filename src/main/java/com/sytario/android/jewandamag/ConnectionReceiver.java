/*
 * Reacts to each broadcast by checking whether mobile or wifi is connected, and if so starts
 * Services and QuizzService unless Services already appears among the running services. The
 * received context is stored in a field that isServiceRunning and isConnection both read, so it is
 * set first.
 */
package com.sytario.android.jewandamag;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionReceiver extends BroadcastReceiver {
	
	private static final String LOG_TAG = "Je Wanda NetReceiver";
	private Context context;
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Must come before the helper calls, which read this field rather than taking a parameter.
		this.context = ctx;
		if (isConnection()){
			// Only Services is looked up, so QuizzService is started only together with it when
			// Services is absent.
			if(this.isServiceRunning()) {
				Log.i(LOG_TAG, "Service is Allready Running");
	        }
	        else {
	        	Intent myIntent = new Intent(context,Services.class);
	    		context.startService(myIntent);
                        Intent myIntent1 = new Intent(context,QuizzService.class);
	    		context.startService(myIntent1);
	        }
		}
	}
	private boolean isServiceRunning() {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service, so the match is not cut short by a
	    // limit.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        // Matched by fully qualified class name, as in Home.isMyServiceRunning.
	        if ("com.sytario.android.jewandamag.Services".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;    
	}
	private boolean isConnection(){
		 boolean result = false;
		 ConnectivityManager connec =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);	 
			// Mobile or wifi CONNECTED returns true, and every other state returns false.
			if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			    result = true;
			}else if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED  ) {
			    result = false;
			}
		return result; 
	}
}
