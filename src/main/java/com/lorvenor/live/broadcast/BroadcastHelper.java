package com.lorvenor.live.broadcast;

import android.content.Intent;

import com.lorvenor.beidou_android.base.BaseApplication;

/** Broadcasts on the application's local channel. */
public class BroadcastHelper {
    /** Tells every screen that listens for EXIT to close. */
    public static void sendExit() {
        BaseApplication.instance.sendLocalBroadcast(new Intent("EXIT"));
    }
}
