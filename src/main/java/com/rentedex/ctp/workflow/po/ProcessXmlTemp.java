package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.common.po.BasePO;

/** A process xml kept for a while (table wf_process_xml_temp), cleared each night by processXmlTempJob. */
public class ProcessXmlTemp extends BasePO {
    private static final long serialVersionUID = 1L;
    private Long templeteId;
    private String processXml;
    private Integer count;
    private Long userId;
    private Long caseId;
}
