package com.pelsabex.android.sdk.config;

import com.pelsabex.android.sdk.portal.cmcc.CmccEduSxLogin;
import com.pelsabex.android.sdk.portal.cmcc.FormLoginProtocol;
import com.pelsabex.android.sdk.portal.cmcc.GdLoginProtocol;
import com.pelsabex.android.sdk.portal.cmcc.JxLoginProtocol;
import com.pelsabex.android.sdk.portal.cmcc.CmccStandardProtocol;
import com.pelsabex.android.sdk.portal.cmcc.CmccSdProtocol;
import com.pelsabex.android.sdk.portal.cmcc.CmccZjProtocol;
import com.pelsabex.android.sdk.portal.cmcc.ChinaNetAhProtocol;
import com.pelsabex.android.sdk.portal.cmcc.ChinaNetProtocol;
import com.pelsabex.android.sdk.portal.cmcc.ChinaNetAhIpProtocol;
import com.pelsabex.android.sdk.portal.cmcc.CmccPortalProtocol;
import com.pelsabex.android.sdk.portal.cmcc.CmccEduShLogin;
import com.pelsabex.android.sdk.portal.cmcc.CmccProtocol;
import com.pelsabex.android.sdk.portal.cmcc.EduPortalProtocol;
import com.pelsabex.android.sdk.portal.cmcc.CmccEduLnProtocol;
import com.pelsabex.android.sdk.portal.cmcc.CmccEduHaProtocol;
import com.pelsabex.android.sdk.portal.cmcc.CmccEduLogin;
import com.pelsabex.android.sdk.portal.cmcc.CmccEduHbProtocol;
import com.pelsabex.android.sdk.portal.cmcc.CmccEduHlProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * PortalHandlerRegistry - 协议处理器注册表
 * 映射 SSID:主机 到处理器类名的字典
 */
public final class PortalHandlerRegistry {
    /** SSID:主机 到处理器类名的映射 */
    public static Map portalHandlerByNetwork = new HashMap();

    static {
        // The two ChinaNet host names are each listed under three network names, so "ChinaNet",
        // "ChinaNet-4G" and "ChinaNet-TianYi" all reach ChinaNetProtocol for either host.
        portalHandlerByNetwork.put("ChinaNet:wlan.ct10000.com", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet-4G:wlan.ct10000.com", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet-TianYi:wlan.ct10000.com", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet:portal.wifi.189.cn", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet-4G:portal.wifi.189.cn", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet-TianYi:portal.wifi.189.cn", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet:61.180.1.4", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet:219.149.150.12", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet:202.100.64.39", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet:202.103.194.221", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet:219.150.59.241", ChinaNetProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet:61.132.146.13", ChinaNetAhProtocol.class.getName());
        portalHandlerByNetwork.put("ChinaNet:61.166.150.114", ChinaNetAhIpProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:221.176.1.140", CmccPortalProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:117.131.3.254", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:221.130.120.178", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:221.179.9.18", GdLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:218.204.174.196", GdLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:211.140.25.246", CmccZjProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:211.138.125.52", CmccZjProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:211.138.211.1", JxLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:211.141.86.109", JxLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:211.137.185.106", CmccSdProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:221.181.24.8", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:211.138.195.31", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:211.138.195.33", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:120.202.164.10", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:221.180.166.18", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:211.142.211.10", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:211.139.29.210", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:gd1.wlanportal.chinamobile.com", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:gd2.wlanportal.chinamobile.com", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:221.176.66.139", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC:221.176.62.10", CmccStandardProtocol.class.getName());
        // "CMCC-WEB" repeats the CMCC hosts with the same handlers, 20 entries in a different
        // order. Adding a host to one block does not add it to the others.
        portalHandlerByNetwork.put("CMCC-WEB:221.176.66.139", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:gd1.wlanportal.chinamobile.com", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:gd2.wlanportal.chinamobile.com", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:221.176.1.140", CmccPortalProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:117.131.3.254", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:221.130.120.178", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:221.179.9.18", GdLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:218.204.174.196", GdLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:211.140.25.246", CmccZjProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:211.138.125.52", CmccZjProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:211.138.211.1", JxLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:211.141.86.109", JxLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:211.137.185.106", CmccSdProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:221.181.24.8", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:211.138.195.31", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:211.138.195.33", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:120.202.164.10", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:221.180.166.18", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:211.142.211.10", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-WEB:211.139.29.210", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:221.176.66.139", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:gd1.wlanportal.chinamobile.com", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:gd2.wlanportal.chinamobile.com", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:221.176.1.140", CmccPortalProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:117.131.3.254", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:221.130.120.178", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:221.179.9.18", GdLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:218.204.174.196", GdLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:211.140.25.246", CmccZjProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:211.138.125.52", CmccZjProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:211.138.211.1", JxLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:211.141.86.109", JxLoginProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:211.137.185.106", CmccSdProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:221.181.24.8", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:211.138.195.31", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:211.138.195.33", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:120.202.164.10", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:221.180.166.18", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:211.142.211.10", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-Web:211.139.29.210", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:221.176.1.140", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:221.181.103.51", CmccEduShLogin.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:111.11.52.242", CmccProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:112.5.186.49", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:112.5.186.201", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:218.207.217.3", EduPortalProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:211.137.33.152", CmccEduLnProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:211.138.105.19", CmccEduSxLogin.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:211.138.125.52", FormLoginProtocol.class.getName());
        // Two different hosts share CmccEduHaProtocol.
        portalHandlerByNetwork.put("CMCC-EDU:211.138.30.41", CmccEduHaProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:117.158.0.242", CmccEduHaProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:211.142.211.10", CmccEduLogin.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:120.202.164.10", CmccEduHbProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:211.137.185.106", CmccSdProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:218.202.142.27", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:211.138.195.31", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:211.138.195.33", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:111.40.229.120", CmccEduHlProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:211.137.133.5", CmccStandardProtocol.class.getName());
        portalHandlerByNetwork.put("CMCC-EDU:218.204.39.11", CmccStandardProtocol.class.getName());
    }
}
