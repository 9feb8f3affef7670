package com.rentedex.cap4.form.util;

import com.rentedex.ctp.form.util.SinoDetect;
import com.rentedex.ctp.form.util.TDBObjectUtils;
import com.rentedex.ctp.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StringUtils {
	private static final int JAVA_LANG_LEN = "java.lang.".length();
	
	/**
	 * 获取字段类型
	 * 
	 * @param aObject
	 * @return
	 */
	private static final String getClassTypeToStr(Object aObject) {
		if (aObject == null)
			return "";
		String result = aObject.getClass().getName();
		if (result.startsWith("java.lang.")) {
			result = result.substring(JAVA_LANG_LEN);
			if (result.indexOf(".") >= 0)
				return " type=" + aObject.getClass().getName();
		}
		return " type=" + result;
	}
	
   private static Log log = LogFactory.getLog(StringUtils.class);

	/**
	 * 输出参数内容
	 * 
	 * @param aName
	 * @param aParam
	 * @param aBuilder
	 * @param aSpace
	 */
	public final static void param2String(String aName, Object aParam, StringBuilder aBuilder, int aSpace) {
		String nowSpace = space(aSpace);
		int subSpaceLen = aSpace + 2;
		String subSpace = space(subSpaceLen);
		if (aParam == null) {
			aBuilder.append(nowSpace + aName + "=null\r\n");
			return;
		}
		if (aParam instanceof List) {
			List fList = (List) aParam;
			aBuilder.append(nowSpace + aName + "<List> Count=" + fList.size() + getClassTypeToStr(aParam) + " -------------\r\n");
			for (int i = 0; i < fList.size(); i++) {
				param2String("List item '" + i + "'", fList.get(i), aBuilder, subSpaceLen);
			}
			aBuilder.append(subSpace + "------------------- end <List>" + aName + "\r\n");
			return;
		}
		if (aParam instanceof Map) {
			Map fMap = (Map) aParam;
			aBuilder.append(nowSpace + aName + "<Map> " + getClassTypeToStr(aParam) + " -------------\r\n");
			Iterator iter = fMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry item = (Map.Entry) iter.next();
				param2String("Key=" + item.getKey().toString() + " Value", item.getValue(), aBuilder, subSpaceLen);
			}
			aBuilder.append(subSpace + "------------------- end <Map>" + aName + "\r\n");
			return;
		}

		if (aParam instanceof Iterator) {
			aBuilder.append(nowSpace + aName + "<Iterator> " + getClassTypeToStr(aParam) + " -------------\r\n");
			Iterator iter = (Iterator) aParam;
			while (iter.hasNext()) {
				Object item = iter.next();
				param2String("iter Value", item, aBuilder, subSpaceLen);
			}
			aBuilder.append(subSpace + "------------------- end <Iterator>" + aName + "\r\n");
			return;
		}

		aBuilder.append(nowSpace + aName + " = " + aParam.toString() + getClassTypeToStr(aParam) + "\r\n");
	}

	/**
	 * 对象对象的标准输出
	 * 
	 * @param aName
	 * @param aParamList
	 *            key1,value1,key2,value2,...... 输出的内容必须是双数
	 * @return
	 */
	public final static String obj2Str(String aName, Object... aParamList) {
		return obj2StrSpace(aName, 0, aParamList);
	}

	public final static String obj2StrSpace(String aName, int aSpace, Object... aParamList) {
		StringBuilder fBuilder = new StringBuilder(300);
		int newSpace = aSpace;
		String nowSpace = space(newSpace);
		fBuilder.append(nowSpace + "名称:" + aName + "\r\n");
		newSpace = newSpace + 2;
		for (int i = 0; i < aParamList.length; i = i + 2) {
			param2String(aParamList[i].toString(), aParamList[i + 1], fBuilder, newSpace);
		}
		return fBuilder.toString();
	}

	private final static String TEN_SPANCE = "          ";

	public final static String space(int len) {
		StringBuilder fbuffer = new StringBuilder(len);
		int loop = len / 10;
		int mod = len % 10;
		for (int i = 0; i < loop; i++)
			fbuffer.append(TEN_SPANCE);
		switch (mod) {
		case 1:
			fbuffer.append(" ");
			break;
		case 2:
			fbuffer.append("  ");
			break;
		case 3:
			fbuffer.append("   ");
			break;
		case 4:
			fbuffer.append("    ");
			break;
		case 5:
			fbuffer.append("     ");
			break;
		case 6:
			fbuffer.append("      ");
			break;
		case 7:
			fbuffer.append("       ");
			break;
		case 8:
			fbuffer.append("        ");
			break;
		case 9:
			fbuffer.append("         ");
			break;
		}
		return fbuffer.toString();
	}

	private static String[] codes = new String[11]; // 编码的数组
	static {
		codes[0] = new String("GB2312"); // 中国编码方案
		codes[1] = new String("GBK"); // 中国编码方案
		codes[2] = new String("HZ"); // 中国编码方案
		codes[3] = new String("BIG5"); // 中国编码方案
		codes[4] = new String("EUC-TW"); // 中国编码方案
		codes[5] = new String("ISO_2022_CN"); // 中国编码方案
		codes[6] = new String("UTF8"); // 国际编码方案
		codes[7] = new String("UNICODE"); // 国际编码方案
		codes[8] = new String("ASCII"); // 国际编码方案
		codes[9] = new String("OTHER");
	}

	/***************************************************************************
	 * 检测传过来的编码方案 输入：字符串的字节流 输出：所采用的编码方案
	 **************************************************************************/
	public final static String detectCode(String aStr) {
		SinoDetect fdetectCode = new SinoDetect();
		int r = fdetectCode.detectEncoding(aStr.getBytes());
		return codes[r];
	}

	/**
	 * 获取到一个文件的扩展名
	 * 
	 * @param aFilename
	 *            文件名
	 * @return 扩展名
	 */
	public final static String extractExt(String aFilename) {
		if (StringUtil.checkNull(aFilename))
			return "";
		int findex = aFilename.lastIndexOf('.');
		if (findex < 0)
			return "";
		return aFilename.substring(findex + 1);
	}

	/***************************************************************************
	 * 将java语言串转换为XML Document 语法的字符串 <br>输入：未经过库处理的字串 <br>输出：经过库处理的字串
	 **************************************************************************/
	public final static String Java2XMLStr(String aValue) {
		if (aValue == null || aValue.length() <= 0)
			return aValue;
		StringBuilder result = new StringBuilder(aValue.length() + 50);
		for (int i = 0; i < aValue.length(); i++) {
			char ftemp = aValue.charAt(i);
			switch (ftemp) {
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\'':
				result.append("&apos;");
				break;
			default:
				result.append(ftemp);
			}
		}
		return result.toString();
	}

	public static String stripNonValidXMLCharacters(String in, boolean isStrict) {
		StringBuilder out = new StringBuilder();
		if ((in == null) || ("".equals(in)))
			return "";
		for (int i = 0; i < in.length(); i += Character.charCount(in.codePointAt(i))) {
			int current = in.codePointAt(i);
			int curHex = Integer.parseInt(Integer.toHexString(current), 16);
			if ((curHex == 9) || (curHex == 10) || (curHex == 13) || ((curHex >= 32) && (curHex <= 55295)) || ((curHex >= 57344) && (curHex <= 65533)) || ((curHex >= 65536) && (curHex <= 1114111))) {
				if (isStrict) {
					if (((curHex >= 127) && (curHex <= 132)) || ((curHex >= 134) && (curHex <= 159)) || ((curHex >= 64976) && (curHex <= 65007)) || (curHex == 131070) || (curHex == 196606) || (curHex == 262142) || (curHex == 327678) || (curHex == 393214)
							|| (curHex == 458750) || (curHex == 524286) || (curHex == 589822) || (curHex == 655358) || (curHex == 1114110

					))
						continue;
					out.appendCodePoint(current);
				} else {
					out.appendCodePoint(current);
				}
			}
		}
		return out.toString();
	}

	/***************************************************************************
	 * 将java语言串转换为JavaScript 语法的字符串 <br>输入：未经过库处理的字串 <br>输出：经过库处理的字串
	 **************************************************************************/
	public final static String Java2JavaScriptStr(String aValue) {
		if (aValue == null || aValue.length() <= 0)
			return aValue;
		StringBuilder result = new StringBuilder(aValue.length() + 10);
		for (int i = 0; i < aValue.length(); i++) {
			char ftemp = aValue.charAt(i);
			switch (ftemp) {
			case '\\':
				result.append("\\\\");
				break;
			case '\'':
				result.append("\\'");
				break;
			case '\"':
				result.append("\\\"");
				break;
			case '\n':
				result.append("\\n");
				break;
			case '\r':
				result.append("\\r");
				break;
			case '\t':
				result.append(ftemp);
				break;
			default:
				if (ftemp >= 0x00 && ftemp <= 0x09) {
					result.append("\\u000" + (int) ftemp);
					continue;
				}
				if (ftemp >= 0x0A && ftemp <= 0x0F) {
					result.append("\\u000" + (char) (ftemp - 0x0A + 'A'));
					continue;
				}
				if (ftemp > 0x0F && ftemp <= 0x19) {
					result.append("\\u001" + (ftemp - 16));
					continue;
				}
				if (ftemp > 0x19 && ftemp <= 0x1F) {
					result.append("\\u001" + (char) (ftemp - 0x1A + 'A'));
					continue;
				}
				result.append(ftemp);
			}
		}
		return result.toString();
	}

	public final static String Java2HtmlStr(String aValue) {
		if (aValue == null || aValue.length() <= 0)
			return aValue;
		StringBuilder result = new StringBuilder(aValue.length() + 50);
		for (int i = 0; i < aValue.length(); i++) {
			char ftemp = aValue.charAt(i);
			switch (ftemp) {
			case '<':
				result.append("&lt;");
				break;
			case 160:
				result.append("&nbsp;");
				break;
			case ' ':
				result.append("&nbsp;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\r':
				if (i + 1 < aValue.length() && aValue.charAt(i + 1) == '\n')
					i++;
				result.append("<br>");
				break;
			case '\n':
				if (i + 1 < aValue.length() && aValue.charAt(i + 1) == '\r')
					i++;
				result.append("<br>");
				break;
			default:
				result.append(ftemp);
			}
		}
		return result.toString();
	}

	public final static int s2i(String source, int defaultValue) {
		try {
			return Integer.parseInt(source);
		} catch (Exception e) {
		}
		return defaultValue;
	}
	
	/**
	 * 加载一个文件成byte数组
	 * @param aFileName	文件名
	 * @return	如果读取失败，返回null
	 */
	public static byte[] readFileData(String aFileName)
	{
		InputStream fin=null;
		try
		{
			File ffile=new File(aFileName);
			if (!ffile.exists())
			{
				log.warn("文件["+aFileName+"]不存在");
				return null;
			}
			fin=new FileInputStream(ffile);
			if (fin==null)
			{
				log.warn("读取文件["+aFileName+"]输入流不存在");
				return null;
			}
			byte[] ftemp=new byte[8192];
			ByteArrayOutputStream fbyteout=new ByteArrayOutputStream(8192);
			int flen=0;
			while (flen>=0)
			{
				flen=fin.read(ftemp);
				if (flen>0)
					fbyteout.write(ftemp,0,flen);
			}
			ftemp=fbyteout.toByteArray();
			return ftemp;
		}catch(Exception ex)
		{
			log.error("读取文件["+aFileName+"]异常",ex);
			return null;
		}
		finally
		{
			try
			{
				if (fin!=null)
					fin.close();
			}catch(Exception e)
			{}
		}
	}
	
	/**
	 * 加载一个文件内容到一个String
	 * @param aFileName	文件名
	 * @return
	 */
	public static String readFileToString(String aFileName)
	{
		try
		{
			byte[] result=readFileData(aFileName);
			if (result==null)
				return "";
			return new String(result);
		}catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);			
			return "";
		}
	}
	
	/**
	 *  根据不同库进行转换 
	 * @param aValue 未经过库处理的字串
	 * @return	经过库处理的字串
	 */
	public static String Java2DBStr(String aValue)
	{
		if ("mysql".equals(TDBObjectUtils.getDBType()))
			return Java2MySQLStr(aValue);
		if ("oracle".equals(TDBObjectUtils.getDBType()) || "dm dbms".equals(TDBObjectUtils.getDBType()))
			return Java2OracleStr(aValue);
		if("mssql".equals(TDBObjectUtils.getDBType()))
			return Java2MSSqlStr(aValue);
		return null;
	}
	
   /***************************************************************************
    * 将java语言串转换为MySQL语法的字符串
    * 输入：未经过库处理的字串
    * 输出：经过库处理的字串
    **************************************************************************/
   private static String Java2MySQLStr(String aValue)
   {
      if (aValue == null || aValue.length() <= 0) return aValue;
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < aValue.length(); i++)
      {
         char ftemp = aValue.charAt(i);
         switch (ftemp)
         {
            case '\\':
               result.append("\\\\");
               break;
            case '\'':
               result.append("\\'");
               break;
            case '"':
               result.append("\\\"");
               break;
            default:
               result.append(ftemp);
         }
      }
      return "'" + result.toString() + "'";
   }
	
   /***************************************************************************
    * 将java语言串转换为Oracle语法的字符串
    * 输入：未经过库处理的字串
    * 输出：经过库处理的字串
    **************************************************************************/
   private static String Java2OracleStr(String aValue)
   {
      if (aValue == null || aValue.length() <= 0) return aValue;
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < aValue.length(); i++)
      {
         char ftemp = aValue.charAt(i);

         switch (ftemp)
         {
            case '\'':
               result.append("''");
               break;
            default:
               result.append(ftemp);
         }
      }
      return Transfer(result.toString());
   }
   
   /**将字符串中单个&或者&与字符串连用的的进行手动分割
    * @param value 需要进行拼接的SQL字符串
    * @return 格式化字符串后的拼接SQL字符串
    */
   private static String Transfer(String value)
   {
	    StringBuilder sbStr1 = new StringBuilder();
	    StringBuilder sbStr3 = new StringBuilder();
	    for (int i = 0; i < value.length(); i++)
	    {
	       char c = value.charAt(i);

	       if (c != '&')
	       {
	          sbStr1.append(c);
	       } else
	       {
	          if (sbStr1.length() != 0)
	          {
	             sbStr3.append("'").append(sbStr1.toString()).append("'");
	          }
	          sbStr1 =  new StringBuilder();
	          if (i == 0&&value.length()==1)
	          {
	             sbStr3.append("chr(38)");
	          } else if (i == value.length() -1 && value.length() != 1)
	          {
	             if (value.charAt(i - 1) != '&')
	                 sbStr3.append("||chr(38)");
	             else
	                 sbStr3.append("chr(38)");
	          } else if (i == 0 || value.charAt(i - 1) == '&')
	          {
	             sbStr3.append("chr(38)||");
	          } else
	          {
	             sbStr3.append("||chr(38)||");
	          }
	       }
	    }
	    if (sbStr1.length() != 0)
	    {
	       sbStr3.append("'").append(sbStr1.toString()).append("'");
	    }

	    return sbStr3.toString();
   }
   
   private static String Java2MSSqlStr(String aValue)
   {
      if (aValue == null || aValue.length() <= 0) return aValue;
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < aValue.length(); i++)
      {
         char ftemp = aValue.charAt(i);

         switch (ftemp)
         {
            case '\'':
               result.append("''");
               break;
            default:
               result.append(ftemp);
         }
      }
      return Transfer(result.toString());
   }
   
   /**
    * @parameter strArray 字符串数组
    * @return 以逗号隔开的字符串
    * 
    */
   public static String arrayToString(String[] strArray) {
		return arrayToString(strArray, ",");
	}
   
   
   public static String arrayToString(String[] strArray,String separator) {
		
		if ((strArray != null) && (strArray.length != 0)) {
			
			StringBuilder returnValue = new StringBuilder("");
			for (int i = 0; i < strArray.length; i++) {
				returnValue.append(strArray[i] + (i == strArray.length - 1 ? "" : separator));
			}
			return returnValue.toString();
		}
		return "";
	}
   
   public static String arrayToString(long[] strArray) {
		if ((strArray != null) && (strArray.length != 0)) {
			StringBuilder returnValue = new StringBuilder("");
			for (int i = 0; i < strArray.length; i++) {
				returnValue.append(strArray[i] + (i == strArray.length - 1 ? "" : ","));
			}
			return returnValue.toString();
		}
		return "";
	}
   
   public static String arrayToString(Long[] strArray) {
		if ((strArray != null) && (strArray.length != 0)) {
			StringBuilder returnValue = new StringBuilder("");
			for (int i = 0; i < strArray.length; i++) {
				returnValue.append(strArray[i] + (i == strArray.length - 1 ? "" : ","));
			}
			return returnValue.toString();
		}
		return "";
	}
   
   public static String arrayToString(int[] strArray) {
		if ((strArray != null) && (strArray.length != 0)) {
			StringBuilder returnValue = new StringBuilder("");
			for (int i = 0; i < strArray.length; i++) {
				returnValue.append(strArray[i] + (i == strArray.length - 1 ? "" : ","));
			}
			return returnValue.toString();
		}
		return "";
	}
   
   /**
	  * 用另一个字符串,替换最后出现的子字符串
	  * 
	  * @param string
	  *            父字符串
	  * @param toReplace
	  *            需要替换的子字符串
	  * @param replacement
	  *            用于替换的字符串
	  * @return
	  */
	public static String replaceLast(String string, String toReplace, String replacement) {
		if (null == string)
			return string;
		int pos = string.lastIndexOf(toReplace);
		if (pos > -1) {
			return string.substring(0, pos) + replacement + string.substring(pos + toReplace.length(), string.length());
		} else {
			return string;
		}
   }
	private static String[] typeNames = new String[] {"Member","Department","Team","Level","Post","Account","Department0","Department1"};
	
	public static String AddTableName(String aName)
	{
	   int findex=aName.indexOf("↗");
	   if (findex<0)
	      return aName;
	   return aName.substring(0, findex);
	}
	
	public static String AddFieldName(String aName)
	{
	   int findex=aName.indexOf("↗");
	   if (findex<0)
	      return aName;
	   return aName.substring(findex+1);
	}
	

	public static String getFieldNumByCount(long i,int l) {
		String ret = i+"";
		String zero = "";
		int len = ret.length();
		if(len<=l){
			for(int k=0;k<l-len;k++){
				zero = zero + "0";
			}
		}
		ret = zero + ret;
		return ret;
	}
   
   public static int changeType(String oldType){
   	
   	if(isIn(oldType)){
   		for(int i=0;i<typeNames.length;i++){
   			if("Member".equals(oldType)){
   				return 0;
   			}
   			if("Department".equals(oldType)||"Department0".equals(oldType)){
   				return 1;
   			}
   			if("Team".equals(oldType)){
   				return 2;
   			}
   			if("Level".equals(oldType)){
   				return 3;
   			}
   			if("Post".equals(oldType)){
   				return 4;
   			}
   			if("Account".equals(oldType)){
   				return 5;
   			}
   			if("Department1".equals(oldType)){
   				return 6;
   			}
   		}
   		
   	}	
   	return 0;
   }
   
   public static String getTypeByTypeId(int typeId){
   	if(typeId==0){
   		return "Member";
   	}else if(typeId==1){
   		return "Department";
   	}else if(typeId==2){
   		return "Team";
   	}else if(typeId==3){
   		return "Level";
   	}else if(typeId==4){
   		return "Post";
   	}else if(typeId==5){
   		return "Account";
   	}else if(typeId==6){
   		return "Department";
   	}
		return "";
   }
   
   private static boolean isIn(String typename){
  	 for(int i=0;i<typeNames.length;i++){
  		 if(typename.equals(typeNames[i])){
  			 return true;
  		 }
  	 }
  	 return false;
   }

   /**
    * 取得指定字符串出现的次数
    * 
    * @param str1
    *            原字符串
    * @param str2
    *            要查找的字符串
    * @return 出现次数
    */
   public static int countStr(String str1, String str2)
   {
       int count = 0;
       
       if(str1 == null || str2 == null)
       {
           count = 0;
       }
       else
       {
           Pattern p = Pattern.compile(Pattern.quote(str2), Pattern.CASE_INSENSITIVE);
           Matcher m = p.matcher(str1);
           while(m.find())
               count++;  
       }

       return count;
   }
   
   /**
    * 给字符串以空格补齐
    * @param str
    * @param len
    * @return
    */
   public static String fixStrWithSpace(String str,int len){
   	char[] chars = str.toCharArray();
   	if(chars.length >len){
   		return str;
   	}else{
   		int space = len - chars.length;
   		String spaces = StringUtils.space(space);
   		return str+spaces;
   	}
   }

}
