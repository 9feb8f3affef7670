/*
 * RSA helpers: generating keys, saving them either as decimal text or as encoded bytes, loading
 * encoded keys, and building keys from decimal modulus and exponent strings. Block-wise encryption
 * and decryption split data into chunks that fit the key size. The String wrappers convert through
 * ISO-8859-1 so arbitrary bytes survive the trip through a String. MIME Base64 helpers and plain
 * file read and write round it out. Most failures print a stack trace and return null instead of
 * throwing.
 */
package com.rentedex.ctp.product;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

import javax.crypto.Cipher;

import java.util.Base64;

/**
 * RSA加密与解密、Base64编码与文件读写工具
 */
public class EducationTools {

	/**
	 * Decimal modulus and exponent strings in the form getPublicKey(publicKey, moudle) accepts;
	 * 65537 is the usual RSA public exponent.
	 */
	final static String moudle="16725141134788252400129844933152475351602031204838854918037739771961149068170130528125476878741101388990853857407311650996678530427158981750252183929414890086527750867762631567312719453602280796057841389009022584226606812073146671368740750353395328268712701088090672790088896395516348361667034459224824653049871980263113853063889179116443457918320279058393704394706327337326556601636417594312459223487600480898217030873764344190793242543104794793359788268633950576341276307161862602250934169262558635018019106762625813208615199348936407190544787675041709280733745597389835887162532445247408815624364889228909875823923";
	final static String publicKey="65537";	
	final static String defaultCharset = Charset.defaultCharset().displayName();
	/**
	 * ISO-8859-1 maps each byte 0–255 to exactly one char and back, so ciphertext bytes can travel
	 * inside a String unchanged.
	 */
	final static String charset = "ISO-8859-1";

	private static final String c_sKeyType = "RSA";      
    /**
     * Upper bound on the chunk length for each doFinal call in the block methods. The RSA key
     * size sets the actual chunk length when it is smaller.
     */
    private static final int BLOCK_SIZE =  10000;
    
    /**
     * 生成密钥对
     * @return
     */
    public static KeyPair generateKeyPair() {
        KeyPair keyPair = null;
        
        String KEY_TYPE = "RSA";
        // A 2048-bit modulus gives 256-byte cipher blocks and 245-byte plain chunks in rsaEncode.
        int KEY_SIZE = 2048;
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_TYPE);
            keyPairGen.initialize(KEY_SIZE, new SecureRandom());
            keyPair = keyPairGen.genKeyPair();
        }
        catch (NoSuchAlgorithmException nsae) {
            System.out.println("没有找到加密算法类型!");
            nsae.printStackTrace();
        }

        // Null when the RSA algorithm is not found.
        return keyPair;
    }
    
    /**
     * 将密钥对的模值和指数保存到目录
     * @param kp  KeyPair
     * @param filePath 保存目录
     */
    public static void saveKeysByParam(KeyPair kp,String filePath){
    	RSAPublicKey puk = (RSAPublicKey) kp.getPublic();
    	RSAPrivateKey prk = (RSAPrivateKey) kp.getPrivate();
    	
    	BigInteger pubModulus = puk.getModulus();
    	BigInteger pubExponent = puk.getPublicExponent();
    	BigInteger priModulus = prk.getModulus();
    	BigInteger priExponent = prk.getPrivateExponent(); 
    	
    	// Writes decimal text in the platform default charset. loadKey cannot parse this form; it
    	// reads the encoded files written by saveKeysByBytes.
    	byte[] pubBytes = ("Modulus="+pubModulus+"\n"+"publicKey="+pubExponent).getBytes();
    	byte[] priBytes = ("Modulus="+priModulus+"\n"+"privateKey="+priExponent).getBytes();
    	
    	// filePath is joined directly with the file name, so it must end with a separator; for
    	// example "/keys/" gives "/keys/RSAPublic.key".
    	saveFile(pubBytes, filePath+"RSAPublic.key");
        saveFile(priBytes, filePath+"RSAPrivate.key");
    }
    
    /**
     * 将密钥对的编码保存到目录
     * @param kp
     * @param filePath
     */
    public static void saveKeysByBytes(KeyPair kp,String filePath){
    	RSAPublicKey puk = (RSAPublicKey) kp.getPublic();
    	RSAPrivateKey prk = (RSAPrivateKey) kp.getPrivate();
    	
    	BigInteger pubModulus = puk.getModulus();
    	BigInteger pubExponent = puk.getPublicExponent();
    	BigInteger priModulus = prk.getModulus();
    	BigInteger priExponent = prk.getPrivateExponent(); 
    	
    	// For RSA keys, getEncoded returns X.509 SubjectPublicKeyInfo for the public key and
    	// PKCS#8 for the private key. These are the formats loadKey expects.
    	byte[] pubBytes = puk.getEncoded();
    	byte[] priBytes = prk.getEncoded();

    	saveFile(pubBytes, filePath+"RSAPublic.key");
        saveFile(priBytes, filePath+"RSAPrivate.key");
    }
    
    /**
     * 从文件载入公钥或私钥
     * @param type  获取公钥或者私钥
     * @param file
     * @return
     */
    public static Key loadKey(String type,String file){
    	Key key = null;

        try {
        	KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        	byte[] fileByte = null;
        	// Any type other than "publicKey" or "privateKey" returns null without reading the
        	// file.
        	if(type.equals("publicKey")){
        		fileByte = loadFile(file);
        		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(fileByte);
                RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(pubKeySpec);
                key = pubKey;
        	}else if(type.equals("privateKey")){
        		fileByte = loadFile(file);
        		PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(fileByte);
                RSAPrivateKey priKey = (RSAPrivateKey) keyFactory.generatePrivate(priPKCS8);
                key = priKey;
        	}
        }
        catch (NoSuchAlgorithmException nsae) {
            System.out.println("没有找到加密算法类型!");
            nsae.printStackTrace();
        }
        catch (InvalidKeySpecException ikse) {
            System.out.println("创建KEY失败！");
            ikse.printStackTrace();
        }
        return key;
    }
    
    /**
     * 生成公钥  
     * @param publickeyStr  公钥值  
     * @param moduleStr  模值  
     * @return  
     */  
    public static Key getPublicKey(String publickeyStr, String moduleStr) {
        PublicKey key = null;
    	try{
        	// Both strings must be decimal. Bad input is caught and printed, and null is returned.
        	BigInteger moduel = new BigInteger(moduleStr);
        	BigInteger publickey = new BigInteger(publickeyStr);
        	KeyFactory keyFac = KeyFactory.getInstance(c_sKeyType);
	        key = (RSAPublicKey)keyFac.generatePublic(new RSAPublicKeySpec(moduel, publickey));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return key;
    }  
      
    /** 
     * 生成私钥  
     * @param privatekeyStr  私钥值  
     * @param moduleStr  模值  
     * @return  
     */  
    public static Key getPrivateKey(String privatekeyStr, String moduleStr) {  
    	PrivateKey key = null;
    	try{
        	BigInteger moduel = new BigInteger(moduleStr);
        	BigInteger privatekey = new BigInteger(privatekeyStr);
        	KeyFactory keyFac = KeyFactory.getInstance(c_sKeyType);
	        key = (RSAPrivateKey) keyFac.generatePrivate(new RSAPrivateKeySpec(moduel, privatekey));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return key;
    }  
    /**
     * 使用密钥进行加密
     * @param data
     * @return
     */
    public static String rsaEncode(Key key,String data){
    	byte[] b = null;
		try {
			// Characters above 255 become '?' under ISO-8859-1, so only text within that range
			// encrypts losslessly.
			b = rsaEncode(key,data.getBytes(charset));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ciphertext bytes become a String in charset, so rsaDecode can restore them.
		String returnStr = b == null ? null : new String(b, Charset.forName(charset));
    	
    	return returnStr;
    }
    
    /**
     * 使用密钥进行分块加密(大数据）
     * @param data
     * @return
     */
    public static byte[] rsaEncode(Key key,byte[] data){
    	byte[] returnStr = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		try{
			Cipher cipher = Cipher.getInstance(c_sKeyType);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// Cipher "RSA" defaults to PKCS#1 v1.5 padding, which needs 11 bytes per block. For a
			// 2048-bit key, (2048+7)/8−11 = 245, so 500 bytes are split into 245, 245 and 10 and
			// produce three 256-byte blocks, 768 bytes in all.
			int blocksize = Math.min(BLOCK_SIZE, (((RSAKey) key).getModulus().bitLength() + 7) / 8 - 11);
			int position = 0;
	        int length = data.length;
	        boolean more = true;
	        // The loop encrypts only full chunks; the remainder is handled by the check after it.
	        // Empty input never calls doFinal and yields an empty array.
	        while (more) {
	            	if (position + blocksize <= length) {
	            		out.write(cipher.doFinal(data, position, blocksize));
	            		position += blocksize;
	            	} else {
	            		more = false;
	            	}
	     	}
	     	if (position < length) {
	     		out.write(cipher.doFinal(data, position, length - position));
	     	}
	     	returnStr = out.toByteArray();
	     	// Any exception discards the partial output, so callers receive null.
	     	return returnStr;
		}catch (Exception e) {
			e.printStackTrace();
		}
    	return returnStr;
    }
    
    /**
     * 使用密钥进行分块解密(大数据）
     * @param data
     * @return
     */
    public static byte[] rsaDecode(Key key,byte[] data){
		byte[] returnStr = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
    	try{
    		Cipher cipher = Cipher.getInstance(c_sKeyType);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// No padding is subtracted here, because each encrypted chunk is exactly the modulus
			// length. For example, 768 bytes split into three 256-byte chunks.
			int blocksize = Math.min(BLOCK_SIZE, (((RSAKey) key).getModulus().bitLength() + 7) / 8);
			int position = 0;
		    int length =data.length;
			boolean more = true;
		    while (more) {
		            if (position + blocksize <= length) {
		                out.write(cipher.doFinal(
		                    data, position, blocksize));
		                position += blocksize;
		            } else {
		                more = false;
		            }
		    }
		    // Input that is not a whole number of cipher blocks sends a short chunk to doFinal.
		    // The exception is caught and the method returns null.
		    if (position < length) {
		        	out.write(cipher.doFinal(
		                data, position, length - position));
		    }
		    returnStr = out.toByteArray();
		    return returnStr;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	return returnStr;
    }
    
    /**
     * 使用密钥进行解密
     * @param data
     * @return
     */
    public static String rsaDecode(Key key,String data){
		byte[] b = null;
		try {
			b = rsaDecode(key,data.getBytes(charset));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Decrypted bytes become text in charset, matching rsaEncode.
		return b == null ? null : new String(b, Charset.forName(charset));
    }
    
    /**
     * 保存文件
     * @param key
     * @param file
     */
    public static void saveFile(byte[] key,String file){
    	try {
    		// FileOutputStream overwrites any existing file.
    		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
    		out.write(key);
            out.close();
            System.out.println("生成KEY文件成功:" + file + "！");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 载入文件
     * @param file
     * @return
     */
    public static byte[] loadFile(String file){
    	
    	byte[] key = null;
        try {
        	FileInputStream in = new FileInputStream(file);
            // Sizes the buffer from available() and fills it with a single read call. If the file
            // cannot be opened, null is returned.
            key = new byte[in.available()];
            in.read(key);
            in.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }
	/**
	 * 编码
	 * @param str
	 * @return
	 */
	public static String base64Encode(String str) {
		if(str == null) return null;
		try{
			// If encoding fails, the input string is returned unchanged.
			str = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(str.getBytes(charset));
		}catch (Exception e) {}
		return str;
	}

	/**
	 * 编码
	 * @param b
	 * @return
	 */
	public static String base64Encode(byte[] b) {
		String str = null;
		if(b == null) return null;
		// The MIME encoder breaks its output into lines of 76 characters.
		str = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(b);
		return str;
	}

	/**
	 * 解码 byte
	 * @param str
	 * @return
	 */
	public static byte[] base64Decode1(String str) {
		byte[] b = null;
		if(str == null) return null;
		// The MIME decoder ignores line separators and other characters outside the Base64
		// alphabet, so it accepts output from base64Encode. Malformed input yields null.
		Base64.Decoder decoder = Base64.getMimeDecoder();
		try {
			b = decoder.decode(str);
		} catch (Exception e) {}
		return b;
	}

	/**
	 * 解码
	 * @param str
	 * @return
	 */
	public static String base64Decode(String str) {
		String s = null;
		// For null input b is null, and the String constructor's exception is caught, so null is
		// returned.
		byte[] b = base64Decode1(str);
		try {
			s = new String(b, charset);
		} catch (Exception e) {}
		return s;
	}

	/**
	 * 打印编码
	 * @param str
	 */
	public static void printCharset(String str){
		// Prints the byte array's identity string, then every available charset whose
		// encode-decode round trip reproduces str exactly.
		System.out.println(str.getBytes().toString());
		SortedMap<String, Charset> all = Charset.availableCharsets();
		Iterator<Map.Entry<String, Charset>> iter = all.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, Charset> me = iter.next ();
			try{
				String ts = new String(str.getBytes(me.getKey()), me.getKey());
				if (str.equals(ts)) System.out.println(me.getKey() + ":" + me.getValue());
			}catch (Exception e) {}
		}
	}
	
	/**
	 * 写文本
	 * @param fullPath 文件完整路径
	 * @param content
	 */
	public static void writeFile(String fullPath,String content,boolean b) {
		PrintWriter pw = null;
		try {
			File f = new File(fullPath);
			// Creates the parent directories and an empty file first when the path does not exist
			// yet.
			if (!f.exists()) {
				try {
					new File(f.getParent()).mkdirs();
					new File(fullPath).createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// b set to true appends and false truncates. Autoflush is on, and println adds a line
			// separator. Failures are rethrown as RuntimeException.
			pw = new PrintWriter(new FileOutputStream(fullPath, b), true);
			pw.println(content);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			if (pw != null) {
				pw.close ();
			}
		}
	}
}
