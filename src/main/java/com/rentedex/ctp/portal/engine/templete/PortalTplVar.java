package com.rentedex.ctp.portal.engine.templete;

// generated-skeleton
public class PortalTplVar {
}
