package com.rentedex.ctp.util.json.model;

/**
 * 简单数据
 * 
 */
public abstract class JSONSimple extends JSONValue
{
}
