package com.rentedex.apps.taskmanage.util;

import com.rentedex.ctp.common.constants.ProductEditionEnum;

/**
 * Which product edition runs.
 */
public class ProductEditionUtil {

    /** whether the product edition (ProductEditionEnum key as text) is one of the A6 editions */
    public static boolean isA6Verson(String productId) {
        ProductEditionEnum edition = edition(productId);
        return edition == ProductEditionEnum.a6 || edition == ProductEditionEnum.a6s || edition == ProductEditionEnum.a6u8;
    }

    /** whether the product edition (ProductEditionEnum key as text) is one of the government (G6) editions */
    public static boolean isG6Verson(String productId) {
        ProductEditionEnum edition = edition(productId);
        return edition == ProductEditionEnum.government || edition == ProductEditionEnum.governmentgroup;
    }

    private static ProductEditionEnum edition(String productId) {
        if (productId == null || !productId.trim().matches("-?\\d+")) {
            return null;
        }
        return ProductEditionEnum.valueOf(Integer.parseInt(productId.trim()));
    }
}
