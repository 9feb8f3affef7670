package com.rentedex.ctp.portal.manager;

// generated-skeleton
public class AbstractSpaceOwnerMenuSelector {
}
