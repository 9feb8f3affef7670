/*
 * Lists five constants with no fields or behaviour: three Attitude and two Opinion.
 */
package com.rentedex.ctp.common.batch.bo;

public enum BatchNomalState {
    Attitude_1,Attitude_2,Attitude_3,Opinion_1,Opinion_2;
}
