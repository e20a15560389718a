/*
 * Wraps the map returned by an Alipay payment call. The constructor copies the resultStatus,
 * result and memo values out by exact key and keeps the map itself, and getSign pulls the sign out
 * of the result string, which may be an &-joined query string or a JSON object.
 */
package fm.fanfan.podcast.module.purchase;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fm.fanfan.podcast.common.util.Logger;

import java.util.Map;

public class AliPayResult {
    private static final String TAG = AliPayResult.class.getSimpleName();

    private String resultStatus;
    private String memo;
    private String result;

    /**
     * 原始的支付信息全部转为MAP : [key:Val]
     */
    private Map<String, String> resultMap;

    /**
     * A null map leaves all three fields and resultMap null; other keys are skipped but stay
     * reachable through getResultMap, since the caller's map is stored, not copied.
     */
    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
            resultMap = rawResult;
        }
    }

    @Override
    public String toString() {
        // Missing fields print as null.
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }

    public String getSign() {
        String signValue = "";
        try {
            // A null or empty result gives "" without logging it.
            if (result == null || result.length() == 0) {
                return signValue;
            }
            Logger.logError(TAG, "json result:" + result);
            // Any '&' picks the query-string form: for "a=1&sign=xyz&b=2" the item "sign=xyz"
            // gives "xyz"; with no break, the last sign= item wins.
            if (result.contains("&")) {
                String[] items = result.split("&");
                for (String item : items) {
                    if (item.startsWith("sign=")) {
                        signValue = item.substring("sign=".length());
                    }
                }
            } else {
                // Otherwise result must be a JSON object: bad syntax or a top-level value that is
                // not an object throws, and the catch below returns "".
                JsonObject jsonObj = new JsonParser().parse(result).getAsJsonObject();
                Logger.logError(TAG, "json obj:" + jsonObj);
                if (jsonObj != null) {
                    JsonElement sign = jsonObj.get("sign");
                    if (sign != null) {
                        signValue = sign.getAsString();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "解析sign异常");
        }
        Logger.logError(TAG, "sign" + signValue);

        return signValue;
    }

    public Map<String, String> getResultMap() {
        return resultMap;
    }
}
