/*
 * Shows device information as a list of key/value text rows, one per McldActivityDevinfo.Data,
 * refilled through refreshList.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.cloud.activity.McldActivityDevinfo;
import com.fenletro.util.MResource;

import java.util.List;

public class DevinfoAdapter extends BaseAdapter {

    private Context context;
    private List<McldActivityDevinfo.Data> mDevList;

    public DevinfoAdapter(Context context, List<McldActivityDevinfo.Data> data) {
        this.context = context;
        this.mDevList = data;
    }

    /**
     * Replaces the backing list with the caller's list object and asks the view to redraw.
     */
    public void refreshList(List<McldActivityDevinfo.Data> list) {
        mDevList = list;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return mDevList.size();
    }

    public Object getItem(int position) {
        return mDevList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        McldActivityDevinfo.Data mData = mDevList.get(position);
        ViewHolder mViewHolder;

        // Child lookups happen only for fresh rows; recycled rows reuse the TextViews cached in
        // the holder tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflated with a null parent, so the XML root's layout attributes are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(
                    MResource.getLayoutIdByName(context, "listview_item_textview"), null);

            mViewHolder.mTextViewKey = (TextView) convertView.findViewById(MResource.getViewIdByName(context,
                    "textview_name"));
            mViewHolder.mTextViewValue = (TextView) convertView.findViewById(MResource.getViewIdByName(context,
                    "textview_value"));

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.mTextViewKey.setText(mData.getKey());

        mViewHolder.mTextViewValue.setText(mData.getValue());

        return convertView;
    }

    public class ViewHolder {
        public TextView mTextViewKey;
        public TextView mTextViewValue;
    }
}
