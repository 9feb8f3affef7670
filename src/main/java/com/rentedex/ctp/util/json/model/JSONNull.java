/*
 * Represents JSON null: it renders as the literal null, strips to Java null, and counts as equal
 * to any JSONNull, not only the shared NULL instance.
 */
package com.rentedex.ctp.util.json.model;

/**
 * null数据
 * 
 */
public class JSONNull extends JSONSimple
{
    /**
     * 定位null
     */
    public static final JSONNull NULL = new JSONNull();

    /**
     * to string
     * 
     * @return
     */
    public String toString()
    {
        // Includes the line and column held by JSONValue.
        return new StringBuilder("JSONNull(").append(getLine()).append(":").append(getCol()).append(")").toString();
    }

    /**
     * 转换为json格式
     * 
     * @param pretty
     * @param indent
     * @return
     */
    protected String render(boolean pretty, String indent)
    {
        // Only pretty output gets the indent prefix.
        if (pretty)
            return new StringBuilder(String.valueOf(indent)).append("null").toString();
        return "null";
    }

    /**
     * equals
     * 
     * @param obj
     * @return
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        return obj instanceof JSONNull;
    }

    /**
     * 返回null
     * 
     * @return
     */
    public Object strip()
    {
        return null;
    }
}
