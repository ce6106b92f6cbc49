/*
 * Loads one article from the ORMLite database through a lazily fetched helper and fills the title,
 * date, image and description views. If the article is not found, or the query fails, the screen
 * closes before any view is filled. Opening the helper here is paired with its release in
 * onDestroy, and onStart and onStop report the screen to analytics.
 */
package com.sytario.android.jewandamag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sytario.android.jewandamag.data.Article;
import com.sytario.android.jewandamag.data.DatabaseHelper;

import java.sql.SQLException;

/**
 * Shows one stored article, whose id arrives as the int extra "id", in the colour of the string
 * extra "color". Its link opens the article's page in WebViewer.
 */
public class ReadArticle extends Activity {

	private DatabaseHelper databaseHelper = null;
	private Article article;

	/**
	 * The helper is acquired on first use and kept for the activity's life.
	 */
	protected DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases only a helper this activity acquired, so the shared count of helper users stays
		// balanced.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_article);
		Bundle extras = getIntent().getExtras();
		try {
			// A missing "id" extra reads as 0.
			article = getHelper().getArticles().queryForId(extras.getInt("id"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A failed query leaves article null just as an unknown id does; finishing and returning
		// keeps the code below from reading a null article.
		if (article == null) {
			finish();
			return;
		}

		TextView titre = (TextView) findViewById(R.id.titre);
		titre.setText(Html.fromHtml(article.getTitle()));
		// The colour arrives as a string such as "#FA0808" and becomes the title's background.
		titre.setBackgroundColor(Color.parseColor(extras.getString("color")));
		((TextView) findViewById(R.id.date)).setText(ArticleAdapter.FORMATTERFRENCH.format(article.date));
		// Articles without an image leave the image view untouched.
		if (article.image != null)
			new ImageLoader(this).DisplayImage(article.image, (ImageView) findViewById(R.id.img));
		((TextView) findViewById(R.id.description)).setText(Html.fromHtml(article.getDescription()));

		findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ReadArticle.this, WebViewer.class);
				// The click reads the article field, set once in onCreate above, for the page to
				// open.
				i.putExtra("url", article.url);
				startActivity(i);
			}
		});
	}
}
