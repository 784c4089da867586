/*
 * Shows alarm messages grouped by date as a list, where each row holds a grid of that date's
 * messages. The constructor and refresh copy the map's keys, in insertion order, into mListKey. A
 * row position therefore maps to a date key and then to that key's message list. Use refresh to
 * swap in a new map so the keys and the map stay in step. getView labels each row from its first
 * message's date and builds a new AdapterInfoGridView for the grid; only the first row gets the
 * unread count, so new messages are marked there.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.custom.view.GridViewHistory;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

public class AdapterInfoListView extends BaseAdapter
{
    private LayoutInflater layoutInflater;

    private Context mContext;

    /**
     * Keyed by a date string; LinkedHashMap keeps insertion order, and that order becomes the row
     * order.
     */
    private LinkedHashMap<String, List<McldAlarmMsg>> mMapMsgsByDate;

    /**
     * Maps a row position to a key of mMapMsgsByDate; rebuilt whenever a map is set.
     */
    private List<String> mListKey;

    /**
     * Number of unread messages; getView applies it only to row 0.
     */
    private int mUnReadCounts;

    public AdapterInfoListView(Context aContext,
            LinkedHashMap<String, List<McldAlarmMsg>> aMapMsgsByDate, int aUnReadCounts)
    {
        layoutInflater = LayoutInflater.from(aContext);
        mContext = aContext;
        mMapMsgsByDate = aMapMsgsByDate;
        mUnReadCounts = aUnReadCounts;
        mListKey = new ArrayList<String>();
        Iterator<String> iterator = mMapMsgsByDate.keySet().iterator();
        while (iterator.hasNext())
        {
            mListKey.add(iterator.next());
        }
    }

    /**
     * The argument is taken as seconds and multiplied by 1000 before formatting in UTC, e.g. 86400
     * gives 1970-01-02 followed by the day-of-week abbreviation for the default locale.
     */
    public static String msToDate(long miniSeconds)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd E");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(miniSeconds * 1000);
    }

    public void refresh(LinkedHashMap<String, List<McldAlarmMsg>> map, int unReadCounts)
    {
        mMapMsgsByDate = map;
        mUnReadCounts = unReadCounts;
        Iterator<String> iterator = mMapMsgsByDate.keySet().iterator();
        mListKey.clear();
        while (iterator.hasNext())
        {
            mListKey.add(iterator.next());
        }
        // Notifying only after the key list is rebuilt means getView never indexes keys left over
        // from the old map.
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return mMapMsgsByDate.size();
    }

    public Object getItem(int position)
    {
        return mMapMsgsByDate.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Finds this row's date key, then that date's messages; each list must hold at least one
        // message because the row label reads element 0.
        final List<McldAlarmMsg> listMsg = mMapMsgsByDate.get(mListKey.get(position));
        ViewHolder viewHolder;

        if (convertView == null)
        {
            convertView = layoutInflater.inflate(
                    MResource.getLayoutIdByName(mContext, "listview_item_history"), null);
            viewHolder = new ViewHolder();
            viewHolder.mTvMsgsDate = (TextView) convertView.findViewById(MResource
                    .getViewIdByName(mContext, "tv_history_date"));
            viewHolder.mGridVeiwMsgs = (GridViewHistory) convertView.findViewById(MResource
                    .getViewIdByName(mContext, "gridview_history"));
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getDate is parsed as a count of seconds, so a non-numeric string throws
        // NumberFormatException here.
        viewHolder.mTvMsgsDate.setText(msToDate(Long.parseLong(listMsg.get(0).getDate())));
        // A new grid adapter is built on every bind, so a recycled row never keeps the previous
        // date's grid data.
        AdapterInfoGridView gridViewAdapter = new AdapterInfoGridView(mContext, listMsg);
        viewHolder.mGridVeiwMsgs.setAdapter(gridViewAdapter);
        // Only the top row, which holds the first-inserted date, is given the unread count.
        if (position == 0 && mUnReadCounts > 0)
        {
            gridViewAdapter.refreshNewMsgs(listMsg, mUnReadCounts);
        }
        viewHolder.mGridVeiwMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                McldAlarmMsg object = (McldAlarmMsg) parent.getItemAtPosition(pos);
                if (object.getType().equals("record"))
                {
                }

            }
        });
        return convertView;
    }

    public class ViewHolder
    {
        TextView mTvMsgsDate;

        GridViewHistory mGridVeiwMsgs;

    }

    /**
     * ListView item监听事件接口
     */
    public interface OnListItemClickListener
    {
        public void onListItemClick(int position, String name);
    }
}
