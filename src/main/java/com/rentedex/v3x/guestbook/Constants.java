/*
 * Defines the guestbook types, departmentSpace and project.
 */
package com.rentedex.v3x.guestbook;

/**
 * 留言板静态变量类.
 *
 */
public class Constants {

    /** 留言板类型 **/
    public enum GuestbookType {
        departmentSpace, project
    }

}
