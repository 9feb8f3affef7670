/*
 * Empty interface implemented by both executor info classes; setExecutorInfo takes it.
 */
package com.rentedex.ctp.multiapp.host;

public interface IMultiAppBackgroundExecutorInfo {
}
