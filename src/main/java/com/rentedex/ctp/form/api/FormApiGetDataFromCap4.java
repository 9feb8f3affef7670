/*
 * Exposes a concurrent map from string form codes to long values for callers to read.
 */
package com.rentedex.ctp.form.api;

import java.util.concurrent.ConcurrentMap;

public interface FormApiGetDataFromCap4 {
    ConcurrentMap<String,Long> getCap4FormCodeMap();
}
