package com.fenletro.cloud.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersSimpleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The grids of the record and device lists. */
@RunWith(RobolectricTestRunner.class)
public class GroupedGridTest {

	/** Five items of two days: 0-2 on day 1, 3-4 on day 2. */
	static class Days extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
		final Activity activity;

		Days(Activity activity) {
			this.activity = activity;
		}

		public int getCount() {
			return 5;
		}

		public Object getItem(int position) {
			return "item" + position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(activity);
			view.setText("item" + position);
			return view;
		}

		public long getHeaderId(int position) {
			return position < 3 ? 1 : 2;
		}

		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(activity);
			view.setText("day" + getHeaderId(position));
			return view;
		}
	}

	@Test
	public void itemsStartARowUnderTheirDaysHeader() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StickyGridHeadersGridView grid = new StickyGridHeadersGridView(activity);
		grid.setNumColumns(2);
		grid.setAdapter(new Days(activity));

		// header, filler | 0, 1 | 2, filler | header, filler | 3, 4
		assertEquals(10, grid.getAdapter().getCount());
		int[] expected = { -1, -1, 0, 1, 2, -1, -1, -1, 3, 4 };
		for (int i = 0; i < expected.length; i++) {
			assertEquals("cell " + i, expected[i], grid.getAdapterPosition(i));
		}
		assertEquals("item2", grid.getAdapter().getItem(4));

		final int[] clicked = { -1 };
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		grid.performItemClick(null, 8, 8);
		assertEquals(3, clicked[0]);
	}

	@Test
	public void askingForARefreshCallsTheListenerOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshGridView pull = new PullToRefreshGridView(activity);
		final int[] refreshes = { 0 };
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		pull.setRefreshing();
		pull.setRefreshing();
		assertEquals(1, refreshes[0]);
		assertTrue(pull.isRefreshing());
		pull.onRefreshComplete();
		pull.setRefreshing();
		assertEquals(2, refreshes[0]);
	}
}
