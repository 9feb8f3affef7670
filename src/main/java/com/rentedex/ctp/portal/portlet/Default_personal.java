package com.rentedex.ctp.portal.portlet;

// generated-skeleton
public class Default_personal {
}
