package com.rentedex.ctp.portal.po;

public class PortalThemeCategory {
}
