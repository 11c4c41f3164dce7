package com.torleren.eksp.activity.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.backend.AccountApi;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The account screens' tests: the account of PHONE in the backend, date pickers, screens started for a result. */
abstract class AccountTestCase extends AppTestCase {
    static final String PHONE = "13800000001", OTHER = "13900000002";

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

    /** Sets the date of the date picker shown last and confirms it. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started for a result last. */
    static ShadowActivity.IntentForResult forResult(Activity a) {
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }
}
