/*
 * Stand-in for the Ping++ one-call payment library (com.pingplusplus.libone), which no registry
 * serves: written from this app's calls (zhifuActivity). Payment is not rebuilt and nothing is
 * paid: CallPayActivity starts this activity for a result with the bill and the charge URL as
 * extras, and it finishes at once with RESULT_CANCELED and "pay_result" = "cancel". Only a test's
 * own call to setPaidForTest(true) makes it answer RESULT_OK and "pay_result" = "success".
 */
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pingplusplus.android.PingppLog;

public class PayActivity extends Activity {

    public static boolean SHOW_CHANNEL_WECHAT = true;
    public static boolean SHOW_CHANNEL_UPMP = true;
    public static boolean SHOW_CHANNEL_BFB = true;
    public static boolean SHOW_CHANNEL_ALIPAY = true;

    private static final int REQUEST_CODE_PAYMENT = 1;

    private static boolean sPaidForTest;

    // For tests only.
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    /**
     * The url extra and the SHOW_CHANNEL flags are never read here, whereas the library posts the
     * bill to url for a charge and offers only the flagged channels.
     */
    public static void CallPayActivity(Activity activity, String bill, String url) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("bill", bill);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PingppLog.DEBUG) Log.d("PayActivity", "bill " + getIntent().getStringExtra("bill"));
        Intent result = new Intent();
        result.putExtra("pay_result", sPaidForTest ? "success" : "cancel");
        setResult(sPaidForTest ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
