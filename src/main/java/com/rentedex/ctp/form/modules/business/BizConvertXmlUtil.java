/*
 * Converts business configuration objects to and from XML text, storing each object as JSON inside
 * a CDATA child of a wrapper element named after the class plus NODE_EXT. On export,
 * createNodeElement serialises each PO, makes sure its id is the first JSON field, hides nested
 * CDATA delimiters behind marker text and pads minute-precision times to seconds.
 * readNodeElementList reverses the markers and parses the JSON back. For import,
 * getIdsMapFromImportStr pairs each old id found in the text with a freshly generated long id, and
 * replaceIds4ImportXML swaps them in across several threads, each working on a comma-aligned slice
 * of the string.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.util.StringLengthComparator;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BizConvertXmlUtil {

	/**
	 * Suffix that turns a class name into its wrapper element name, so children named X sit under
	 * an element named X-list.
	 */
	public final static String NODE_EXT= "-list";

	private final static Log LOGGER = CtpLogFactory.getLog(BizConvertXmlUtil.class);

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<? extends BasePO> readNodeElementList(Element root,String poName) throws BusinessException {
	    // A missing wrapper element yields an empty list rather than null.
	    Element nodeParent = root.element(poName + BizConvertXmlUtil.NODE_EXT);
	    List list = new ArrayList();
	    if(nodeParent != null){
	        List<Element> nodeListEle = nodeParent.elements(poName);
	        if(Strings.isNotEmpty(nodeListEle)){
	            for (Element nodeEle : nodeListEle) {
	                Object obj = readNodeElement(nodeEle, poName);
	                // Duplicates, judged by the parsed objects' equals, are dropped so the first
	                // occurrence wins.
	                if(list.contains(obj)){
	                    continue;
	                }
	                list.add(obj);
	            }
	        }
	    }
        return list;
    }

	public static Object readNodeElement(Element element,String poName) throws BusinessException {
	    Object obj = null;
        // The text is un-escaped first so delimiters hidden by repCDATATag4SpeCha come back, then
        // parsed as JSON into the class registered in BizEnums.BizConfigBeanSet under poName.
        obj = JSONUtil.parseJSONString(repSpeCha4CDATATag(element.getText()), BizEnums.BizConfigBeanSet.getEnumByKey(poName).getCls());
        return obj;
    }

	/*
	 * 将PO列表转为className-list节点，每个PO为一个CDATA子节点
	 * */
    public static Element createNodeElement(List<? extends BasePO> list, String className) {
        // A null list returns null instead of an empty wrapper; null entries inside the list are
        // skipped.
        if(list != null){
            Element rootElement = createElement(className + BizConvertXmlUtil.NODE_EXT);
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i) != null) {
                    String text = list.get(i).toJSONnoAttr();
                    Element objElement = createCDATAElement(className,repCDATATag4SpeCha(text),list.get(i).getId());
                    rootElement.add(objElement);
                }
            }
            return rootElement;

        }
        return null;
    }

    /**
     * 创建无属性Element
     * @param tagName 标签名
     * @return
     */
    public static Element createElement(String tagName) {
        return DocumentHelper.createElement(tagName);
    }

    /**
     * 创建带有文本的简单节点
     * @param tagName 标签名
     * @param text 文本
     * @return
     */
    public static Element createTextElement(String tagName, String text) {
        Element element = DocumentHelper.createElement(tagName);
        addText(element, text);
        return element;
    }

    /**
     * 创建带有CDATA的节点
     * @param tagName
     * @param text
     * @param id
     * @return
     */
    public static Element createCDATAElement(String tagName,String text, Long id) {
        // When the JSON lacks an exact "id":"<id>" pair, its first character (the opening brace)
        // is dropped and the id is prepended as a string field, e.g. {"name":"a"} with id 5
        // becomes {"id":"5","name":"a"}; a null text or id skips this.
        if(text != null && id != null && text.indexOf("\"id\":\""+id.toString()+"\"")==-1){
            text=text.substring(1,text.length());
            //在json字符串的第一个位置加上id
            text="{\"id\":\""+id.toString()+"\","+text;
        }

        //字符串节点中CData的格式处理
        if (null != text) {
            // Nested CDATA delimiters would end the section early, so they are swapped for marker
            // text before the text goes into the CDATA node.
            text = repCDATATag4SpeCha(text);
            text = formatDateInFormXmlStr(text);
        }

        Element element = DocumentHelper.createElement(tagName);
        addCDATA(element, text);
        return element;
    }

    private static void addText(Element element, String text) {
        if(element != null) {
            // Null, or the word null in any letter case, is written as empty text; addCDATA
            // applies the same rule.
            if(text == null || "null".equalsIgnoreCase(text)){
                text = "";
            }
            element.addText(text);
        }
    }

    private static void addCDATA(Element element, String text) {
        if(element != null) {
            if(text == null || "null".equalsIgnoreCase(text)){
                text = "";
            }
            element.addCDATA(text);
        }
    }

    /**
     * 导入时，用map中的新id替换字符串中的原id
     * @param xmlStr
     * @param map
     * @return
     */
    public static String replaceIds4ImportXML(String xmlStr,Map<String,String> map){
        // Dates are normalised before any id replacement, so even with no id map the caller gets
        // the padded text back.
        String result = xmlStr;
        result = formatDateInFormXmlStr(result);
        if(map != null && !map.isEmpty()){

            StringBuilder sb = new StringBuilder(result);

            Long start = System.currentTimeMillis();
            System.gc();
            //分割字符串
            int processSize = Runtime.getRuntime().availableProcessors();
            StringBuilder[] sbs = splitString(sb,",",processSize);

            //开启processSize个线程对sbs进行替换
            List<Thread> workers = new ArrayList<Thread>();
            for(StringBuilder perStrBr : sbs){
                // Each worker edits only its own slice builder and only reads the shared map.
                StringReplacer replacer = new StringReplacer(perStrBr,map);
                Thread worker = new Thread(replacer);
                workers.add(worker);
                worker.start();
            }

            //等待所有线程处理完毕，再拼接数组
            for(Thread worker : workers){
                try {
                    // An interrupt while waiting is logged and waiting continues with the next
                    // worker.
                    worker.join();
                } catch (InterruptedException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }

            StringBuilder r = new StringBuilder();
            // Slices are joined in their original order, so the output keeps the input layout with
            // ids swapped.
            for(StringBuilder perStrBr : sbs){
                r.append(perStrBr);
            }

            Long end = System.currentTimeMillis();
            LOGGER.info("替换ID字符串" + map.size() + "个，耗时：" + (end - start));
            return r.toString();
        }
        return result;
    }

    /**
     * Replaces every occurrence of each map key in one slice, taking the entries in the map's
     * iteration order.
     */
    static class StringReplacer implements Runnable{

        StringBuilder sb = null;
        Map<String,String> map = null;

        /**
         * 替换字符串对象的原ID列表
         * map:
         *  key: 原ID
         *  value: 替换后的新ID
         * @param sb
         * @param map
         */
        public StringReplacer(StringBuilder sb,Map<String,String> map){
            this.sb=sb;
            this.map=map;
        }

        @Override
        public void run() {
            Iterator<Entry<String, String>> it = map.entrySet().iterator();
            while(it.hasNext()){
                Entry<String, String> et = it.next();
                String oldId = et.getKey();
                String newId = et.getValue();

                // After each replacement the search restarts from the start of the slice, so a key
                // is replaced until none remains.
                int index = sb.indexOf(oldId);
                while(index >= 0){
                    sb.replace(index, index + oldId.length(), newId);
                    index = sb.indexOf(oldId);
                }
            }
        }
    }

    /**
     * 将字符串分割为N个字符串
     * 分割不会造成数据丢失，不影响后续字符串替换
     * @param sb 需要分割的字符串
     * @param tag 从该字符截取
     * @param size 分为N个字符串
     * @return
     */
    public static StringBuilder[] splitString(StringBuilder sb,String tag,int size){
        // A non-positive size is treated as a single slice holding the whole string.
        if(size <= 0){
            size = 1;
        }

        //分割位置
        int per = sb.length() / size;
        StringBuilder[] sbs = new StringBuilder[size];

        int preIndex = 0;
        //按照per分逗号分割
        for(int i=0;i<size;i++){
            int index = per*(i+1);

            // The last slice takes everything left, so no characters are lost; when the string is
            // shorter than size, per is 0, the earlier slices are empty and all text lands here.
            if(i == size - 1){
                //最后一个直接取最后
                index = sb.length();
            }else{
                //往回遍历到tag，不越过上一段的结尾
                while(index > preIndex && !sb.substring(index - 1,index).equals(tag)){
                    index --;
                }
            }
            sbs[i] = new StringBuilder(sb.substring(preIndex,index));
            preIndex += sbs[i].length();
        }

        return sbs;
    }


    /**
     * 取出字符串中的id，并为每个id生成新id
     * @param xmlStr 导入的字符串
     * @param map 已有的id映射，可为空
     * @return 按key的长度排序的id映射
     */
    public static Map<String, String> getIdsMapFromImportStr(String xmlStr,Map<String,String> map) {
        //map为空时新建，否则继续在原map中添加
        if (map == null) { map = new HashMap<String, String>();}

        // Matches a JSON pair "id":"digits" or an attribute id="digits" whose quotes may be
        // backslash-escaped as inside a JSON string; the digits may carry a leading minus.
        Pattern p = Pattern.compile("(\"id\":\"(-?\\d*)\")|(id=\\\\?\"(-?\\d*)\\\\?\")");
        Matcher m = p.matcher(xmlStr);

        String oldids = "";
        while (m.find()) {
            // Group 2 holds the JSON form's id; when it is blank the attribute form matched and
            // the last group, group 4, holds it.
            oldids = m.group(2);
            if(Strings.isBlank(m.group(2))){
                oldids = m.group(m.groupCount());
            }

            //Map中包含这个ID-跳过
            if(map.containsKey(oldids)){
                continue;
            }

            //ID为空-跳过
            if(StringUtil.checkNull(oldids)){
                continue;
            }

            //跳过0、-1和长度小于8的id
            if ("0".equals(oldids) || "-1".equals(oldids) || oldids.length() < 8) {
                continue;
            }

            //生成一个新的UUID，存到map中
            map.put(oldids, UUIDLong.longUUID() + "");
        }

        //将key按长度排序后放入有序的Map
        Set<String> keySet = map.keySet();

        // New ids are also added to the passed map when one is given; the returned LinkedHashMap
        // holds the same pairs in StringLengthComparator order, which the replacement threads then
        // follow.
        List<String> keyList = new ArrayList<String>(keySet);
        Collections.sort(keyList,StringLengthComparator.getInstance());
        Map<String,String> result = new LinkedHashMap<String,String>();
        for(String key : keyList){
            result.put(key, map.get(key));
        }
        return result;
    }

    /**
     * 格式化字符串中<![CDATA[~]]>里的“<![CDATA[”,“]]>”特殊字符成“@rentedex@[”,“]@rentedex@”
     */
    public static String repCDATATag4SpeCha(String xmlData) {
        // Plain text replacement, so a null xmlData throws NullPointerException;
        // repSpeCha4CDATATag reverses it.
        xmlData = xmlData.replace("<![CDATA[", "@rentedex@[");
        xmlData = xmlData.replace("]]>", "]@rentedex@");
        return xmlData;
    }

    /**
     * 格式化字符串中<![CDATA[~]]>里的“@rentedex@[”,“]@rentedex@”特殊字符成“<![CDATA[”,“]]>”
     */
    public static String repSpeCha4CDATATag(String xmlData) {
        xmlData = xmlData.replace("@rentedex@[", "<![CDATA[");
        xmlData = xmlData.replace("]@rentedex@", "]]>");
        return xmlData;
    }

    /**
     * 将字符串中精确到分的日期yyyy-MM-dd HH:mm补全为精确到秒
     *
     * @param jsonStr
     * @return
     */
    public static String formatDateInFormXmlStr(String jsonStr) {
        String result = jsonStr;

        //长度为16为yyyy-mm-dd HH:mm，在字符后添加“:00”
        Pattern p = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2}) (\\d{1,2}):(\\d{1,2})(:\\d{1,2})?(:\\d{1,2})?");
        final Matcher matcher = p.matcher(result);
        StringBuffer sb = new StringBuffer();
        // A match that is not padded is never passed to appendReplacement, so it is copied
        // unchanged by the next append or by appendTail. Example: a 16-character yyyy-MM-dd HH:mm
        // match gains ":00", while one with seconds stays as it is.
        while(matcher.find()){
            String group = matcher.group();
            // Only a match of length 16 with no seconds is padded, so a form like "yyyy-M-d H:mm"
            // is left as it is.
            if(group.length() == 16 && matcher.group(6) == null){
                matcher.appendReplacement(sb, group + ":00");
            }
        }
        matcher.appendTail(sb);
        result = sb.toString();
        return result;
    }
}
