/*
 * Drives the SDK screens on Robolectric and reports their outcome. run is the core loop: it builds
 * the login activity and answers its permission request. It then keeps idling the main looper,
 * swaps in the key-injection screen when that screen is started, and confirms message dialogs,
 * until the screen finishes, a caller predicate holds or three minutes pass. extras and
 * type2Reader prepare its inputs, Result snapshots the final screen, and start wires these to
 * system properties and prints what came back. pickDate serves both start and HistoryScreenTest.
 */
package com.eldevex.microatmsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.eldevex.microatmsdk.data.MiniStatementModel;

import dalvik.system.CloseGuard;

import garteto.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TreeSet;
import java.util.function.Predicate;

import stubs.CardService;
import stubs.ReaderPeer;
import stubs.Type1Reader;
import stubs.Type2Reader;

/**
 * Runs the SDK the way a calling app does, on Robolectric as the host: starts the card-service
 * stand-in, turns Bluetooth on, launches MicroAtmLoginScreen with the caller's extras, grants the
 * permissions it asks for, starts the screen it hands on to, puts the reader in range once that
 * screen scans, taps OK on the SDK's message dialogs and runs until the screen finishes; or opens
 * HistoryScreen and picks its two dates. Run as a test of its own it is the start; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class CallingApp {
    /** A calling app's usual extras; tests add TXN_ID, TYPE, AMOUNT and MICROATM_MANUFACTURER. */
    static final String CALLER = "SUPER_MERCHANTID=SM1,MERCHANT_USERID=merchant1,MERCHANT_PASSWORD=1234,"
            + "MOBILE_NUMBER=9876543210,IMEI=356938035643809,LATITUDE=12.97,LONGITUDE=77.59";

    /**
     * Holds the activity's result code and intent, read while the activity still exists, before
     * run destroys it.
     */
    static final class Result {
        final Activity screen;
        final int code;
        final Intent data;

        Result(Activity screen) {
            this.screen = screen;
            this.code = shadowOf(screen).getResultCode();
            this.data = shadowOf(screen).getResultIntent();
        }
    }

    /** Extras from "KEY=value,KEY=value", typed as the SDK reads them. */
    static Bundle extras(String spec) {
        Bundle extras = new Bundle();
        for (String pair : spec.split(",")) {
            // Each pair is split at its first '=', so a value may itself contain '='. A pair with
            // no '=' throws from substring(0, -1).
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // Coordinates go in as doubles, AMOUNT_EDITABLE as a boolean, and every other key,
            // AMOUNT included, as a string: "TYPE=3,AMOUNT=250" gives getInt("TYPE") == 3 and
            // getString("AMOUNT") == "250".
            if (key.equals("TYPE") || key.equals("MICROATM_MANUFACTURER")) {
                extras.putInt(key, Integer.parseInt(value));
            } else if (key.equals("LATITUDE") || key.equals("LONGITUDE")) {
                extras.putDouble(key, Double.parseDouble(value));
            } else if (key.equals("AMOUNT_EDITABLE")) {
                extras.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                extras.putString(key, value);
            }
        }
        return extras;
    }

    /** A type-2 reader presenting this card, its expiry as the card service holds it. */
    static Type2Reader type2Reader(String card, String pin, String newPin) throws Exception {
        CardService.ensureRunning();
        // The expiry and serial system properties, when set, override the card service's stored
        // expiry and the default reader serial.
        String expiry = System.getProperty("expiry", CardService.card(card).get("expiry").getAsString());
        return new Type2Reader(System.getProperty("serial", "MP60-000123"), card, expiry, pin, newPin);
    }

    /** Runs until the current screen finishes or done holds for it. */
    static Result run(Bundle extras, ReaderPeer reader, Predicate<Activity> done) throws Exception {
        CardService.ensureRunning();
        CloseGuard.setEnabled(false);
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is enabled and the two Bluetooth permissions are granted before the login
        // screen is built, so its setup already finds them in place.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(MicroAtmLoginScreen.class,
                new Intent(app, MicroAtmLoginScreen.class).putExtras(extras)).setup();
        // Any permissions the screen still requested during setup are granted and answered with an
        // all-zero results array, which reads as PERMISSION_GRANTED for every entry.
        PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
        // Wall-clock limit of 180000 ms (three minutes); after that the loop fails with an
        // AssertionError.
        long deadline = System.currentTimeMillis() + 180000;
        while (true) {
            // Advances the main looper by 100 ms on each pass, so posted and delayed main-thread
            // work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only a started MATMKeyInjectionScreen is followed. The login activity is torn down
            // and the new screen is built from the started intent, so its extras are exactly what
            // the login screen forwarded. Other started activities are taken off the queue and
            // ignored.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MATMKeyInjectionScreen.class.getName())) {
                screen.pause().stop().destroy();
                screen = Robolectric.buildActivity(MATMKeyInjectionScreen.class, next).setup();
                // The reader comes into range only once the key-injection screen exists; with a
                // null reader nothing is brought in.
                if (reader != null) {
                    reader.bringInRange(app);
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a MessageDialog that is still showing gets its OK button clicked; other dialogs
            // are left alone.
            if (dialog instanceof MessageDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.btn_ok_eldevex).performClick();
            }
            // done is tested against whichever activity is current, so a predicate can stop the
            // run on the key-injection screen before that screen finishes.
            if (screen.get().isFinishing() || (done != null && done.test(screen.get()))) {
                break;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the SDK did not finish");
            }
            // A short real sleep gives background threads time to progress between looper passes.
            Thread.sleep(10);
        }
        Result result = new Result(screen.get());
        screen.pause().stop().destroy();
        return result;
    }

    /** Taps a date view of HistoryScreen and picks "d-m-yyyy" in the DatePickerDialog it opens. */
    static void pickDate(View dateView, String date) {
        // The text is split into day, month and year, and the month goes back to the picker's
        // zero-based form, so "31-12-2026" calls updateDate(2026, 11, 31).
        String[] dayMonthYear = date.split("-");
        dateView.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(Integer.parseInt(dayMonthYear[2]), Integer.parseInt(dayMonthYear[1]) - 1,
                Integer.parseInt(dayMonthYear[0]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper after the positive click, so any work the click posted runs
        // before the caller checks the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The start: mvn test -Dtest=CallingApp -Dextras=... or -Dscreen=HistoryScreen -Ddates=... (see the README). */
    @Test
    public void start() throws Exception {
        // With -Dscreen=HistoryScreen, only the two dates from -Ddates, written as
        // "d-m-yyyy,d-m-yyyy", are picked and printed.
        if ("HistoryScreen".equals(System.getProperty("screen"))) {
            String[] dates = System.getProperty("dates").split(",");
            Application app = RuntimeEnvironment.getApplication();
            HistoryScreen history = Robolectric.buildActivity(HistoryScreen.class,
                    new Intent(app, HistoryScreen.class)).setup().get();
            pickDate(history.startDateText, dates[0]);
            pickDate(history.endDateText, dates[1]);
            System.out.println("startDate=" + history.startDate);
            System.out.println("endDate=" + history.endDate);
            return;
        }
        Bundle extras = extras(System.getProperty("extras"));
        final Type1Reader swipeReader = new Type1Reader(System.getProperty("serial", "AF60S-000123"),
                System.getProperty("ksn", "FFFF000123E00000"), false);
        // MICROATM_MANUFACTURER 1 selects the type-1 reader. Any other value, or none (default 2),
        // builds a type-2 reader from the card, pin and newPin properties.
        ReaderPeer reader = extras.getInt("MICROATM_MANUFACTURER", 2) == 1 ? swipeReader
                : type2Reader(System.getProperty("card", "6521600012345678"), System.getProperty("pin", "1234"),
                        System.getProperty("newPin", "9876"));
        // The run also stops, before the screen finishes, once swipeReader.desKey has been set.
        Result result = run(extras, reader, screen -> swipeReader.desKey != null);
        System.out.println("resultCode=" + result.code);
        // With no result intent an empty bundle is used, so only the result code is printed.
        // Otherwise the extras are printed in sorted key order, and LIST is printed one row per
        // line.
        Bundle out = result.data == null ? new Bundle() : result.data.getExtras();
        for (String key : new TreeSet<String>(out.keySet())) {
            if (key.equals("LIST")) {
                for (MiniStatementModel row : result.data.<MiniStatementModel>getParcelableArrayListExtra(key)) {
                    System.out.println("LIST row: " + row.getDate() + " " + row.getTxnType() + " " + row.getAmount() + " " + row.getNarration());
                }
            } else {
                System.out.println(key + "=" + out.get(key));
            }
        }
        // These lines print only when the type-1 reader got a des key, setting the keys it holds
        // beside those the card service issued for its ksn.
        if (swipeReader.desKey != null) {
            System.out.println("reader keys: main=" + swipeReader.mainKey + " pin=" + swipeReader.pinKey
                    + " mac=" + swipeReader.macKey + " des=" + swipeReader.desKey);
            System.out.println("issued keys: " + CardService.keysOf(swipeReader.ksn));
        }
    }
}
