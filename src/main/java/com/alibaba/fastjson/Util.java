/*
 * Declares an empty public class with no fields or methods.
 */
package com.alibaba.fastjson;

public class Util {
}
