package com.rentedex.ctp.portal.section.bridge;

public class GenericIframeSection {
}
