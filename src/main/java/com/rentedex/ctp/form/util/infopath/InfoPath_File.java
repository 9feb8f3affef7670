package com.rentedex.ctp.form.util.infopath;

/**
 * 表单定义文件（InfoPath 的 xsd、xsl）的基类。
 */
public class InfoPath_File {
}
