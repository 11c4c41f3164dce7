package com.torleren.eksp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.torleren.eksp.backend.Backend;
import com.torleren.eksp.camera.CameraPreview;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.ToastHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

/**
 * Base of the app's tests: a fresh backend replacement, xUtils bound to this test's Application, empty Share and
 * toasts; screens started, typed into, clicked and read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // x.Ext.init keeps the first Application it was given: bind it to this test's one.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        Share.clearData();
        // ToastHelper keeps the context of the first screen that used it
        ToastHelper.instance = null;
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A new account in the backend, stored as the logged-in user, as a login stores it. */
    protected UserInfo login(String phone) {
        UserInfo user = new Gson().fromJson(backend.addUser(phone), UserInfo.class);
        Share.putObject(ShareKeys.USER_INFO, user);
        return user;
    }

    /** This box stored as the phone's bound box. */
    protected static void storeBox(String mac, String name) {
        MedBoxInfo_Entity box = new MedBoxInfo_Entity();
        box.setMac(mac);
        box.setName(name);
        Share.putObject(ShareKeys.MED_BOX_INFO, box);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** An intent as the started screen gets it on a device: through a parcel, extras copied. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** The screen started for a result, checked to be of this type, built from the intent as a device hands it over. */
    protected static <T extends Activity> T start(Class<T> type, IntentForResult started) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return start(type, parcelled(started.intent));
    }

    /** The finished screen's result handed back to the screen that started it. */
    protected static void handBack(Activity caller, IntentForResult started, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(done).getResultCode(),
                parcelled(shadowOf(done).getResultIntent()));
    }

    /** The screen the activity started for a result last. */
    protected static IntentForResult startedForResult(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Clicks item index of the ActionSheet shown last. */
    protected static void pickActionSheetItem(int index) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_items)).getChildAt(index).performClick();
    }

    /** Item of the screen's "+" menu (head_right_btn) picked; the screen it started for a result. */
    protected static IntentForResult addMenu(Activity a, int item) {
        click(a, R.id.head_right_btn);
        pickActionSheetItem(item);
        return startedForResult(a);
    }

    /** A camera frame (grey bytes) showing this bar code. */
    protected static void showBarcode(String code) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 300, 120);
        byte[] grey = new byte[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                grey[y * matrix.getWidth() + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        CameraPreview.put(grey, matrix.getWidth(), matrix.getHeight());
    }

    /** The fragment shown in a bare activity; the activity. */
    protected static FragmentActivity show(Fragment fragment) {
        FragmentActivity host = start(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    /** The screen the activity started last, checked to be of this type. */
    protected static Intent started(Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The screen the activity started last, checked to be of this type, started itself. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        return start(type, started(from, type));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String textOf(Activity a, int id) {
        return textOf(a.getWindow().getDecorView(), id);
    }

    protected static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of this type in the tree, depth first. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list's own adapter, under its header views (null before one is set). */
    protected static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    protected static int count(ListView list) {
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /** Row i of the list's own adapter, drawn (its own buttons carry the listeners). */
    protected static View row(ListView list, int i) {
        return rows(list).getView(i, null, list);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Idles the main looper (where xUtils and Handler callbacks arrive) until the condition holds, 10 s at most. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
