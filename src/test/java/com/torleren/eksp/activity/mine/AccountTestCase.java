package com.torleren.eksp.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.backend.AccountApi;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.ToastHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens' tests: a backend account, screens started, typed into and clicked. */
abstract class AccountTestCase extends AppTestCase {
    static final String PHONE = "13800000001", OTHER = "13900000002";

    @Before
    public void freshToasts() {
        // ToastHelper keeps the context of the first screen that used it
        ToastHelper.instance = null;
    }

    AccountApi api() {
        return backend.api(AccountApi.class);
    }

    /** The backend account of PHONE (password abc123). */
    JsonObject account() {
        JsonObject u = backend.userByPhone(PHONE);
        return u != null ? u : api().newUser(PHONE, "abc123");
    }

    /** PHONE's account stored in Share as the logged-in user. */
    UserInfo signIn() {
        UserInfo user = new Gson().fromJson(account(), UserInfo.class);
        Share.putObject(ShareKeys.USER_INFO, user);
        return user;
    }

    static UserInfo storedUser() {
        return (UserInfo) Share.getObject(ShareKeys.USER_INFO);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sets the date of the date picker shown last and confirms it. */
    static DatePickerDialog pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The screen the activity started for a result last. */
    static ShadowActivity.IntentForResult forResult(Activity a) {
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The screen the activity started last, checked to be of this type. */
    static Intent started(Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }
}
