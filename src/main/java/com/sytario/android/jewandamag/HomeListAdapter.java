/*
 * Binds a list of Article rows to home_item views. getView reuses or inflates a row, loads the
 * article image through ImageLoader, then asks getArticleCategorie for a "name__color" string
 * built from the article-category table. The name goes into the title line with the
 * French-formatted date, and the color tints the title and arrow backgrounds. The database helper
 * is fetched lazily by getHelper and released after every lookup, so each row drawn obtains and
 * releases it once.
 */
package com.sytario.android.jewandamag;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sytario.android.jewandamag.data.Article;
import com.sytario.android.jewandamag.data.Article_Cat;
import com.sytario.android.jewandamag.data.Categorie;
import com.sytario.android.jewandamag.data.DatabaseHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class HomeListAdapter extends BaseAdapter {
	
	private Context context;
	private List<Article> lArticles;
	 private ImageLoader imageLoader; 
	 /**
	  * Shared by every adapter instance; formats a date as day, full French month name and
	  * hour:minute.
	  */
	 static SimpleDateFormat FORMATTERFRENCH = new SimpleDateFormat("dd MMMMM \u00e0\u00a0 HH:mm ", Locale.FRENCH);
	
	 private DatabaseHelper databaseHelper = null;
	 
	 
	public HomeListAdapter(Context context, List<Article> lArticles) {
		this.context = context;
		this.lArticles = lArticles;
		 imageLoader=new ImageLoader(context);
	}
	
	@Override
	public int getCount() {
		return lArticles.size();
	}

	@Override
	public Object getItem(int position) {
		return lArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the article's own id, so list item ids match database ids rather than positions.
		return lArticles.get(position).id ;
	}

	@Override
	public View getView(int position, View newView, ViewGroup parent) {
		
		Article article = (Article)getItem(position);
		
		// Only a null view is inflated; a recycled row is reused, and every field below is
		// rewritten so nothing from its previous article remains.
		if(newView == null)
			newView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_item, null);
		 ImageView im = (ImageView)newView.findViewById(R.id.img);
		 ImageView arrow = (ImageView)newView.findViewById(R.id.arrow);
		 if(article.image!=null){
			 imageLoader.DisplayImage(article.image, im);
		 } else {
			 // Clearing the image keeps a recycled row from showing the picture of the article it
			 // held before.
			 im.setImageDrawable(null);
		 }
		 TextView titre= (TextView)newView.findViewById(R.id.titre);
			// category string has the form "name__color"
			String cat = getArticleCategorie(article.id);
			// StringTokenizer treats each underscore as a delimiter, so "Culture__#EDDD72" yields
			// "Culture" then "#EDDD72", and the default "  __#FA0808" yields two spaces then
			// "#FA0808".
			StringTokenizer st = new StringTokenizer(cat,"__");
			cat = st.nextToken();
			String color = st.nextToken();
			titre.setText(cat+" | "+FORMATTERFRENCH.format(article.date));
			titre.setBackgroundColor(Color.parseColor(color));
			arrow.setBackgroundColor(Color.parseColor(color));
		 TextView description= (TextView)newView.findViewById(R.id.description);
		 description.setText(article.title);
		return newView;
	}

	private String getArticleCategorie(int article_id) {
		// An article with no category, or a failed lookup, is shown as A la Une.
		String cat="  __#FA0808";
		Dao<Article_Cat, Integer> artCatDao;
		try {
			artCatDao = getHelper().getArtCat();
			 QueryBuilder<Article_Cat, Integer> queryBuilder = artCatDao.queryBuilder();
			 Where<Article_Cat, Integer> where = queryBuilder.where();
			 where.eq("article_id", article_id); 
			
			 List<Article_Cat> art = artCatDao.query(queryBuilder.prepare());
			 // The first linked category whose id is not 1 wins and ends the loop; links only to
			 // category 1, or no links at all, keep the default string.
			 for (int i = 0; i < art.size() ; i++) {
				 Categorie categorie= art.get(i).categorie;
				 if(categorie.id!=1){
					 cat=categorie.name+"__"+categorie.color;
					 break;
				 }
				 else{
					 cat="  __#FA0808";
				 }
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Released after each lookup, so the helper's use count falls back.
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		
		return cat;
	}
	

	/**
	 * Lazy fetch; getArticleCategorie nulls the field after releasing, so the next call fetches
	 * the helper again.
	 */
	protected DatabaseHelper getHelper() {
	    if (databaseHelper == null) {
	        databaseHelper =
	            OpenHelperManager.getHelper(context, DatabaseHelper.class);
	    }
	    return databaseHelper;
	}
}
