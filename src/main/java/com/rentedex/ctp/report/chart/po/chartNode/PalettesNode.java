/*
 * Declares nothing beyond serialVersionUID; all state and behaviour come from XMLNode.
 */
package com.rentedex.ctp.report.chart.po.chartNode;

import com.rentedex.ctp.report.core.po.XMLNode;

public class PalettesNode extends XMLNode {
    
    
    private static final long serialVersionUID = -291467516428417018L;
    
}
