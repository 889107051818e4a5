/*
 * Guide screen that pages through titles and sub titles from two parallel string arrays. Each page
 * is a fresh layout_dot view that the adapter adds to and removes from the pager itself.
 */
package com.zenbeza.watercup;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The guide: one page a title of guide_title_text_array, with its sub title.
 */
public class GuideActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		// titleBar is used only after initView has run.
		titleBar.setTitle(getString(R.string.guide_page));
		final String[] titles = getResources().getStringArray(R.array.guide_title_text_array);
		// Read by the same position as titles, so this array needs at least as many entries.
		final String[] subTitles = getResources().getStringArray(R.array.guide_sub_title_text_array);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page view itself serves as the key object returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated unattached and then added by hand, as PagerAdapter requires
				// instantiateItem to add the page.
				View page = LayoutInflater.from(mContext).inflate(R.layout.layout_dot, container, false);
				((TextView) page.findViewById(R.id.guide_title_text)).setText(titles[position]);
				((TextView) page.findViewById(R.id.guide_sub_title_text)).setText(subTitles[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes exactly the view instantiateItem returned for this page.
				container.removeView((View) object);
			}
		});
	}
}
