/* Stand-in for the Alipay SDK's PayTask (the payment service is not rebuilt): every payment fails unless a test sets the answer. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextAnswer;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next payment answers with this resultStatus and result instead of failing. */
    public static synchronized void answerNext(String resultStatus, String result) {
        nextAnswer = answer(resultStatus, result, "");
    }

    /** Answers as the service does, with the keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            Map<String, String> answer = nextAnswer;
            nextAnswer = null;
            // Returns at once, while the SDK's payV2 blocks until the payment ends.
            return answer != null ? answer : answer("4000", "", "payment failed");
        }
    }

    private static Map<String, String> answer(String resultStatus, String result, String memo) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        map.put("memo", memo);
        return map;
    }
}
