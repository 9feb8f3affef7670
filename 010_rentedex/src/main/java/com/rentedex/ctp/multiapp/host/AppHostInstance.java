/*
 * Creates one MultiAppHostImpl at class load; getInstance returns it.
 */
package com.rentedex.ctp.multiapp.host;

public class AppHostInstance {

	public static final IMultiAppHost fAppHost = new MultiAppHostImpl();
	
	public final static IMultiAppHost getInstance(){
		return fAppHost;
	}
}
