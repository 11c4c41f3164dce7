package com.torleren.eksp;

import static org.junit.Assert.assertEquals;

import com.torleren.eksp.sharelibrary.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void storedObjectReadBack() {
        java.util.ArrayList<String> list = new java.util.ArrayList<>();
        list.add("a");
        Share.putObject("k", list);
        assertEquals(list, Share.getObject("k"));
    }
}
