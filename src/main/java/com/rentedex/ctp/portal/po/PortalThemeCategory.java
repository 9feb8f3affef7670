package com.rentedex.ctp.portal.po;

// generated-skeleton
public class PortalThemeCategory {
}
