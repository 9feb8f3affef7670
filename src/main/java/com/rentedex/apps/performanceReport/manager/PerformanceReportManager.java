package com.rentedex.apps.performanceReport.manager;

/**
 * The performance reports (bean "performanceReportManager").
 */
public interface PerformanceReportManager {
}
