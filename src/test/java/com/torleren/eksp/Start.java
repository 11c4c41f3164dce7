/*
 * Drives the whole app once under Robolectric and prints what ends up on screen. It builds a
 * hand-over intent from fixed extras, which system properties can override, and starts the splash
 * screen. It then waits until the splash either finishes or stores a signed-in user, and advances
 * the main looper three seconds so the splash can start its next screen. If no screen was started,
 * it prints the latest toast. Otherwise it builds that screen from the captured intent, lets about
 * three seconds of real time pass, and prints the visible non-empty texts of its window and of
 * each dialog still showing.
 */
package com.torleren.eksp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleren.eksp.activity.MainActivityNew;
import com.torleren.eksp.activity.SplashActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.sharelibrary.Share;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (README): the backend replacement runs (AppTestCase), a calling app hands its user to
 * SplashActivity, and the main screen it opens stays up a few seconds; then the texts on screen are printed.
 * Not a test: run it with mvn -q -B test -Dtest=Start [-Dextra.NAME=VALUE ...].
 */
public class Start extends AppTestCase {
    /**
     * Each pair is an extra name and its default value. A system property "extra.NAME" replaces
     * the default, so -Dextra.type=2 sends type "2".
     */
    private static final String[][] EXTRAS = {{"uuid", "u-1001"}, {"appKey", "health-portal"}, {"phone", "13800138000"},
            {"truename", "李明"}, {"nickname", "小李"}, {"type", "1"}, {"headimg", ""}, {"sex", "男"},
            {"birthday", "1980-06-15"}, {"email", "liming@mail.example"}};

    @Test
    public void start() {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (String[] extra : EXTRAS) {
            call.putExtra(extra[0], System.getProperty("extra." + extra[0], extra[1]));
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class, call).setup().get();
        // Either outcome ends the wait: a refused login finishes the splash, and a successful one
        // stores the user.
        waitFor(() -> splash.isFinishing() || Share.getObject(ShareKeys.USER_INFO) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A null here means the splash started nothing after the three seconds, which is the
        // refused case reported through the toast.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("SplashActivity closed: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity main = Robolectric.buildActivity(MainActivityNew.class, next).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // This wait only spends wall-clock time, giving the main screen's background work about
        // three seconds before the dump.
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("== " + main.getClass().getSimpleName());
        print(main.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== " + dialog.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void print(View view) {
        // A hidden view prunes its whole subtree, so texts inside a hidden container are skipped
        // even if their own visibility is set to visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
