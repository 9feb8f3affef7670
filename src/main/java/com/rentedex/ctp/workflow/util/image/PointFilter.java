package com.rentedex.ctp.workflow.util.image;

// generated-skeleton
public class PointFilter {
}
