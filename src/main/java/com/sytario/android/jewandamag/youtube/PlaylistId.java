/*
 * Marks a YouTubeId as a playlist id, handing the string unchanged to the superclass constructor.
 */
package com.sytario.android.jewandamag.youtube;

public class PlaylistId extends YouTubeId {
	public PlaylistId(String pId) {
		super(pId);
	}

}
