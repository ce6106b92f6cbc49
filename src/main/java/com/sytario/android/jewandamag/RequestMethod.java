/*
 * The single method RestClient sends, by name, as the HTTP method.
 */
package com.sytario.android.jewandamag;

public enum RequestMethod {
	GET
}
