/*
 * On every broadcast it receives, whatever the intent's action, it starts both the Services and
 * QuizzService services.
 */
package com.sytario.android.jewandamag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context,Services.class);
        context.startService(myIntent);
        Intent myIntent1 = new Intent(context,QuizzService.class);
        context.startService(myIntent1);
    }

}
