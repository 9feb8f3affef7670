/*
 * Describes one drill-through target: a title, a base url and a map of condition values, turned
 * into two string forms. getConditionsJSONStr joins each condition as key, the marker =sepiratior=
 * and the value encoded by string2ByteString; getUrlWithConditionsStr builds a query url from url
 * and conditions, drops or rewrites some keys, and caches the result. byteString2string reverses
 * string2ByteString.
 */
package com.rentedex.ctp.report.data.bo;

import com.rentedex.ctp.common.security.SecurityHelper;
import com.google.common.net.UrlEscapers;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataPenetrate {

    private static final Log LOGGER = LogFactory.getLog(DataPenetrate.class);
    protected String title = "";
    protected String url = "";
    //条件集合，key为条件的key，value值的格式不固定
    protected Map<String,String>    conditions = new HashMap<String, String>();

    //拼装好的url和conditions，用于前端js调用
    protected String  urlWithConditionsStr = "";

    /**
     * Despite the name the output is not JSON: an entry looks like key=sepiratior=value, with ", "
     * after every entry including the last. For {x="A"} the result is "x=sepiratior=65, "; an
     * empty map gives "". Order follows the map's iteration order.
     */
    public String getConditionsJSONStr(){
        StringBuilder sb =new StringBuilder();

        for (Object element : conditions.entrySet()) {
            @SuppressWarnings("rawtypes")
            Map.Entry entryIn = (Map.Entry)element;
            sb.append(entryIn.getKey().toString()).append("=sepiratior=");
            // A null value and an empty value both leave nothing after the marker, so the two
            // cannot be told apart in the output.
            if(entryIn.getValue()!=null) {
                // The encoded value holds only digits, minus signs and dots, so it can never
                // contain the ", " or =sepiratior= separators.
                String value = entryIn.getValue().toString();
                //值转换为字节串，解析的时候再还原
                sb.append(string2ByteString(value));
            }
            //条目之间的分隔符
            sb.append(", ");
        }
        return sb.toString();
    }

    public Map<String,String> getConditions() {
        return conditions;
    }
    public void setConditions(Map<String,String> conditions) {
        this.conditions = conditions;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * The result is cached. While it is non-empty, later changes to url or conditions are ignored
     * until setUrlWithConditionsStr replaces it. Url "a.do" with {x=1} gives "a.do?x=1", and
     * values are URL-encoded in UTF-8 ({x=a b&c} gives "a.do?x=a+b%26c"), as getParameter decodes them.
     */
    public String getUrlWithConditionsStr()
    {
        // The cache counts as unset while empty: if url is "" and every condition is filtered out,
        // the result is "" and gets rebuilt on the next call.
        if(StringUtils.isEmpty(urlWithConditionsStr))
        {
            StringBuilder sb = new StringBuilder();
            // Picks the joiner so extra parameters extend an existing query: "a.do?p=1" continues
            // with &, while "a.do" starts a query with ?.
            if (url.indexOf('?') >= 0) {
                sb.append(url).append("&");
            }
            else{
                sb.append(url).append("?");
            }
            // Parameter order is the map's iteration order, which for the default HashMap is not
            // insertion order.
            for(Map.Entry<String,String> condition:conditions.entrySet())
            {
            	/*
            	 * 去除统计穿透中的managerRange、managerRangeIds及user_id条件
            	*/
            	if(!"managerRange".equals(condition.getKey()) && !"managerRangeIds".equals(condition.getKey()) && !"user_id".equals(condition.getKey())) {
            		// Key userid adds a v parameter holding SecurityHelper.digest of the value and
            		// then, having no continue, still falls through to emit userid=value as well.
            		if("userid".equals(condition.getKey())){
            			sb.append("v=").append(SecurityHelper.digest(condition.getValue())).append("&");
            		}
            		// Key user is rewritten: it emits user_id with the escaped value and v with
            		// the digest, then skips the generic append, so no user= parameter appears; a
            		// user_id key given directly was already dropped above.
            		if("user".equals(condition.getKey())){
            			sb.append("user_id=").append(UrlEscapers.urlFormParameterEscaper().escape(condition.getValue())).append("&").append("v=").append(SecurityHelper.digest(condition.getValue())).append("&");
            			continue;
            		}
                    sb.append(condition.getKey()).append("=").append(UrlEscapers.urlFormParameterEscaper().escape(condition.getValue())).append("&");
            	}
            }
            // Every path leaves a trailing & or the joiner chosen above, so one char is cut: with
            // no conditions left, "a.do?" becomes "a.do" and "a.do?p=1&" becomes "a.do?p=1".
            urlWithConditionsStr = sb.substring(0,sb.length()-1).toString();   //去除最后一个& 符号
        }
        return urlWithConditionsStr;
    }

    public void setUrlWithConditionsStr(String urlWithConditionsStr) {
        this.urlWithConditionsStr = urlWithConditionsStr;
    }



    /**
     * 将字符串转换为byte数组的小数点分割形式的特殊字符串
     * @param string
     * @return
     */
    public static String string2ByteString(String string)
    {
        StringBuilder sb=new StringBuilder();
        // Null or empty input returns "" without encoding.
        if(StringUtils.isNotEmpty(string)) {
            byte[] bArray = null;
            try {
                bArray = string.getBytes("UTF-8");
                // Bytes are signed in Java, so UTF-8 bytes of 0x80 and up print negative: "é"
                // encodes to bytes -61 and -87, giving "-61.-87".
                for (byte b : bArray) {
                    sb.append(".").append(String.valueOf(b));
                }
                // Removes the leading dot; a non-empty string always yields at least one byte, so
                // there is a char to delete.
                sb.deleteCharAt(0);
            } catch (UnsupportedEncodingException e) {
                LOGGER.error("==统计穿透分组项条件转换失败==");
            }
        }
        return  sb.toString();
    }

    /**
     * 将小数点分割形式的特殊字符串转换为字符串
     * @param byteString
     * @return
     */
    public static String byteString2string(String byteString)
    {
        String retString="";
        if(StringUtils.isNotEmpty(byteString)) {
            // Splits on a literal dot; a bare "." regex would match every character.
            String[] strArr =byteString.split("[.]");
            byte[] bArray=new byte[strArr.length] ;
            for(int i=0;i<strArr.length;i++)
            {
                // Each part must parse as a number from -128 to 127; anything else throws
                // NumberFormatException, which is not caught here.
                bArray[i]=Byte.valueOf(strArr[i]);
            }
            try {
                // Rebuilds the text from the bytes, so "-61.-87" gives back "é".
                retString = new String(bArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LOGGER.error("==统计穿透分组项条件解析失败==");
            }
        }
        return retString;
    }


}
