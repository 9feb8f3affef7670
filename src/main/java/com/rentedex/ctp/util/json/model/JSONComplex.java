package com.rentedex.ctp.util.json.model;

/**
 * 复合型数据
 * 
 */
public abstract class JSONComplex extends JSONValue
{
    /**
     * 获取数量
     * @return
     */
    public abstract int size();
}
