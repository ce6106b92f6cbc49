/*
 * Links one Article to one Categorie as a row of article_cat, so an article can carry several
 * categories.
 */
package com.sytario.android.jewandamag.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "article_cat")
public class Article_Cat {
	@DatabaseField(generatedId = true)
	int id;
	/**
	 * Only the referenced row's id is stored; foreignAutoRefresh reloads the whole object on read.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	public Article article;
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	public Categorie categorie;
	public Article_Cat(){
		
	}
	public Article_Cat(Article a,Categorie c){
		 this.article = a;
		 this.categorie=c;
	}
}
