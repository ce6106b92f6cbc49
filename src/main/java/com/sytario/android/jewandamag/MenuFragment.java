/*
 * A ListFragment subclass that adds no behavior of its own.
 */
package com.sytario.android.jewandamag;

import android.support.v4.app.ListFragment;

public class MenuFragment extends ListFragment {
}
