/*
 * Searches for accessories attached to one device and lets the user add one. Tapping the search
 * area toggles between starting a discover request and cancelling it. A successful discover reply
 * schedules a poll every 5 seconds and a stop request after 90 seconds on the shared Handler. Each
 * poll reply refills the app-wide mexdevslist with entries whose type matches the intent's type,
 * and hands that list to the grid adapter. recover() resets stop, isget and both runnables
 * together; every error path, the stop reply and the add button use it. Each request goes to the
 * local agent or the remote agent depending on isLocalDevOperation.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_discover;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.custom.view.gifView.GifView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class McldActivityExdevSearch extends McldActivity {
    private mcld_ctx_exdev_discover ctx_exdev_discover;
    private mcld_ctx_exdev_add ctx_exdev_add;
    private mcld_ctx_exdevs_get ctx_exdevs_get;
    private Context mContext;
    private List<mcld_exdev> exdevs;
    private GroupAdapter groupAdapter;
    private GridView mGridView;
    private String mSerialNumber;
    /**
     * Half the screen width in pixels, set in init() and used to size each grid cell.
     */
    private int mColumnWidth;
    private ImageButton btnsearch;
    private ImageButton button_help;
    private TextView textView;
    private Handler handler;
    private WebView webview;
    private int type;
    private GifView progress;
    /**
     * Accessory type codes compared with the intent's type in init() to choose the tip text and
     * animation; any other type shows neither.
     */
    private static int DoorType = 6;
    private static int Emergency_PushType = 5;
    public McldApp mApp = null;
    /**
     * Toggled on each tap of the search area: false means the next tap starts a search, true means
     * it cancels. recover() forces it back to false.
     */
    private Boolean stop = false;
    /**
     * Gate for the polling loop: exdevGetRunnable only sends a request while this is true, so
     * setting it false ends the loop even if a run is already queued.
     */
    private Boolean isget = true;
    private RelativeLayout search;
    private String exdevid;
    private TextView textViewtip;
    /**
     * Chooses mAgent_Local over mAgent for every request; read from the intent at the end of
     * init(), before any tap can send a request.
     */
    private Boolean isLocalDevOperation;

    /**
     * Converts dp to pixels, rounding to nearest: at density 2.0, 1 dp gives 1*2+0.5 = 2.5,
     * truncated to 2.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Receives each exdevs_get reply. A non-null result is an error: the UI is reset by hand and
     * isget is cleared, so the pending poll does nothing. Otherwise the list is rebuilt and the
     * next poll is scheduled, so polling continues until isget is cleared or the callbacks are
     * removed.
     */
    Handler mAgentExdevGetHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get) msg.obj;

            if (ret_exdevs_get.result != null) {
                btnsearch.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                textView.setText(getString(MResource.getStringIdByName(mContext, "mcs_search")));
                handler.removeCallbacks(stopDiscoverRunnable);
                showToast(ErrorUtils.getError(mContext, ret_exdevs_get.result));
                isget = false;
                stop = false;

            } else {
                // The shared list is rebuilt from scratch on each reply, keeping only accessories
                // whose type equals the one this screen was opened for.
                mApp.mexdevslist.clear();
                int counts;
                if (isLocalDevOperation) {
                    counts = mApp.mAgent_Local.mExDevs.get_exdev_counts();
                } else {
                    counts = mApp.mAgent.mExDevs.get_exdev_counts();
                }
                for (int i = 0; i < counts; i++) {
                    MLog.e("exdev", "type is " + type);
                    if (isLocalDevOperation) {
                        if (mApp.mAgent_Local.mExDevs.get_dev_by_index(i).type == type) {
                            mApp.mexdevslist.add(mApp.mAgent_Local.mExDevs.get_dev_by_index(i));
                        }
                    } else {
                        if (mApp.mAgent.mExDevs.get_dev_by_index(i).type == type) {
                            mApp.mexdevslist.add(mApp.mAgent.mExDevs.get_dev_by_index(i));
                        }
                    }
                }
                MLog.e("exdev", "counts is" + counts);
                // The adapter and grid are created on the first successful reply; later replies
                // only refresh the adapter.
                if (groupAdapter == null) {
                    groupAdapter = new GroupAdapter(McldActivityExdevSearch.this, mApp.mexdevslist);
                    mGridView = (GridView) findViewById(MResource.getViewIdByName(McldActivityExdevSearch.this, "search_exdevlist"));
                    mGridView.setAdapter(groupAdapter);
                    MLog.e("exdev", "groupAdapter.isEmpty():" + groupAdapter.isEmpty());
                }
                groupAdapter.refresh(mApp.mexdevslist);
                // Re-arms the 5 second poll; exdevGetRunnable checks isget before sending.
                handler.postDelayed(exdevGetRunnable, 5000);
            }

        }
    };
    Runnable exdevGetRunnable = new Runnable() {
        @Override
        public void run() {
            if (isget) {
                exdevGet();
            }
        }
    };
    /**
     * Receives the reply to stopDiscover(), which is sent 90 seconds after a successful discover.
     * It always empties the list and resets the UI; when the result is null it shows the connect
     * timeout message instead of an error.
     */
    Handler mAgentStopDiscoverHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_exdev_discover ret = (mcld_ret_exdev_discover) msg.obj;
            mApp.mexdevslist.clear();
            groupAdapter.refresh(mApp.mexdevslist);
            recover();
            MLog.e("exdev", "ret.result is" + ret.result);
            if (ret.result != null) {
                showToast(ErrorUtils.getError(mContext, ret.result));

            } else {

                showToast(MResource.getStringValueByName(mContext, "mcs_connect_timeout"));
                MLog.e("exdev", "discover");
            }
        }
    };
    Runnable stopDiscoverRunnable = new Runnable() {
        public void run() {
            stopDiscover();
        }
    };
    /**
     * Receives the discover-start reply. On success the search button is swapped for the progress
     * animation, and two timers start on the shared handler: the first poll after 5 seconds and
     * the stop request after 90 seconds, matching the 90000 timeout in exdevDiscover().
     */
    Handler mAgentExdevDiscoverHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_exdev_discover ret = (mcld_ret_exdev_discover) msg.obj;
            dismissProgressDialog();
            MLog.e("exdev", "ret.result is" + ret.result);
            if (ret.result != null) {
                recover();
                showToast(ErrorUtils.getError(mContext, ret.result));
            } else {

                btnsearch.setVisibility(View.GONE);
                textView.setText(getString(MResource.getStringIdByName(mContext, "mcs_stop_search")));
                progress.setVisibility(View.VISIBLE);
                handler.postDelayed(stopDiscoverRunnable, 90000);
                handler.postDelayed(exdevGetRunnable, 5000);
                MLog.e("exdev", "discover");
            }
        }
    };
    private GifView gifView;
    private Boolean runserver = false;
    /**
     * Receives the exdev_add reply; on success opens the add screen with the serial number, agent
     * choice, the id saved from the clicked item and the type.
     */
    Handler mAgentExdevAddHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_exdev_add ret = (mcld_ret_exdev_add) msg.obj;
            dismissProgressDialog();
            if (ret.result != null) {
                recover();
                showToast(ErrorUtils.getError(mContext, ret.result));
            } else {
                MLog.e("exdev", "add ");
                Intent intent = createIntent(McldActivityExdevAdd.class);
                intent.putExtra("SerialNumber", mSerialNumber);
                intent.putExtra("isLocalDevOperation",isLocalDevOperation);
                intent.putExtra("exdevid", exdevid);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(MResource.getLayoutIdByName(this, "activity_search_exdev"));
        mContext = this;
        mApp = (McldApp) mContext.getApplicationContext();
        setActivityTitle(getString(MResource.getStringIdByName(mContext, "mcs_add_accessory")));
        setActivityBackEvent();
        init();
    }

    /**
     * EventBus subscriber for the ExdevAddmmq tag, active between register in init() and
     * unregister in onDestroy(); it opens the add screen with only the serial number.
     */
    @Subscriber(tag = "ExdevAddmmq")
    private void ExdevAddmmqReturn(SubEvent subEvent) {
        dismissProgressDialog();
        Intent intent = createIntent(McldActivityExdevAdd.class);
        intent.putExtra("SerialNumber", mSerialNumber);
        startActivity(intent);
    }

    private void init() {
        // Defaults to -1 when the intent has no type; then neither tip branch below runs.
        type = getIntent().getIntExtra("type", -1);
        EventBus.getDefault().register(this);
        webview = (WebView) findViewById(MResource.getViewIdByName(this, "gif"));
        btnsearch = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_search"));
        textView = (TextView) findViewById(MResource.getViewIdByName(this, "text_search"));
        textViewtip = (TextView) findViewById(MResource.getViewIdByName(this, "text_tip"));
        progress = (GifView) findViewById(MResource.getViewIdByName(this, "progressBar"));

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Two columns per row: for example, a 1080 px wide display gives 540 px per column.
        mColumnWidth = wm.getDefaultDisplay().getWidth() / 2;
        MLog.e("exdev", "mColumnWidth is: " + mColumnWidth);

        if (type == DoorType) {
            textViewtip.setText(getString(MResource.getStringIdByName(mContext, "mcs_search_magnetic")));
            webview.loadDataWithBaseURL(null, "<center><img src='file:///android_asset/searchchange_door.gif' width=\"320\" height=\"170\"></center>", "text/html", "utf-8", null);
        } else if (type == Emergency_PushType) {
            webview.loadDataWithBaseURL(null, "<center><img src='file:///android_asset/searchchange_push.gif' width=\"320\" height=\"170\"></center>", "text/html", "utf-8", null);
        }


        search = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "search_layout"));

        // The click runs one branch and then flips stop, so stop is true while a search is running
        // and false after a cancel.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stop) {
                    // isget is set before the request so the poll queued by a successful discover
                    // reply will run.
                    isget = true;
                    displayLoadingDialog();
                    exdevDiscover();
                } else {
                    // Cancel: clearing isget and removing both runnables ends polling and the 90
                    // second stop timer; no stop request is sent to the device here.
                    isget = false;
                    if (groupAdapter != null) {
                        mApp.mexdevslist.clear();
                        groupAdapter.refresh(mApp.mexdevslist);
                    }
                    btnsearch.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    textView.setText(getString(MResource.getStringIdByName(mContext, "mcs_search")));
                    handler.removeCallbacks(stopDiscoverRunnable);
                    handler.removeCallbacks(exdevGetRunnable);
                }
                stop = !stop;
            }
        });

        isLocalDevOperation=getIntent().getBooleanExtra("isLocalDevOperation",false);
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        // Created last, but only the callbacks use it, and they run after a tap has sent a
        // request.
        handler = new Handler();

    }

    /**
     * Restores the idle state: search button and label come back, both timers are removed, polling
     * is disabled, and the next tap starts a new search.
     */
    private void recover() {
        btnsearch.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        textView.setText(getString(MResource.getStringIdByName(mContext, "mcs_search")));
        handler.removeCallbacks(stopDiscoverRunnable);
        handler.removeCallbacks(exdevGetRunnable);
        isget = false;
        stop = false;
    }

    /**
     * Grid adapter over the list built by clone(); refresh() replaces that list and redraws the
     * grid.
     */
    private class GroupAdapter extends BaseAdapter {
        protected LayoutInflater mInflater;
        private Context mContext;
        private List<String> list;
        private List<mcld_exdev> exdevs;
        private LinearLayout linearLayout;

        /**
         * For a non-empty list, returns a new list of new mcld_exdev objects holding only id and
         * model; an empty list is returned as the same object.
         */
        private List<mcld_exdev> clone(List<mcld_exdev> old) {
            MLog.e("exdev", "size is" + old.size());
            List<mcld_exdev> add = old;
            if (old.size() > 0) {
                add = new ArrayList<>();
                for (int i = 0; i < old.size(); i++) {
                    mcld_exdev exdev = new mcld_exdev();
                    exdev.id = old.get(i).id;
                    exdev.model = old.get(i).model;
                    add.add(exdev);
                }
            }
            return add;
        }

        public GroupAdapter(Context context, List<mcld_exdev> list) {
            this.exdevs = clone(list);
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return exdevs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        public void refresh(List<mcld_exdev> mArrayList) {
            this.exdevs = clone(mArrayList);
            MLog.e("exdev", "this.exdevs is :" + exdevs);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(MResource.getLayoutIdByName(mContext, "search_exdev_item"), null);
                holder.mImageView = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "exdevice"));
                holder.mTextViewTitle = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "exdevice_id"));
                holder.mAdd = (Button) convertView.findViewById(MResource.getViewIdByName(mContext, "add"));
                linearLayout = (LinearLayout) convertView.findViewById(MResource.getViewIdByName(mContext, "content"));

                ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                params.width = mColumnWidth - dip2px(mContext, 1);
                linearLayout.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTextViewTitle.setText(exdevs.get(position).id);

            // The listener is replaced on every bind so that it uses the current position after
            // view reuse.
            holder.mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx_exdev_add = new mcld_ctx_exdev_add();
                    ctx_exdev_add.sn = mSerialNumber;
                    ctx_exdev_add.handler = mAgentExdevAddHandler;
                    // 100 * 1000 = 100000, the timeout passed to the agent for the add request.
                    ctx_exdev_add.timeout = 100 * 1000;
                    ctx_exdev_add.interval = 40;

                    ctx_exdev_add.model = exdevs.get(position).model;
                    ctx_exdev_add.id = exdevs.get(position).id;
                    if (isLocalDevOperation) {
                        mApp.mAgent_Local.exdev_add(ctx_exdev_add);
                    } else {
                        mApp.mAgent.exdev_add(ctx_exdev_add);

                    }
                    // The id is kept so the add reply handler can pass it on; recover() then stops
                    // polling and the stop timer while the add request is pending.
                    exdevid = exdevs.get(position).id;
                    recover();
                    displayProgressDialog();
                }
            });


            return convertView;
        }

        public class ViewHolder {
            public ImageView mImageView;
            public TextView mTextViewTitle;
            public Button mAdd;

        }

    }

    /**
     * Sends the end-of-search request with flag 0 and a timeout of 100; the reply goes to
     * mAgentStopDiscoverHandler.
     */
    private void stopDiscover() {
        ctx_exdev_discover = new mcld_ctx_exdev_discover();
        ctx_exdev_discover.sn = mSerialNumber;
        ctx_exdev_discover.handler = mAgentStopDiscoverHandler;
        ctx_exdev_discover.flag = 0;
        ctx_exdev_discover.timeout = 100;
        if (isLocalDevOperation) {
            mApp.mAgent_Local.exdevs_discover(ctx_exdev_discover);
        } else {
            mApp.mAgent.exdevs_discover(ctx_exdev_discover);

        }
        // Registered as the current request along with its id, as every request method here does.
        setCurrentRequest(ctx_exdev_discover);
        setRequestId(ctx_exdev_discover.getId());
    }

    /**
     * Starts discovery with flag 1 and a 90000 timeout, the same span as the stop timer; the reply
     * goes to mAgentExdevDiscoverHandler.
     */
    private void exdevDiscover() {

        ctx_exdev_discover = new mcld_ctx_exdev_discover();
        ctx_exdev_discover.sn = mSerialNumber;
        ctx_exdev_discover.handler = mAgentExdevDiscoverHandler;
        ctx_exdev_discover.flag = 1;
        ctx_exdev_discover.timeout = 90000;
        if (isLocalDevOperation) {
            mApp.mAgent_Local.exdevs_discover(ctx_exdev_discover);
        } else {
            mApp.mAgent.exdevs_discover(ctx_exdev_discover);

        }
        setCurrentRequest(ctx_exdev_discover);
        setRequestId(ctx_exdev_discover.getId());
    }

    /**
     * Asks for up to 10 accessories from index 0 with flag 2. The reply handler then reads the
     * agent's mExDevs rather than the reply object.
     */
    private void exdevGet() {
        ctx_exdevs_get = new mcld_ctx_exdevs_get();
        ctx_exdevs_get.sn = mSerialNumber;
        ctx_exdevs_get.handler = mAgentExdevGetHandler;
        ctx_exdevs_get.flag = 2;
        ctx_exdevs_get.counts = 10;
        ctx_exdevs_get.start = 0;
        if (isLocalDevOperation) {
            mApp.mAgent_Local.exdevs_get(ctx_exdevs_get);
        } else {
            mApp.mAgent.exdevs_get(ctx_exdevs_get);
        }
        setCurrentRequest(ctx_exdevs_get);
        setRequestId(ctx_exdevs_get.getId());
    }

    /**
     * Empties the shared list and the grid whenever the screen resumes; polling is not restarted
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (groupAdapter != null) {
            mApp.mexdevslist.clear();
            groupAdapter.refresh(mApp.mexdevslist);
        }
    }

    @Override
    public void onDestroy() {
        // Removing both runnables keeps the polling loop and the stop timer from running after
        // destroy; unregister pairs with the register call in init().
        handler.removeCallbacks(stopDiscoverRunnable);
        handler.removeCallbacks(exdevGetRunnable);
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

}
