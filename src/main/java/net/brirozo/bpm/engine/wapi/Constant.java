/*
 * Holds the shared key string used for session data.
 */
package net.brirozo.bpm.engine.wapi;

public class Constant {
	//会话数据的键
	public static final String SESSION_DATA = "#@$BRIROZO_SESSION_DATA$#@";
}
