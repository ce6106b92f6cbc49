/*
 * Supplies a list view with one row per Article from the list given to the constructor, which
 * getCount, getItem and getItemId all read directly. getView fills an inflated or recycled row
 * with a coloured arrow, a lazily loaded image, the title with a French-formatted date, and the
 * description.
 */
package com.sytario.android.jewandamag;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.sytario.android.jewandamag.data.Article;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ArticleAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter shares one formatter; the pattern gives two-digit day, full French
	 * month name, "à", a no-break space and a space, then 24-hour time and a trailing space, e.g.
	 * "05 mars à  14:07 ".
	 */
	static SimpleDateFormat FORMATTERFRENCH = new SimpleDateFormat(
			"dd MMMMM à\u00a0 HH:mm ", Locale.FRENCH);
    /**
     * Passed to Color.parseColor for each row, so it must be in a form that accepts, such as
     * "#RRGGBB"; anything else throws IllegalArgumentException when a row is drawn.
     */
    private String color;
	private Context context;
	private List<Article> lArticles;
    private ImageLoader imageLoader;

	public ArticleAdapter(Context context,List<Article> lArticles, String color){
		super();
		this.context = context;
		this.lArticles = lArticles;
        imageLoader = new ImageLoader(context);
        this.color = color;
	}

	@Override
	public int getCount() {
		return lArticles.size();
	}

	@Override
	public Object getItem(int index) {
		return lArticles.get(index);
	}

	@Override
	public long getItemId(int index) {
		return lArticles.get(index).id;
	}

	@Override
	public View getView(int index, View v, ViewGroup arg2) {
		Article a = (Article) getItem(index);
		// Only a missing row is inflated; a recycled row keeps its old contents, so each view
		// below is set again.
		if(v==null){
			v= ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.article, null);
		}
        ImageView arrow = (ImageView)v.findViewById(R.id.arrow);
        arrow.setBackgroundColor(Color.parseColor(color));
		ImageView im = (ImageView)v.findViewById(R.id.img);
		// Articles without an image make no loader call, and a recycled row drops the image it showed.
		if(a.image != null)
            imageLoader.DisplayImage(a.image, im);
		else
			im.setImageDrawable(null);
		TextView titre = (TextView)v.findViewById(R.id.titre);
		// The + joins the Spanned from Html.fromHtml as a plain string, so the title's HTML
		// styling is dropped and only its text shows.
		titre.setText(Html.fromHtml(a.getTitle())+"\n"+FORMATTERFRENCH.format(a.date));
		TextView description = (TextView)v.findViewById(R.id.description);
		description.setText(Html.fromHtml(a.getDescription()));
		return v;
	}

}
