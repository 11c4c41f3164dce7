package com.torleren.eksp.activity.discount;

import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.backend.ShopApi;
import com.torleren.eksp.billing.Billing;

import org.junit.Before;

/** Shop screens against the backend replacement, with a logged-in user and unpaid billing. */
public abstract class ShopTestCase extends AppTestCase {
    protected ShopApi shop;
    protected String uid;

    @Before
    public void shopUser() {
        Billing.setPaid(false);
        shop = backend.api(ShopApi.class);
        uid = login("13800000001").getId();
    }
}
