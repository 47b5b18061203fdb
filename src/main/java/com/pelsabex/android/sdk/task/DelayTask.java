package com.pelsabex.android.sdk.task;

import android.os.AsyncTask;

public final class DelayTask extends AsyncTask {
    
    private TaskScheduler callback;
    
    private long delayMillis;
    
    public DelayTask(long delayMillis) {
    	this.delayMillis = delayMillis;
    }

    @Override
    protected final void onPreExecute() {
    }

    private Integer sleepDelay() {
        try {
            Thread.sleep(delayMillis);
        }catch(InterruptedException e) {
        }
        return 0;
    }

    @Override
	protected final Object doInBackground(Object... args) {
        return sleepDelay();
    }

    @Override
    protected final void onPostExecute(Object result) {
        if(callback!=null) {
            callback.dispatchCallback();
        }
    }
    
    @Override
    protected final void onProgressUpdate(Object... values) {
    }
    
    public final void setCallback(TaskScheduler callback) {
        this.callback = callback;
    }
}
