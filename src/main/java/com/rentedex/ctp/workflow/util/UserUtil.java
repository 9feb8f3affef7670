package com.rentedex.ctp.workflow.util;

// generated-skeleton
public class UserUtil {
}
