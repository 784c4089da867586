package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose items are grouped by the header ids of a StickyGridHeadersSimpleAdapter: each
 * group starts on a new row under its header, which spans the grid, and the header of the group
 * at the top of the grid stays drawn there while its items scroll under it. Item listeners get
 * the adapter's own positions.
 */
public class StickyGridHeadersGridView extends GridView {
	/**
	 * Each entry of mCells is {kind, adapter position}; the position is -1 for a filler.
	 */
	static final int ITEM = 0;
	static final int HEADER = 1;
	static final int FILLER = 2;

	private StickyGridHeadersSimpleAdapter mDelegate;
	private Wrapper mWrapper;
	private View mSticky;
	/** Set by GridView's constructor from the layout, so it has no initializer. */
	private int mRequestedColumns;

	public StickyGridHeadersGridView(Context context) {
		super(context);
		// Header children are laid out wider than their one-column cell. Clipping would cut them
		// to the first column.
		setClipChildren(false);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapper != null) {
			// The old delegate must stop rebuilding a wrapper the grid no longer shows.
			mDelegate.unregisterDataSetObserver(mWrapper.mObserver);
		}
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			mDelegate = (StickyGridHeadersSimpleAdapter) adapter;
			mWrapper = new Wrapper();
			// The grid sees the wrapper's cells, and getAdapterPosition maps them back.
			super.setAdapter(mWrapper);
		} else {
			mDelegate = null;
			mWrapper = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// This is set after super, so rebuild below sees the new count. While GridView's
		// constructor runs, mWrapper is still null.
		mRequestedColumns = numColumns;
		if (mWrapper != null) {
			mWrapper.rebuild();
			mWrapper.notifyDataSetChanged();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto-fit columns the count is known only now.
		if (mWrapper != null && mRequestedColumns <= 0 && mWrapper.mColumns != Math.max(1, getNumColumns())) {
			mWrapper.rebuild();
			mWrapper.notifyDataSetChanged();
		}
	}

	/** The adapter's position shown at the grid's position, or -1 for a header or a filler. */
	public int getAdapterPosition(int gridPosition) {
		if (mWrapper == null) {
			return gridPosition;
		}
		// gridPosition must be below the wrapper's getCount().
		int[] cell = mWrapper.mCells.get(gridPosition);
		return cell[0] == ITEM ? cell[1] : -1;
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on headers and fillers are dropped and never reach the listener.
				int adapterPosition = getAdapterPosition(position);
				if (adapterPosition >= 0) {
					listener.onItemClick(parent, view, adapterPosition, id);
				}
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int adapterPosition = getAdapterPosition(position);
				return adapterPosition >= 0 && listener.onItemLongClick(parent, view, adapterPosition, id);
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mWrapper == null || getChildCount() == 0 || mWrapper.mCells.isEmpty()) {
			return;
		}
		int first = getFirstVisiblePosition();
		int header = first;
		// Walk back to the header of the group that holds the first visible cell. When there are
		// cells, cell 0 is always a header.
		while (header > 0 && mWrapper.mCells.get(header)[0] != HEADER) {
			header--;
		}
		// The group's header is itself the first row and fully in view, so it is drawn in place
		// and needs no sticky copy.
		if (header == first && getChildAt(0).getTop() >= 0) {
			return;
		}
		// mSticky is passed back as the convert view. The position is the group's first item.
		mSticky = mDelegate.getHeaderView(mWrapper.mCells.get(header)[1], mSticky, this);
		if (mSticky == null) {
			return;
		}
		// Measured at the full grid width, with the height it asks for.
		mSticky.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mSticky.layout(0, 0, getWidth(), mSticky.getMeasuredHeight());
		// The next group's header pushes this one up as it arrives.
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			int position = first + i;
			// The first visible cell may be the current header itself, so it is skipped.
			if (position != header && mWrapper.mCells.get(position)[0] == HEADER) {
				// Example: a 40 px sticky header with the next header at top 25 gives -15, so it
				// shifts up 15 px. At 60 it gives 0.
				top = Math.min(0, getChildAt(i).getTop() - mSticky.getMeasuredHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(0, top);
		mSticky.draw(canvas);
		canvas.restore();
	}

	/** A header cell: as wide as the grid, though the grid gives it one column. */
	class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			View child = getChildAt(0);
			// The child gets the grid's inner width, and it is laid out at that width from the
			// cell's left edge.
			int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
					- StickyGridHeadersGridView.this.getPaddingRight();
			int height = 0;
			if (child != null) {
				child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = child.getMeasuredHeight();
			}
			// The cell reports only its column's width to the grid; the child draws past it.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			View child = getChildAt(0);
			if (child != null) {
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	/**
	 * A filler cell: as high as its row's first cell, as the grid starts the next row below the
	 * row's last cell.
	 */
	class FillerCell extends View {
		View mRowFirst;

		FillerCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Height 0 when no row-first view is known yet.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRowFirst == null ? 0 : mRowFirst.getMeasuredHeight());
		}
	}

	/** The grid's cells: each group's header row, then its items, then fillers to end the row. */
	class Wrapper extends BaseAdapter {
		final List<int[]> mCells = new ArrayList<int[]>();
		int mColumns;
		/** The view last given for a row's first cell; the grid measures it before the row's next cell. */
		View mRowFirst;
		DataSetObserver mObserver;

		Wrapper() {
			mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					rebuild();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					rebuild();
					notifyDataSetInvalidated();
				}
			};
			mDelegate.registerDataSetObserver(mObserver);
			rebuild();
		}

		void rebuild() {
			mCells.clear();
			// At least 1, so the modulo in fillRow never divides by zero.
			int columns = mColumns = mRequestedColumns > 0 ? mRequestedColumns : Math.max(1, getNumColumns());
			for (int i = 0; i < mDelegate.getCount(); i++) {
				// A group starts where the header id changes. Equal ids that are not adjacent form
				// separate groups.
				if (i == 0 || mDelegate.getHeaderId(i) != mDelegate.getHeaderId(i - 1)) {
					// The previous group's last row is closed. The header then takes one cell, and
					// its row is padded. For 3 columns, items with ids a,a,b give H F F, a a F, H
					// F F, b F F.
					fillRow(columns);
					mCells.add(new int[] { HEADER, i });
					fillRow(columns);
				}
				mCells.add(new int[] { ITEM, i });
			}
			// The last row is padded to a full row as well.
			fillRow(columns);
		}

		private void fillRow(int columns) {
			while (mCells.size() % columns != 0) {
				mCells.add(new int[] { FILLER, -1 });
			}
		}

		@Override
		public int getCount() {
			return mCells.size();
		}

		@Override
		public Object getItem(int position) {
			int[] cell = mCells.get(position);
			return cell[0] == ITEM ? mDelegate.getItem(cell[1]) : null;
		}

		@Override
		public long getItemId(int position) {
			int[] cell = mCells.get(position);
			return cell[0] == ITEM ? mDelegate.getItemId(cell[1]) : -1;
		}

		@Override
		public int getViewTypeCount() {
			// Header cells use type delegate count, fillers use delegate count + 1.
			return mDelegate.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int[] cell = mCells.get(position);
			int types = mDelegate.getViewTypeCount();
			return cell[0] == ITEM ? mDelegate.getItemViewType(cell[1]) : cell[0] == HEADER ? types : types + 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Headers and fillers are not enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int[] cell = mCells.get(position);
			return cell[0] == ITEM && mDelegate.isEnabled(cell[1]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] cell = mCells.get(position);
			if (cell[0] == ITEM) {
				View item = mDelegate.getView(cell[1], convertView, parent);
				// The view in column 0 is kept so that the fillers in the same row take its
				// height.
				if (position % mColumns == 0) {
					mRowFirst = item;
				}
				return item;
			}
			if (cell[0] == FILLER) {
				FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(getContext());
				filler.mRowFirst = mRowFirst;
				return filler;
			}
			HeaderCell header = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
			View old = header.getChildCount() > 0 ? header.getChildAt(0) : null;
			View view = mDelegate.getHeaderView(cell[1], old, header);
			// A new view from the delegate replaces the old child; a reused one stays in place.
			if (view != old) {
				header.removeAllViews();
				if (view != null) {
					header.addView(view);
				}
			}
			// Headers always sit in column 0, so the fillers in their row match the header's
			// height.
			mRowFirst = header;
			return header;
		}
	}
}
