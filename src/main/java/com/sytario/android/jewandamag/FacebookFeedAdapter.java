/*
 * Fills each Facebook post row, built from the facebook_item layout, with the post's title and
 * content. The list's own recycling passes an old row back in as newView, and getView refills that
 * row rather than inflating a new one.
 */
package com.sytario.android.jewandamag;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytario.android.jewandamag.data.FacebookFeed;

import java.util.ArrayList;

/**
 * Adapter for the Facebook page's posts: title and content.
 */
public class FacebookFeedAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FacebookFeed> feeds;

	public FacebookFeedAdapter(Context context, ArrayList<FacebookFeed> feeds) {
		this.context = context;
		this.feeds = feeds;
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is its position, so ids change when the list's order changes.
		return position;
	}

	@Override
	public View getView(int position, View newView, ViewGroup parent) {
		FacebookFeed feed = (FacebookFeed) getItem(position);
		// Only a null newView costs an inflation; a recycled row keeps its views, and both texts
		// are overwritten below.
		if (newView == null)
			newView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_item, null);
		TextView titre = (TextView) newView.findViewById(R.id.titre);
		// Html.fromHtml renders the markup in the title rather than showing the tags.
		titre.setText(Html.fromHtml(feed.title));
		TextView content = (TextView) newView.findViewById(R.id.description);
		content.setText(Html.fromHtml(feed.content));
		return newView;
	}
}
