/*
 * Callback interface that receives an integer status and a content string.
 */
package com.pelsabex.android.sdk.pub;

public interface IWifiStatusDetailListener {

    public void onPostMessage(int status, String content);

}
