/*
 * Tests the discovery list, the image viewer, the YouTube player activity and the social tabs by
 * building each activity with Robolectric and checking its views and the intents it starts. Rows
 * are written into the database through its DAOs before a screen is built, while streams, posts
 * and uploads come from StubServer's answers. The last test stops StubServer for a failing refresh
 * and restarts it in its finally block, so tests run after it can still fetch.
 */
package com.sytario.android.jewandamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.j256.ormlite.dao.Dao;
import com.sytario.android.jewandamag.youtube.OpenYouTubePlayerActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class MultimediaTest extends AppTest {

	/**
	 * Stored as the content of the "images" row; the tap and the viewer must pass it on unchanged
	 * as the "url" extra.
	 */
	private static final String GALLERY = "http://www.news-site.example/wp-content/uploads/2014/03/galerie.png";

	@Test
	public void decouverteListsNewestFirstAndOpensImagesAndVideos() throws Exception {
		// The data class is written out in full because the simple name Decouverte in this package
		// is the activity built below.
		Dao<com.sytario.android.jewandamag.data.Decouverte, Integer> decouvertes = db().getDecouverte();
		String longContent = "Une promenade en images sur les collines du pays, au lever du soleil, quand la brume couvre encore les vallees.";
		// Row 1 is dated a day before row 2, and its type "images" rather than "videos" decides
		// what a tap on it opens.
		decouvertes.create(new com.sytario.android.jewandamag.data.Decouverte(1, "Galerie", longContent, GALLERY, "images", "2014-03-12 10:00:00", null));
		decouvertes.create(new com.sytario.android.jewandamag.data.Decouverte(2, "Danse", "La danse des heros.", "vid001", "videos", "2014-03-13 10:00:00", null));
		Decouverte screen = Robolectric.buildActivity(Decouverte.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Position 0 holds id 2, the row dated 2014-03-13, so the newest entry comes first.
		assertEquals(2, list.getAdapter().getItemId(0));
		TextView preview = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.description);
		// The content is longer than 100 characters, so the row shows its first 100 followed by "
		// ... ".
		assertEquals(longContent.substring(0, 100) + " ... ", preview.getText().toString());

		shadowOf(list).performItemClick(0);
		Intent video = shadowOf(screen).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(Uri.parse("ytv://vid001"), video.getData());

		shadowOf(list).performItemClick(1);
		Intent image = shadowOf(screen).getNextStartedActivity();
		assertEquals(GALLERY, image.getStringExtra("url"));
		// The viewer is built from the very intent the list started, so title and full,
		// untruncated content must travel in it.
		ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, image).setup().get();
		assertEquals("Galerie", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
		assertEquals(longContent, ((TextView) viewer.findViewById(R.id.lbl_content)).getText().toString());
		// The image is fetched in the background, so the drawable is set only some time after
		// setup.
		waitFor(() -> ((android.widget.ImageView) viewer.findViewById(R.id.imageView)).getDrawable() != null);
	}

	@Test
	public void decouverteWithNothingStoredSaysSo() {
		Robolectric.buildActivity(Decouverte.class).setup();
		// With the table empty, the screen shows this toast instead of a list.
		assertEquals("Aucune donn\u00e9e", ShadowToast.getTextOfLatestToast());
	}

	private OpenYouTubePlayerActivity play(String id) {
		return Robolectric.buildActivity(OpenYouTubePlayerActivity.class,
				new Intent(null, Uri.parse("ytv://" + id), app, OpenYouTubePlayerActivity.class)).setup().get();
	}

	@Test
	public void playerPlaysTheBestPlayableStream() throws Exception {
		OpenYouTubePlayerActivity player = play("vid001");
		// The VideoView is taken as the first child of the activity's content view.
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> shadowOf(video).getVideoURIString() != null);
		// The chosen stream url comes from the server's answer for vid001 and is set
		// asynchronously, hence the wait above.
		assertEquals("http://www.youtube.com/videoplayback/vid001-18.mp4", shadowOf(video).getVideoURIString());
	}

	@Test
	public void playerGivenAnUnknownVideoSaysSoAndEnds() throws Exception {
		// The server answers 404 for "inconnue", so the player shows a toast and finishes itself.
		OpenYouTubePlayerActivity player = play("inconnue");
		waitFor(() -> player.isFinishing());
		assertEquals("Impossible de lire la video", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void socialTabsShowFacebookPostsAndYoutubeUploads() throws Exception {
		ReseauSociaux screen = Robolectric.buildActivity(ReseauSociaux.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Three pages, with YouTube third at index 2.
		assertEquals("YouTube", pager.getAdapter().getPageTitle(2));

		// The Facebook list gets its adapter only after the posts are fetched.
		waitFor(() -> screen.findViewById(R.id.list_fcb) != null
				&& ((ListView) screen.findViewById(R.id.list_fcb)).getAdapter() != null);
		assertEquals(2, ((ListView) screen.findViewById(R.id.list_fcb)).getAdapter().getCount());
		// The two fetched posts are also stored as two rows.
		assertEquals(2, db().getFacebook().countOf());

		// Moving to index 2 makes the pager create the YouTube page, so list_you is found only
		// afterwards.
		pager.setCurrentItem(2);
		waitFor(() -> screen.findViewById(R.id.list_you) != null
				&& ((ListView) screen.findViewById(R.id.list_you)).getAdapter() != null);
		ListView uploads = (ListView) screen.findViewById(R.id.list_you);
		assertEquals(2, uploads.getAdapter().getCount());
		assertTrue(((TextView) uploads.getAdapter().getView(0, null, uploads).findViewById(R.id.titre)).getText()
				.toString().startsWith("Reportage"));
		shadowOf(uploads).performItemClick(0);
		assertEquals(Uri.parse("ytv://vid101"), shadowOf(screen).getNextStartedActivity().getData());

		// A row tapped while a refresh that failed has not yet reached the screen plays its own video.
		StubServer.stop();
		try {
			// With the server stopped, this refresh fails.
			screen.findViewById(R.id.bt_update_you).performClick();
			CountDownLatch fetched = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs its tasks one at a time in order, so when the latch reaches
			// zero every task queued before it has ended; the wait is capped at 30 seconds.
			AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
			assertTrue(fetched.await(30, TimeUnit.SECONDS));
			shadowOf(uploads).performItemClick(0);
			assertEquals(Uri.parse("ytv://vid101"), shadowOf(screen).getNextStartedActivity().getData());
		} finally {
			// Restarted in finally so that a failed assertion does not leave later tests without a
			// server.
			StubServer.start();
		}
	}
}
