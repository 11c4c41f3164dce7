/*
 * Shows a long toast with a fixed alarm message whenever this receiver gets a broadcast, whatever
 * the intent.
 */
package com.torleren.eksp.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Test extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "闹钟时间到", Toast.LENGTH_LONG).show();

    }
}
