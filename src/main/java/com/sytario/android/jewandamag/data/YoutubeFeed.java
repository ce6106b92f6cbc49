package com.sytario.android.jewandamag.data;

/**
 * One video of the YouTube uploads feed; it is shown, not stored.
 */
public class YoutubeFeed {

	public String id;
	public String title;
	public String description;
	public int duration;
	public String url;
	public String thumbnail;

	public YoutubeFeed(String id, String title, String description, int duration, String url, String thumbnail) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.duration = duration;
		this.url = url;
		this.thumbnail = thumbnail;
	}
}
