/*
 * Declares a single no-argument onUpdate callback for implementers.
 */
package com.rentedex.ctp.report.engine.manager;

public interface ReportChangeMenu {
    public void onUpdate();
}
