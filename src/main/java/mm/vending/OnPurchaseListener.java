package mm.vending;

import java.util.HashMap;

/**
 * Callback contract for the vending service; each operation reports back through one method with a
 * StatusCode.
 */
public interface OnPurchaseListener {
    /**
     * Key under which onBillingFinish puts the order ID in its result map.
     */
    public final static String ORDERID = "OrderId";

    // 初始化Vending服务后，返回相关信息
    public void onInitFinish(StatusCode status);

    // 支付后，返回相关信息
    // 需要如下参数： 例：
    // 计费ID
    // map.put(OnPurchaseListener.ORDERID, "order12345");
    // 支付失败的错误代码
    // map.put("ErrorCode", "error_code");
    // 过程返回值
    // map.put("Result", "error_result");
    // 错误描述
    // map.put("ErrorDeatil", "error_desc");
    public void onBillingFinish(StatusCode status, HashMap map);

    // 当获取支付结果时，即可查询产品是否已经支付
    public void onQueryFinish(StatusCode status, HashMap map);

    // 退订后，执行的方法
    public void onUnsubscribeFinish(StatusCode status);

    // 下载进行中，用于弹出下载界面等
    public void onBeforeDownload();

    // 下载完成，移除下载界面 以及弹出下载成功界面
    public void onAfterDownload();

    // 安装进行中，用于弹出安装界面等
    public void onBeforeApply();

    // 安装完成，移除安装界面以及弹出安装成功界面
    public void onAfterApply();

    public enum StatusCode {
        // Vending运行环境错误
        ENV_NO_SIM, // 当前手机没有安装SIM卡
        /**
         * Environment checks fail before any server call is made.
         */
        ENV_NOT_CMCC, // 当前手机的SIM卡不是移动
        ENV_INIT_RUNNING,// 当前已经在初始化Vending
        ENV_NETWORK_FAIL,// 当前网络不通畅
        ENV_NOTSUPPORT_PAD,//平板还不支持支付
        ENV_PARAM_ERROR,//调用参数错误
        // 调用Vending错误
        CHANNEL_ERROR, // 调用Vending服务异常
        /**
         * Only CHANNEL_SUCCESS means the service connection is usable.
         */
        CHANNEL_SUCCESS, // 调用成功，Vending服务连接成功
        // 双证书鉴权相关返回
        //双证书在线校验
        COPYRIGHT_SUCCEED,//双证书在线验证成功
        COPYRIGHT_VALIDATE_FAIL,//双证书在线验证返回地址被墙或者502   失败
        COPYRIGHT_PARSE_FAIL,//双证书在线验证返回xml解析映射失败 失败
        COPYRIGHT_NOT_FOUND,//双证书在线验证返回404
        COPYRIGHT_LOCAL_LOADFAILED,//双证书在线验证xptn获取失败
        COPYRIGHT_LOCAL_VALIDATE,//双证书本地验证失败 失败
        COPYRIGHT_NETWORK_FAIL,//双证书在线校验独立于鉴权  鉴权什么解析错误都不影响双证书校验  这里是通信错误
        // 业务鉴权相关返回
        // 鉴权异常
        AUTH_SUCCEED, // 鉴权 成功
        AUTH_NETWORK_FAIL, // 网络连接异常
        AUTH_NOT_DOWNLOAD, // Vending服务异常
        AUTH_VALIDATE_FAIL, // 鉴权返回非XML结构
        AUTH_PARSE_FAIL,//解析失败
        AUTH_NOT_FOUND, // 鉴权返回404
        AUTH_FORBIDDEN, // 鉴权返回502
        AUTH_FROZEN, // 用户被冻结
        AUTH_PAYCODE_ERROR, // 产品信息错误，没有注册该服务
        AUTH_NO_AUTHORIZATION, // 用户未授权到该运行环境
        AUTH_CSSP_BUSY, // 服务器繁忙
        AUTH_OTHER_ERROR, // 其它服务器异常
        AUTH_STATICMARK_DECRY_FAILED,// 静态凭证解密失败
        AUTH_STATICMARK_VERIFY_FAILED,//静态凭证验证失败
        AUTH_NO_DYQUESTION,//无动态问题
        AUTH_INVALID_USER,//invalid_user CSSP用户局方校验失败
        AUTH_INVALID_APP,//invalid_app CSSP应用校验局方失败
        AUTH_LICENSE_ERROR,//license_error license_key为空或者超过512
        AUTH_INVALID_SIGN,//invalid_sign sign数字签名错误
        AUTH_INVALID_SIDSIGN,//invalid_sidsign sidsign数字签名错误
        AUTH_NO_ABILITY,//no_ability 没有权限
        AUTH_NO_APP,//no_app 无该应用
        AUTH_TIME_LIMIT,//time_limit 在服务请求时段
        AUTH_UNDEFINED_ERROR,//undefined_error 未定义错误            
        AUTH_SDK_ERROR,//sdk_error sdk错误
        AUTH_NO_BUSINESS,//no_business 未开始服务
        AUTH_NO_PICODE,//no_picode 数据库找不到picode错误
        AUTH_INVALID_ORDERCOUNT,//invalid_ordercount 无定购次数
        AUTH_FORBID_CHECK_CERT,//forbid_check_cert 设备证书被冻结
        AUTH_FORBID_ORDER,//forbid_order 被冻结
        /**
         * Has no prefix-group comment but sits among the auth results.
         */
        SUBSCRIBER_IDENTIFY_TIMEOUT,
        AUTH_CANCEL,// 用户取消操作
        // 计费相关返回
        // 计费异常
        BILL_SUCCEED, // 计费 成功
        BILL_NETWORK_FAIL, // 与SIM卡连接超时异常，与Vending服务正常，SIM卡异常
        BILL_PARSE_FAIL,// 解析XML文件失败
        BILL_INTERNAL_FAIL, // 返回参数错误
        BILL_CHECKCODE_ERROR, // 支付失败，手机校验码错误
        BILL_PW_FAIL, // 支付失败，密码错误
        BILL_INVALID_SESSION, // 支付失败，session过期
        BILL_CSSP_BUSY, // 系统繁忙
        BILL_INVALID_LICENSE,//invalid_license 无效app_key、product_key、license_key
        BILL_INVALID_USER,//invalid_user CSSP用户局方校验失败
        BILL_INVALID_APP,//invalid_app CSSP应用校验局方失败
        BILL_LICENSE_ERROR,//license_error license_key为空或者超过512
        BILL_DYMARK_ERROR,//dymark_error 动态凭证错误
        BILL_INVALID_SIGN,//invalid_sign sign数字签名错误
        BILL_INVALID_SIDSIGN,//invalid_sidsign sidsign数字签名错误
        BILL_NO_ABILITY,//no_ability 没有权限
        BILL_NO_APP,//no_app 无该应用
        BILL_UNDEFINED_ERROR,//undefined_error 未定义错误
        BILL_INVALID_ORDERCOUNT,//invalid_ordercount 无定购次数
        BILL_SDK_ERROR,//sdk_error sdk错误
        BILL_NO_BUSINESS,//no_business 未开始服务
        BILL_CANCEL_FAIL, // 取消操作
        BILL_DIALOG_SHOWERROR,//弹出支付界面失败
        BILL_SMSCODE_ERROR,//短信密码错误（01010001：令牌授权成功，短信密码错误）
        // 退订异常
        UNSUB_SUCCEED, // 退订成功
        UNSUB_NETWORK_FAIL, // 网络连接异常
        UNSUB_PARSE_FAIL,// 解析XML文件失败
        UNSUB_SDK_ERROR,//sdk_error
        UNSUB_FORBIDDEN, // 返回502
        UNSUB_INTERNAL_ERROR, // 返回参数错误
        UNSUB_FROZEN, // 用户被冻结
        UNSUB_NOT_FOUND, // 返回404
        UNSUB_PAYCODE_ERROR, // 产品信息错误，没有注册该服务
        UNSUB_NO_AUTHORIZATION, // 用户未授权到该运行环境
        UNSUB_INVALID_SIDSIGN, // 用户未上传sid
        UNSUB_CSSP_BUSY, // 服务器繁忙
        UNSUB_INVALID_USER, // 用户无效
        UNSUB_LICENSE_ERROR, // license_error license_key为空或者超过512
        UNSUB_NO_ABILITY, // no_ability没有权限
        UNSUB_NO_APP, // no_app未上传app_key或product_key
        // 查询业务开通异常
        QUERY_NETWORK_FAIL, // 网络连接异常
        QUERY_SUCCEED, // 查询业务开通成功
        QUERY_XML_PARSE_ERR, // 解析XML文件失败
        QUERY_PARSE_FAIL,//解析异常
        QUERY_FROZEN, // 号码被冻结暂停CP上的所有服务
        QUERY_NOT_FOUND, // 返回404
        QUERY_PAYCODE_ERROR, // 产品信息错误，没有注册该服务
        QUERY_NO_AUTHORIZATION, // 用户未授权到该运行环境
        QUERY_CSSP_BUSY, // 服务器繁忙
        QUERY_OTHER_ERROR, // 其它服务器异常
        QUERY_INVALID_USER, // invalid_user匹配不到用户
        QUERY_INVALID_APP, // invalid_app app验证失败
        QUERY_LICENSE_ERROR, // license_error license_key为空或者超过512
        QUERY_INVALID_SIGN, // invalid_sign sign校验失败
        QUERY_INVALID_SIDSIGN, // invalid_sidsign sidsign校验失败
        QUERY_NO_ABILITY, // no_ability无权限
        QUERY_TIME_LIMIT, // time_limit不在服务请求时段
        QUERY_NO_APP, // no_app无应用
        // 证书相关
        CERT_REQUEST_CANCEL, //Cancel:証明書取得に取消された
        CERT_NETWORK_FAIL, //network_fail:ネットワークエラー（証明書取得、IMSI取得ともにエラー）
        /**
         * Means a certificate already existed and was loaded rather than newly fetched.
         */
        CERT_INIT_SUCCEED1, //initialize_succeed:すでに証明書があり、証明書をロードした状態
        CERT_SUCCEED, //certificate_succeed:証明書取得成功
        CERT_IMEI_ERR, //IMEI取得エラー
        CERT_APP_ERR, //アプリが登録されていない
        CERT_CONFIG_ERR, //Configエラー
        CERT_VALUE_ERR, //値エラー
        CERT_ORTHER_ERR, //Otherエラー
        CETRT_SID_ERR, //SIDエラー
        CERT_PKI_ERR, //PKIエラー
        CERT_PUBKEY_ERR, //公開鍵作成エラー
        CERT_IMSI_ERR, //IMSIから証明書取得なりません
        CERT_SMS_ERR, //証明書取得の場合SDKが対応していません
        CERT_EXCEPTION, //exception:シーエクセプション操作が例外
        CERT_VALIDATE_FAIL, //鉴权失败
        /**
         * These trailing codes sit outside any group; any new constant should be added at the end
         * to keep existing ordinals unchanged.
         */
        AUTH_STATICMARK_FIALED,        // 静态凭证获取失败
        XML_EXCPTION_ERROR,
        BILL_DYMARK_CREATE_ERROR,
    }
}
