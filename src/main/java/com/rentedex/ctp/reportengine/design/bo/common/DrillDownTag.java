/*
 * Builds drill-down links for data rows: loadXML reads a base url plus two currKey-to-realKey
 * mappings, one under Params and one under Sources, and buildDrillDownUrl later looks up each
 * currKey in a row or parameter map and appends the found values to the url under their realKey
 * names, URL-encoded.
 */
package com.rentedex.ctp.reportengine.design.bo.common;

import com.rentedex.ctp.reportengine.design.bo.BaseXMLBO;
import com.rentedex.ctp.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 数据行的穿透操作 例如 <DrillDown url="xxxx"> <Params> <param currKey="" realKey=""/> </Params>
 * <Sources> <param currKey="" realKey=""/> </Sources> </DrillDown>
 * 
 */
public class DrillDownTag extends BaseXMLBO {

    private static final long serialVersionUID = 1306733430207044628L;

    private static final Log logger = LogFactory.getLog(DrillDownTag.class);

    /**
     * Stays "" when the DrillDown node has no url, and in that case both maps stay empty too.
     */
    protected String preURL = "";

    /**
     * Maps a key in the row data (currKey) to the parameter name written into the URL (realKey).
     */
    protected Map<String, String> sourceMap = new HashMap<String, String>();

    protected Map<String, String> paramMap = new HashMap<String, String>();

    protected List<String> securityDigest = new ArrayList<String>();

    @Override
    public void loadXML(Element element) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadXML(HierarchicalConfiguration drillDown) {
        // Without a url nothing else is loaded, so Params and Sources under such a node are
        // ignored.
        String drillDownUrl = drillDown.getString("[@url]");
        if (!StringUtil.checkNull(drillDownUrl)) {
            preURL = drillDownUrl;
        } else {
            return;
        }
        List<HierarchicalConfiguration> paramsList = drillDown.configurationsAt("Params.param");
        paramMap.putAll(loadDrillDownParam(paramsList));
        List<HierarchicalConfiguration> sourceList = drillDown.configurationsAt("Sources.param");
        sourceMap.putAll(loadDrillDownParam(sourceList));
    }

    private Map loadDrillDownParam(List<HierarchicalConfiguration> paramsList) {
        // A param missing currKey or realKey yields a null key or value, since getString returns
        // null for absent attributes; a repeated currKey keeps the last realKey.
        Map param = new HashMap();
        if (CollectionUtils.isNotEmpty(paramsList)) {
            String currkey = "";
            String realKey = "";
            for (int i = 0; i < paramsList.size(); i++) {
                HierarchicalConfiguration sub = paramsList.get(i);
                currkey = sub.getString("[@currKey]");
                realKey = sub.getString("[@realKey]");
                param.put(currkey, realKey);
            }
        } else {
            return param;
        }
        return param;
    }

    public String buildDrillDownUrl(Map dataSource, Map params) {
        StringBuilder url = new StringBuilder(this.getPreURL());
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.putAll(buildUrlMap(dataSource, sourceMap));

        // Params are merged after sources, so when both map to the same realKey the params value
        // wins.
        urlMap.putAll(buildUrlMap(params, paramMap));
        // Pairs follow HashMap order and each starts with "&", appended directly to preURL; preURL
        // "/r?x=1" with {id=7} gives "/r?x=1&id=7".
        for (String key : urlMap.keySet()) {
            url.append(MessageFormat.format("&{0}={1}", encodeUrlPart(key), encodeUrlPart(urlMap.get(key))));
        }
        return url.toString();
    }

    private static String encodeUrlPart(String value) {
        // String.valueOf turns null into "null"; UTF-8 is always supported by the platform, so the
        // catch branch is not reached in practice.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private Map<String, String> buildUrlMap(Map dataMap, Map<String, String> keyMap) {
        Map<String, String> urlMap = new HashMap<String, String>();
        if (MapUtils.isNotEmpty(keyMap)) {
            Set<String> sourceSet = keyMap.keySet();
            // Lookup tries the exact key, then lower case, then upper case; for currKey "OrderId"
            // with row key "ORDERID" the third branch matches. Missing keys are only logged at
            // debug level and left out of the URL.
            for (String sourceKey : sourceSet) {
                if (dataMap.containsKey(sourceKey)) {
                    // String.valueOf makes a null row value the text "null" rather than dropping
                    // the parameter.
                    urlMap.put(keyMap.get(sourceKey), String.valueOf(dataMap.get(sourceKey)));
                } else if (dataMap.containsKey(sourceKey.toLowerCase())) {
                    urlMap.put(keyMap.get(sourceKey), String.valueOf(dataMap.get(sourceKey.toLowerCase())));
                } else if (dataMap.containsKey(sourceKey.toUpperCase())) {
                    urlMap.put(keyMap.get(sourceKey), String.valueOf(dataMap.get(sourceKey.toUpperCase())));
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("绑定穿透条件操作，没有找到对应的key：" + sourceKey);
                    }
                }
            }
        }

        return urlMap;
    }

    @Override
    public void loadXML(String xml) {

    }

    @Override
    protected String toXML() throws Exception {
        return null;
    }

    public String getPreURL() {
        return preURL;
    }

    public void setPreURL(String preURL) {
        this.preURL = preURL;
    }

    public Map<String, String> getSourceMap() {
        return sourceMap;
    }

    public void setSourceMap(Map<String, String> sourceMap) {
        this.sourceMap = sourceMap;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public List<String> getSecurityDigest() {
        return securityDigest;
    }

    public void setSecurityDigest(List<String> securityDigest) {
        this.securityDigest = securityDigest;
    }
}
