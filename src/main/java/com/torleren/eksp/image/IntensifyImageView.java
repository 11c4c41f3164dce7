package com.torleren.eksp.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.torleren.eksp.view.PhotoView;

import java.io.InputStream;

/**
 * Shows a (large) picture fitted to the view; pinch or double tap zooms it, a drag moves it.
 */
public class IntensifyImageView extends PhotoView {

    public IntensifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enable();
    }

    /** Decodes the picture from the stream (closed afterwards) and fits it to the view. */
    public void setImage(InputStream stream) {
        setImageBitmap(BitmapFactory.decodeStream(stream));
        try {
            stream.close();
        } catch (java.io.IOException ignored) {
        }
    }
}
