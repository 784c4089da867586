/*
 * Reads the "eth0" network settings of one device, picked by mSerialNumber, through an agent's
 * net_get call and turns the reply into five row lists: status, DHCP IP, static IP, DHCP DNS and
 * static DNS, of which at most one IP list and one DNS list are visible at a time. Tapping a
 * list's mode row opens McldActivitySettingChange, and the mode it returns swaps which list of
 * that pair is shown. The enable switch, the current modes and the static values in staticIpMap
 * and staticDnsMap are packed by sumbit into a net_set request once the apply button and a confirm
 * dialog have been passed. Both replies arrive on Handlers built in initHandler, so initHandler
 * must run before the first getEtherinfo, and a successful set reloads the settings while the
 * switch is on.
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

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityNetworkTab;
import com.fenletro.cloud.activity.McldActivitySettingChange;
import com.fenletro.cloud.adapter.EtherAdapter;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.McldEtherInfo;
import com.fenletro.cloud.bean.mcld.mcld_cls_dns;
import com.fenletro.cloud.bean.mcld.mcld_cls_ip;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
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

public class EtherInfoFragment extends BaseFragment implements View.OnClickListener,SwitcherButton.onCheckChangeListener,OnConfirmDialogListener{
	/**
	 * Dialog id given to createConfirmDialog and matched in positive; it is the one id that leads
	 * to sumbit.
	 */
	private final static int DIALOG_ID = 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to decide whether the
	 * returned mode applies to the IP pair or to the DNS pair of lists.
	 */
	private final static int SETTINGS_IP=1;
	private final static int SETTINGS_DNS=2;
	private View BaseView;
	private Button mButtonApply;
	private SwitcherButton mSwitcherButtonEnable;
	private RelativeLayout mRelativeLayout;
	private McldListView listView;
	private EtherAdapter etherAdapter;
	private McldListView ipListView;
	private EtherAdapter ipAdapter;
	private McldListView dnsListView;
	private EtherAdapter dnsAdapter;
	private McldListView staticIpListView;
	private EtherAdapter staticIpAdapter;
	private McldListView staticDnsListView;
	private EtherAdapter staticDnsAdapter;
	/**
	 * Row lists behind the five adapters; the read handler clears and refills every one of them,
	 * and refreshAllAdapter then hands them to the adapters.
	 */
	List<McldEtherInfo> etherInfoList=new ArrayList<McldEtherInfo>();
	List<McldEtherInfo> ipList=new ArrayList<McldEtherInfo>();
	List<McldEtherInfo> dnsList=new ArrayList<McldEtherInfo>();
	List<McldEtherInfo> staticIpList=new ArrayList<McldEtherInfo>();
	List<McldEtherInfo> staticDnsList=new ArrayList<McldEtherInfo>();
	HashMap<String,String> jsonDataMap=new HashMap<String,String>();
	/**
	 * Given only to the static IP adapter; this fragment reads key 1 as IP address, 2 as gateway
	 * and 3 as mask, and in staticDnsMap key 1 as primary and 2 as secondary DNS, both in
	 * checkIpAddress and in sumbit.
	 */
	HashMap<Integer,String> staticIpMap=new HashMap<Integer,String>();
	HashMap<Integer,String> staticDnsMap=new HashMap<Integer,String>();
	/**
	 * Choices for the mode screen, refilled as "dhcp" then "static" on each successful read; the
	 * "index" extra sent with it is 0 from the DHCP lists and 1 from the static lists.
	 */
	List<String> changeList=new ArrayList<String>();
	private Handler mAgentEtherHandler;
	private Handler mAgentSetEtherHandler;
	/**
	 * Latest net_get reply; OnChanged reads its DNS and IP modes when the switch is turned back
	 * on.
	 */
	mcld_ret_net_get ret_net_gets;
	McldActivityNetworkTab activity;
	/**
	 * Switch state: true makes sumbit send enable 1 with IP and DNS settings and makes the apply
	 * button validate addresses first; false sends enable 0 without either.
	 */
	private Boolean isOpen=true;
	private final static int IP_MODE = 1;
	private final static int DNS_MODE = 2;
	/**
	 * Mode strings set to "dhcp" or "static" from the reply and overwritten by the mode screen's
	 * "checkMode" result; checkIpAddress and sumbit read them.
	 */
	private String mIpMode;
	private String mDnsMode;
	/**
	 * Enable value reported for networks[0]; while it is 0, OnChanged only records the switch
	 * state and every list stays hidden.
	 */
	private int mainEnabled;
	/**
	 * Chooses the agent: true sends requests through FragmentManageActivity.mAgent, false through
	 * mApp.mAgent.
	 */
	public String mSerialNumber = null;
	public boolean isLocalDevOperation = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Layout, view, drawable and string ids are all looked up by name through MResource rather
		// than through generated constants.
		BaseView=inflater.inflate(MResource.getLayoutIdByName(mActivity, "activity_ethernet"),container,false);

		mButtonApply = (Button) BaseView.findViewById(MResource.getViewIdByName(mActivity, "button_apply"));
		mButtonApply.setOnClickListener(this);

		mSwitcherButtonEnable = (SwitcherButton) BaseView.findViewById(MResource.getViewIdByName(mActivity, "enable"));
		mSwitcherButtonEnable.setOnCheckChangeListener(this);

		mRelativeLayout = (RelativeLayout)BaseView.findViewById(MResource.getViewIdByName(mActivity, "include1"));

		listView=(McldListView)BaseView.findViewById(MResource.getViewIdByName(mActivity, "ether_listview"));
		etherAdapter=new EtherAdapter(mActivity, etherInfoList);
		listView.setAdapter(etherAdapter);

		ipListView=(McldListView)BaseView.findViewById(MResource.getViewIdByName(mActivity, "ether_listview_ip"));
		ipAdapter=new EtherAdapter(mActivity, ipList);
		ipListView.setAdapter(ipAdapter);

		dnsListView=(McldListView)BaseView.findViewById(MResource.getViewIdByName(mActivity, "ether_listview_dns"));
		dnsAdapter=new EtherAdapter(mActivity, dnsList);
		dnsListView.setAdapter(dnsAdapter);

		staticIpListView=(McldListView)BaseView.findViewById(MResource.getViewIdByName(mActivity, "static_ip"));
		// The static adapters also receive the value maps that sumbit and checkIpAddress later
		// read; the DHCP adapters get their lists only.
		staticIpAdapter=new EtherAdapter(mActivity, staticIpList,staticIpMap);
		staticIpListView.setAdapter(staticIpAdapter);

		staticDnsListView=(McldListView)BaseView.findViewById(MResource.getViewIdByName(mActivity, "static_dns"));
		staticDnsAdapter=new EtherAdapter(mActivity, staticDnsList,staticDnsMap);
		staticDnsListView.setAdapter(staticDnsAdapter);

		// Only the mode row, built with isclick 1, opens the mode screen; the address rows carry
		// isclick 6 and ignore taps.
		ipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				McldEtherInfo ipInfo= ipList.get(position);
				switch (ipInfo.getIsclick()) {
				case 1:
					Intent intent=new Intent();
					intent.putExtra("index",0);
					intent.putStringArrayListExtra("changeList",(ArrayList<String>)changeList);
					intent.setClass(mActivity, McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, SETTINGS_IP);
					break;

				default:
					break;
				}
			}
		});

		// Same as the DHCP IP list, but the DNS mode row has isclick 2 and the result comes back
		// under SETTINGS_DNS.
		dnsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				McldEtherInfo dnsInfo=dnsList.get(position);
				switch (dnsInfo.getIsclick()) {
				case 2:
					Intent intent=new Intent();
					intent.putExtra("index",0);
					intent.putStringArrayListExtra("changeList",(ArrayList<String>)changeList);
					intent.setClass(mActivity, McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, SETTINGS_DNS);
					break;

				default:
					break;
				}
			}
		});

		// Static counterpart of the IP listener: index 1 instead of 0, yet the same request code,
		// so its result lands in the same branch of onActivityResult.
		staticIpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				McldEtherInfo staticIpInfo= (McldEtherInfo) staticIpList.get(position);
				switch (staticIpInfo.getIsclick()) {
				case 1:
					Intent intent=new Intent();
					intent.putExtra("index",1);
					intent.putStringArrayListExtra("changeList",(ArrayList<String>)changeList);
					intent.setClass(mActivity, McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, SETTINGS_IP);
					break;

				default:
					break;
				}
			}
		});

		staticDnsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				McldEtherInfo dnsInfo =staticDnsList.get(position);
				switch (dnsInfo.getIsclick()) {
				case 2:
					Intent intent=new Intent();
					intent.putExtra("index",1);
					intent.putStringArrayListExtra("changeList",(ArrayList<String>)changeList);
					intent.setClass(mActivity, McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, SETTINGS_DNS);
					break;

				default:
					break;
				}
			}
		});

		// initHandler has to come before getEtherinfo, because the request captures
		// mAgentEtherHandler and would otherwise carry null; the cast requires the host activity
		// to be a McldActivityNetworkTab.
		activity = (McldActivityNetworkTab) mActivity;
		initHandler();
		getEtherinfo();
		return BaseView;
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Shows a progress dialog that the reply handler dismisses, then requests the settings of
	 * token "eth0"; the reply goes to mAgentEtherHandler, which rebuilds all lists.
	 */
	public void getEtherinfo(){
		displayProgressDialog();
		mcld_ctx_net_get ctx_net_get=new mcld_ctx_net_get();
		ctx_net_get.sn=mSerialNumber;		
		ctx_net_get.tokens="eth0";
		ctx_net_get.handler=mAgentEtherHandler;
		if(isLocalDevOperation){
			FragmentManageActivity.mAgent.net_get(ctx_net_get);
		}else{
			mApp.mAgent.net_get(ctx_net_get);
		}
	}

	private void refreshAllAdapter(){
		etherAdapter.refreshList(etherInfoList);
		ipAdapter.refreshList(ipList);
		dnsAdapter.refreshList(dnsList);
		staticIpAdapter.refreshList(staticIpList);
		staticDnsAdapter.refreshList(staticDnsList);
	}

	/**
	 * Called by the read handler after refreshAllAdapter, so each list is sized from its new rows.
	 */
	private void setAllListViewHeight(){
		setListViewHeightBasedOnChildren(listView);
		setListViewHeightBasedOnChildren(ipListView);
		setListViewHeightBasedOnChildren(dnsListView);
		setListViewHeightBasedOnChildren(staticIpListView);
		setListViewHeightBasedOnChildren(staticDnsListView );
	}

	private void setAllListViewBackground(){
		listView.setBackgroundResource(MResource.getDrawableIdByName(mActivity, "listview_round"));
		ipListView.setBackgroundResource(MResource.getDrawableIdByName(mActivity, "listview_round"));
		dnsListView.setBackgroundResource(MResource.getDrawableIdByName(mActivity, "listview_round"));
		staticIpListView.setBackgroundResource(MResource.getDrawableIdByName(mActivity, "listview_round"));
		staticDnsListView.setBackgroundResource(MResource.getDrawableIdByName(mActivity, "listview_round"));
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		isOpen=isChecked;
		if(mainEnabled != 0){
			if(isChecked != true){
				listView.setVisibility(View.GONE);
				ipListView.setVisibility(View.GONE);
				dnsListView.setVisibility(View.GONE);
				staticIpListView.setVisibility(View.GONE);
				staticDnsListView.setVisibility(View.GONE);
			}else{
				// These choices come from the last reply's modes, not from mIpMode or mDnsMode, so
				// a mode picked on the mode screen but not yet applied is not reflected here.
				if("dhcp".equalsIgnoreCase(ret_net_gets.dns.mode)){
					dnsListView.setVisibility(View.VISIBLE);
				}else{
					staticDnsListView.setVisibility(View.VISIBLE);
				}
				if("dhcp".equalsIgnoreCase(ret_net_gets.networks[0].ip_obj.mode)){
					ipListView.setVisibility(View.VISIBLE);
				}else{
					staticIpListView.setVisibility(View.VISIBLE);
				}
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SETTINGS_IP:
			// A result other than RESULT_OK leaves the mode and the visible lists as they were.
			if(resultCode == Activity.RESULT_OK){
				mIpMode = data.getStringExtra("checkMode");
				ipListViewIsHide();
			}
			break;
		case SETTINGS_DNS:
			if(resultCode == Activity.RESULT_OK){
				mDnsMode = data.getStringExtra("checkMode");
				dnsListViewIsHide();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void positive(int id) {
		// Only DIALOG_ID submits; the negative button does nothing, so nothing is sent.
		switch(id){
		case DIALOG_ID:
			sumbit();
			break;
		}
	}

	@Override
	public void negative(int id) {

	}

	@Override
	public void onClick(View v) {
		// With the switch on, static addresses must pass checkIpAddress before the confirm dialog
		// opens, otherwise a format toast appears; with it off, the dialog opens without checks,
		// since disabling sends no addresses.
		if(v == mButtonApply){
			if(isOpen){
				if(checkIpAddress()){
					createConfirmDialog(DIALOG_ID, getString(MResource.getStringIdByName(mActivity, "mcs_modify_network_prompt")), this);
				}else{
					showToast(getString(MResource.getStringIdByName(mActivity, "mcs_ip_format_incorrect")));
				}
			}else{
				createConfirmDialog(DIALOG_ID, getString(MResource.getStringIdByName(mActivity, "mcs_modify_network_prompt")), this);
			}

		}
	}

	private void ipListViewIsHide(){
		// Compared ignoring case; a mode that is neither "static" nor "dhcp" (including null)
		// leaves both lists as they are. dnsListViewIsHide follows the same rule for the DNS pair.
		if("static".equalsIgnoreCase(mIpMode)){
			ipListView.setVisibility(View.GONE);
			staticIpListView.setVisibility(View.VISIBLE);
		}
		if("dhcp".equalsIgnoreCase(mIpMode)){
			ipListView.setVisibility(View.VISIBLE);
			staticIpListView.setVisibility(View.GONE);
		}
	}

	private void dnsListViewIsHide(){
		if("static".equalsIgnoreCase(mDnsMode)){
			dnsListView.setVisibility(View.GONE);
			staticDnsListView.setVisibility(View.VISIBLE);
		}
		if("dhcp".equalsIgnoreCase(mDnsMode)){
			dnsListView.setVisibility(View.VISIBLE);
			staticDnsListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the status list and reapplies the current IP and DNS modes to their list pairs.
	 */
	private void connectAndDisconnectHide(){
		listView.setVisibility(View.VISIBLE);
		ipListViewIsHide();
		dnsListViewIsHide();
	}

	/**
	 * Checks the five static map values only when either mode is "static". Example: IP "dhcp" and
	 * DNS "static" still checks any IP, gateway and mask already in staticIpMap.
	 */
	public boolean checkIpAddress() {
		boolean flag= true;
		if("static".equalsIgnoreCase(mIpMode) || "static".equalsIgnoreCase(mDnsMode)){
			String ip = staticIpMap.get(1);
			String gw = staticIpMap.get(2);
			String mask = staticIpMap.get(3);
			String dns = staticDnsMap.get(1);
			String sparedns = staticDnsMap.get(2);
			String ips[]={ip, gw, mask, dns, sparedns};
			String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
			for(String ipAdd:ips){
				// Null entries (keys never put in the map) are skipped, but an empty string fails
				// the whole check at once.
				if(ipAdd!=null){
					if(ipAdd.equals("")){
						return false;
					}
					boolean isIp= ipAdd.matches(regex);
					if(!isIp){
						return false;
					}
				}
			}
		}
		return flag;
	}

	private void clearListView(){
		ipList.clear();
		dnsList.clear();
		etherInfoList.clear();
		staticIpList.clear();
		staticDnsList.clear();
	}
	/**
	 * Builds one network entry for "eth0" plus a DNS object and sends them with the same agent
	 * choice as getEtherinfo; the reply comes to mAgentSetEtherHandler.
	 */
	private void sumbit(){
		displayProgressDialog();
		mcld_ctx_net_set ctx_net_set = new mcld_ctx_net_set();
		ctx_net_set.sn=mSerialNumber;	
		ctx_net_set.handler = mAgentSetEtherHandler;
		// Default empty DNS object, which is what gets sent when the switch is off; the on branch
		// replaces it.
		ctx_net_set.dns = new mcld_cls_dns();
		ctx_net_set.networks = new mcld_cls_network[1] ;
		mcld_cls_network network = new mcld_cls_network();
		network.token = "eth0";
		if(isOpen){
			network.enable = 1;
			network.ip_obj = new mcld_cls_ip();
			// Exact, case-sensitive "static" sends the map values; any other value sends "dhcp".
			// The DNS block below follows the same rule with staticDnsMap.
			if(mIpMode.equals("static")){
				network.ip_obj.mode = "static";
				//获取ip动态添加的ip  gw  mask 填进去
				network.ip_obj.ip = staticIpMap.get(1);
				network.ip_obj.gateway = staticIpMap.get(2);
				network.ip_obj.mask = staticIpMap.get(3);
			}else{
				network.ip_obj.mode = "dhcp";
			}
			mcld_cls_dns dns = new mcld_cls_dns();
			if(mDnsMode.equals("static")){
				dns.mode = "static";
				dns.dns = staticDnsMap.get(1);
				dns.secondary_dns = staticDnsMap.get(2);
			}else{
				dns.mode = "dhcp";
			}
			ctx_net_set.dns = dns;
		}else{
			network.enable = 0;	
		}
		ctx_net_set.networks[0] =network;
		if(isLocalDevOperation){
			FragmentManageActivity.mAgent.net_set(ctx_net_set);
		}else{
			mApp.mAgent.net_set(ctx_net_set);
		}
		// Hands the request and its id to BaseFragment's setCurrentRequest and setRequestId.
		setCurrentRequest(ctx_net_set);
		setRequestId(ctx_net_set.getId());
	}

	private void initHandler(){
		// A null result marks success; any other result is logged and shown as an error toast, and
		// the lists stay unchanged.
		mAgentEtherHandler= new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				ret_net_gets = (mcld_ret_net_get) msg.obj;
				if(ret_net_gets.result == null){
					// Only networks[0] is read, for the enable flag, status, MAC and IP settings.
					mainEnabled = ret_net_gets.networks[0].enable;
					McldEtherInfo ethernfo=new McldEtherInfo();
					etherInfoList.clear();
					ipList.clear();
					dnsList.clear();
					staticIpList.clear();
					staticDnsList.clear();
					changeList.clear();
					changeList.add("dhcp");
					changeList.add("static");
					// Status rows depend on two different fields: net_info.status "err" adds MAC
					// plus "not connected", and ip_obj.status "ok" adds MAC plus "connected". Both
					// true gives four rows, neither gives none.
					if("err".equalsIgnoreCase(ret_net_gets.networks[0].net_info.status)){
						ethernfo=new McldEtherInfo();
						ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_mac_address"));
						ethernfo.setValue(ret_net_gets.networks[0].net_info.mac);
						ethernfo.setType(1);
						etherInfoList.add(ethernfo);

						ethernfo=new McldEtherInfo();
						ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_network_status"));
						ethernfo.setValue(MResource.getStringValueByName(mActivity,"mcs_not_connected"));
						ethernfo.setType(1);
						etherInfoList.add(ethernfo);
					}
					if("ok".equalsIgnoreCase(ret_net_gets.networks[0].ip_obj.status)){
						ethernfo=new McldEtherInfo();
						ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_mac_address"));
						ethernfo.setValue(ret_net_gets.networks[0].net_info.mac);
						ethernfo.setType(1);
						etherInfoList.add(ethernfo);

						ethernfo=new McldEtherInfo();
						ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_network_status"));
						ethernfo.setValue(MResource.getStringValueByName(mActivity,"mcs_connnected"));
						ethernfo.setType(1);
						etherInfoList.add(ethernfo);
					}
					// With the interface disabled the switch is forced off and all lists hidden;
					// the mode branches below only hide more, so everything stays hidden.
					if(mainEnabled == 0){
						isOpen = false;
						mSwitcherButtonEnable.setChecked(isOpen);
						listView.setVisibility(View.GONE);
						ipListView.setVisibility(View.GONE);
						dnsListView.setVisibility(View.GONE);
						staticIpListView.setVisibility(View.GONE);
						staticDnsListView.setVisibility(View.GONE);
					}
					// Any DNS mode other than "dhcp", ignoring case, is treated as "static"; the
					// IP mode below follows the same rule.
					if("dhcp".equalsIgnoreCase(ret_net_gets.dns.mode)){
						staticDnsListView.setVisibility(View.GONE);
						mDnsMode = "dhcp";
					}else{
						dnsListView.setVisibility(View.GONE);
						mDnsMode = "static";
					}
					if("dhcp".equalsIgnoreCase(ret_net_gets.networks[0].ip_obj.mode)){
						staticIpListView.setVisibility(View.GONE);
						mIpMode = "dhcp";
					}else{
						ipListView.setVisibility(View.GONE);
						mIpMode = "static";
					}
					// Each list starts with a mode row of type 4 whose isclick, 1 for IP and 2 for
					// DNS, is what the click listeners check; the value rows use isclick 6 and
					// fill the same reply fields into both the DHCP and static lists.
					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_ip"));
					ethernfo.setType(4);
					ethernfo.setValue(MResource.getStringValueByName(mActivity,"mcs_dhcp_ip"));
					ethernfo.setIsclick(1);
					ipList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_ip_address"));
					ethernfo.setValue(ret_net_gets.networks[0].ip_obj.ip);
					ethernfo.setType(1);
					ethernfo.setIsclick(6);
					ipList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_gateway"));
					ethernfo.setValue(ret_net_gets.networks[0].ip_obj.gateway);
					ethernfo.setType(1);
					ethernfo.setIsclick(6);
					ipList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_network_mask"));
					ethernfo.setValue(ret_net_gets.networks[0].ip_obj.mask);
					ethernfo.setType(1);
					ethernfo.setIsclick(6);
					ipList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_dns"));
					ethernfo.setType(4);
					ethernfo.setValue(MResource.getStringValueByName(mActivity,"mcs_dhcp_dns"));
					ethernfo.setIsclick(2);
					dnsList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_dns_prim"));
					ethernfo.setValue(ret_net_gets.dns.dns);
					ethernfo.setType(1);
					ethernfo.setIsclick(6);
					dnsList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_secondary_dns"));
					ethernfo.setValue(ret_net_gets.dns.secondary_dns);
					ethernfo.setType(1);
					ethernfo.setIsclick(6);
					dnsList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_ip"));
					ethernfo.setType(4);
					ethernfo.setValue(MResource.getStringValueByName(mActivity,"mcs_manually_set"));
					ethernfo.setIsclick(1);
					staticIpList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_ip_address"));
					ethernfo.setValue(ret_net_gets.networks[0].ip_obj.ip);
					// Static value rows use type 5 where the DHCP rows use type 1; EtherAdapter
					// receives this type along with the row.
					ethernfo.setType(5);
					ethernfo.setIsclick(6);
					staticIpList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_gateway"));
					ethernfo.setValue(ret_net_gets.networks[0].ip_obj.gateway);
					ethernfo.setType(5);
					ethernfo.setIsclick(6);
					staticIpList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_network_mask"));
					ethernfo.setValue(ret_net_gets.networks[0].ip_obj.mask);
					ethernfo.setType(5);
					ethernfo.setIsclick(6);
					staticIpList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_dns"));
					ethernfo.setType(4);
					ethernfo.setValue(MResource.getStringValueByName(mActivity,"mcs_manually_set"));
					ethernfo.setIsclick(2);
					staticDnsList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_dns_prim"));
					ethernfo.setValue(ret_net_gets.dns.dns);
					ethernfo.setType(5);
					ethernfo.setIsclick(6);
					staticDnsList.add(ethernfo);

					ethernfo=new McldEtherInfo();
					ethernfo.setKey(MResource.getStringValueByName(mActivity,"mcs_secondary_dns"));
					ethernfo.setValue(ret_net_gets.dns.secondary_dns);
					ethernfo.setType(5);
					ethernfo.setIsclick(6);
					staticDnsList.add(ethernfo);

					// Refresh before sizing so setAllListViewHeight measures the new rows; the
					// apply button and the include1 layout become visible after a successful read.
					refreshAllAdapter();
					mButtonApply.setVisibility(View.VISIBLE);
					mRelativeLayout.setVisibility(View.VISIBLE);

					setAllListViewHeight();
					setAllListViewBackground();
				}else{
					MLog.e("ret_net_getss return "+ret_net_gets.result);
					showToast(ErrorUtils.getError(mActivity, ret_net_gets.result));
				}
			}
		};

		// The set reply is read in handleMsg of AgentHandler rather than handleMessage; the
		// progress dialog from sumbit is dismissed first.
		mAgentSetEtherHandler= new AgentHandler() {
			@Override
			public void handleMsg(Message msg) {
				dismissProgressDialog();
				mcld_ret_net_set ret_net_set= (mcld_ret_net_set) msg.obj;
				// A non-null result is an error shown as a toast; nothing is reloaded.
				if(ret_net_set.result != null){
					showToast(ErrorUtils.getError(mActivity, ret_net_set.result));
				}else{
					int retboot = ret_net_set.reboot_needed;
					showToast(true,MResource.getStringValueByName(mActivity,"mcs_set_successfully"));
					// Reloads only while the switch is on: clearListView empties the row lists and
					// getEtherinfo fetches and rebuilds them.
					if(isOpen){
						clearListView();
						getEtherinfo();
					}
				}
			}
		};
	}
}
