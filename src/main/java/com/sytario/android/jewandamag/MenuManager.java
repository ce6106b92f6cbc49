/*
 * Builds a left sliding menu, attaches it to the given activity and fills it with MenuListAdapter
 * entries. A tap closes the menu and starts a screen. Positions 0 to 10 open ShowCategorieArticle
 * with category id position plus two. Positions 11 to 14 open their own activities with ids 13 to
 * 16.
 */
package com.sytario.android.jewandamag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MenuManager {

	SlidingMenu menu ;
	Context context;
	Activity activity;
	
	public MenuManager(Activity activity,Context context){
		this.context = context;
		this.activity=activity;
	}
	
	public SlidingMenu buildMenu(){
		
		menu = new SlidingMenu(context);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		menu.setShadowDrawable(R.drawable.menu_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		
		menu.setMenu(R.layout.menu);

        ListView list_menu = (ListView) menu.findViewById(R.id.menu_list);
        
        list_menu.setAdapter( new MenuListAdapter(context));

        list_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
				Intent i = new Intent(context, ShowCategorieArticle.class);
				Bundle bundle = new Bundle();
				// Zero marks no match; every position from 0 to 14 sets a nonzero id, so only a
				// position outside that range starts nothing. Example: position 3 ("People") sends
				// id 5.
				int id_cat=0;
				switch (position) {
				case 0: id_cat=2;	break;
				case 1: id_cat=3;	break;
				case 2: id_cat=4;	break;
				case 3: id_cat=5;	break;
				case 4: id_cat=6;	break;
				case 5: id_cat=7;	break;
				case 6: id_cat=8;	break;
				case 7: id_cat=9;	break;
				case 8: id_cat=10;	break;
				case 9: id_cat=11;	break;
				case 10: id_cat=12;	break;
				case 11: id_cat=13; 
						i = new Intent(context, Decouverte.class);	break;
				case 12: id_cat=14;	
						i = new Intent(context, CitationDuJour.class);	break;
				case 13: 
					 id_cat=15;	
					 i = new Intent(context, GameActivity.class);
						break;
				case 14: id_cat=16;	
				 i = new Intent(context, ReseauSociaux.class);		break;
				}
				// The menu closes on every tap, even when no activity is started.
				menu.toggle();
				if(id_cat!=0){
					bundle.putInt("id", id_cat);
					i.putExtras(bundle);
					context.startActivity(i);
				}
			}
		});
        return menu;
	}

	
	
}
