package com.rentedex.apps.m3.api;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The mobile application M3 (bean "m3Api", plug-in "m3").
 */
public interface M3Api {

    /** builds the mobile application package again after a change */
    void hotBuildApp() throws BusinessException;
}
