package com.rentedex.ctp.util.json.model;

/**
 * 数字类型
 * 
 */
public abstract class JSONNumber extends JSONSimple
{
}
