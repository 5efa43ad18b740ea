/*
 * Describes a billing resource whose seven string fields are filled by key through the attribute
 * table built in getResourceClass, and offers two static network calls. charge builds GET
 * arguments from the billing code, phone number and verify code, skipping empty ones, and sends
 * them to the given buy URL. verifyGamePlayer issues a bare GET to a URL. Both report through the
 * supplied callback, or show a toast with a success or failure string when the callback is null.
 * The getters and setters touch the same fields the attribute table reads and writes.
 */
package cn.telvebex.gamebilling.resource;

import android.text.TextUtils;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.request.NetRequest;
import cn.telvebex.gamebilling.request.RequestArgs;
import cn.telvebex.sdk.attribute.StringAttribute;
import cn.telvebex.sdk.callback.BaseCallback;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;
import cn.telvebex.sdk.response.Response;
import cn.telvebex.sdk.util.ResourcesUtil;
import cn.telvebex.sdk.util.Util;

public class Charge extends Resource {

    private String mBuyUrl;
    private String mBuySms;
    private String mBuySmsCode;
    private String mBuySmsCheck;
    private String mOnlineGameCID;
    private String mOnlineGameCHID;
    private String mOnlineGameCPID;

    /**
     * Registers the tag "resource" with a factory that makes empty Charge instances, then pairs
     * each attribute key with one field. Each set/get pair casts the Resource to Charge, so these
     * accessors only work on Charge instances.
     */
    public static ResourceClass getResourceClass() {
        ResourceClass klass = new ResourceClass(Charge.class, "resource") {

            @Override
            public Resource factory() {
                return new Charge();
            }
        };
        klass.getAttributes().put("usr-buy-url", new StringAttribute() {

            @Override
            public void set(Resource resource, String value) {
                ((Charge) resource).mBuyUrl = value;
            }

            @Override
            public String get(Resource resource) {
                return ((Charge) resource).mBuyUrl;
            }
        });
        klass.getAttributes().put("usr-buy-sms", new StringAttribute() {

            @Override
            public void set(Resource resource, String value) {
                ((Charge) resource).mBuySms = value;
            }

            @Override
            public String get(Resource resource) {
                return ((Charge) resource).mBuySms;
            }
        });
        klass.getAttributes().put("sms-check-string", new StringAttribute() {

            @Override
            public void set(Resource resource, String value) {
                ((Charge) resource).mBuySmsCheck = value;
            }

            @Override
            public String get(Resource resource) {
                return ((Charge) resource).mBuySmsCheck;
            }
        });
        klass.getAttributes().put("usr-buy-smscode", new StringAttribute() {

            @Override
            public void set(Resource resource, String value) {
                ((Charge) resource).mBuySmsCode = value;
            }

            @Override
            public String get(Resource resource) {
                return ((Charge) resource).mBuySmsCode;
            }
        });

        // The three usr-tb- keys fill mOnlineGameCID, mOnlineGameCHID and mOnlineGameCPID, in that
        // order.
        klass.getAttributes().put("usr-tb-cid", new StringAttribute() {

            @Override
            public void set(Resource resource, String value) {
                ((Charge) resource).mOnlineGameCID = value;
            }

            @Override
            public String get(Resource resource) {
                return ((Charge) resource).mOnlineGameCID;
            }
        });
        klass.getAttributes().put("usr-tb-chid", new StringAttribute() {

            @Override
            public void set(Resource resource, String value) {
                ((Charge) resource).mOnlineGameCHID = value;
            }

            @Override
            public String get(Resource resource) {
                return ((Charge) resource).mOnlineGameCHID;
            }
        });
        klass.getAttributes().put("usr-tb-cpid", new StringAttribute() {

            @Override
            public void set(Resource resource, String value) {
                ((Charge) resource).mOnlineGameCPID = value;
            }

            @Override
            public String get(Resource resource) {
                return ((Charge) resource).mOnlineGameCPID;
            }
        });
        return klass;
    }

    /**
     * Callback for charge: success carries no data, and failure arrives through BaseCallback's
     * onFailure with the billing-failure string resource rather than the network error text.
     */
    public abstract static class ChargeCallback extends BaseCallback {
        public abstract void onSuccess();
    }

    /**
     * Callback for verifyGamePlayer: success receives the message of the Response body.
     */
    public abstract static class GamePlayerCallback extends BaseCallback {
        public abstract void onSuccess(String message);
    }

    /**
     * Each optional argument is added only when it is non-empty, so a null or "" value simply
     * omits its key. For example, billingCode "A1", phone null and verifyCode "9" send only Pi and
     * VERICODE. buyUrl is used as the request path exactly as given.
     */
    public static void charge(final String buyUrl, String billingCode, String phoneNumber, String verifyCode,
                              final ChargeCallback callback) {
        RequestArgs args = new RequestArgs();
        if (!TextUtils.isEmpty(billingCode)) {
            args.put("Pi", billingCode);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            args.put("uAccount", phoneNumber);
        }
        if (!TextUtils.isEmpty(verifyCode)) {
            args.put("VERICODE", verifyCode);
        }
        // The anonymous request captures buyUrl and callback, which is why both parameters are
        // final.
        NetRequest req = new NetRequest(args) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return buyUrl;
            }

            @Override
            public void onSuccess(Object responseBody) {
                // With no callback the user still sees a toast built from the GameInterface
                // singleton's context, so that singleton must be set up before charging without a
                // callback.
                if (callback != null) {
                    callback.onSuccess();
                } else {
                    //如果请求成功时没有监听，则toast提示用户请求成功
                    Util.showMessage(GameInterface.getInstance().getContext(),
                            ResourcesUtil.getString("gc_billing_ok"));
                }
            }

            // The exceptionMessage from the request is dropped; the callback and the toast both
            // get the fixed gc_billing_fail text.
            @Override
            public void onFailure(String exceptionMessage) {
                if (callback != null) {
                    callback.onFailure(ResourcesUtil.getRString("gc_billing_fail"));
                } else {
                    //如果请求失败时没有监听，则toast提示用户请求失败
                    Util.showMessage(GameInterface.getInstance().getContext(),
                            ResourcesUtil.getString("gc_billing_fail"));
                }
            }
        };
        req.launch();
    }

    /**
     * Unlike charge, no arguments are attached, so any query must already be part of url.
     */
    public static void verifyGamePlayer(final String url, final GamePlayerCallback callback) {
        NetRequest req = new NetRequest() {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return url;
            }

            @Override
            public void onSuccess(Object responseBody) {
                if (callback != null) {
                    // The body is cast to Response only when a callback exists; the toast branch
                    // never reads the body.
                    Response rsp = (Response) responseBody;
                    callback.onSuccess(rsp.getMessage());
                } else {
                    //如果请求成功时没有监听，则toast提示用户请求成功
                    Util.showMessage(GameInterface.getInstance().getContext(),
                            ResourcesUtil.getString("gc_billing_ok"));
                }
            }

            @Override
            public void onFailure(String exceptionMessage) {
                if (callback != null) {
                    callback.onFailure(ResourcesUtil.getRString("gc_billing_fail"));
                } else {
                    //如果请求失败时没有监听，则toast提示用户请求失败
                    Util.showMessage(GameInterface.getInstance().getContext(),
                            ResourcesUtil.getString("gc_billing_fail"));
                }
            }
        };
        req.launch();
    }

    /**
     * Plain accessors over the same fields the attribute table fills, so a value set here is what
     * the matching attribute get returns.
     */
    public void setBuyUrl(String mBuyUrl) {
        this.mBuyUrl = mBuyUrl;
    }

    public String getBuyUrl() {
        return mBuyUrl;
    }

    public void setBuySms(String mBuySms) {
        this.mBuySms = mBuySms;
    }

    public String getBuySms() {
        return mBuySms;
    }

    public void setBuySmsCode(String mBuySmsCode) {
        this.mBuySmsCode = mBuySmsCode;
    }

    public String getBuySmsCode() {
        return mBuySmsCode;
    }

    public void setBuySmsCheck(String mBuySmsCheck) {
        this.mBuySmsCheck = mBuySmsCheck;
    }

    public String getBuySmsCheck() {
        return mBuySmsCheck;
    }

    public void setOnlineGameCID(String mOnlineGameCID) {
        this.mOnlineGameCID = mOnlineGameCID;
    }

    public String getOnlineGameCID() {
        return mOnlineGameCID;
    }

    public void setOnlineGameCHID(String mOnlineGameCHID) {
        this.mOnlineGameCHID = mOnlineGameCHID;
    }

    public String getOnlineGameCHID() {
        return mOnlineGameCHID;
    }

    public void setOnlineGameCPID(String mOnlineGameCPID) {
        this.mOnlineGameCPID = mOnlineGameCPID;
    }

    public String getOnlineGameCPID() {
        return mOnlineGameCPID;
    }
}
