package com.rentedex.ctp.workflow.util.image;

public class PointFilter {
}
