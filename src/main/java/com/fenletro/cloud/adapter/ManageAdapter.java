/*
 * Shows McldInfoCb rows, each inflated from listview_item_manage with only its name filled in. The
 * constructor keeps the caller's list itself, not a copy, so the caller's later changes are what
 * the rows show. The list must not be null, since getCount calls size on it.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.cloud.bean.McldInfoCb;
import com.fenletro.util.MResource;

import java.util.List;

/**
 * The rows of the device settings screen: one name a row, in the order they were added.
 */
public class ManageAdapter extends BaseAdapter {
    private Context context;
    private List<McldInfoCb> mList;

    public ManageAdapter(Context context, List<McldInfoCb> list) {
        this.context = context;
        this.mList = list;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so an id names a different row once the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its name is set again, so any other view state
        // in it carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    MResource.getLayoutIdByName(context, "listview_item_manage"), null);
        }
        ((TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_name")))
                .setText(mList.get(position).getmName());
        return convertView;
    }
}
