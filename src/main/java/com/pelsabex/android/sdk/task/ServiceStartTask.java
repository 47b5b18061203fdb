package com.pelsabex.android.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.pelsabex.android.sdk.service.NetworkFacade;

public final class ServiceStartTask extends AsyncTask
{
    private NetworkFacade service;
    
    private Handler handler;
    
    @Override
    protected final Object doInBackground(Object... args) {
        return waitAndConnect((String[])args);
    }
    
    // waits up to 30 seconds for wifi before passing the connection info on
    private Void waitAndConnect(String... connInfo) {
        for(int i=0;i<30;i++) {
            try {
                if(this.service.isBackgroundDataEnabled()){
                    String ssid = connInfo[0];
                    int requestType = Integer.parseInt(connInfo[1]);
                    service.requestAccount(ssid, requestType, handler);
                    break;
                }
                Thread.sleep(1000);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
                break;
            }
        }
        return null;
    }
    
    public final void setService(NetworkFacade service) {
        this.service = service;
    }

    public final void attach(Context context) {
    }
    
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }
}
