/*
 * Builds one swipeable tab chosen by its "position" argument: 0 loads a Facebook page feed, 2
 * loads a YouTube uploads list, and 1 only inflates a layout. Feeds are fetched over HTTP and
 * parsed from JSON in AsyncTask background work, then bound to list adapters in onPostExecute on
 * the UI thread. The Facebook feed is cached through ORMLite: cached rows show at once, and a
 * fetch replaces them only when it returns entries. The YouTube list lives only in memory and is
 * reloaded when it is empty or when the refresh button sets bt_updating. The database helper is
 * taken lazily and released in onDestroy.
 */
package net.norritra.android.apps.swipeytabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sytario.android.jewandamag.FacebookFeedAdapter;
import com.sytario.android.jewandamag.R;
import com.sytario.android.jewandamag.YoutubeFeedAdapter;
import com.sytario.android.jewandamag.data.DatabaseHelper;
import com.sytario.android.jewandamag.data.FacebookFeed;
import com.sytario.android.jewandamag.data.YoutubeFeed;
import com.sytario.android.jewandamag.youtube.OpenYouTubePlayerActivity;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeyTabFragment extends Fragment {
	Context context;
	ImageView bt_update, bt_update_you;
	ListView lv_feed;
	private ListView lv_feedY;
	private ArrayList<FacebookFeed> feeds = new ArrayList<FacebookFeed>();
	
	ProgressBar progressBar1, progressBar3;
	boolean b = false;
	/**
	 * Set by the YouTube refresh button and cleared after each UpdateYoutubeFeed background step,
	 * so it forces exactly one refetch even when list already holds items.
	 */
	boolean bt_updating=false;
	
	/**
	 * YouTube entries shown in lv_feedY; a reload replaces the whole list object rather than
	 * changing it in place.
	 */
	ArrayList<YoutubeFeed> list = new ArrayList<YoutubeFeed>();
	
	/**
	 * Assigned in getFacebookFeeds; saveFeed and deleteAllFeed use it, so that method must run
	 * before any UpdateFeed does.
	 */
	Dao<FacebookFeed, Integer> facebookDao;
	private DatabaseHelper databaseHelper = null;

	/**
	 * Acquires the shared helper once and reuses it; each acquisition is matched by the single
	 * release in onDestroy.
	 */
	protected DatabaseHelper getHelper() {
		if (databaseHelper == null)
			databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		return databaseHelper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases only when a helper was taken, and nulls the field so a repeated onDestroy
		// cannot release twice.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	/**
	 * The title is not stored; only position goes into the arguments that onCreateView reads back.
	 */
	public static Fragment newInstance(String title, int position) {
		SwipeyTabFragment f = new SwipeyTabFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments returns null unless arguments were set, as newInstance does, so this line
		// needs the fragment to be built there.
		int position = getArguments().getInt("position");
		ViewGroup root = null;

		this.context = getActivity();
		
		// Any position other than 0, 1 or 2 returns a null view.
		switch (position) {
		case 0:
			root = (ViewGroup) inflater.inflate(R.layout.facebook, null);
			getFacebookFeeds(root);
			break;
		case 1:
			root = (ViewGroup) inflater.inflate(R.layout.twitter, null);
			break;
		case 2:
			root = (ViewGroup) inflater.inflate(R.layout.youtube, null);
			getYoutubeFeeds(root);
			break;
		default:
			break;
		}
		return root;
	}

	private void getYoutubeFeeds(ViewGroup root) {
		progressBar3 = (ProgressBar) root.findViewById(R.id.progressBar3);
		bt_update_you = (ImageView) root.findViewById(R.id.bt_update_you);
		lv_feedY = (ListView) root.findViewById(R.id.list_you);
		lv_feedY.setCacheColorHint(Color.TRANSPARENT);
		
		bt_update_you.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The flag is set before execute so the background step refetches even though list
				// is not empty.
				bt_updating = true;
				new UpdateYoutubeFeed().execute(0);
			}
		});
		// Initial load; if list already holds items, they are shown without a network call.
		new UpdateYoutubeFeed().execute(0);
	}

	private void getFacebookFeeds(ViewGroup root) {
		progressBar1 = (ProgressBar) root.findViewById(R.id.progressBar1);
		bt_update = (ImageView) root.findViewById(R.id.bt_update);
		bt_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				new UpdateFeed().execute(0);
			}
		});
		
		lv_feed = (ListView) root.findViewById(R.id.list_fcb);
		lv_feed.setCacheColorHint(Color.TRANSPARENT);
		
		try {
			facebookDao=getHelper().getFacebook();
			feeds = (ArrayList<FacebookFeed>) facebookDao.queryForAll();
			// An empty table triggers a network fetch; otherwise cached rows show at once and are
			// not refreshed until the button is pressed.
			if (feeds.size()==0) {
				new UpdateFeed().execute(0);
			}else{
				showFeed();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}			
	}	
	
	/**
	 * Blocking network call, run from doInBackground. If the connection fails, responseBody stays
	 * "", the JSONObject constructor throws JSONException, and an empty list is returned.
	 */
	private ArrayList<FacebookFeed> getFacebookFeed() {        

		String searchUrl = "https://www.facebook.com/feeds/page.php?format=json&id=100000000000";
		
        Log.i("URL",searchUrl);        
        
        ArrayList<FacebookFeed> posts = new ArrayList<FacebookFeed>();
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(searchUrl);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        String responseBody = "";
		try {
			responseBody = client.execute(get, responseHandler);
			Log.i("response",responseBody);
		} catch (Exception ex) {
			Log.i("Info", "Could not connect");
			ex.printStackTrace();
		}
        
        try {
            // A missing "entries", "title" or "content" key throws JSONException, which ends the
            // loop and returns only the posts parsed so far.
            JSONArray jArray = new JSONObject(responseBody).getJSONArray("entries");
            for(int i=0;i<jArray.length();i++)
            {
                JSONObject e= jArray.getJSONObject(i);     
                FacebookFeed post = new FacebookFeed(e.getString("title"), e.getString("content"));
                posts.add(post);
            }
        } catch (JSONException e1) {
        	e1.printStackTrace();
            Log.i("SampleStar","Error while parsing");
        }
        return posts;
	} 
	
	/**
	 * Same fetch-then-parse pattern as getFacebookFeed; the URL asks for at most 50 items, and any
	 * failure yields the items parsed before it.
	 */
	private ArrayList<YoutubeFeed> getYoutubeFeed() {        

		String searchUrl = "https://gdata.youtube.com/feeds/api/users/SampleStarChannel/uploads?&v=2&max-results=50&alt=jsonc";
		
        Log.i("URL",searchUrl);        
        
        ArrayList<YoutubeFeed> yfeeds = new ArrayList<YoutubeFeed>();
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(searchUrl);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        String responseBody = "";
		try {
			responseBody = client.execute(get, responseHandler);
			Log.i("response",responseBody);
		} catch (Exception ex) {
			Log.i("Info", "Could not connect");
			ex.printStackTrace();
		}
        
        try {
        	JSONObject parser = new JSONObject(responseBody);
            JSONObject data = parser.getJSONObject("data");
            JSONArray jArray = data.getJSONArray("items");
            for(int i=0;i<jArray.length();i++)
            {
                JSONObject e = jArray.getJSONObject(i);
                String id = e.getString("id");
                // getInt throws when the value is neither a number nor a numeric string, which
                // ends parsing at this item.
                int duration = e.getInt("duration");
                String title = e.getString("title");
                String description = e.getString("description");
                JSONObject thumb = e.getJSONObject("thumbnail");
                String thumb_img = thumb.getString("sqDefault");
                JSONObject content = e.getJSONObject("content");
                // The URL is read from key "5" of the content object; an item without that key
                // ends the parse.
                String url = content.getString("5");
                YoutubeFeed feed = new YoutubeFeed(id,title,description,duration,url,thumb_img);
                yfeeds.add(feed);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
            Log.i("SampleStar","Error while parsing");
        }
        return yfeeds;
	} 
	
	/**
	 * Replaces the whole table: all rows are deleted, then each post is inserted. An SQLException
	 * during creation keeps the rows already inserted and skips the rest.
	 */
	private void saveFeed(ArrayList<FacebookFeed> list) {
		try {
			deleteAllFeed();
			for (int i = 0; i < list.size(); i++) {
				facebookDao.create(list.get(i));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void deleteAllFeed() {
		try {
			facebookDao.delete(facebookDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebinds lv_feed to whatever feeds holds now, then swaps the spinner for the refresh button;
	 * it must run on the UI thread.
	 */
	private void showFeed(){
		FacebookFeedAdapter adapter = new FacebookFeedAdapter(context, feeds);
		lv_feed.setAdapter(adapter);
		progressBar1.setVisibility(ProgressBar.INVISIBLE);
		bt_update.setVisibility(ImageView.VISIBLE);
	}
	
	private class UpdateFeed extends AsyncTask<Integer, Void, Integer>{
		@Override
		protected Integer doInBackground(Integer... feedIds) {			
			b = true;
			ArrayList<FacebookFeed> list = getFacebookFeed();			
			// An empty result from a failed fetch or parse keeps both the stored rows and the
			// shown feeds, so a failed refresh does not clear the list.
			if (list.size() > 0) {
				saveFeed(list);
				feeds = list;	
			} 
			// The passed number is returned unchanged; onPostExecute ignores it.
			return feedIds[0];
		}
		@Override
	    protected void onPreExecute(){
	    	// Runs on the UI thread before doInBackground and hides the refresh button, so it
	    	// cannot be pressed again while this task runs.
	    	progressBar1.setVisibility(ProgressBar.VISIBLE);
	    	bt_update.setVisibility(ImageView.INVISIBLE);
	    }
		
		@Override
		protected void onPostExecute(Integer result) {
			showFeed();
		}
	}
	
	private class UpdateYoutubeFeed extends AsyncTask<Integer, Void, Integer>{
		@Override
		protected Integer doInBackground(Integer... feedIds) {			
			b = true;
			
			// Reload only when nothing is cached yet or the user asked for a refresh
			if (list.size()==0 || bt_updating)
				list = getYoutubeFeed();
			// Cleared whether or not a fetch happened, so a later automatic load reuses the cached
			// list.
			bt_updating = false;
			return feedIds[0];
		}
		@Override
	    protected void onPreExecute(){
	    	progressBar3.setVisibility(ProgressBar.VISIBLE);
	    	bt_update_you.setVisibility(ImageView.INVISIBLE);
	    }
		
		@Override
		protected void onPostExecute(Integer result) {
			// A new adapter is built on every run, even when the background step reused the
			// existing list.
			YoutubeFeedAdapter adapter = new YoutubeFeedAdapter(context, list);
			lv_feedY.setAdapter(adapter);
			progressBar3.setVisibility(ProgressBar.INVISIBLE);
			bt_update_you.setVisibility(ImageView.VISIBLE);
			
			// The position indexes the list this adapter was built from, which a reload running in
			// the background does not change. A later reload replaces the adapter and this listener
			// together.
			lv_feedY.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					String vid = ((YoutubeFeed) arg0.getItemAtPosition(pos)).id;
					Intent lVideoIntent = new Intent(null, Uri.parse("ytv://"+vid), context, OpenYouTubePlayerActivity.class);			
		            startActivity(lVideoIntent);
				}
			});
		}
	}
}
