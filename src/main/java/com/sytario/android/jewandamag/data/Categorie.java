/*
 * Holds one category row with a required url and name and an optional color.
 */
package com.sytario.android.jewandamag.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "categorie")
public class Categorie  {

	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField(canBeNull = false)
	public String url;
	/**
	 * Names must be distinct: inserting an existing name raises a SQLException, while urls may
	 * repeat.
	 */
	@DatabaseField(canBeNull = false, unique = true) 
	public String name;
	@DatabaseField
	public String color;

	public Categorie() {

	}

	public Categorie(String name, String url, String color) {
		this.url=url;
		this.name=name;
		this.color=color;
	}

}
