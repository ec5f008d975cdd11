/* Stand-in for the Play Billing library, which no registry here serves:
 * the list of product details found. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** The products found by a details query. */
public final class QueryProductDetailsResult {

    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = Collections.unmodifiableList(productDetailsList);
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
