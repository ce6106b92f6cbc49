/*
 * Lists the articles of one category, whose id arrives as the "id" extra, under a header in that
 * category's name and color. onCreate builds the sliding menu and finds the views, then
 * getArticles must run before setList, because setList reads the lArticles and categorie fields it
 * fills. A tap on a row opens ReadArticle with the row id and the category color. The menu key and
 * the back key both toggle the menu, and back closes the screen when the menu is hidden.
 */
package com.sytario.android.jewandamag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sytario.android.jewandamag.data.Article;
import com.sytario.android.jewandamag.data.Article_Cat;
import com.sytario.android.jewandamag.data.Categorie;
import com.sytario.android.jewandamag.data.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowCategorieArticle extends Activity {

	ListView list;
	List<Article> lArticles;
	TextView lbl_cat_name;
	private SlidingMenu menu;
	Categorie categorie;
	private Dao<Article_Cat, Integer> artCatDao;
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
	protected DatabaseHelper getHelper()
    {
        if (databaseHelper == null)
        {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }
    /**
     * Made lazily by getHelper and released in onDestroy, so the screen holds at most one helper
     * at a time.
     */
    private DatabaseHelper databaseHelper = null;
    
    @Override
    public void onDestroy() {
 
        super.onDestroy();
       
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
    /**
     * Category id read from the intent. getArticles uses it both to filter the link rows and to
     * look up the category itself.
     */
    int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_categorie_article);
		
		
		final ImageButton bt_menu = (ImageButton) findViewById(R.id.menu);
		bt_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		
		menuManager = new MenuManager(ShowCategorieArticle.this, this);
		menu = menuManager.buildMenu();

        list = (ListView) findViewById(R.id.list);
        list.setCacheColorHint(Color.TRANSPARENT);
        
        lbl_cat_name = (TextView) findViewById(R.id.cat_name);
        // getExtras() returns null when the intent has no extras, so the caller must always send
        // an "id".
        id = getIntent().getExtras().getInt("id");
        
        
        getArticles();
		setList();
    }
    
    /**
     * Collects the Article of every link row for this category and sorts the result. categorie
     * comes from the first link row, or from the category table when the category has no article.
     */
    private void getArticles(){
    	try {
    		this.artCatDao = this.getHelper().getArtCat();    		

        	QueryBuilder<Article_Cat, Integer> queryBuilder = artCatDao.queryBuilder();
            Where<Article_Cat, Integer> where = queryBuilder.where();
           
            where.eq("categorie_id", id);
            
            lArticles = new ArrayList<Article>();
            List<Article_Cat> art = artCatDao.query(queryBuilder.prepare());
            
            for (int i = 0; i < art.size(); i++) {
            	// Each link row already holds its Article, so no separate query by id is needed.
            	lArticles.add(art.get(i).article);
            }
            
            
            // Sorts in Article's natural order, so the list shows that order and not the order of
            // the link rows.
            Collections.sort(lArticles);
            
            // A category with no articles still needs its name and color for the header, so it is
            // read straight from the category table.
            categorie = art.isEmpty() ? getHelper().getCategories().queryForId(id) : art.get(0).categorie;
            
    	} catch (SQLException e){
    		e.printStackTrace();
    	}
    }
    
    private void setList(){
    	

        // The category color goes to the adapter too, so the rows can be tinted to match the
        // header.
        ArticleAdapter adapter = new ArticleAdapter(ShowCategorieArticle.this, lArticles, categorie.color);
        
        list.setAdapter(adapter);
        lbl_cat_name.setText(categorie.name);
        // Color.parseColor throws on a string it cannot parse, so the stored color must be in a
        // form such as "#RRGGBB".
        lbl_cat_name.setBackgroundColor(Color.parseColor(categorie.color));
        
        /*
         * set Listener on ListView
         */
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            	Intent i = new Intent(ShowCategorieArticle.this, ReadArticle.class);
                
            	Bundle bundle = new Bundle();
                // id is the row id reported by the adapter, cast to int for ReadArticle.
                bundle.putInt("id", (int) id);
                bundle.putString("color", categorie.color);
                i.putExtras(bundle);
                
                startActivity(i);
            }
        });	
    }
    
    public void close(View v){
    	finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }
    
    @Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		if (keyCode == KeyEvent.KEYCODE_MENU) {
 			menu.toggle();
 			return true;
 		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

 			// Back closes an open menu first; only a second press, with the menu hidden, finishes
 			// the activity.
 			if (menu.isMenuShowing()) {
 				menu.toggle();
 			} else
 				finish();
 			return true;
 		}
 		return super.onKeyDown(keyCode, event);
 	}
    
    @Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		switch (item.getItemId()) {
 		case android.R.id.home:
 			menu.toggle();
 			return true;
 		}
 		return super.onOptionsItemSelected(item);
 	}
}
