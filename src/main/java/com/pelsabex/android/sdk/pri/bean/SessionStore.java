/*
 * Keeps the known sessions in memory in one process-wide instance, mapping ssid to Online.
 * saveOnline builds a new Online from the account reply and login info held by RootDetector, and
 * it replaces any existing entry for the same ssid. Nothing is persisted, so the map lasts only as
 * long as the instance.
 */
package com.pelsabex.android.sdk.pri.bean;

import android.content.Context;

import com.pelsabex.android.sdk.net.Logger;
import com.pelsabex.android.sdk.net.RootDetector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SessionStore {

    private static SessionStore sSessionStore;

    private Context mContext;

    private HashMap mOnlines;

    private SessionStore(Context context) {
        mContext = context;
        mOnlines = new HashMap();
    }

    /**
     * Lazy singleton: the Context from the first call is the one kept, and contexts passed on
     * later calls are ignored.
     */
    public static SessionStore get(Context context) {
        if (sSessionStore == null) {
            sSessionStore = new SessionStore(context);
        }
        return sSessionStore;
    }

    /**
     * An Online reporting -1 remaining counts as expired. Removal goes through the iterator, which
     * avoids ConcurrentModificationException while iterating.
     */
    private void removeExpiredOnlines() {
        Iterator iterator = mOnlines.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry item = (Map.Entry) iterator.next();
            Online online = (Online) item.getValue();
            if (online.getRemainDuration() == -1) {
                iterator.remove();
            }
        }
    }

    public void addOnline(Online online) {
        // Any existing entry for the same ssid is replaced.
        mOnlines.put(online.getSsid(), online);
    }

    public Online getOnline(String ssid) {
        return (Online) mOnlines.get(ssid);
    }

    /**
     * Returns the live map itself, so changes made by callers act on the store directly.
     */
    public HashMap getOnlines() {
        return mOnlines;
    }

    /**
     * Returns the same live map as getOnlines.
     */
    public HashMap getSessions() {
        return mOnlines;
    }

    // 打印内存里面的账号列表
    public void printOnlines() {
        Iterator iterator = mOnlines.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry item = (Map.Entry) iterator.next();
            Logger.logInfo((String) item.getKey() + "===>" + ((Online) item.getValue()).toString());
        }
    }

    public boolean removeOnline(String ssid) {
        boolean isFound = false;

        if (getOnline(ssid) != null) {
            mOnlines.remove(ssid);
            isFound = true;
        }

        return isFound;
    }

    /**
     * Requires RootDetector to already hold a successful account reply and its login info. The new
     * entry is keyed by the reply's ssid.
     */
    public void saveOnline() {
        RequestAccountResponse requestAccountResponse = RootDetector.getInstance(mContext).accountResponse;
        HashMap onlineInfo = RootDetector.getInstance(mContext).loginInfo;

        String ssid = requestAccountResponse.data.ssid;
        Online online = new Online(requestAccountResponse, onlineInfo);
        removeOnline(ssid);
        addOnline(online);
    }

    public void updateOnline(Online online) {
        mOnlines.put(online.getSsid(), online);
    }

}
