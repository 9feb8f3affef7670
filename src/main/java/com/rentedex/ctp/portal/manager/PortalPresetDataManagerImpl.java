/*
 * Loads preset portal data from XML files under the application folder into in-memory lists and
 * id-keyed maps, then answers read-only lookups over them. initData must run first, because every
 * collection field stays null until it does. It reads the pc and mobile mapping files between
 * templates and third-party JS files with dom4j, then walks six config directories and parses each
 * XML file with a Digester rule set for that type. Themes are also filtered by the current product
 * edition. The JS methods choose the pc or mobile data by the fromDevice code "0" or "1".
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.po.TplThirdJsFileObj;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Each preset type is kept twice: the list holds every parsed entry in load order, and the map
 * holds the same entries keyed by id for direct lookup.
 */
public class PortalPresetDataManagerImpl implements PortalPresetDataManager{

	private static Log log = LogFactory.getLog(PortalPresetDataManagerImpl.class);
	
	//PortalTemplate
	private List<PortalTemplate> defaultPortalTemplateList;
	/**
	 * When two preset files share an id, the later one replaces the earlier in the map, but both
	 * stay in the list.
	 */
	private Map<Long, PortalTemplate> defaultPortalTemplateMap;
	//PortalTheme
	private List<PortalTheme> defaultPortalThemeList;
	private Map<Long, PortalTheme> defaultPortalThemeMap;
	//PortalSkin
	private List<PortalSkin> defaultPortalSkinList;
	private Map<Long, PortalSkin> defaultPortalSkinMap;
	//PortalSkinSet
	private List<PortalSkinSet> defaultPortalSkinSetList;
	private Map<Long, PortalSkinSet> defaultPortalSkinSetMap;
	//PortalSkinChoice
	private List<PortalSkinChoice> defaultPortalSkinChoiceList;
	private Map<Long, PortalSkinChoice> defaultPortalSkinChoiceMap;
	//PortalHotspot
	private List<PortalHotspot> defaultPortalHotspotList;
	private Map<Long, PortalHotspot> defaultPortalHotspotMap;
	
	/**
	 * Maps each sectionTpl's tplId to its jsFileName values in file order; getModuleJsByCode reads
	 * it.
	 */
	private Map<String, List<String>> pcTplThirdJsFilesMap;
	/**
	 * Holds every third-party JS file from the pc mapping, with its content already read; a file
	 * that is missing on disk is left out.
	 */
	private List<TplThirdJsFileObj> pcThirdJsFilesList;
	
	/**
	 * Mobile counterpart of pcTplThirdJsFilesMap, filled from mobile.xml.
	 */
	private Map<String, List<String>> mobileTplThirdJsFilesMap;
	/**
	 * Mobile counterpart of pcThirdJsFilesList; getModuleJsContent reads it when fromDevice is
	 * "1".
	 */
	private List<TplThirdJsFileObj> mobileThirdJsFilesList;
	
	/**
	 * Every collection is replaced with a new empty one before loading, so calling this again
	 * rebuilds the data rather than appending to it. A file that fails to parse is logged and
	 * skipped, and the other files still load.
	 */
	@Override
	public void initData() throws BusinessException{
		defaultPortalTemplateList = new ArrayList<PortalTemplate>();
		defaultPortalTemplateMap = new HashMap<Long, PortalTemplate>();
		defaultPortalThemeList = new ArrayList<PortalTheme>();
		defaultPortalThemeMap = new HashMap<Long, PortalTheme>();
		defaultPortalSkinList = new ArrayList<PortalSkin>();
		defaultPortalSkinMap = new HashMap<Long, PortalSkin>();
		defaultPortalSkinSetList = new ArrayList<PortalSkinSet>();
		defaultPortalSkinSetMap = new HashMap<Long, PortalSkinSet>();
		defaultPortalSkinChoiceList = new ArrayList<PortalSkinChoice>();
		defaultPortalSkinChoiceMap = new HashMap<Long, PortalSkinChoice>();
		defaultPortalHotspotList = new ArrayList<PortalHotspot>();
		defaultPortalHotspotMap = new HashMap<Long, PortalHotspot>();
		
		//初始化pc端各种&mobile的所有模板js组件与其第三方js之间的对应关系
		pcTplThirdJsFilesMap = new HashMap<String, List<String>>();
		pcThirdJsFilesList = new ArrayList<TplThirdJsFileObj>();
		mobileTplThirdJsFilesMap = new HashMap<String, List<String>>();
		mobileThirdJsFilesList = new ArrayList<TplThirdJsFileObj>();
		// If pc.xml is missing, the error is logged and the pc map and list stay empty; the mobile
		// file is handled the same way.
		String pcTplThirdJsMappingXmlPath = SystemEnvironment.getApplicationFolder()+ "/portal/config/portal_section_jsfiles/pc.xml";
		initTplThirdJsFilesMap(pcTplThirdJsMappingXmlPath, pcTplThirdJsFilesMap, pcThirdJsFilesList);
		String mobileTplThirdJsMappingXmlPath = SystemEnvironment.getApplicationFolder()+ "/portal/config/portal_section_jsfiles/mobile.xml";
		initTplThirdJsFilesMap(mobileTplThirdJsMappingXmlPath, mobileTplThirdJsFilesMap, mobileThirdJsFilesList);
		
		
		
		// 初始化PortalTemplate数据
		File portalTemplateDir = new File(SystemEnvironment.getApplicationFolder()
				+ "/portal/config/portal_template/");
		// If the directory is missing, the list stays empty and no count is logged. The filter
		// accepts any name ending in "xml", and listFiles gives no fixed order, so the list order
		// can differ between platforms.
		if (portalTemplateDir.exists() && portalTemplateDir.isDirectory()) {
			File[] files = portalTemplateDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith("xml"))
						return true;
					return false;
				}
			});

			for (File file : files) {
				// The parse methods return null when parsing fails, so a null list means that file
				// contributed nothing.
				List<PortalTemplate> list = parsePortalTemplate(file);
				if (list != null) {
					for (PortalTemplate portalTemplate : list) {
						if (portalTemplate != null) {
							defaultPortalTemplateList.add(portalTemplate);
							defaultPortalTemplateMap.put(portalTemplate.getId(), portalTemplate);
						}
					}
				}
			}
			log.info("PortalTemplate预置数据：" + defaultPortalTemplateList.size());
		}

		// 初始化PortalTheme数据
		File portalThemeDir = new File(SystemEnvironment.getApplicationFolder()
				+ "/portal/config/portal_themes/");
		if (portalThemeDir.exists() && portalThemeDir.isDirectory()) {
			File[] files = portalThemeDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith("xml"))
						return true;
					return false;
				}
			});

			for (File file : files) {
				List<PortalTheme> list = parsePortalTheme(file);
				if (list != null) {
					for (PortalTheme portalTheme : list) {
						if (portalTheme != null) {
							// productId is a comma-separated list of edition keys. With productId
							// "1,3" and a current edition key of 3, the token "3" matches and the
							// theme is kept. "1, 3" would not match, because the token " 3" keeps
							// its space. A blank productId keeps the theme for every edition.
							String productIdStr = portalTheme.getProductId();
							if(Strings.isNotBlank(productIdStr)) {
								boolean isAdd = false;
								String[] productIdArr =  productIdStr.split(",");
								if(null != productIdArr) {
									// The key is turned into a String by concatenation so it can
									// be compared with the split tokens using equals.
									String currentProductId = ProductEditionEnum.getCurrentProductEditionEnum().getKey() +"";
									for(String productId : productIdArr) {
										if(currentProductId.equals(productId)) {
											isAdd = true;
											break;
										}
									}
								}
								if(isAdd) {
									defaultPortalThemeList.add(portalTheme);
									defaultPortalThemeMap.put(portalTheme.getId(), portalTheme);
								}
							} else {
								defaultPortalThemeList.add(portalTheme);
								defaultPortalThemeMap.put(portalTheme.getId(), portalTheme);
							}
						}
					}
				}
			}
			log.info("PortalTheme预置数据：" + defaultPortalThemeList.size());
		}

		// 初始化PortalSkin数据
		File portalSkinDir = new File(SystemEnvironment.getApplicationFolder()
				+ "/portal/config/portal_skins/");
		if (portalSkinDir.exists() && portalSkinDir.isDirectory()) {
			File[] files = portalSkinDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith("xml"))
						return true;
					return false;
				}
			});

			for (File file : files) {
				List<PortalSkin> list = parsePortalSkin(file);
				if (list != null) {
					for (PortalSkin portalSkin : list) {
						if (portalSkin != null) {
							defaultPortalSkinList.add(portalSkin);
							defaultPortalSkinMap.put(portalSkin.getId(), portalSkin);
						}
					}
				}
			}
			log.info("PortalSkin预置数据：" + defaultPortalSkinList.size());
		}
		// 初始化PortalSkinSet数据
		File portalSkinSetDir = new File(SystemEnvironment.getApplicationFolder()
				+ "/portal/config/portal_skin_set/");
		if (portalSkinSetDir.exists() && portalSkinSetDir.isDirectory()) {
			File[] files = portalSkinSetDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith("xml"))
						return true;
					return false;
				}
			});

			for (File file : files) {
				List<PortalSkinSet> list = parsePortalSkinSet(file);
				if (list != null) {
					for (PortalSkinSet portalSkinSet : list) {
						if (portalSkinSet != null) {
							defaultPortalSkinSetList.add(portalSkinSet);
							defaultPortalSkinSetMap.put(portalSkinSet.getId(), portalSkinSet);
						}
					}
				}
			}
			log.info("PortalSkinSet预置数据：" + defaultPortalSkinSetList.size());
		}
		// 初始化PortalSkinChoice数据
		File portalSkinChoiceDir = new File(SystemEnvironment.getApplicationFolder()
				+ "/portal/config/portal_skin_choice/");
		if (portalSkinChoiceDir.exists() && portalSkinChoiceDir.isDirectory()) {
			File[] files = portalSkinChoiceDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith("xml"))
						return true;
					return false;
				}
			});

			for (File file : files) {
				List<PortalSkinChoice> list = parsePortalSkinChoice(file);
				if (list != null) {
					for (PortalSkinChoice portalSkinChoice : list) {
						if (portalSkinChoice != null) {
							defaultPortalSkinChoiceList.add(portalSkinChoice);
							defaultPortalSkinChoiceMap.put(portalSkinChoice.getId(), portalSkinChoice);
						}
					}
				}
			}
			log.info("PortalSkinChoice预置数据：" + defaultPortalSkinChoiceList.size());
		}
		// 初始化PortalHotspot数据
		File portalHotspotDir = new File(SystemEnvironment.getApplicationFolder()
				+ "/portal/config/portal_hotspot/");
		if (portalHotspotDir.exists() && portalHotspotDir.isDirectory()) {
			File[] files = portalHotspotDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith("xml"))
						return true;
					return false;
				}
			});

			for (File file : files) {
				List<PortalHotspot> list = parsePortalHotspot(file);
				if (list != null) {
					for (PortalHotspot portalHotspot : list) {
						if (portalHotspot != null) {
							defaultPortalHotspotList.add(portalHotspot);
							defaultPortalHotspotMap.put(portalHotspot.getId(), portalHotspot);
						}
					}
				}
			}
			log.info("PortalHotspot预置数据：" + defaultPortalHotspotList.size());
		}
	}
	
	/**
	 * The map parameter receives the pc or the mobile map, depending on the caller. Any Throwable
	 * is caught and logged, so entries added before a failure remain and the rest of the file is
	 * skipped.
	 */
	private void initTplThirdJsFilesMap(String xmlCfgPath,
			Map<String, List<String>> pcTplThirdJsFilesMap,
			List<TplThirdJsFileObj> thirdJsFilesList){
		try {
			File xmlCfgFile = new File(xmlCfgPath);
			if (!xmlCfgFile.exists()) {
				log.error("xml配置文件不存在："+ xmlCfgPath);
				return ;
			}
			
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The stream is closed in the finally block even when reading fails; the
			// InputStreamReader decodes the file as UTF-8.
			InputStream ifile = new FileInputStream(xmlCfgFile);
			Document document;
			try {
				InputStreamReader isr = new InputStreamReader(ifile, "UTF-8");
				document = reader.read(isr);
			} finally {
				IOUtils.closeQuietly(ifile);
			}
			Element root = document.getRootElement();
			// The XPath is absolute, so the root element must be sectionTpls-thirdJsFiles-mapping;
			// any other root selects nothing, and the map stays empty.
			List<Element> sectionTplElements = root.selectNodes("/sectionTpls-thirdJsFiles-mapping/sectionTpls/sectionTpl");
			for(Element sectionTplElement : sectionTplElements){
				// dom4j's element(name) returns null when the child is absent, so a sectionTpl
				// without tplId or thirdJsFileNames throws. The outer catch then stops the rest of
				// the file from loading.
				String tplId = sectionTplElement.element("tplId").getTextTrim();
				Element thirdJsFileNamesElement = sectionTplElement.element("thirdJsFileNames");
				List<Element> jsFileNameElements = thirdJsFileNamesElement.elements("jsFileName");
				List<String> jsFileNameList = new ArrayList<String>();
				for(Element jsFileNameElement : jsFileNameElements){
					String jsFileName = jsFileNameElement.getTextTrim();
					jsFileNameList.add(jsFileName);
				}
				// A repeated tplId replaces the earlier entry's file list.
				pcTplThirdJsFilesMap.put(tplId, jsFileNameList);
			}
			
			List<Element> thirdJsFileElements = root.selectNodes("/sectionTpls-thirdJsFiles-mapping/thirdJsFiles/thirdJsFile");
			for(Element thirdJsFileElement : thirdJsFileElements){
				String jsFileName = thirdJsFileElement.element("jsFileName").getTextTrim();
				String jsFilePath = thirdJsFileElement.element("jsFilePath").getTextTrim();
				String jsFileDescription = thirdJsFileElement.element("jsFileDescript").getTextTrim();
				// jsFilePath is appended directly to the application folder, so it has to begin
				// with a separator, for example "/portal/js/x.js".
				String jsFileAbsolutePath = SystemEnvironment.getApplicationFolder()+ jsFilePath;
				File jsFile = new File(jsFileAbsolutePath);
				if(!jsFile.exists()){
					log.error("第3方js文件不存在："+ jsFileAbsolutePath);
					continue;
				}
				
				// The whole file is read into memory here, once, so getModuleJsContent never reads
				// from disk.
				String jsFileContent = FileUtils.readFileToString(jsFile, "utf-8");
				TplThirdJsFileObj jsFileObj = new TplThirdJsFileObj();
				jsFileObj.setJsFileName(jsFileName);
				jsFileObj.setJsFilePath(jsFilePath);
				jsFileObj.setJsFileDescription(jsFileDescription);
				jsFileObj.setJsFileContent(jsFileContent);
				thirdJsFilesList.add(jsFileObj);
			}
		}catch(Throwable e){
			log.error("xml配置文件解析异常", e);
		}
	}

	@Override
	public List<PortalTemplate> getDefaultPortalTemplateList() throws BusinessException {
		return defaultPortalTemplateList;
	}
	@Override
	public List<PortalTheme> getDefaultPortalThemeList() throws BusinessException {
		return defaultPortalThemeList;
	}
	@Override
	public List<PortalTheme> getDefaultPortalThemeList(Integer type, Integer category) throws BusinessException {
		// A new list is returned, so callers can change it without touching the preset data.
		List<PortalTheme> list = new ArrayList<PortalTheme>();
		for (PortalTheme portalTheme : defaultPortalThemeList) {
			if(portalTheme.getType().equals(type)){
				if(category == null){
					list.add(portalTheme);
				}else if(category.equals(portalTheme.getCategory()) || category.intValue()==0){
					list.add(portalTheme);
				}
			}
		}
		return list;
	}
	@Override
	public PortalTheme getDefaultPortalTheme(Long id) throws BusinessException {
		// Returns null for an id that is not a loaded preset theme.
		return defaultPortalThemeMap.get(id);
	}
	@Override
	public List<PortalSkin> getDefaultPortalSkinList() throws BusinessException {
		return defaultPortalSkinList;
	}
	@Override
	public PortalSkin getDefaultPortalSkin(Long id) throws BusinessException {
		return defaultPortalSkinMap.get(id);
	}
	@Override
	public List<PortalSkinSet> getDefaultPortalSkinSetList() throws BusinessException {
		return defaultPortalSkinSetList;
	}
	@Override
	public List<PortalSkinChoice> getDefaultPortalSkinChoiceList() throws BusinessException {
		return defaultPortalSkinChoiceList;
	}
	@Override
	public List<PortalHotspot> getDefaultPortalHotspotList() throws BusinessException {
		return defaultPortalHotspotList;
	}
	@Override
	public List<PortalHotspot> getDefaultPortalHotspotList(Long templateId) throws BusinessException {
		// Collects the hotspots whose templateid equals templateId, in load order; the result is
		// empty when none match. Each loaded hotspot needs a non-null templateid.
		List<PortalHotspot> list = new ArrayList<PortalHotspot>();
		for (PortalHotspot portalHotspot : defaultPortalHotspotList) {
			if(portalHotspot.getTemplateid().equals(templateId)){
				list.add(portalHotspot);
			}
		}
		
		return list;
	}
	@Override
	public List<PortalHotspot> getDefaultPortalHotspotList(
			List<Long> templateIs) throws BusinessException {
		// Uses contains on the given id list for each hotspot, so the cost grows with both sizes;
		// a null list throws.
		List<PortalHotspot> list = new ArrayList<PortalHotspot>();
		for (PortalHotspot portalHotspot : defaultPortalHotspotList) {
			if(templateIs.contains(portalHotspot.getTemplateid())){
				list.add(portalHotspot);
			}
		}
		
		return list;
	}
	@Override
	public PortalHotspot getDefaultPortalHotspot(Long templateId,
			String hotspotkey) throws BusinessException {
		PortalHotspot portalHotspot = null;
		// The loop does not stop at the first match, so when several hotspots share the template
		// and key, the last one in list order is returned. It returns null when none match.
		for (PortalHotspot portalHotspot1 : defaultPortalHotspotList) {
			if(portalHotspot1.getTemplateid().equals(templateId)
					&& portalHotspot1.getHotspotkey().equals(hotspotkey)){
				portalHotspot = portalHotspot1;
			}
		}
		
		return portalHotspot;
	}

	/**
	 * 禁止Digester加载外部实体
	 * @param d
	 */
	private void disableExternalEntities(Digester d) throws Exception {
		// Each parse method calls this before parse; if setFeature throws, the caller's catch logs
		// the error and returns null, just as for a parse error.
		d.setFeature("http://xml.org/sax/features/external-general-entities", false);
		d.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		d.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	/**
	 * 解析PortalTemplate
	 * @param file
	 * @return
	 */
	private List<PortalTemplate> parsePortalTemplate(File file){
		List<PortalTemplate> list = null;
		
		// The pushed ArrayList is the bottom of the Digester stack. Each PortalTemplate element
		// creates a bean, each named child element's text sets the bean property of the same name,
		// and the bean is then added to the list.
		Digester d = new Digester();
		// DTD validation is turned off, so the files are only checked for being well-formed XML.
		d.setValidating(false);
		d.push(new ArrayList<PortalTemplate>());
		d.addSetProperties("PortalTemplates");
		d.addObjectCreate("PortalTemplates/PortalTemplate", PortalTemplate.class);
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/id");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/name");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/path");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/thumbnail");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/preset");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/description");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/sort");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/cdefault");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/layout");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/layoutName");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/styleCode");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/cssPath");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/jsPath");
		d.addBeanPropertySetter("PortalTemplates/PortalTemplate/type");
		// The set-next rule fires when the PortalTemplate element ends, so the bean is added only
		// after all of its properties are set.
		d.addSetNext("PortalTemplates/PortalTemplate", "add");
		try {
			disableExternalEntities(d);
			// Digester.parse returns the root object, which is the list pushed above; it now holds
			// every PortalTemplate element of the file in document order.
			list = (List<PortalTemplate>)d.parse(file);
		} 
		catch (Exception e) {
			log.error("",e);
		}
		return list;
	}
	
	/**
	 * 解析PortalTheme
	 * @param file
	 * @return
	 */
	private List<PortalTheme> parsePortalTheme(File file){
		List<PortalTheme> list = null;
		
		// Same stack scheme as parsePortalTemplate; the productId property set here drives the
		// edition filter in initData.
		Digester d = new Digester();
		d.setValidating(false);
		d.push(new ArrayList<PortalTheme>());
		d.addSetProperties("PortalThemes");
		d.addObjectCreate("PortalThemes/PortalTheme", PortalTheme.class);
		d.addBeanPropertySetter("PortalThemes/PortalTheme/id");
		d.addBeanPropertySetter("PortalThemes/PortalTheme/code");
		d.addBeanPropertySetter("PortalThemes/PortalTheme/name");
		d.addBeanPropertySetter("PortalThemes/PortalTheme/accountId");
		d.addBeanPropertySetter("PortalThemes/PortalTheme/sysinit");
		d.addBeanPropertySetter("PortalThemes/PortalTheme/sort");
		d.addBeanPropertySetter("PortalThemes/PortalTheme/previewImg");
		d.addBeanPropertySetter("PortalThemes/PortalTheme/isdelete");
		d.addBeanPropertySetter("PortalThemes/PortalTheme/type");
		d.addBeanPropertySetter("PortalThemes/PortalTheme/category");
		d.addBeanPropertySetter("PortalThemes/PortalTheme/productId");
		d.addSetNext("PortalThemes/PortalTheme", "add");
		try {
			disableExternalEntities(d);
			list = (List<PortalTheme>)d.parse(file);
		} 
		catch (Exception e) {
			log.error("",e);
		}
		return list;
	}
	
	/**
	 * 解析PortalSkin
	 * @param file
	 * @return
	 */
	private List<PortalSkin> parsePortalSkin(File file){
		List<PortalSkin> list = null;
		
		// Same stack scheme as parsePortalTemplate; skins are stored without any filtering.
		Digester d = new Digester();
		d.setValidating(false);
		d.push(new ArrayList<PortalSkin>());
		d.addSetProperties("PortalSkins");
		d.addObjectCreate("PortalSkins/PortalSkin", PortalSkin.class);
		d.addBeanPropertySetter("PortalSkins/PortalSkin/id");
		d.addBeanPropertySetter("PortalSkins/PortalSkin/code");
		d.addBeanPropertySetter("PortalSkins/PortalSkin/name");
		d.addBeanPropertySetter("PortalSkins/PortalSkin/path");
		d.addBeanPropertySetter("PortalSkins/PortalSkin/stype");
		d.addBeanPropertySetter("PortalSkins/PortalSkin/image");
		d.addBeanPropertySetter("PortalSkins/PortalSkin/sysinit");
		d.addBeanPropertySetter("PortalSkins/PortalSkin/sort");
		d.addBeanPropertySetter("PortalSkins/PortalSkin/isdelete");
		d.addBeanPropertySetter("PortalSkins/PortalSkin/accountId");
	
		d.addSetNext("PortalSkins/PortalSkin", "add");
		try {
			disableExternalEntities(d);
			list = (List<PortalSkin>)d.parse(file);
		} 
		catch (Exception e) {
			log.error("",e);
		}
		return list;
	}
	
	/**
	 * 解析PortalSkinSet
	 * @param file
	 * @return
	 */
	private List<PortalSkinSet> parsePortalSkinSet(File file){
		List<PortalSkinSet> list = null;
		
		// Same stack scheme; the ids loaded here make up the set that isDefaultPortalSkinSet
		// checks.
		Digester d = new Digester();
		d.setValidating(false);
		d.push(new ArrayList<PortalSkinSet>());
		d.addSetProperties("PortalSkinSets");
		d.addObjectCreate("PortalSkinSets/PortalSkinSet", PortalSkinSet.class);
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/id");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/code");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/name");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/msid");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/ssid");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/csid");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/iconid");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/echartStyleid");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/deft");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/sysinit");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/sort");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/imageOrColor");
		d.addBeanPropertySetter("PortalSkinSets/PortalSkinSet/type");
		d.addSetNext("PortalSkinSets/PortalSkinSet", "add");
		try {
			disableExternalEntities(d);
			list = (List<PortalSkinSet>)d.parse(file);
		} 
		catch (Exception e) {
			log.error("",e);
		}
		return list;
	}
	

	/**
	 * 解析PortalSkinChoice
	 * @param file
	 * @return
	 */
	private List<PortalSkinChoice> parsePortalSkinChoice(File file){
		List<PortalSkinChoice> list = null;
		
		// Same stack scheme; the ids loaded here make up the set that isDefaultPortalSkinChoice
		// checks.
		Digester d = new Digester();
		d.setValidating(false);
		d.push(new ArrayList<PortalSkinChoice>());
		d.addSetProperties("PortalSkinChoices");
		d.addObjectCreate("PortalSkinChoices/PortalSkinChoice", PortalSkinChoice.class);
		d.addBeanPropertySetter("PortalSkinChoices/PortalSkinChoice/id");
		d.addBeanPropertySetter("PortalSkinChoices/PortalSkinChoice/templateId");
		d.addBeanPropertySetter("PortalSkinChoices/PortalSkinChoice/entityType");
		d.addBeanPropertySetter("PortalSkinChoices/PortalSkinChoice/entityId");
		d.addBeanPropertySetter("PortalSkinChoices/PortalSkinChoice/currentAccountid");
		d.addBeanPropertySetter("PortalSkinChoices/PortalSkinChoice/skinStyle");

		d.addSetNext("PortalSkinChoices/PortalSkinChoice", "add");
		try {
			disableExternalEntities(d);
			list = (List<PortalSkinChoice>)d.parse(file);
		} 
		catch (Exception e) {
			log.error("",e);
		}
		return list;
	}
	

	/**
	 * 解析PortalHotspot
	 * @param file
	 * @return
	 */
	private List<PortalHotspot> parsePortalHotspot(File file){
		List<PortalHotspot> list = null;
		
		// Same stack scheme; templateid and hotspotkey set here are the fields the hotspot lookups
		// compare.
		Digester d = new Digester();
		d.setValidating(false);
		d.push(new ArrayList<PortalHotspot>());
		d.addSetProperties("PortalHotspots");
		d.addObjectCreate("PortalHotspots/PortalHotspot", PortalHotspot.class);
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/id");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/templateid");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/name");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/hotspotkey");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/hotspotvalue");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/module");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/tiling");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/entityId");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/entityLevel");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/display");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/ext4");
		d.addBeanPropertySetter("PortalHotspots/PortalHotspot/ext10");
		d.addSetNext("PortalHotspots/PortalHotspot", "add");
		try {
			disableExternalEntities(d);
			list = (List<PortalHotspot>)d.parse(file);
		} 
		catch (Exception e) {
			log.error("",e);
		}
		return list;
	}

	/**
	 * The tplCodeArr entries are compared with jsFileName, not tplId. Matching files are appended
	 * in the order of the device's list, not the array, and each content is preceded by a newline.
	 * A null array appends every file. Any fromDevice other than "0" or "1" gives an empty string,
	 * and a null fromDevice throws.
	 */
	@Override
	public String getModuleJsContent(String[] tplCodeArr, String fromDevice)
			throws BusinessException {
		
		StringBuilder allJsContent = new StringBuilder("");
		
		if(null != tplCodeArr) {
			// Copies the array into a list so that contains can be used for the name checks below.
			List<String> allModuleJsFiles = new ArrayList<String>();
			for(String tplCode : tplCodeArr) {
				allModuleJsFiles.add(tplCode);
			}
			// With names {"a.js","b.js"} and a pc list holding a.js, c.js and a.js again, the
			// result is "\n" followed by a.js's content, added once; c.js is skipped because it is
			// not requested.
			List<String> passedJsFiles = new ArrayList<String>();//已经处理过的js文件列表，防止多个模板共享同一个js导致相同的js内容被加载过多次
			if(fromDevice.equals("0")){//pc端
				for(TplThirdJsFileObj tplThirdJsFileObj : pcThirdJsFilesList){
					// Files with blank content are skipped and are not recorded as passed, so a
					// later entry with the same name and non-blank content can still be appended.
					if(Strings.isNotBlank(tplThirdJsFileObj.getJsFileContent()) 
							&& allModuleJsFiles.contains(tplThirdJsFileObj.getJsFileName())
							&& !passedJsFiles.contains(tplThirdJsFileObj.getJsFileName())){
						allJsContent.append("\n");
						allJsContent.append(tplThirdJsFileObj.getJsFileContent());
						passedJsFiles.add(tplThirdJsFileObj.getJsFileName());
					}
				}
			}else if(fromDevice.equals("1")){//mobile端
				for(TplThirdJsFileObj tplThirdJsFileObj : mobileThirdJsFilesList){
					if(Strings.isNotBlank(tplThirdJsFileObj.getJsFileContent()) 
							&& allModuleJsFiles.contains(tplThirdJsFileObj.getJsFileName())
							&& !passedJsFiles.contains(tplThirdJsFileObj.getJsFileName())){
						allJsContent.append("\n");
						allJsContent.append(tplThirdJsFileObj.getJsFileContent());
						passedJsFiles.add(tplThirdJsFileObj.getJsFileName());
					}
				}
			}
		} else {//加载所有第三方js文件
			// With no names given, only the duplicate-name check and the blank-content check
			// filter the files.
			List<String> passedJsFiles = new ArrayList<String>();//已经处理过的js文件列表，防止多个模板共享同一个js导致相同的js内容被加载过多次
			if(fromDevice.equals("0")){//pc端
				for(TplThirdJsFileObj tplThirdJsFileObj : pcThirdJsFilesList){
					if(Strings.isNotBlank(tplThirdJsFileObj.getJsFileContent()) 
							&& !passedJsFiles.contains(tplThirdJsFileObj.getJsFileName())){
						allJsContent.append("\n");
						allJsContent.append(tplThirdJsFileObj.getJsFileContent());
						passedJsFiles.add(tplThirdJsFileObj.getJsFileName());
					}
				}
			}else if(fromDevice.equals("1")){//mobile端
				for(TplThirdJsFileObj tplThirdJsFileObj : mobileThirdJsFilesList){
					if(Strings.isNotBlank(tplThirdJsFileObj.getJsFileContent()) 
							&& !passedJsFiles.contains(tplThirdJsFileObj.getJsFileName())){
						allJsContent.append("\n");
						allJsContent.append(tplThirdJsFileObj.getJsFileContent());
						passedJsFiles.add(tplThirdJsFileObj.getJsFileName());
					}
				}
			}
		}
		return allJsContent.toString();
	}

	@Override
	public List<String> getModuleJsByCode(String tplCode, String fromDevice) {
		if(fromDevice.equals("0")){//pc端
			List<String> jsFiles = pcTplThirdJsFilesMap.get(tplCode);
			if(null != jsFiles && !jsFiles.isEmpty()) {
				return jsFiles;
			}
		} else if(fromDevice.equals("1")){//mobile端
			List<String> jsFiles = mobileTplThirdJsFilesMap.get(tplCode);
			if(null != jsFiles && !jsFiles.isEmpty()) {
				return jsFiles;
			}
		}
		
		return null;
	}

	@Override
	public boolean isDefaultPortalSkinSet(Long skinSetId) {
		// True exactly when skinSetId is a key loaded from the preset skin set files.
		if(null != defaultPortalSkinSetMap.get(skinSetId)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isDefaultPortalSkinChoice(Long skinChoiceId) {
		// True exactly when skinChoiceId is a key loaded from the preset skin choice files.
		if(null != defaultPortalSkinChoiceMap.get(skinChoiceId)) {
			return true;
		}
		return false;
	}
}
