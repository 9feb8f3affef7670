/*
 * Hashes a user name and password into a stored password string, and decrypts DES text through a
 * JavaScript engine. A constructor sets exactly one of digester or sm3Digester, and getAlgorithm
 * and encode branch on which one is set. The static decrypt needs initScriptEngine to have loaded
 * the crypto script once for the JVM, and getInstance picks SM3 or SHA-1 from the security
 * settings.
 */
package com.rentedex.ctp.common.security;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;

/**
 * 消息摘要生成工具类
 *
 */
public class MessageEncoder {
    
    private static final Log log = CtpLogFactory.getLog(MessageEncoder.class);

    private static final String ENCODING = "UTF-8";
    
    
    private static final String SM3="SM3";

    /** Encrypter used to scramble passwords */
    private  MessageDigest digester;
    
    private  SM3Digest sm3Digester;

    /**
     * Shared by every instance; null until initScriptEngine succeeds, and decrypt needs it set.
     */
    private static Invocable invocableEngine;
    
    
    /**
     * 采用SHA-1算法
     * @throws NoSuchAlgorithmException 算法不存在则抛出异常
     */
    public MessageEncoder() throws NoSuchAlgorithmException {	
        this("SHA-1");
    }

    /**
     * 采用消息摘要算法
     *
     * @param algorithm 加密算法
     * @throws NoSuchAlgorithmException 算法不存在则抛出异常
     */
    public MessageEncoder(String algorithm) throws NoSuchAlgorithmException {
       if(SM3.equals(algorithm)){
    	   sm3Digester=new SM3Digest();
       }else{
           digester = MessageDigest.getInstance(algorithm);
       }
    }
    
    /**
     * 采用消息摘要算法，可指定提供者
     *
     * @param algorithm 加密算法
     * @param provider 算法提供者
     * @throws NoSuchAlgorithmException 算法不存在则抛出异常
     */
    public MessageEncoder(String algorithm,String provider) throws NoSuchAlgorithmException,NoSuchProviderException {
       if(SM3.equals(algorithm)){
    	   sm3Digester=new SM3Digest();
       }else{
           digester = MessageDigest.getInstance(algorithm,provider);
       }
    }
    
    /**
     * 获取摘要算法
     * @return
     */
    public  String getAlgorithm(){
    	// digester is null only when the constructor took the SM3 branch, so its absence
    	// identifies SM3.
    	return digester!=null ? digester.getAlgorithm():SM3;
    }

    /**
     * 获取加密后的密码
     * @param userName 用户名
     * @param clearTextPassword 明文密码
     * @return 加密后的密码
     */
    public String encode(String userName, String clearTextPassword) 
                                    throws SecurityException {
        
    	String algorithm=getAlgorithm();
    	String passwordValue=null;
    	if(SM3.equals(algorithm)){//国密
    		// SM3 yields a 256-bit digest, so 32 bytes hold it, giving 44 Base64 characters after
    		// the $SM3$ prefix.
    		byte[] value=new byte[32];
    		byte[] bytes=null;
    		try {
				bytes = (userName + clearTextPassword).getBytes(ENCODING);
			} catch (UnsupportedEncodingException e) {
				throw new SecurityException(e);
			}
    		// The digester keeps state between update and doFinal, so calls from threads sharing
    		// one encoder are serialized.
    		synchronized (sm3Digester) {
    			sm3Digester.update(bytes, 0, bytes.length);
    			sm3Digester.doFinal(value, 0);
			}
    		passwordValue="$"+SM3+"$"+new String(Base64.encodeBase64(value));
    	}else{
	        // Unlike the SM3 branch, these bytes come from the platform default charset.
	        byte[] pb=clearTextPassword.getBytes();
	        byte[] ub=userName.getBytes();
	        
	        byte[] value=null;
	        synchronized (digester) {
	        	// The result is H(userName bytes followed by H(password bytes)): digest(pb) hashes
	        	// the password and resets, then update adds the user name and digest(value)
	        	// appends the first hash.
	        	digester.reset();
	        	value=digester.digest(pb);
	        	digester.update(ub);
	        	value=digester.digest(value);
	        }
	        passwordValue= new String(Base64.encodeBase64(value));
    	}
        
        return passwordValue;
    }

    /**
     * @Description: 进行des解密
     * @param cryptData 待解密的密文
     * @param seed 秘钥
     * @return 解密后的字符串
     */
	public static String decrypt(String cryptData, String seed) throws Exception {
		if (seed == null || "".equals(seed)) {
			return cryptData;
		}
		Exception e = null;
		// Up to five attempts; only the last failure is kept and wrapped, and if the engine was
		// never initialised every attempt fails the same way.
		for (int i = 0; i < 5; i++) {// 重试5次
			try {
				return _decrypt(cryptData, seed);
			} catch (Exception ex) {
                if(log.isDebugEnabled()){
                    log.debug(ex.getMessage());
                }
				e = ex;
			}
		}
		
		throw new Exception(e);
	}

	private static String _decrypt(String cryptData, String seed) throws Exception {
		return (String) invocableEngine.invokeFunction("decrypt", cryptData, seed);

	}

	/**
	 * 初始化des解密使用的javascript引擎
	 */
	public static void initScriptEngine(CtpLocalFile cryptoJSFile) throws IOException, ScriptException {
		// Only the first call loads a script; later calls, even with a different file, leave the
		// engine as it is.
		if (invocableEngine == null) {// 尚未初始化
			ScriptEngineManager sem = new ScriptEngineManager();
			ScriptEngine se = sem.getEngineByName("javascript");

			Reader reader = new FileReader(cryptoJSFile);
			try {
				se.eval(reader);
			} finally {
				reader.close();
			}

			// Relies on the loaded script defining CryptoJS with DES and Utf8; the '' + yields a
			// JavaScript string so the Java side can cast the result to String.
			String utf8_func_t = "function decrypt(a,b){var v=CryptoJS.DES.decrypt(a,b);return ''+CryptoJS.enc.Utf8.stringify(v);}";
			se.eval(utf8_func_t);
			invocableEngine = (Invocable) se;

		}
	}

    
    public static MessageEncoder getInstance() throws BusinessException{
	    try {
	    	if(SecurityHelper.isGmEnabled()){
	    		// The provider name is not used when the algorithm is SM3, since that constructor
	    		// branch creates SM3Digest directly.
	    		return new MessageEncoder(SM3,"BC");
	    	}else{
	    		return new MessageEncoder();
	    	}
		    
		} catch (Exception e) {
			// Algorithm or provider lookup failures surface as BusinessException.
			throw new BusinessException(e);
		}
    }
}
