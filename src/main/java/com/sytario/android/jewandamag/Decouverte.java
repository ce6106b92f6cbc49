/*
 * Shows the locally stored discovery entries in a list, newest first, and opens each one in an
 * image viewer or a YouTube player according to its type. onCreate builds the sliding menu and
 * wires the list, then calls getItems to fill lItems from the database before showItems attaches
 * an adapter that reads that same list, so these two calls must keep their order. The database
 * helper is acquired lazily through getHelper and released in onDestroy. The menu button, the
 * hardware menu key and the action bar home item all toggle the same sliding menu, and back closes
 * that menu before it closes the activity.
 */
package com.sytario.android.jewandamag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sytario.android.jewandamag.data.DatabaseHelper;
import com.sytario.android.jewandamag.youtube.OpenYouTubePlayerActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Decouverte extends Activity {

	ListView lv;
	
	private ImageLoader imageLoader;
	
	private MenuManager menuManager;
    private SlidingMenu menu;
	
    // le helper DB
    private DatabaseHelper databaseHelper = null;
    Dao<com.sytario.android.jewandamag.data.Decouverte, Integer> decouverteDao;
    /**
     * Starts as an empty list, so the adapter and showItems still work when the query fails and
     * getItems never replaces it.
     */
    List<com.sytario.android.jewandamag.data.Decouverte> lItems = new ArrayList<com.sytario.android.jewandamag.data.Decouverte>();
  

    protected DatabaseHelper getHelper() {
    	// Opens the helper on first use only, and the null check makes later calls reuse that one
    	// acquisition, which onDestroy releases.
    	if (databaseHelper == null) {
    		databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
    	return databaseHelper;
    }

    //Ferme la base de donnée
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing only when a helper was obtained keeps each releaseHelper paired with one
        // getHelper acquisition, and nulling the field prevents a second release.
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
		setContentView(R.layout.activity_decouverte);
		
		
		  ImageButton bt_menu = (ImageButton) findViewById(R.id.menu);
		  
		  // The sliding menu built here is used by the button listener, onKeyDown and
		  // onOptionsItemSelected, so it is assigned before any of them can fire.
		  menuManager = new MenuManager(this,this);
	      menu = menuManager.buildMenu();
			
			
			bt_menu.setOnClickListener(new View.OnClickListener() {

	    		@Override
	    		public void onClick(View v) {
	    			menu.toggle();
	    		}
	    	});
	    	
	    	
	    	// liste
	    	lv = (ListView)findViewById(R.id.list);
			// A transparent cache colour hint lets the list's background show through while it
			// scrolls.
			lv.setCacheColorHint(Color.TRANSPARENT);
			// The loader must exist before showItems runs, because the adapter's getView uses it
			// to fill each row's image.
			imageLoader=new ImageLoader(this);
	    
	    //initialisation liste des posts
		getItems();
			
		//Affichage des posts
		showItems();
	}
	
	// fermer la fenetre
    public void close(View v) {
    	// The View parameter gives this method the signature that a layout's android:onClick
    	// attribute requires.
    	finish();
    }

    /**
     * Recuperation des posts depuis la base
     */
    private void getItems() {
	    try {
	        // recuperation des posts
	        decouverteDao = getHelper().getDecouverte();
	        // query
	        QueryBuilder<com.sytario.android.jewandamag.data.Decouverte, Integer> queryBuilder = decouverteDao.queryBuilder();
	        // false sorts descending on the date_pub column, so the most recently published entry
	        // is at position 0.
	        queryBuilder.orderBy("date_pub", false); //order by dernier publie
	        lItems = decouverteDao.query(queryBuilder.prepare());
	    } catch (SQLException e) {
	      // On failure lItems keeps its previous value, which on the first load is the empty list
	      // from construction, so showItems reports no data instead of crashing.
	      e.printStackTrace();
	    }
    }

    /**
     * Affichage initial des posts
     */
    private void showItems() {
	    // The toast only informs the user; the adapter is still attached and the list shows empty.
	    if (lItems.size() == 0) {
	    	Toast.makeText(this, "Aucune donn\u00e9e", Toast.LENGTH_LONG).show();
	    }
	
	    // initialiser l'adapter
	    DecouverteAdapter adapter = new DecouverteAdapter();
	    lv.setAdapter(adapter);
	
	    // Écouteur
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener () {
	      @Override
	      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	  
	          // position indexes lItems directly, which holds because the adapter shows that list
	          // in the same order.
	          com.sytario.android.jewandamag.data.Decouverte d = lItems.get(position);
	          // Only the types "images" and "videos" open something; tapping a row of any other
	          // type does nothing.
	          if(d.type.equals("images"))
	        	  openImage(d.url,d.id,d.title);
	          else
	          if(d.type.equals("videos"))
	        	  openVideo(d.url);
				
	      }
	      
	      private void openVideo(String url) {
				
	    	  // The entry's url is appended to a ytv: scheme URI that becomes the intent data for
	    	  // OpenYouTubePlayerActivity; the action is null because the component is named
	    	  // explicitly.
	    	  Intent lVideoIntent = new Intent(null, Uri.parse("ytv://"+url), Decouverte.this, OpenYouTubePlayerActivity.class);
	          startActivity(lVideoIntent);
				
		  }
	      
		  
		  private void openImage(String url, int id, String title) {
				 Intent i = new Intent(Decouverte.this,ImageViewer.class);
			      // The url, id and title go to ImageViewer as extras under those exact keys.
			      Bundle b = new Bundle();
			      b.putString("url", url);
			      b.putInt("id", id);
			      b.putString("title", title);
			      i.putExtras(b);
			      startActivity(i);
				
		  }
	    });
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		
		return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The menu key toggles the sliding menu and is reported as handled, so the system does
		// nothing more with it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menu.toggle();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu.isMenuShowing()) {
				menu.toggle();
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
	    switch (item.getItemId()) {
	    
	    // The action bar home item toggles the sliding menu, and every other item falls through to
	    // the default handling.
	    case android.R.id.home:
	    	menu.toggle();
	    	handled = true;
	    	break;
	    default:
	    	handled = super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
    }
    
    /** Adapter pour les posts **/
    private class DecouverteAdapter extends BaseAdapter {
  

    /** Initialisation de l'adapter **/
    public DecouverteAdapter() { }

    /** On ramène le nombre d'items à afficher **/
    @Override
    public int getCount() {
      // getCount, getItem and getItemId all read lItems at call time, so the adapter shows
      // whatever list the activity currently holds.
      return lItems.size(); 
    }

    /** Renvoie l'item à une position donnée **/
    @Override
    public Object getItem(int position) {
      return lItems .get(position);
    }

    /** ID de l'item à la position donnée **/
    @Override
    public long getItemId(int position) {
      // The row id is the entity's database id rather than its position, and it is the id that
      // onItemClick receives.
      return lItems.get(position).id;
    }

    /** rendu de l'item pour l'affichage **/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      com.sytario.android.jewandamag.data.Decouverte item = (com.sytario.android.jewandamag.data.Decouverte)getItem(position);
    
      View newView = convertView; 
      // A recycled row is reused as it is and only a missing one is inflated; the title and
      // description are set below on every call.
      if (null == convertView) {
    	  LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	  newView = inflater.inflate(R.layout.decouverte_item, null);
      }
    
      //Image
      ImageView im =  (ImageView) newView.findViewById(R.id.img); 
      
      // Image entries display their own url, and any other type shows its visuel image; a null
      // source skips the load.
      if(item.type.equals("images"))
		{
    	  if(item.url!=null)
    	  imageLoader.DisplayImage(item.url, im);
		}
		else
        {
    	  if(item.visuel!=null)
    	  imageLoader.DisplayImage(item.visuel, im);
        }
      
      
      // Titre
      final TextView titre = (TextView)newView.findViewById(R.id.titre);
      
  	  titre.setText(Html.fromHtml(item.title)); 
  	  
  	  // Description
      final TextView description = (TextView)newView.findViewById(R.id.description);
      // The preview is the first 100 characters of content, or all of it when shorter, followed by
      // " ... " before HTML rendering: content of 40 characters is shown in full, and content of
      // 250 is cut to its first 100.
      int previewSize = 100;
      if(item.content.length() < previewSize) previewSize = item.content.length();
      description.setText(Html.fromHtml(item.content.substring(0, previewSize) +" ... ")); 
      
      return newView;
    }
  

  	

}
}
