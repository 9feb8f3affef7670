/*
 * Empty interface with no methods, implemented by PageLayoutTempDaoImpl in this package.
 */
package com.rentedex.ctp.portal.designer.dao;

public interface PageLayoutTempDao {
}
