/*
 * Stores one quotation row whose text is required; url and the publication date string are
 * optional.
 */
package com.sytario.android.jewandamag.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "citation")
public class Citation {

	@DatabaseField(generatedId = true)
	public int id;

	/**
	 * Duplicate quotation text is rejected on insert with a SQLException.
	 */
	@DatabaseField(unique = true, canBeNull = false) 
	public String content;
	@DatabaseField
	public String url;
	@DatabaseField
	public String date_pub;
	
	public Citation(String content,String url,String date) {
		this.content = content;
		this.url = url;
		this.date_pub=date;
	}

	public Citation() {

	}

}
