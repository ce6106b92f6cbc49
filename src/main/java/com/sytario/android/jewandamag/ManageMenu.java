/*
 * Declares an empty class with no fields or methods.
 */
package com.sytario.android.jewandamag;

public class ManageMenu {
}
