/*
 * Marks a YouTubeId as a video id, handing the string unchanged to the superclass constructor.
 */
package com.sytario.android.jewandamag.youtube;

public class VideoId extends YouTubeId {
	public VideoId(String pId) {
		super(pId);
	}

}
