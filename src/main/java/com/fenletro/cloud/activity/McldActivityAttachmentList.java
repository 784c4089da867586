/*
 * Shows the accessories attached to one device as a three-column pull-to-refresh grid, fetched
 * from either the local agent or the cloud agent depending on the isLocalDevOperation extra. Each
 * onResume clears the app-wide mexdevslist, rebuilds the grid and sends an exdevs_get request.
 * mAgentExdevGetHandler then copies every entry the agent reports into that shared list and
 * refreshes GroupAdapter. The grid always has one cell more than the list: tapping that last cell
 * opens the type picker, and tapping an accessory opens either the motion detection screen or the
 * parameter screen.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.List;

public class McldActivityAttachmentList extends McldActivity {

    public McldApp mApp = null;
    private Context mContext;
    private String mSerialNumber;
    private ImageButton button_close;
    private GridView mGridView;
    private PullToRefreshGridView mPullRefreshGridView;
    private List<mcld_exdev> exdevs;
    /**
     * Type codes compared against mcld_exdev.type to choose each cell's title and icon, and which
     * screen a tap opens.
     */
    private static int MotionType = 1;
    private static int Emergency_PushType = 5;
    private static int DoorType = 6;
    /**
     * When true, the request shows a progress dialog and the handler dismisses it. A
     * pull-to-refresh sets it false so only the pull indicator shows, and onResume sets it back to
     * true.
     */
    private Boolean isdisplay = true;
    /**
     * Chooses which agent, mAgent_Local or mAgent, serves both the request and the count and index
     * reads in the handler.
     */
    private Boolean isLocalDevOperation;
    private GroupAdapter groupAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(MResource.getLayoutIdByName(this, "attachment_list"));
        setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_accessory")));
        mContext = this;
        mApp = (McldApp) mContext.getApplicationContext();
        // Both extras are forwarded unchanged to every screen opened from this grid.
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);

        setActivityBackEvent();// 设置返回事件
    }

    /**
     * Builds a fresh adapter over the shared mexdevslist and wires the grid. It runs on every
     * onResume, so the listeners and adapter are replaced each time the screen returns to the
     * front.
     */
    private void init() {
        groupAdapter = new GroupAdapter(this, mApp.mexdevslist);
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(MResource.getViewIdByName(mContext, "attachmentlist"));
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isdisplay = false;
                exdevGet();
            }
        });
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the extra trailing cell added by getCount;
                // for example, with 2 accessories, positions 0 and 1 are devices and position 2 is
                // the add cell.
                if (position == mApp.mexdevslist.size()) {
                    Intent mIntent = createIntent(McldActivityTypeSelect.class);
                    mIntent.putExtra("SerialNumber", mSerialNumber);
                    mIntent.putExtra("isLocalDevOperation", isLocalDevOperation);
                    startActivity(mIntent);
                } else {
                    // MotionType opens the motion detection screen, and every other type opens the
                    // parameter screen with that entry's fields.
                    if (mApp.mexdevslist.get(position).type == MotionType) {
                        Intent mIntent = createIntent(McldActivityManageMotionDetection.class);
                        mIntent.putExtra("exdev", true);
                        mIntent.putExtra("SerialNumber", mSerialNumber);
                        mIntent.putExtra("isLocalDevOperation", isLocalDevOperation);
                        startActivity(mIntent);
                    } else {

                        Intent mIntent = createIntent(McldActivityParameterSet.class);
                        mIntent.putExtra("SerialNumber", mSerialNumber);
                        mIntent.putExtra("isLocalDevOperation", isLocalDevOperation);
                        mIntent.putExtra("id", mApp.mexdevslist.get(position).id);
                        mIntent.putExtra("nick", mApp.mexdevslist.get(position).name);
                        mIntent.putExtra("type", mApp.mexdevslist.get(position).type);
                        mIntent.putExtra("rtime", mApp.mexdevslist.get(position).recordtime);
                        startActivity(mIntent);
                    }
                }
            }

        });
        mGridView.setAdapter(groupAdapter);
        button_close = (ImageButton) findViewById(MResource.getViewIdByName(this,
                "button_close"));

        // The close button is hidden, so its finish listener only matters if something makes the
        // button visible.
        button_close.setVisibility(View.GONE);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Runs with the response to exdevGet. The dialog is dismissed only when exdevGet showed it,
     * while the pull indicator is stopped in every case so it does not keep spinning after an
     * error.
     */
    Handler mAgentExdevGetHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get) msg.obj;
            if (isdisplay)
                dismissProgressDialog();
            mPullRefreshGridView.onRefreshComplete();
            if (ret_exdevs_get.result != null) {
                showToast(ErrorUtils.getError(mContext, ret_exdevs_get.result));
            } else {
                // Entries are not read from the response; the list is rebuilt from the agent's
                // mExDevs store. Clearing first keeps repeated refreshes from duplicating
                // accessories.
                mApp.mexdevslist.clear();
                int counts = 0;
                if (isLocalDevOperation) {
                    counts = mApp.mAgent_Local.mExDevs
                            .get_exdev_counts();
                } else {
                    counts = mApp.mAgent.mExDevs
                            .get_exdev_counts();
                }
                MLog.e("exdev", "counts is" + counts);
                // With zero accessories the adapter still refreshes, so the grid shrinks to just
                // the add cell.
                if (counts == 0) {
                    if (mApp != null && groupAdapter != null) {
                        groupAdapter.refresh(mApp.mexdevslist);
                    }
                } else {
                    for (int i = 0; i < counts; i++) {
                        if (isLocalDevOperation) {
                            mApp.mexdevslist.add(mApp.mAgent_Local.mExDevs
                                    .get_dev_by_index(i));
                        } else {
                            mApp.mexdevslist.add(mApp.mAgent.mExDevs
                                    .get_dev_by_index(i));
                        }
                    }
                    if (mApp != null) {
                        // Rebuilds the grid if the adapter is missing, so the refresh below has an
                        // adapter to call.
                        if (groupAdapter == null) {
                            MLog.e("exdev", "null");
                            init();
                        }
                        groupAdapter.refresh(mApp.mexdevslist);
                    }
                }

            }
        }
    };

    /**
     * Requests accessories for mSerialNumber starting at index 0 with a count of 10, then
     * registers the context through setCurrentRequest and setRequestId. The reply arrives on
     * mAgentExdevGetHandler.
     */
    private void exdevGet() {
        if (isdisplay)
            displayProgressDialog();
        mcld_ctx_exdevs_get ctx_exdevs_get = new mcld_ctx_exdevs_get();
        ctx_exdevs_get.sn = mSerialNumber;
        ctx_exdevs_get.handler = mAgentExdevGetHandler;
        ctx_exdevs_get.flag = 1;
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
     * Grid adapter over mcld_exdev entries that appends one add-accessory cell after them. refresh
     * swaps in a new list and redraws.
     */
    private class GroupAdapter extends BaseAdapter {
        private int mColumnWidth;
        protected LayoutInflater mInflater;
        private List<mcld_exdev> exdevs;
        private Context mContext;
        private List<String> list;
        private LinearLayout linearLayout;

        public GroupAdapter(Context context, List<mcld_exdev> exdevs) {
            this.exdevs = exdevs;
            mContext = context;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // Each cell takes a third of the display width; for example, a 1080 px wide display
            // gives 360 px.
            mColumnWidth = wm.getDefaultDisplay().getWidth() / 3; // 动态计算每个item的宽度
            MLog.e("exdev", "mColumnWidth is: " + mColumnWidth);
            mInflater = LayoutInflater.from(context);
        }

        public void refresh(List<mcld_exdev> mArrayList) {
            this.exdevs = mArrayList;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // one extra cell for the "add accessory" entry
            return exdevs.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(MResource.getLayoutIdByName(mContext, "attachment_grid_item"), null);
                mViewHolder.mImageView = (ImageView) convertView
                        .findViewById(MResource.getViewIdByName(mContext, "group_image"));
                mViewHolder.mTextViewTitle = (TextView) convertView
                        .findViewById(MResource.getViewIdByName(mContext, "group_title"));
                mViewHolder.mTextViewNick = (TextView) convertView
                        .findViewById(MResource.getViewIdByName(mContext, "nick"));
                mViewHolder.mRightline = (View) convertView
                        .findViewById(MResource.getViewIdByName(mContext, "rightline"));
                mViewHolder.mTopline = (View) convertView
                        .findViewById(MResource.getViewIdByName(mContext, "topline"));
                linearLayout = (LinearLayout) convertView.findViewById(MResource
                        .getViewIdByName(mContext, "content"));
                ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                // Leaves 1 dp beside the content; for example, at density 3 dip2px returns 3, so
                // the content is 357 px wide in a 360 px column.
                params.width = mColumnWidth - dip2px(mContext, 1); // 重新设置linearLayoutforgroup的宽度
                linearLayout.setLayoutParams(params);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Positions 0 to 2 form the first row of three, so only those cells keep their top
            // line.
            if (position > 2) {
                mViewHolder.mTopline.setVisibility(View.GONE);
            }

            if (position == exdevs.size()) {
                mViewHolder.mTextViewTitle.setText(getString(MResource.getStringIdByName(mContext, "mcs_add_accessory")));
                mViewHolder.mTextViewNick.setText("");
                mViewHolder.mImageView.setBackgroundResource(MResource
                        .getDrawableIdByName(mContext, "add_attachment"));
            } else {
                MLog.e("exdev", "name is : " + exdevs.get(position).name);
                // When the name is null or empty, the accessory id is shown as the nickname
                // instead.
                if (exdevs.get(position).name == null
                        || exdevs.get(position).name.equals("")) {
                    MLog.e("exdev", "null");
                    mViewHolder.mTextViewNick.setText(exdevs.get(position).id);
                } else {
                    mViewHolder.mTextViewNick.setText(exdevs.get(position).name);
                }
                if (exdevs.get(position).type == DoorType) {
                    mViewHolder.mTextViewTitle.setText(getString(MResource.getStringIdByName(mContext, "mcs_magnetic")));
                    mViewHolder.mImageView.setBackgroundResource(MResource
                            .getDrawableIdByName(mContext, "door"));
                } else if (exdevs.get(position).type == Emergency_PushType) {
                    mViewHolder.mTextViewTitle.setText(getString(MResource.getStringIdByName(mContext, "mcs_sos")));
                    mViewHolder.mImageView.setBackgroundResource(MResource.getDrawableIdByName(mContext,
                            "emergency_push"));
                }
                else if (exdevs.get(position).type == MotionType) {
                    mViewHolder.mTextViewTitle.setText(getString(MResource.getStringIdByName(mContext,
                            "mcs_motion_detection")));
                    mViewHolder.mImageView.setBackgroundResource(MResource.getDrawableIdByName(mContext,
                            "scene_move"));
                    // Motion entries show only the title, so the nickname is cleared.
                    mViewHolder.mTextViewNick.setText("");
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView mImageView;
            public TextView mTextViewTitle;
            public TextView mTextViewNick;
            public View mRightline;
            public View mTopline;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isdisplay = true;
        // Clearing before init means the grid first shows only the add cell until the handler
        // fills the list.
        mApp.mexdevslist.clear();
        init();
        exdevGet();
        MLog.e("exdev", "onresume");
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole number by adding 0.5 before truncation;
     * for example, 1 dp at density 1.5 gives (int)(1.5 + 0.5) = 2.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
