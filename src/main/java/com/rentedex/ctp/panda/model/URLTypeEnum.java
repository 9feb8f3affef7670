package com.rentedex.ctp.panda.model;

/**
 * Compared against the URL model's type in preCheckByMatch, so a rule applies only to requests of
 * the same kind.
 */
public enum URLTypeEnum{
    // mvc ajax rest
    MVC,AJAX,REST;
}
