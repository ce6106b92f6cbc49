/*
 * Pages the three social network tabs in a ViewPager, one SwipeyTabFragment each.
 */
package com.sytario.android.jewandamag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import net.norritra.android.apps.swipeytabs.SwipeyTabFragment;

/**
 * The social networks, one swiped tab each: Facebook, Twitter and YouTube.
 */
public class ReseauSociaux extends FragmentActivity {

	/**
	 * The order of TITLES is the tab order; a position indexes both the fragment and its title.
	 */
	static final String[] TITLES = { "Facebook", "Twitter", "YouTube" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reseau_sociaux);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The fragment gets its title and position; what it shows for them is decided in
				// SwipeyTabFragment.
				return SwipeyTabFragment.newInstance(TITLES[position], position);
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		});
	}
}
