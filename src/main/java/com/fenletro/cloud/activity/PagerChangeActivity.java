/*
 * Shows a paging intro screen whose five page views repeat without visible end, while a
 * BackGroundImage behind the pager redraws from the current page index and scroll fraction on
 * every scroll callback. initViews must run first, because it fills imgs, the page-view list and
 * the background drawable list that the adapter and listener then read. MyAdapter reports
 * Integer.MAX_VALUE items and maps every position onto the five views by modulo. A sign-in button
 * replaces this screen with McldActivitySignIn.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.fenletro.cloud.custom.view.BackGroundImage;
import com.fenletro.cloud.custom.view.CyclePlayViewPager;
import com.fenletro.cloud.custom.view.FixedSpeedScroller;
import com.fenletro.util.MResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PagerChangeActivity extends Activity {

	private List<View> mViewLists;
	/**
	 * Number of pages built in initViews; bgs is read at indexes 0 to ALL-1, and imgs is indexed
	 * by the same modulo, so both arrays need at least this many entries.
	 */
	private static final int ALL = 5;
	private BackGroundImage mImg;
	private List<Drawable> mDrawableLists;
	private CyclePlayViewPager mViewPager;
	private Button btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_change_bg"));
		initViews();
		// The background receives the drawables in page order, matching the modulo index it is
		// given during scrolling.
		mImg.setmDrawableLists(mDrawableLists);
		mViewPager.setAdapter(new MyAdapter(imgs,this));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// positionOffset runs from 0 toward 1 as the page slides toward the next one.
				mImg.setmDegree(positionOffset);
				// Folds the endless adapter position back to a list index, e.g. position 7 with
				// five views gives index 2.
				mImg.setmPosition(position%mViewLists.size());
				// Forces a redraw so the new index and fraction take effect on this frame.
				mImg.invalidate();
			}

			@Override
			public void onPageSelected(int position) {

				
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				
			}
		});
	}
	private int[] imgs;
	private int[] bgs;
	private void initViews() {
		mImg = (BackGroundImage) findViewById(MResource.getViewIdByName(this, "img"));
		mViewPager = (CyclePlayViewPager) findViewById(MResource.getViewIdByName(this, "viewPager"));
		btn = (Button) findViewById(MResource.getViewIdByName(this, "signin"));
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PagerChangeActivity.this,
						McldActivitySignIn.class);
				startActivity(intent);
				// Finishing removes this screen, so Back from the sign-in screen does not return
				// here.
				finish();	
			}
		});
		imgs = new int[]{
				MResource.getDrawableIdByName(this,"bq1"),
				MResource.getDrawableIdByName(this,"bq2"),
				MResource.getDrawableIdByName(this,"bq3"),
				MResource.getDrawableIdByName(this,"bq4"),
				MResource.getDrawableIdByName(this,"bq5")};
		bgs = new int[]{
				MResource.getDrawableIdByName(this,"bg1"),
				MResource.getDrawableIdByName(this,"bg2"),
				MResource.getDrawableIdByName(this,"bg3"),
				MResource.getDrawableIdByName(this,"bg4"),
				MResource.getDrawableIdByName(this,"bg5")};
		try {
			// Replace the pager's scroller to slow down page transitions
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(),
					new AccelerateInterpolator());
			mField.set(mViewPager, scroller); 
			// Set on the same scroller instance the pager now holds, so the duration applies to
			// its page moves.
			scroller.setmDuration(800);
		} catch (Exception e) {

		}
		mViewLists = new ArrayList<View>();
		mDrawableLists = new ArrayList<Drawable>();
		for (int i = 0; i < ALL; i++) {
			// Each page is a separate inflated instance with no parent; these five views are
			// shared by every adapter position with the same remainder.
			View view = getLayoutInflater().inflate(MResource.getLayoutIdByName(this, "layout_vp"), null);
			mViewLists.add(view);
			mDrawableLists.add(getResources().getDrawable(bgs[i]));
		}

	}

	/**
	 * Fakes an endless pager by reporting a huge count and reusing the five page views by position
	 * modulo their number.
	 */
	class MyAdapter extends PagerAdapter {

		private int[] imgs;
		private Context context;

		public MyAdapter(int[] imgs,Context context) {
			this.imgs = imgs;
			this.context = context;
		}
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the shared view that owns this position's slot, the same one instantiateItem
			// added.
			container.removeView(mViewLists.get(position % mViewLists.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// e.g. position 12 with five views takes view 2 and image imgs[2].
			View v = mViewLists.get(position % mViewLists.size());
			ImageView iv = (ImageView) v.findViewById(MResource.getViewIdByName(context, "iv"));
			iv.setImageResource(imgs[position % mViewLists.size()]);
			container.addView(v);
			return v;
		}
	}

}
