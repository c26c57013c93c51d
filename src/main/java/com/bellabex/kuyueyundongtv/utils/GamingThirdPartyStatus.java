/*
 * Holds string status codes for third-party account binding. The codes are six-digit numeric
 * strings, so they must be compared with equals and not as numbers. The 7020xx group covers bind
 * success and each failure reason.
 */
package com.bellabex.kuyueyundongtv.utils;

public class GamingThirdPartyStatus {

    public static final String ACTION_NEED_BIND = "505020";

    public static final String CG_TYPE_40_THIRD_PARTY_LOGIN_INFO = "404010";

    /**
     * 完成绑定
     */
    public static final String CG_TYPE_70_BIND_SUCCESS = "702012";
    /*
    * 未知错误
    *
    * */
    public static final String CG_TYPE_70_ERROR_UNKNOW = "702013";

    /*
    * 签名校验错误
    * */
    public static final String CG_TYPE_70_ERROR_THIRDPARTY_SING = "702014";

    /*
    * 手机号用户不存在或者无效
    *
    * */
    public static final String CG_TYPE_70_ERROR_THIRDPARTY_PHONE_INVALID = "702015";

    /*
    * 第三方用户已经绑定Y云账号
    *
    * */
    public static final String CG_TYPE_70_ERROR_THIRDPARTY_BINDED = "702016";

    /*
    * 绑定Y云出错
    * */
    public static final String CG_TYPE_70_ERROR_INNER_BIND_OHTER = "702017";

    /*
     * 跟上面一样
     * */
    public static final String CG_TYPE_70_ERROR_INNER_BIND_OHTER2 = "702018";
    /*
    * 未找到H5编号
    *
    * */
    public static final String CG_TYPE_70_ERROR_NO_H5_KEYY = "702019";

}
