/*
 * Lists nearby WiFi networks in an open section and a locked section, and shows a panel for the
 * current connection. Connectivity and scan broadcasts arrive at WifiReceiver, and PelsaBex status
 * callbacks store a state code and text that refreshCurrentView applies on top of the panel built
 * by initCurrentView. A tap on a row stores the network in mRequestWifi; preConnect then either
 * goes through the account flow (oneClickConnect, queryDuration, taskHandler, connect) for
 * supported hotspots or connects directly, and the quick-connect button clears mRequestWifi so the
 * SDK chooses the hotspot. The receiver and SDK callbacks are registered in onCreate and removed
 * in onDestroy, while the views are only assigned in onCreateView.
 */
package com.vallevio.android.eshangwang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pelsabex.android.sdk.PelsaBex;
import com.pelsabex.android.sdk.pub.IWifiStatusDetailListener;
import com.pelsabex.android.sdk.pub.WifiServiceListener;
import com.vallevio.android.eshangwang.R;
import com.vallevio.android.eshangwang.activity.LoginActivity;
import com.vallevio.android.eshangwang.activity.UserActivity;
import com.vallevio.android.eshangwang.adapter.WifiListAdapter;
import com.vallevio.android.eshangwang.comparator.ScanResultComparator;
import com.vallevio.android.eshangwang.constants.Constants;
import com.vallevio.android.eshangwang.entity.WifiEntity;
import com.vallevio.android.eshangwang.service.BizService;
import com.vallevio.android.eshangwang.service.NetworkService;
import com.vallevio.android.eshangwang.util.Log;
import com.vallevio.android.eshangwang.util.MessageAlert;
import com.vallevio.android.eshangwang.util.Scanner;
import com.vallevio.android.eshangwang.util.WifiConnecter;
import com.vallevio.android.eshangwang.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiEnabledFragment extends ListFragment{

private Context mContext;
	
	private NetworkService mNetworkService;
	
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private Scanner scanner;//扫描wifi的
	
	private String mConnectedSSID;
	private TextView mConnectTitle;
	private ImageView mConnectImage;
	private TextView mConnectSubtitle;
	private Button mQuickConnect;
	private Button mDisconnect;
	private WifiServiceListener mWifiServiceListener = null;
	
	private MergeAdapter mMergeAdapter;
	private WifiListAdapter mFreeWifiAdapter; 
	private WifiListAdapter mOtherWifiAdapter;
	
	/**
	 * Scan results after duplicate SSIDs are removed, sorted with ScanResultComparator; indexes
	 * here become WifiEntity.id.
	 */
	List<ScanResult> mItems;
	/**
	 * Both lists are the backing lists of the two adapters, so they are cleared and refilled in
	 * place rather than replaced.
	 */
	List<WifiEntity> mOpenItems;
	List<WifiEntity> mSecurityItems;
	WifiConnecter mConnecter;
	
	private BizService mBizService;
	/**
	 * Network chosen from the list; null means the quick-connect path, which lets the SDK pick the
	 * hotspot in connect().
	 */
	private WifiEntity mRequestWifi;
	
	private IWifiStatusDetailListener mWifiStatusDetailListener = null;
	/**
	 * Last status code and text pushed by the SDK; refreshCurrentView reads them on every refresh.
	 */
	private int mWifiState = -1;
	private String mWifiStateDesc = "";
	/**
	 * Type of the previously seen active network, with -1 meaning none; it lets
	 * onConnectivityChanged react only to transitions.
	 */
	private int lastNetworkType = -1;
	private AnimationDrawable animationDrawable = null;
	private Handler mUIHandler = new Handler();
	
	final Runnable mUpdateUI = new Runnable() {
		public void run() {
			refreshCurrentView();
		}
	};
	/**
	 * Replies may arrive after the fragment is detached, and getString and startActivity need an
	 * attached fragment, so every handler here returns early in that case.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				
				return;
			}

			Intent intent;
			switch (msg.what) {
			case 1:
				intent = new Intent(mContext, LoginActivity.class);
				// Code 1 opens the login screen, tagged with source id 1.
				intent.putExtra(LoginFragment.EXTRA_SOURCE_ID, 1);
				startActivity(intent);
				break;
			}
		}
	};
	
	private Handler upgradeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				
				return;
			}

			Uri uri;
			Intent intent;
			switch (msg.what) {
			case 1:
				// Code 1 opens the upgrade URL from resources in whatever app handles ACTION_VIEW.
				uri = Uri.parse(getString(R.string.client_upgrade_url));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * Code 1 retries preConnect with the saved mRequestWifi; any other code drops that request.
	 */
	private Handler changeWifiHandler = new Handler (){
		public void handleMessage(Message msg){
			if (!isAdded()){
				
				return;
			}
			switch(msg.what){
			case 1:
				preConnect();
				break;
			default:
				mRequestWifi = null;
				break;
			}
		}
	};
	
	/**
	 * Receives results from queryDuration and from the no-free-time dialog in connect(); code 2
	 * continues to connect(), and codes 4 and 500 share the network-disabled toast.
	 */
	private Handler taskHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				
				return;
			}

			Intent intent;
			switch (msg.what) {
			case 1:
				intent = new Intent(mContext, UserActivity.class);
				startActivity(intent);
				break;

			case 2:
				connect();
				break;

			case 3:
				Toast.makeText(mContext, getString(R.string.message_query_duration_failed), Toast.LENGTH_SHORT).show();
				break;

			case 4:
			case 500:
				Toast.makeText(mContext, getString(R.string.message_network_disabled), Toast.LENGTH_SHORT).show();
				break;
				
			case 507:
				MessageAlert.showDoubleButtonDialog(getActivity(),
						getString(R.string.dialog_friendly_reminder),
						getString(R.string.dialog_friendly_upgrade),
						getString(R.string.dialog_btn_upgrade),
						getString(R.string.dialog_btn_cancel),
						upgradeHandler);
				break;
			}
		}
	};
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The filter and the list objects are created before init() registers the receiver, so the
		// receiver never sees null lists.
		mReceiver = new WifiReceiver();
		mItems = new ArrayList<ScanResult>();
		mOpenItems = new ArrayList<WifiEntity>();
		mSecurityItems = new ArrayList<WifiEntity>();
		init();
		
	}
	
	private void init() {
		mContext = getActivity();
		mNetworkService = new NetworkService(mContext);
		scanner = new Scanner(mContext);
		mConnecter = new WifiConnecter(getActivity());
		mBizService = new BizService(mContext);
		// The receiver and the SDK callbacks stay registered until onDestroy.
		mContext.registerReceiver(mReceiver, mFilter);
		registerCallback();
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		WifiEntity mItem = (WifiEntity) getListAdapter().getItem(position);
		if (mItem != null){
			mRequestWifi = mItem;
			preConnect();
		}
	}
	
	/**
	 * Supported hotspots use the account-based flow. For any other network, an open network is
	 * joined by SSID and a secured network uses its saved configuration (networkId other than -1);
	 * with no saved configuration, the system WiFi picker is opened so the user can enter a
	 * password.
	 */
	private void preConnect(){
		if (mRequestWifi == null)
			return;

		WifiEntity item = mRequestWifi;
		if (item.supported) {
			oneClickConnect();
		} else {
			int secuLevel = WifiUtil.getScanResultSecurity(item.capabilities);

			switch (secuLevel) {
			case WifiUtil.SECURITY_OPEN:
				mConnecter.connect2OpenWiFi(item.SSID);
				break;

			default:
				if (item.networkId != -1) {
					mConnecter.connectConfigedNetwork(item.networkId);
				} else {
					startActivity(new Intent(
							WifiManager.ACTION_PICK_WIFI_NETWORK));
				}
				break;
			}
		}
	
	}
	
	/**
	 * A valid user first has their remaining duration queried, and the answer goes to taskHandler;
	 * otherwise a login dialog is shown whose buttons report to loginHandler.
	 */
	private void oneClickConnect() {		
		if (mBizService.isValidUser()) {
			mBizService.queryDuration(taskHandler);
		} else {
			MessageAlert.showDoubleButtonDialog(
					getActivity(),
					getString(R.string.dialog_friendly_reminder),
					getString(R.string.dialog_friendly_login),
					getString(R.string.dialog_btn_login),
					getString(R.string.dialog_btn_cancel),
					loginHandler);
		}
	}
	
	/**
	 * Runs after the duration query; free time must be positive, and a specific SSID is requested
	 * only when a list row started the flow.
	 */
	private void connect(){
		if (mBizService.getFreeDuration() > 0) {
			if (mRequestWifi != null) {
				PelsaBex.requestWifiService(mContext, mRequestWifi.SSID);
			} else {
				PelsaBex.requestWifiService(mContext);
			}
		} else {
			MessageAlert.showDoubleButtonDialog(
					getActivity(),
					getString(R.string.dialog_friendly_reminder),
					getString(R.string.dialog_no_free_duration),
					getString(R.string.dialog_get_free_duration),
					getString(R.string.dialog_btn_cancel),
					taskHandler);
		}
	}
	
	/**
	 * Builds the base state of the connection panel. An empty SSID counts as not connected even if
	 * WiFi reports a connection. Otherwise the icon is chosen by SSID prefix, for example
	 * "CMCC-EDU" gets id_cmcc and an unknown name gets id_default.
	 */
	private void initCurrentView() {
		mConnectedSSID = mNetworkService.getConnectedSsid();

		if (!mNetworkService.isWifiConnectd() || "".equals(mConnectedSSID)) {
			mConnectImage.setVisibility(View.GONE);
			mConnectTitle.setText("暂无连接");
			mConnectSubtitle.setVisibility(View.GONE);

			mQuickConnect.setVisibility(View.VISIBLE);
			mDisconnect.setVisibility(View.GONE);
		} else {
			if (mConnectedSSID.startsWith("CMCC")) {
				mConnectImage.setImageResource(R.drawable.id_cmcc);
			} else if (mConnectedSSID.startsWith("ChinaNet")) {
				mConnectImage.setImageResource(R.drawable.id_chinanet);
			} else if (mConnectedSSID.startsWith("ChinaUnicom")) {
				mConnectImage.setImageResource(R.drawable.id_chinaunicom);
			} else {
				mConnectImage.setImageResource(R.drawable.id_default);
			}
			mConnectImage.setVisibility(View.VISIBLE);
			mConnectTitle.setText(mConnectedSSID);
			mConnectSubtitle.setText("已连接");
			mConnectSubtitle.setVisibility(View.VISIBLE);

			mQuickConnect.setVisibility(View.GONE);
			mDisconnect.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the base panel first, so each SDK state only has to override what differs; a code
	 * with no case leaves the base panel as it is.
	 */
	private void refreshCurrentView() {
		initCurrentView();
		// 根据SDK回调的状态码调整当前连接区域的显示
		switch (mWifiState) {
		case Constants.WIFI_STATE_DISCONNECTED:
			mConnectTitle.setText("暂无连接");
			mConnectSubtitle.setVisibility(View.GONE);
			break;

		case Constants.WIFI_STATE_CONNECTING_STAGE1:
			mQuickConnect.setVisibility(View.GONE);
			mConnectTitle.setText(mWifiStateDesc);
			mConnectSubtitle.setVisibility(View.GONE);
			break;

		case Constants.WIFI_STATE_CONNECTING_STAGE2:
			mConnectTitle.setText("正在获取IP地址...");
			mQuickConnect.setVisibility(View.GONE);
			break;

		case Constants.WIFI_STATE_CONNECTING_STAGE3:
			mConnectTitle.setText(mWifiStateDesc);
			mQuickConnect.setVisibility(View.GONE);
			break;

		case Constants.WIFI_STATE_NETWORK_CHECKING:
			mConnectSubtitle.setText(mWifiStateDesc);
			mDisconnect.setVisibility(View.GONE);
			break;

		case Constants.WIFI_STATE_WLAN_AUTHING:
			mConnectSubtitle.setText(mWifiStateDesc);
			mDisconnect.setVisibility(View.GONE);
			break;

		case Constants.WIFI_STATE_STOP_ACCOUNT:
		case Constants.WIFI_STATE_WLAN_LOGOUT:
			mQuickConnect.setVisibility(View.GONE);
			mConnectSubtitle.setText(mWifiStateDesc);
			mConnectSubtitle.setVisibility(View.VISIBLE);
			mDisconnect.setVisibility(View.GONE);
			break;

		case Constants.WIFI_STATE_NETWORK_OK:
			mDisconnect.setVisibility(View.VISIBLE);
			break;

		case Constants.WIFI_STATE_NETWORK_LIMITED:
			mConnectSubtitle.setText(mWifiStateDesc);
			mConnectSubtitle.setVisibility(View.VISIBLE);
			mQuickConnect.setVisibility(View.VISIBLE);
			break;

		case Constants.WIFI_STATE_NETWORK_ERROR:
			mConnectSubtitle.setText(mWifiStateDesc);
			mConnectSubtitle.setVisibility(View.VISIBLE);
			break;
			
		case Constants.WIFI_STATE_CONNECTING_STAGE1_FAILED:
		case Constants.WIFI_STATE_CONNECTING_STAGE2_FAILED:
		case Constants.WIFI_STATE_CONNECTING_STAGE3_FAILED:
			mConnectTitle.setText(mWifiStateDesc);
			// INVISIBLE hides the subtitle but keeps its space, unlike the GONE used in other
			// states.
			mConnectSubtitle.setVisibility(View.INVISIBLE);
			break;

		case Constants.WIFI_STATE_WLAN_AUTH_FAILED:
		case Constants.WIFI_STATE_WLAN_LOGOUT_FAILED:
			mConnectSubtitle.setText(mWifiStateDesc);
			mConnectSubtitle.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	private void startAnimation(){
		animationDrawable = (AnimationDrawable)mConnectImage.getBackground();    
        animationDrawable.start();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.fragment_wifi_enabled,
				container, false);
		getActivity().setTitle(R.string.app_name);
		
		mQuickConnect = v.findViewById(R.id.connect_auto);
		mConnectImage = v.findViewById(R.id.connect_image);
		mConnectTitle = v.findViewById(R.id.connect_title);
		mConnectSubtitle = v.findViewById(R.id.connect_subtitle);
		mDisconnect = v.findViewById(R.id.disconnect);
	
		mQuickConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the request makes connect() ask the SDK without an SSID.
				mRequestWifi = null;
				oneClickConnect();
			}

		});
		mDisconnect.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (mNetworkService.isWifiConnectd()) {
					String ssid = mNetworkService.getConnectedSsid();

					if (!"".equals(ssid)) {
						// Hotspots supported by the SDK are left through PelsaBex. Any other
						// network is disabled directly, and the state is set locally so the next
						// refresh shows it as disconnected.
						if (WifiUtil.isSupportedWifi(ssid)) {
							PelsaBex.stopWifiService(mContext);
						} else {
							mConnecter.disableCurrentWifi();
							mWifiState = Constants.WIFI_STATE_DISCONNECTED;
						}
					}
				}
			}
		
		});
		
		// The view fields above must be assigned before these calls, because both of them write to
		// the views.
		initCurrentView();
		refreshListView();
		return v;
			
	}//oncreateView 结束
		

	/**
	 * Compares the new active network type with lastNetworkType. For example, WIFI to MOBILE calls
	 * wifiDisconnected, -1 to WIFI calls wifiConnected, and an unchanged type only records the
	 * value. Losing every network triggers a refresh only when the previous type was WIFI.
	 */
	public void onConnectivityChanged(Context c, Intent i) {
		NetworkInfo networkInfo = mNetworkService.getActiveNetworkInfo();
		if (networkInfo == null) {
			Log.w("OnConnectivityChanged event: networkInfo is null");
			if (lastNetworkType == ConnectivityManager.TYPE_WIFI) {
				wifiDisconnected(c);
				lastNetworkType = -1;
			}
		} else {
			Log.d(networkInfo.toString());
			int currentType = networkInfo.getType();
			if (lastNetworkType != currentType
					&& lastNetworkType == ConnectivityManager.TYPE_WIFI) {
				wifiDisconnected(c);
				lastNetworkType = currentType;
			} else if (lastNetworkType != currentType
					&& currentType == ConnectivityManager.TYPE_WIFI) {
				wifiConnected(c);
				lastNetworkType = currentType;
			} else {
				lastNetworkType = currentType;
			}
		}
	}
	
	private void wifiDisconnected(Context context) {
		refreshCurrentView();
	}

	private void wifiConnected(Context context) {
		refreshCurrentView();
	}
	
	/**
	 * A null scan list leaves the current lists and adapters unchanged. Otherwise the lists are
	 * rebuilt in place and the adapters are notified. The adapters and the MergeAdapter are
	 * created only on the first call, with the order free header, open networks, locked header,
	 * locked networks.
	 */
	private void refreshListView(){
		List<ScanResult> mWifiScanList = mNetworkService.getScanResults();
		if (mWifiScanList != null) {
			mItems.clear();
			WifiUtil.filterDuplicateSSID(mWifiScanList, mItems);
			mOpenItems.clear();
			mSecurityItems.clear();
			//对扫描结果排序
			Collections.sort(mItems, new ScanResultComparator());
		
			//把所有检测到的wifi热点根据有密码 和  无密码 分为两类
			seperateItemsBySecurity();
			
			if (mFreeWifiAdapter == null) {
				mFreeWifiAdapter = new WifiListAdapter(mContext, 0, mOpenItems);
			}
			if (mOtherWifiAdapter == null) {
				mOtherWifiAdapter = new WifiListAdapter(mContext, 0, mSecurityItems);
			}
		
			mFreeWifiAdapter.notifyDataSetChanged();
			mOtherWifiAdapter.notifyDataSetChanged();
			
			
			//加头
			if (mMergeAdapter == null){
			mMergeAdapter = new MergeAdapter();
	
		 	LinearLayout mFreeWifiHeader = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.list_header_freed, null);
			mMergeAdapter.addView(mFreeWifiHeader);
			mMergeAdapter.addAdapter(mFreeWifiAdapter);

			LinearLayout mLockedWifiHeader = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.list_header_locked, null);
			mMergeAdapter.addView(mLockedWifiHeader);
		
			mMergeAdapter.addAdapter(mOtherWifiAdapter);
			
			setListAdapter(mMergeAdapter);
			}
			mMergeAdapter.notifyDataSetChanged();
		}
					
	}
	
				/**
				 * Turns each sorted scan result into a WifiEntity whose id is its index in mItems.
				 * The connected SSID, taken from mConnectedSSID as set by initCurrentView, is left
				 * out because the panel already shows it. The supported flag is set only on open
				 * networks.
				 */
				private void seperateItemsBySecurity() {
				for (int i = 0; i < mItems.size(); i++) {
					ScanResult scan = mItems.get(i);
				
					WifiEntity item = new WifiEntity();
					item.id = i;
					item.SSID = scan.SSID;
					item.description = WifiUtil.getSSIDDesc(scan.SSID);
					item.capabilities = scan.capabilities;
					item.level = scan.level;
					item.networkId = mNetworkService.getNetworkId(scan.SSID,scan.BSSID);
					
					if ("".equals(mConnectedSSID) || !mConnectedSSID.equals(mItems.get(i).SSID)) {
						
						int sec = WifiUtil.getSecurity(scan);
						if (sec == WifiUtil.SECURITY_OPEN) {
							
							mOpenItems.add(item);// 开放的
							
							if (WifiUtil.isSupportedWifi(scan.SSID)) {
								// Setting the flag after the add still takes effect, because the
								// list holds this same object.
								item.supported = true;
								}
						} else {
							
							mSecurityItems.add(item);// 锁定的
						
						}
					}
				}

			}
				/**
				 * Both pause and resume set the scanner switch before changeScannerSate, which
				 * then runs it only while WiFi is enabled.
				 */
				public void onPause(){
					super.onPause();
					scanner.setOff();
					
					changeScannerSate();
				}
				
				public void onResume(){
					super.onResume();
					scanner.setOn();
					
					changeScannerSate();
				}
				
				public void onDestroy(){
					super.onDestroy();
					mContext.unregisterReceiver(mReceiver);
					unregisterCallback();
				}
				
				private void changeScannerSate(){
					
					if (mNetworkService.isWifiEnabled())
						scanner.resume();
					else
						scanner.pause();
				}
				
				private void registerCallback(){
					
					mWifiServiceListener = new WifiServiceListener(){

						@Override
						public void onRequestWifiServiceSucceed(String ssid,int allowed) {
						
							Toast.makeText(mContext, new StringBuilder(String.valueOf(ssid)).append("上线成功!").toString(), Toast.LENGTH_SHORT).show();
							// The free duration is divided by 60 before the cast, so 150 becomes
							// 2.
							PelsaBex.setMaxDuration((int) (mBizService.getFreeDuration() / 60));
						}
						
						@Override
						public void onStopWifiServiceSucceed(String ssid, int onlineTime) {
						
						}
						
						@Override
						public void onRenewWifiServiceSucceed(String ssid, int allowed) {
						}
						
						@Override
						public void onRenewWifiServiceFailed(int code, String errorMsg) {
						}
						
						@Override
						public void onRequestWifiServiceFailed(int code, String errorMsg) {
							Toast.makeText(mContext, "错误代码：" + code + " 错误信息：" + errorMsg, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onStopWifiServiceFailed(int code, String errorMsg) {
						}
					};
					PelsaBex.registerWifiServiceCallback(mContext, mWifiServiceListener);
					
			
					// mUIHandler was created on the thread that built the fragment, so the panel
					// refresh runs there and not on the thread that delivers this callback.
					mWifiStatusDetailListener = new IWifiStatusDetailListener(){
			
						@Override
						public void onPostMessage(int code, String message) {
							mWifiState = code;
							mWifiStateDesc = message;
							mUIHandler.post(mUpdateUI);
							
						}          
					};
					PelsaBex.registerWifiStatusDetailCallback(mContext, mWifiStatusDetailListener);
				}
				
				private void unregisterCallback(){
					if (mWifiServiceListener != null)
						PelsaBex.unregisterWifiServiceCallback(mContext, mWifiServiceListener);
					
					if (mWifiStatusDetailListener != null)
						PelsaBex.unregisterWifiStatusDetailCallback(mContext);
				}


	/**
	 * The two action checks are independent; each broadcast matches at most one of the two actions
	 * in the filter.
	 */
	private class WifiReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {		
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				refreshListView();
			}
			
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				onConnectivityChanged(context,intent);
			}
		
		}

	}
}//class结束
