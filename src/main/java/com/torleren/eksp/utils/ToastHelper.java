/*
 * Shows short toasts through one lazily created shared instance, and getInstance keeps the first
 * Context it receives. After any show, isShowing is true, so each later call cancels the previous
 * toast before showing the next.
 */
package com.torleren.eksp.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static ToastHelper instance;
    private Context context;
    private Toast toast;
    private boolean isShowing = false;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public static ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper(context);
        }
        return instance;
    }

    public void show(String message) {
        if (isShowing) {
            toast.cancel();
            isShowing = !isShowing;
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        isShowing = !isShowing;
    }
}
