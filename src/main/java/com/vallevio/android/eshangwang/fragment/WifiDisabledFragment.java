/*
 * Shows the screen for when WiFi is off and lets the user switch it on from a button. The click
 * starts the opening animation, asks NetworkService to enable WiFi and schedules a timeout through
 * TaskScheduler. mTaskMonitor receives that timeout code and restores the idle view. The animation
 * fields are filled in onCreateView, so the click and the timeout both depend on the view having
 * been created first.
 */
package com.vallevio.android.eshangwang.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.vallevio.android.eshangwang.R;
import com.vallevio.android.eshangwang.constants.HandlerConstants;
import com.vallevio.android.eshangwang.helper.Prefs;
import com.vallevio.android.eshangwang.service.NetworkService;
import com.pelsabex.android.sdk.task.TaskScheduler;

public class WifiDisabledFragment extends Fragment{
	private Context mContext;
	private NetworkService mNetworkService;
	private Prefs prefs;
	
	private ImageView mIvDisabled;
	private View mAnimLayoutView;	//开启WiFi过程中显示的动画布局
	private Button mOpenWifi;
	AnimationDrawable animationDrawable = null;
	private ImageView 	mAnimOpening; //上圆动画
	private ImageView 	mAnimOpeningBottom; //下圆
	
	
	/**
	 * Receives the message scheduled in the button click and puts the screen back to its idle
	 * state; it handles no other code.
	 */
	private Handler mTaskMonitor = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerConstants.HANDLER_MESSAGE_CODE_ENABLE_WIFI_TIMEOUT:
				doStopAnimation();
				break;
				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		mContext = getActivity();
		prefs=new Prefs(mContext);
		mNetworkService = new NetworkService(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_wifi_disabled, container, false);
		mAnimLayoutView = v.findViewById(R.id.main_ly_opening_wlan);
		mIvDisabled = v.findViewById(R.id.wifi_disabled_status);
		mOpenWifi = v.findViewById(R.id.wifi_disabled_open);
		
		mAnimOpening = v.findViewById(R.id.main_img_opening_wlan);
		mAnimOpeningBottom = v.findViewById(R.id.main_img_opening_wlan_bottom);
		
		// Each tap restarts the animation and schedules another timeout message with the value
		// 10000 for mTaskMonitor.
		mOpenWifi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doStartAnimation();//动画
				TaskScheduler.schedule(mContext,
						HandlerConstants.HANDLER_MESSAGE_CODE_ENABLE_WIFI_TIMEOUT,10000, mTaskMonitor);		
			}
		});
		
		return v;
		
	}
	
		/**
		 * Swaps the disabled icon for the animated layout and then asks for WiFi to be enabled, so
		 * the user sees progress before the request is made.
		 */
		private void doStartAnimation() {
			mAnimLayoutView.setVisibility(View.VISIBLE);
			mIvDisabled.setVisibility(View.GONE);
			mOpenWifi.setText("开启WiFi中...");
			
			// The background of main_img_opening_wlan must be an AnimationDrawable or this cast
			// throws; the reference is kept so doStopAnimation can stop it.
			animationDrawable = (AnimationDrawable)mAnimOpening.getBackground();    
	        animationDrawable.start(); //上圆
		 	mNetworkService.setWifiEnabled(true);

		}	
		 /**
		  * Reverses every visible change made by doStartAnimation; it does not turn WiFi back off.
		  */
		 public void doStopAnimation(){
		    	mAnimLayoutView.setVisibility(View.GONE);
		    	mIvDisabled.setVisibility(View.VISIBLE);
		    	// animationDrawable is only assigned in doStartAnimation, so it is still null if
		    	// this runs before any click.
		    	if(animationDrawable != null)
		    		animationDrawable.stop();
		    	
		       	mOpenWifi.setText("开启WiFi");
		    }
	
}
