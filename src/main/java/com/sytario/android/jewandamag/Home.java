/*
 * Runs the app's home screen: it seeds the database from bundled feeds, then shows a list of
 * recent articles and a rotating "A la Une" banner. On each resume until the screen has been
 * filled, LaunchService gets the DAOs and stores every category with its asset feed in the
 * background. It then loads the 20 newest articles into the list and the category-1 articles into
 * the banner. A handler advances the banner every 5 seconds; swipes and the next/prev buttons
 * restart that timer, and currentPos and last record which banner post is on display. Update
 * downloads each stored category's feed and merges it the same way. Each task takes its own
 * OpenHelperManager reference and releases it when it finishes.
 */
package com.sytario.android.jewandamag;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sytario.android.jewandamag.data.Annonce;
import com.sytario.android.jewandamag.data.Article;
import com.sytario.android.jewandamag.data.Article_Cat;
import com.sytario.android.jewandamag.data.Categorie;
import com.sytario.android.jewandamag.data.Citation;
import com.sytario.android.jewandamag.data.DatabaseHelper;
import com.sytario.android.jewandamag.data.Question;
import com.sytario.android.jewandamag.data.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Home extends Activity {

	private String LOG_TAG = "FeedReader";
	Dao<com.sytario.android.jewandamag.data.Decouverte, Integer> decouverteDao = null;

	Dao<Question, Integer> questionDao = null;

	Dao<Theme, Integer> themeDao = null;

	Dao<Citation, Integer> citationDao = null;

	Dao<Annonce, Integer> annonceDao = null;

	private Context context;
	private ListView list;
	Button bt;
	ImageView bt_update;
	ScrollView scroll;
	private Dao<Categorie, Integer> categorieDao;
	private Dao<Article, Integer> articleDao;
	private Dao<Article_Cat, Integer> artCatDao;
	private MenuManager menuManager;
	private SlidingMenu menu;
	ImageView img;
	ProgressBar progressbar;
	/**
	 * Overwritten by every loadFeed call, so after Update it holds the outcome of the last
	 * category's feed only. Update.onPostExecute reads it to decide on the toast.
	 */
	boolean network;
	/**
	 * Set true once LaunchService has filled the views while the activity was in front. Until
	 * then, every onResume starts the launch task again.
	 */
	boolean displayed;
	/**
	 * True from onCreate/onStart until onPause/onStop. The tasks check it before touching the
	 * views or starting the banner timer.
	 */
	private boolean isInFront;
	private ImageLoader imageLoader;
	TextView lbl_titre;

	/**
	 * Replaced, not cleared, by getLatest, so each adapter built by latestList gets a fresh list.
	 */
	private List<Article> latestPost = new ArrayList<Article>();

	/**
	 * Replaced by getAlaUne. The banner methods index into it with currentPos.
	 */
	private List<Article> alaUnePost = new ArrayList<Article>();

	/**
	 * Index of the next banner post to show, which is one past the post on display. For example,
	 * after index 2 is shown it holds 3.
	 */
	int currentPos = 0;
	/**
	 * Set when the display reports any rotation other than 0. Only then is scroll looked up and
	 * scrolled to the top.
	 */
	boolean landscape = false;

	String[] lMenu = new String[] { "Culture", "Lifestyle", "Tech", "People",
			"Fashion & Style", "Design", "Business", "Sport", "WandEvent",
			"WandDiscoveries", "Miscellanous", "Multimedia",
			"Citation du jour", "Quizz", "Reseau sociaux" };

	/**
	 * Built during activity construction, so timedTask runs on the UI thread and may touch the
	 * views.
	 */
	private Handler handler = new Handler();

	/**
	 * Incremented on each launch and passed to LaunchService, which returns it unchanged.
	 */
	int launchCount = 0;

	/**
	 * Takes one OpenHelperManager reference the first time it is called. The same helper is reused
	 * afterwards until onDestroy releases it and clears the field.
	 */
	protected DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	private DatabaseHelper databaseHelper = null;

	/** The launch task's "Patientez SVP ..." dialog, closed with the activity's window. */
	private ProgressDialog dialog;

	/**
	 * The dismiss keeps the launch dialog from outliving the window. Removing timedTask stops the
	 * banner chain, which would otherwise keep reposting itself every 5 seconds after destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		handler.removeCallbacks(timedTask);
	}

	@Override
	public void onStart() {
		super.onStart();
		isInFront = true;
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		isInFront = false;
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * If the activity left the front while the launch ran, onPostExecute set displayed to false,
	 * so this resume runs the whole launch again, setDb included.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!displayed)
        {
			try
			{
             // Post-increment: the task receives the count before this launch, starting at 0.
             new LaunchService().execute(launchCount++);
			}
			catch(Exception e)
			{
          		e.printStackTrace();
			}
             
           
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		isInFront = false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		isInFront = true;
		context = this;
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		// getOrientation returns the display rotation, so any value but 0 sets landscape here.
		int orientation = display.getOrientation();
		if (orientation != 0) {
			landscape = true;
		}

		menuManager = new MenuManager(this, context);
		menu = menuManager.buildMenu();
		ImageButton bt_menu = (ImageButton) findViewById(R.id.menu);
		bt_menu.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();

			}

		});

		progressbar = (ProgressBar) findViewById(R.id.progressBar1);

		list = (ListView) findViewById(R.id.list);
		list.setCacheColorHint(Color.TRANSPARENT);

		// Asks the parent not to intercept touches on the list, so the list scrolls on its own
		// inside the enclosing layout. Returning false still lets the list handle the event
		// itself.
		list.setOnTouchListener(new ListView.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean disallowIntercept = true;
				if (v.getId() == R.id.list) {
					disallowIntercept = false;
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return disallowIntercept;
			}
		});

		bt_update = (ImageView) findViewById(R.id.bt_update);

		progressbar.setVisibility(View.INVISIBLE);

		lbl_titre = (TextView) findViewById(R.id.libelle);

		img = (ImageView) findViewById(R.id.img);

		// scroll stays null in portrait. onPostExecute only uses it when landscape is set.
		if (landscape) {
			scroll = (ScrollView) findViewById(R.id.scroll);

		}

		// Each swipe removes the pending timer before stepping and reposts it afterwards, so the
		// automatic advance comes a full 5 seconds after a manual step. A tap opens the post on
		// display through read.
		img.setOnTouchListener(new OnSwipeTouchListener() {

			public void onSwipeTop() {
			}

			public void onSwipeRight() {

				handler.removeCallbacks(timedTask);
				showPreviousPost();
				handler.postDelayed(timedTask, 5000);

			}

			public void onSwipeLeft() {

				handler.removeCallbacks(timedTask);
				showNextPost();
				handler.postDelayed(timedTask, 5000);

			}

			public void onSwipeBottom() {
			}

			@Override
			public void onClick() {
				read(img);

			}

		});

		imageLoader = new ImageLoader(this);

	}

	/**
	 * Builds a new HomeListAdapter over latestPost. A tap opens ReadArticle with the row id taken
	 * as the article id, plus that article's category colour.
	 */
	private void latestList() {

		HomeListAdapter adapter = new HomeListAdapter(this, latestPost);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", (int) id);
				bundle.putString("color",
						getArticleCategorieColor((int) id));
				Intent i = new Intent(Home.this, ReadArticle.class);
				i.putExtras(bundle);
				startActivity(i);

			}

		});

	}

	/**
	 * Shows the next banner post and reposts itself, repeating every 5000 ms until removed.
	 * Callers remove it before posting it again, so only one chain runs.
	 */
	private Runnable timedTask = new Runnable() {
		@Override
		public void run() {
			showNextPost();
			handler.postDelayed(timedTask, 5000);
		}
	};

	/**
	 * True when the post on display is the last in alaUnePost, which means currentPos has wrapped
	 * to 0.
	 */
	boolean last = false;

	/**
	 * Does nothing on an empty list. For example, with 3 posts and currentPos 2, index 2 is shown,
	 * currentPos wraps to 0 and last becomes true. Otherwise currentPos moves one ahead and last
	 * is cleared. Every "-150x150" in the image URL is removed before loading, and posts without
	 * an image keep the previous picture.
	 */
	private void showNextPost() {
		if (alaUnePost.size() > 0) {
			if (alaUnePost.get(currentPos).image != null) {
				imageLoader.DisplayImage(alaUnePost.get(currentPos).image
						.replaceAll("-150x150", ""), img);
			}
			lbl_titre.setText(alaUnePost.get(currentPos).getTitle());
			if (currentPos == (alaUnePost.size() - 1)) {
				currentPos = 0;
				last = true;
			} else {
				currentPos++;
				last = false;
			}

		}
	}

	private void showPreviousPost() {
		// currentPos is one past the post on display, so stepping back one post takes two
		// decrements. It must be above 1 for the result to stay at 0 or more. For example, showing
		// index 2 leaves currentPos 3; it drops to 1, index 1 is shown, and currentPos ends at 2.
		// Nothing happens while the first post is shown. After a wrap the last post is on display,
		// so currentPos is taken as one past it.
		if (currentPos == 0 && last && alaUnePost.size() > 1) {
			currentPos = alaUnePost.size();
		}
		if (alaUnePost.size() > 0 && currentPos > 1) {
			currentPos--;
			currentPos--;
			if (alaUnePost.get(currentPos).image != null) {
				imageLoader.DisplayImage(alaUnePost.get(currentPos).image
						.replaceAll("-150x150", ""), img);
			}
			lbl_titre.setText(alaUnePost.get(currentPos).getTitle());
			if (currentPos == (alaUnePost.size() - 1)) {
				currentPos = 0;
				last = true;
			} else {
				currentPos++;
				last = false;
			}
		}
	}

	/**
	 * Manual step forward; it restarts the 5-second timer as the swipes do.
	 */
	public void next(View v) {
		handler.removeCallbacks(timedTask);
		showNextPost();
		handler.postDelayed(timedTask, 5000);
	}

	/**
	 * Manual step back, with the same timer restart.
	 */
	public void prev(View v) {
		handler.removeCallbacks(timedTask);
		showPreviousPost();
		handler.postDelayed(timedTask, 5000);
	}

	/**
	 * Ordered by the "date" column, newest first, at most 20 rows. A failed query leaves the list
	 * empty.
	 */
	private void getLatest() {
		latestPost = new ArrayList<Article>();
		try {
			QueryBuilder<Article, Integer> queryBuilder = articleDao
					.queryBuilder();
			queryBuilder.orderBy("date", false);
			queryBuilder.limit(20);
			latestPost.addAll(articleDao.query(queryBuilder.prepare()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes up to 10 links to category 1, highest article_id first, and keeps the article each
	 * link refers to.
	 */
	private void getAlaUne() {
		alaUnePost = new ArrayList<Article>();

		try {
			QueryBuilder<Article_Cat, Integer> queryBuilder = artCatDao
					.queryBuilder();
			queryBuilder.where().eq("categorie_id", "1");
			queryBuilder.limit(10);
			queryBuilder.orderBy("article_id", false);
			List<Article_Cat> article_cat = artCatDao.query(queryBuilder
					.prepare());
			for (int i = 0; i < article_cat.size(); i++) {
				alaUnePost.add(article_cat.get(i).article);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void read(View v) {
		// currentPos already points past the post on display
		int id = 0;
		// When the last post was shown, showNextPost wrapped currentPos to 0 and set last. For
		// example, with 5 posts, showing index 4 leaves currentPos 0, so the id is read from index
		// 4. Otherwise the post on display is currentPos - 1. Before any post is shown there is
		// nothing to open.
		if (currentPos == 0 && !last) {
			return;
		}
		if (currentPos == 0 && last) {
			id = alaUnePost.get(alaUnePost.size() - 1).id;
		} else {
			id = alaUnePost.get(currentPos - 1).id;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		// Fixed to the colour given to "A la Une" in setDb, since banner posts come from that
		// category.
		bundle.putString("color", "#FA0808");
		Intent i = new Intent(Home.this, ReadArticle.class);
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * Creates "A la Une" first, then the other categories, each stored before its bundled asset
	 * feed is saved under it. One try wraps every step, so a SQLException from any
	 * categorieDao.create skips all the categories after it. Article errors are handled inside
	 * saveArticle and do not stop the run.
	 */
	public void setDb() {

		try {
			Categorie laune = new Categorie("A la Une",
					"http://www.feeds.example/theme/a-la-une/feed/",
					"#FA0808");
			categorieDao.create(laune);
			List<Article> lArticle = loadLocalFeed("laune.xml");
			saveArticle(lArticle, laune);

			Categorie culture = new Categorie("Culture",
					"http://www.feeds.example/theme/culture/feed/",
					"#EDDD72");
			categorieDao.create(culture);
			lArticle = loadLocalFeed("culture.xml");
			saveArticle(lArticle, culture);

			Categorie lifestyle = new Categorie("LifeStyle",
					"http://www.feeds.example/theme/lifestyle/feed/",
					"#B899DE");
			categorieDao.create(lifestyle);
			lArticle = loadLocalFeed("lifestyle.xml");
			saveArticle(lArticle, lifestyle);

			Categorie tech = new Categorie("Tech",
					"http://www.feeds.example/theme/high-tech/feed/",
					"#679BF0");
			categorieDao.create(tech);
			lArticle = loadLocalFeed("tech.xml");
			saveArticle(lArticle, tech);

			Categorie people = new Categorie("People",
					"http://www.feeds.example/theme/buzz/people/feed/",
					"#FA0808");
			categorieDao.create(people);
			lArticle = loadLocalFeed("people.xml");
			saveArticle(lArticle, people);

			Categorie fashionstyle = new Categorie(
					"Fashion & Style",
					"http://www.feeds.example/theme/lifestyle/fashion-style/feed/",
					"#FF227F");
			categorieDao.create(fashionstyle);
			lArticle = loadLocalFeed("fashionstyle.xml");
			saveArticle(lArticle, fashionstyle);

			Categorie design = new Categorie(
					"Design",
					"http://www.feeds.example/theme/design/feed/",
					"#ED9234");
			categorieDao.create(design);
			lArticle = loadLocalFeed("design.xml");
			saveArticle(lArticle, design);

			Categorie business = new Categorie(
					"Business",
					"http://www.feeds.example/theme/business/feed/",
					"#FA0808");
			categorieDao.create(business);
			lArticle = loadLocalFeed("business.xml");
			saveArticle(lArticle, business);

			Categorie sport = new Categorie(
					"Sport",
					"http://www.feeds.example/theme/sport/feed/",
					"#FA0808");
			categorieDao.create(sport);
			lArticle = loadLocalFeed("sport.xml");
			saveArticle(lArticle, sport);

			Categorie wandEvent = new Categorie(
					"Wand'Events",
					"http://www.feeds.example/theme/mania/event/feed/",
					"#FA0808");
			categorieDao.create(wandEvent);
			lArticle = loadLocalFeed("wandevent.xml");
			saveArticle(lArticle, wandEvent);

			Categorie wanddis = new Categorie(
					"WanDiscoveries",
					"http://www.feeds.example/theme/mania/discovery/feed/",
					"#FA0808");
			categorieDao.create(wanddis);
			lArticle = loadLocalFeed("wandisc.xml");
			saveArticle(lArticle, wanddis);

			Categorie misc = new Categorie(
					"Miscellaneous",
					"http://www.feeds.example/theme/mania/miscellaneous/feed/",
					"#FA0808");
			categorieDao.create(misc);
			lArticle = loadLocalFeed("misc.xml");
			saveArticle(lArticle, misc);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns an empty list when the asset cannot be opened or parsing throws anything, so setDb
	 * goes on to the next category.
	 */
	private List<Article> loadLocalFeed(String name) {
		Log.i(LOG_TAG, "Loading feed :" + name);
		List<Article> lArticles = new ArrayList<Article>();
		InputStream is = null;
		try {
			is = getAssets().open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is != null) {
			try {
				DomFeedParser parser = new DomFeedParser(is);
				lArticles = parser.parse();

			} catch (Throwable t) {
				t.fillInStackTrace();
				Log.i("Parsing", "error");
			}
		}

		return lArticles;

	}

	/**
	 * For each article, the article is created and then its link to the category. If either insert
	 * throws, the stored article with the same url is looked up and its id copied over. A link is
	 * added if one is not there already, and the row is updated with the parsed values. For
	 * example, an article seen earlier under Culture and now in Tech gets a second link instead of
	 * a second row.
	 */
	private void saveArticle(List<Article> lArticles, Categorie categorie) {

		Log.i(LOG_TAG, "Saving Categorie " + categorie.name);
		for (int i = 0; i < lArticles.size(); i++) {
			Article article = null;
			try {
				article = lArticles.get(i);
				Article_Cat ac = new Article_Cat(article, categorie);
				Log.i(LOG_TAG, "Saving Article " + article.title);

				// The link is created only after the article insert succeeds. A duplicate
				// therefore takes the catch path before any link is written.
				articleDao.create(article);
				artCatDao.create(ac);

			} catch (SQLException e) {
				e.printStackTrace();

				// Article already stored: link it to this category if needed
				Article existing = getArticleByUrl(lArticles.get(i).url);
				if (existing != null) {
					// The update below then refreshes the stored row.
					article.id = existing.id;
					if (!checkArticleInCategory(existing.id, categorie.id)) {
						Article_Cat ac = new Article_Cat(existing, categorie);

						try {
							artCatDao.create(ac);
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
					}
				}
				try {
					// Runs whether or not a stored match was found.
					articleDao.update(article);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}

			}

		}

	}

	/**
	 * True when at least one link has both ids. On a query error it reports false, so the caller
	 * tries an insert whose failure is only logged.
	 */
	private boolean checkArticleInCategory(int article_id, int categorie_id) {
		boolean inCat = false;
		try {
			QueryBuilder<Article_Cat, Integer> queryBuilder = artCatDao
					.queryBuilder();
			Where<Article_Cat, Integer> where = queryBuilder.where();
			where.eq("article_id", article_id);
			where.and();
			where.eq("categorie_id", categorie_id);

			List<Article_Cat> list = artCatDao.query(queryBuilder.prepare());
			if (list.size() != 0) {
				inCat = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return inCat;

	}

	/**
	 * Returns the first article whose url matches, or null when none matches or the query fails.
	 */
	private Article getArticleByUrl(String url) {
		Article article = null;

		try {
			QueryBuilder<Article, Integer> queryBuilder = articleDao
					.queryBuilder();
			queryBuilder.where().eq("url", url);
			List<Article> list = articleDao.query(queryBuilder.prepare());
			if (list.size() > 0)
				article = list.get(0);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return article;
	}

	/**
	 * Fills the three DAO fields that every query method here uses. LaunchService calls it first,
	 * in the background. On error the fields keep their old values.
	 */
	private void setDao() {
		try {

			categorieDao = getHelper().getCategories();
			articleDao = getHelper().getArticles();
			artCatDao = getHelper().getArtCat();

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Matches running services by class name, but only Services is checked. When it is absent,
	 * onPostExecute starts both Services and QuizzService.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.sytario.android.jewandamag.Services"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets its own link DAO from the helper instead of using the artCatDao field.
	 */
	private String getArticleCategorieColor(int article_id) {

		String cat = "#FA0808";
		try {

			Dao<Article_Cat, Integer> artCatDao = getHelper().getArtCat();
			QueryBuilder<Article_Cat, Integer> queryBuilder = artCatDao
					.queryBuilder();
			Where<Article_Cat, Integer> where = queryBuilder.where();
			where.eq("article_id", article_id);
			List<Article_Cat> art = artCatDao.query(queryBuilder.prepare());
			for (int i = 0; i < art.size(); i++) {
				Categorie categorie = art.get(i).categorie;
				// Category id 1 (A la Une) is passed over in favour of any other linked category, as
				// in HomeListAdapter. If only id 1 is linked, no link exists or the query fails, the
				// colour is "#FA0808".
				if (categorie.id != 1) {
					cat = categorie.color;
					break;
				}
				cat = "#FA0808";
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cat;

	}

	/**
	 * The database work runs in doInBackground, off the UI thread. onPreExecute and onPostExecute
	 * run on the UI thread, where the dialog and the views can be used.
	 */
	private class LaunchService extends
			AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... id) {

			setDao();
			setDb();

			return id[0];

		}

		protected void onPreExecute() {
			// The task holds the helper until onPostExecute, so a destroy meanwhile does not close
			// the database under it.
			OpenHelperManager.getHelper(Home.this, DatabaseHelper.class);
			// ProgressDialog.show already displays the dialog. It is kept in the field so
			// onDestroy can dismiss it.
			dialog = ProgressDialog.show(Home.this, "",
					"Patientez SVP ...", true);
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected void onPostExecute(Integer result) {

			// Does nothing when onDestroy has already closed the dialog.
			dialog.cancel();
			// Outside the front, the views are left alone and displayed stays false, so the next
			// onResume runs the launch again.
			if (isInFront) {
				getLatest();

				getAlaUne();
				latestList();
				displayed = true;

				if (landscape) {
					scroll.fullScroll(View.FOCUS_UP);
				}
				// post rather than postDelayed shows the first banner post at once, leaving
				// currentPos at 1.
				handler.post(timedTask);
			}
			else
			{
				displayed = false;
			}
			if (!isMyServiceRunning()) {
				Intent myIntent = new Intent(context, Services.class);
				context.startService(myIntent);
				context.startService(new Intent(context, QuizzService.class));
			}
			// Balances the getHelper call in onPreExecute.
			OpenHelperManager.releaseHelper();
		}

	}

	/**
	 * Downloads the feed URL of every stored category in the background and merges each one
	 * through saveArticle. It relies on the DAOs that setDao filled during launch.
	 */
	private class Update extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... id) {
			List<Categorie> lCategorie = getCategorie();
			for (int i = 0; i < lCategorie.size(); i++) {
				loadFeed(lCategorie.get(i).url, lCategorie.get(i));

			}

			return id[0];
		}

		protected void onPreExecute() {
			// Held until onPostExecute, as in LaunchService.
			OpenHelperManager.getHelper(Home.this, DatabaseHelper.class);

			// The progress bar replaces the update button while feeds load.
			progressbar.setVisibility(View.VISIBLE);
			bt_update.setVisibility(View.INVISIBLE);

		}

		@Override
		protected void onPostExecute(Integer result) {
			if (isInFront) {
				getLatest();
				getAlaUne();
				latestList();

				progressbar.setVisibility(View.INVISIBLE);
				bt_update.setVisibility(View.VISIBLE);
			}
			// Only the final loadFeed call decides this. For example, if the last category fails
			// after the others succeed, the toast still appears.
			if (!network) {
				Toast.makeText(context,
						"Impossible d'actualiser, pas de reseau",
						Toast.LENGTH_SHORT).show();
			}
			OpenHelperManager.releaseHelper();

		}

	}

	/**
	 * Returns an empty list on error, in which case Update loads nothing.
	 */
	private List<Categorie> getCategorie() {
		List<Categorie> list = new ArrayList<Categorie>();

		try {
			list = categorieDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * A failed connection leaves is null, so nothing is parsed and network is false. A parse or
	 * save Throwable also clears network. The stream is closed in finally once it has been opened.
	 */
	private void loadFeed(String url, Categorie cat) {

		Log.i(LOG_TAG, "Feed2load: " + url);
		InputStream is = null;
		try {
			URL feedUrl = new URL(url);

			URLConnection yc = feedUrl.openConnection();

			is = yc.getInputStream();
			network = true;
		} catch (MalformedURLException mue) {
			// The category is skipped, as for a feed that cannot be reached.
			Log.i(LOG_TAG, "Malformed feed url: " + url);
			network = false;
		} catch (IOException ioe) {
			Log.i(LOG_TAG, "Unable to load RSS feed");
			Log.i(LOG_TAG, ioe.getMessage());
			network = false;

		}
		if (is != null) {
			try {
				DomFeedParser parser = new DomFeedParser(is);
				List<Article> lArticle = parser.parse();

				Log.i(LOG_TAG, "Finished parsing");

				saveArticle(lArticle, cat);

			} catch (Throwable t) {
				Log.e(LOG_TAG, t.getMessage(), t);
				network = false;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Each call starts a separate Update task.
	 */
	public void update(View v) {

		new Update().execute(0);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	/**
	 * Menu toggles the sliding menu. Back closes the sliding menu first and finishes the activity
	 * only when the menu is already closed. Both keys return true so the default handling does not
	 * run as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menu.toggle();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu.isMenuShowing()) {
				menu.toggle();
			} else {
				finish();

			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			menu.toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
