/*
 * A FragmentActivity subclass that adds nothing to its parent.
 */
package com.sytario.android.jewandamag;

import android.support.v4.app.FragmentActivity;

public class MenuActivity extends FragmentActivity {
}
