/*
 * Runs the account binding and shop flows in a zh-rCN configuration. startRegistered waits until
 * Mall lists Host.PHONE_UUID as registered, askForSmsCode types the phone number and asks for a
 * code, and Mall.lastSmsCode gives the code the app must send back. openShop chains these, resumes
 * main so it logs in, and builds shopActivity from the intent main fired. Assertions read the
 * static fields main.isassociated, main.isdenglu and main.kcode as well as Mall's orders.
 */
package calretro.kisslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import calretro.kisslink.tab_Fragment.router_config_Fragment.user_config.zhifuActivity;
import com.pingplusplus.libone.PayActivity;
import standin.Mall;

/** The account and the shop; the user button shows only in a Chinese locale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class accountTest {
    private static final String PHONE = "13800138000";

    @Test
    public void phoneNumberIsBoundWithTheSmsCode() {
        main activity = startRegistered();
        assertTrue(askForSmsCode(activity));
        // The code is read from Mall after it was asked for, so binding sends exactly the code
        // issued.
        Host.type(activity, R.id.edittext_duanxinyanzhengma, Mall.lastSmsCode(PHONE));
        Host.click(activity, R.id.textViewbangdingkissma);
        assertTrue(Host.waitForText(activity, R.string.fragment_routesetting_zhanghaoguanlianchenggongtanhao, 10000));
        assertTrue(main.isassociated);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        main activity = startRegistered();
        askForSmsCode(activity);
        // Picking between two fixed codes always mismatches: if Mall issued "000000", "111111" is
        // sent, otherwise "000000".
        Host.type(activity, R.id.edittext_duanxinyanzhengma, Mall.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000");
        Host.click(activity, R.id.textViewbangdingkissma);
        assertTrue(Host.waitForText(activity,
                R.string.fragment_routesetting_shoujihaohuozheduanxinyanzhengmabuzhnegquetanhao, 10000));
        assertFalse(main.isassociated);
    }

    @Test
    public void shopShowsBalanceAboutAndProductPages() {
        Activity shop = openShop();
        // The length check comes first so that contains on an empty kcode cannot pass on its own.
        assertTrue(main.kcode.length() > 0 && Host.screenText(shop).contains(main.kcode));
        Host.click(shop, R.id.textView_cx);
        assertTrue(Host.waitForText(shop, "0.00", 10000));
        Host.click(shop, R.id.textView_guanyu);
        assertTrue(Host.waitForText(shop, R.string.app_versionName, 5000));
        // Popping the about page brings the buy buttons back on screen.
        shop.getFragmentManager().popBackStackImmediate();
        Host.click(shop, R.id.imageButton_goumai);
        Host.click(shop, R.id.imageButton_lijigoumai);
        // Robolectric does not launch started activities; it records the intent, whose target
        // class is checked here.
        assertEquals(zhifuActivity.class.getName(),
                shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkoutOrdersAndShowsNothingPaid() {
        Activity shop = openShop();
        Host.click(shop, R.id.imageButton_goumai);
        Host.click(shop, R.id.imageButton_lijigoumai);
        // Building the checkout from that recorded intent gives it the extras the shop put in.
        Activity checkout = Robolectric.buildActivity(zhifuActivity.class, shadowOf(shop).getNextStartedActivity())
                .setup().get();
        Host.click(checkout, R.id.button);
        // Submitting before any address is typed only shows this toast.
        assertTrue(ShadowToast.showedToast(checkout.getString(R.string.fragment_routesetting_qingtiancxieshouhuodizhitanhao)));
        Host.type(checkout, R.id.edittext_shoujianren, "张三");
        Host.type(checkout, R.id.editText_address, "中山路1号");
        Host.type(checkout, R.id.editText_tel, PHONE);
        Host.type(checkout, R.id.editText_email, "zhang@example.com");
        Host.click(checkout, R.id.textView_tijiao);
        Host.click(checkout, R.id.button);
        // The order reaches Mall asynchronously, so its list is polled.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !Mall.orders().isEmpty();
            }
        }, 10000));
        Map<String, String> order = Mall.orders().get(0);
        calretro.kisslink.liandong.CityPicker picker =
                (calretro.kisslink.liandong.CityPicker) checkout.findViewById(R.id.citypicker);
        // The order's "country" holds the province picker's selected text.
        assertEquals(picker.getProvincePicker().getSelectedText(), order.get("country"));
        assertEquals("张三", order.get("consignee"));
        // The payment stand-in answers unpaid: the app stays on its checkout screen.
        Host.idle(500);
        // Robolectric does not deliver activity results itself, so PayActivity is created from the
        // recorded intent and its result is handed back with receiveResult.
        Intent pay = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        ActivityController<PayActivity> payment = Robolectric.buildActivity(PayActivity.class, pay).create();
        shadowOf(checkout).receiveResult(pay, shadowOf(payment.get()).getResultCode(),
                shadowOf(payment.get()).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment.get()).getResultCode());
        // A cancelled payment leaves the checkout open and still showing its checkout string.
        assertFalse(checkout.isFinishing());
        assertTrue(Host.screenText(checkout).contains(checkout.getString(R.string.activity_main_qujiesuan)));
    }

    /** main started and its account registered on the shop server (the first start registers it). */
    private static main startRegistered() {
        main activity = Host.startMainPastTheOffer();
        // The result is not checked; the later waits fail if the account never registers.
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Mall.registered(Host.PHONE_UUID);
            }
        }, 10000);
        return activity;
    }

    /** The shop, reached from the user button by a phone whose account is bound. */
    private static Activity openShop() {
        main activity = startRegistered();
        askForSmsCode(activity);
        Host.type(activity, R.id.edittext_duanxinyanzhengma, Mall.lastSmsCode(PHONE));
        Host.click(activity, R.id.textViewbangdingkissma);
        Host.waitForText(activity, R.string.fragment_routesetting_zhanghaoguanlianchenggongtanhao, 10000);
        Host.answerDialog(activity, true);
        // Back on main later, the app logs in.
        Host.mainController.pause().resume();
        Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.isdenglu && main.isassociated;
            }
        }, 10000);
        Host.click(activity, R.id.btn_yonghu_profile);
        // The shop is built from the intent main recorded for the user button.
        return Robolectric.buildActivity(shopActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** From the user button: the phone number typed and an SMS code asked for; whether the shop sent one. */
    private static boolean askForSmsCode(main activity) {
        Host.click(activity, R.id.btn_yonghu_profile);
        Host.type(activity, R.id.edittext_shoujihao, PHONE);
        Host.click(activity, R.id.textView_huoquyanzhengma);
        // Returns whether Mall holds a code; only the binding test asserts it.
        return Host.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Mall.lastSmsCode(PHONE) != null;
            }
        }, 10000);
    }
}
