package com.rentedex.ctp.workflow.manager;

// generated-skeleton
public interface ProcessDefManager {
}
