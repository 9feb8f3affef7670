/*
 * Empty class with no fields or methods.
 */
package com.rentedex.ctp.common.supervise.bo;

public class SuperviseWebListData {
}
