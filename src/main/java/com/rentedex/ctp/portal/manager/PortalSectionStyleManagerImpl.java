/*
 * Loads per-section style options from a PC and a mobile XML file under the application folder,
 * merges the auto-append ones into the value ranges of registered section references, and caches
 * each style value's template. init reads both files once (unless the PC map is already set) and
 * then runs repairSectionStyleData; the template lookup returns null until that run has built its
 * cache. Both parsed maps take a section bean id to a list of string maps keyed i18nname, value,
 * tpltemplete and autoAppend, which getValueRange turns into value-range objects. The
 * template-list getters load both files lazily when their map is still null.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.portal.section.BaseSection;
import com.rentedex.ctp.portal.section.SectionProperty;
import com.rentedex.ctp.portal.section.SectionReference;
import com.rentedex.ctp.portal.section.SectionReferenceValueRange;
import com.rentedex.ctp.portal.section.SectionReferenceValueRangeImpl;
import com.rentedex.ctp.portal.section.SectionRegisterManager;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PortalSectionStyleManagerImpl implements PortalSectionStyleManager {
    private static final Log LOGGER = LogFactory.getLog(PortalSectionStyleManagerImpl.class);

    /**
     * Matched by substring against reference names: a reference is merged only when this text
     * contains its name, so a blank value means no reference is ever merged.
     */
    private String sectionStyleName;

    /**
     * Section bean id to style entries parsed from the PC file; null until init or checkLoadData
     * loads it, and empty when the file does not exist.
     */
    private Map<String, List<Map<String, String>>> pcSectionStyleConfigMap;

    private Map<String, List<Map<String, String>>> mobileSectionStyleConfigMap;


    /**
     * Keys are sectionId_value_spaceType, for example news_2_mobile, and values are the style's
     * template; built anew on each repairSectionStyleData run.
     */
    private Map<String, String> sectionStyleValueTplTempleteMap;

    private SectionRegisterManager sectionRegisterManager;

    /**
     * Both paths are appended to the application folder to locate the files.
     */
    private final static String pcSectionStyleConfig = "/portal/config/portal_section_style/sectionStyleConfig_pc.xml";

    private final static String mobileSectionStyleConfig = "/portal/config/portal_section_style/sectionStyleConfig_mobile.xml";

    public SectionRegisterManager getSectionRegisterManager()
    {
        return sectionRegisterManager;
    }

    public void setSectionRegisterManager(SectionRegisterManager sectionRegisterManager)
    {
        this.sectionRegisterManager = sectionRegisterManager;
    }

    public String getSectionStyleName()
    {
        return sectionStyleName;
    }

    public void setSectionStyleName(String sectionStyleName)
    {
        this.sectionStyleName = sectionStyleName;
    }
    /**
     * A section id absent from the mobile map gives a null list, which getValueRange turns into an
     * empty list.
     */
    private List<SectionReferenceValueRange> getValueRange4MobileConfig(String sectionBeanId) {
        List<Map<String, String>> mobileConfigSectionStyles = getMobileConfigSectionStyles(sectionBeanId);
        return getValueRange(mobileConfigSectionStyles);
    }

    /**
     * Builds one value range per config map, in list order; a null or empty list gives an empty
     * list. autoAppend is true only for the exact text "true", so "TRUE", "yes" or a missing
     * element all give false.
     */
    private List<SectionReferenceValueRange> getValueRange(List<Map<String, String>> configSectionStyles) {
        List<SectionReferenceValueRange> rangeList = new ArrayList<SectionReferenceValueRange>();
        if(configSectionStyles != null && configSectionStyles.size() > 0){
            for (Map<String, String> map : configSectionStyles) {
                String i18nname = map.get("i18nname");//显示名称
                String value = map.get("value");//value
                String tpltemplete = map.get("tpltemplete");//模板
                String autoAppendstr = map.get("autoAppend");//是否自动注入
                SectionReferenceValueRange sectionReferenceValueRange = new SectionReferenceValueRangeImpl();
                sectionReferenceValueRange.setSubject(i18nname);
                sectionReferenceValueRange.setValue(value);
                sectionReferenceValueRange.setTplTemplete(tpltemplete);
                boolean autoAppend = false;
                if(Strings.isNotBlank(autoAppendstr) && "true".equals(autoAppendstr)){
                    autoAppend = true;
                }
                sectionReferenceValueRange.setAutoAppend(autoAppend);
                rangeList.add(sectionReferenceValueRange);
            }
        }
        return rangeList;
    }

    private List<SectionReferenceValueRange> getValueRange4PcConfig(String sectionBeanId) {
        List<Map<String, String>> pcConfigSectionStyles = getPcConfigSectionStyles(sectionBeanId);
        return getValueRange(pcConfigSectionStyles);
    }

    /**
     * 将配置文件中的栏目样式合并到已注册栏目的属性中，并缓存样式值对应的模板
     */
    public void repairSectionStyleData() {
        // A fresh cache on each run means templates of styles no longer in the files stop being
        // returned.
        sectionStyleValueTplTempleteMap = new HashMap<String, String>();
        // Shared by every repairCommon call in this run: once sectionId_value has been appended to
        // one reference, the same value is not appended to any other reference of that section,
        // nor again by the mobile pass after the PC pass.
        Map<String, SectionReferenceValueRange> sectionStyleMap = new HashMap<String, SectionReferenceValueRange>();
        // The union of both files' section ids, so a section configured in only one file is still
        // processed.
        Set<String> sectionIdSet = new HashSet<String>();
        //将pc和mobile中的sectionId存入此set中,这样再次循环的时候就会有相应的sectionid
        if(pcSectionStyleConfigMap != null) {
            sectionIdSet.addAll(pcSectionStyleConfigMap.keySet());
        }
        if(mobileSectionStyleConfigMap != null) {
            sectionIdSet.addAll(mobileSectionStyleConfigMap.keySet());
        }

        // Sections the register manager does not return are skipped.
        for (String sectionId : sectionIdSet) {
            BaseSection sectionMgr = sectionRegisterManager.getSection(sectionId);
            if(sectionMgr !=null){
                List<SectionProperty> properties = sectionMgr.getProperties();
                if(properties != null && !properties.isEmpty()){

                    for (SectionProperty property : properties) {
                        for(SectionReference refs : property.getReference()){
                            String sectionStyleName = this.getSectionStyleName();
                            String paramName = refs.getName();

                            // Substring test, not equality: with sectionStyleName "sectionStyle",
                            // a reference named "Style" matches as well as one named
                            // "sectionStyle".
                            if(Strings.isNotBlank(sectionStyleName) && sectionStyleName.contains(paramName)){
                                List<SectionReferenceValueRange> valueRange4PcConfig = getValueRange4PcConfig(sectionId);
                                List<SectionReferenceValueRange> valueRange4MobileConfig = getValueRange4MobileConfig(sectionId);

                                // PC runs before mobile, so for a value set to autoAppend in both
                                // files the PC entry is the one appended.
                                repairCommon(sectionStyleMap, sectionId, refs, valueRange4PcConfig, "pc");
                                repairCommon(sectionStyleMap, sectionId, refs, valueRange4MobileConfig,"mobile");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing for an empty config list. Otherwise rebuilds the reference's value ranges as
     * its existing ones followed by each auto-append config entry whose sectionId_value key is not
     * yet claimed in sectionStyleMap, then records every config entry's template under a key that
     * also carries spaceType.
     */
    private void repairCommon(Map<String, SectionReferenceValueRange> sectionStyleMap, String sectionId,
            SectionReference refs, List<SectionReferenceValueRange> valueRangeListConfig,String spaceType) {
        if(valueRangeListConfig != null && valueRangeListConfig.size() > 0){
            List<SectionReferenceValueRange> valueRangeList = new ArrayList<SectionReferenceValueRange>();
            SectionReferenceValueRange[] valueRanges = refs.getValueRanges();
            //将老value放入valueRangeList
            for(int j=0;j<valueRanges.length;j++) {
                SectionReferenceValueRange oldValueRange = valueRanges[j];
                valueRangeList.add(oldValueRange);
            }
            for (SectionReferenceValueRange config : valueRangeListConfig) {
                // Example: section news with value 2 gives key news_2, the same for the PC and
                // mobile passes.
                String key = sectionId+"_"+config.getValue();
                if(config.isAutoAppend() && !sectionStyleMap.containsKey(key)){//自动写入缓存map，和value对应的newValue
                    valueRangeList.add(config);
                    sectionStyleMap.put(key, config);
                }
            }
            SectionReferenceValueRange[] allValueRanges = new SectionReferenceValueRange[valueRangeList.size()];
            valueRangeList.toArray(allValueRanges);
            refs.setValueRanges(allValueRanges);

            // Templates are cached for every entry, auto-append or not; a later entry with the
            // same value and spaceType overwrites the earlier one.
            for (SectionReferenceValueRange crr : valueRangeListConfig) {
                String crrKey = sectionId+"_"+crr.getValue()+"_"+spaceType;
                sectionStyleValueTplTempleteMap.put(crrKey, crr.getTplTemplete());
            }
        }
    }
    @Override
    public void init() throws Exception {
        File pcConfigFile = new File(SystemEnvironment.getApplicationFolder() + pcSectionStyleConfig);
        File mobileConfigFile = new File(SystemEnvironment.getApplicationFolder() + mobileSectionStyleConfig);
        // Guarded on the PC map only: both maps are loaded together, and a repeated init reuses
        // them and just reruns the merge.
        if(pcSectionStyleConfigMap == null){
            pcSectionStyleConfigMap = getStylesFromConfigFile(pcConfigFile);
            mobileSectionStyleConfigMap = getStylesFromConfigFile(mobileConfigFile);
        }
        repairSectionStyleData();
    }

    /**
     * A missing file yields an empty map rather than an error. A repeated sectionBeanId replaces
     * the earlier list, and a child element absent from a sectionStyle leaves a null value in its
     * map.
     */
    private Map<String, List<Map<String, String>>> getStylesFromConfigFile(File file) throws Exception {
        Map<String, List<Map<String, String>>> sectionBeanIdMap = new HashMap<String, List<Map<String, String>>>();
        if(!file.exists()){
            return sectionBeanIdMap;
        }
        //解析xml，不加载外部实体
        SAXReader reader = new SAXReader();
        // Turning off external entities and external DTD loading keeps the parser from reading
        // other files or URLs named in the document.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        InputStream ifile = new FileInputStream(file);
        Document document;
        try {
            // Decoded as UTF-8; the finally block closes the file stream even when parsing throws.
            InputStreamReader isr = new InputStreamReader(ifile,"UTF-8");
            document = reader.read(isr);
        } finally {
            ifile.close();
        }
        Element rootElement = document.getRootElement();
        List<Element> sectionList = rootElement.elements("section");
        if(sectionList != null && sectionList.size() > 0){
            for (Element sectionElement : sectionList) {
                String sectionBeanId = sectionElement.elementTextTrim("sectionBeanId");
                List<Element> sectionStylesList = sectionElement.elements("sectionStyle");
                List<Map<String,String>> mapList = new ArrayList<Map<String,String>>();
                for (Element styleElement : sectionStylesList) {
                    Map<String,String> map =new HashMap<String,String>();
                    String i18nname = styleElement.elementTextTrim("i18nname");
                    map.put("i18nname", i18nname);
                    String value = styleElement.elementTextTrim("value");
                    map.put("value", value);
                    String tpltemplete = styleElement.elementTextTrim("tpltemplete");
                    map.put("tpltemplete", tpltemplete);
                    String autoAppend = styleElement.elementTextTrim("autoAppend");
                    map.put("autoAppend", autoAppend);
                    mapList.add(map);
                }
                sectionBeanIdMap.put(sectionBeanId, mapList);
            }
        }
        return sectionBeanIdMap;
    }

    /**
     * Needs the map loaded by init or checkLoadData first; an unknown id returns null.
     */
    public List<Map<String, String>> getPcConfigSectionStyles(String sectionBeanId) {
        return pcSectionStyleConfigMap.get(sectionBeanId);
    }

    public List<Map<String, String>> getMobileConfigSectionStyles(String sectionBeanId)  {
        return mobileSectionStyleConfigMap.get(sectionBeanId);
    }
    /**
     * Reloads both maps whenever the one passed in is null, so a call for either list also
     * refreshes the other.
     */
    private void checkLoadData(Map<String,List<Map<String, String>>> mapList) throws Exception {
        if(mapList == null){
            File pcConfigFile = new File(SystemEnvironment.getApplicationFolder() + pcSectionStyleConfig);
            File mobileConfigFile = new File(SystemEnvironment.getApplicationFolder() + mobileSectionStyleConfig);
            pcSectionStyleConfigMap = getStylesFromConfigFile(pcConfigFile);
            mobileSectionStyleConfigMap = getStylesFromConfigFile(mobileConfigFile);
        }
    }

    @Override
    public List<String> getPcConfigSectionTemplete() throws Exception {
        checkLoadData(pcSectionStyleConfigMap);
        return getConfigSectionTemplete(pcSectionStyleConfigMap);
    }

    /**
     * Collects distinct non-blank templates across all sections; the order follows the HashMap's
     * key order, which is unspecified.
     */
    private List<String> getConfigSectionTemplete(Map<String, List<Map<String, String>>> mapList) {
        List<String> templeteList = new ArrayList<String>();

        Set<String> keyList = mapList.keySet();

        for (String key : keyList) {
            List<Map<String, String>> list = mapList.get(key);
            for (Map<String, String> propertymap : list) {
                String tpltemplete = propertymap.get("tpltemplete");
                if(Strings.isNotBlank(tpltemplete) && !templeteList.contains(tpltemplete)){
                    templeteList.add(tpltemplete);
                }
            }
        }
        return templeteList;
    }

    @Override
    public List<String> getMobileConfigSectionTemplete() throws Exception {
        checkLoadData(mobileSectionStyleConfigMap);
        return getConfigSectionTemplete(mobileSectionStyleConfigMap);
    }

    /**
     * Returns null before the first merge run or when no entry matches; a lookup for section news,
     * value 2 on PC uses key news_2_pc.
     */
    @Override
    public String getTplTempleteBySectionIdAndStyleValue(String sectionId, String stylevalue,String spaceType)
            throws Exception {
        if (sectionStyleValueTplTempleteMap != null) {
            return sectionStyleValueTplTempleteMap.get(sectionId+"_"+stylevalue+"_"+spaceType);
        }
        return null;
    }
}
