/*
 * Declares an empty support-library Fragment subclass with no behavior beyond Fragment's own.
 */
package com.torleren.eksp.activity.main;

import android.support.v4.app.Fragment;

public class FragmentMain extends Fragment {
}
