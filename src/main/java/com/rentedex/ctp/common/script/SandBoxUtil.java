/*
 * Adds sandbox rules for Groovy scripts through groovy-sandbox interceptors: each anonymous
 * GroovyInterceptor inspects intercepted static calls, constructor calls or instance method calls,
 * throws SecurityException when its rule matches, and otherwise hands the call to the superclass
 * to proceed. register() adds the interceptor for the calling thread, so registerSandbox has to
 * run on the thread that executes the script, and only scripts compiled with the sandbox
 * transformer are intercepted. A call is stopped as soon as any one rule rejects it.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.util.JDBCAgent;

import org.kohsuke.groovy.sandbox.GroovyInterceptor;

public class SandBoxUtil{

/**
 * Each call creates and registers new instances of every interceptor below on the current thread.
 */
public static void registerSandbox(){
       	//禁止System.exit()
		new GroovyInterceptor() {
            public Object onStaticCall(
                    GroovyInterceptor.Invoker invoker, Class receiver, String method, Object... args) throws Throwable {
            	// Matches only static calls on System itself named exit; other System methods
            	// pass.
            	if(receiver==System.class){
            		if("exit".equals(method)){
            			throw new SecurityException("Sandbox:No call on System.exit() please");
            		}
            	}
                return super.onStaticCall(invoker, receiver, method, args);
            }
        }.register();
		
		//禁止Class中的forName方法
		new GroovyInterceptor() {
            public Object onStaticCall(
                    GroovyInterceptor.Invoker invoker, Class receiver, String method, Object... args) throws Throwable {
            	// Every Class.forName overload is rejected because only the method name is
            	// compared.
            	if(receiver==Class.class)	{
            		if("forName".equals(method)){
            			throw new SecurityException("Sandbox:No call on Class.forName() please");
            		}
            	}
                return super.onStaticCall(invoker, receiver, method, args);
            }
        }.register();
		
		//禁止对Runtime的操作
		new GroovyInterceptor() {
            public Object onStaticCall(
                    GroovyInterceptor.Invoker invoker, Class receiver, String method, Object... args) throws Throwable {
            	// Any static method on Runtime is rejected, including Runtime.getRuntime(), the
            	// usual way to obtain a Runtime instance.
            	if(receiver==Runtime.class) 
            		throw new SecurityException("Sandbox:No call on RunTime please");
                return super.onStaticCall(invoker, receiver, method, args);
            }
            public Object onNewInstance(
                    GroovyInterceptor.Invoker invoker, Class receiver, Object... args) throws Throwable {
            	// The constructed class is compared by identity with ProcessBuilder.class.
            	if(receiver==ProcessBuilder.class) 
            		throw new SecurityException("Sandbox:No call on ProcessBuilder please");
                return super.onNewInstance(invoker, receiver, args);
            }
            public Object onMethodCall(
                    GroovyInterceptor.Invoker invoker, Object receiver, String method, Object... args) throws Throwable {
            	// Groovy's GDK adds execute() to String, String[] and List to start a process, so
            	// execute on those receivers is rejected; the CharSequence test also covers String
            	// and GString.
            	if("execute".equals(method) && (receiver instanceof CharSequence || receiver instanceof String[] || receiver instanceof java.util.List)) 
            		throw new SecurityException("Sandbox:No call on execute please");
                return super.onMethodCall(invoker, receiver, method, args);
            }
        }.register();
		
		//禁止对数据库的操作
		new GroovyInterceptor() {
            public Object onStaticCall(
                    GroovyInterceptor.Invoker invoker, Class receiver, String method, Object... args) throws Throwable {
            	// Any static method called on JDBCAgent is rejected.
            	if(receiver==JDBCAgent.class) 
            		throw new SecurityException("Sandbox:No call on JDBCAgent please");
                return super.onStaticCall(invoker, receiver, method, args);
            }
        }.register();
        //禁止对类加载器的操作
        new GroovyInterceptor() {
            public Object onStaticCall(
                    GroovyInterceptor.Invoker invoker, Class receiver, String method, Object... args) throws Throwable {
            	// Any static method called on ClassLoader itself is rejected.
            	if(receiver==ClassLoader.class) 
            		throw new SecurityException("Sandbox:No call on ClassLoader please");
                return super.onStaticCall(invoker, receiver, method, args);
            }
        }.register();
		
		
		//禁止Socket类
		new GroovyInterceptor() {
            public Object onStaticCall(
                    GroovyInterceptor.Invoker invoker, Class receiver, String method, Object... args) throws Throwable {
            	
            	// A substring test on the fully qualified class name, so java.net.Socket,
            	// java.net.ServerSocket and any other class with Socket in its name are rejected,
            	// here for static calls and below for construction.
            	if(receiver.getName().indexOf("Socket")>-1)	
            		throw new SecurityException("Sandbox:No call on Socket please");
                return super.onStaticCall(invoker, receiver, method, args);
            }
            public Object onNewInstance(
                    GroovyInterceptor.Invoker invoker, Class receiver, Object... args) throws Throwable {
            	if(receiver.getName().indexOf("Socket")>-1)	
            		throw new SecurityException("Sandbox:No call on Socket please");
                return super.onNewInstance(invoker, receiver, args);
            }
        }.register();
      	
      	
		//禁止线程
        new GroovyInterceptor() {
            public Object onNewInstance(
                    GroovyInterceptor.Invoker invoker, Class receiver, Object... args) throws Throwable {
                    
            	
            	// Only direct construction of Thread itself is compared.
            	if(receiver==Thread.class) 
            		throw new SecurityException("Sandbox:No call on Thread please");
                return super.onNewInstance(invoker, receiver, args);
            }
        }.register();

				//禁止创建java.io和groovy.io包中的类实例
        new GroovyInterceptor() {
            public Object onNewInstance(
                    GroovyInterceptor.Invoker invoker, Class receiver, Object... args) throws Throwable {
                    // Exact package comparison: classes in java.io such as File or FileInputStream
                    // and classes in groovy.io cannot be created, while subpackages have other
                    // names and do not match; the message reads like a missing file rather than a
                    // sandbox rejection.
                    String packageName=receiver.getPackage().getName();

                    if("java.io".equals(packageName) || "groovy.io".equals(packageName)){
                    	throw new SecurityException("Sandbox:No such file or directory");
                    }
                    
                
                return super.onNewInstance(invoker, receiver, args);
            }
        }.register();
    	//禁止所有名为delete的方法调用
		new GroovyInterceptor() {
            public Object onMethodCall(
                    GroovyInterceptor.Invoker invoker, Object receiver, String method, Object... args) throws Throwable {
            	
            	
            	// Rejects a method named delete on every receiver type, not only files.
            	if("delete".equals(method)){
            		throw new SecurityException("Sandbox:No call on delete io please");
            	}
            	return super.onMethodCall(invoker, receiver, method, args);
            }
        }.register();
        //禁止调用java.sql包下的方法
        new GroovyInterceptor() {
            public Object onMethodCall(
                    GroovyInterceptor.Invoker invoker, Object receiver, String method, Object... args) throws Throwable {
            	// Uses the receiver's runtime class, whose getPackage() may return null and is
            	// handled before comparing; any method on an object whose class is in java.sql,
            	// such as java.sql.Timestamp, is rejected.
            	Package pkg=receiver.getClass().getPackage();
            	String packageName=pkg==null?null:pkg.getName();
            	if("java.sql".equals(packageName)){
            		throw new SecurityException("Sandbox:No call on java.sql please:"+ receiver.getClass());
            	}
            	return super.onMethodCall(invoker, receiver, method, args);
            }
        }.register();
    }
}
