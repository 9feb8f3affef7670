/*
 * Prepares stored HTML content for display or editing. handleContentView runs a fixed chain of
 * regex rewrites over the content, strips script blocks and recomputes the v parameters of inline
 * attachments. It then stores the result as is, or wrapped in a hidden editor textarea when the
 * bean is editable. Each pass rebuilds the string with appendReplacement and appendTail, and each
 * later pattern sees the output of the passes before it. Null content becomes an empty string.
 */
package com.rentedex.ctp.common.content.mainbody.handler.impl;

import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.content.mainbody.handler.AbstractMainbodyHandler;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML正文处理器.
 * 
 */
public class HtmlMainbodyHandler extends AbstractMainbodyHandler {
    
    
    @Override
    public MainbodyType getType() {
        return MainbodyType.HTML;
    }
    
    @Override
    public void handleContentView(CtpContentAllBean mainData) throws BusinessException {
    	mainData.getRightId();//解析Rightid
        String htmlContent = mainData.getContent();
        
        if(htmlContent != null) {
            //去掉SPAN内包裹的PRE标签
            Pattern pattern = Pattern.compile("(<SPAN[^<>]*>)(<PRE[^<>]*>)(.*</SPAN>)(</PRE>)", Pattern.CASE_INSENSITIVE);
            // The pattern drops the PRE opening tag and the trailing </PRE>; for example <span
            // a><pre>x</span></pre> becomes <span a>x</span>. Because .* is greedy, one match can
            // span several spans on the same line.
            Matcher matcher = pattern.matcher(htmlContent);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + matcher.group(3)));
            }
            matcher.appendTail(sb);
            htmlContent = sb.toString();

            //去掉xdRichTextBox上固定的高度
            pattern = Pattern.compile("<span[^<>]*(height\\s*:\\s*\\d+\\s*px\\s*;)[^<>]*xdRichTextBox[^<>]*>", Pattern.CASE_INSENSITIVE);
            // In each span tag that mentions xdRichTextBox, the captured height:Npx; declaration
            // is removed from the tag text. For example, style="height: 20px;" becomes style="".
            matcher = pattern.matcher(htmlContent);
            sb = new StringBuffer();
            while (matcher.find()) {
                matcher.appendReplacement(sb, matcher.group().replace(matcher.group(1), ""));
            }
            matcher.appendTail(sb);
            htmlContent = sb.toString();
            
            //下载链接处理：
            pattern = Pattern.compile("onclick=('|\")downloadAttachment\\(" +
                    "\\s*('|\")([-\\d]+)('|\")" +
                    "\\s*,\\s*('|\")([^\"]+)('|\")" +
                    "\\s*,\\s*('|\")([^\"]+)('|\")" +
                    "\\s*\\)('|\")" +
                    "");
            // Turns onclick downloadAttachment('id','date','name') into an href to fileDownload.do
            // carrying a v digest of the id and a URL-encoded name. For example, id 12 and name a
            // b.txt give fileId=12 and filename=a+b.txt.
            matcher = pattern.matcher(htmlContent);
            sb = new StringBuffer();
            while (matcher.find()) {
                matcher.appendReplacement(sb, Matcher.quoteReplacement("href=\"/rentedex/fileDownload.do?method=download&fileId="+matcher.group(3)
                        + "&v=" + SecurityHelper.digest(matcher.group(3))
                        + "&createDate=" + matcher.group(6)
                        + "&filename=" + encodeFileName(matcher.group(9))
                        + "\""));
            }
            matcher.appendTail(sb);
            htmlContent = sb.toString();
            
            //预览链接参数处理：按fileUrl重新计算v参数
            pattern = Pattern.compile("\\{[^{]+fileUrl\":\"([-\\d]+)\"[^{]+\"extraMap\":\\{[^{]*\\}\\}");
            // Inside each object that has a numeric fileUrl and ends with an extraMap, the first v
            // value is replaced with the digest of that fileUrl.
            matcher = pattern.matcher(htmlContent);
            sb = new StringBuffer();
            String tempStr;
            while (matcher.find()) {
                tempStr = matcher.group(0);
                tempStr = tempStr.replaceFirst("v\":\"[^\"]+\"", "v\":\"" + SecurityHelper.digest(matcher.group(1)) + "\"");
                matcher.appendReplacement(sb, Matcher.quoteReplacement(tempStr));
            }
            matcher.appendTail(sb);
            htmlContent = sb.toString();

            sb = new StringBuffer();
            pattern = Pattern.compile("\\{[^{]+filename\":\"([^{]+)\",\"reference[^{]+\"extraMap\":\\{[^{]*\\}\\}");
            // Escapes each double quote in the filename that is not already preceded by a
            // backslash, so a"b becomes a\"b and a\"b stays unchanged.
            matcher = pattern.matcher(htmlContent);
            while (matcher.find()) {
                tempStr = matcher.group(0);
                tempStr = tempStr.replace(matcher.group(1), matcher.group(1).replaceAll("(?<!\\\\)\"", "\\\\\""));
                matcher.appendReplacement(sb, Matcher.quoteReplacement(tempStr));
            }
            matcher.appendTail(sb);
            htmlContent = sb.toString(); 

            //图片
            htmlContent = htmlContent.replace("/FormImgView?imgId=", "/rentedex/fileUpload.do?method=showRTE&type=image&fileId=");

            //去掉脚本
            htmlContent = htmlContent.replaceAll("(?i)<script[^>]*>[\\d\\D]*?</script>", "");
        }
        else {
            // Null content continues as an empty string, so the steps below still run.
            htmlContent = "";
        }
        
        //替换附件中的v参数
        htmlContent = replaceInlineAttachment(htmlContent);
        //如果是可编辑状态，则在FCK编辑器中加载正文
        if(mainData.isEditable()){
        	// Editable content goes into the hidden editor textarea; read-only content is stored
        	// directly.
        	mainData.setContentHtml(getEditContent(htmlContent));
            
        }
        else{
        	mainData.setContentHtml(htmlContent);
        }
    }
    
    /**
     * UTF-8 is always supported, so the catch only returns the raw name as a fallback.
     */
    private static String encodeFileName(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }

    /** HTML正文的编辑器内容 */
    private String getEditContent(String content) {
        // Tabs and newlines are removed before Strings.toHTML. Null content gives an empty
        // textarea.
        StringBuffer buf = new StringBuffer();
        buf.append("<textarea id=\"fckedit\" style=\"display:none\" class=\"comp\" comp=\"type:'editor',contentType:'html'\">");
        buf.append(content == null ? "" : Strings.toHTML(content.replace("\t", "").replace("\n", ""), false)).append("</textarea>");
        return buf.toString();
    }
    
    private static Pattern PATTERN_ATTACHMENT_ID = Pattern.compile("attachmentid=\"(\\S+)\"", Pattern.CASE_INSENSITIVE);
    /**
     * 替换附件中的v参数
     * @param html
     * @return
     */
    public static String replaceInlineAttachment(String html) {
    	if(Strings.isEmpty(html)) return html;
    	
    	String result = html;
    	
    	// The matcher keeps scanning the original string, so every attachmentid in the input is
    	// visited even as result is rewritten.
    	Matcher matcher = PATTERN_ATTACHMENT_ID.matcher(result);
    	
    	while(matcher.find()) {
    		try {
    			String id = matcher.group(1);
    			String v = SecurityHelper.digest(id);
    			
    			// If a placeholder 'x','v_ID_v' exists, that pair of arguments is replaced by the
    			// single quoted digest of ID. Otherwise the last quoted argument of
    			// openEditorAssociate('ID'...) is replaced. A NumberFormatException for one id
    			// skips only that id.
    			if(result.indexOf("v_"+id+"_v")>-1){
    			    result = result.replaceAll("'\\w+','v_"+id+"_v'", "'"+v+"'");
    			}else{
    			    //替换openEditorAssociate调用中的v参数
    			    result = result.replaceAll("(openEditorAssociate\\('"+id+"'[^;]*')(\\S+)('\\);\")", "$1"+v+"$3");
    			}
    		} catch(NumberFormatException e) {
    		}
    	}
    	return result;
    }
	
}
