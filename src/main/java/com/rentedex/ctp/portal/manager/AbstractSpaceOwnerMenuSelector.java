package com.rentedex.ctp.portal.manager;

public class AbstractSpaceOwnerMenuSelector {
}
