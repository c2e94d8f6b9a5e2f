/*
 * Adapts the payment interface to the singleton AliSingleSDK. Only pay is forwarded there; custom
 * payment and product fetching do nothing here.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.peldadex.sdk.protocol.IPay;

import java.util.List;

public class AliSinglePay implements IPay {

    public AliSinglePay(Activity ctx) {
    }

    @Override
    public void pay(PayParams data) {
        AliSingleSDK.getInstance().pay(data);
    }

    @Override
    public void payCustom(PayParams data, String name) {

    }

    @Override
    public void fetchProducts(List<String> productIds) {
        // UC支付没有现在商品列表
    }

    @Override
    public boolean isSupportMethod(String name) {
        // Every method name is reported as supported except "fetchProducts", which is matched
        // exactly and case-sensitively.
        return !TextUtils.equals(name, "fetchProducts");
    }
}
