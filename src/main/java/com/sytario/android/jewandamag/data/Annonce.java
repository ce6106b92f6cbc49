/*
 * Maps one announcement row of the annonce table through ORMLite; the database assigns id on
 * insert.
 */
package com.sytario.android.jewandamag.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "annonce")
public class Annonce {

	@DatabaseField(generatedId = true)
	public int id;
	/**
	 * A second announcement with the same title is rejected on insert with a SQLException.
	 */
	@DatabaseField(unique = true, canBeNull = false)
	public String title;
	@DatabaseField(canBeNull = false)
	public String content;
	@DatabaseField
	public String date_pub;

	public Annonce(String title, String content, String date_pub) {
		this.content = content;
		this.title = title;
		this.date_pub = date_pub;
	}

	public Annonce() {

	}

}
