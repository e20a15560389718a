/*
 * Runs an Alipay payment on a background thread and delivers the outcome on the thread that called
 * pay(). The constructor builds a PayTask from the context, which must therefore be an Activity.
 * pay() calls payV2 through AsyncExecutor, wraps the returned map in AliPayResult, and posts back
 * through a Handler that maps resultStatus onto the AliPayCallback methods.
 */
package fm.fanfan.podcast.module.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import fm.fanfan.podcast.common.net.AsyncExecutor;
import fm.fanfan.podcast.common.util.Logger;

import java.util.Map;

/**
 * 支付宝支付相关
 */
public class AliPayUtil {
    private final String TAG = AliPayUtil.class.getSimpleName();

    /**
     * Codes handed to onError: parsing, payment failure and network error.
     */
    public static final int PARSE_ERROR = 1;
    public static final int PAY_FAILED = 2;
    public static final int NETWORK_ERROR = 3;

    private PayTask payTask;
    private String orderInfo;
    private AliPayCallback callback;

    public AliPayUtil(Context context, String orderInfo, AliPayCallback callback) {
        this.orderInfo = orderInfo;
        this.callback = callback;
        // A context that is not an Activity throws ClassCastException here.
        payTask = new PayTask((Activity) context);
        Logger.logError(TAG, "package" + context.getPackageName());
    }

    public void pay() {
        // Created on the calling thread, so that thread needs a Looper (the main thread has one),
        // and it receives every callback.
        final Handler handler = new Handler();
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 调用支付接口，获取支付结果
                Map<String, String> result = payTask.payV2(orderInfo, true);
                Logger.logError(TAG, "支付结果：" + result);
                final AliPayResult payResult = new AliPayResult(result);
                Logger.logError(TAG, "result obj:" + payResult);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback the result is only logged.
                        if (callback != null) {
                            if (payResult == null) {
                                callback.onError(PARSE_ERROR, "支付结果解析错误");
                            } else {
                                // 判断resultStatus 为9000则代表支付成功
                                String resultStatus = payResult.getResultStatus();
                                // Status strings not listed here, including a null status from a
                                // null map, trigger no callback.
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    callback.onSuccess(payResult);
                                } else if (TextUtils.equals(resultStatus, "8000")) {
                                    //支付结果确认中
                                    callback.onPending();
                                } else if (TextUtils.equals(resultStatus, "6001")) {
                                    //用户中途取消
                                    callback.onCancel();
                                } else if (TextUtils.equals(resultStatus, "6002")) {
                                    //网络连接出错
                                    callback.onError(NETWORK_ERROR, "网络连接错误");
                                } else if (TextUtils.equals(resultStatus, "4000")) {
                                    //支付失败
                                    callback.onError(PAY_FAILED, "支付失败");
                                }
                            }
                        }
                    }
                });

            }
        });
    }


    public interface AliPayCallback {
        void onSuccess(AliPayResult result);

        void onError(int errCode, String msg);

        void onPending();

        void onCancel();
    }
}
