/*
 * Shows the most recent announcement as a title and a body, with the sliding menu toggled by a
 * button. onCreate builds the menu, finds the two text views and calls show, which asks get for
 * the newest row through a lazily created database helper. The helper is released in onDestroy,
 * and EasyTracker is told when the activity starts and stops.
 */
package com.sytario.android.jewandamag;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sytario.android.jewandamag.data.Annonce;
import com.sytario.android.jewandamag.data.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShowAnnonce extends Activity {

	private TextView tv_libelle;
	private TextView tv_content;
	private SlidingMenu menu;
	private MenuManager menuManager;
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
		setContentView(R.layout.activity_annonce);
				
		menuManager = new MenuManager(ShowAnnonce.this, this);
		menu = menuManager.buildMenu();
		
		ImageButton bt_menu = (ImageButton) findViewById(R.id.menu);
		bt_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		
		tv_libelle = (TextView) findViewById(R.id.libelle);
		tv_content = (TextView) findViewById(R.id.content);
		show();
	}


	private void show(){
		// A null result covers both an empty table and a failed query.
		Annonce c = get();
		if (c == null){
			// Only the title view gets the placeholder text; the content view keeps whatever the
			// layout gives it.
			tv_libelle.setText("Aucune donnée");
		}else{
			tv_libelle.setText(c.title);
			tv_content.setText(c.content);
		}
	}


	private Annonce get(){
		List<Annonce> lAnnonce = new ArrayList<Annonce>();
		
        try{
            Dao<Annonce, Integer> annonceDao = getHelper().getAnnonce();
            
            QueryBuilder<Annonce, Integer> queryBuilder = annonceDao.queryBuilder();
            // Sorting date_pub in descending order puts the newest announcement at index 0, which
            // is the row get returns.
            queryBuilder.orderBy("date_pub", false);
            
            // Every row is loaded even though only the first is used.
            lAnnonce = annonceDao.query(queryBuilder.prepare());
            
        }catch (SQLException e) {
            e.printStackTrace();
        }
        
        // Still empty if the query threw, because the list made above is kept.
        if (lAnnonce.size() == 0){
        	return null;
        }else{
        	return lAnnonce.get(0);
        }
	}
	
	 
	protected DatabaseHelper getHelper()
    {
        if (databaseHelper == null)
        {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }
    private DatabaseHelper databaseHelper = null;
    
    @Override
    public void onDestroy() {
 
        super.onDestroy();
       
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
