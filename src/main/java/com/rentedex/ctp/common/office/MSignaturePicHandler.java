/*
 * Converts signature data between standard MIME Base64 and the encoding of the shared
 * iMsgServer2000 object, and writes the pictures it holds as GIF files. Decoded data is a set of
 * key=value lines held in a Properties: UserList holds comma-separated user names, UserCount is
 * written first, and each user key holds a Base64 picture. Both encode methods parse the data,
 * rewrite pictures as GIF, then serialize. Serializing moves the user with the largest picture to
 * the end of UserList, removes helper keys and drops names without data. The decoder, encoder and
 * iMsgServer2000 instance are static and shared by all calls.
 */
package com.rentedex.ctp.common.office;

import DBstep.iMsgServer2000;

import com.rentedex.ctp.util.IOUtility;
import com.rentedex.m1.thirdpart.GifEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Base64;

public class MSignaturePicHandler {
	private static final Log log = LogFactory.getLog(MSignaturePicHandler.class);
	
	/**
	 * writeGIF uses these type codes: 1 selects the standard MIME decoder, and any other value
	 * selects iMsgServer2000 decoding.
	 */
	public static final int C_iBase64Type_Standard = 1;
	
	public static final int C_iBase64Type_JINGE = 2;
	
	/**
	 * The MIME decoder ignores characters outside the Base64 alphabet, so wrapped input with line
	 * breaks decodes cleanly.
	 */
	private static Base64.Decoder decoder = Base64.getMimeDecoder();
	
	/**
	 * Output is wrapped at 76 characters with '\n'. convertToStandard64Str and handleResult strip
	 * those breaks, but covertPic2Base64 keeps them.
	 */
	private static Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] {'\n'});
	
    private static iMsgServer2000 iMsgServer2000 = new iMsgServer2000();
    
    public static final String C_sPicFormat_PNG = "png";
    
    public static final String C_sPicFormat_JPG = "jpg";
    
    public static final String C_sPicFormat_GIF = "gif";
    
    private static final String C_sSignatureKey_UserList = "UserList";
    
    private static final String C_sSignatureKey_UserCount = "UserCount";
    
    private static final String C_sSignatureKey_CommaSep = ",";
    
    /**
     * Matched against the first four characters of a picture's Base64 text; pictures starting with
     * it are left as they are on the JINGE path.
     */
    private static final String C_sPicBase64Header_GIF = "R0lG";
    
    /**
     * These helper keys live in the Properties only while it is being processed; clearAssistAttr
     * removes them before serializing.
     */
    private static final String C_sMaxPicIndex = "maxPicIndex";
    
    private static final String c_sMaxPicSize = "maxPicSize";
    
    public static final String C_sSignatureCharset_UTF8 = "utf-8";
	
	/**
	 * Null or empty input gives a null Properties, which convert2String turns into an empty string
	 * before encoding.
	 */
	public static String encodeSignatureDataForJINGE(String srcData) throws IOException{
		String result = "";
		Properties p = getSignatureDataFromStandardBase64(srcData);
		p = makeTransparentBackground(p, false);
		result = convertToJGBase64Str(p);
		
		return result;
	}
	
	public static String encodeSignatureDataForStandard(String srcData) throws IOException{
		
		String result = "";
		
		Properties p = null;
		
		p = getSignatureDataFromJGBase64(srcData);
		
		p = makeTransparentBackground(p, true);
		
		result = convertToStandard64Str(p);
		
		return result;
	}
	
	/**
	 * The index i counts positions in the split UserList, empty entries included, so the stored
	 * maxPicIndex lines up with the split that adjustUserSort performs later.
	 */
	private static Properties makeTransparentBackground(Properties p, boolean all) throws IOException{
		
		if(p != null){
			
			String userStr = p.getProperty(C_sSignatureKey_UserList);
			if(userStr == null){
				return p;
			}
			
			String[] userArray = userStr.split(C_sSignatureKey_CommaSep);
	
			int len = userArray.length;
			
			String tmpPicData = null;
			
			String gifPicData = null;
			
			for(int i=0; i<len; i++){
				String tmpUser = userArray[i];
	
				if(tmpUser == null || "".equals(tmpUser)){
					continue;
				}
				tmpPicData = p.getProperty(tmpUser);
				if(tmpPicData == null || "".equals(tmpPicData) || tmpPicData.length() <= 4){
					continue;
				}
				if(!all){
					String tmpPrefix = tmpPicData.substring(0, 4);
					
					//记录最大图片索引，以及最大图片的尺寸
					rememberMaxPicIndex(p, tmpPicData, i);
					
					if(!C_sPicBase64Header_GIF.equals(tmpPrefix)){
						gifPicData = convertToGIF(tmpPicData, true);
						p.setProperty(tmpUser, gifPicData);
					}
				}else{
					// The standard path re-encodes every picture without the white background
					// fill.
					gifPicData = convertToGIF(tmpPicData, false);
					p.setProperty(tmpUser, gifPicData);
				}
			}	
		}
		
		return p;
	}
	
	private static Properties rememberMaxPicIndex(Properties p, String srcPicData, int index) throws IOException{
		//记录最大图片索引，以及最大图片的尺寸
		String oldMaxPicSizeStr = p.getProperty(c_sMaxPicSize);
		// Starting at -1 lets even an unreadable picture, whose size is 0, claim the index when it
		// comes first.
		int oldMaxPicSize = oldMaxPicSizeStr == null ? -1 : Integer.valueOf(oldMaxPicSizeStr);
		int currentPicSize = getPicSize(srcPicData);
		if(currentPicSize > oldMaxPicSize){
			p.setProperty(C_sMaxPicIndex, String.valueOf(index));
			p.setProperty(c_sMaxPicSize, String.valueOf(currentPicSize));
		}
		
		return p;
	}
	
	private static int getPicSize(String srcPicData) throws IOException{
		
		BufferedImage image = createImage(srcPicData);
		
		int size = 0;
		
		if(image != null){
			int width = image.getWidth(); //图片的宽度
			int height = image.getHeight(); //图片的高度
			// Width plus height, not area: a 100x30 picture scores 130 and beats a 60x60 one,
			// which scores 120.
			size = width + height;
		}
		
		return size;
	}
	
	private static Properties getSignatureDataFromJGBase64(String srcData) throws IOException{
		Properties p = null;
		if(srcData != null && !"".equals(srcData)){
			String tmpStr = iMsgServer2000.DecodeBase64(srcData);
			// DecodeBase64 returns text, so it is turned back into UTF-8 bytes for the shared line
			// parser.
			p = parseSignatureData(tmpStr.getBytes(C_sSignatureCharset_UTF8));
		}
		return p;
	}
	
	private static Properties getSignatureDataFromStandardBase64(String srcData) throws IOException{
		Properties p = null;
		if(srcData != null && !"".equals(srcData)){
			byte[] srcDataByteArray = decoder.decode(srcData);
			p = parseSignatureData(srcDataByteArray);
		}
		return p;
	}
	
	/**
	 * Each line is split at its first '=', so values keep any '=' padding. The first line without
	 * '=', including a blank line, ends parsing, and the keys read so far are returned. A repeated
	 * key keeps its last value.
	 */
	private static Properties parseSignatureData(byte[] signatureData) throws IOException{
		
		Properties p = new Properties();
		
		if(signatureData != null && signatureData.length > 0){
			ByteArrayInputStream in = new ByteArrayInputStream(signatureData);
			InputStreamReader aIn = new InputStreamReader(in, C_sSignatureCharset_UTF8);
			BufferedReader reader = new BufferedReader(aIn);
			String tmp = null;
			while((tmp = reader.readLine()) != null){
				int eIndex = tmp.indexOf("=");
				if(eIndex == -1){
					return p;
				}
				String key = tmp.substring(0, eIndex);
				String value = tmp.substring(eIndex + 1);
				p.setProperty(key, value);
			}
		}
		
		return p;
	}
	
	private static String convertToJGBase64Str(Properties p){
		String result = convert2String(p);
		result = iMsgServer2000.EncodeBase64(result);
		return result;
	}
	
	private static String convertToStandard64Str(Properties p){
		String result = convert2String(p);
		try {
			result = encoder.encodeToString(result.getBytes(C_sSignatureCharset_UTF8));
			// Removes the wrap breaks the MIME encoder inserted, so the result is one line.
			result = result.replace("\r\n", "").replace("\n", "");
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
		}
		return result;
	}
	
	private static String convert2String(Properties p){
		String result = "";
		
		if(p != null){
			
			// Order matters here. adjustUserSort needs maxPicIndex, which clearAssistAttr then
			// deletes so helper keys never reach the output. The remaining keys follow Hashtable
			// iteration order, which is unspecified.
			adjustUserSort(p);
			
			clearAssistAttr(p);
			
			fixSignatureData(p);
			
			Set<Map.Entry<Object, Object>> entrySet = p.entrySet();
			
			if(entrySet != null){
				
				StringBuilder stb = new StringBuilder(3000);
	
				//先添加UserCount
				stb.append(C_sSignatureKey_UserCount);
				stb.append("=");
				
				stb.append(p.get(C_sSignatureKey_UserCount));
				stb.append("\n");
				
				for(Map.Entry<Object, Object> entry:entrySet){
					String key = entry.getKey().toString();
					if(C_sSignatureKey_UserCount.equals(key)){
						continue;
					}
					
					String value = entry.getValue().toString();
					stb.append(key);
					stb.append("=");
					stb.append(value);
					stb.append("\n");
				}
				result = stb.toString();
			}	
		}
		
		return result;
	}
	
	/**
	 * Swaps the user at maxPicIndex with the last name. For example, "a,b,c" with index 0 becomes
	 * "c,b,a,". An index that is already last or out of range leaves the order unchanged, but join
	 * still adds the trailing comma.
	 */
	private static Properties adjustUserSort(Properties p){
		
		String maxPicIndexStr = p.getProperty(C_sMaxPicIndex);
		
		if(maxPicIndexStr != null){
			String userListStr = p.getProperty(C_sSignatureKey_UserList);
			if(userListStr == null){
				return p;
			}
			
			String[] userArray = userListStr.split(C_sSignatureKey_CommaSep);
		
			int len = userArray.length;
			
			int maxPicIndex = Integer.valueOf(maxPicIndexStr);
			
			if(maxPicIndex >= 0 && maxPicIndex < len -1){
				String maxPicUser = userArray[maxPicIndex];
				userArray[maxPicIndex] = userArray[len-1];
				userArray[len-1] = maxPicUser;
			}
			
			userListStr = join(userArray);
			
			p.setProperty(C_sSignatureKey_UserList, userListStr);
		}
		
		return p;
	}
	
	/**
	 * Keeps only names that exist as keys, first occurrence first, in their original order. For
	 * example, "a,b,a,x" with data for a and b becomes "a,b,".
	 */
	private static Properties fixSignatureData(Properties p){
		
		String userListStr = p.getProperty(C_sSignatureKey_UserList);
		
		if(userListStr == null){
			return p;
		}
		
		String[] userArray = userListStr.split(C_sSignatureKey_CommaSep);
		int len = userArray.length;
		
		List<String> userList = new ArrayList<String>(len);
		
		String user = null;
		
		for(int i=0; i<len; i++){
			user = userArray[i];
			if(p.containsKey(user)){
				
				if(!userList.contains(user)){
					userList.add(user);
				}
				
			}
		}
		
		String[] tmpArray = userList.toArray(new String[0]);
		
		userListStr = join(tmpArray);
		
		p.setProperty(C_sSignatureKey_UserList, userListStr);
		
		return p;
	}
	
	private static Properties clearAssistAttr(Properties p){
		p.remove(C_sMaxPicIndex);
		p.remove(c_sMaxPicSize);
		return p;
	}

	/**
	 * Every name is followed by a comma, so a non-empty result always ends in one, and an empty
	 * array gives "".
	 */
	private static String join(String[] userArray) {
		
		String result = "";
		
		if(userArray != null){
			for(String user:userArray){
				result += (user + C_sSignatureKey_CommaSep);
			}
		}
		
		return result;
	}
	
	private static String convertToGIF(String srcPicData, boolean needFix) throws IOException{
		BufferedImage image = createImage(srcPicData);
		
		// ImageIO.read returns null when no reader recognizes the bytes, so unreadable data is
		// passed through unchanged.
		if(image == null){
			return srcPicData;
		}
		
		ByteArrayOutputStream out = null;
		
		if(needFix){
			out = new ByteArrayOutputStream();
			// The image is flattened onto white, written by ImageIO's GIF writer and read back
			// before GifEncoder receives it.
			image = toFixBackground(image);
			ImageIO.write(image, C_sPicFormat_GIF, out);
			
			byte[] tmpByteArray = out.toByteArray();
			image = ImageIO.read(new ByteArrayInputStream(tmpByteArray));
		}
		
		out = new ByteArrayOutputStream();

		GifEncoder gifEncoder = new GifEncoder(image, out);
		gifEncoder.encode();
		byte[] imageByteArray = out.toByteArray();
		
		String result = encoder.encodeToString(imageByteArray);
		// The output is the MIME-encoded GIF, which handleResult makes single-line and strips of
		// '=' padding.
		result = handleResult(result);
		return result;
	}
	
	/**
	 * A blank path throws. A missing file is created even if nothing is later written to it.
	 * FileOutputStream truncates an existing file, and each user's picture is written one after
	 * another into that same stream.
	 */
	public static void writeGIF(String savePath, String srcData, boolean needFix, int type) throws IOException{
		
		if(StringUtils.isBlank(savePath)){
			throw new RuntimeException("Need a savePath!");
		}
		
		File f = new File(savePath);
		
		if(!f.exists()){
			f.createNewFile();
		}
		
		Properties p = null;
		
		if(type == MSignaturePicHandler.C_iBase64Type_Standard){
			p = getSignatureDataFromStandardBase64(srcData);
		}else{
			p = getSignatureDataFromJGBase64(srcData);
		}
		
		String userStr = p == null ? null : p.getProperty(C_sSignatureKey_UserList);
		if(userStr == null){
			return;
		}
		
		String[] userArray = userStr.split(C_sSignatureKey_CommaSep);

		int len = userArray.length;
		
		String tmpPicData = null;
		
		OutputStream out = null;
		
		try{
			out = new FileOutputStream(f);
			for(int i=0; i<len; i++){
				String tmpUser = userArray[i];

				if(tmpUser == null || "".equals(tmpUser)){
					continue;
				}
				tmpPicData = p.getProperty(tmpUser);
				if(tmpPicData == null || "".equals(tmpPicData) || tmpPicData.length() <= 4){
					continue;
				}
				
				writePicData(tmpPicData, out, needFix);
			}
		}finally{
			try{
				if(out != null){
					out.close();
				}
			}catch(Exception e){
				log.error(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Writes to the caller's stream and does not close it; the caller owns the stream.
	 */
	public static void writePicData(String picData, OutputStream out, boolean needFix) throws IOException {
		BufferedImage image = createImage(picData);
		
		if(needFix){
			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			image = toFixBackground(image);
			ImageIO.write(image, C_sPicFormat_GIF, byteArrayOut);
			byte[] tmpByteArray = byteArrayOut.toByteArray();
			image = ImageIO.read(new ByteArrayInputStream(tmpByteArray));
		}
		
		GifEncoder gifEncoder = new GifEncoder(image, out);
		gifEncoder.encode();
	}
	
	private static BufferedImage createImage(String srcPicData)throws IOException {
		byte[] srcByteArray = decoder.decode(srcPicData);
		ByteArrayInputStream srcIn = new ByteArrayInputStream(srcByteArray);
		return ImageIO.read(srcIn);
	}
	
    /**
     * The result has no alpha channel: the canvas is filled white before the source is drawn, so
     * transparent pixels come out white.
     */
    private static BufferedImage toFixBackground(BufferedImage srcImage) throws IOException {

		BufferedImage destImage = new BufferedImage(srcImage.getWidth(), srcImage
				.getHeight(), BufferedImage.TYPE_INT_RGB);

		Graphics g = destImage.createGraphics();

		g.setColor(new Color(255, 255, 255));

		g.fillRect(0, 0, srcImage.getWidth(), srcImage.getHeight());

		g.drawImage(srcImage, 0, 0, null);

		g.dispose();
		
		return destImage;
    }
    
    /**
     * A missing file gives "". The result keeps the encoder's line breaks every 76 characters.
     */
    public static String covertPic2Base64(String path) throws IOException{

    	File f = new File(path);
    	String result = "";
    	
    	if(f.exists()){
    		FileInputStream in = null;
    		try{
    			in = new FileInputStream(f);
    			byte[] b = IOUtility.toByteArray(in);
    			result = encoder.encodeToString(b);
    		}finally{
    			try{
    				if(in != null){
    					in.close();
    				}
    			}catch(Exception e){
    				log.error(e.getLocalizedMessage(), e);
    			}
    		}
    		
    	}
    	
    	return result;
    }

	/**
	 * For example, "abcd\nef==" becomes "abcdef". A string made only of '=' leaves i at -1 and
	 * becomes empty.
	 */
	private static String handleResult(String result) {
		
		result = result.replace("\r\n", "").replace("\n", "");
		
		int length = result.length();
		
		int i = 0;
		
		// 去掉末尾的 '=' 填充
		for (i=length-1; i>=0;i--){
		    char tmpChar = result.charAt(i);
		    if (tmpChar != '='){
		        break;
		    }
		}
		
		result = result.substring(0, i+1);
		
		return result;
	}

}
