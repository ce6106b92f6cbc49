/*
 * Tests the path from a category's article list to the article screen and then to the in-app web
 * viewer, plus the image handling in recycled rows. Each test except the last calls launchHome
 * first and relies on the categories and articles in the database afterwards; category id 2 is
 * "Culture". Screens hand data forward through intent extras ("id", "color", "url"), and the tests
 * check both the extras sent and what the next screen shows from them.
 */
package com.sytario.android.jewandamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytario.android.jewandamag.data.Article;
import com.sytario.android.jewandamag.data.Categorie;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReadingTest extends AppTest {

	@Test
	public void categoryListsItsArticlesNewestFirst() throws Exception {
		launchHome();
		ShowCategorieArticle screen = Robolectric.buildActivity(ShowCategorieArticle.class,
				new Intent(app, ShowCategorieArticle.class).putExtra("id", 2)).setup().get();
		assertEquals("Culture", text(screen, R.id.cat_name));
		// The category's stored color is used as the background of its name.
		assertEquals(Color.parseColor("#EDDD72"), ((ColorDrawable) screen.findViewById(R.id.cat_name).getBackground()).getColor());
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		Article first = (Article) list.getAdapter().getItem(0);
		assertEquals("Culture : le festival de Kigali ouvre ses portes", first.title);
		// Item 0 is dated later than item 1, so the list runs newest first.
		assertEquals(true, first.date > ((Article) list.getAdapter().getItem(1)).date);

		shadowOf(list).performItemClick(0);
		Intent read = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReadArticle.class.getName(), read.getComponent().getClassName());
		assertEquals(first.id, read.getIntExtra("id", 0));
		// The category's color travels as a string so that ReadArticle can paint its title with
		// it.
		assertEquals("#EDDD72", read.getStringExtra("color"));

		// A row recycled for an article without an image drops the image it showed.
		View row = list.getAdapter().getView(0, null, list);
		ImageView img = (ImageView) row.findViewById(R.id.img);
		waitFor(() -> img.getDrawable() != null);
		((Article) list.getAdapter().getItem(1)).image = null;
		list.getAdapter().getView(1, row, list);
		assertNull(img.getDrawable());

		// A category with no article still shows its name over an empty list.
		db().getCategories().create(new Categorie("Vide", "http://www.feeds.example/theme/vide/feed/", "#000000"));
		ShowCategorieArticle empty = Robolectric.buildActivity(ShowCategorieArticle.class,
				new Intent(app, ShowCategorieArticle.class).putExtra("id", 13)).setup().get();
		assertEquals("Vide", text(empty, R.id.cat_name));
		// The name is still shown though the list has no rows.
		assertEquals(0, ((ListView) empty.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void readArticleShowsTheStoredArticleAndOpensItsPage() throws Exception {
		launchHome();
		Article article = db().getArticles().queryForEq("title", "Sport : les Amavubi qualifies").get(0);
		ReadArticle screen = Robolectric.buildActivity(ReadArticle.class,
				new Intent(app, ReadArticle.class).putExtra("id", article.id).putExtra("color", "#FA0808")).setup().get();
		assertEquals(article.title, text(screen, R.id.titre));
		assertEquals(Color.parseColor("#FA0808"), ((ColorDrawable) screen.findViewById(R.id.titre).getBackground()).getColor());
		// The expected date has a non-breaking space after "à" and a trailing space; the match is
		// exact.
		assertEquals("13 mars à\u00a0 11:00 ", text(screen, R.id.date));
		assertEquals("Une victoire nette a domicile.", text(screen, R.id.description));

		// The link button opens a WebViewer on the article's page url.
		screen.findViewById(R.id.link).performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.news-site.example/2014/03/sport-une/", web.getStringExtra("url"));
	}

	@Test
	public void webViewerLoadsItsUrlAndOpensFollowedLinksInANewViewer() throws Exception {
		String url = "http://www.news-site.example/2014/03/sport-une/";
		WebViewer screen = Robolectric.buildActivity(WebViewer.class,
				new Intent(app, WebViewer.class).putExtra("url", url)).setup().get();
		WebView browser = (WebView) screen.findViewById(R.id.mybrowser);
		// The viewer loads its "url" extra as soon as it is set up.
		assertEquals(url, shadowOf(browser).getLastLoadedUrl());

		// Calling onPageFinished directly stands for the end of loading; it must hide the progress
		// bar.
		shadowOf(browser).getWebViewClient().onPageFinished(browser, url);
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
		// A followed link is not loaded in place but opens a new WebViewer with that url.
		shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://www.news-site.example/autre/");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.news-site.example/autre/", next.getStringExtra("url"));
	}
}
