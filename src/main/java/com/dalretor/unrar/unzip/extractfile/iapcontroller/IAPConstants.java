/*
 * Names the single subscription product id, wraps it in an immutable one-element SKU list, and
 * adds a key/default pair for disabling the helper.
 */
package com.dalretor.unrar.unzip.extractfile.iapcontroller;

import java.util.Collections;
import java.util.List;

public class IAPConstants {


    public static final String disableIAPHelper = "disable_iap_helper";
    public static final boolean DISABLE_IAP_HELPER = false;


    public static final String SUBSCRIPTION_PREMIUM_ONE_YEAR = "subscription_premium_one_year";

    public static final List<String> skuList = Collections.singletonList(SUBSCRIPTION_PREMIUM_ONE_YEAR);

}
