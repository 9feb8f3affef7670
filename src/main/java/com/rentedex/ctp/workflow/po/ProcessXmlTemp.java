package com.rentedex.ctp.workflow.po;

public class ProcessXmlTemp {
}
