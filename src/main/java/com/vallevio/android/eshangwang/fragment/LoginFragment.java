/*
 * Signs a user in through WeChat or QQ and then with the app's server. A button tap calls
 * authorize, which asks the platform SDK for the user's info. The SDK answers through onComplete,
 * onCancel or onError, which post codes through UIHandler to handleMessage for toasts and the
 * spinner. On completion the platform name goes into CurrentUser and BizService.login runs with
 * loginHandler. That handler may open the user screen and then calls the host activity back. The
 * host must implement onLoginCompleteListener.
 */
package com.vallevio.android.eshangwang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.vallevio.android.eshangwang.R;
import com.vallevio.android.eshangwang.activity.UserActivity;
import com.vallevio.android.eshangwang.entity.CurrentUser;
import com.vallevio.android.eshangwang.helper.Prefs;
import com.vallevio.android.eshangwang.service.BizService;
import com.vallevio.android.eshangwang.util.Log;

import java.util.HashMap;

public class LoginFragment extends Fragment implements PlatformActionListener, Handler.Callback{
    /**
     * Read from the host activity's intent in onCreate, defaulting to 0. A value of 1 stops
     * loginHandler from opening the user screen after login.
     */
    public static final String EXTRA_SOURCE_ID = "com.vallevio.android.yiwifi.extra_source_id";
    private TextView wechatLogin, qqLogin;
    private ImageButton wechatButton, qqButton;
    onLoginCompleteListener mCallback;
    private BizService mBizService;
    private Context mContext;
    private Prefs mPrefs;
    
    /**
     * Called on the host once the server login succeeds, whatever the source id.
     */
    public interface onLoginCompleteListener {
        public void onLoginComplete();
    }

   
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
        try {
            mCallback = (onLoginCompleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }

	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = getActivity();
        mPrefs = new Prefs(mContext);
        mBizService = new BizService(mContext);
        mSourceId = getActivity().getIntent().getIntExtra(EXTRA_SOURCE_ID, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        
        wechatButton = v.findViewById(R.id.login_wechat_ib);
        qqButton = v.findViewById(R.id.login_qq_ib);
        
        wechatButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The spinner only appears if the options menu has been created, because
				// setLoadingState ignores a null menu item.
				authorize(new Wechat(mContext));
				setLoadingState(true);
				
			}
		});
        
        qqButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				authorize(new QQ(mContext));
				setLoadingState(true);
			}
		});
        
        
        return v;
        
        
        
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.login, menu);
        // Stays null until the menu exists; setLoadingState checks for that.
        mProgressMenu = menu.findItem(R.id.action_loging);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up navigates only when a parent activity is declared, but the item counts as
                // handled either way.
                if (NavUtils.getParentActivityName(getActivity()) != null) {
                	NavUtils.navigateUpFromSameTask(getActivity());
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
    /**
     * The listener is set before showUser so that the SDK callbacks below reach this fragment. SSO
     * is enabled for every platform except QQ. The callbacks act only when the action is
     * ACTION_USER_INFOR.
     */
    private void authorize(Platform plat) {
        //设置分享事件回调
        plat.setPlatformActionListener(this);
        // SSO is turned off for QQ only
        if (plat.getName().equals("QQ")) {
        	plat.SSOSetting(false);
        } else {
        	plat.SSOSetting(true);
        }
        
        plat.showUser(null);
        
    }
    
	public void onCancel(Platform platform, int action) {
    	// Only the user-info action posts the cancel toast, but the spinner is cleared for any
    	// action.
    	if (action == Platform.ACTION_USER_INFOR) {
    		UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
    	}
    	
    	setLoadingState(false);
    }

	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
    	// The platform name is set on the in-memory CurrentUser only and is not saved here. The
    	// SDK's result map goes to the server login, whose reply arrives at loginHandler.
    	if (action == Platform.ACTION_USER_INFOR) {
    		UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
    		CurrentUser.getCurrentUser(mContext).setPlatform(platform.getName());
    		login(platform.getName(), platform.getDb().getUserId(), res);
    		
    	}
    	Log.d("res: " + res);
    }

	public void onError(Platform platform, int action, Throwable t) {
    	// On a user-info failure the SDK authorization and the stored user are both dropped, so
    	// the next attempt starts clean.
    	if (action == Platform.ACTION_USER_INFOR) {
    		UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
    		removeAccount(platform.getName());
    	}
    	t.printStackTrace();
    	
    	setLoadingState(false);
    }
    
    private void removeAccount(String platform) {
    	// The SDK account is removed only if the platform reports a valid one; the stored user is
    	// cleared regardless.
    	Platform plat = ShareSDK.getPlatform(mContext, platform);
        if (plat.isValid()) {
        	 plat.removeAccount();
        }
        
        CurrentUser.getCurrentUser(mContext).removeUser();
        
    }
    
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {   

    	mBizService.login(loginHandler, plat, userInfo);
    }
    
    
    

    
	/**
	 * Message codes read by handleMessage; MSG_LOGIN expects msg.obj as the format argument for
	 * its text.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private int mSourceId;
	MenuItem mProgressMenu;
	

	/**
	 * Callback target for the UIHandler messages posted from the SDK callbacks; it shows toasts
	 * and the spinner.
	 */
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_USERID_FOUND: {
				Toast.makeText(mContext, R.string.userid_found, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_LOGIN: {
				String text = getString(R.string.logining, msg.obj);
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				System.out.println("---------------");
				
			}
			break;
			case MSG_AUTH_CANCEL: {
				Toast.makeText(mContext, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
				System.out.println("-------MSG_AUTH_CANCEL--------");
			}
			break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(mContext, R.string.auth_error, Toast.LENGTH_SHORT).show();
				System.out.println("-------MSG_AUTH_ERROR--------");
			}
			break;
			case MSG_AUTH_COMPLETE: {
				System.out.println("--------MSG_AUTH_COMPLETE-------");
				// Once authorization completes, the spinner is turned back on to cover the pending
				// server login; loginHandler turns it off.
				setLoadingState(true);
			}
			break;
		}
		return false;
	}
	
	/**
	 * Receives BizService.login replies. It returns early once the fragment is no longer added,
	 * because getString and the host callback need an attached fragment.
	 */
	Handler loginHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            if (!LoginFragment.this.isAdded()) {
	                return;
	            }
	            switch (msg.what) {
	            // login succeeded
	            case 40:
	            	if (mSourceId != 1) {
		            	showUser();
	            	}
		            // The host is notified after the user screen has been started, or after that
		            // step is skipped for source id 1.
		            mCallback.onLoginComplete();
	                break;
	            // authorization failed
	            case 42:
	                Toast.makeText(mContext,  R.string.auth_error, Toast.LENGTH_SHORT).show();
	                break;
	              
	            }
	            // Runs for every code that reaches the switch, including ones it does not list, so
	            // the spinner never stays on after a reply.
	            setLoadingState(false);
	            
	        }
	};
    
    private void showUser() {
		
    	// Opens the user screen only if BizService still reports a valid user.
    	if (mBizService.isValidUser()) {
	    	Intent intent = new Intent(mContext, UserActivity.class);
			startActivity(intent);
    	}
		
	}
	
    @SuppressLint("NewApi")
	public void setLoadingState(boolean refreshing) {
        if (null != mProgressMenu) {
            if (refreshing) {
            	if (Build.VERSION.SDK_INT >= 11) {
	                mProgressMenu.setActionView(R.layout.actionbar_indeterminate_progress);            		
	                mProgressMenu.setVisible(true);
            	}
            } else {
	                mProgressMenu.setVisible(false);
	                mProgressMenu.setActionView(null);
            }
        }
    }
}
