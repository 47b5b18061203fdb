package com.pelsabex.android.sdk.task;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;

/**
 * Schedules delayed tasks that post a message with the task id to a handler.
 */
public class TaskScheduler {
    
	private final Context context;
	
    private final int taskId;
    
    private final Handler handler;
    
    TaskScheduler(Context context,int taskId,Handler callback) {
    	this.context = context;
    	this.taskId = taskId;
    	this.handler = callback;
    }
    
    public static void schedule(Context context,int taskId,int delayTime, Handler callback) {
    	
    	Logger.logDebug("schedule Task:"+taskId);
    	
    	DelayTask task = new DelayTask(delayTime);
    	task.setCallback(new TaskScheduler(context, taskId, callback));
    	task.execute();
    	
    	// only the first task registered for an id is kept for cancellation
    	if(RootDetector.getInstance(context).tasks.get(taskId)==null){
    		RootDetector.getInstance(context).tasks.put(taskId, task);
    	}
    }
    
    public static boolean cancel(Context context, int taskId) {
    	
    	Logger.logDebug("cancel Task:"+taskId);
    	
    	boolean canceled = false;
    	DelayTask store = RootDetector.getInstance(context).tasks.get(taskId);
    	
    	RootDetector.getInstance(context).tasks.remove(taskId);
    	
    	if(store!=null){
    		store.cancel(true);
    		canceled = true;
    	}
    	return canceled;
    }
    
    public void dispatchCallback() {
    	Logger.logInfo("callback:"+taskId);
    	RootDetector.getInstance(context).tasks.remove(taskId);
    	this.handler.sendEmptyMessage(taskId);
    }
}
