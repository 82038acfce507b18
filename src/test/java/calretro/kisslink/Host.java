/*
 * Plays the system and the user for these tests: startMain resets the Router and StandIns, clears
 * the app's database rows and main's static fields, joins the phone's Wi-Fi and builds main. It
 * resumes main only once the scan service has written a router address. runUntil is the pump
 * everything waits with: each round it starts the services the app asked for, runs the main
 * looper's due tasks, may move the looper's clock, and checks a condition until a wall-clock
 * deadline. The services map and startId are the state shared across rounds, and device() empties
 * the map between tests. The click helpers idle after acting, and screenText gathers the visible
 * texts most waits look for.
 */
package calretro.kisslink;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Router;
import standin.StandIns;

/**
 * Plays the host's part for the start and the tests: the phone's Wi-Fi joined to the stand-in
 * router's LAN, the system's running of started services (one instance per service class, as Android
 * keeps them), and the main looper; and the user's steps that several tests share.
 */
public final class Host {
    /**
     * Set as the TelephonyManager device id in device(); tests compare the uuid in the router's
     * admin entries with it.
     */
    public static final String PHONE_UUID = "860000000000001";
    public static final String PHONE_IP = "127.1.0.100";

    /** The running main, for a test that plays its lifecycle (pause, resume). */
    public static ActivityController<main> mainController;

    /**
     * One controller per service class name, so a later start of the same class goes to the same
     * instance as onStartCommand.
     */
    private static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
    /**
     * Start ids rise for every start of every service and are not reset by device().
     */
    private static int startId;

    /** A condition that never holds: runUntil with it runs the app for the whole time. */
    public static final Callable<Boolean> NEVER = new Callable<Boolean>() {
        public Boolean call() {
            return false;
        }
    };

    private Host() {
    }

    /** The stand-ins in their factory state, the phone on the router's first network, main started and idle. */
    public static main startMain() {
        return startMain(true);
    }

    /** As startMain(), with a router whose admin list and sec_trust hold this phone or are empty. */
    public static main startMain(boolean phoneIsAdmin) {
        // Order matters: device() ends threads of an earlier test and empties tables, and the
        // Wi-Fi is joined before main is built, so main sees it on create.
        StandIns.start();
        StandIns.reset();
        Router.reset(phoneIsAdmin);
        device();
        joinRouterWifi(Router.MAC, "KISSLINK-1234");
        // The app's scan service finds the router's address on the LAN in a few seconds; the window
        // comes up once it has, as it does on a phone whose app has run here before.
        final ActivityController<main> controller = mainController = Robolectric.buildActivity(main.class).create().start().postCreate(null);
        // The database is opened read-only on every round; while it does not exist yet the open
        // throws, which runUntil treats as not yet. The wait's result is ignored, so after 30 s
        // main is resumed anyway.
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                        .getDatabasePath("nb_kisslink").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try {
                    return DatabaseUtils.queryNumEntries(db, "ap_info", "ip IS NOT NULL") > 0;
                } finally {
                    db.close();
                }
            }
        }, 30000);
        main activity = controller.resume().visible().get();
        return activity;
    }

    /** As startMain(), with main's offer at start (to move the phone to the second network) declined. */
    public static main startMainPastTheOffer() {
        main activity = startMain();
        declineTheOffer(activity);
        return activity;
    }

    /**
     * main's start offers the second network once the router has answered: the user declines it. The
     * clock runs while the user waits: main asks the router again 3 s (postDelayed) after a failed answer.
     */
    public static void declineTheOffer(final Activity activity) {
        // Waits up to 60 s with the clock stepped by 100 ms, so main's 3 s retries after a failed
        // answer come due.
        final String offer = activity.getString(R.string.activity_main_jianyininqiehuandaogenggaoanquandeXwangluowenhao);
        if (!runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screenText(activity).contains(offer);
            }
        }, 60000, 100)) {
            throw new AssertionError("no offer of the second network\n" + screenText(activity));
        }
        // The negative button declines the move to the second network.
        answerDialog(activity, false);
    }

    /** The device's side: permissions granted at install, the app's data folder, a device id. */
    public static void device() {
        // Earlier threads are stopped first, so none of them writes to the tables while their rows
        // are deleted.
        endEarlierRun();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        // The app's data from an earlier run is cleared row by row: the files stay, as threads of
        // that run may still hold them open.
        File data = new File("/data/data/calretro.kisslink/databases");
        data.mkdirs();
        for (File f : data.listFiles()) {
            if (f.getName().endsWith(".db") || f.getName().equals("nb_kisslink")) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                // Every table but android_metadata is emptied; the names come from sqlite_master
                // and are quoted for the DELETE.
                Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                        + " AND name != 'android_metadata'", null);
                while (tables.moveToNext()) {
                    db.execSQL("DELETE FROM \"" + tables.getString(0) + "\"");
                }
                tables.close();
                db.close();
            }
        }
        // main's static fields outlive an activity in the same process, so they are set back here;
        // clearing services makes the next start build fresh instances.
        services.clear();
        main.phone_id = null;
        main.config_ap_ssid = main.config_ap_ip = main.config_ap_bssid = null;
        main.connected_ap_ssid = main.connected_ap_bssid = main.connected_ap_mac = null;
        main.is_local_ap_config = main.is_local_control = true;
        main.app_sec_trust_list = null;
        main.get_admin_process = "none";
        main.ECS_ID = main.kcode = "";
        main.isdenglu = main.isassociated = false;
        main.ap_version = 0;
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(PHONE_UUID);
    }

    /**
     * The phone saved another network before the router's and has since forgotten it, so the
     * router's network keeps id 1 while it is first in the list of saved networks.
     */
    public static void savedAfterAForgottenNetwork(String ssid) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration forgotten = new WifiConfiguration();
        forgotten.SSID = "\"CAFE\"";
        // The first network takes an id ahead of the second, and removing it then leaves the
        // second first in the list with its later id.
        int forgottenId = wm.addNetwork(forgotten);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + ssid + "\"";
        wm.addNetwork(saved);
        wm.removeNetwork(forgottenId);
    }

    /** The phone's Wi-Fi connected to the network with this BSSID, on the stand-in router's /24. */
    public static void joinRouterWifi(String bssid, String ssid) {
        joinWifi(bssid, ssid, PHONE_IP, Router.IP);
    }

    /**
     * The system's side of the phone joining a Wi-Fi network: the network saved (once per SSID; the
     * connection's networkId is its id), its connection info, DHCP lease and connectivity state, then
     * the CONNECTIVITY_CHANGE broadcast.
     */
    public static void joinWifi(String bssid, String ssid, String phoneIp, String gateway) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        // -1 means the SSID is not saved yet; when several saved networks match, the last one's id
        // is kept.
        int networkId = -1;
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + ssid + "\"")) {
                networkId = c.networkId;
            }
        }
        if (networkId == -1) {
            WifiConfiguration saved = new WifiConfiguration();
            saved.SSID = "\"" + ssid + "\"";
            saved.BSSID = bssid;
            // A new network's id comes from addNetwork and becomes the connection's networkId
            // below.
            networkId = wm.addNetwork(saved);
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setMacAddress(Router.PHONE_MAC);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip(phoneIp);
        dhcp.gateway = ip(gateway);
        dhcp.netmask = ip("255.255.255.0");
        dhcp.dns1 = ip(gateway);
        shadowOf(wm).setDhcpInfo(dhcp);
        wifiConnected(true);
    }

    /** The phone's Wi-Fi goes down or comes back on the network it is on, and the system says so. */
    public static void wifiConnected(boolean up) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Both the Wi-Fi type's info and the active network are set, and the active one is null
        // when down.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
        // The broadcast carries the network info as an extra, so the app's receivers can read the
        // state from the intent itself.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    }

    /**
     * The app's process from an earlier test ends, as a phone's does before the app starts again:
     * the threads it left running (its own code on the stack, or its executors' idle workers) stop.
     */
    @SuppressWarnings("deprecation")
    static void endEarlierRun() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            // A thread counts as the app's if its name starts with "pool-" or if any frame on its
            // stack is in the calretro.kisslink package.
            boolean app = t.getName().startsWith("pool-");
            for (StackTraceElement frame : e.getValue()) {
                app |= frame.getClassName().startsWith("calretro.kisslink.");
            }
            // The current thread is never stopped; where stop() is refused the thread is only
            // interrupted and may keep running.
            if (app && t != Thread.currentThread()) {
                try {
                    t.stop();
                } catch (UnsupportedOperationException unsupported) { // Java 20 and later
                    t.interrupt();
                }
            }
        }
    }

    /** Android's int form of a dotted address (first octet in the low byte). */
    static int ip(String dotted) {
        String[] p = dotted.split("\\.");
        // A last octet of 128 or more sets the sign bit, so the int comes out negative, as
        // Android's form allows.
        return Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16
                | Integer.parseInt(p[3]) << 24;
    }

    /** Runs the services the app started and idles the main looper until the condition holds or time is up. */
    public static boolean runUntil(Callable<Boolean> condition, long millis) {
        return runUntil(condition, millis, 0);
    }

    /**
     * As runUntil(condition, millis), with the main looper's clock moved on by clockStep ms before each
     * look at the condition, where the app animates or waits with postDelayed.
     */
    public static boolean runUntil(Callable<Boolean> condition, long millis, long clockStep) {
        // The deadline is on the wall clock, not the looper's, so the clock steps do not shorten
        // the wait.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Service starts are delivered before the looper idles, so a service that an earlier
            // round's task requested runs in this round.
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (clockStep > 0) {
                    shadowOf(Looper.getMainLooper()).idleFor(clockStep, TimeUnit.MILLISECONDS);
                }
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                // not there yet
            }
            // The condition is checked at least once even when millis is 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The real 50 ms sleep gives the app's background threads time to run between
                // rounds.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait ends with false, as a timeout does.
                return false;
            }
        }
    }

    /** Lets the app run this long (its services, the main looper's due tasks); the looper's clock stands. */
    public static void idle(long millis) {
        // With NEVER the loop always runs to the deadline, and without a clock step only tasks
        // already due run.
        runUntil(NEVER, millis);
    }

    /** Moves the main looper's clock on by this much, half a second at a time, letting the app run between. */
    public static void advance(long millis) {
        // Rounds up to whole 500 ms steps: 1200 ms gives steps at 0, 500 and 1000, so the clock
        // moves 1500 ms.
        for (long t = 0; t < millis; t += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            idle(100);
        }
    }

    /** Waits until the activity shows this text in a visible TextView. */
    public static boolean waitForText(final Activity activity, final String text, long millis) {
        return runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screenText(activity).contains(text);
            }
        }, millis);
    }

    /** Waits until the activity shows the text of this string resource. */
    public static boolean waitForText(Activity activity, int stringId, long millis) {
        // The resource is resolved once, before the wait.
        return waitForText(activity, activity.getString(stringId), millis);
    }

    /** Waits until the view with this id shows this text, the looper's clock moved on by clockStep ms each look. */
    public static boolean waitForField(final Activity activity, final int id, final String text, long millis, long clockStep) {
        return runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A missing view throws NullPointerException, which runUntil takes as not yet.
                return text(activity, id).equals(text);
            }
        }, millis, clockStep);
    }

    /** Waits until the app has shown a toast with this text. */
    public static boolean waitForToast(final String text) {
        return runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Passes for any toast with this text shown so far, not only the latest one.
                return ShadowToast.showedToast(text);
            }
        }, 30000);
    }

    /** Waits until the latest AlertDialog shows, with this message. */
    public static boolean showsAlert(final String message) {
        return runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // With no dialog yet, d is null and the NullPointerException keeps the wait going.
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        }, 10000);
    }

    /** Waits for the AlertDialog with this message and confirms it with its positive button. */
    public static void confirmAlert(String message) {
        if (!showsAlert(message)) {
            throw new AssertionError(message);
        }
        // The button is clicked without idling afterwards, so the app's reaction runs at the
        // caller's next wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the router stand-in holds this value for the key. */
    public static void waitForRouter(final String key, final String value) {
        // Fails with the key as the message when the router has not held the value within 10 s.
        if (!runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(Router.get(key));
            }
        }, 10000)) {
            throw new AssertionError(key);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // The queue is drained in one go; a service started from another service's startCommand is
        // picked up in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> controller = services.get(name);
            try {
                if (controller == null) {
                    // The class is loaded from the intent's component name, and the service is
                    // created only on its first start.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                } else {
                    // Later starts give the existing controller the new intent before
                    // startCommand.
                    controller.withIntent(intent);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.startCommand(0, ++startId);
        }
    }

    /** Clicks the view with this id in the activity's window, then lets the app run. */
    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) {
            // The error names the id's resource entry, so a wrong page is easy to spot.
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        tap(v);
    }

    /** Clicks this view, then lets the app run. */
    public static void tap(View v) {
        v.performClick();
        idle(300);
    }

    /** Clicks this row of the list, as a finger on it does, then lets the app run. */
    public static void tapRow(AdapterView<?> list, View row, int position) {
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(300);
    }

    /** Taps the row of a list of times, turns the time picker it opens to hour:minute and confirms. */
    public static void setTime(ListView times, int position, int hour, int minute) {
        // The position is also passed as the row's id, and the row is found relative to the first
        // visible position.
        times.performItemClick(times.getChildAt(position - times.getFirstVisiblePosition()), position, position);
        idle(300);
        // The latest dialog is taken to be the time picker the row opened; any other dialog fails
        // the cast.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    /** Types this text into the field, as the user does. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text this view shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Answers main's own dialog (main_mydialog) with its positive or negative button, once it shows
     * (the app puts it up from its replies, a moment after the step that asks).
     */
    public static void answerDialog(final Activity activity, boolean positive) {
        if (!runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Until main's layout holds the dialog view, findViewById gives null and the poll
                // keeps going.
                return activity.findViewById(R.id.main_mydialog).getVisibility() == View.VISIBLE;
            }
        }, 30000)) {
            throw new AssertionError("main_mydialog not shown\n" + screenText(activity));
        }
        // click idles 300 ms afterwards, so the app's answer to the button has started when this
        // returns.
        click(activity, positive ? R.id.dialog_positive_btn : R.id.dialog_negative_btn);
    }

    /**
     * Taps main's router tab until it shows: until main has the admin list it answers "please wait"
     * (or "failed", and asks the router again 3 s later: the clock runs while the user waits).
     */
    public static void openRouterTab(final Activity activity) {
        final String shown = activity.getString(R.string.fragment_routesetting_WIFIshezhi);
        if (!runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each round taps the router tab again while the Wi-Fi settings text is absent;
                // click idles 300 ms and the clock steps 100 ms, so main's 3 s retries come due.
                if (screenText(activity).contains(shown)) {
                    return true;
                }
                click(activity, R.id.route_setting);
                return false;
            }
        }, 30000, 100)) {
            // The message holds the screen text and the latest toast, showing whether main
            // answered wait or failed.
            throw new AssertionError(screenText(activity) + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * On a network other than the router's: answers main's note that this Wi-Fi is not the router's,
     * opens the side menu, takes the one router of its cloud list and agrees to manage it remotely.
     */
    public static void takeRouterFromTheSideMenu(Activity activity) {
        // The first dialog, the note that this Wi-Fi is not the router's, is answered with its
        // negative button before the side menu opens.
        answerDialog(activity, false);
        click(activity, R.id.switch_ap_btn);
        final ListView menu = (ListView) activity.findViewById(R.id.main_menu_listview);
        if (!runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one row is expected: the one router of the cloud list.
                return menu.getCount() == 1;
            }
        }, 10000)) {
            throw new AssertionError("side menu rows: " + menu.getCount());
        }
        idle(300);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle(300);
        // The positive answer agrees to manage the router remotely.
        answerDialog(activity, true);
    }

    /** The texts of the visible TextViews under the activity's window, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        // Collection starts at the decor view, so dialogs drawn inside the window, such as
        // main_mydialog, are included.
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // An INVISIBLE or GONE view is skipped with its whole subtree, so text under a hidden
        // parent is never collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are skipped, and each text ends with a line break, which lets tests
            // match a whole line with text + "\n".
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
