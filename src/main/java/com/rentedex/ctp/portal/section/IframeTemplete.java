package com.rentedex.ctp.portal.section;

public class IframeTemplete {
}
