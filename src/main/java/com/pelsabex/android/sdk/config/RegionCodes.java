/*
 * Static lookup tables that convert between hosts, province names, two-letter region codes and
 * three-character numeric prefixes. All are filled once in the static initializer and read by key;
 * a missing key returns null from HashMap.get. The name and code maps are near inverses of each
 * other, so a name can be turned into a code and back.
 */
package com.pelsabex.android.sdk.config;

import java.util.HashMap;

/**
 * RegionCodes - 区域字典
 * 定义 IP 到区域ID的映射、省份名称到区域ID的映射等
 */
public final class RegionCodes {
    /** IP 地址到区域ID的映射 */
    public static HashMap<String, String> ipToCode = new HashMap<String, String>();
    /** 区域名到区域ID的映射 */
    public static HashMap<String, String> provinceNameToCode = new HashMap<String, String>();
    /** 区域ID到区域名的映射 */
    public static HashMap<String, String> provinceCodeToName = new HashMap<String, String>();
    /** 数字前缀到区域ID的映射 */
    public static HashMap<String, String> cardPrefixToCode = new HashMap<String, String>();
    public static HashMap<String, String> cityCodeMap = new HashMap<String, String>();

    static {
        ipToCode.put("101.95.34.49", "sh"); // 上海
        ipToCode.put("115.239.138.18", "zj"); // 浙江
        ipToCode.put("125.88.60.102", "gd"); // 广东
        // Several regions have two hosts. "gd", "cq" and "sc" each appear twice, so the map is
        // many-to-one and cannot be inverted.
        ipToCode.put("59.37.55.135", "gd"); // 广东
        ipToCode.put("202.102.13.122", "js"); // 江苏
        ipToCode.put("202.109.205.231", "fj"); // 福建
        ipToCode.put("218.30.12.156", "sc"); // 四川
        ipToCode.put("222.180.124.151", "cq"); // 重庆
        ipToCode.put("222.180.139.153", "cq"); // 重庆
        ipToCode.put("61.139.61.217", "sc"); // 四川
        ipToCode.put("61.183.0.130", "hb"); // 湖北
        ipToCode.put("61.186.95.108", "ha"); // 河南
        ipToCode.put("61.132.146.13", "ah"); // 安徽
        ipToCode.put("61.180.1.4", "jx"); // 江西
        ipToCode.put("219.149.150.12", "sx"); // 山西
        ipToCode.put("202.100.64.39", "gs"); // 甘肃
        ipToCode.put("202.103.194.221", "gx"); // 广西
        ipToCode.put("219.150.59.241", "tj"); // 天津
        ipToCode.put("61.166.150.114", "yn"); // 云南

        // "全国" has no code of its own and maps to "sh". A round trip therefore gives 全国 → sh → 上海,
        // not 全国.
        provinceNameToCode.put("全国", "sh");
        provinceNameToCode.put("新疆", "xj");
        provinceNameToCode.put("宁夏", "nx");
        provinceNameToCode.put("青海", "qh");
        provinceNameToCode.put("甘肃", "gs");
        // The codes are easy to confuse: "sn" is 陕西 while "sx" is 山西, and "he" is 河北, "hb" 湖北,
        // "ha" 河南, "hn" 湖南, "hi" 海南, "hl" 黑龙江.
        provinceNameToCode.put("陕西", "sn");
        provinceNameToCode.put("西藏", "xz");
        provinceNameToCode.put("云南", "yn");
        provinceNameToCode.put("贵州", "gz");
        provinceNameToCode.put("重庆", "cq");
        provinceNameToCode.put("四川", "sc");
        provinceNameToCode.put("广西", "gx");
        provinceNameToCode.put("海南", "hi");
        provinceNameToCode.put("广东", "gd");
        provinceNameToCode.put("江西", "jx");
        provinceNameToCode.put("福建", "fj");
        provinceNameToCode.put("安徽", "ah");
        provinceNameToCode.put("山东", "sd");
        provinceNameToCode.put("江苏", "js");
        provinceNameToCode.put("河南", "ha");
        provinceNameToCode.put("湖南", "hn");
        provinceNameToCode.put("湖北", "hb");
        provinceNameToCode.put("吉林", "jl");
        provinceNameToCode.put("辽宁", "ln");
        provinceNameToCode.put("山西", "sx");
        provinceNameToCode.put("河北", "he");
        provinceNameToCode.put("天津", "tj");
        provinceNameToCode.put("北京", "bj");
        provinceNameToCode.put("上海", "sh");
        provinceNameToCode.put("浙江", "zj");
        provinceNameToCode.put("黑龙江", "hl");
        provinceNameToCode.put("内蒙古", "nm");

        // This is the reverse of provinceNameToCode for its 31 codes. It has no "全国" entry, so it
        // holds 31 entries against 32 in the forward map.
        provinceCodeToName.put("xj", "新疆");
        provinceCodeToName.put("nx", "宁夏");
        provinceCodeToName.put("qh", "青海");
        provinceCodeToName.put("gs", "甘肃");
        provinceCodeToName.put("sn", "陕西");
        provinceCodeToName.put("xz", "西藏");
        provinceCodeToName.put("yn", "云南");
        provinceCodeToName.put("gz", "贵州");
        provinceCodeToName.put("cq", "重庆");
        provinceCodeToName.put("sc", "四川");
        provinceCodeToName.put("gx", "广西");
        provinceCodeToName.put("hi", "海南");
        provinceCodeToName.put("gd", "广东");
        provinceCodeToName.put("jx", "江西");
        provinceCodeToName.put("fj", "福建");
        provinceCodeToName.put("ah", "安徽");
        provinceCodeToName.put("sd", "山东");
        provinceCodeToName.put("js", "江苏");
        provinceCodeToName.put("ha", "河南");
        provinceCodeToName.put("hn", "湖南");
        provinceCodeToName.put("hb", "湖北");
        provinceCodeToName.put("jl", "吉林");
        provinceCodeToName.put("ln", "辽宁");
        provinceCodeToName.put("sx", "山西");
        provinceCodeToName.put("he", "河北");
        provinceCodeToName.put("tj", "天津");
        provinceCodeToName.put("bj", "北京");
        provinceCodeToName.put("sh", "上海");
        provinceCodeToName.put("zj", "浙江");
        provinceCodeToName.put("hl", "黑龙江");
        provinceCodeToName.put("nm", "内蒙古");

        // Keys are three-character strings, so a lookup must use exactly three characters: "571"
        // gives "zj", while "5710" or "57" gives null.
        cardPrefixToCode.put("100", "bj");
        cardPrefixToCode.put("220", "tj");
        cardPrefixToCode.put("311", "he");
        cardPrefixToCode.put("351", "sx");
        cardPrefixToCode.put("471", "nm");
        cardPrefixToCode.put("240", "ln");
        cardPrefixToCode.put("431", "jl");
        cardPrefixToCode.put("451", "hl");
        cardPrefixToCode.put("210", "sh");
        cardPrefixToCode.put("250", "js");
        cardPrefixToCode.put("571", "zj");
        cardPrefixToCode.put("551", "ah");
        cardPrefixToCode.put("591", "fj");
        cardPrefixToCode.put("791", "jx");
        cardPrefixToCode.put("531", "sd");
        cardPrefixToCode.put("371", "ha");
        cardPrefixToCode.put("270", "hb");
        cardPrefixToCode.put("731", "hn");
        cardPrefixToCode.put("200", "gd");
        cardPrefixToCode.put("898", "hi");
        cardPrefixToCode.put("771", "gx");
        cardPrefixToCode.put("230", "cq");
        cardPrefixToCode.put("280", "sc");
        cardPrefixToCode.put("851", "gz");
        cardPrefixToCode.put("871", "yn");
        cardPrefixToCode.put("290", "sn");
        cardPrefixToCode.put("931", "gs");
        cardPrefixToCode.put("971", "qh");
        cardPrefixToCode.put("951", "nx");
        cardPrefixToCode.put("991", "xj");
        cardPrefixToCode.put("891", "xz");

        // This adds a second prefix for "ln" alongside "240", so 32 prefixes cover 31 codes.
        cardPrefixToCode.put("460", "ln");
    }
}
