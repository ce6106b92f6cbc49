/*
 * Holds one discovery row with a required, unique title and optional content, url, type, visual
 * and publication date string; Question rows can link to it.
 */
package com.sytario.android.jewandamag.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "decouverte")
public class Decouverte {

	/**
	 * id = true means the caller supplies the key instead of the database, so creating two rows
	 * with the same id fails.
	 */
	@DatabaseField(id = true)
	public int id;
	
	@DatabaseField(unique = true, canBeNull = false)
	public String title;

	@DatabaseField
	public String content;

	@DatabaseField
	public String url;

	@DatabaseField
	public String type;

	@DatabaseField
	public String date_pub;

	@DatabaseField
	public String visuel;

	public Decouverte(int id, String title, String content, String url,String type, String date_pub, String visuel) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.url = url;
		this.type = type;
		this.date_pub=date_pub;
		this.visuel=visuel;
	}

	public Decouverte() {

	}
	
}
