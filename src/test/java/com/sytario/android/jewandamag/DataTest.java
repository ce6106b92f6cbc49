/*
 * Checks DomFeedParser on small RSS feeds in memory and DatabaseHelper's table setup and version
 * upgrade. The parser tests assert how each item field is cleaned, how a time zone sets the stored
 * instant, and that empty or missing elements do not stop the items after them.
 */
package com.sytario.android.jewandamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.android.jewandamag.data.Article;
import com.sytario.android.jewandamag.data.DatabaseHelper;
import com.sytario.android.jewandamag.data.Theme;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

public class DataTest extends AppTest {

	@Test
	public void parserReadsEachFieldOfAnItem() throws Exception {
		// One item whose title has markup and a line break, whose description holds two images,
		// and whose summary starts with a [youtube] tag before the text.
		String feed = "<rss xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><item>"
				+ "<title><![CDATA[Un <b>titre</b>\nsur deux lignes]]></title>"
				+ "<link>http://www.news-site.example/a/</link><dc:creator>Marie</dc:creator>"
				+ "<pubDate>Mon, 03 Mar 2014 10:00:00 +0000</pubDate><guid>http://www.news-site.example/?p=7</guid>"
				+ "<description><![CDATA[<p><img src=\"http://www.news-site.example/i.png\" /><img src=\"http://x/2.png\" /></p>]]></description>"
				+ "<summary>[youtube]abc123 Le texte du resume.</summary></item></channel></rss>";
		List<Article> articles = new DomFeedParser(new ByteArrayInputStream(feed.getBytes("UTF-8"))).parse();
		assertEquals(1, articles.size());
		Article a = articles.get(0);
		// The tags are stripped and the line break becomes a space.
		assertEquals("Un titre sur deux lignes", a.title);
		assertEquals("http://www.news-site.example/a/", a.url);
		assertEquals("Marie", a.auteur);
		assertEquals("http://www.news-site.example/?p=7", a.guid);
		// Only the first image source is kept.
		assertEquals("http://www.news-site.example/i.png", a.image);
		// The [youtube] tag and its id are removed from the summary.
		assertEquals("Le texte du resume.", a.description);
		// 10:00 UTC on March 3 prints as "03 mars" in French.
		assertEquals("03 mars", new java.text.SimpleDateFormat("dd MMMM", java.util.Locale.FRENCH).format(a.date));
	}

	@Test
	public void parserAppliesTheDateZoneAndGoesOnPastEmptyElements() throws Exception {
		String feed = "<rss xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>"
				+ "<item><title>Un</title><link></link><dc:creator/><guid/><pubDate>Mon, 03 Mar 2014 12:00:00 +0200</pubDate>"
				+ "<summary> </summary></item>"
				+ "<item><title>Deux</title><link>http://www.news-site.example/b/</link><pubDate></pubDate></item>"
				+ "<item><title>Trois</title><pubDate>Mon, 03 Mar 2014 10:00:00 GMT</pubDate></item></channel></rss>";
		List<Article> articles = new DomFeedParser(new ByteArrayInputStream(feed.getBytes("UTF-8"))).parse();
		assertEquals(3, articles.size());
		// 12:00 at +0200 is 10:00 UTC on 2014-03-03, which is 1393840800000 ms; item three, 10:00
		// GMT, gives the same instant.
		assertEquals(Long.valueOf(1393840800000L), articles.get(0).date);
		// An empty link element leaves url null, while a blank summary becomes the empty string.
		assertNull(articles.get(0).url);
		assertEquals("", articles.get(0).description);
		assertEquals("http://www.news-site.example/b/", articles.get(1).url);
		assertEquals(Long.valueOf(1393840800000L), articles.get(2).date);
	}

	private static int tables(SQLiteDatabase database) {
		// Counts only the app's tables, leaving out Android's metadata table and SQLite's sequence
		// table.
		Cursor c = database.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	@Test
	public void databaseCreatesNineTablesAndAVersionChangeEmptiesThem() throws Exception {
		DatabaseHelper helper = db();
		SQLiteDatabase database = helper.getWritableDatabase();
		assertEquals(9, tables(database));
		// The helper hands out the same DAO object on each call.
		assertSame(helper.getTheme(), helper.getTheme());
		helper.getTheme().create(new Theme(1, "Sport"));

		// An upgrade by one version recreates all nine tables and drops the row stored just
		// before.
		helper.onUpgrade(database, helper.getConnectionSource(), DatabaseHelper.DATABASE_VERSION, DatabaseHelper.DATABASE_VERSION + 1);
		assertEquals(9, tables(database));
		assertEquals(0, helper.getTheme().countOf());
	}
}
