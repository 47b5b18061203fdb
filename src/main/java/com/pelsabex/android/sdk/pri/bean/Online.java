/*
 * Tracks one authenticated session, built from an account reply plus a map of login info. It
 * estimates the remaining time from the device's elapsed-realtime clock, not from wall time. The
 * clock snapshot taken at creation, or by setClientElapsedRealtime, is the starting point.
 * getRemainDuration subtracts the whole seconds elapsed since then from duration, or from
 * maxDuration when that is a smaller nonzero cap, and returns -1 once the result goes negative.
 * SessionStore stores these objects keyed by ssid.
 */
package com.pelsabex.android.sdk.pri.bean;

import android.os.SystemClock;

import java.util.Date;
import java.util.HashMap;

public class Online {

    private String ssid;

    // 对应公网session
    public String sessionId;

    // 所在省份
    private String province;

    private String city;

    // 对应公网账号ID
    private long accountId;

    private String wlanUsername;

    // 对应公网密码
    private String wlanPassword;

    // 授权时长，单位为秒
    public int duration;

    // 最大授权时长，不为0且小于duration时用于计算剩余时长
    private int maxDuration;

    public int status;

    // 操作code
    public int opCode;

    public String opReason;

    public String wlanHost;

    // 额外的扩展信息
    public String extraInfo;

    // 登出链接
    public String logoutUrl;

    // 上下线创建时间
    public Date createdAt;

    // 上下线更新时间
    public Date updatedAt;

    // 记录Account上线时的手机启动时间，单位为ms（包含深度睡眠），用于计算session剩余时间
    public long clientElapsedRealtime;

    // 账号请求结果中服务器返回的时间戳
    public long serverStartTimestamp;

    // 用户的局域网IP地址
    public String localIp;

    /**
     * An empty session, to be filled through the setters. clientElapsedRealtime stays 0 until
     * setClientElapsedRealtime is called, so until then getRemainDuration measures from device
     * boot.
     */
    public Online() {
        this.updatedAt = new Date();
        this.createdAt = new Date();
    }

    // 根据账号请求结果和上线信息新建Online
    public Online(RequestAccountResponse response, HashMap info) {
        this.sessionId = response.data.sessionId;
        this.ssid = response.data.ssid;
        this.province = (String) info.get("province");
        this.city = (String) info.get("city");
        this.accountId = response.data.accountId;
        this.wlanUsername = response.data.wlanUsername;
        this.wlanPassword = response.data.wlanPassword;
        this.duration = response.data.duration;
        this.status = Integer.valueOf((String) info.get("status"));
        this.opCode = Integer.valueOf((String) info.get("opCode"));
        this.opReason = (String) info.get("opReason");
        this.wlanHost = (String) info.get("wlanHost");
        this.extraInfo = (String) info.get("extraInfo");
        this.logoutUrl = (String) info.get("logoutUrl");
        // Start of the countdown; elapsedRealtime is not affected by changes to the system clock,
        // so the remaining time survives a change of wall time.
        this.clientElapsedRealtime = SystemClock.elapsedRealtime();
        this.serverStartTimestamp = response.getTimestamp();
        this.localIp = (String) info.get("localIp");
        this.updatedAt = new Date();
        this.createdAt = new Date();
    }

    public long getAccountId() {
        return accountId;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public int getOpCode() {
        return opCode;
    }

    public String getOpReason() {
        return opReason;
    }

    public String getProvince() {
        return province;
    }

    /**
     * Example: duration 3600, maxDuration 0, and 125,500 ms since the snapshot give 3600 - 125 =
     * 3475, because integer division drops the fraction. With maxDuration 1800 the cap applies
     * instead and gives 1675. A negative result is reported as -1, while exactly 0 is returned as
     * 0.
     */
    public int getRemainDuration() {
        int resultSec = -1;
        long currentElapsedRealtime = SystemClock.elapsedRealtime();

        if (maxDuration == 0 || maxDuration >= duration) {
            resultSec = (int) (duration - (currentElapsedRealtime - clientElapsedRealtime) / 1000);
        } else {
            resultSec = (int) (maxDuration - (currentElapsedRealtime - clientElapsedRealtime) / 1000);
        }

        if (resultSec < 0) {
            resultSec = -1;
        }

        return resultSec;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSsid() {
        return ssid;
    }

    public String getWlanPassword() {
        return wlanPassword;
    }

    public String getWlanUsername() {
        return wlanUsername;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Restarts the countdown: from now on, getRemainDuration measures from the moment of this
     * call.
     */
    public void setClientElapsedRealtime() {
        this.clientElapsedRealtime = SystemClock.elapsedRealtime();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Changes only updatedAt; createdAt keeps the time of construction.
     */
    public void setUpdatedAt() {
        this.updatedAt = new Date();
    }

    /**
     * Text for diagnostics, printed by SessionStore.printOnlines. It leaves out the WLAN
     * credentials, status, op fields and dates.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Session [");
        sb.append("sessionId=").append(sessionId);
        sb.append(", ssid=").append(ssid);
        sb.append(", province = ").append(province);
        sb.append(", accountId=").append(accountId);
        sb.append(", duration=").append(duration);
        sb.append(", maxDuration=").append(maxDuration);
        sb.append(", logoutUrl=").append(logoutUrl);
        sb.append(",clientElapsedRealtime=").append(clientElapsedRealtime);
        sb.append("]");
        return sb.toString();
    }

}
