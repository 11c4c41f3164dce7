/*
 * Tests the account pages reached from the profile and from settings: UserInfoActivity and its
 * edit screens, head image capture and crop, changing the phone number behind a security answer,
 * the settings pages, the version check, consume records and two simple viewers. Each test signs
 * in against the test backend, drives a screen, and checks both the backend account and the stored
 * user. A refused or failed change must be rolled back on the label as well as on the stored user.
 * Pages opened for a result are started from the recorded request and their results fed back with
 * receiveResult.
 */
package com.torleren.eksp.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torleren.eksp.R;
import com.torleren.eksp.backend.ShopApi;
import com.torleren.eksp.camera.CameraPreview;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.view.UpdateDialog;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Profile, head image, phone change, settings and the other account pages. */
public class AccountPagesTest extends AccountTestCase {

    @Test
    public void profileShowsUserAndKeepsSexAndBirthday() {
        account().addProperty("nickname", "小张");
        account().addProperty("sex", "男");
        account().addProperty("birthday", "1980-06-15");
        signIn();
        UserInfoActivity a = start(UserInfoActivity.class);
        assertEquals("小张", textOf(a, R.id.tv_nickname));
        assertEquals(PHONE, textOf(a, R.id.tv_tel));
        click(a, R.id.rl_sex);
        // Action sheet item 1 is the second sex option. The wait needs both the backend value and
        // the success toast.
        pickActionSheetItem(1);
        waitFor(() -> "女".equals(account().get("sex").getAsString()) && "修改成功！".equals(toast()));
        assertEquals("女", textOf(a, R.id.tv_sex));
        click(a, R.id.rl_birthday);
        // The date dialog opens on the year already stored.
        assertEquals(1980, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
        // Month 0 is January, so the stored date reads month 01.
        pickDate(1981, 0, 2);
        waitFor(() -> "1981-01-02".equals(storedUser().getBirthday()));
        assertEquals("1981-01-02", account().get("birthday").getAsString());
    }

    @Test
    public void refusedSexChangeIsUndone() {
        account().addProperty("sex", "男");
        signIn();
        // With the backend's users cleared, the update finds no account and is refused.
        backend.users.clear();
        UserInfoActivity a = start(UserInfoActivity.class);
        click(a, R.id.rl_sex);
        pickActionSheetItem(1);
        waitForToast("修改失败！");
        assertEquals("男", storedUser().getSex());
        // Both the stored value and the label keep the old sex.
        assertEquals("男", textOf(a, R.id.tv_sex));
    }

    @Test
    public void failedSexAndBirthdayChangesAreUndone() {
        account().addProperty("sex", "男");
        account().addProperty("birthday", "1980-06-15");
        signIn();
        // Makes UserFixUserInfo throw, so every update, sex and birthday alike, ends in a server
        // error.
        backend.on("UserFixUserInfo", r -> {
            throw new IllegalStateException("down");
        });
        UserInfoActivity a = start(UserInfoActivity.class);
        click(a, R.id.rl_sex);
        pickActionSheetItem(1);
        waitForToast("服务器异常");
        assertEquals("男", storedUser().getSex());
        assertEquals("男", textOf(a, R.id.tv_sex));
        click(a, R.id.rl_birthday);
        pickDate(1981, 0, 2);
        // One toast for each failed change, so reaching 2 means the birthday failure has been
        // handled.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("1980-06-15", textOf(a, R.id.tv_birthday));
        assertEquals("1980-06-15", storedUser().getBirthday());
    }

    @Test
    public void textFieldsAreEditedOnTheirPage() {
        signIn();
        UserInfoActivity info = start(UserInfoActivity.class);
        click(info, R.id.rl_email);
        // rl_email opens UserInfoUpdateActivity for a result. The request says which field the
        // page edits.
        ShadowActivity.IntentForResult email = forResult(info);
        UserInfoUpdateActivity a = start(UserInfoUpdateActivity.class, email.intent);
        // Empty input, then text with no @, are refused before any request.
        click(a, R.id.button_sumbit);
        assertEquals("输入内容不能为空", toast());
        type(a, R.id.edittext_pwd, "zhang.example");
        click(a, R.id.button_sumbit);
        assertEquals("请输入正确的邮箱地址", toast());
        type(a, R.id.edittext_pwd, "zhang@mail.example");
        click(a, R.id.button_sumbit);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Handing RESULT_OK back makes the profile show the new email.
        shadowOf(info).receiveResult(email.intent, Activity.RESULT_OK, null);
        assertEquals("zhang@mail.example", textOf(info, R.id.tv_email));
        // Each row holds the message code the edit page takes, the account field it writes and the
        // value typed: codes 4, 5 and 7 edit the nickname, the true name and the address.
        String[][] fields = {{"4", "nickname", "小张"}, {"5", "truename", "张三"}, {"7", "detailaddress", "北京市"}};
        for (String[] f : fields) {
            a = start(UserInfoUpdateActivity.class, new Intent().putExtra("message", Integer.parseInt(f[0])));
            type(a, R.id.edittext_pwd, f[2]);
            click(a, R.id.button_sumbit);
            waitFor(a::isFinishing);
            assertEquals(f[2], account().get(f[1]).getAsString());
        }
        assertEquals("北京市", storedUser().getDetailaddress());
        assertEquals("zhang@mail.example", account().get("email").getAsString());
    }

    @Test
    public void headImageFromCameraIsCroppedAndUploaded() {
        // Marks external storage as mounted before the head image steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn();
        UserInfoActivity a = start(UserInfoActivity.class);
        click(a, R.id.ci_headimg);
        // Action sheet item 1 opens the camera for a result.
        pickActionSheetItem(1);
        ShadowActivity.IntentForResult camera = forResult(a);
        UseCameraActivity c = start(UseCameraActivity.class, camera.intent);
        CameraPreview.put(new byte[]{(byte) 200, 100, 50, 0}, 2, 2);
        click(c, R.id.button_take);
        assertTrue(c.isFinishing());
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        ShadowActivity.IntentForResult crop = forResult(a);
        // The captured image goes to the crop action with a .jpg path.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertTrue(crop.intent.getData().getPath().endsWith(".jpg"));
        Bitmap cropped = Bitmap.createBitmap(189, 189, Bitmap.Config.ARGB_8888);
        // The crop result carries a 189x189 bitmap under data.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Waits until the stored head image points at the upload path, then checks that exactly
        // one image reached the backend and that the account and the stored user agree.
        waitFor(() -> storedUser().getHeadimg().startsWith("http://app-server.example//upload/head/"));
        assertEquals(1, backend.headImages.size());
        assertEquals(account().get("headimg").getAsString(), storedUser().getHeadimg());
    }

    @Test
    public void phoneIsChangedAfterSecurityAnswer() {
        String uid = signIn().getId();
        // A question with id 7 for this user, so the first phone-change screen shows it.
        JsonObject q = new JsonObject();
        q.addProperty("id", "7");
        q.addProperty("uid", uid);
        q.addProperty("question", "你的母亲叫什么?");
        q.addProperty("answer", "王五");
        api().questions.put("7", q);
        UserInfoActivity info = start(UserInfoActivity.class);
        click(info, R.id.rl_tel);
        ShadowActivity.IntentForResult before = forResult(info);
        UserInfoUpdateTelBeforActivity a = start(UserInfoUpdateTelBeforActivity.class, before.intent);
        waitFor(() -> "你的母亲叫什么?".equals(textOf(a, R.id.tv_ques_1)));
        // A partial answer is refused by the server.
        type(a, R.id.edit_ans_1, "王");
        click(a, R.id.button_next);
        waitForToast("密保答案不正确！");
        type(a, R.id.edit_ans_1, "王五");
        click(a, R.id.button_next);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        UserInfoUpdateTelActivity b = start(UserInfoUpdateTelActivity.class, started(a, UserInfoUpdateTelActivity.class));
        type(b, R.id.edittext_name, PHONE);
        click(b, R.id.button_code);
        // The new number must not already belong to an account.
        waitForToast("手机号码已存在！");
        type(b, R.id.edittext_name, OTHER);
        click(b, R.id.button_code);
        // TEL is set in Share once the code has been sent.
        waitFor(() -> OTHER.equals(Share.getString(ShareKeys.TEL)));
        type(b, R.id.edittext_code, api().codes.get(OTHER));
        click(b, R.id.button_next);
        waitFor(() -> b.isFinishing() && a.isFinishing());
        assertEquals(OTHER, backend.user(uid).get("phone").getAsString());
        assertEquals(OTHER, storedUser().getPhone());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void settingsOpenPagesClearDataAndLogOut() {
        signIn();
        SettingActivity a = start(SettingActivity.class);
        assertEquals("v1.0", textOf(a, R.id.text_version));
        // Each row holds the settings item, the page it opens and the address its WebView should
        // load.
        Object[][] pages = {{R.id.aboutUs, AboutUsActivity.class, "http://203.0.113.10/webH5/webHTML/html/userCenter/about.html"},
                {R.id.nda, NDAActivity.class, "http://203.0.113.10/zcysWeixinH5/zcysWeixinHTML/html/userCenter/serviceAgreement.html"},
                {R.id.disclaimer, DisclaimerActivity.class, "file:///android_asset/disclaimer.html"}};
        for (Object[] p : pages) {
            click(a, (Integer) p[0]);
            Activity page = start((Class<? extends Activity>) p[1], started(a, (Class<?>) p[1]));
            assertEquals(p[2], shadowOf((WebView) page.findViewById(R.id.wv_disclaimer)).getLastLoadedUrl());
        }
        click(a, R.id.findpasswrod);
        started(a, ForgetPWD1Activity.class);
        // Logging out clears the stored user and closes settings.
        click(a, R.id.button_loginout);
        assertNull(storedUser());
        assertTrue(a.isFinishing());
        // Puts a value in Share so that clear can be shown to remove it.
        Share.putString(ShareKeys.VERIFY_TEL, PHONE);
        click(start(SettingActivity.class), R.id.clear);
        assertNull(Share.getString(ShareKeys.VERIFY_TEL));
    }

    @Test
    public void versionCheckOffersANewerVersionOnly() {
        SettingActivity a = start(SettingActivity.class);
        click(a, R.id.version);
        // The backend's version starts out newer than the app's, so an UpdateDialog shows the
        // backend's content text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(backend.data("account").getAsJsonObject("version").get("content").getAsString(),
                textOf(dialog.getWindow().getDecorView(), R.id.et_msg));
        dialog.dismiss();
        // With the backend version set to 1, nothing newer is offered and only a toast follows.
        backend.data("account").getAsJsonObject("version").addProperty("version", 1);
        click(a, R.id.version);
        waitForToast("已经是最新版本");
    }

    @Test
    public void consumeRecordsComeFromTheBackend() {
        String uid = signIn().getId();
        ConsumeRecordActivity a = start(ConsumeRecordActivity.class);
        // With no records yet, the empty view shows its text.
        waitFor(() -> "您还没有消费记录".equals(textOf(a, R.id.tv_empty)));
        backend.api(ShopApi.class).giveCoupon(uid, "1001");
        // The coupon given on the backend appears after the empty view is tapped to load again.
        click(a, R.id.empty);
        ListView list = a.findViewById(R.id.lv_consume);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(backend.data("shop").getAsJsonArray("coupons").get(0).getAsJsonObject().get("title").getAsString(),
                textOf(row, R.id.tv_name));
        // One coupon shows as x1.
        assertEquals("x1", textOf(row, R.id.tv_count));
    }

    @Test
    public void purseAndChatImagePagesOpen() throws Exception {
        assertEquals("我的", textOf(start(MyPurseActivtiy.class), R.id.head_text));
        Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Answers any request for chat.png with a 20x10 PNG.
        backend.on("chat.png", r -> png.toByteArray());
        LiucActivity2 a = start(LiucActivity2.class, new Intent().putExtra("url", "http://app-server.example//upload/chat.png"));
        ImageView photo = a.findViewById(R.id.intensify_image);
        // Waits until the image view holds a bitmap of width 20, the decoded PNG.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 20);
    }
}
