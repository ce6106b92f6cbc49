/*
 * Holds one theme row keyed by an id the caller supplies, with a required label that no other
 * theme may share.
 */
package com.sytario.android.jewandamag.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "theme")
public class Theme  {

	@DatabaseField(id = true)
	public int id;
	@DatabaseField(canBeNull = false, unique = true)
	public String libelle;

	public Theme(int id,String libelle) {
		this.libelle = libelle;
		this.id = id;
	}

	public Theme() {
		
	}
}
