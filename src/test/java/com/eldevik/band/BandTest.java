/*
 * Drives band binding and band data end to end under Robolectric: a simulated band is placed with
 * BandHost, then the settings, start, running or treadmill screens or BleService are started, and
 * the main looper is advanced by set amounts of virtual time so that scans, connections and
 * timeouts can run. Tests that need the server start one through Backend and sign up an account.
 * They then wait on the server's request log, because Volley answers from its own threads. The
 * bound band is only a MAC held in UserInfo, so setUp clears UserInfo and tearDown destroys every
 * activity still alive on the driver's stack.
 */
package com.eldevik.band;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.bleservice.BleService;
import com.eldevik.library.BaseActivity;
import com.eldevik.library.ble.OnBindSuccessListenerImpl;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.ble.BindWeCoachDevice;
import com.eldevik.library.sync.MyApp;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2running.RunningActivity;
import com.eldevik.process1start.page3treadmill.TreadmillActivity;
import com.eldevik.process4setting.page1setting.SettingActivity;
import com.eldevik.run.Backend;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import band.WeCoachBand;

import static com.eldevik.run.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BandTest {

    /**
     * The band advertises ADDRESS, while the app stores and uploads MAC, which is the same address
     * in lower case with the colons removed; the assertions compare UserInfo and the server's
     * device_id against MAC.
     */
    static final String ADDRESS = "C8:FD:19:4A:2B:01";
    static final String MAC = "c8fd194a2b01";

    /**
     * Holds the controllers of the activities started through driver.start; tearDown walks them,
     * and a test reaches them for a recreate.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        // Without this clear, a bind MAC left over from an earlier test would reach this one; the
        // tests that never call bindBand expect an empty MAC.
        UserInfo.clearUserInfo();
        BaseActivity.isActive = 0;   // a fresh start of the app: the settings tab fetches the user's info
    }

    @After
    public void tearDown() {
        // Goes from the top of the stack down, so later screens end before the ones beneath them;
        // activities that are already destroyed are skipped because their lifecycle has ended.
        for (int i = driver.stack.size() - 1; i >= 0; i--) {
            if (!driver.stack.get(i).get().isDestroyed()) {
                driver.stack.get(i).pause().stop().destroy();
            }
        }
    }

    @Test
    public void bindFromTheSettingsTabStoresUploadsAndShowsTheBand() throws Exception {
        BackendServer server = Backend.startServer();
        String cookie = signUp(server, "13800000001");
        // The band is placed before the screen starts, so its advertisement is already posted on
        // the main looper when the screen scans.
        BandHost.place(new WeCoachBand(ADDRESS));
        Activity settings = driver.start(new Intent(MyApp.get(), SettingActivity.class));
        // Because isActive is 0, the settings screen fetches the user info when it starts; the
        // count 1 means exactly one successful fetch has reached the server.
        waitFor(server, "/user/get_userinfo/ -> 0", 1);
        assertTrue(shown(settings, R.id.bindTextView));
        settings.findViewById(R.id.bindLayout).performClick();
        // 6000 ms of looper time covers the dialog's scan; BandHost repeats the advertisement
        // every 100 ms, so the band is seen about 60 times, yet the list must hold one row.
        idle(6000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        // The row shows the advertised name and ADDRESS in upper case with colons, while what gets
        // stored is MAC.
        assertEquals(Arrays.asList("WeCoach-Pro", ADDRESS), AppDriver.texts(item));
        // Clicking the row connects to the band; after 3000 ms the dialog has closed and UserInfo
        // holds MAC.
        list.performItemClick(item, 0, 0);
        idle(3000);
        assertFalse(dialog.isShowing());
        assertEquals(MAC, UserInfo.getUserInfo().getBindMac());
        // The bind is then uploaded through set_userinfo, after which isupload is 1 and the
        // server's device_id equals MAC.
        waitFor(server, "/user/set_userinfo/ -> 0", 1);
        assertTrue(shown(settings, R.id.unbindTextView));
        assertFalse(shown(settings, R.id.bindTextView));
        assertEquals(1, UserInfo.getUserInfo().getIsupload());
        assertEquals(MAC, userinfo(server, cookie).getString("device_id"));
        server.stop();
    }

    @Test
    public void unbindFromTheSettingsTabThenStartingARunAsksToBindAgain() throws Exception {
        BackendServer server = Backend.startServer();
        String cookie = signUp(server, "13800000002");
        // Binds the account on the server first: the server's userinfo is fetched, device_id is
        // set to MAC, and it is posted back.
        post(server, "/user/set_userinfo/", new JSONObject().put("userinfo", userinfo(server, cookie)
                .put("device_id", MAC)), cookie);
        // Stores the same MAC locally, so the app and the server agree on a bound band.
        bindBand();
        Activity settings = driver.start(new Intent(MyApp.get(), SettingActivity.class));
        // The test's own userinfo call already logged one fetch, so the screen's fetch is the
        // second.
        waitFor(server, "/user/get_userinfo/ -> 0", 2);
        assertTrue(shown(settings, R.id.unbindTextView));
        settings.findViewById(R.id.bindLayout).performClick();
        // Unbinding asks for confirmation; okButton confirms it, and idling runs the posted work
        // that clears the MAC.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", UserInfo.getUserInfo().getBindMac());
        assertTrue(shown(settings, R.id.bindTextView));
        // The test's own post earlier was the first set_userinfo, so the unbind upload makes the
        // count 2.
        waitFor(server, "/user/set_userinfo/ -> 0", 2);
        assertEquals("", userinfo(server, cookie).getString("device_id"));

        BandHost.place(new WeCoachBand(ADDRESS));
        Activity start = driver.start(new Intent(MyApp.get(), StartActivity.class));
        TextView startButton = (TextView) start.findViewById(R.id.startButton);
        // With no MAC stored, the start button carries this label, and clicking it opens the bind
        // dialog, whose scan lists the band again.
        assertEquals("绑定小微", startButton.getText().toString());
        startButton.performClick();
        idle(6000);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        server.stop();
    }

    @Test
    public void bindDialogSaysWhenNoBandIsInRange() {
        // The band is placed out of range, so the dialog's 6000 ms scan lists nothing and its hint
        // shows the connection-failure string.
        BandHost.place(new WeCoachBand(ADDRESS)).setInRange(false);
        Dialog dialog = openBindDialog();
        assertEquals(0, ((ListView) dialog.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(MyApp.get().getString(R.string.sdk_connection_failure),
                ((TextView) dialog.findViewById(R.id.hint)).getText().toString());
    }

    @Test
    public void aBandLostBeforeTheConnectionIsNotBound() {
        WeCoachBand band = BandHost.place(new WeCoachBand(ADDRESS));
        Dialog dialog = openBindDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // The dialog listed the band while it was in range; the band leaves range before its row
        // is clicked, so the connection attempt has nothing to reach.
        band.setInRange(false);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // 16000 ms lets the connection attempt give up; the app then toasts the connect-failed
        // string, keeps the dialog open and stores no MAC.
        idle(16000);
        assertEquals(MyApp.get().getString(R.string.app_sdk_device_bind_ble_connect_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("", UserInfo.getUserInfo().getBindMac());
    }

    @Test
    public void runningScreenShowsTheBandsDataAndItsLossAfterTwoMinutes() throws Exception {
        // The MAC is stored before the screen starts, so the running screen has a bound band to
        // look for.
        bindBand();
        WeCoachBand band = BandHost.place(new WeCoachBand(ADDRESS));
        band.setHeartRate(150);
        band.setCadence(170);
        // A level of 350 shows as low together with the recharge hint; the band's default level,
        // which the BleService test receives as 400, shows as high on the treadmill screen.
        band.setBattery(350);
        Activity running = driver.start(new Intent(MyApp.get(), RunningActivity.class).putExtra("planId", 0));
        idle(15000);
        Thread.sleep(1200);   // the run's clock ticks: the screen now shows what the run model holds
        // Runs the clock tick that became due during the real sleep, so the views take the model's
        // values.
        idle(200);
        assertEquals("150", text(running, R.id.heartRateTextView));
        // The delta of 6 accepts a step frequency from 164 to 176 rather than exactly 170.
        assertEquals(170, Integer.parseInt(text(running, R.id.stepFrequencyTextView)), 6);
        assertEquals(R.drawable.battery_low, background(running, R.id.batteryImageView));
        assertTrue(shown(running, R.id.rechargeTextView));
        assertEquals(R.drawable.running_bluetooth_connected, background(running, R.id.bluetoothImageView));

        band.setInRange(false);
        // After 110 s out of range the icon still reads connected, and after 125 s it reads
        // disconnected, so the loss shows somewhere between those two times.
        idle(110000);
        assertEquals(R.drawable.running_bluetooth_connected, background(running, R.id.bluetoothImageView));
        idle(15000);
        assertEquals(R.drawable.running_bluetooth_disconnected, background(running, R.id.bluetoothImageView));
        band.setInRange(true);
        // Once the band is back in range, 3 s of looper time is enough to reconnect.
        idle(3000);
        assertEquals(R.drawable.running_bluetooth_connected, background(running, R.id.bluetoothImageView));
    }

    @Test
    public void treadmillScreenShowsTheBandsData() {
        bindBand();
        WeCoachBand band = BandHost.place(new WeCoachBand(ADDRESS));
        band.setHeartRate(120);
        band.setCadence(160);
        Activity treadmill = driver.start(new Intent(MyApp.get(), TreadmillActivity.class).putExtra("planId", 0));
        idle(15000);
        assertEquals("120", text(treadmill, R.id.heartRateTextView));
        assertEquals(160, Integer.parseInt(text(treadmill, R.id.stepFrequencyTextView)), 6);
        assertEquals(R.drawable.battery_high, background(treadmill, R.id.batteryImageView));
        assertFalse(shown(treadmill, R.id.rechargeTextView));
    }

    @Test
    public void bleServiceSendsTheBoundBandsDataToAMessengerClient() throws Exception {
        bindBand();
        WeCoachBand band = BandHost.place(new WeCoachBand(ADDRESS));
        band.setHeartRate(80);
        band.setCadence(120);
        final List<Bundle> data = new ArrayList<>();
        final List<Integer> battery = new ArrayList<>();
        // Message 8 carries the data bundle and message 18 carries the battery level; the bundle
        // is copied because the looper recycles a Message, and clears its data, once handleMessage
        // returns.
        ServiceController<BleService> service = bleService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 8) {
                    data.add(new Bundle(msg.getData()));
                } else if (msg.what == 18) {
                    battery.add(msg.getData().getInt("battery"));
                }
            }
        }, 1, 9, 3);   // register, read data, scan
        // 15000 ms lets the service scan, connect and stream; only the last entries are checked,
        // since earlier ones may come before the band's values arrive.
        idle(15000);
        Bundle last = data.get(data.size() - 1);
        assertEquals(80, (int) last.getFloat("heartRate"));
        assertEquals(120, last.getFloat("stepFrequency"), 6);
        assertEquals(400, (int) battery.get(battery.size() - 1));
        service.destroy();
    }

    /** Destroyed while it sets the band up, the service drops the set-up steps still due. */
    @Test
    public void bleServiceDestroyedWhileSettingUpTheBand() throws Exception {
        bindBand();
        BandHost.place(new WeCoachBand(ADDRESS));
        final List<Integer> got = new ArrayList<>();
        ServiceController<BleService> service = bleService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        }, 1, 3);   // register, scan
        // Polls in steps of 10 ms, up to 15 s of looper time, until message 13 arrives; the
        // destroy then falls while the band is still being set up.
        for (int i = 0; i < 1500 && !got.contains(13); i++) {   // until the band is reported connected
            idle(10);
        }
        assertTrue(got.contains(13));
        service.destroy();
        // Runs whatever the service had already posted; an exception thrown by that work would
        // surface from this idle call.
        idle(2000);
    }

    /** A BleService bound by a Messenger client whose replies go to the handler; sends it the messages. */
    static ServiceController<BleService> bleService(Handler client, int... whats) throws Exception {
        // Only create() runs; onBind is called directly, and its binder backs the Messenger the
        // test sends through.
        ServiceController<BleService> service = Robolectric.buildService(BleService.class).create();
        Messenger toService = new Messenger(service.get().onBind(new Intent(MyApp.get(), BleService.class)));
        Messenger replyTo = new Messenger(client);
        // Each message carries replyTo, so the service answers the client handler; the messages
        // are queued in order and handled only when the test idles the main looper.
        for (int what : whats) {
            Message msg = Message.obtain(null, what);
            msg.replyTo = replyTo;
            toService.send(msg);
        }
        return service;
    }

    static void bindBand() {
        UserInfo userInfo = UserInfo.getUserInfo();
        // Stored in the same lower-case form that a bind from the dialog stores.
        userInfo.setBindMac(MAC);
        userInfo.commit();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int background(Activity activity, int id) {
        // getCreatedFromResId gives the drawable resource that built the background, so it can be
        // compared with R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Idles the main looper until the backend has logged the line that often (Volley answers from its own threads). */
    static void waitFor(BackendServer server, String line, int times) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s of real time, idling each round so that Volley
        // replies posted to the main looper get handled; the loop stops early once the count is
        // reached.
        for (int i = 0; i < 100 && Collections.frequency(server.log(), line) < times; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One more round after the loop lets an extra request land, so the assertion also catches
        // a count above times.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals(line, times, Collections.frequency(server.log(), line));
    }

    static JSONObject userinfo(BackendServer server, String cookie) throws Exception {
        // Returns the userinfo object the server holds for the cookie's account, as the server
        // sees it rather than as the app does.
        return post(server, "/user/get_userinfo/", new JSONObject().put("syn_time", -1), cookie).getJSONObject("userinfo");
    }

    static Dialog openBindDialog() {
        // A bare Activity hosts the dialog, so the bind dialog is exercised without any app
        // screen; the 6000 ms idle lets its scan finish.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BindWeCoachDevice(activity, new OnBindSuccessListenerImpl()).showDialog();
        idle(6000);
        return ShadowDialog.getLatestDialog();
    }

    static void idle(long millis) {
        // Advances the virtual clock by millis and runs every task due by then, including
        // BandHost's advertisement posted every 100 ms.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Makes an account on the backend stand-in as the register screen would; returns the session cookie, kept for the app. */
    static String signUp(BackendServer server, String phone) throws Exception {
        String cookie = Backend.createAccount(server, phone, "secret1");
        Backend.useSession(cookie);
        return cookie;
    }

    static JSONObject post(BackendServer server, String path, JSONObject body, String cookie) throws Exception {
        // Backend.post takes the cookie in a one-element array, the same form that History.login
        // reads a fresh cookie back from.
        return Backend.post(server, path, body, new String[]{cookie});
    }
}
