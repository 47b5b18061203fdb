/*
 * Shows the signed-in user's remaining free time as hours and minutes and offers a once-a-day
 * check-in, an offers wall, sharing, refresh and logout. Every BizService request replies to
 * handler. Its codes lead to toasts, dialogs or a redraw; a successful check-in triggers a new
 * duration query, and that query's success (code 2) redraws the counters. Dialog buttons report
 * back through expiredHandler and upgradeHandler. Logout clears the platform SDK account and
 * CurrentUser, then tells the host activity, which must implement onLogoutClickedListener.
 */
package com.vallevio.android.eshangwang.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelvorix.DevInit;
import com.vallevio.android.eshangwang.R;
import com.vallevio.android.eshangwang.constants.PrefsConstants;
import com.vallevio.android.eshangwang.entity.CurrentUser;
import com.vallevio.android.eshangwang.helper.Prefs;
import com.vallevio.android.eshangwang.service.BizService;
import com.vallevio.android.eshangwang.util.Log;
import com.vallevio.android.eshangwang.util.MessageAlert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UserFragment extends Fragment implements PlatformActionListener {
    /**
     * setCheckinStatus disables this button when the last check-in timestamp falls on today.
     */
    private Button userCheckin;
	private TextView tvHours, tvMinutes, tvHoursLabel, tvMinutesLabel;
    private BizService mBizService;
    onLogoutClickedListener mCallback;
    private Prefs mPrefs;
    private Context mContext;
    
    /**
     * Reply target of the expired-cookie dialog. On code 0 it clears the stored user and asks the
     * host to leave this screen.
     */
    private Handler expiredHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 0: {
            	CurrentUser.getCurrentUser(mContext).removeUser();
            	mCallback.onLogoutClicked();
            }
            	break;
            }
        }};
    
    /**
     * Reply target of the upgrade dialog. On code 1 it opens the upgrade URL string resource with
     * an ACTION_VIEW intent; every other code is ignored.
     */
    private Handler upgradeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1: {
            	Uri uri = Uri.parse(getString(R.string.client_upgrade_url)); 
            	Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            	startActivity(intent); 
            }
            	break;
            }
        }};

        private Handler handler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
                // Replies that arrive after the fragment is detached are dropped, since getString
                // needs an attached fragment.
                if (!UserFragment.this.isAdded()) {
                    return;
                }

    			switch(msg.what) {
    			// check-in succeeded, arg1 holds the granted seconds
    			case 10: {
    				// Integer division turns the granted seconds into whole minutes; for example,
    				// 3599 seconds shows 59. The remaining time is then queried again, and the
    				// stored check-in date is checked again.
    				int duration = msg.arg1/60;
                    Toast.makeText(mContext, getString(R.string.message_query_duration_ok, duration), Toast.LENGTH_SHORT).show();
                    mBizService.queryDuration(handler);
                    setCheckinStatus();

    			}
    			break;

    			// Codes 500, 4 and 13 all show the network-disabled message.
    			case 500: {
                	Toast.makeText(mContext, getString(R.string.message_network_disabled), Toast.LENGTH_SHORT).show();
    			}
    			break;

    			case 501: {
                	Toast.makeText(mContext, getString(R.string.message_system_error), Toast.LENGTH_SHORT).show();
    			}
    			break;

    			case 4: {
                	Toast.makeText(mContext, getString(R.string.message_network_disabled), Toast.LENGTH_SHORT).show();
    			}
    			break;

    			case 13: {
                	Toast.makeText(mContext, getString(R.string.message_network_disabled), Toast.LENGTH_SHORT).show();
    			}
    			break;

    			// user cookie expired
    			case 505:
    			// The re-login dialog replies to expiredHandler.
    			case 506: {
                	MessageAlert.showSingleButtonDialog(mContext, getString(R.string.dialog_friendly_reminder),
                			getString(R.string.message_user_cookie_expired), getString(R.string.dialog_btn_relogin), expiredHandler);
    			}
    			break;

    			// client outdated
    			case 507: {
                	// The upgrade dialog replies to upgradeHandler.
                	MessageAlert.showDoubleButtonDialog(getActivity(), getString(R.string.dialog_friendly_reminder),
                			getString(R.string.dialog_friendly_upgrade), getString(R.string.dialog_btn_upgrade), 
                			getString(R.string.dialog_btn_cancel), upgradeHandler);
    			}
    			break;

    			case 11: {
                    Toast.makeText(mContext, getString(R.string.dialog_check_in_duplicate), Toast.LENGTH_SHORT).show();
                    // Even a duplicate check-in re-checks the stored date, so the button can be
                    // disabled.
                    setCheckinStatus();
                }
                break;

    			case 12: {
                    Toast.makeText(mContext, getString(R.string.dialog_check_in_failed), Toast.LENGTH_SHORT).show();
                }
                break;

    			// duration query succeeded
    			case 2: {
                    // Redraws from BizService.getFreeDuration and does not read any data from the
                    // message.
                    refreshView();
    			}
    			break;

    			case 3: {
                    Toast.makeText(mContext, getString(R.string.message_query_duration_failed), Toast.LENGTH_SHORT).show();
    			}
    			break;

               	// Any other code is ignored.
               	default: {

               	}

               
    			}
    		}

        };
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails fast with a ClassCastException if the host does not implement
			// onLogoutClickedListener.
			mCallback = (onLogoutClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}

	}

	public interface onLogoutClickedListener {
		public void onLogoutClicked();
	}
    
    /**
     * Splits the free duration in seconds into hours and leftover minutes, dropping any remaining
     * seconds. For example, 5000 gives 1 hour and (5000 - 3600) / 60 = 23 minutes.
     */
    protected void refreshView() {
		long freeDuration = mBizService.getFreeDuration();
		long hours = freeDuration/3600;
		long minutes = (freeDuration - hours * 3600)/60;

		tvHours.setText(hours + "");
		tvMinutes.setText(minutes + "");
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.action_user);
        mContext = getActivity();
        mPrefs = new Prefs(mContext);
        mBizService = new BizService(mContext);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user, container, false);
        tvHours = v.findViewById(R.id.remain_time_hours);
        tvMinutes = v.findViewById(R.id.remain_time_minutes);

        tvHoursLabel = v.findViewById(R.id.remain_time_hours_label);
        tvMinutesLabel = v.findViewById(R.id.remain_time_minutes_label);

        userCheckin = v.findViewById(R.id.user_checkin);
        final Button userDianjoy = v.findViewById(R.id.user_dianjoy);
        final Button userShare = v.findViewById(R.id.user_share);
        // userCheckin must be assigned before this call, which may disable it.
        setCheckinStatus();
        userCheckin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkIn();
			}
		});
        
        userDianjoy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDianjoy();
			}
		});
        
        userShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showShare();
			}
        	
        });
        
        // Shows whatever getFreeDuration holds right away; the query below redraws the counters
        // when code 2 comes back.
        refreshView();
        
        queryRemainDuration();
        
        return v;
	}
	
	
	/**
	 * The server logout is only requested; the local user is cleared at once, without waiting for
	 * handler's reply. Only the SDK account of the named platform is removed, and each is checked
	 * for null and validity first.
	 */
	protected void doLogout(String platform) {
		mBizService.logout(handler);
		
    	if ("Wechat".equals(platform)) {
	    	Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
	    	if (wechat != null && wechat.isValid()) {
	    		wechat.removeAccount();
	    	}
    	} else if ("QQ".equals(platform)) {
	    	Platform qq = ShareSDK.getPlatform(mContext, QQ.NAME);
	    	if (qq != null && qq.isValid()) {
	    		qq.removeAccount();
	    	}
    		
    	}
		
		CurrentUser.getCurrentUser(mContext).removeUser();

		Toast.makeText(mContext, "登出成功", Toast.LENGTH_SHORT).show();
	}

	private void checkIn() {
        mBizService.checkIn(handler);
    }

    private void showDianjoy() {
    	DevInit.showOffers(getActivity()); 
    }

    private void queryRemainDuration() {
    	mBizService.queryDuration(handler);
    }
	
	/**
	 * The SDK is initialised before the share dialog is built. Because the callback is set to this
	 * fragment, the share result arrives in onComplete, onCancel or onError below.
	 */
	private void showShare() {

        ShareSDK.initSDK(mContext);
        OnekeyShare oks = new OnekeyShare();

    	// title标题
         oks.setTitle(getString(R.string.share));
    	// text是分享文本
         oks.setText(getString(R.string.share_content));
        
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://app.example/");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        oks.setCallback(this);

        // 启动分享GUI
        oks.show(mContext);
	}
	
    /**
     * The success toast appears before the server has been told; the server's reply goes to
     * handler.
     */
    private void doShared(String platform) {
		
    	Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
    	
    	mBizService.share(handler, platform);
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       super.onCreateOptionsMenu(menu, inflater);
       inflater.inflate(R.menu.user, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so that every listed item reports itself handled.
		boolean handled = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                if (NavUtils.getParentActivityName(getActivity()) != null) {
                	NavUtils.navigateUpFromSameTask(getActivity());
                }
                break;
 
            case R.id.action_refresh:
            	queryRemainDuration();
            	
            	break;
            case R.id.action_logout: {
            	// The platform is read before doLogout, because removeUser nulls it.
            	String plat = CurrentUser.getCurrentUser(mContext).getPlatform();
            	doLogout(plat);
            	mCallback.onLogoutClicked();
            }
            	break;


            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

	/**
	 * Compares yyyyMMdd strings in the device's default zone. A check-in at 23:50 is on a
	 * different date from a visit at 00:10 the next day, so the button stays enabled. A stored
	 * value that is not above 0 counts as no check-in. The method only disables the button and
	 * never re-enables it.
	 */
	private void setCheckinStatus() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date now = new Date();
		Log.d("==Checkin===, now: " + now);
		String today = sdf.format(now);
		long lastCheckinTimestamp = mPrefs.getLong(PrefsConstants.PREF_LAST_CHECKIN_TIMESTAMP);

		Log.d("==Checkin===, PREF_LAST_CHECKIN_TIMESTAMP: " + lastCheckinTimestamp);
		if (lastCheckinTimestamp > 0) {
			String lastCheckinDate = sdf.format(lastCheckinTimestamp);
			if (lastCheckinDate.equals(today)) {
				disabledCheckinButton();
			}
		}

	}
	
	private void disabledCheckinButton() {
		userCheckin.setText("今日已签到"); 
		userCheckin.setEnabled(false);
	}
	

	public void onCancel(Platform platform, int action) {

		Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
	}


	/**
	 * Any completed share action is reported to the server with its platform name.
	 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		doShared(plat.getName());
	}


	public void onError(Platform platform, int action, Throwable t) {
		Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
    
	}

    
    
}
