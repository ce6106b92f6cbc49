/*
 * Adapts a list of YoutubeFeed entries to list rows, each with a thumbnail, an HTML-rendered title
 * and a shortened description. getView reuses a recycled row when one is given and inflates
 * youtube_item otherwise. Thumbnails load through ImageLoader, and an item's id is its position.
 */
package com.sytario.android.jewandamag;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.sytario.android.jewandamag.data.YoutubeFeed;

import java.util.List;

public class YoutubeFeedAdapter extends BaseAdapter
{
	private List<YoutubeFeed> lFeeds;
	private Context mContext;
	private ImageLoader imageLoader;
	public YoutubeFeedAdapter(Context context, List<YoutubeFeed> list)
	{
		super();
		mContext = context;
		lFeeds = list;
		this.imageLoader = new ImageLoader(context);
	}
	@Override
	public int getCount()
	{
		return lFeeds.size();
	}

	@Override
	public Object getItem(int position)
	{
		return lFeeds.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Position doubles as the id, so ids are only stable while the list is not changed.
		return position;
	}
	
	@Override
	public View getView(int position, View newView, ViewGroup parent)
	{
		YoutubeFeed feed = (YoutubeFeed) this.getItem(position);
		
		
		if (newView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			newView = vi.inflate(R.layout.youtube_item, null);
	    }		
		
		
		// recupere l'element a afficher
		ImageView im = (ImageView) newView.findViewById(R.id.img);
		// With a null thumbnail, a recycled row drops the image it last showed.
		if (feed.thumbnail != null)
		imageLoader.DisplayImage(feed.thumbnail, im);
		else
			im.setImageDrawable(null);
		
		TextView titre = (TextView) newView.findViewById(R.id.titre);
		titre.setText(Html.fromHtml(feed.title));
		
		TextView content = (TextView) newView.findViewById(R.id.description);
		
		// Cuts the description to at most 100 characters and always appends " ...": a 40 character
		// text is shown whole, while a 250 character text keeps its first 100.
		int limit = 100;
		if (feed.description.length() < limit)
			limit = feed.description.length();
		// Cutting before HTML parsing can split a tag or entity at the 100th character.
		content.setText(Html.fromHtml(feed.description.substring(0, limit) + " ..."));
		
		return newView;
	}


}
