/*
 * Downloads a web page and turns it into a DataRelationUrlMapPO holding a subject, a short text
 * excerpt and, where one is found, a saved preview image. parseUrl2PO drives the whole path:
 * formatURL normalises the address, readContent fetches and decodes the page, regexes and
 * parseContent pull out the title and text, and readImg with parseImgUrl fetches body images until
 * one is at least 200 by 200. saveV3xFile then writes that image through the FileManager. Network,
 * parse and save errors are logged and leave fields empty or null instead of propagating. The
 * FileManager is looked up lazily and cached in a static field shared by every call.
 */
package com.rentedex.ctp.common.datarelation.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.datarelation.manager.DataRelationManagerImpl;
import com.rentedex.ctp.common.datarelation.po.DataRelationUrlMapPO;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.Strings;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.Args;
import org.apache.http.util.ByteArrayBuffer;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.HeadTag;
import org.htmlparser.util.NodeList;

public class UrlParseUtil {
    private static final Log log = CtpLogFactory.getLog(DataRelationManagerImpl.class);
    
    private static final int imgHeight = 200;//截取的图片要大于的宽高
    private static final int imgWidth = 200;
    /**
     * parseContent stops recursing once the collected text reaches this length, but the paragraph
     * that crosses it is appended whole, so the text can run past 512 before parseUrl2PO cuts it
     * to 600.
     */
    private static final int contentSize = 512;//正文(body)节点内容，结束后将不在执行递归，结束当前结束循环。
    /**
     * Filled on first use by getFileManager.
     */
    private static FileManager fileManager;
    /**
     * 格式化url如果不是以http[s]://的格式，重新拼一下，并把https改为http
     * @param url
     * @return
     */
    public static String formatURL(String url) {
        // A null or blank input yields an empty string, not null.
        String ret = "";
        if (Strings.isNotBlank(url)) {
            ret = url.trim();
            if (!ret.startsWith("http")) { // 如果用户没有拼http，这里给他拼上
                ret = "http://" + ret;
            }
            if (ret.startsWith("https://")) {
                ret = ret.replaceAll("^https://", "http://");
            }
        }
        return ret;
    }
    
    /**
     * 根据url解释主题、图片、内容、构建PO
     * @param url
     * @return
     */
    public static DataRelationUrlMapPO parseUrl2PO(String url) {
    	DataRelationUrlMapPO po = new DataRelationUrlMapPO();
    	// A null url returns a PO with no id, subject or content set.
    	if (url != null) {
    		String title = null;
    		String content = null;
            V3XFile v3xFile = null;
            url = UrlParseUtil.formatURL(url);
    		// readContent returns null on any failure, in which case title, content and image stay
    		// null and the PO gets empty strings.
    		String pageContent = readContent(url);//读取页面内容
    		// The do-while(false) runs its body exactly once; the break inside only leaves the
    		// image loop.
    		do {
	    		if (pageContent != null) {
	    			//获取标题
	                Pattern titlePattern = Pattern.compile("<title[\\s\\S]*?>([\\s\\S]*?)</title>", Pattern.CASE_INSENSITIVE);
	                Matcher matcher = titlePattern.matcher(pageContent);
	                // Only the first title element is used; its raw inner text is unescaped later
	                // if short enough.
	                if (matcher.find()) 
	                	title = matcher.group(1);
	                
	                //解析内容
	                if (Strings.isNotBlank(title)) {
	                	//先获取head标签中description的属性值
	                	Pattern contentPattern = Pattern.compile("<meta[^>]*?name[\\s]*?=[\\s]*?([\"'])description\\1[^>]*?content[\\s]*?=[\\s]*?([\"'])([^>]*?)\\2", Pattern.CASE_INSENSITIVE);
		                matcher = contentPattern.matcher(pageContent);
		                if (matcher.find()) 
		                	content = matcher.group(3);
		                
		                // The paragraph fallback runs only when a title was found; with no title,
		                // content stays null and no image is searched for either.
		                if (Strings.isBlank(content)) {
			                //解析body节点中的内容，规则：解析出[p节点(结束于自己的结束标签或相遇的其他p标签)，直到content的长度不超过512个字符])
		            		int index = 0 ;//指定的初始位置
		            		StringBuilder tempContent = new StringBuilder();
			                parseContent(pageContent, index, tempContent);
			                content = tempContent.toString();
		                }
	                }
	                
	                //获取图片
	                if (Strings.isNotBlank(content)) {
	                	//优先截取正文中的图片
	                	int bodyIndex = pageContent.indexOf("<body>");
	                	// Taking the maximum of the four lookups keeps whichever spelling was
	                	// found, or -1 if none; other casings such as "<Body>" are not found, so
	                	// no image is searched.
	                	bodyIndex = Math.max(bodyIndex, pageContent.indexOf("<BODY>"));
	                	bodyIndex = Math.max(bodyIndex, pageContent.indexOf("<body "));
	                	bodyIndex = Math.max(bodyIndex, pageContent.indexOf("<BODY "));
	                	
	                	// Supplies scheme, authority and path so relative image sources can be
	                	// made absolute.
	                	Map<String, String> uriMap = buildUriMap(url);
	                	
	                	Pattern imgPattern = Pattern.compile("<img[^>]*?src=([\"'])([^>]*?)\\1[^>]*?>", Pattern.CASE_INSENSITIVE);
		                matcher = imgPattern.matcher(pageContent);
		                
		                //取正文中第一张宽高均不小于200的图片
	                	boolean breakFlag = bodyIndex != -1;
	                	// find(int) resets the matcher and searches from that offset, so moving
	                	// bodyIndex to the end of each match stops the same img tag from being
	                	// tried twice.
	                	while (breakFlag && matcher.find(bodyIndex)) {
	                		int srcIndx = matcher.end();
	                		bodyIndex = srcIndx;
	                		
	                		String imgSrc = matcher.group(2);
	                		BufferedImage img = readImg(imgSrc, uriMap);
	                		if (img != null) {
	                			if (img.getWidth() >= imgWidth && img.getHeight() >= imgHeight) {
	                				// Example: "pic.jpg?v=2" gives "jpg"; a source with no usable
	                				// extension falls back to "png".
	                				String extName = getExtensionName(imgSrc, "png");
	                				// The loop ends after the first large enough image even if
	                				// saving it fails and returns null.
	                				v3xFile = saveV3xFile(img, extName);
	                				break;
	                			}
	                		}
	                	}
	                }
	                
	    		}
    		} while (false);
    		
    		//保存解释出的数据到PO
    		po.setIdIfNew();
    		// Content over 600 characters is cut; a title over 85 characters is cut without HTML
    		// unescaping, while shorter titles are unescaped.
    		if (content != null && content.length() > 600) po.setContent(content.substring(0, 600));
    		else {
    			content = content == null ? "" : content;
    			po.setContent(content);
    		}
    		if (title != null && title.length() > 85) po.setSubject(title.substring(0, 85));
    		else {
    			title = title == null ? "" : title;
    			po.setSubject(StringEscapeUtils.unescapeHtml3(title));
    		}
    		po.setUrl(url);
    		po.setUrlHashCode(url.hashCode());
    		po.setCreateDate(new Date());
    		if (v3xFile != null) {
    			// The PO's creation date is replaced with the file's date so both carry the same
    			// value.
    			po.setImgDate(DateUtil.format(v3xFile.getCreateDate()));
    			po.setImgSrc(String.valueOf(v3xFile.getId()));
    			po.setCreateDate(v3xFile.getCreateDate());
    		}
    	}
    	return po;
    }

	/**
	 * 读取图片
	 * @param imgUrl
	 * @param urlMap
	 * @return
	 */
	private static BufferedImage readImg(String imgUrl, Map<String, String> urlMap) {
		// Each image gets its own client, closed in the outer finally after the inner blocks close
		// the stream and response.
		CloseableHttpClient httpclient = null;
		try {
			if (imgUrl != null) {
				// Turns relative or protocol-relative sources into absolute URLs before the
				// request.
				imgUrl = parseImgUrl(imgUrl, urlMap);
				
				httpclient = HttpClients.createDefault();
		    	HttpGet httpget = new HttpGet(imgUrl);
		    	CloseableHttpResponse response = httpclient.execute(httpget);
		    	try {
			        HttpEntity entity = response.getEntity();
			        if (entity != null) {
			            InputStream instream = entity.getContent();
			            try {
			            	// ImageIO.read returns null when no installed reader recognises the
			            	// bytes, which the caller treats as no image.
			            	return ImageIO.read(instream);
			            } finally {
			                closeStream(instream);
			            }
			        }
		        } finally {
		            closeStream(response);
		        }
			}
		} catch (Exception e) {
			// Any failure, including a malformed resolved URL, is logged and yields null.
			log.error("", e);
		} finally {
			closeStream(httpclient);
		}
		return null;
	}

	/**
	 * 解释内容，规则：解析出[p节点(结束于自己的结束标签或相遇的其他p标签)，直到content的长度不超过512个字符]，可能涉及递归调用
	 * @param pageContent
	 * @param index
	 * @param content
	 */
	private static void parseContent(String pageContent, int index, StringBuilder content) {
		// Only bare "<p>" or "<P>" tags are found; a paragraph written with attributes, such as a
		// class, is not matched.
		String uperPtagBegin = "<P>";
		String uperPtagEnd = "</P>";
		String loerPtagBegin = "<p>";
		String loerPtagEnd = "</p>";
		int upperPindex = index;
		int lowerPindex = index;
		upperPindex = pageContent.indexOf(uperPtagBegin , index);
		lowerPindex = pageContent.indexOf(loerPtagBegin, index);
		// When one casing is absent, its index is set to the other's so the Math.min below picks
		// the one that was found.
		if (upperPindex != -1|| lowerPindex != -1) { //在body节点中查找P标签，判断大小写
			String currentTagBegin = null;
			String currentTagEnd = null;
			if (upperPindex == -1) {
				currentTagBegin = loerPtagBegin;
				currentTagEnd = loerPtagEnd;
				upperPindex = lowerPindex;
			} else if (lowerPindex == -1) {
				currentTagBegin = uperPtagBegin;
				currentTagEnd = uperPtagEnd;
				lowerPindex = upperPindex;
			} else {
				if (upperPindex < lowerPindex) {
					currentTagBegin = uperPtagBegin;
					currentTagEnd = uperPtagEnd;
				} else {
					currentTagBegin = loerPtagBegin;
					currentTagEnd = loerPtagEnd;
				}
			}
			
			// Example: "<P>" at 50 and "<p>" at 30 select the lowercase pair and start at 30.
			index = Math.min(upperPindex, lowerPindex);
			int tagStart = index;
			int tagEnd = tagStart;
			index = index + currentTagBegin.length();
			
			boolean endFlag = true;
			while (endFlag) {//查找结束标签
				// If another opening tag of the same case appears before the closing tag, the
				// start moves to it, so for "<p>a<p>b</p>" only "<p>b</p>" is taken.
				int currentTagEndIndex = pageContent.indexOf(currentTagEnd, index);
				int oterTagIndex = pageContent.indexOf(currentTagBegin, index);
				if (currentTagEndIndex != -1) { //找到结束标签
					if (oterTagIndex != -1 && oterTagIndex < currentTagEndIndex) { //另一标签位于该结束标签之前则跳过
						tagStart = oterTagIndex;
						index = oterTagIndex + currentTagBegin.length();
						continue;
					} else {
						index = currentTagEndIndex + currentTagEnd.length();
						tagEnd = currentTagEndIndex + currentTagEnd.length();
						String tagContent = pageContent.substring(tagStart, tagEnd);
						content.append(relaceHtmlTag(tagContent));
						if (content.length() < contentSize) {
							// Recurses from just after the closing tag, one level per paragraph,
							// until the length limit is reached or no paragraph remains.
							parseContent(pageContent, index, content);
						}
						endFlag = false;
					}
				} else {
					// A paragraph with no closing tag ends all further collection.
					endFlag = false;
				}
			} 
		}
	}

	/**
	 *  替换掉html标签
	 * @param html
	 * @return
	 */
	private static String relaceHtmlTag(String html) {
		String content = html.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " ");
		// Whitespace beside tags is dropped before the tags are removed, so "<p> Hi <b>x</b></p>"
		// becomes "Hix".
		content = content.replaceAll(">[\\s]+", ">").replaceAll("[\\s]+<", "<").replaceAll("> <", "><");
		content = content.replaceAll("<[^>]*?>","");
		return content;
	}
    
    /**
     * 根据url读取页面内容
     * @param url
     * @return
     */
    private static String readContent(String url) {
    	String ret = null;
		if (url != null) {
			CloseableHttpResponse res = null;
			CloseableHttpClient httpclient = null;
			try {
				// The first decode uses UTF-8 only to locate the head and its declared charset;
				// the bytes are decoded again afterwards.
				String charsetStr = "UTF-8";
				
				httpclient = HttpClients.createDefault();
		    	HttpGet httpget = new HttpGet(url);
		    	httpget.setHeader("Content-Type", "text/html; charset=" + charsetStr);
		    	httpget.setHeader("Accept-Language", "zh-cn");
		    	
		    	res = httpclient.execute(httpget);
		        HttpEntity entity = res.getEntity();
		        if (entity != null) {
		            InputStream instream = entity.getContent();
		            try {
		            	byte[] contentBytes = getContentBytes(entity);
		            	
		            	//解析head标签，查找页面字符集
		            	Parser parser = new Parser();
		            	parser.setInputHTML(new String(contentBytes, Charset.forName(charsetStr)));
		                NodeList nodePageList = parser.parse(new NodeClassFilter(HeadTag.class));
		                // getContentCharset falls back to "utf-8"; an unsupported or empty name
		                // makes Charset.forName throw, which is logged and leaves the result null.
		                charsetStr = getContentCharset(nodePageList.toHtml());
		                
		                if (charsetStr != null) {
		                	ret = new String(contentBytes, Charset.forName(charsetStr));
		                	//处理换行
		                	ret = ret.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " ");
		                	//去除标签前后多余的空白
		                	ret = ret.replaceAll(">[\\s]+", ">").replaceAll("[\\s]+<", "<").replaceAll("> <", "><");
		                	// Style and script bodies are removed so their text cannot be taken as
		                	// title, description or paragraph content.
		                	ret = ret.replaceAll("(?i)<style([\\s\\S]*?)>([\\s\\S]*?)</style>", "").replaceAll("(?i)<script([\\s\\S]*?)>([\\s\\S]*?)</script>", "");
		                }
		            } finally {
		                closeStream(instream);
		            }
		        }
			} catch (Exception e) {
				log.error("解析URL异常", e);
			} finally {
				closeStream(res);
				closeStream(httpclient);
			}
		}
		return ret;
	}
    
    /**
     * readEntity
     * @param entity
     * @return
     * @throws IOException
     * @throws ParseException
     */
    private static byte[] getContentBytes(final HttpEntity entity) throws IOException, ParseException {
        Args.notNull(entity, "Entity");
        final InputStream instream = entity.getContent();
        if (instream == null) return null;
        try {
            // getContentLength is -1 when unknown, which passes this check and takes the 4096
            // default below.
            Args.check(entity.getContentLength() <= Integer.MAX_VALUE,"HTTP entity too large to be buffered in memory");
            int i = (int)entity.getContentLength();
            if (i < 0) i = 4096;
            // The length only sets the starting capacity; the buffer grows if more bytes arrive.
            final ByteArrayBuffer buffer = new ByteArrayBuffer(i);
            final byte[] tmp = new byte[1024];
            int l;
            while((l = instream.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
            return buffer.toByteArray();
        } finally {
            instream.close();
        }
    }
    
    /**
     * 确认字符集编码类型，如果读取不到则默认为UTF-8
     * @return
     */
    private static String getContentCharset(String headerHtml) {
    	String charset = "utf-8";
    	// Handles both charset="gbk" and content="text/html; charset=gbk": the optional quotes and
    	// the lookahead for '>', space or '/' leave only "gbk" in group 1.
    	Pattern contentPattern = Pattern.compile("<meta[^>]*?charset[\\s]*?=[\\s]*?[\"']?([^>]*?)[\"']?(?=[> /])", Pattern.CASE_INSENSITIVE);
        Matcher contentMatcher = contentPattern.matcher(headerHtml);
        if(contentMatcher.find())
        	charset = contentMatcher.group(1);
        return charset;
    }

 
    
    /**
     * 正则匹配字符串是否符合给定的正则表达式
     * @param s
     * @param pattern
     * @return
     */
    private static boolean matcher(String s,String pattern){
        // Returns true if the pattern occurs anywhere in s, ignoring case with Unicode case
        // folding.
        Pattern p = Pattern.compile(pattern, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(s);
        if(matcher.find()){
            return true;
        }else{
            return false;
        }
    }

    private static V3XFile saveV3xFile(BufferedImage image, String extName) {
    	Date cdate = new Date();
    	// A current user must be present, since its id and account id are read below.
    	User user = AppContext.getCurrentUser();
    	V3XFile v3xFile = new V3XFile();
        v3xFile.setIdIfNew();
        v3xFile.setCategory(ApplicationCategoryEnum.global.key());
        v3xFile.setCreateDate(cdate);
        // The stored file name is the absolute value of the new id, while the file on disk is
        // named with the signed id.
        String fileName = String.valueOf(Math.abs(v3xFile.getId()));
        v3xFile.setFilename(fileName);
        // The dummy name "1." plus the extension lets FileUtil derive the MIME type from the
        // extension alone.
        v3xFile.setMimeType(FileUtil.getMimeType("1." + extName));
        v3xFile.setType(Constants.ATTACHMENT_TYPE.FILE.ordinal());
        v3xFile.setCreateMember(user.getId());
        v3xFile.setAccountId(user.getAccountId());
        v3xFile.setCreateMember(user.getId());
        v3xFile.setDescription("");
        
    	OutputStream out = null;
    	try {
			// Files go into the manager's folder for the creation date, with the id as the file
			// name.
			File destFile = new File(getFileManager().getFolder(cdate, true) + File.separator + String.valueOf(v3xFile.getId()));
			out = new FileOutputStream(destFile);
			// ImageIO.write returns false when no writer exists for the extension, for example
			// "php" from "img.php?id=3", and then null is returned.
			if (!ImageIO.write(image, extName, destFile)) {
				return null;
			}
			// The size is read only after the image has been written.
			v3xFile.setSize(destFile.length());
			getFileManager().save(v3xFile);
		} catch (Exception e) {
			log.error("", e);
			return null;
		} finally {
			IOUtils.closeQuietly(out);
		}
    	return v3xFile;
    }
    
	/**
	 * 拼接完整的图片url路径（url可能是完整地址、以//开头、以/开头的绝对路径或相对路径）
	 * @param url 图片地址
	 * @param urlMap 页面url拆分出的scheme、authority、path、query
	 * @return 拼接后的绝对路径
	 */
	private static String parseImgUrl(String url, Map<String, String> urlMap) {
		if(!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("//")){ //未携带http[s]://
			if (url.startsWith("/")) url = new StringBuilder(urlMap.get("scheme")).append("://").append(urlMap.get("authority")).append(url).toString();
			else {
				String path = urlMap.get("path");
				if (path != null) {
					int lastIndex = path.lastIndexOf("/");
					if (lastIndex != -1) {
						// Keeps the directory of the page path, including the trailing slash, as
						// the base for a relative source.
						path = path.substring(0, lastIndex + 1);
					} else {
						path = "/";
					}
				} else {
					path = "/";
				}
				url = new StringBuilder(urlMap.get("scheme")).append("://").append(urlMap.get("authority")).append(path).append(url).toString();
			}
		} else if (url.startsWith("//")) url = "http:" + url;
		
		return url;
	}
	
	private static String getExtensionName(String filename, String defaultName) {
		// The query string is removed first so parameters are not taken as the extension.
		filename = filename.replaceAll("\\?.*", "");
		String ret = defaultName;
		if ((filename != null) && (filename.length() > 0)) {
		    int dot = filename.lastIndexOf('.');
		    // A dot at position 0, as in ".png", or at the very end does not count, and the
		    // default is kept.
		    if ((dot >0) && (dot < (filename.length() - 1))) {
		        ret = filename.substring(dot + 1);
		    }
		}
		return ret;
	}
	
	/**
	 * 构建uriMap，存储 url的scheme、authority、path、query
	 * @param url
	 * @return
	 */
	private static Map<String, String> buildUriMap(String url) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// On a syntax error the map stays empty and the error is logged.
			URI uri = new URI(url);
			map.put("scheme", uri.getScheme());
			map.put("authority", uri.getAuthority());
			map.put("path", uri.getPath());
			map.put("query", uri.getQuery());
		} catch (URISyntaxException e) {
			log.error("", e);
		}
		return map;
	}

    /**
     * Null is ignored and a failing close is logged, not rethrown, so one close failure does not
     * block the others.
     */
    private static void closeStream(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ex) {
           log.error("", ex);
        }
    }
    

	public static FileManager getFileManager() {
        if(fileManager==null) {
        	// Looked up from the application context by the bean name "fileManager" on first use,
        	// then reused.
        	fileManager = (FileManager)AppContext.getBean("fileManager");
        }
        return fileManager;
    }
}
