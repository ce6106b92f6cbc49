/*
 * Holds an integer format id, taken either directly or from the text before the first slash;
 * equality compares ids only.
 */
package com.sytario.android.jewandamag.youtube;

public class Format {
	protected int mId;
	public Format(String pFormatString) {
		// For "12/abc" the id is 12; a prefix that is not a number makes parseInt throw
		// NumberFormatException.
		mId = Integer.parseInt(pFormatString.split("/")[0]);
	}

	public Format(int pId) {
		mId = pId;
	}

	public int getId() {
		return mId;
	}

	public boolean equals(Object pObject) {
		return (pObject instanceof Format && ((Format)pObject).mId == mId);
	}

}
