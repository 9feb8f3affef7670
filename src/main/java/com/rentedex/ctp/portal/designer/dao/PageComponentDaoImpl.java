/*
 * Empty implementation of PageComponentDao; it adds no fields or methods.
 */
package com.rentedex.ctp.portal.designer.dao;

public class PageComponentDaoImpl implements PageComponentDao {

}
