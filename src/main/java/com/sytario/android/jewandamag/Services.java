/*
 * Polls a set of feeds in the background every five minutes and saves their articles into the
 * local database, posting one notification when new articles were added. onCreate opens the DAOs
 * through the database helper and only then schedules mainTask on the shared timer, since the
 * first run starts right away. Each run reads every category, then loadFeed fetches and parses
 * that category's feed and saveArticle inserts the articles and their category links. saveArticle
 * bumps newArticle, which the run reads at the end to build the notification text. onDestroy
 * cancels the task and releases the helper.
 */
package com.sytario.android.jewandamag;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sytario.android.jewandamag.data.Article;
import com.sytario.android.jewandamag.data.Article_Cat;
import com.sytario.android.jewandamag.data.Categorie;
import com.sytario.android.jewandamag.data.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Services extends Service
{
    private static final String LOG_TAG = "JeWandaMag Update Service";
    
    /**
     * Static, so every instance of the service schedules onto the same timer thread; cancelling
     * one task in onDestroy leaves that thread alive.
     */
    private static Timer timer = new Timer();

    /** This instance's polling task, cancelled when the service is destroyed. */
    private TimerTask task = new mainTask();

    /**
     * Count of articles inserted during the current run. It is reset at the start of each run and
     * written only from the timer thread.
     */
    int newArticle = 0;
    
    private Dao<Article, Integer> articleDao;
    private Dao<Article_Cat, Integer> artCatDao;
    private Dao<Categorie, Integer> categorieDao;
	private NotificationManager mManager;
    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    private void startService()
    {
        Log.i(LOG_TAG, "Starting Service");
        // Runs at once and then every 300000 ms, that is five minutes, counted from each scheduled
        // start rather than from the end of the last run.
        timer.scheduleAtFixedRate(task, 0, 300000);
    }

    private class mainTask extends TimerTask
    {
        public void run()
        {
            newArticle = 0;
            // On a query error this is an empty list, so the loop does nothing and no notification
            // is posted.
            List<Categorie> lCategorie = getCategorie();
            for (int i = 0; i < lCategorie.size(); i++)
            {
                loadFeed(lCategorie.get(i).url, lCategorie.get(i));
            }

            if (newArticle > 0)
            {
            	String msg;
            	// Picks singular or plural text: a run that adds 1 article says " 1 nouvel
            	// Article", a run that adds 3 says "3 nouveaux Articles".
            	if (newArticle == 1)
            		msg = " 1 nouvel Article";
            	else
            		msg = newArticle + " nouveaux Articles";
            	
            	displayNotification(msg);
            }
        }
    }
    
	/**
	 * Fetches and parses one feed and saves its articles under cat. An IOException or a malformed
	 * URL only logs and skips this category.
	 */
	private void loadFeed(String url, Categorie cat)
	{
		Log.i(LOG_TAG, "Feed2load: " + url);
		InputStream is = null;
		try
		{
            URL feedUrl = new URL(url);
            URLConnection conn = feedUrl.openConnection();
            is = conn.getInputStream();
        }
        catch(MalformedURLException e)
        {
            // Skipped like an unreachable feed, so the timer thread goes on to the next category.
            Log.i(LOG_TAG, "Malformed feed url: " + url);
        }
        catch(IOException e)
        {
            Log.i(LOG_TAG, "Unable to load RSS feed");
            Log.i(LOG_TAG, e.getMessage());
        }

        // is stays null after either failure above, so parsing is skipped for this category.
        if(is != null)
        {
            try
            {
                DomFeedParser parser = new DomFeedParser(is);
                List<Article> lArticle = parser.parse();
                
                Log.i(LOG_TAG, "Finished parsing");

                saveArticle(lArticle, cat);
            } catch(Throwable t)
            {
                // Catching Throwable keeps a parse or save error inside one feed from ending the
                // timer task, which would stop all later runs.
                Log.e(LOG_TAG, t.getMessage(), t);
            } finally
            {
                try
                {
                    // Runs on success and failure alike, so the stream opened above is always
                    // closed.
                    is.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
	
	/**
	 * Inserts each article and a link to categorie. newArticle goes up only when both inserts
	 * succeed. When an insert fails, the article is looked up by url, takes the stored id, gets a
	 * link to this category if it has none, and is then updated.
	 */
	private void saveArticle(List<Article> lArticles, Categorie categorie)
	{
		Log.i(LOG_TAG, "Saving Categorie " + categorie.name);
		
		
		Article article = null;
		Article_Cat ac;
		for (int i = 0; i < lArticles.size(); i++)
		{
			try
			{
				article = lArticles.get(i);
				ac = new Article_Cat(article, categorie);
					
				Log.i(LOG_TAG,"Saving Article " + article.title);
				articleDao.create(article);
				artCatDao.create(ac);
				newArticle++;
			}
			catch (SQLException e)
			{
				e.printStackTrace();

				// The url is the key used to match a parsed article with one already stored.
				Article existing = getArticleByUrl(lArticles.get(i).url);
				
				if (existing != null)
				{
					// The update below then refreshes the stored row.
					article.id = existing.id;
					// Without this check, an article that shows up again in the same category
					// would get a second link row.
					if (!checkArticleInCategory(existing.id, categorie.id))
					{
						ac = new Article_Cat(existing, categorie);
						try
						{
							artCatDao.create(ac);
						} catch (SQLException e1)
						{
							e1.printStackTrace();
						}
					}
				}

				try
				{
					// Runs whether or not an existing row was found; without one, no row changes.
					articleDao.update(article);
				} catch (SQLException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true when at least one link row joins the two ids. It returns false when there is
	 * none, and also when the query fails.
	 */
	private boolean checkArticleInCategory(int article_id, int categorie_id)
	{
		boolean inCategory = false;
		try
		{
			QueryBuilder<Article_Cat, Integer> queryBuilder = artCatDao.queryBuilder();
			Where<Article_Cat, Integer> where = queryBuilder.where();
			where.eq("article_id", article_id);
			where.and();
			where.eq("categorie_id", categorie_id);
			List<Article_Cat> list = artCatDao.query(queryBuilder.prepare());
			if (list.size() != 0)
				inCategory = true;
			
		} catch (SQLException e){
			e.printStackTrace();
		}
		return inCategory;
	}

	
	/**
	 * Returns the first article whose url matches, or null when none matches or the query
	 * fails.
	 */
	private Article getArticleByUrl(String url)
	{
		Article article;
		try
		{
			QueryBuilder<Article, Integer> queryBuilder = articleDao.queryBuilder();
			Where<Article, Integer> where = queryBuilder.where();
			where.eq("url", url);
			
			List<Article> list = articleDao.query(queryBuilder.prepare());
			if (list.size() > 0)
			{
				article = list.get(0);
			}
			else
			{
				article = null;
			}
			
		} catch (SQLException e){
			e.printStackTrace();
			article = null;
		}
		return article;
	}
	
    
    protected DatabaseHelper getHelper()
    {
        // Created on first use and kept until onDestroy releases it, so each getHelper call shares
        // one helper.
        if (databaseHelper == null)
        {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }
    private DatabaseHelper databaseHelper = null;
    @Override
    public void onCreate() {
    	super.onCreate();
    	
        // Taken before the DAOs are opened, so displayNotification always has a manager once the
        // timer starts.
        mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        
		try
		{
	        // The DAOs must exist before the first run at delay 0. If this fails, the service stops
	        // without polling.
	        this.articleDao = this.getHelper().getArticles();
	        this.artCatDao = this.getHelper().getArtCat();
	        this.categorieDao = this.getHelper().getCategories();
		} catch (SQLException e)
		{
			e.printStackTrace();
			stopSelf();
			return;
		}
		
	    this.startService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        task.cancel();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
    private List<Categorie> getCategorie()
    {
    	List<Categorie> list;
		try
		{
			list = this.categorieDao.queryForAll();
		} catch (SQLException e)
		{
			e.printStackTrace();
			// An empty list stands for no categories, so the caller never has to check for null.
			list = new ArrayList<Categorie>();
		}
    	
    	return list;
    }

    public void displayNotification(String msg)
    {
    	
	    // Opens Home and passes the text under the "msg" extra.
	    Intent viewIntent = new Intent(this, Home.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("msg", msg);
	    viewIntent.putExtras(bundle);
	    Notification notif = new Notification(R.drawable.jwd, "JeWanda", System.currentTimeMillis());
	    
	    PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, viewIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    notif.setLatestEventInfo(this, "JeWanda", msg, pendingIntent);
	    notif.defaults |= Notification.DEFAULT_SOUND;
	    notif.defaults |= Notification.DEFAULT_VIBRATE;
	    notif.ledARGB = Color.GREEN;
	    notif.ledOnMS = 300;
	    notif.ledOffMS = 1000;
	    notif.flags |= Notification.FLAG_SHOW_LIGHTS;
	    notif.flags |= Notification.FLAG_AUTO_CANCEL;
	    
	    // Every call uses id 0, so a new notification replaces the one before it instead of
	    // stacking.
	    mManager.notify(0, notif);
    }
}
