/*
 * Orders map entries by their String keys in natural String order, comparing UTF-16 code units, so
 * "B" sorts before "a"; BaseRequest uses this to fix the order of its concatenated values.
 */
package com.pelsabex.android.sdk.pri.bean;

import java.util.Comparator;
import java.util.Map;

/**
 * 比较map的key值
 */
class BaseRequestKeyComparator implements Comparator {

    final BaseRequest request;

    BaseRequestKeyComparator(BaseRequest request) {
        this.request = request;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        Map.Entry entry1 = (Map.Entry) obj1;
        Map.Entry entry2 = (Map.Entry) obj2;
        // A non-String key throws ClassCastException, and a null key throws NullPointerException.
        int r1 = ((String) entry1.getKey()).compareTo((String) entry2.getKey());
        return r1;
    }
}
