/*
 * Runs in the background, polling a JSON endpoint every five minutes and storing what it returns.
 * onCreate starts a shared Timer that runs mainTask at once and then at a fixed rate. Each run
 * resets the counters, then calls getData to fetch the response and to insert or update themes,
 * citations, announcements, discoveries and quiz questions through ORMLite DAOs. It then posts up
 * to two notifications based on the counts of newly created rows. onDestroy cancels this
 * instance's task and releases the database helper.
 */
package com.sytario.android.jewandamag;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sytario.android.jewandamag.data.Annonce;
import com.sytario.android.jewandamag.data.Citation;
import com.sytario.android.jewandamag.data.DatabaseHelper;
import com.sytario.android.jewandamag.data.Question;
import com.sytario.android.jewandamag.data.Theme;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background Service that gets the information
 * from the network and notifies the user about it.
 *
 */
public class QuizzService extends Service {

	// Used to write to the system log from this class.
	private static final String LOG_TAG = "NewsMagQuizz Update Service";
	// The url the data is fetched from.
	private static final String URL = "http://www.news-site.example/apps/operations.php?action=json";
	
	// used to control the updates using the timer task.
	private static Timer timer = new Timer();
	// this instance's polling task, cancelled when the service is destroyed.
	private TimerTask task = new mainTask();
	/**
	 * Counts of rows created in the current run; rows that already existed and were updated
	 * instead are not counted. They are written and read on the timer thread.
	 */
	int newAnnonce=0;
	int newQuizz=0;
	int newCitation=0;
	int newMulti=0;
	
	  List<Annonce> lAnnonce ;
	private Dao<Annonce, Integer> annonceDao;
	private Dao<Citation, Integer> citationDao;
	private Dao<com.sytario.android.jewandamag.data.Decouverte, Integer> decouverteDao;
	private Dao<Question, Integer> questionDao;
	private Dao<Theme, Integer> themeDao;

	// used to post the notifications.
	private NotificationManager mManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	// called when the service first starts.
	private void startService() {
		Log.i(LOG_TAG, "Starting Service");
		
		// Delay 0 runs the first poll immediately; the period of 300000 ms is five minutes,
		// measured from each scheduled start rather than from each finish.
		timer.scheduleAtFixedRate(task, 0, 300000);
	
	}

	private DatabaseHelper databaseHelper = null;
	 
	protected DatabaseHelper getHelper() {
	    if (databaseHelper == null) {
	        databaseHelper =
	            OpenHelperManager.getHelper(this, DatabaseHelper.class);
	    }
	    return databaseHelper;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		startService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only this instance's task; the static timer keeps running and is shared with any
		// later instance.
		task.cancel();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	private class mainTask extends TimerTask{

		@Override
		public void run() {
			// Counters are reset before each fetch so the notifications report only the current
			// run.
			newAnnonce=0;
			newQuizz=0;
			newCitation=0;
			newMulti=0;
			getData();
			// Announcements get a notification of their own (id 0, opening ShowAnnonce); quiz,
			// multimedia and citation news are merged into one message (id 1, opening Home).
			if(newAnnonce>0){
				displayNotification(newAnnonce+" Annonce(s) publi\u00e9e(s)",0);				
			}
			
		 	String msg1="";
			if(newQuizz>0)
				msg1+="De nouvelles questions dans le quizz";
			if(newMulti>0)
				msg1+="\nDu nouveau dans la gallerie multimedia";
			if(newCitation > 0)
				msg1+="\nUne nouvelle citation";
			// The sum makes one notification cover any mix of the three kinds.
			if(newQuizz+newMulti+newCitation>0)
				displayNotification(msg1,1);
		}
	}
	
	public void displayNotification(String msg,int index) {
		
		Intent intent;
		// The index picks both the target screen and the notification id, so a new message
		// replaces the earlier one with the same index instead of stacking.
		if(index==0)
			intent = new Intent(this, ShowAnnonce.class);
		else
			intent = new Intent(this, Home.class);
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			intent.putExtras(bundle);
		// what to do when the notification is selected.

		Notification notification = new Notification(R.drawable.jwd, "NewsMag",
				System.currentTimeMillis());

		// FLAG_CANCEL_CURRENT cancels any matching pending intent first, so the screen receives
		// the current "msg" extra.
		notification.setLatestEventInfo(this, "NewsMag", msg,
				PendingIntent.getActivity(getBaseContext(), 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT));

		// sound, vibration and notification light
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Green light blinking 300 ms on, 1000 ms off.
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Auto cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// pass it to the NotificationManager
		mManager.notify(index, notification);
	}
	  private void getData() {
	        // connect to the server

	        RestClient client = new RestClient(URL);
	        client.AddHeader(
	                "User-Agent",
	                "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
	        
	        // If a DAO lookup fails, the fields keep their previous values, which are null on the
	        // first run.
	        try {
	            decouverteDao=getHelper().getDecouverte();
	            questionDao=getHelper().getQuestions();
	            themeDao=getHelper().getTheme();
	            citationDao=getHelper().getCitation();
	            annonceDao=getHelper().getAnnonce();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	            
	        String response = "";
	        // On a network failure the response stays empty and this run stores nothing.
	        try {
	            client.Execute(RequestMethod.GET);
	            response = client.getResponse();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	    if(response!=null && !response.equals("")){
	    	 
	    	try {
	    		// A JSONException anywhere below aborts the remaining sections of this run, since
	    		// all sections share one try.
	    		JSONObject json = new JSONObject(response);
	    		
	    		// existing rows are updated when create fails; a missing section is passed over
	    		if(json.optJSONArray("themes")!=null){
  		
  		JSONArray jArraytheme = json.getJSONArray("themes");
  		for (int i = 0; i < jArraytheme.length(); i++) {
  			JSONObject e = jArraytheme.getJSONObject(i);
  			int ide = e.getInt("id");
  			String libelle = e.getString("libelle");
  			Theme t =null;
  	          try {
  				t = new Theme(ide, libelle);
  				themeDao.create(t);
  			} catch (SQLException e1) {
  				try {
  					themeDao.update(t);
  				} catch (SQLException e2) {
  					e2.printStackTrace();
  				}
  				e1.printStackTrace();
  			}
  			
  			}
  		}
  		
  		
  		if(json.optJSONArray("citations")!=null){
  			JSONArray jArraycitation = json.getJSONArray("citations");
  			for (int i = 0; i < jArraycitation.length(); i++) {
  				JSONObject e = jArraycitation.getJSONObject(i);
  				// getBytes uses the platform default charset and the bytes are then decoded as
  				// UTF-8; the constructor's checked UnsupportedEncodingException is caught at the
  				// end of the parse.
  				String content = new String (e.getString("content").getBytes(),"UTF-8");
  				String url = e.getString("url");
  				String date = e.getString("date_pub");
  	  			Citation t =null;
  		          try {
  		        	 t = new Citation(content, url, date);
  		        	 citationDao.create(t);
	  		          // Counted only after create returns, so a row that falls through to update
	  		          // adds nothing.
	  		          newCitation++;
  				} catch (SQLException e1) {
  					try {
	  					citationDao.update(t);
	  				} catch (SQLException e2) {
	  					e2.printStackTrace();
	  				}
				e1.printStackTrace();
  				}
  			}
  		}
  		
  		if(json.optJSONArray("annonces")!=null){
  			JSONArray jArrayannonce = json.getJSONArray("annonces");
  			for (int i = 0; i < jArrayannonce.length(); i++) {
  				JSONObject e = jArrayannonce.getJSONObject(i);
  				String content = new String (e.getString("content").getBytes(),"UTF-8");
  				String title = new String (e.getString("title").getBytes(),"UTF-8");
  				String date = e.getString("date_pub");
  	  			Annonce t =null;
  		          try {
	  				t = new Annonce(title, content, date);
	  				annonceDao.create(t);
	  				newAnnonce++;
  				} catch (SQLException e1) {
  					try {
	  					annonceDao.update(t);
	  				} catch (SQLException e2) {
	  					e2.printStackTrace();
	  				}
				e1.printStackTrace();
  				}
  			}
  		}
  		
  		// Discoveries are stored before questions, so a question can find a discovery that arrived
  		// in the same response.
  		if(json.optJSONArray("decouvertes")!=null){
  			JSONArray jArraydecouverte = json.getJSONArray("decouvertes");
  			for (int i = 0; i < jArraydecouverte.length(); i++) {
  				JSONObject e = jArraydecouverte.getJSONObject(i);
  				int ide = e.getInt("id");
  				String titre = new String (e.getString("title").getBytes(),"UTF-8");
  				String content = new String (e.getString("content").getBytes(),"UTF-8");
  				String url = e.getString("url");
  				String type = e.getString("type_media");
  				String date = e.getString("date_pub");
  				String visuel = e.getString("visuel");
  	  			com.sytario.android.jewandamag.data.Decouverte d =null;
  		          try {
  		        	d = new com.sytario.android.jewandamag.data.Decouverte(ide,titre, content, url,type,date,visuel);
  			    	decouverteDao.create(d);
  			    	newMulti++;
  				} catch (SQLException e1) {
  					try {
  						decouverteDao.update(d);
	  				} catch (SQLException e2) {
	  					e2.printStackTrace();
	  				}
				e1.printStackTrace();
  				}
  			}
  		}
  		
  		if(json.optJSONArray("questions")!=null){
  			JSONArray jArrayquestion = json.getJSONArray("questions");
  			for (int i = 0; i < jArrayquestion.length(); i++) {
  				JSONObject e = jArrayquestion.getJSONObject(i);
  				int ide = e.getInt("id");
  				String libelle = new String (e.getString("libelle").getBytes(),"UTF-8");
  				String prop1 = new String (e.getString("proposition1").getBytes(),"UTF-8");
  				String prop2 = new String (e.getString("proposition2").getBytes(),"UTF-8");
  				String prop3 = new String (e.getString("proposition3").getBytes(),"UTF-8");
  				String solution = new String (e.getString("solution").getBytes(),"UTF-8");
  				int decouverte_id = e.getInt("jwd_decouverte_id");
  				// Every question is stored with theme id 0; the themes section is not linked here.
  				int theme_id=0;
  	  			Question q = null;
  		          try {
  		    		// ORMLite's queryForId returns null when no discovery has that id, and the
  		    		// question is then built with null.
  		    		com.sytario.android.jewandamag.data.Decouverte d = decouverteDao.queryForId(decouverte_id);
  		        	q = new Question(ide,libelle, prop1, prop2,prop3,solution,d,theme_id);
  					questionDao.create(q);
  					newQuizz++;
  				} catch (SQLException e1) {
  					try {
  						questionDao.update(q);
	  				} catch (SQLException e2) {
	  					e2.printStackTrace();
	  				}
				e1.printStackTrace();
  				}
  			}
  		}
  	
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	} catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    	}
	    }   	

    }
	
}
