package com.sytario.android.jewandamag.data;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * Cette classe represente un article
 */
@DatabaseTable(tableName = "articles")
public class Article implements Comparable<Article> {
	/**
	 * Static formatter shared by every Article; SimpleDateFormat keeps mutable state, so calls to
	 * setDate must not overlap across threads.
	 */
	static SimpleDateFormat PARSEFORMATTER=new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",Locale.ENGLISH); 
	static SimpleDateFormat FORMATTERFRENCH=new SimpleDateFormat("EEEEE dd MMMMM yyyy",Locale.FRENCH); 
	// Nos champs à sauvegarder

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(canBeNull = false, unique = true) 
	public String title;

	@DatabaseField(canBeNull = false) 
	public String description;

	@DatabaseField(unique = true)
	public String guid;

	@DatabaseField(canBeNull = false, unique = true) 
	public String url;

	@DatabaseField
	public String image;

	@DatabaseField
	public String audio;
	
	@DatabaseField
	public String auteur;
	
	@DatabaseField(canBeNull = true)
	public String video;

	@DatabaseField(canBeNull = true) 
	public String content;

	@DatabaseField(canBeNull = false) 
	public Long date;

	/**
	 * Newer dates sort first; both articles need a date set, since a null date throws
	 * NullPointerException here.
	 */
	@Override
	public int compareTo(Article other) {
		// tri du plus récent au plus ancien
		return other.date.compareTo(this.date);
	}

	public Article() {
		super();
	}
	
	public void setVideo(String link) {
		video = link;
	}
	
	public String getTitle() {
		return title;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		url = link;
	}

	public String getImage() {
		return image;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
	
	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A null argument throws NullPointerException because of trim().
	 */
	public void setDescription(String desc) {
		description = desc.trim();
	}

	public String getArticle() {
		return content;
	}

	public void setArticle(String content) {
		this.content = content.trim();
	}

	public Long getDate() {
		return date;
	}

	/**
	 * A date that fails to parse leaves the previous value, null on a new article, so saving then
	 * violates the non-null date column.
	 */
	public void setDate(String date) {
		try {
			// On convertit la date et son fuseau horaire en timestamp
			// The zone may be a numeric offset such as "+0200" or a name such as "GMT"; either is
			// applied, so the timestamp is the same instant in any device zone.
			Date d = PARSEFORMATTER.parse(date.trim());
			this.date = d.getTime();
			Log.i("Date  :", FORMATTERFRENCH.format(d)+" - "+d.getTime());
		} catch (ParseException e) {
			e.printStackTrace();

		}
	}
}
