/*
 * Turns stored HTML body text into markup for viewing or editing. handleContentView runs a chain
 * of regex rewrites in order. It unwraps SPAN/PRE pairs, drops fixed heights from rich text boxes
 * and turns downloadAttachment handlers into download links. It then refreshes v digests and
 * escapes filename quotes in attachment data, repoints form image URLs and strips scripts. Two
 * inline-attachment passes then refresh more v values, and editable content is wrapped in a hidden
 * editor textarea.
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

public class HtmlMainbodyHandler extends AbstractMainbodyHandler {

	@Override
	public MainbodyType getType() {
		return MainbodyType.HTML;
	}

	@Override
	public CtpContentAllBean handleContentView(CtpContentAllBean content) throws BusinessException {
		content.getRightId();

	    String htmlContent = content.getContent();

	    if(htmlContent != null){
	    	/*处理表单宏替换是2B 透传的情况*/
	    	if (htmlContent.indexOf("formmain_")>=0||htmlContent.indexOf("allowtransmit")>=0) {
				htmlContent = htmlContent.replace("$", "\\$");
			}
	    	/*
	    	   	<SPAN style="" lang="ZH-CN">设备投入到生产线，两类使用者用法如下：<BR>业务员：指导下游制造企业（指客户）如何将设备引入到生产线，以此增强对客户的吸引力。<BR>品管员：为客户提供技术支援。通过让顾客参观样板厂，跟顾客协商包装方式及产品设计的合理化建议等方式提升顾客的依赖和忠诚。如果是新顾客可以按照设备使用要求对其进行培训，指导其安装调试等。<BR>销售流程开始<BR>1.推销员通过产品知识、销售经验和沟通技巧，让客户对产品或服务感兴趣；<BR>2.推销员通过技术支援，设备培训，帮助客户解决问题，力求让产品在合理的成本下发挥最大的效率，进一步打消客户的顾虑增强购买决心；3.推销员为竞争对手的产品提供一定的技术支援为自己并不一定有相对优势的产品打广告，进一步稳固在客户中的地位；
	    	 *
	    	 */
	    	Pattern pattern = Pattern.compile("(<SPAN[^<>]*>)(<PRE[^<>]*>)(.*</SPAN>)(</PRE>)", Pattern.CASE_INSENSITIVE);
            // Keeps the SPAN tag and group 3, dropping the PRE tag and the closing </PRE>. The dot
            // stops at line breaks, so the greedy group reaches the last </SPAN> on that line.
            // Example: <span><pre>x</span></pre> becomes <span>x</span>.
            Matcher matcher = pattern.matcher(htmlContent);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
            	matcher.appendReplacement(sb,Matcher.quoteReplacement(matcher.group(1)+matcher.group(3)));
            }
            matcher.appendTail(sb);
            htmlContent = sb.toString();
            
            
	    	/*
	    	 * <div class="xdFormPart">
		    	 <span class="xdRichTextBox" contenteditable="true" style="height: 527px; overflow: auto; width: 71%;">
	    	 *
	    	 */
	    	pattern = Pattern.compile("<span[^<>]*(height\\s*:\\s*\\d+\\s*px\\s*;)[^<>]*xdRichTextBox[^<>]*>", Pattern.CASE_INSENSITIVE);
            // Removes the captured height:Npx; text from a span whose height appears before
            // xdRichTextBox. Example: <span style="height: 5px;" class="xdRichTextBox"> becomes
            // <span style="" class="xdRichTextBox">.
            matcher = pattern.matcher(htmlContent);
            sb = new StringBuffer();
            while (matcher.find()) {
            	matcher.appendReplacement(sb,matcher.group().replace(matcher.group(1),""));
            }
            matcher.appendTail(sb);
            htmlContent = sb.toString();

            // Matches onclick=downloadAttachment('id','date','name') with a numeric id. It
            // replaces the whole attribute with an href to the download action that carries the
            // id, its digest as v, the date and the UTF-8 encoded name.
            pattern = Pattern.compile("onclick=('|\")downloadAttachment\\(\\s*('|\")([-\\d]+)('|\")\\s*,\\s*('|\")([^\"]+)('|\")\\s*,\\s*('|\")([^\"]+)('|\")\\s*\\)('|\")");
            matcher = pattern.matcher(htmlContent);

            sb = new StringBuffer();
            while (matcher.find()) {
            	matcher.appendReplacement(sb,Matcher.quoteReplacement("href=\"/rentedex/fileDownload.do?method=download&fileId=" + matcher.group(3)
                                            + "&v=" + SecurityHelper.digest(matcher.group(3)) + "&createDate="
                                            + matcher.group(6) + "&filename=" + encodeFileName(matcher.group(9)) + "\""));
            }
            matcher.appendTail(sb);
            htmlContent = sb.toString();
            
            //按fileUrl重新计算附件数据串中的v校验值
        	sb = new StringBuffer();
            // In each attachment object with a numeric fileUrl and a closing extraMap, the first v
            // value is rewritten as the digest of that fileUrl.
            pattern = Pattern.compile("\\{[^{]+fileUrl\":\"([-\\d]+)\"[^{]+\"extraMap\":\\{[^{]*\\}\\}");
            matcher = pattern.matcher(htmlContent);
            while (matcher.find()) {
				String tempStr = matcher.group(0);
				tempStr = tempStr.replaceFirst("v\":\"[^\"]+\"", "v\":\"" + SecurityHelper.digest(matcher.group(1)) + "\"");
            	matcher.appendReplacement(sb,tempStr);
            }
            matcher.appendTail(sb);
            htmlContent = sb.toString();
            //转义附件数据串中文件名里的双引号
            sb = new StringBuffer();
            pattern = Pattern.compile("\\{[^{]+filename\":\"([^{]+)\",\"reference[^{]+\"extraMap\":\\{[^{]*\\}\\}");
            matcher = pattern.matcher(htmlContent);
            while (matcher.find()) {
				String tempStr = matcher.group(0);
				// The replacement holds two backslashes before each quote, and appendReplacement
				// reduces them to one. As a result, each double quote in the filename ends up
				// preceded by a single backslash.
				tempStr = tempStr.replace(matcher.group(1), matcher.group(1).replace("\"", "\\\\\""));
            	matcher.appendReplacement(sb,tempStr);
            }
            matcher.appendTail(sb);
            htmlContent = sb.toString();
            

            //替换表单图片地址
            htmlContent = htmlContent.replace("/FormImgView?imgId=", "/rentedex/fileUpload.do?method=showRTE&type=image&fileId=");

                // [\d\D] also matches line breaks and *? stops at the first closing tag, so text
                // between two script elements survives.
                htmlContent = htmlContent.replaceAll("(?i)<script[^>]*>[\\d\\D]*?</script>","");

        } else {
            htmlContent = "";
        }

		// This also runs for null content, which is now empty, and both passes return at once.
		htmlContent = replaceInlineAttachment(htmlContent);

		//按fileUrl重新计算旧格式附件数据中的v校验值
		htmlContent = this.replaceInlineAttachment_1(htmlContent);
		if (content.isEditable()) {
			content.setContentHtml(getEditContent(htmlContent));
		} else {
			content.setContentHtml(htmlContent);
		}
		return content;
	}


	/**
	 * Example: a b.txt becomes a+b.txt.
	 */
	private static String encodeFileName(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return name;
		}
	}

	/**
	 * Tabs and newlines are removed before Strings.toHTML. The result sits in a hidden textarea
	 * marked as an html editor component.
	 */
	private String getEditContent(String content) {
		StringBuffer buf = new StringBuffer();
		buf.append("<textarea id=\"fckedit\" style=\"display:none\" class=\"comp\" comp=\"type:'editor',contentType:'html'\">");
		buf.append((content == null) ? "" : Strings.toHTML(content.replace("\t","").replace("\n",""), false)).append("</textarea>");
		return buf.toString();
	}

	private static Pattern PATTERN_ATTACHMENT_ID = Pattern.compile("attachmentid=\"(\\S+)\"", Pattern.CASE_INSENSITIVE);
	/**
	 * For each attachmentid="id", a quoted word followed by 'v_id_v' is replaced with the quoted
	 * digest when that marker exists. Otherwise the last quoted argument of
	 * openEditorAssociate('id',...) is replaced. result changes while the matcher keeps scanning
	 * the original html, so every id is still visited.
	 */
	public static String replaceInlineAttachment(String html){
		if (Strings.isEmpty(html)) {
			return html;
		}
		String result = html;
		Matcher matcher = PATTERN_ATTACHMENT_ID.matcher(result);
		while(matcher.find()){
			try{
				String id = matcher.group(1);
				String v = SecurityHelper.digest(id);
				if(result.indexOf("v_"+id +"_v")>-1){
					result = result.replaceAll("'\\w+','v_" + id + "_v'", "'" + v + "'");
				}else{
					result = result.replaceAll("(openEditorAssociate\\('" + id + "'[^;]*')(\\S+)('\\);\")", "$1"+v+"$3");
				}
			}catch(NumberFormatException e){

			}
		}
		return result;
	}

	private Pattern PATTERN_FILEURL = Pattern.compile("\"fileUrl\":\"([\\S\\s]+?)}",Pattern.CASE_INSENSITIVE);
	/**
	 * For each "fileUrl":" up to the next }, this takes the value before the next quote and the
	 * old v after "v":" in that span. It then rewrites every "v":"old" in the whole html to the
	 * digest of the fileUrl. Any exception, such as substring failing when there is no quote,
	 * skips that match.
	 */
	public String replaceInlineAttachment_1(String html){
			if (Strings.isEmpty(html)) {
				return html;
			}
			String result = html;
			Matcher matcher = PATTERN_FILEURL.matcher(result);
			while(matcher.find()){
				try{
					String tmpstr = matcher.group(1);
					String fileUrl = tmpstr.substring(0,tmpstr.indexOf("\""));
					//"fileUrl":"-8390486465948214217","mimeType":"","createDate":"2016-10-8 18:11:4","size":"14102","description":"","filename":"{comp id=\"form003763c0453fa\" type=\"inputFile\"}","type":"0","extraMap":{"fileUseType":"common"},"v":"-98836317308246471"
					String oldv = tmpstr.substring(tmpstr.indexOf("\"v\":\"")+5);
					oldv = oldv.indexOf("\"")!=-1 ? oldv.substring(0,oldv.indexOf("\"")) : oldv;
					String newv = SecurityHelper.digest(fileUrl);
					if(result.indexOf("\"v\":\"") > -1){
						result = result.replaceAll("\"v\":\"" + oldv+ "\"", "\"v\":\"" + newv + "\"");
					}
				}catch(Throwable e){}
			}
			return result;
	}
}
