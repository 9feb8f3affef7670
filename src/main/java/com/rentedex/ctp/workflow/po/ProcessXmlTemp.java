package com.rentedex.ctp.workflow.po;

// generated-skeleton
public class ProcessXmlTemp {
}
