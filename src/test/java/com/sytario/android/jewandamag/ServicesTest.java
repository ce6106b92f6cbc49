/*
 * Tests the two polling services, Services for articles and QuizzService for the other site
 * content, and the broadcasts that start them. Each service test builds the service, waits for its
 * notifications, counts the stored rows, then destroys it and checks through reflection that its
 * static timer task and its database helper use are given up. The broadcast tests send the intent
 * to the app's own package, idle the main looper so the receivers run, and read the services
 * started in order.
 */
package com.sytario.android.jewandamag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sytario.android.jewandamag.data.Categorie;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Timer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ServicesTest extends AppTest {

	/**
	 * Notifications are posted after background fetches, so this waits for the given id before
	 * reading it.
	 */
	private Notification notification(int id) throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).getNotification(id) != null);
		return shadowOf(manager).getNotification(id);
	}

	/**
	 * Returns the class name of the activity that tapping the notification would start.
	 */
	private static String opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/** Destroying the service cancels its polling task and releases its database helper. */
	private static void assertDestroyStopsPolling(ServiceController<?> service) throws Exception {
		// helperUsers() reads a static count; destroying the service must lower it by exactly one.
		int users = helperUsers().getInt(null);
		service.destroy();
		assertEquals(users - 1, helperUsers().getInt(null));
		// The timer is a static field, so it is read with a null instance.
		Field timer = service.get().getClass().getDeclaredField("timer");
		timer.setAccessible(true);
		// Timer.purge returns the number of cancelled tasks it removes from the queue, so 1 means
		// the polling task was cancelled.
		assertEquals(1, ((Timer) timer.get(null)).purge());
	}

	@Test
	public void articleServiceStoresTheNewArticlesAndNotifies() throws Exception {
		// A category whose address is not a url must not stop the service from fetching the other
		// two.
		db().getCategories().create(new Categorie("Vide", "pas une adresse", "#000000"));
		db().getCategories().create(new Categorie("A la Une", "http://www.feeds.example/theme/a-la-une/feed/", "#FA0808"));
		db().getCategories().create(new Categorie("Culture", "http://www.feeds.example/theme/culture/feed/", "#EDDD72"));
		ServiceController<Services> service = Robolectric.buildService(Services.class).create();
		Notification notification = notification(0);
		assertEquals("3 nouveaux Articles", shadowOf(notification).getContentText());
		assertEquals(Home.class.getName(), opens(notification));
		assertEquals(3, db().getArticles().countOf());
		// One category link per stored article, so it matches the three articles.
		assertEquals(3, db().getArtCat().countOf());
		assertDestroyStopsPolling(service);
	}

	@Test
	public void contentServiceStoresTheSiteContentAndNotifies() throws Exception {
		ServiceController<QuizzService> service = Robolectric.buildService(QuizzService.class).create();
		Notification annonces = notification(0);
		// Notification 0 announces the new announcements and opens ShowAnnonce, while notification
		// 1 opens Home.
		assertEquals("2 Annonce(s) publi\u00e9e(s)", shadowOf(annonces).getContentText());
		assertEquals(ShowAnnonce.class.getName(), opens(annonces));
		assertEquals(Home.class.getName(), opens(notification(1)));
		assertEquals(2, db().getTheme().countOf());
		assertEquals(2, db().getCitation().countOf());
		assertEquals(2, db().getAnnonce().countOf());
		assertEquals(2, db().getDecouverte().countOf());
		assertEquals(3, db().getQuestions().countOf());
		assertDestroyStopsPolling(service);
	}

	private String nextService() {
		Intent started = shadowOf(app).getNextStartedService();
		// Returns null once no more started services are queued.
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void bootStartsBothServices() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// Both services are started, Services before QuizzService.
		assertEquals(Services.class.getName(), nextService());
		assertEquals(QuizzService.class.getName(), nextService());
	}

	private void connectivity(NetworkInfo.State mobile, NetworkInfo.State wifi) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Index 0 is the mobile network type and index 1 is wifi, matching ConnectivityManager's
		// type numbers.
		shadowOf(manager).setNetworkInfo(0, ShadowNetworkInfo.newInstance(null, 0, 0, true, mobile));
		shadowOf(manager).setNetworkInfo(1, ShadowNetworkInfo.newInstance(null, 1, 0, true, wifi));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectionStartsBothServicesOnlyWhenConnectedAndNotRunning() {
		connectivity(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		// With neither network connected, nothing is started.
		assertNull(nextService());

		connectivity(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
		assertEquals(Services.class.getName(), nextService());
		assertEquals(QuizzService.class.getName(), nextService());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, Services.class);
		// Reporting Services as running makes the next connected broadcast start neither service.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		connectivity(NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
		assertNull(nextService());
	}
}
