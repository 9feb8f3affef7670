package com.rentedex.ctp.common.taglibs;

import com.rentedex.ctp.common.taglibs.support.CodeSupport;

/**
 * 【代码生成】标签，用于生成js，css，jsp等各种代码。
 */
public class CodeTag  extends CodeSupport {

}
