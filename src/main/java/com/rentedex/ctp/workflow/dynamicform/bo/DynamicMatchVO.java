package com.rentedex.ctp.workflow.dynamicform.bo;

public class DynamicMatchVO {
}
