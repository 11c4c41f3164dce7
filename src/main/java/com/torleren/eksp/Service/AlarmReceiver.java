/*
 * Restarts the location upload service each time the broadcast arrives; if the service is already
 * running, startService only delivers another onStartCommand to it.
 */
package com.torleren.eksp.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ServiceLocationUpload 每次启动后设定的两分钟闹钟到时，再次启动上传服务
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ServiceLocationUpload.class));
    }
}
