package com.rentedex.ctp.common;

/*
 *特殊组件,一般这些class要不被继承或者实现suppor接口,要不就是特殊用途
 * 
 */
public interface Component {
}
