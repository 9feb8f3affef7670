package com.rentedex.ctp.thread;

/**
 * 
 *先关线程的操作封装类
 */
public class ThreadUtil {
	
	
	
	/**
	 * Frame 0 is usually getStackTrace and frame 1 this method, so frame 3 is the caller of the
	 * method that called this one. Returns "" on shorter stacks.
	 */
	public static String getTraceInfo(){
		  StackTraceElement[] list = Thread.currentThread().getStackTrace();
		  if(list.length > 3){
			  StackTraceElement e=list[3];
			  return e.getClassName() + "(" +e.getMethodName()+ ":" + e.getLineNumber() + ") - ";
		  }
		  return "";
	}
	
	public static String getSQLTraceInfo(){
		  StackTraceElement[] list = Thread.currentThread().getStackTrace();
		  StringBuilder buf = new StringBuilder();
		  // Skips the first 14 frames and keeps only com.rentedex. frames, one per line. Stacks of
		  // 15 or fewer frames give "".
		  if(list.length > 15){
			  for(int i=14;i<list.length;i++){
	  			  StackTraceElement e=list[i];
	  			  if(e.getClassName().startsWith("com.rentedex."))
	  			  buf.append(e.getClassName() + "(" +e.getMethodName()+ ":" + e.getLineNumber() + ") - \n");
			  }
		      return buf.toString();
		  }
		  else return "";
	}
}
