/*
 * Describes a quiz question with a label, three proposals and a solution, all required, keyed by
 * an id the caller supplies.
 */
package com.sytario.android.jewandamag.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "question")
public class Question {

	@DatabaseField(id = true)
	public int id;
	
	@DatabaseField(canBeNull = false)
	public String libelle;

	@DatabaseField(canBeNull = false)
	public String prop1;

	@DatabaseField(canBeNull = false)
	public String prop2;

	@DatabaseField(canBeNull = false)
	public String prop3;

	@DatabaseField(canBeNull = false)
	public String solution;

	/**
	 * Stores only the linked Decouverte's id; foreignAutoRefresh loads that row when the question
	 * is read, and null leaves the question unlinked.
	 */
	@DatabaseField(canBeNull = true,foreign=true,foreignAutoRefresh = true)
	public Decouverte decouverte;
	
	/**
	 * Holds a theme number as a plain int, not a foreign link to Theme; it is 0 when no value is
	 * given.
	 */
	@DatabaseField(canBeNull = true)
	int theme;
	
	Question() {
	}

	public Question(int id,String libelle, String prop1, String prop2, String prop3,
			String solution,Decouverte decouverte,int theme) {
		this.id = id;
		this.libelle = libelle;
		this.prop1 = prop1;
		this.prop2 = prop2;
		this.prop3 = prop3;
		this.solution = solution;
		this.decouverte=decouverte;
		this.theme=theme;
	}

}
