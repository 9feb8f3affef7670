/*
 * Builds short caller descriptions from the current thread's stack trace, used as prefixes for log
 * text.
 */
package com.rentedex.ctp.thread;

public class ThreadUtil {
	public static String getTraceInfo(){
		StackTraceElement[] list = Thread.currentThread().getStackTrace();
		if(list.length > 3){
			// On common JVMs frame 0 is getStackTrace and frame 1 is this method, so frame 3 is
			// the caller of whoever called getTraceInfo.
			StackTraceElement e = list[3];
			return e.getClassName()+"("+e.getMethodName()+":"+e.getLineNumber()+") - ";
		}
		return "";
	}	
	public static String getSQLTraceInfo(){
		StackTraceElement[] list = Thread.currentThread().getStackTrace();
		StringBuilder buf = new StringBuilder();
		// Lists frames from index 14 on, keeping only com.rentedex. classes; stacks under 16 frames
		// give "".
		if(list.length > 15){
			for(int i=14;i<list.length;i++){
				StackTraceElement e = list[i];
				if(e.getClassName().startsWith("com.rentedex.")){
					buf.append(e.getClassName()+"("+e.getMethodName()+":"+e.getLineNumber()+") - \n");
				}
			}
			return buf.toString();
		}
		return "";
	}
}
