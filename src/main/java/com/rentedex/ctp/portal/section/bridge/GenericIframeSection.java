package com.rentedex.ctp.portal.section.bridge;

// generated-skeleton
public class GenericIframeSection {
}
