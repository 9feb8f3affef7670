package com.rentedex.ctp.workflow.vo;

public class WFMoreSignSelectPerson {
}
