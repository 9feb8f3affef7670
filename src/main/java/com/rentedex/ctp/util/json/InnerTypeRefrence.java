/*
 * Jackson TypeReference whose getType returns a Type supplied at run time instead of a
 * compile-time generic argument.
 */
package com.rentedex.ctp.util.json;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;

/**
 * 
 * 可以通过jsonstring转化成指定类型的实例
 */
class InnerTypeRefrence<T> extends TypeReference<T>
{
    Type type;

    InnerTypeRefrence(Type type)
    {
        this.type = type;
    }

    @Override
    public Type getType()
    {
        return type;
    }
}
