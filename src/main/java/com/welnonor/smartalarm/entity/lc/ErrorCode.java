/*
 * Collects two kinds of constants in one interface, so each is implicitly public, static and
 * final. String codes are grouped by a two-letter prefix (OP, SN, TH, TK, SM, LV, WF, DV, ST, RC),
 * and each carries an @ErrorMessage annotation with its Chinese message text. The int constants,
 * all in the 0x80xx range, carry no message annotation. The interface holds only values and no
 * logic.
 */
package com.welnonor.smartalarm.entity.lc;

import com.welnonor.smartalarm.frame.annotation.ErrorMessage;

/**
 * lc错误码
 */
public interface ErrorCode {
    /**lc 返回消息*/
    @ErrorMessage(message = "appId为空")
    public final String LC_APPID_NULL = "OP1008";
    /**
     * Remaining general request errors: missing parameters, illegal values, operation failure, SDK
     * error, invalid method call and insufficient permission; the codes are not listed in numeric
     * order.
     */
    @ErrorMessage(message = "参数缺失，请确认参数是否有缺失")
    public final String LC_PARAMS_MISSING = "OP1002";
    @ErrorMessage(message = "参数取值不合法")
    public final String LC_PARAMS_ILLEGAL = "OP1003";
    @ErrorMessage(message = "操作失败")
    public final String LC_OPERATION_FAILURE = "OP1001";
    @ErrorMessage(message = "SDK异常")
    public final String LC_SDK_ABNORMAL = "OP1006";
    @ErrorMessage(message = "无效的方法调用")
    public final String LC_INVALID_METHOD_CALL = "OP1007";
    @ErrorMessage(message = "权限不足，无法执行此操作")
    public final String LC_PERMISSION_DENIED = "OP1009";


    /**
     * SN codes report signing problems (abnormal, timed out, bad parameters); TH codes cover the
     * callback URL format, the security code, and calling a method that is not a pass-through
     * interface method.
     */
    @ErrorMessage(message = "签名异常")
    public final String LC_SIGNATURE_ABNORMAL = "SN1001";
    @ErrorMessage(message = "签名超时")
    public final String LC_SIGNATURE_TIMEOUT = "SN1002";
    @ErrorMessage(message = "签名参数错误")
    public final String LC_SIGNATURE_ERROR = "SN1003";
    @ErrorMessage(message = "消息回调URL格式有误")
    public final String LC_RECALL_URL_WRONG = "TH1003";
    @ErrorMessage(message = "安全码有误")
    public final String LC_SECURITY_WRONG = "TH1002";
    @ErrorMessage(message = "当前方法有误，不是透传接口方法")
    public final String LC_METHOD_WRONG = "TH1001";

    /**
     * TK codes concern binding a phone number to the application and token validity; TK1002 means
     * the token expired or is missing and has to be fetched again.
     */
    @ErrorMessage(message = "当前手机号码不是开发者账号的手机号码")
    public final String LC_PHONE_NOT_DEVELOPER = "TK1006";
    @ErrorMessage(message = "当前用户的手机号码还未跟您的应用绑定")
    public final String LC_PHONE_NOT_BINDING = "TK1004";
    @ErrorMessage(message = "该手机号码对应的用户与您的应用已绑定")
    public final String LC_PHONE_ALREADY_BINDING = "TK1001";
    @ErrorMessage(message = "非法token")
    public final String LC_TOKEN_ILLEGAL = "TK1003";
    @ErrorMessage(message = "token已过期或不存在，请重新获取")
    public final String LC_TOKEN_DATED = "TK1002";
    @ErrorMessage(message = "绑定用户数量超出限制")
    public final String LC_BINGING_LIMIT = "TK1005";

    /**
     * SM codes cover SMS verification: a wrong code, the daily request limit being reached, and
     * sending too often.
     */
    @ErrorMessage(message = "验证码输入错误")
    public final String LC_ERROR_INPUT_ERROR = "SM1001";
    @ErrorMessage(message = "当天获取短信验证码次数已达上限")
    public final String LC_GET_CODE_LIMIT = "SM1005";
    @ErrorMessage(message = "短信发送过于频繁，请稍后再试")
    public final String LC_GET_MESSAGE_OFTEN = "SM1006";

    /**
     * LV codes cover live video: insufficient traffic, a live stream that already exists or does
     * not exist, and a device that already has a custom encryption key.
     */
    @ErrorMessage(message = "流量不足，请充值")
    public final String LC_LACK_OF_TRAFFIC = "LV1003";
    @ErrorMessage(message = "该视频直播已存在")
    public final String LC_VIDEO_BROADCAST_EXIST = "LV1001";
    @ErrorMessage(message = "该视频直播不存在")
    public final String LC_VIDEO_BROADCAST_NOT_EXIST = "LV1002";
    @ErrorMessage(message = "设备已经自定义加密密钥")
    public final String LC_DEVICE_HAS_ENCRYP_KEY = "LV1004";

    /**
     * The daily call limit and frozen application reuse the OP prefix; WF codes are request
     * timeout and wrong wifi password.
     */
    @ErrorMessage(message = "当天调用接口次数已达上限")
    public final String LC_API_CALL_LIMIT = "OP1011";
    @ErrorMessage(message = "应用被冻结")
    public final String LC_APP_FROZEN = "OP1010";
    @ErrorMessage(message = "请求超时")
    public final String LC_REQUEST_TIMEOUT = "WF1001";
    @ErrorMessage(message = "wifi密码错误")
    public final String LC_WIFI_PASSWORD_ERROR = "WF1002";

    /**
     * DV codes describe device state: not yet added, bound to this or to another account, binding
     * limit reached, offline, already up to date, captures too frequent, wrong device code and
     * busy.
     */
    @ErrorMessage(message = "设备未添加，请先绑定设备")
    public final String LC_DEVICE_NOT_ADD = "DV1011";
    @ErrorMessage(message = "设备已被当前账号绑定")
    public final String LC_DEVICE_BINGDING_WITH_CURRENT_PHONE = "DV1003";
    @ErrorMessage(message = "设备已被其他账号绑定")
    public final String LC_DEVICE_BINGDING_WITH_OTHER_PHONE = "DV1001";
    @ErrorMessage(message = "绑定设备数量超出限制，请先解绑其他冗余设备")
    public final String LC_BINDING_COUNT_LIMIT = "DV1008";
    @ErrorMessage(message = "设备离线")
    public final String LC_DEVICE_OFFLINE = "DV1007";
    @ErrorMessage(message = "无需更新设备，设备已是最新版本")
    public final String LC_DEVICE_IS_LATEST = "DV1006";
    @ErrorMessage(message = "抓图请求过于频繁，请稍后再试")
    public final String LC_CAPTURE_OFTEN = "DV1010";
    @ErrorMessage(message = "设备验证码错误")
    public final String LC_CODE_ERROE = "DV1005";
    @ErrorMessage(message = "设备正忙，请稍后再试")
    public final String LC_DEVICE_BUSY = "DV1009";
    /**
     * ST codes concern the device's default cloud storage plan (expired, absent, or not the plan
     * in use); RC1001 means a cloud recording was not found.
     */
    @ErrorMessage(message = "当前设备默认云存储套餐已到期")
    public final String LC_CLOUD_STORAGE_EXPIRED = "ST1001";
    @ErrorMessage(message = "当前设备无默认云存储套餐")
    public final String LC_CLOUD_STORAGE_NONE = "ST1002";
    @ErrorMessage(message = "当前使用的云存储套餐不是默认云存储套餐")
    public final String LC_CLOUD_STORAGE_NOT_DEFAULT = "ST1003";
    @ErrorMessage(message = "云录像未找到")
    public final String LC_CLOUD_VIDEO_NOT_FOUND = "RC1001";

    /**
     * Int status values with no message annotation, named for events such as offline, capture
     * success, play success or failure, recording states, and talk and voice open or close.
     */
    public final static int DEVICE_OFFLINE = 0x8007;
    public final static int CAPTURE_SUCCEED = 0x8030;
    public final static int PERMISSION_DENIED = 0x8006;
    public final static int PLAY_SUCCEED = 0x8003;
    public final static int PLAY_FAILED = 0x8004;
    public final static int RECORDING = 0x8052;
    public final static int RECORD_SUCCEED = 0x8050;
    public final static int RECORD_FAILED = 0x8051;
    public final static int TALK_CLOSE = 0x8040;
    public final static int TALK_OPEN = 0x8041;
    public final static int VOICE_CLOSE = 0x8020;
    public final static int VOICE_OPEN = 0x8021;
    public final static int VOICE = 0x8022;

    /**
     * The only string constant here without a two-letter prefix; its value is the digit 4 and its
     * message reads play succeeded.
     */
    @ErrorMessage(message = "播放成功")
    public final static String LC_PALY_SUCCEED = "4";
    /**
     * Remaining int values: unsupported device, DEVICE_SD, DEVICE_HD and DEVICE_SSD at 0x8011 to
     * 0x8013, lost device info, login failure, operation failure and a generic device message at
     * 0x8000.
     */
    public final static int DEVICE_NOT_SUPPORT = 0x8010;
    public final static int DEVICE_HD = 0x8012;
    public final static int DEVICE_SD = 0x8011;
    public final static int DEVICE_SSD = 0x8013;
    public final static int DEVICE_INFO_LOSS = 0x8005;
    public final static int DEVICE_LOGIN_FAILED = 0x8001;
    public final static int OPERATION_FAILED = 0x8002;
    public final static int DEVICE_MESSAGE = 0x8000;
}
