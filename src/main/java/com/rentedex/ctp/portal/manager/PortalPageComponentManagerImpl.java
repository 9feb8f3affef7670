/*
 * Implements PortalPageComponentManager, which declares no methods, so the class has no body.
 */
package com.rentedex.ctp.portal.manager;

public class PortalPageComponentManagerImpl implements PortalPageComponentManager{

}
