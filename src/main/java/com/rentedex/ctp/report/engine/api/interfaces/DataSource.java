/*
 * Marker interface with no methods, which TableDataSource extends.
 */
package com.rentedex.ctp.report.engine.api.interfaces;

public interface DataSource {

}
