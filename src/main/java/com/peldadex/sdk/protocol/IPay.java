/*
 * Contract for payment plug-ins; isSupportMethod tells callers which of these methods work.
 */
package com.peldadex.sdk.protocol;

import com.peldadex.sdk.PayParams;

import java.util.List;

public interface IPay {
    void pay(PayParams data);

    void payCustom(PayParams data, String name);

    void fetchProducts(List<String> productIds);

    boolean isSupportMethod(String name);
}
