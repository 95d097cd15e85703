/*
 * Static helpers that send an action string or an intent as a broadcast through
 * Context.sendBroadcast. The overloads without a context use MainApp.getAppContext(), and the
 * private constructor blocks instantiation.
 */
package com.welredex.islamalarm.main;

import android.content.Context;
import android.content.Intent;

public class Broadcast {

    /**
     * AlarmManagerHelper uses this both as the action and as the extra key for the next trigger
     * time.
     */
    public final static String NEW_ALARM_SET = "new_alarm_set";
    private Broadcast() { }

    public static void send(String type) {
        send(MainApp.getAppContext(), type);
    }

    public static void send(Intent intent) {
        send(MainApp.getAppContext(), intent);
    }

    public static void send(Context context, String type) {
        Intent intent = new Intent(type);
        send(context, intent);
    }

    public static void send(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
