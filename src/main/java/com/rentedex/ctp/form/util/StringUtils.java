package com.rentedex.ctp.form.util;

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

    private static Log log = LogFactory.getLog(StringUtils.class);
    
    /**
     * 10个空格
     */
    private static final String TEN_SPANCE="          ";
    
    
    
    
    /**
     * 获取参数类型字符串
     * @param aObject
     * @return
     */
    private static final String getClassTypeToStr(Object aObject)
    {
        if(aObject == null){
            return "";
        }
        String result = aObject.getClass().getName();
        if(result.startsWith("java.lang."))
        {
            result = result.substring(StringUtils.JAVA_LANG_LEN);
            if(result.indexOf(".")>0) 
            {
                return new StringBuilder(" type=").append(aObject.getClass().getName()).toString();
            }
        }
        return new StringBuilder(" type=").append(result).toString(); 
    }
    
    /**
     * 输出参数
     * @param aName 参数名称
     * @param aParam 参数值
     * @param aBuilder  外部字符串缓存
     * @param aSpace    本次空格数量
     */
    public static final void param2String(String aName,Object aParam,StringBuilder aBuilder,int aSpace)
    {
        String nowSpace = StringUtils.space(aSpace);
        int subSpaceLen = aSpace+2;
        String subSpace = StringUtils.space(subSpaceLen);
        if(aParam == null){
            aBuilder.append(new StringBuilder(nowSpace).append(aName).append("=null\r\n").toString());
            return;
        }
        if(aParam instanceof List)
        {
            List fList = (List)aParam; 
            aBuilder.append(new StringBuilder(nowSpace).append(aName).append("<List>")
                .append(" Count=").append(fList.size()).append(StringUtils.getClassTypeToStr(aParam))
                .append(" -------------\r\n")
                .toString());
              for(int i=0;i<fList.size();i++)
              {
                  param2String(new StringBuilder("List item").append(" '").append(i).append("'").toString(),fList.get(i),aBuilder,subSpaceLen);
              }
              aBuilder.append(new StringBuilder(subSpace).append("------------------- end <List>").append(aName).append("\r\n").toString());
            
        }
        else if(aParam instanceof Map) 
        {
            Map fMap = (Map)aParam;
            aBuilder.append(new StringBuilder(nowSpace).append(aName).append("<Map> ").append(StringUtils.getClassTypeToStr(aParam))
                .append(" -------------\r\n")
                .toString());
            Iterator iter = fMap.entrySet().iterator();
            Map.Entry item;
            while (iter.hasNext()) 
            {
                item = (Map.Entry) iter.next();     
                param2String(new StringBuilder("Key=").append(item.getKey().toString()).append(" Value").toString(),item.getValue(),aBuilder,subSpaceLen);
            }
            aBuilder.append(new StringBuilder(subSpace).append("------------------- end <Map>").append(aName).append("\r\n").toString());
            
        }
        else if(aParam instanceof Iterator)
        {
            aBuilder.append(new StringBuilder(nowSpace).append(aName).append("<Iterator> ").append(StringUtils.getClassTypeToStr(aParam))
                .append(" -------------\r\n")
                .toString());
            Iterator iter = (Iterator)aParam;
            Object item;
            while (iter.hasNext()) 
            {
                item = iter.next();     
                param2String("iter Value",item,aBuilder,subSpaceLen);
            }
            aBuilder.append(new StringBuilder(subSpace).append("------------------- end <Iterator>").append(aName).append("\r\n").toString());
            
        }
        else 
        {
            aBuilder.append(new StringBuilder(nowSpace).append(aName).append(" = ")
                .append(aParam.toString()).append(StringUtils.getClassTypeToStr(aParam)).append("\r\n")
                .toString());
        }
    }
    
    /**
     * 打印对象数据 
     * 参数按 参数名称、参数值 成对传入
     * @param aName 对象名称
     * @param aParamList 参数名称与参数值
     * @return
     */
    public static final String obj2Str(String aName,Object... aParamList)
    {
        return obj2StrSpace(aName,0,aParamList);
    }
       
    
    /**
     * 打印对象数据 
     * 参数按 参数名称、参数值 成对传入
     * @param aName 对象名称
     * @param aSpace 起始空格数量
     * @param aParamList 参数名称与参数值
     * @return
     */
    public static final String obj2StrSpace(String aName,int aSpace,Object... aParamList)
    {
        StringBuilder fBuilder = new StringBuilder(300);
        int newSpace = aSpace;
        String nowSpace = space(newSpace);
        fBuilder.append(new StringBuilder(nowSpace).append("名称:").append(aName).append("\r\n").toString());
        newSpace += 2;
        for(int i=0;i< aParamList.length;i+=2)
        {
            param2String(aParamList[i].toString(),aParamList[i+1],fBuilder,newSpace);
        }
        
        return fBuilder.toString();
    }
    
    
    /**
     * 写入len个空格
     * @param alen
     * @return
     */
    public static final String space(int alen)
    {
        StringBuilder fbuffer = new StringBuilder(alen);
        int loop = alen / 10;
        int mod = alen % 10;
        for(int i=0;i<loop;i++)
        {
            fbuffer.append(TEN_SPANCE);
        }
        //未能按找10的倍数，所以不足的部分补齐
        switch(mod)
        {
        case 1:fbuffer.append(" ");break;
        case 2:fbuffer.append("  ");break;
        case 3:fbuffer.append("   ");break;
        case 4:fbuffer.append("    ");break;
        case 5:fbuffer.append("     ");break;
        case 6:fbuffer.append("      ");break;
        case 7:fbuffer.append("       ");break;
        case 8:fbuffer.append("        ");break;
        case 9:fbuffer.append("         ");break;
        default:break;
        }
        
        return fbuffer.toString();
    }
    
   


   
	private static String[] codes = new String[11];
	private static String[] typeNames;
	static {
		codes[0] ="GB2312"; 
		codes[1] ="GBK"; 
		codes[2] ="HZ" ; 
		codes[3] ="BIG5"; 
		codes[4] ="EUC-TW"; 
		codes[5] ="ISO_2022_CN" ;
		codes[6] ="UTF8"; 
		codes[7] ="UNICODE"; 
		codes[8] ="ASCII"; 
		codes[9] ="OTHER";
		typeNames = new String[]{"Member","Department", "Team", "Level", "Post", "Account" , "Department0", "Department1"};
	}
	
	/**
	 * 计算字符串的汉字编码
	 * @param aStr
	 * @return
	 */
	public static final String detectCode(String aStr)
	{
		
		final SinoDetect fdetectCode = new SinoDetect();
		final int r = fdetectCode.detectEncoding(aStr.getBytes());
		return codes[r];
	}
	
	/**
	 * 提取deekdd.exe得文件扩展名
	 * @param aFilename
	 * @return
	 */
	public static final String  extractExt(String aFilename)
	{
		final int findex;
		if(StringUtil.checkNull(aFilename))
		{
			return "";
		}
		findex = aFilename.lastIndexOf('.');
		if(findex<0)
			return "";
		return aFilename.substring(findex+1);
	}
	
	/**
	 * 将Java字符串转换成XML   & < > ' " 都转换成实体
	 * @param aValue
	 * @return
	 */
	public static final String Java2XMLStr(String aValue)
	{
		if(aValue != null && aValue.length()>0)
		{
			final StringBuffer result = new StringBuffer(aValue.length() + 50);
			final int len = aValue.length();
			int i;
			char ftemp;
			for(i=0;i<len;i++)
			{
				ftemp = aValue.charAt(i);
				switch(ftemp)
				{
				case '"':
					result.append("&quot;");
					break;
				case '&':
					result.append("&amp;");
					break;
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
					
				case '\'':
					result.append("&apos;");
					break;
				default:
					result.append(ftemp);
					break;
				}
			}
			return result.toString();
		}
		return aValue;
	}

    public static String stripNonValidXMLCharacters(String in,boolean isStrict) {  
	        StringBuilder out = new StringBuilder();  
	        if (in == null || ("".equals(in))) return "";  
	        for (int i = 0; i < in.length(); i++) {  
	            int curHex = in.codePointAt(i);  
	            String current = new String(Character.toChars(curHex));  
	            i += Character.charCount(curHex) - 1;  
	            if ((curHex == 0x9) || (curHex == 0xA) || (curHex == 0xD) || (curHex >= 0x20 && curHex <= 0xD7FF) || (curHex >= 0xE000 && curHex <= 0xFFFD) || (curHex >= 0x10000 && curHex <= 0x10FFFF)) {      
	            	if(isStrict){
		            	if(        //部分JDK默认过滤的无效字符Unicode  
                               ( curHex >= 0x7F && curHex <= 0x84 )  
                           || ( curHex >= 0x86 && curHex <= 0x9F )  
                           || ( curHex >= 0xFDD0 && curHex <= 0xFDEF )  
                           || ( curHex == 0x1FFFE )  
                           || ( curHex == 0x2FFFE )  
                           || ( curHex == 0x3FFFE )  
                           || ( curHex == 0x4FFFE )  
                           || ( curHex == 0x5FFFE ) 
                           || ( curHex == 0x6FFFE )  
                           || ( curHex == 0x7FFFE )  
                           || ( curHex == 0x8FFFE )  
                           || ( curHex == 0x9FFFE )  
                           || ( curHex == 0x10FFFE ) ){
		                    continue;
	            		}else{
	            			 out.append(current); 
	            		}
	            	}else{
	            		out.append(current);  
	            	}
	           }  
	           } 
	        return out.toString();  
	    }  
	
	/**
	 * java字符串变成JavascriptStr,转义 \ " ' 回车换行及控制字符
	 * @param aValue
	 * @return
	 */
	public static final String Java2JavaScriptStr(String aValue)
	{
		if(aValue != null && aValue.length()>0)
		{
			final StringBuffer result = new StringBuffer(10+aValue.length());
			final int len = aValue.length();
			int i;
			char ftemp;
			for(i=0;i<len;i++)
			{
				ftemp = aValue.charAt(i);
				switch(ftemp)
				{
				case '\\':
					result.append("\\\\"); 
					break;
				case '"':
					result.append("\\\""); 
					break;
				case '\'':
					result.append("\\'"); 
					break;
				case '\t':							//TAB键
					result.append(ftemp);
					break;
				case '\n':
					result.append("\\n");
					break;
				case '\r':
					result.append("\\r");
					break;
				default:
					if(ftemp>=(char)0x00 && ftemp<=(char)0x09)
					{
						result.append("\\u000").append((int)ftemp);
					}
					else if(ftemp>=(char)0x0a && ftemp<=(char)0x0f)
					{
						result.append("\\u000").append((char)( ftemp - 10 + 65 ));
					}
					else if(ftemp>(char)0x0f && ftemp<=(char)0x19)
					{
						result.append("\\u001").append(ftemp-16);
					}
					else if(ftemp>(char)0x19 && ftemp<=(char)0x1f)
					{
						result.append("\\u001").append((char)( ftemp - 26 + 65 ));
					}
					else
					{
						result.append(ftemp);
					}
					break;
				}
			}
			return result.toString();
		}
		return aValue;
	}



	
	/**
	 * 将Java字符串转换成HTML的显示字符串,根据HTML语法只处理 <>"&空格 回车换行
	 * @param aValue
	 * @return
	 */
	public static final String Java2HtmlStr(String aValue)
	{
		if(aValue != null && aValue.length()>0)
		{
			final StringBuffer result = new StringBuffer(aValue.length()+50);
			final int len = aValue.length();
			int i;
			char ftemp;
			for(i=0;i<len;i++)
			{
				ftemp = aValue.charAt(i);
				switch(ftemp)
				{
				case '>':
					result.append("&gt;");
					break;
				case '<':
					result.append("&lt;");
					break;
				case '&':
					result.append("&amp;");
					break;
				case '"':
					result.append("&quot;");
					break;
				case ' ':
					result.append("&nbsp;");
					break;
				case '\n':
					if((i+1)<len && aValue.charAt(i+1)=='\r')
					{
						i++;
					}
					result.append("<br>");
					break;
				case '\r':
					if((i+1)<len && aValue.charAt(i+1)=='\n')
					{
						i++;
					}
					result.append("<br>");
					break;
				case 160:									//Ctrl + Shift +空格
					result.append("&nbsp;");
					break;
				default:
					result.append(ftemp);
					break;
				}
			}
			return result.toString();
		}
		return aValue;
	}


	/**
	 * 字符串转换成INT
	 * @param source
	 * @param defaultValue
	 * @return
	 */
	public static final int s2i(String source,int defaultValue)
	{
		try{
			return Integer.parseInt(source);
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}

	/**
	 * 读文件内容返回byte[]
	 * @param aFileName
	 * @return
	 */
	public static byte[] readFileData(String aFileName)
	{
		InputStream fin =  null;
		try
		{
			File ffile = new File(aFileName);
			if(!ffile.exists()){
				log.warn("文件["+aFileName+"]不存在");
				return null;
			}
			fin  = new FileInputStream(ffile);
			if(fin == null){
				log.warn("读取文件["+aFileName+"]输入流不存在");
				return null;
			}
			byte[] ftemp = new byte[8192];
			ByteArrayOutputStream fbyteout = new ByteArrayOutputStream(8192);
			int flen = 0;
			while(flen >=0){
				flen = fin.read(ftemp);
				if(flen > 0){
					fbyteout.write(ftemp, 0, flen);
				}
			}
			ftemp = fbyteout.toByteArray();
			return ftemp;
		}
		catch (Exception ex)
		{
			log.error("读取文件[" + aFileName + "]异常",ex);
			return null;
		}
		finally{
			try{
				if(fin != null){
					fin.close();
				}
			}catch (Exception ex) {	}
		}
	}


	
	/**
	 * 文件内容转字符串
	 * @param aFileName
	 * @return
	 */
	public static String readFileToString(String aFileName)
	{
		try
		{
			byte[] result = readFileData(aFileName);
			if(result == null)
			{
				return "";
			}
			else
			{
				return new String(result);
			}
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(),ex);
			return "";
		}
	}

	 /**
     * 把Java字符串转换成DB字符串
     *
     * @param aValue Java字符串
     * @return DB字符串，未知数据库类型返回null
     */
    public static String Java2DBStr(String aValue)
    {
        if("mysql".equals(TDBObjectUtils.getDBType()))
        {
            return Java2MySQLStr(aValue);
        }
        else if("oracle".equals(TDBObjectUtils.getDBType())||"dm dbms".equals(TDBObjectUtils.getDBType()))
        {
            return Java2OracleStr(aValue);
        }
        else if("mssql".equals(TDBObjectUtils.getDBType()))
        {
            return Java2MSSqlStr(aValue);
        }
        return null;
    }

  /**
     * Java字符串装换成MySql字符串
     *
     * @param aValue Java字符串
     * @return String
     */
    private static String Java2MySQLStr(String aValue)
    {
        if (aValue != null && aValue.length() > 0)
        {
            final StringBuffer result = new StringBuffer();
            final int len = aValue.length();
            int i;
            char ftemp;
            for (i = 0; i < len; i++)
            {
                ftemp = aValue.charAt(i);
                switch (ftemp)
                {
                case '\'':
                    result.append("\\\'");
                    break;
                case '\"':
                    result.append("\\\"");
                    break;
                case '\\':
                    result.append("\\\\");
                    break;

                default:
                    result.append(ftemp);
                    break;
                }
            }
            return new StringBuilder("'").append(result.toString()).append("'").toString();
        }
        return aValue;
    }
    
    
    /**
     * Java字符串转换成Oracle字符串
     *
     * @param aValue Java字符串
     * @return String
     */
    private static String Java2OracleStr(String aValue)
    {
        if (aValue != null && aValue.length() > 0)
        {
            final StringBuffer result = new StringBuffer();
            final int len = aValue.length();
            int i;
            char ftemp;
            for (i = 0; i < len; i++)
            {
                ftemp = aValue.charAt(i);
                switch (ftemp)
                {
                case '\'':
                    result.append("''");
                    break;


                default:
                    result.append(ftemp);
                    break;
                }
            }
            return Transfer(result.toString());
        }
        return aValue;
    }
    /**
     * 将字符串拆成带引号的片段，& 以 chr(38) 拼接
     */
    private static String Transfer(String value) {
		StringBuffer sbStr1 = new StringBuffer();
		StringBuffer sbStr3 = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != 38) {
				sbStr1.append(c);
			} else {
				if (sbStr1.length() != 0) {
					sbStr3.append('\'' + sbStr1.toString() + '\'');
				}
				sbStr1 = new StringBuffer();
				if (i == 0 && value.length() == 1)
					sbStr3.append("chr(38)");
				else if (i == value.length() - 1 && value.length() != 1) {
					if (value.charAt(i - 1) != 38) {
						sbStr3.append("||" + "chr(38)");
					} else {
						sbStr3.append("chr(38)");
					}
				} else {
					if (i == 0 || value.charAt(i - 1) == 38) {
						sbStr3.append("chr(38)||");
					} else {
						sbStr3.append("||chr(38)||");
					}
				}
			}

		}
		if (sbStr1.length() != 0) {
			sbStr3.append('\'' + sbStr1.toString() + '\'');
		}
		return sbStr3.toString();
	}
    private static String Java2MSSqlStr(String aValue) {
        if (aValue != null && aValue.length() > 0) {
            final StringBuffer result = new StringBuffer();
            final int len = aValue.length();
            int i;
            char ftemp;
            for (i = 0; i < len; i++) {
                ftemp = aValue.charAt(i);
                switch (ftemp) {
                case '\'':
                    result.append("''");
                    break;

                default:
                    result.append(ftemp);
                    break;
                }
            }
            return new StringBuilder("'").append(result.toString()).append("'").toString();
        }
        return aValue;
    }
    
    
	public static String arrayToString(String[] strArray){
		if(strArray == null || strArray.length == 0) return "";
		StringBuilder returnValue = new StringBuilder("");
		for(int i = 0;i < strArray.length; i++){
			returnValue.append(strArray[i] + (i == strArray.length -1 ? "" : ","));
		}
		
		return returnValue.toString();
	}
	public static String arrayToString(long[] strArray){
		if(strArray == null || strArray.length == 0) return "";
		StringBuilder returnValue = new StringBuilder("");
		for(int i = 0;i < strArray.length; i++){
			returnValue.append(strArray[i] + (i == strArray.length -1 ? "" : ","));
		}
		
		return returnValue.toString();
	}
	public static String arrayToString(Long[] strArray){
		if(strArray == null || strArray.length == 0) return "";
		StringBuilder returnValue = new StringBuilder("");
		for(int i = 0;i < strArray.length; i++){
			returnValue.append(strArray[i] + (i == strArray.length -1 ? "" : ","));
		}
		
		return returnValue.toString();
	}
	public static String arrayToString(int[] strArray){
		if(strArray == null || strArray.length == 0) return "";
		StringBuilder returnValue = new StringBuilder("");
		for(int i = 0;i < strArray.length; i++){
			returnValue.append(strArray[i] + (i == strArray.length -1 ? "" : ","));
		}
		
		return returnValue.toString();
	}
	/**
	 * 类似JAVA.lang.String. replace() ，但替换的值只替换最后一个
	 * @param string
	 * @param toReplace
	 * @param replacement
	 * @return
	 */
	public static String replaceLast(String string, String toReplace, String replacement) {
		if (string==null) return string; 
		int pos = string.lastIndexOf(toReplace);
		if (pos > -1) {
			return string.substring(0, pos) 
				 + replacement
				 + string.substring(pos + toReplace.length(), string.length());
		} else {
			return string;
		}
	}
	/**
	 * 从LOB中的表字段中析表名
	 * @param aName
	 * @return
	 */
    public static String AddTableName(String aName)
    {
     	final int findex = aName.indexOf("↗");
     	if(findex < 0){
     		return aName;
     	}
     	return aName.substring(0, findex);
    }
    /**
     * 从LOB中的表字段中析字段名称
     * @param aName
     * @return
     */
    public static String AddFieldName(String aName)
    {
     	final int findex = aName.indexOf("↗");
     	if(findex < 0){
     		return aName;
     	}
     	return aName.substring(findex + 1); 
    }
    
    /**
     * 编号生成 ，生成流水号 ，根据长度在前面补0
     * @param i
     * @param l
     * @return
     */
    public static String getFieldNumByCount(long i,int l)
    {
    	String ret = new StringBuilder().append(i).toString();
    	String zero = "";
    	int len = ret.length();
    	if (len <= l)
    	for (int k = 0; k < l - len; k++)
    		zero = new StringBuilder(zero).append("0").toString();
        
    	return new StringBuilder(zero).append(ret).toString();
    }
    
    public static int changeType(String oldType)
    {
    	if(isIn(oldType)){
	    	for(int i = 0;i<typeNames.length;i++){
	    		if("Member".equals(oldType)){
	    			return 0;
	    		}else if("Department".equals(oldType)|| "Department0".equals(oldType)){
	    			return 1;
	    		}else if("Team".equals(oldType)){
	    			return 2;
	    		}else if("Level".equals(oldType)){
	    			return 3;
	    		}else if("Post".equals(oldType)){
	    			return 4;
	    		}else if("Account".equals(oldType)){
	    			return 5;
	    		}else if("Department1".equals(oldType)){
	    			return 6;
	    		}
	    	}
	    	return 0;
    	}else{
    		return 0;
    	}
    }
    
    public static String getTypeByTypeId(int typeId)
    {
    	if(typeId == 0){
    		return "Member";
    	}else if(typeId == 1){
    		return "Department";
    	}else if(typeId == 2){
    		return "Team";
    	}else if(typeId == 3){
    		return "Level";
    	}else if(typeId == 4){
    		return "Post";
    	}else if(typeId == 5){
    		return "Account";
    	}else if(typeId == 6){
    		return "Department";
    	}else{
    		return "";
    	}
    }
    
    private static boolean isIn(String typename)
    {
    	for(int i = 0;i<typeNames.length;i++){
    		if(typename.equals(typeNames[i])){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * 统计字符串中的子字符串出现的次数
     */
	public static int countStr(String str1, String str2) {
		int count = 0;
		if (str1 == null || str2 == null) {
			return 0;
		} else {
			Pattern p = Pattern.compile(Pattern.quote(str2), Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(str1);
			while (m.find()) {
				count++;
			}
			return count;
		}
	}

	public static String fixStrWithSpace(String str, int len) {
		char[] chars = str.toCharArray();
		if (chars.length > len)
			return str;
		int space = len - chars.length;
		String spaces = StringUtils.space(space);
		return str + spaces;
	}
	
}
