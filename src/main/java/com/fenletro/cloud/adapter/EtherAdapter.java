/*
 * Renders Ethernet settings as a list whose rows take one of three layouts, chosen by each
 * McldEtherInfo's type: plain key/value text, a key/value row that can colour a mode value, or an
 * editable field. Editable rows get an MTextWatcher over editTextMap, keyed by list position, and
 * that map also supplies the text shown whenever such a row is rebuilt.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.cloud.bean.McldEtherInfo;
import com.fenletro.cloud.custom.view.MTextWatcher;
import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.List;

public class EtherAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<McldEtherInfo> list;
    /**
     * Position-to-text map for editable rows; only the three-argument constructor sets it, and
     * type 5 rows need it non-null.
     */
    private HashMap<Integer, String> editTextMap;

    public EtherAdapter(Context context, List<McldEtherInfo> ethers) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = ethers;
    }

    public EtherAdapter(Context context, List<McldEtherInfo> ethers, HashMap<Integer, String> editTextMap) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = ethers;
        this.editTextMap = editTextMap;
    }

    public void refreshList(List<McldEtherInfo> ethers) {
        list = ethers;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh view on every call and ignores convertView, so rows of different layouts
     * never mix; a type other than 1, 4 or 5 returns convertView as passed in.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        McldEtherInfo etherInfo = list.get(position);

        switch (etherInfo.getType()) {

            case 1:
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_textview"),
                        null);
                TextView key_textview = (TextView) convertView.findViewById(MResource.getViewIdByName(context,
                        "textview_name"));
                TextView value_textview = (TextView) convertView.findViewById(MResource.getViewIdByName(context,
                        "textview_value"));
                key_textview.setText(etherInfo.getKey());
                value_textview.setText(etherInfo.getValue());
                break;

            case 4:
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_wifi"), null);
                TextView key = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "key"));
                TextView value = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "value"));
                key.setText(etherInfo.getKey());
                value.setText(etherInfo.getValue());
                // 值为手动设置或自动获取时使用模式颜色
                if (MResource.getStringValueByName(context, "mcs_manually_set").equals(etherInfo.getValue())
                        || MResource.getStringValueByName(context, "mcs_auto_obtain").equals(etherInfo.getValue())) {
                    // The value is compared with the two resource strings, so the colour follows
                    // the localized mode labels; any other value keeps the layout's colour.
                    value.setTextColor(context.getResources().getColor(
                            MResource.getColorIdByNamecolor(context, "mode")));
                }
                break;

            case 5:
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_edittext"),
                        null);
                TextView key_edittext_key = (TextView) convertView.findViewById(MResource.getViewIdByName(context,
                        "editText_key"));
                TextView value_edittext_value = (TextView) convertView.findViewById(MResource.getViewIdByName(context,
                        "editText"));
                key_edittext_key.setText(etherInfo.getKey());
                value_edittext_value.setText(etherInfo.getValue());
                // The watcher is attached before the map's text is applied below, so that setText
                // also reaches it.
                value_edittext_value.addTextChangedListener(new MTextWatcher(editTextMap, position));
                // Seeds the map with the list value only the first time a position is seen;
                // afterwards the map wins. For example, position 2 holding "v" shows "v" at first,
                // but once the map holds "w" for position 2 the row shows "w" while the list still
                // says "v".
                if (!editTextMap.containsKey(position)) {
                    editTextMap.put(position, etherInfo.getValue());
                }

                if (editTextMap.get(position) != null) {
                    value_edittext_value.setText(editTextMap.get(position));
                }
                break;
        }
        return convertView;
    }
}
