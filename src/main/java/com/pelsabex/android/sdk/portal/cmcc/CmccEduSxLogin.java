package com.pelsabex.android.sdk.portal.cmcc;

/**
 * CMCC-EDU门户登录: 标准CMCC门户流程
 */
public class CmccEduSxLogin extends CmccStandardProtocol {
}
