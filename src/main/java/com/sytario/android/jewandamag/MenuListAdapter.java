/*
 * Supplies the fixed entries of the sliding menu, each label drawn on its own background color.
 * MenuManager maps a tapped position to a category or screen, so the order of entries here must
 * match its switch.
 */
package com.sytario.android.jewandamag;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MenuListAdapter extends BaseAdapter {

	Context context;
	
	/**
	 * Parallel to lColor: both arrays must keep 15 entries in the same order, since getView
	 * indexes both by position.
	 */
	String[] lMenu = {"Culture", "Lifestyle", "Tech", "People", "Fashion & Style", "Design", "Business", "Sport", "Wand'Events", "WanDiscoveries", "Miscellaneous", 
			"Multimedia", "Citation du jour", "Quizz", "Reseau sociaux"};
	
	String[] lColor = {"#EDDD72", "#B899DE", "#679BF0", "#FA0808", "#FF227F", "#ED9234", "#000000", "#000000", "#000000", "#000000", "#000000", 
			"#000000", "#000000", "#000000", "#000000"};
	
	public MenuListAdapter(Context context) {
		this.context = context;
		
	}
	
	@Override
	public int getCount() {
		return lMenu.length;
	}

	@Override
	public String getItem(int position) {
		return lMenu[position];
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View newView, ViewGroup parent) {
		
		String categorie = getItem(position);
		
		if(newView == null)
			newView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_item, null);
		
		TextView lbl_categorie = (TextView) newView.findViewById(R.id.lbl_categorie);
		lbl_categorie.setBackgroundColor(Color.parseColor(lColor[position]));
		lbl_categorie.setText(categorie);
		
		return newView;
	}

}
