/*
 * Builds order endpoints under the SDK base URL that SdkHelp provides, and reads that URL once
 * when the class is initialised. registerOrder and confirmOrder POST their parameters through
 * HttpUtil. The two getters only return full URLs and send nothing.
 */
package com.quicksdk.api;

import com.quicksdk.callback.QuickCallback;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.utils.HttpUtil;

import java.util.HashMap;

public class OrderRequests {
    private static final String BASE_URL = SdkHelp.getInstance().getInfo().getConfig().getSdkURL();

    public static void registerOrder(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/order/regorder"), postParam, callback);
    }

    public static void confirmOrder(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/order/confirmorder"), postParam, callback);
    }

    /**
     * Returns the concatenated address only and makes no request.
     */
    public static String getOrderPath() {
        return getAbsoluteUrl("/order/reqthirdpayment");
    }

    public static String getOrderListViewURL() {
        return getAbsoluteUrl("/order/orderlist");
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
