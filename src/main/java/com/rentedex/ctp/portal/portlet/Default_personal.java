package com.rentedex.ctp.portal.portlet;

public class Default_personal {
}
