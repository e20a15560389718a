/*
 * Checks that AliPayResult.getSign reads sign from the map's result entry in query-string or JSON
 * form, and gives an empty string for no sign, non-JSON text or a null map.
 */
package fm.fanfan.podcast.module.purchase;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AliPayResultTest {

    private static String sign(String result) {
        return new AliPayResult(Collections.singletonMap("result", result)).getSign();
    }

    @Test
    public void signFromQueryAndJsonForms() {
        // The trailing == must stay part of the value.
        assertEquals("S1==", sign("app_id=1&sign=S1==&sign_type=RSA2"));
        assertEquals("S2", sign("{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"},\"sign\":\"S2\"}"));
        assertEquals("", sign("{\"code\":\"10000\"}"));
        assertEquals("", sign("not json"));
        assertEquals("", new AliPayResult(null).getSign());
    }
}
