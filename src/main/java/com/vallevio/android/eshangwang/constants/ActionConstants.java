/*
 * Builds intent action strings by appending a name to one shared prefix.
 */
package com.vallevio.android.eshangwang.constants;

public class ActionConstants {


    final public static String ACTION_PREFIX = "com.vallevio.android.yiwifi.";
    /**
     * 系统初始化完毕
     */
    final public static String ACTION_APP_INIT_FINISHED = ACTION_PREFIX + "ACTION_APP_INIT_FINISHED";
    /**
     * Unlike ACTION_APP_INIT_FINISHED, this field and the next are not final, so they are not
     * compile-time constants.
     */
    public static String ACTION_SYSTEM_EXIT = ACTION_PREFIX + "ACTION_SYSTEM_EXIT";

    public static String ACTION_HANDLER_MESSAGE_RECEIVED = ACTION_PREFIX + "ACTION_HANDLER_MESSAGE_RECEIVED";



}
