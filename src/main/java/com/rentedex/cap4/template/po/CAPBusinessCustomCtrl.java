package com.rentedex.cap4.template.po;

/**
 * 自定义权限实体
 */
public class CAPBusinessCustomCtrl {
}
