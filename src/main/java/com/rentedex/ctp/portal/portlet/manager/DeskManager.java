package com.rentedex.ctp.portal.portlet.manager;

public interface DeskManager {
}
