package com.torleren.eksp.activity.discount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.backend.ShopApi;
import com.torleren.eksp.billing.Billing;
import com.torleren.eksp.utils.ToastHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shop screens against the backend replacement, with a logged-in user. */
public abstract class ShopTestCase extends AppTestCase {
    protected ShopApi shop;
    protected String uid;

    @Before
    public void shopUser() {
        ToastHelper.instance = null;
        Billing.setPaid(false);
        shop = backend.api(ShopApi.class);
        uid = login("13800000001").getId();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The fragment on a plain host activity. */
    protected static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    /** The activity the given one started last, started itself. */
    protected static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    /** Row view as the list's adapter makes it (its own buttons carry the listeners). */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
