/*
 * Exercises Home, the main screen, through Robolectric: first launch storing the bundled feeds,
 * the article list and slideshow, refresh from the stub server, leaving mid-task, and the sliding
 * menu. Opened screens are read back through getNextStartedActivity, and background AsyncTask work
 * is paced by latches queued on AsyncTask.SERIAL_EXECUTOR.
 */
package com.sytario.android.jewandamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sytario.android.jewandamag.data.Article;
import com.sytario.android.jewandamag.data.Article_Cat;
import com.sytario.android.jewandamag.data.Categorie;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	private static String slideTitle(Home home) {
		return ((TextView) home.findViewById(R.id.libelle)).getText().toString();
	}

	/**
	 * Returns -1 when no row has that title.
	 */
	private static int rowOf(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Article) list.getAdapter().getItem(i)).title.equals(title))
				return i;
		return -1;
	}

	/**
	 * Each call takes the oldest started intent off the queue, so calls must follow the order of
	 * starts.
	 */
	private Intent nextActivity(Home home) {
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void firstLaunchStoresTheBundledFeedsAndShowsTheNewest() throws Exception {
		Home home = launchHome();
		// The first launch shows a progress dialog while it stores the feeds.
		assertEquals("Patientez SVP ...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		List<Categorie> categories = db().getCategories().queryForAll();
		// Twelve categories are stored in id order, from A la Une first to Miscellaneous with id
		// 12.
		assertEquals(12, categories.size());
		assertEquals("A la Une", categories.get(0).name);
		assertEquals(12, categories.get(11).id);
		assertEquals("Miscellaneous", categories.get(11).name);

		ListView list = (ListView) home.findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		assertEquals(20, rows.getCount());
		// The list shows the 20 newest articles, by date descending, in that order.
		List<Article> newest = db().getArticles().queryBuilder().orderBy("date", false).limit(20L).query();
		for (int i = 0; i < 20; i++)
			assertEquals(newest.get(i).date, ((Article) rows.getItem(i)).date);
		View row = rows.getView(rowOf(list, "Culture : le festival de Kigali ouvre ses portes"), null, list);
		TextView titre = (TextView) row.findViewById(R.id.titre);
		// The row title begins with the category name and the French date, on that category's
		// colour.
		assertTrue(titre.getText().toString().startsWith("Culture | 12 mars"));
		assertEquals(Color.parseColor("#EDDD72"), ((ColorDrawable) titre.getBackground()).getColor());

		assertEquals("Sport : les Amavubi qualifies", slideTitle(home));
		ImageView img = (ImageView) home.findViewById(R.id.img);
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		// The stub server's image is 32 pixels wide, so a loaded bitmap shows the download worked.
		assertEquals(32, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		// Five seconds of idle main looper advance the slideshow to its second post.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Culture : le festival de Kigali ouvre ses portes", slideTitle(home));

		// The two services are started in this order.
		assertEquals(Services.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(QuizzService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Down, move and up at y=50 over 20 ms; a 280-pixel run in that time gives a velocity far
	 * above the fling threshold, while equal from and to values make a tap.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void slideshowMovesBothWaysAndOpensTheShownPost() throws Exception {
		Home home = launchHome();
		String[] posts = { "Sport : les Amavubi qualifies", "Culture : le festival de Kigali ouvre ses portes",
				"A la Une : nouvelle 2 du mois", "A la Une : nouvelle 1 du mois" };
		// next steps the slideshow forward one post per call, and prev steps it back.
		for (int i = 1; i < 4; i++) {
			home.next(null);
			assertEquals(posts[i], slideTitle(home));
		}
		home.prev(null);
		assertEquals(posts[2], slideTitle(home));
		home.prev(null);
		assertEquals(posts[1], slideTitle(home));

		View img = home.findViewById(R.id.img);
		// A leftward swipe moves to the next post and a rightward one back.
		swipe(img, 300, 20);
		assertEquals(posts[2], slideTitle(home));
		swipe(img, 20, 300);
		assertEquals(posts[1], slideTitle(home));

		// A tap opens the shown post in ReadArticle.
		swipe(img, 100, 100);
		Intent read = nextActivity(home);
		assertEquals(ReadArticle.class.getName(), read.getComponent().getClassName());
		assertEquals(posts[1], db().getArticles().queryForId(read.getIntExtra("id", 0)).title);
		// The slide opens in A la Une's colour, while the same article's list row uses #EDDD72.
		assertEquals("#FA0808", read.getStringExtra("color"));
	}

	/**
	 * Description is set to the empty string so the list can render it.
	 */
	private static Article article(String title, String url, long date) {
		Article article = new Article();
		article.title = title;
		article.url = url;
		article.description = "";
		article.date = date;
		return article;
	}

	@Test
	public void aListRowOpensItsArticleInTheColourOfItsOtherCategory() throws Exception {
		// Stored before launch with the current time, so it is among the 20 newest rows.
		db().getArticles().create(article("Sans rubrique", "http://www.news-site.example/sans-rubrique/", System.currentTimeMillis()));
		Home home = launchHome();
		ListView list = (ListView) home.findViewById(R.id.list);
		int position = rowOf(list, "Culture : le festival de Kigali ouvre ses portes");
		shadowOf(list).performItemClick(position);
		Intent read = nextActivity(home);
		assertEquals(ReadArticle.class.getName(), read.getComponent().getClassName());
		// The row's article id and its category colour travel as the extras.
		assertEquals(((Article) list.getAdapter().getItem(position)).id, read.getIntExtra("id", 0));
		assertEquals("#EDDD72", read.getStringExtra("color"));

		// An article without a category shows and opens as A la Une; its row drops a recycled image.
		View row = list.getAdapter().getView(position, null, list);
		ImageView img = (ImageView) row.findViewById(R.id.img);
		// The first row's image must load before recycling, so that clearing it can be seen.
		waitFor(() -> img.getDrawable() != null);
		// Reusing the row for an article without an image must clear the old drawable.
		list.getAdapter().getView(rowOf(list, "Sans rubrique"), row, list);
		assertNull(img.getDrawable());
		assertEquals(Color.parseColor("#FA0808"), ((ColorDrawable) row.findViewById(R.id.titre).getBackground()).getColor());
		shadowOf(list).performItemClick(rowOf(list, "Sans rubrique"));
		assertEquals("#FA0808", nextActivity(home).getStringExtra("color"));
	}

	/** Keeps Home's next background task waiting until the latch is opened. */
	private static CountDownLatch holdBackgroundTasks() {
		// SERIAL_EXECUTOR runs one task at a time, so this blocking task holds back every task
		// queued after it.
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		return hold;
	}

	private static void runBackgroundTasks(CountDownLatch hold) throws Exception {
		hold.countDown();
		// A marker task queued behind the others runs only once they end, so its latch opening
		// means Home's work is done; idling the main looper then delivers their results.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leavingDuringARefreshOrTheFirstLaunchLetsItFinish() throws Exception {
		ActivityController<Home> shown = Robolectric.buildActivity(Home.class).setup();
		waitFor(() -> ((ListView) shown.get().findViewById(R.id.list)).getAdapter() != null);
		CountDownLatch hold = holdBackgroundTasks();
		shown.get().update(null);
		// The activity is destroyed while its refresh is still held.
		shown.pause().stop().destroy();
		runBackgroundTasks(hold);

		hold = holdBackgroundTasks();
		ActivityController<Home> launch = Robolectric.buildActivity(Home.class).setup();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		launch.pause().stop().destroy();
		// Destroying the activity dismisses the first-launch dialog.
		assertFalse(dialog.isShowing());
		runBackgroundTasks(hold);
		assertEquals(Services.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The article from the refresh is stored once, not twice, after both runs.
		assertEquals(1, db().getArticles().queryForEq("title", "Culture : la derniere nouvelle").size());
	}

	@Test
	public void refreshStoresAndShowsTheNewArticles() throws Exception {
		Home home = launchHome();
		ListView list = (ListView) home.findViewById(R.id.list);
		// A category whose url is malformed is passed over.
		db().getCategories().create(new Categorie("Vide", "pas une adresse", "#000000"));
		home.findViewById(R.id.bt_update).performClick();
		// Waits for the new row and for the refresh button to come back.
		waitFor(() -> rowOf(list, "Culture : la derniere nouvelle") >= 0
				&& home.findViewById(R.id.bt_update).getVisibility() == View.VISIBLE);

		Dao<Article, Integer> articles = db().getArticles();
		List<Article> stored = articles.queryForEq("title", "A la Une : nouvelle 1 du mois");
		assertEquals(1, stored.size());
		List<Article_Cat> links = db().getArtCat().queryForEq("article_id", stored.get(0).id);
		// The stored article is linked to two categories, the second being id 2.
		assertEquals(2, links.size());
		assertEquals(2, links.get(1).categorie.id);

		boolean shown = false;
		// Six steps are enough to pass the new post in the slideshow.
		for (int i = 0; i < 6; i++) {
			home.next(null);
			shown |= slideTitle(home).equals("A la Une : la derniere nouvelle");
		}
		assertTrue(shown);
	}

	@Test
	public void refreshWithoutNetworkSaysSo() throws Exception {
		Home home = launchHome();
		assertNoNetworkToast(() -> home.update(null));
	}

	@Test
	public void slidingMenuOpensTheScreensAndClosesOnBack() throws Exception {
		Home home = launchHome();
		home.findViewById(R.id.menu).performClick();
		ListView menu = (ListView) home.findViewById(R.id.menu_list);
		assertTrue(menu.isShown());
		// The menu has 15 entries.
		assertEquals(15, menu.getAdapter().getCount());

		// Back closes an open menu and does not finish the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(menu.isShown());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertTrue(menu.isShown());

		shadowOf(menu).performItemClick(0);
		assertFalse(menu.isShown());
		Intent categorie = nextActivity(home);
		assertEquals(ShowCategorieArticle.class.getName(), categorie.getComponent().getClassName());
		// The first entry opens the category list for category 2.
		assertEquals(2, categorie.getIntExtra("id", 0));
		Class<?>[] screens = { Decouverte.class, CitationDuJour.class, GameActivity.class, ReseauSociaux.class };
		for (int i = 0; i < 4; i++) {
			// Entries 11 to 14 open the four screens, in the order of the array.
			shadowOf(menu).performItemClick(11 + i);
			assertEquals(screens[i].getName(), nextActivity(home).getComponent().getClassName());
		}
		// With the menu closed, back finishes Home.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(home.isFinishing());
	}
}
