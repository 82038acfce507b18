/*
 * Stand-in for the JPush push client (cn.jpush.android.api), which no registry serves: written
 * from this app's calls (main.java, jpush/PushReceiver). The push service itself is not rebuilt:
 * the calls do nothing but log while debug mode is on. The constants are the broadcast actions
 * that the manifest's receiver declares and the extras PushReceiver reads; a push arrives as such
 * a broadcast sent to PushReceiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPushInterface";
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * This only logs in debug mode. The real JPush init starts the push service and its
     * registration, so here no registration ID or push ever arrives unless a test sends the
     * broadcast.
     */
    public static void init(Context context) {
        if (sDebug) Log.d(TAG, "init");
    }

    // The app passes null as callback.
    public static void setAlias(Context context, String alias, Object callback) {
        if (sDebug) Log.d(TAG, "alias " + alias);
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        if (sDebug) Log.d(TAG, "latest notifications " + maxNum);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
