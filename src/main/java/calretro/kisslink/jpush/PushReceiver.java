/*
 * Handles push broadcasts: each one first hides earlier push dialogs in the main activity, then
 * every extra whose key contains "extra" is parsed as JSON for an apmac and a devmac and shown as
 * a full-screen pushDialog. Confirming the dialog starts workerService with the YUN_XU_LIAN_JIE
 * action, both MACs and resultReceiver, whose callback hands the reply's data to handler. An
 * opened notification brings main to the front. No dialog is shown while the activity copy taken
 * at construction is null.
 */
package calretro.kisslink.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import calretro.kisslink.main;
import calretro.kisslink.pushDialog;
import calretro.kisslink.workerService;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	String TAG="PushReceiver";

	private NotificationManager nm;
	/**
	 * Read once when the receiver is constructed; every later null check tests this copy, while
	 * setDialogText and the click handler use main.myActivity directly.
	 */
	final main ma=(main)main.myActivity;
	/**
	 * Shared with the click handler, which reads these at click time, so they hold the MACs from
	 * the last parsed payload.
	 */
	String apmac="";
	String devmac="";
	private Handler handler=null;


	public PushReceiver() {
		// new Handler() binds to the Looper of the constructing thread, and results posted through
		// it run there.
		handler=new Handler();
		// Built with a null handler, so onReceiveResult runs on whatever thread delivers the
		// result and relies on handler.post to move the work.
		resultReceiver=new MyResultReceiver(null);
	}
	
	
	

	// Hides every pushDialog found in the view tree.
	private void setDialogText(View view) {
		
		// A pushDialog is matched only inside this ViewGroup branch, and the walk still descends
		// into its children after hiding it.
		if (view instanceof ViewGroup) {
			ViewGroup childGroup = (ViewGroup) view;
			if(view instanceof pushDialog){
				pushDialog mdialog=(pushDialog) view;
				mdialog.setVisibility(View.GONE);
			
			}
			int childCount = childGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = childGroup.getChildAt(i);
				setDialogText(child);
			}
		}
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Runs before parsing, so only dialogs from earlier pushes are hidden and the one added
		// below stays visible. While main is not running there is nothing to hide or show over.
		if (ma != null) setDialogText(main.myActivity.getWindow().getDecorView());

		
		Bundle bundle = intent.getExtras();
		Map<String, String> extras = new HashMap<String, String>();
		Iterator entries2 = printBundle(bundle).entrySet().iterator();
		while (entries2.hasNext()) {
			Map.Entry thisEntry = (Map.Entry) entries2.next();
			JSONObject data = null;
			String key = (String) thisEntry.getKey().toString();
			String value = (String) thisEntry.getValue().toString();
		
			 // Only keys whose lowercased name contains "extra" are parsed as JSON, and only while
			 // main runs to show the overlay.
			 if(ma != null && key.toLowerCase().contains("extra")==true){
			try {

				data = new JSONObject(value.toString());
				
				
				// JSONObject.getString throws JSONException for a missing key rather than
				// returning null, so a payload lacking apmac or devmac goes to the catch and adds
				// no dialog.
				if (data.getString("apmac") != null) {

					apmac=data.getString("apmac").toLowerCase();
					devmac=data.getString("devmac").toLowerCase();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					

					final pushDialog m = new pushDialog(ma.getmContext());
					
					m.setOnButtonClickListener(new pushDialog.OnButtonClickListener() {



						@Override
						public void setOnPositiveClick() {

							String MY_ACTION = "YUN_XU_LIAN_JIE";

							Intent intent_yun = new Intent(
									main.myActivity, workerService.class);

							// onReceiveResult below reads "opt" and "data" from whatever bundle is
							// sent back through this receiver.
							intent_yun.putExtra("receiver", resultReceiver);
							intent_yun.putExtra("apmac", apmac);
							intent_yun.putExtra("devmac", devmac);

							intent_yun.setAction(MY_ACTION);
							main.myActivity.startService(intent_yun);

							m.setVisibility(View.GONE);
							
						}

						@Override
						public void setOnGuanBiClick() {
							m.setVisibility(View.GONE);
						}

						

						@Override
						public void setOnNegativeClick() {
							m.setVisibility(View.GONE);
						}

					});
					// Each qualifying extra adds one more full-screen pushDialog over the activity
					// content; earlier ones are only set GONE, never removed.
					ma.addContentView(m, lp);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		}

		// Fetched once per receiver instance and kept for later broadcasts.
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context,
			// and CLEAR_TOP reuses an existing main by finishing the activities above it.
			Intent i = new Intent(context, main.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);

		} 

	}

	private void receivingNotification(Context context, Bundle bundle) {
		bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);

		bundle.putString(JPushInterface.EXTRA_ALERT, "asdasdasdasd");

		String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
	}

	/**
	 * Flattens the bundle into a map, reading the notification id as an int, the connection-change
	 * flag as a boolean and every other key as a string.
	 */
	private static Map printBundle(Bundle bundle) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				map.put(key, bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				map.put(key, bundle.getBoolean(key));
			} else {
				map.put(key, bundle.getString(key));
			}
		}
		return map;
	}
	
	
	
	class MyResultReceiver extends ResultReceiver {



		public MyResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// Codes 200, 100 and any other code each take the same path: for YUN_XU_LIAN_JIE the
			// "data" string is parsed and its inner "data" object is read on handler's thread,
			// with parse errors ignored.
			final String opt = resultData.getString("opt");
			if (resultCode == 200) {

				switch (Command.fromString(opt)) {

				case YUN_XU_LIAN_JIE: {

					final String data = resultData.getString("data");

					Runnable accountr = new Runnable() {
						@Override
						public void run() {

							try {

								JSONObject jsonObject = new JSONObject(data)
										.getJSONObject("data");

							} catch (Exception e) {

							}

						}

					};

					PushReceiver.this.handler.post(accountr);

					break;
				}


				}

			} else if (resultCode == 100) {
				switch (Command.fromString(opt)) {

				case YUN_XU_LIAN_JIE: {

					final String data = resultData.getString("data");

					Runnable accountr = new Runnable() {
						@Override
						public void run() {

							try {

								JSONObject jsonObject = new JSONObject(data)
										.getJSONObject("data");

							} catch (Exception e) {

							}

						}

					};

					PushReceiver.this.handler.post(accountr);

					break;
				}


				}

			} else {
				
				
				switch (Command.fromString(opt)) {

				case YUN_XU_LIAN_JIE: {

					final String data = resultData.getString("data");

					Runnable accountr = new Runnable() {
						@Override
						public void run() {

							try {

								JSONObject jsonObject = new JSONObject(data)
										.getJSONObject("data");

							} catch (Exception e) {

							}

						}

					};

					PushReceiver.this.handler.post(accountr);

					break;
				}


				}
			}

		}

	}
	MyResultReceiver resultReceiver;
	
	private enum Command {

			YUN_XU_LIAN_JIE;

			/**
			 * Returns null when Str names no constant or is null, since valueOf throws in both
			 * cases.
			 */
			public static Command fromString(String Str) {
				try {
					return valueOf(Str);
				} catch (Exception ex) {
					return null;
				}
			}

		}

}
