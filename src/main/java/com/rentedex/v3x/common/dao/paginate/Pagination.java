/*
 * Adds no members; it only re-exposes the inherited pagination class in this package.
 */
package com.rentedex.v3x.common.dao.paginate;

public class Pagination extends com.rentedex.ctp.common.dao.paginate.Pagination {

}
