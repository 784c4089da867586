/*
 * Shows and edits the settings of one device network interface, the one whose token is "ra0". A
 * net_get reply fills seven row lists: a summary, the wifi client rows, dhcp or static IP rows,
 * dhcp or static DNS rows, and the dhcp server rows. Visibility rules then show only the lists
 * that fit the chosen wifi mode and IP/DNS modes. Row clicks open picker activities, and their
 * results update the mode and index fields that apply() turns into a net_set request. Replies come
 * back on the Handlers built in initHandler. After a successful client-mode set, a timer polls the
 * connection until it reports ok or ten polls pass.
 */
package com.fenletro.cloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivitySettingChange;
import com.fenletro.cloud.activity.McldActivitySettingWifiList;
import com.fenletro.cloud.adapter.WifiAdapter;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.McldWifiInfo;
import com.fenletro.cloud.bean.mcld.mcld_cls_dhcp_srv;
import com.fenletro.cloud.bean.mcld.mcld_cls_dns;
import com.fenletro.cloud.bean.mcld.mcld_cls_ip;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_cls_wifi;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles the apply button and the confirm-dialog callbacks itself. mSerialNumber and
 * isLocalDevOperation are public and are never assigned in this class, yet every net_get and
 * net_set built here reads them. They pick the target device and choose between
 * FragmentManageActivity's agent and the application's agent.
 */
public class WifiInfoFragment extends BaseFragment implements View.OnClickListener, OnConfirmDialogListener {
    private Button mButtonApply;
    private Handler mAgentNetGetHandler;
    private Handler mAgentNetSetHandler;
    private Handler mAgentWifiGetHandler;
    private Handler mDelayedHandler;
    private View baseView;
    private SwitcherButton mSwitcherButtonEnable;
    /**
     * Read only for the "client_ssid" key in the load handler; when that key holds a value it
     * replaces wifiString before the rows are built.
     */
    HashMap<String, String> jsonDataMap = new HashMap<String, String>();
    private McldListView listView, wifiListView, adhocListView, ipListView, staticIpListView, dnsListView,
            staticDnsListView;
    /**
     * Backing lists, each bound to one adapter in onCreateView. The load handler clears and
     * refills the same list objects, and refreshAllAdapter hands them back to their adapters, so
     * these references must not be replaced.
     */
    List<McldWifiInfo> infoList = new ArrayList<McldWifiInfo>();
    List<McldWifiInfo> wifiInfoList = new ArrayList<McldWifiInfo>();
    List<McldWifiInfo> ipInfoList = new ArrayList<McldWifiInfo>();
    List<McldWifiInfo> dnsInfoList = new ArrayList<McldWifiInfo>();
    List<McldWifiInfo> adhocInfoList = new ArrayList<McldWifiInfo>();
    List<McldWifiInfo> staticIpList = new ArrayList<McldWifiInfo>();
    List<McldWifiInfo> staticDnsList = new ArrayList<McldWifiInfo>();
    /**
     * Maps handed to the adapters alongside their lists; apply() reads them by key: wifiMap 1 is
     * the password, staticIpMap 1 to 3 are ip, gateway and mask, staticDnsMap 1 and 2 are primary
     * and secondary DNS, dhcpMap 1 to 3 are start, end and gateway.
     */
    HashMap<Integer, String> wifiMap = new HashMap<Integer, String>();
    HashMap<Integer, String> staticIpMap = new HashMap<Integer, String>();
    HashMap<Integer, String> staticDnsMap = new HashMap<Integer, String>();
    HashMap<Integer, String> dhcpMap = new HashMap<Integer, String>();
    /**
     * SSIDs from the latest net_get reply, or the list returned by the wifi picker, which replaces
     * this reference in onActivityResult.
     */
    List<String> wifiList = new ArrayList<String>();
    /**
     * Rebuilt on each successful load as "wificlient" then "adhoc"; modeIndex indexes it, and
     * apply() leaves the mode unset while it is empty.
     */
    List<String> modeList = new ArrayList<String>();
    /**
     * Choices handed to the IP and DNS pickers, and the list that ipModeIndex and dnsModeIndex
     * index in apply(); it is empty until a load succeeds.
     */
    List<String> changeList = new ArrayList<String>();
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and both IP
     * pickers share IP_MODE and both DNS pickers share DNS_MODE.
     */
    private static final int MODE_LIST = 11;
    private static final int WIFI_LIST = 12;
    private static final int IP_MODE = 13;
    private static final int DNS_MODE = 14;
    private WifiAdapter dnsAdapter;
    private WifiAdapter staticIpAdapter;
    private WifiAdapter staticDnsAdapter;
    private WifiAdapter wifiAdapter;
    private WifiAdapter adhocAdapter;
    private WifiAdapter ipAdapter;
    private WifiAdapter adapter;
    private TextView modeName, wifiName;
    /**
     * Set from indexOf in the load handler, so modeIndex and wifiIndex can be -1 when the reply's
     * mode or SSID is not in the list; apply() clamps modeIndex to 0, while wifiIndex goes to the
     * picker as is.
     */
    private int modeIndex, wifiIndex, ipModeIndex, dnsModeIndex;
    /**
     * Mode strings compared case-insensitively with "static" and "dhcp" by the visibility helpers
     * and by checkIpAddress.
     */
    private String ipMode, dnsMode;
    /**
     * Copy of network.enable from the last load; while it is 0 the switch listener updates isOpen
     * but changes no visibility.
     */
    private int mainEnabled;
    private String mWifiStatus;
    private RelativeLayout mRelativeLayout;
    private RelativeLayout mLayoutErrStatus;
    Timer mTimerStatusRefresh = new Timer();
    /**
     * SSID sent as use_wifi_ssid; it stays null until the wifi picker returns one or jsonDataMap
     * supplies "client_ssid".
     */
    private String wifiString = null;
    /**
     * Current wifi mode string; adhocOrwificlientHide chooses which lists to show from it, and the
     * set handler starts polling only when it is "wificlient".
     */
    private String modeString = null;
    /**
     * Switch state: true sends enable 1 with full settings after address checks, false sends
     * enable 0 only.
     */
    private Boolean isOpen = true;
    /**
     * Dialog ids passed to createConfirmDialog and handed back to positive().
     */
    private static final int DIALOG_ID_01 = 1;
    private static final int DIALOG_ID_02 = 2;
    /**
     * Number of connection polls issued since the last set; the timer task stops itself once it
     * reaches 10.
     */
    private int mTimerCount = 0;
    /**
     * apply() sets this so the next load shows the connecting text instead of the status the
     * device reports, and the load handler resets it after one use.
     */
    private int mIsApplyClicked = 0;// 0 is not click but 1 is click
    /**
     * Polling timer, created only by the set-reply handler and cancelled by the wifi-poll handler
     * on "ok", by the task after ten polls, by a new apply(), or in onDestroy.
     */
    private Timer timerCheckWifiConnection;
    public String mSerialNumber = null;
    public boolean isLocalDevOperation = false;

    /**
     * Calls setUserVisibleHint(true) after the normal save, so the fragment marks itself
     * user-visible whenever its state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
        setUserVisibleHint( true );
    }

    /**
     * Inflates the layout by resource name through MResource, binds each of the seven lists to its
     * adapter and backing list, and wires the row click listeners. No data is loaded here; rows
     * appear only after getNetworkInfo's reply, and initHandler runs last so the reply handlers
     * exist before any request can be made.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView( inflater, container, savedInstanceState );
        baseView = inflater.inflate( MResource.getLayoutIdByName( mActivity, "activity_wifi_info" ), container, false );

        mButtonApply = (Button) baseView.findViewById( MResource.getViewIdByName( mActivity, "button_apply" ) );
        mButtonApply.setOnClickListener( this );
        mRelativeLayout = (RelativeLayout) baseView.findViewById( MResource.getViewIdByName( mActivity, "include1" ) );
        mLayoutErrStatus =
                (RelativeLayout) baseView.findViewById( MResource.getViewIdByName( mActivity, "err_status" ) );
        mSwitcherButtonEnable =
                (SwitcherButton) baseView.findViewById( MResource.getViewIdByName( mActivity, "enable" ) );
        // Turning the switch off hides the lists that belong to the current mode; turning it on
        // reapplies the mode's visibility rules. When the last load reported enable 0, only isOpen
        // changes, so the lists stay hidden even though apply would then send enable 1.
        mSwitcherButtonEnable.setOnCheckChangeListener( new SwitcherButton.onCheckChangeListener() {

            @Override
            public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
                // Updated before the mainEnabled check so the apply button always sees the switch
                // position, even when no visibility changes.
                isOpen = isChecked;
                if (mainEnabled != 0) {
                    if (isChecked == false) {
                        if ("wificlient".equalsIgnoreCase( modeString )) {
                            listView.setVisibility( View.GONE );
                            wifiListView.setVisibility( View.GONE );
                            ipListView.setVisibility( View.GONE );
                            dnsListView.setVisibility( View.GONE );
                            staticIpListView.setVisibility( View.GONE );
                            staticDnsListView.setVisibility( View.GONE );
                        }
                        // In adhoc mode only the summary and dhcp server lists were shown, so
                        // those two are the ones hidden.
                        if ("adhoc".equalsIgnoreCase( modeString )) {
                            listView.setVisibility( View.GONE );
                            adhocListView.setVisibility( View.GONE );
                        }
                    } else {
                        adhocOrwificlientHide();
                    }
                }

            }
        } );
        listView = (McldListView) baseView.findViewById( MResource.getViewIdByName( mActivity, "wifi_listview" ) );
        adapter = new WifiAdapter( mActivity, infoList );
        listView.setAdapter( adapter );
        // Only the row tagged 5, the wifi mode row built by the load handler, opens the mode
        // picker. modeName keeps that row's value view so onActivityResult can relabel it when the
        // picker returns.
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                McldWifiInfo info = infoList.get( position );
                switch (info.getIsClick()) {
                case 5:
                    modeName = (TextView) view.findViewById( MResource.getViewIdByName( mActivity, "value" ) );
                    Intent intent = new Intent();
                    intent.putExtra( "index", modeIndex );
                    // The cast holds because modeList is created as an ArrayList and never
                    // reassigned.
                    intent.putStringArrayListExtra( "changeList", (ArrayList<String>) modeList );
                    intent.setClass( mActivity, McldActivitySettingChange.class );
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivityForResult( intent, MODE_LIST );
                    break;

                default:
                    break;
                }
            }

        } );
        wifiListView = (McldListView) baseView.findViewById( MResource.getViewIdByName( mActivity, "wifi_check" ) );
        wifiAdapter = new WifiAdapter( mActivity, wifiInfoList, wifiMap );
        wifiListView.setAdapter( wifiAdapter );
        // Only the row tagged 3, the SSID row, opens the wifi picker. The picker gets the current
        // index, the SSID list, the serial and the local flag; wifiName keeps the row's value view
        // for the result.
        wifiListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                McldWifiInfo wifiInfo = wifiInfoList.get( position );
                switch (wifiInfo.getIsClick()) {
                case 3:
                    wifiName = (TextView) view.findViewById( MResource.getViewIdByName( mActivity, "value" ) );
                    Intent intent = new Intent();
                    intent.putExtra( "index", wifiIndex );
                    // wifiList may already be the list the picker returned last time, since
                    // onActivityResult swaps in that list.
                    intent.putStringArrayListExtra( "wifiList", (ArrayList<String>) wifiList );
                    intent.putExtra( "SerialNumber", mSerialNumber);
                    intent.putExtra( "isLocalDevOperation", isLocalDevOperation);

                    intent.setClass( mActivity, McldActivitySettingWifiList.class );
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivityForResult( intent, WIFI_LIST );
                    break;
                default:
                    break;
                }
            }

        } );
        ipListView = (McldListView) baseView.findViewById( MResource.getViewIdByName( mActivity, "wifi_ip" ) );
        ipAdapter = new WifiAdapter( mActivity, ipInfoList );
        ipListView.setAdapter( ipAdapter );
        // The IP header row, tagged 1, opens the dhcp/static picker preselected at index 0; the
        // matching row in the static list passes 1. Both share IP_MODE, so one result path handles
        // either list.
        ipListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                McldWifiInfo ipInfo = ipInfoList.get( position );
                switch (ipInfo.getIsClick()) {
                case 1:
                    Intent intent = new Intent();
                    intent.putExtra( "index", 0 );
                    intent.putStringArrayListExtra( "changeList", (ArrayList<String>) changeList );
                    intent.setClass( mActivity, McldActivitySettingChange.class );
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivityForResult( intent, IP_MODE );

                    break;
                default:
                    break;
                }
            }

        } );
        staticIpListView = (McldListView) baseView.findViewById( MResource.getViewIdByName( mActivity, "static_ip" ) );
        staticIpAdapter = new WifiAdapter( mActivity, staticIpList, staticIpMap );
        staticIpListView.setAdapter( staticIpAdapter );
        staticIpListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                McldWifiInfo ipInfo = staticIpList.get( position );
                switch (ipInfo.getIsClick()) {
                case 1:
                    Intent intent = new Intent();
                    intent.putExtra( "index", 1 );
                    intent.putStringArrayListExtra( "changeList", (ArrayList<String>) changeList );
                    intent.setClass( mActivity, McldActivitySettingChange.class );
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivityForResult( intent, IP_MODE );

                    break;
                default:
                    break;
                }
            }

        } );
        dnsListView = (McldListView) baseView.findViewById( MResource.getViewIdByName( mActivity, "wifi_dns" ) );
        dnsAdapter = new WifiAdapter( mActivity, dnsInfoList );
        dnsListView.setAdapter( dnsAdapter );
        // The DNS header rows are tagged 2 and mirror the IP pickers: index 0 from the dhcp DNS
        // list, index 1 from the static DNS list, both under DNS_MODE.
        dnsListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                McldWifiInfo dnsInfo = dnsInfoList.get( position );
                switch (dnsInfo.getIsClick()) {
                case 2:
                    Intent intent = new Intent();
                    intent.putExtra( "index", 0 );
                    intent.putStringArrayListExtra( "changeList", (ArrayList<String>) changeList );
                    intent.setClass( mActivity, McldActivitySettingChange.class );
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivityForResult( intent, DNS_MODE );

                    break;
                default:
                    break;
                }
            }

        } );
        staticDnsListView = (McldListView) baseView.findViewById( MResource.getViewIdByName( mActivity, "static_dns" ) );
        staticDnsAdapter = new WifiAdapter( mActivity, staticDnsList, staticDnsMap );
        staticDnsListView.setAdapter( staticDnsAdapter );
        staticDnsListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                McldWifiInfo staicDnsInfo = staticDnsList.get( position );
                switch (staicDnsInfo.getIsClick()) {
                case 2:
                    Intent intent = new Intent();
                    intent.putExtra( "index", 1 );
                    intent.putStringArrayListExtra( "changeList", (ArrayList<String>) changeList );
                    intent.setClass( mActivity, McldActivitySettingChange.class );
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivityForResult( intent, DNS_MODE );

                    break;
                default:
                    break;
                }
            }

        } );
        // The dhcp server list gets no click listener; its editable values live in dhcpMap, which
        // apply() reads.
        adhocListView = (McldListView) baseView.findViewById( MResource.getViewIdByName( mActivity, "wifi_adhoc" ) );
        adhocAdapter = new WifiAdapter( mActivity, adhocInfoList, dhcpMap );
        adhocListView.setAdapter( adhocAdapter );

        // Must run before any request is sent, because each request carries one of the Handler
        // fields it creates.
        initHandler();
        return baseView;
    }

    /**
     * Lightweight poll used by the connection timer: the reply goes to mAgentWifiGetHandler, which
     * rebuilds the screen only once the status reads ok, instead of to the full-load handler.
     */
    private void getWifiConnectInfo() {

        mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
        ctx_net_get.sn = mSerialNumber;
        ctx_net_get.handler = mAgentWifiGetHandler;
        if (isLocalDevOperation) {
            // The shared agent's local flag is set before every local call, because the same agent
            // object serves the other requests too.
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.net_get( ctx_net_get );
        } else {
            mApp.mAgent.net_get( ctx_net_get );
        }

    }

    /**
     * With the switch on, static addresses are validated before the DIALOG_ID_01 confirmation;
     * with it off, no check runs, since apply then sends only enable 0. Either confirmation ends
     * in apply() through positive().
     */
    @Override
    public void onClick(View v) {
        if (v == mButtonApply) {
            if (isOpen == true) {
                if (checkIpAddress()) {
                    createConfirmDialog( DIALOG_ID_01,
                            getString( MResource.getStringIdByName( mActivity, "mcs_modify_network_prompt" ) ), this );
                } else {
                    showToast( getString( MResource.getStringIdByName( mActivity, "mcs_ip_format_incorrect" ) ) );
                }

            } else {
                createConfirmDialog( DIALOG_ID_02,
                        getString( MResource.getStringIdByName( mActivity, "mcs_wifi_disable_prompt" ) ), this );
            }

        }

    }

    /**
     * check the Ip addresss and the dns address is correctly
     * 
     * @return false if a static address is empty or not a valid IPv4 address
     */
    public boolean checkIpAddress() {
        boolean z = true;
        // Validation runs when either mode is static and checks all five addresses, so a static IP
        // with dhcp DNS still rejects a malformed DNS value held in staticDnsMap.
        if ("static".equalsIgnoreCase( ipMode ) || "static".equalsIgnoreCase( dnsMode )) {
            String ip = staticIpMap.get( 1 );
            String gw = staticIpMap.get( 2 );
            String mask = staticIpMap.get( 3 );
            String dns = staticDnsMap.get( 1 );
            String sparedns = staticDnsMap.get( 2 );
            // Null entries are skipped below, so a key missing from the maps passes, while an
            // empty string fails.
            String[] ips = {ip, gw, mask, dns, sparedns};
            String regex =
                    "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
            for (String ipAdd : ips) {
                if (ipAdd != null) {
                    if (ipAdd.equals( "" )) {
                        return  false;
                    }
                    boolean isIp = ipAdd.matches( regex );
                    if (isIp == false) {
                        return  false;
                    }
                }
            }
        }

        return z;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // Every branch reads data only when resultCode is RESULT_OK, so a cancelled picker leaves
        // all state unchanged.
        switch (requestCode) {
        case MODE_LIST:
            if (resultCode == Activity.RESULT_OK) {
                // modeName was captured when the mode row was clicked, so the label update below
                // relies on that click having started this request.
                modeString = data.getStringExtra( "checkMode" );
                modeIndex = data.getIntExtra( "index", 0 );
                // Visibility is recomputed for the new mode before the label changes; a mode other
                // than the two known ones leaves the label as it was.
                adhocOrwificlientHide();
                if ("adhoc".equalsIgnoreCase( modeString )) {
                    modeName.setText( getString( MResource.getStringIdByName( mActivity, "mcs_adhoc_mode" ) ) );
                }
                if ("wificlient".equalsIgnoreCase( modeString )) {
                    modeName.setText( getString( MResource.getStringIdByName( mActivity, "mcs_client_mode" ) ) );
                }
            }
            break;
        case WIFI_LIST:
            if (resultCode == Activity.RESULT_OK) {
                wifiString = data.getStringExtra( "checkWifi" );

                // The picker's list replaces the local one, so the next time the picker opens it
                // receives whatever the picker last returned.
                wifiList = data.getStringArrayListExtra( "wifiList" );
                wifiIndex = data.getIntExtra( "index", 0 );
                // A null SSID leaves the label unchanged, but wifiString is still overwritten with
                // null and apply() will send it.
                if (wifiString != null) {
                    wifiName.setText( wifiString );
                }
            }
            break;
        case IP_MODE:
            if (resultCode == Activity.RESULT_OK) {
                // ipModeIndex is what apply() later uses to index changeList, so the picker's
                // index must match changeList's order.
                ipMode = data.getStringExtra( "checkMode" );
                ipModeIndex = data.getIntExtra( "index", 0 );
                ipListViewIsHide();
            }
            break;
        case DNS_MODE:
            if (resultCode == Activity.RESULT_OK) {
                dnsMode = data.getStringExtra( "checkMode" );
                dnsModeIndex = data.getIntExtra( "index", 0 );
                dnsListViewIsHide();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Exactly one of the dhcp and static IP lists becomes visible; any other value, including
     * null, leaves both as they were.
     */
    private void ipListViewIsHide() {
        if ("static".equalsIgnoreCase( ipMode )) {
            ipListView.setVisibility( View.GONE );
            staticIpListView.setVisibility( View.VISIBLE );
        }
        if ("dhcp".equalsIgnoreCase( ipMode )) {
            ipListView.setVisibility( View.VISIBLE );
            staticIpListView.setVisibility( View.GONE );
        }

    }

    /**
     * Same rule for DNS: "static" shows the editable list, "dhcp" the read-only one, and any other
     * value changes nothing.
     */
    private void dnsListViewIsHide() {
        if ("static".equalsIgnoreCase( dnsMode )) {
            dnsListView.setVisibility( View.GONE );
            staticDnsListView.setVisibility( View.VISIBLE );
        }
        if ("dhcp".equalsIgnoreCase( dnsMode )) {
            dnsListView.setVisibility( View.VISIBLE );
            staticDnsListView.setVisibility( View.GONE );
        }
    }

    /**
     * "wificlient" shows the summary and wifi lists and delegates the IP/DNS choice; "adhoc" shows
     * the summary and dhcp server lists only. Any other value, such as "monitor" or null, changes
     * nothing here.
     */
    private void adhocOrwificlientHide() {
        if ("wificlient".equalsIgnoreCase( modeString )) {
            listView.setVisibility( View.VISIBLE );
            wifiListView.setVisibility( View.VISIBLE );
            adhocListView.setVisibility( View.GONE );
            ipListViewIsHide();
            dnsListViewIsHide();
        }
        if ("adhoc".equalsIgnoreCase( modeString )) {
            listView.setVisibility( View.VISIBLE );
            adhocListView.setVisibility( View.VISIBLE );
            wifiListView.setVisibility( View.GONE );
            ipListView.setVisibility( View.GONE );
            dnsListView.setVisibility( View.GONE );
            staticIpListView.setVisibility( View.GONE );
            staticDnsListView.setVisibility( View.GONE );
        }
        // Hides every list and the apply button; this is the one place the button is hidden, and
        // the load handler shows it again on its non-error path.
        if ("".equalsIgnoreCase( modeString )) {
            listView.setVisibility( View.GONE );
            adhocListView.setVisibility( View.GONE );
            wifiListView.setVisibility( View.GONE );
            ipListView.setVisibility( View.GONE );
            dnsListView.setVisibility( View.GONE );
            staticIpListView.setVisibility( View.GONE );
            staticDnsListView.setVisibility( View.GONE );
            mButtonApply.setVisibility( View.GONE );
        }
    }

    /**
     * Applies the same rounded drawable to every list after each successful load.
     */
    private void setAllListViewBackground() {
        listView.setBackgroundResource( MResource.getDrawableIdByName( mActivity, "listview_round" ) );
        wifiListView.setBackgroundResource( MResource.getDrawableIdByName( mActivity, "listview_round" ) );
        ipListView.setBackgroundResource( MResource.getDrawableIdByName( mActivity, "listview_round" ) );
        dnsListView.setBackgroundResource( MResource.getDrawableIdByName( mActivity, "listview_round" ) );
        adhocListView.setBackgroundResource( MResource.getDrawableIdByName( mActivity, "listview_round" ) );
        staticIpListView.setBackgroundResource( MResource.getDrawableIdByName( mActivity, "listview_round" ) );
        staticDnsListView.setBackgroundResource( MResource.getDrawableIdByName( mActivity, "listview_round" ) );
    }

    /**
     * Passes each adapter its own backing list again so the rows rebuilt by the load handler are
     * displayed.
     */
    private void refreshAllAdapter() {
        adapter.refreshList( infoList );
        wifiAdapter.refreshList( wifiInfoList );
        ipAdapter.refreshList( ipInfoList );
        dnsAdapter.refreshList( dnsInfoList );
        adhocAdapter.refreshList( adhocInfoList );
        staticIpAdapter.refreshList( staticIpList );
        staticDnsAdapter.refreshList( staticDnsList );
    }

    /**
     * Runs after refreshAllAdapter so each height is measured from the rows just loaded.
     */
    private void setAllListViewHeight() {
        setListViewHeightBasedOnChildren( listView );
        setListViewHeightBasedOnChildren( wifiListView );
        setListViewHeightBasedOnChildren( ipListView );
        setListViewHeightBasedOnChildren( dnsListView );
        setListViewHeightBasedOnChildren( adhocListView );
        setListViewHeightBasedOnChildren( staticIpListView );
        setListViewHeightBasedOnChildren( staticDnsListView );
    }

    /**
     * Full reload: the progress dialog opened here is dismissed by mAgentNetGetHandler on any
     * reply, success or error.
     */
    public void getNetworkInfo() {
        displayProgressDialog();
        mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
        ctx_net_get.sn = mSerialNumber;
        ctx_net_get.handler = mAgentNetGetHandler;
        if (isLocalDevOperation) {
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.net_get( ctx_net_get );
        } else {
            mApp.mAgent.net_get( ctx_net_get );
        }
        
     }

    /**
     * Clears the row lists only; modeList, changeList and wifiList are cleared by the load handler
     * when the reply arrives.
     */
    private void clearListView() {
        infoList.clear();
        wifiInfoList.clear();
        ipInfoList.clear();
        dnsInfoList.clear();
        staticIpList.clear();
        staticDnsList.clear();
        adhocInfoList.clear();
    }

    /**
     * Builds a net_set holding one network, token "ra0". The switch state decides whether the full
     * wifi, IP, DNS and dhcp server settings go along or only enable 0. The request goes through
     * the same agent choice as the loads, and its reply lands in mAgentNetSetHandler.
     */
    private void apply() {
        // Tells the next load to show the connecting status once.
        mIsApplyClicked = 1;
        mcld_ctx_net_set ctx_net_set = new mcld_ctx_net_set();
        ctx_net_set.sn = mSerialNumber;
        ctx_net_set.handler = mAgentNetSetHandler;

        mcld_cls_network network = new mcld_cls_network();
        network.token = "ra0";
        if (isOpen) {
            network.enable = 1;
            if (modeList.size() != 0) {
                // A modeIndex of -1, from a mode the load did not recognise, falls back to index
                // 0, so "wificlient" is sent.
                network.use_wifi_mode = modeList.get( modeIndex >= 0 ? modeIndex : 0 );
            }

            network.use_wifi_ssid = wifiString;
            // The password comes from wifiMap key 1, the map handed to the wifi adapter.
            network.use_wifi_passwd = wifiMap.get( 1 );

            mcld_cls_dns dns = new mcld_cls_dns();
            // changeList holds "dhcp" at 0 and "static" at 1. The selected indexes turn into these
            // strings. When no successful load has filled changeList, the modes are left unset.
            dns.mode = changeList.isEmpty() ? null : changeList.get( dnsModeIndex );
            dns.dns = staticDnsMap.get( 1 );
            dns.secondary_dns = staticDnsMap.get( 2 );

            mcld_cls_ip ip = new mcld_cls_ip();
            ip.mode = changeList.isEmpty() ? null : changeList.get( ipModeIndex );
            ip.ip = staticIpMap.get( 1 );
            ip.gateway = staticIpMap.get( 2 );
            ip.mask = staticIpMap.get( 3 );

            // Dhcp server fields are sent in both modes, taken from dhcpMap keys 1 to 3.
            mcld_cls_dhcp_srv dhcp_srv = new mcld_cls_dhcp_srv();
            dhcp_srv.start_ip = dhcpMap.get( 1 );
            dhcp_srv.end_ip = dhcpMap.get( 2 );
            dhcp_srv.gateway = dhcpMap.get( 3 );

            network.dhcp_srv_obj = dhcp_srv;
            network.ip_obj = ip;
            ctx_net_set.dns = dns;
        } else {
            // When disabled, no ip, dhcp or dns objects are attached; only the enable flag goes
            // out.
            network.enable = 0;
        }
        ctx_net_set.networks = new mcld_cls_network[1];
        ctx_net_set.networks[0] = network;

        if (isLocalDevOperation) {
            FragmentManageActivity.mAgent.mIsLocalDev = true;
            FragmentManageActivity.mAgent.net_set( ctx_net_set );
        } else {
            mApp.mAgent.net_set( ctx_net_set );
        }
        // Records the request and its id with the base fragment after it is sent.
        setCurrentRequest( ctx_net_set );
        setRequestId( ctx_net_set.getId() );
        // Stops any poll still running from an earlier apply and resets the count, so polling for
        // this request starts from zero when its reply creates a new timer.
        if(timerCheckWifiConnection != null){
            mTimerCount = 0;
            timerCheckWifiConnection.cancel();
            timerCheckWifiConnection = null;
        }
    }

    /**
     * Both confirmations open the progress dialog and call apply(); the switch state, not the
     * dialog id, decides what is sent.
     */
    @Override
    public void positive(int id) {
        switch (id) {
        case DIALOG_ID_01:
            displayProgressDialog();
            apply();
            break;
        case DIALOG_ID_02:
            displayProgressDialog();
            apply();
            break;
        }
    }

    @Override
    public void negative(int id) {

    }

    /**
     * Stops the polling timer so its task no longer posts messages to mDelayedHandler after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(timerCheckWifiConnection != null){
            mTimerCount = 0;
            timerCheckWifiConnection.cancel();
            timerCheckWifiConnection = null;
        }
    };

    /**
     * Creates the handlers for the network get/set replies and for polling the
     * wifi connection state after applying client mode settings.
     */
    private void initHandler() {
        // Full-load reply: clears every list first, then rebuilds all rows from the "ra0" network
        // on success. On an error result the lists stay empty and only a toast appears.
        mAgentNetGetHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();
                modeList.clear();
                changeList.clear();
                infoList.clear();
                wifiInfoList.clear();
                ipInfoList.clear();
                dnsInfoList.clear();
                adhocInfoList.clear();
                staticIpList.clear();
                staticDnsList.clear();
                wifiList.clear();

                mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
                // A non-null result is an error code that ErrorUtils turns into a message.
                if (ret_net_get.result != null) {
                    showToast( ErrorUtils.getError( mActivity, ret_net_get.result ) );
                } else {
                    mcld_cls_network network = null;
                    // The loop does not break, so the last network tagged "ra0" wins; with none,
                    // nothing below runs and the screen keeps its previous visibility.
                    for (int i = 0; i < ret_net_get.networks.length; i++) {
                        if (ret_net_get.networks[i].token.equals( "ra0" )) {
                            network = ret_net_get.networks[i];
                        }
                    }
                    if (network != null) {
                        if (network.wifi != null) {
                            for (mcld_cls_wifi wifi : network.wifi) {
                                wifiList.add( wifi.ssid );
                            }
                        }
                        // Fixed choice lists rebuilt on each load, in the order that modeIndex,
                        // ipModeIndex and dnsModeIndex rely on.
                        modeList.add( "wificlient" );
                        modeList.add( "adhoc" );
                        changeList.add( "dhcp" );
                        changeList.add( "static" );

                        // indexOf gives -1 for an SSID missing from the scan or a mode other than
                        // the two listed; "monitor", for example, yields modeIndex -1.
                        wifiIndex = wifiList.indexOf( network.use_wifi_ssid );
                        modeIndex = modeList.indexOf( network.net_info.mode );
                        if (jsonDataMap.get( "client_ssid" ) != null) {
                            wifiString = jsonDataMap.get( "client_ssid" );
                        }

                        // Summary row for the MAC; rows tagged 6 match no case in any click
                        // listener, so they do nothing when tapped.
                        McldWifiInfo info = new McldWifiInfo();
                        info.setKey( mActivity.getString( MResource.getStringIdByName( mActivity, "mcs_mac_address" ) ) );
                        info.setValue( network.net_info.mac );
                        info.setType( 1 );
                        info.setIsClick( 6 );
                        infoList.add( info );

                        info = new McldWifiInfo();
                        // The value is set only for the two known modes; any other mode leaves the
                        // row without a value.
                        info.setKey( mActivity.getString( MResource.getStringIdByName( mActivity, "mcs_wifi_mode" ) ) );
                        if ("wificlient".equalsIgnoreCase( network.net_info.mode )) {
                            info.setValue( mActivity.getString( MResource.getStringIdByName( mActivity,
                                    "mcs_client_mode" ) ) );
                        }
                        if ("adhoc".equalsIgnoreCase( network.net_info.mode )) {
                            info.setValue( mActivity.getString( MResource.getStringIdByName( mActivity, "mcs_adhoc_mode" ) ) );
                        }
                        info.setIsClick( 5 );
                        info.setType( 4 );
                        infoList.add( info );

                        info = new McldWifiInfo();
                        info.setKey( mActivity.getString( MResource.getStringIdByName( mActivity, "mcs_wifi_list" ) ) );
                        info.setValue( network.use_wifi_ssid );
                        // The text "null" as an SSID is shown as the not-selected string.
                        if(network.use_wifi_ssid.equalsIgnoreCase( "null" )){
                            info.setValue(mActivity.getString( MResource.getStringIdByName( mActivity, "mcs_not_select" ) ));
                        }else{
                            info.setValue(network.use_wifi_ssid);
                        }
                        info.setType(4);
                        info.setIsClick(3);
                        wifiInfoList.add(info);
                        
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_password")));
                        info.setValue(network.use_wifi_passwd);
                        info.setType(2);
                        info.setIsClick(6);
                        wifiInfoList.add(info);
                        
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_network_status")));
                        // "err" and "ok" map to their own strings; any other status, including
                        // null, reads as not connected.
                        if("err".equalsIgnoreCase(network.use_wifi_status)){
                            info.setValue(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_connect_fail")));
                        }else if("ok".equalsIgnoreCase(network.use_wifi_status)){
                            info.setValue(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_connection_successfully")));
                        }else {
                            info.setValue(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_not_connected")));
                        }
                        // The flag set by apply() overrides the status text on the first reload
                        // after a set, then is cleared.
                        if(mIsApplyClicked == 1){
                            mIsApplyClicked = 0;
                            info.setValue(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_connecting")));
                        }
                        info.setType(1);
                        info.setIsClick(6);
                        wifiInfoList.add(info);
                        // IP section: the row tagged 1 opens the picker, and the ip, gateway and
                        // mask rows follow.
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity, "mcs_ip")));
                        info.setType(4);
                        info.setValue(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_dhcp_ip")));
                        info.setIsClick(1);
                        ipInfoList.add(info);
                        
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_ip_address")));
                        info.setValue(network.ip_obj.ip);
                        info.setType(1);
                        info.setIsClick(6);
                        ipInfoList.add(info);
                        
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_gateway")));
                        info.setValue(network.ip_obj.gateway);
                        info.setType(1);
                        info.setIsClick(6);
                        ipInfoList.add(info);
                        
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_network_mask")));
                        info.setValue(network.ip_obj.mask);
                        info.setType(1);
                        info.setIsClick(6);
                        ipInfoList.add(info);
                        
                        // DNS section: the row tagged 2 opens the picker; primary and secondary
                        // come from the reply's top-level dns object, not from the network.
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_dns")));
                        info.setType(4);
                        info.setValue(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_dhcp_dns")));
                        info.setIsClick(2);
                        dnsInfoList.add(info);
                        
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_dns_prim")));
                        info.setValue(ret_net_get.dns.dns);
                        info.setType(1);
                        info.setIsClick(6);
                        dnsInfoList.add(info);
                        
                        info =new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_secondary_dns")));
                        info.setValue(ret_net_get.dns.secondary_dns);
                        info.setType(1);
                        info.setIsClick(6);
                        dnsInfoList.add(info);
                        
                        // Dhcp server section: an empty header row tagged 4, then start, end and
                        // gateway from the network's dhcp server object.
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_dhcp_server")));
                        info.setType(1);
                        info.setValue("");
                        info.setIsClick(4);
                        adhocInfoList.add(info);
                        
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity, "mcs_start_address")));
                        info.setValue(network.dhcp_srv_obj.start_ip);
                        info.setType(5);
                        info.setIsClick(6);
                        adhocInfoList.add(info);
                        
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity, "mcs_end_address")));
                        info.setValue(network.dhcp_srv_obj.end_ip);
                        info.setType(5);
                        info.setIsClick(6);
                        adhocInfoList.add(info);
                        
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_gateway")));
                        info.setValue(network.dhcp_srv_obj.gateway);
                        info.setType(5);
                        info.setIsClick(6);
                        adhocInfoList.add(info);
                        
                        // The static lists repeat the same reply values as the dhcp lists, with
                        // type 5 in place of 1 and a manual-setting header.
                        info = new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_ip_address")));
                        info.setType(4);
                        info.setValue(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_manually_set")));
                        info.setIsClick(1);
                        staticIpList.add(info);
                        
                        info=new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_ip_address")));
                        info.setValue(network.ip_obj.ip);
                        info.setType(5);
                        info.setIsClick(6);
                        staticIpList.add(info);
                        
                        info =new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_gateway")));
                        info.setValue(network.ip_obj.gateway);
                        info.setType(5);
                        info.setIsClick(6);
                        staticIpList.add(info);
                        
                        info=new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_network_mask")));
                        info.setValue(network.ip_obj.mask);
                        info.setType(5);
                        info.setIsClick(6);
                        staticIpList.add(info);
                        
                        info=new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_dns")));
                        info.setType(4);
                        info.setValue(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_manually_set")));
                        info.setIsClick(2);
                        staticDnsList.add(info);
                        
                        info=new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_dns_prim")));
                        info.setValue(ret_net_get.dns.dns);
                        info.setType(5);
                        info.setIsClick(6);
                        staticDnsList.add(info);
                        
                        info =new McldWifiInfo();
                        info.setKey(mActivity.getString(MResource.getStringIdByName(mActivity,"mcs_secondary_dns")));
                        info.setValue(ret_net_get.dns.secondary_dns);
                        info.setType(5);
                        info.setIsClick(6);
                        staticDnsList.add(info);
                        
                        // Mode state is copied after the rows are built. Unknown modes clamp to
                        // index 0: ipMode "static" gives 1, while null gives indexOf -1 and so 0,
                        // which apply() sends as "dhcp".
                        modeString = network.net_info.mode;
                        ipMode = network.ip_obj.mode;
                        dnsMode = ret_net_get.dns.mode;
                        ipModeIndex = Math.max( changeList.indexOf( ipMode ), 0 );
                        dnsModeIndex = Math.max( changeList.indexOf( dnsMode ), 0 );
                        mWifiStatus = network.net_info.status;
                        
                        // Mode visibility is applied first, and the status checks below may then
                        // hide more.
                        adhocOrwificlientHide();
                        mainEnabled = network.enable;
                        // A net_info.status of "err" turns isOpen off, hides every list and shows
                        // the error layout. This branch leaves the switch and the apply button
                        // untouched and skips the adapter refresh.
                        if(mWifiStatus != null && mWifiStatus.equalsIgnoreCase("err")){
                            isOpen = false;
                            listView.setVisibility(View.GONE);
                            adhocListView.setVisibility(View.GONE);
                            wifiListView.setVisibility(View.GONE);
                            ipListView.setVisibility(View.GONE);
                            dnsListView.setVisibility(View.GONE);
                            staticIpListView.setVisibility(View.GONE);
                            staticDnsListView.setVisibility(View.GONE);
                            mLayoutErrStatus.setVisibility(View.VISIBLE);
                        }else{
                            // A "monitor" mode or a disabled interface hides the dhcp server, IP
                            // and DNS lists. An enabled interface whose use_wifi_status is not
                            // "ok" hides the same lists. The summary and wifi lists keep whatever
                            // adhocOrwificlientHide set.
                            if (!"monitor".equalsIgnoreCase( modeString ) && mainEnabled != 0) {
                                if (network.use_wifi_status.equalsIgnoreCase( "ok" )) {
                                    
                                } else {
                                    adhocListView.setVisibility( View.GONE );
                                    ipListView.setVisibility( View.GONE );
                                    dnsListView.setVisibility( View.GONE );
                                    staticIpListView.setVisibility( View.GONE );
                                    staticDnsListView.setVisibility( View.GONE );
                                }
                            } else {
                                adhocListView.setVisibility( View.GONE );
                                ipListView.setVisibility( View.GONE );
                                dnsListView.setVisibility( View.GONE );
                                staticIpListView.setVisibility( View.GONE );
                                staticDnsListView.setVisibility( View.GONE );
                            }
                            // The switch follows the interface's enable flag.
                            isOpen = mainEnabled != 0;
                            mSwitcherButtonEnable.setChecked(isOpen);
                            mButtonApply.setVisibility(View.VISIBLE);
                            mRelativeLayout.setVisibility( View.VISIBLE );
                            // Order matters: the adapters get the new rows before the heights are
                            // measured.
                            refreshAllAdapter();
                            setAllListViewHeight();
                            setAllListViewBackground();
                        }
                    }
                }
            }
        };
        // Poll reply: refreshes the SSID list and status and ignores errors, so the next timer
        // tick simply polls again. On "ok" it stops the timer and does a full reload.
        mAgentWifiGetHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
                if (ret_net_get.result == null) {
                    mcld_cls_network network = null;
                    for (int i = 0; i < ret_net_get.networks.length; i++) {
                        if (ret_net_get.networks[i].token.equals( "ra0" )) {
                            network = ret_net_get.networks[i];
                        }
                    }
                    if (network != null) {
                        if (network.wifi != null) {
                            // The SSID list is replaced only when the reply has a wifi array, so a
                            // reply without one keeps the previous SSIDs.
                            wifiList.clear();
                            for (mcld_cls_wifi wifi : network.wifi) {
                                wifiList.add( wifi.ssid );
                            }
                        }
                        // The poll reads use_wifi_status, while the full load's error check reads
                        // net_info.status.
                        mWifiStatus = network.use_wifi_status;
                        if("ok".equalsIgnoreCase(mWifiStatus)){
                            mTimerCount = 0;
                            if(timerCheckWifiConnection != null){
                                timerCheckWifiConnection.cancel();
                                timerCheckWifiConnection = null;
                            }
                            clearListView();
                            getNetworkInfo();
                        }
                        
                    }
                }
            }

        };
        // Created with no looper argument, so it runs on the thread that called initHandler, the
        // one that ran onCreateView. Each timer tick is moved here before the poll is sent and
        // counted.
        mDelayedHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage( msg );
                getWifiConnectInfo();
                // The count rises after each poll is sent, so the tick that finds 10 stops the
                // timer; with ticks every 5 s, that is about 55 s after the set reply.
                mTimerCount++;
            }

        };

        // Set reply: dismisses the progress dialog and shows the error or a success message. On
        // success it reloads and, for an enabled client mode, starts polling the connection.
        mAgentNetSetHandler = new AgentHandler() {
            @Override
            public void handleMsg(Message msg) {
                
                dismissProgressDialog();
                mcld_ret_net_set ret_net_set = (mcld_ret_net_set) msg.obj;
                if (ret_net_set.result != null) {
                    showToast( ErrorUtils.getError( mActivity, ret_net_set.result ) );
                } else {
                    // Client mode with the switch on shows the connecting text, because the device
                    // may still be joining the network; other cases report plain success.
                    if(isOpen && "wificlient".equalsIgnoreCase(modeString)){
                        showToast( MResource.getStringValueByName( mActivity, "mcs_connecting" ) );
                    }else{
                    showToast( true, MResource.getStringValueByName( mActivity, "mcs_set_successfully" ) );
                    }
                    // Reload so the screen reflects what the device now holds; the first reload
                    // shows the connecting status because apply() set mIsApplyClicked.
                    clearListView();
                    getNetworkInfo();
                    // A daemon Timer is used so the polling thread does not keep the process alive
                    // on its own.
                    if(isOpen && "wificlient".equals(modeString)){
                    // poll the connection state every 5 seconds, at most 10 times
                    timerCheckWifiConnection = new Timer(true);
                    timerCheckWifiConnection.schedule(new TimerTask(){

                        @Override
                        public void run() {
                            // This runs on the timer thread; cancelling from inside its own task
                            // is allowed and ends all later ticks.
                            if(mTimerCount >= 10){
                                mTimerCount = 0;
                                if(timerCheckWifiConnection != null){
                                timerCheckWifiConnection.cancel();
                                timerCheckWifiConnection = null;
                                MLog.e( " timer end!" );
                                }
                            }else{
                                MLog.e( " timer run!" );
                                // The poll is posted to mDelayedHandler rather than sent here, so
                                // the request and the fragment state it touches stay on the
                                // handler's thread.
                                Message msgUpdateUI = Message.obtain();  
                                mDelayedHandler.sendMessage(msgUpdateUI);
                            }
                        }

                    }, 5000, 5000);
                }
                }
            }
        };
    }
}
