/*
 * Stores a feed entry as a title and content pair; neither column is unique or required, so
 * identical entries can be inserted repeatedly.
 */
package com.sytario.android.jewandamag.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "facebookfeed")
public class FacebookFeed  {

	@DatabaseField(generatedId = true)
	int id;
	
	@DatabaseField
	public String title;
	@DatabaseField
	public String content;
	
	public FacebookFeed(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public FacebookFeed() {
		
	}
	
}
