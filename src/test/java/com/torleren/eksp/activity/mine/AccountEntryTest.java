/*
 * Covers sign-in, registration, password reset, security questions, personal info and the photo
 * picker against the test backend reached through account(), api() and backend. Each test seeds
 * the account, drives the real activities by typing and clicking, then checks what reached the
 * backend, the toasts, the stored user, the flags in Share, and which activity or service was
 * started next. Input checks answer at once and are read with toast(). Server answers arrive later
 * and are awaited with waitFor or waitForToast.
 */
package com.torleren.eksp.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torleren.eksp.R;
import com.torleren.eksp.Service.DownRecordSync;
import com.torleren.eksp.camera.CameraPreview;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.sharelibrary.Share;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in, registration, forgotten password, security questions, personal info. */
public class AccountEntryTest extends AccountTestCase {

    @Test
    public void loginStoresUserAndBoxStartsSyncAndOpensProfile() {
        // After login, the mac and box name on the account become the stored box info checked
        // below.
        account().addProperty("macaddress", "C8:FD:19:00:AB:CD");
        account().addProperty("medicine", "iMBox-ABCD");
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.edittext_name, PHONE);
        type(a, R.id.edittext_pwd, "abc123");
        click(a, R.id.button_login);
        waitFor(a::isFinishing);
        assertEquals(account().get("id").getAsString(), storedUser().getId());
        MedBoxInfo_Entity box = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);
        assertEquals("C8:FD:19:00:AB:CD", box.getMac());
        assertEquals("iMBox-ABCD", box.getName());
        // Login also starts DownRecordSync as a service.
        assertEquals(DownRecordSync.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // no true name yet: the profile is to be completed
        assertEquals("login", started(a, PersonalInfoActivity.class).getStringExtra("from"));
        // Read with false as the default, so a flag that was never written also counts as not
        // complete.
        assertFalse(Share.getBoolean(ShareKeys.PROFILE_COMPLETE, false));
    }

    @Test
    public void loginWithCompleteProfileOnlyFlagsIt() {
        // With a true name set, the profile counts as complete: the flag is set and no further
        // screen opens.
        account().addProperty("truename", "张三");
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.edittext_name, PHONE);
        type(a, R.id.edittext_pwd, "abc123");
        click(a, R.id.button_login);
        waitFor(a::isFinishing);
        assertTrue(Share.getBoolean(ShareKeys.PROFILE_COMPLETE, false));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loginRefusesWrongPasswordAndStopsBadPhones() {
        account();
        LoginActivity a = start(LoginActivity.class);
        // The checks run in order: empty phone, phone format, then empty password. Each stops
        // before any request, so its toast is there at once.
        click(a, R.id.button_login);
        assertEquals("手机号码不能为空", toast());
        type(a, R.id.edittext_name, "12800000001");
        click(a, R.id.button_login);
        assertEquals("手机号码格式不正确", toast());
        type(a, R.id.edittext_name, PHONE);
        click(a, R.id.button_login);
        assertEquals("密码不能为空", toast());
        type(a, R.id.edittext_pwd, "abc1234");
        click(a, R.id.button_login);
        // Only the wrong password reaches the server, so its toast has to be awaited, and no user
        // is stored.
        waitForToast("用户名或密码错误！");
        assertNull(storedUser());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerWithCodeThenPassword() {
        Reg1Activity a = start(Reg1Activity.class);
        type(a, R.id.edittext_name, PHONE);
        click(a, R.id.button_code);
        // The code is stored in Share under VERIFY_CODE once the request returns. The code typed
        // is read from the backend's codes map.
        waitFor(() -> Share.getString(ShareKeys.VERIFY_CODE) != null);
        type(a, R.id.edittext_code, api().codes.get(PHONE));
        click(a, R.id.button_next);
        Reg2Activity b = start(Reg2Activity.class, started(a, Reg2Activity.class));
        type(b, R.id.edittext_pwd, "abc12");
        click(b, R.id.button_sumbit);
        // Five characters is below the 6-18 range and is refused before any request.
        assertEquals("密码长度为6-18位", toast());
        type(b, R.id.edittext_pwd, "abc123");
        click(b, R.id.button_sumbit);
        waitFor(b::isFinishing);
        JsonObject u = backend.userByPhone(PHONE);
        // The backend keeps the password exactly as typed.
        assertEquals("abc123", u.get("password").getAsString());
        assertEquals(u.get("id").getAsString(), storedUser().getId());
        started(b, SecurityPasswordActivity.class);
    }

    @Test
    public void codeIsCheckedForNumberTimeAndValue() {
        account();
        Reg1Activity a = start(Reg1Activity.class);
        type(a, R.id.edittext_name, OTHER);
        // No code has been sent for this number yet, so the screen asks for a new one without
        // checking the code typed.
        type(a, R.id.edittext_code, "123456");
        click(a, R.id.button_next);
        assertEquals("请重新发送验证码", toast());
        type(a, R.id.edittext_name, PHONE);
        click(a, R.id.button_code);
        // A number that already has an account can't register.
        waitForToast("手机号码已存在！");
        type(a, R.id.edittext_name, OTHER);
        click(a, R.id.button_code);
        waitFor(() -> OTHER.equals(Share.getString(ShareKeys.VERIFY_TEL)));
        String code = api().codes.get(OTHER);
        // Picks whichever of the two fixed codes differs from the real one, so the wrong-code
        // branch is always reached.
        type(a, R.id.edittext_code, code.equals("123456") ? "654321" : "123456");
        click(a, R.id.button_next);
        assertEquals("验证码不正确", toast());
        type(a, R.id.edittext_code, code);
        // Backdates VERIFY_DATE by 11 minutes, so the correct code is refused as expired. Expiry
        // is reached only after the value check has passed.
        Share.putString(ShareKeys.VERIFY_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 11 * 60 * 1000)));
        click(a, R.id.button_next);
        assertEquals("验证码已过期", toast());
        // None of the failed attempts moved on to another screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        account();
        ForgetPWD1Activity a = start(ForgetPWD1Activity.class);
        type(a, R.id.edittext_name, OTHER);
        click(a, R.id.button_code);
        // Unlike registration, reset works only for a number that already has an account.
        waitForToast("手机号码不存在！");
        type(a, R.id.edittext_name, PHONE);
        click(a, R.id.button_code);
        waitFor(() -> PHONE.equals(Share.getString(ShareKeys.VERIFY_TEL)));
        type(a, R.id.edittext_code, api().codes.get(PHONE));
        click(a, R.id.button_next);
        ForgetPWD2Activity b = start(ForgetPWD2Activity.class, started(a, ForgetPWD2Activity.class));
        type(b, R.id.edittext_pwd, "new456");
        click(b, R.id.button_sumbit);
        // Submitting the new password closes both steps.
        waitFor(() -> b.isFinishing() && a.isFinishing());
        assertEquals("new456", account().get("password").getAsString());
    }

    @Test
    public void securityQuestionsAreKept() {
        String uid = signIn().getId();
        SecurityPasswordActivity a = start(SecurityPasswordActivity.class);
        click(a, R.id.button_relogin);
        assertEquals("答案不能为空", toast());
        click(a, R.id.rl_1);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.id_list_dir);
        // rl_1 opens the question list. Item 3 is clicked with the row view its adapter builds.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals("你的配偶叫什么?", textOf(a, R.id.tv_ques_1));
        type(a, R.id.edit_ans_1, "李四");
        type(a, R.id.edit_ans_2, "王五");
        type(a, R.id.edit_ans_3, "赵六");
        click(a, R.id.button_relogin);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(a::isFinishing);
        List<String> kept = new ArrayList<>();
        // Every kept question belongs to the signed-in user. The question and answer pairs are
        // compared as a set, since the order of the backend's map is not relied on.
        for (JsonObject q : api().questions.values()) {
            assertEquals(uid, q.get("uid").getAsString());
            kept.add(q.get("question").getAsString() + "=" + q.get("answer").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("你的配偶叫什么?=李四", "你的母亲叫什么?=王五", "对你很重要的人叫什么?=赵六")),
                new HashSet<>(kept));
        assertEquals("login", started(a, PersonalInfoActivity.class).getStringExtra("from"));
    }

    @Test
    public void personalInfoAndCaseImagesReachTheBackend() throws Exception {
        String uid = signIn().getId();
        PersonalInfoActivity a = start(PersonalInfoActivity.class,
                new Intent().putExtra("from", "login"));
        // nothing picked yet: no upload, and no loading dialog left over the screen
        click(a, R.id.upload_btn);
        // Passes whether no dialog was ever shown or one was shown and closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        click(a, R.id.picker_btn);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker is opened for up to 9 images.
        assertEquals(9, picker.getIntExtra("max_num", 0));
        ArrayList<String> paths = new ArrayList<>();
        // Writes two small files with different bytes, so each upload can be told apart by its
        // content: file 1 holds 1,1,1 and file 2 holds 2,2,2.
        for (byte b : new byte[]{1, 2}) {
            File f = new File(a.getCacheDir(), "case" + b + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{b, b, b});
            }
            paths.add(f.getPath());
        }
        shadowOf(a).receiveResult(picker, PersonalInfoActivity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", paths));
        click(a, R.id.upload_btn);
        // Waits until both images are on the backend for this uid. Their order is not checked, so
        // they are compared as a set of Arrays.toString forms.
        waitFor(() -> api().caseImages.containsKey(uid) && api().caseImages.get(uid).size() == 2);
        HashSet<String> sent = new HashSet<>();
        for (byte[] img : api().caseImages.get(uid)) {
            sent.add(Arrays.toString(img));
        }
        assertEquals(new HashSet<>(Arrays.asList("[1, 1, 1]", "[2, 2, 2]")), sent);

        type(a, R.id.edittext_truename, "张三");
        click(a, R.id.head_right_text);
        // With only the true name filled in, the birthday is the first check to fail.
        assertEquals("出生年月不能为空", toast());
        click(a, R.id.p_i_Checked2);
        click(a, R.id.edittext_birthday);
        // pickDate takes a zero-based month, so month index 2 is stored as month 03.
        pickDate(1975, 2, 8);
        type(a, R.id.edittext_idNumber, "123");
        click(a, R.id.head_right_text);
        assertEquals("请输入正确的身份证号", toast());
        // A three-digit ID number is refused. Clearing it lets the form pass, so an empty ID
        // number is accepted.
        type(a, R.id.edittext_idNumber, "");
        type(a, R.id.edittext_detailAddress, "北京市海淀区");
        type(a, R.id.edittext_result, "高血压");
        click(a, R.id.head_right_text);
        waitFor(a::isFinishing);
        JsonObject u = account();
        assertEquals("张三", u.get("truename").getAsString());
        assertEquals("女", u.get("sex").getAsString());
        assertEquals("1975-03-08", u.get("birthday").getAsString());
        assertEquals("北京市海淀区", u.get("detailaddress").getAsString());
        assertEquals("高血压", u.get("remarks").getAsString());
        assertEquals("张三", storedUser().getTruename());
        assertTrue(Share.getBoolean(ShareKeys.USER_FINISHED_KEY, false));
    }

    @Test
    public void photoPickerPicksUpToItsMaximumAndTakesPhotos() {
        // Serves three image paths, two under DCIM and one under Pictures, for every query on the
        // media authority.
        final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String path : new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/Pictures/c.jpg"}) {
            rows.addRow(new Object[]{path});
        }
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // Shows the camera tile, allows at most 2 picks and starts with a.jpg selected, so the
        // counter begins at 1 of 2.
        PhotoPickerActivity a = start(PhotoPickerActivity.class, new Intent().putExtra("is_show_camera", true)
                .putExtra("select_mode", 1).putExtra("max_num", 2)
                .putStringArrayListExtra("selector_initial_selected_list", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg"))));
        assertEquals("完成(1/2)", textOf(a, R.id.head_right_text));
        GridView grid = a.findViewById(R.id.gv_photo);
        // Four cells: the camera tile at position 0, then the three images, so image i sits at
        // position i+1.
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals("完成(2/2)", textOf(a, R.id.head_right_text));
        // Position 3 would be a third pick, over the maximum of 2. It is refused with a toast and
        // the count stays the same.
        grid.getAdapter().getView(3, null, grid).performClick();
        assertEquals(a.getString(R.string.msg_maxi_capacity), toast());
        assertEquals("完成(2/2)", textOf(a, R.id.head_right_text));
        // Position 1 is the preselected a.jpg. Clicking it deselects it and leaves only b.jpg.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("完成(1/2)", textOf(a, R.id.head_right_text));

        click(a, R.id.tv_floder_name);
        ListView folders = a.findViewById(R.id.lv_floder);
        // Searches the folder list for the row named Pictures instead of assuming its position.
        int pictures = 0;
        while (!"Pictures".equals(folders.getAdapter().getView(pictures, null, folders)
                .<TextView>findViewById(R.id.textview_floder_name).getText().toString())) {
            pictures++;
        }
        folders.performItemClick(null, pictures, pictures);
        assertEquals("Pictures", textOf(a, R.id.tv_floder_name));
        // The Pictures folder holds one image, plus the camera tile.
        assertEquals(2, grid.getAdapter().getCount());

        // Position 0 is the camera tile, which opens the camera for a result.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = forResult(a);
        UseCameraActivity c = start(UseCameraActivity.class, camera.intent);
        // Primes the preview with a 2x2 frame of four bytes for button_take to capture.
        CameraPreview.put(new byte[]{1, 2, 3, 4}, 2, 2);
        click(c, R.id.button_take);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        ArrayList<String> picked = shadowOf(a).getResultIntent().getStringArrayListExtra("picker_result");
        // The result lists the earlier pick first, then the path of the new photo, and the photo
        // file must not be empty.
        assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg", shadowOf(c).getResultIntent().getStringExtra("image_path")), picked);
        assertTrue(new File(picked.get(1)).length() > 0);
    }
}
