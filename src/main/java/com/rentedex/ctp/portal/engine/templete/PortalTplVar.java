package com.rentedex.ctp.portal.engine.templete;

public class PortalTplVar {
}
