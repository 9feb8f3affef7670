/*
 * Loads portal layout templates, skins, skin sets, page templates and decorations into in-memory
 * lookup maps, and concatenates the JS and CSS of the templates into bundle files under the
 * application folder. initPortal fills the maps from XML definitions, preset data and DAO rows,
 * and the public getters read only from those maps, so they return null or empty values until a
 * load has run. importPortalPackage unpacks an uploaded zip, reads its import.xml and stores
 * layouts, skins, skin sets, elements, decorations and hotspots through DBAgent and the file
 * manager. It then reloads a key in a cluster cache map, whose loader runs initPortal again on the
 * node that loads it. Files stored by id are mirrored into the base folder as
 * /portal/<id><suffix>, and several helpers create or remove these mirrors.
 */
package com.rentedex.ctp.portal.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.loader.AbstractMapDataLoader;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.dao.PortalIconDao;
import com.rentedex.ctp.portal.dao.PortalIconStyleDao;
import com.rentedex.ctp.portal.dao.PortalSetDao;
import com.rentedex.ctp.portal.dao.VPortalEngineDao;
import com.rentedex.ctp.portal.magnettemplete.manager.MagnettempleteManager;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalIcon;
import com.rentedex.ctp.portal.po.PortalIconStyle;
import com.rentedex.ctp.portal.po.PortalLaytplTemplate;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.po.SlideVPortalPO;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.RentedexCompressorUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.ZipUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.springframework.beans.BeanUtils;

/**
 * The class holds its state in many maps shared by every caller. Maps that are only looked up are
 * ConcurrentHashMaps. The three template maps are synchronized LinkedHashMaps, so they keep the
 * load order: preset templates first, then database rows. Nothing here clears most maps before a
 * reload, so a reload overwrites entries key by key and leaves entries whose key has disappeared.
 */
public class VPortalEngineManagerImpl implements VPortalEngineManager {
	private static final Log LOGGER=LogFactory.getLog(VPortalEngineManagerImpl.class);
	/**
	 * Charset that Jsoup uses when it parses layout HTML files, both in parseLayoutHtmlFile and in
	 * containLoginButtonElement.
	 */
	private static final String encoding="utf-8";
	/**
	 * This key and the next are the only keys the sync cache loader acts on. Reloading this key
	 * makes the loading node rebuild everything through initPortal, and reloading the next one
	 * regenerates the icon CSS in cluster mode.
	 */
	private static final String SYN_INSTRCT_IMPORT="importVPortal";
	private static final String SYN_INSTRCT_ICON_CHANGE="iconChange";
	/**
	 * Maps a page template id to three strings that parseLayoutHtmlFile builds. Index 0 is the
	 * outer HTML of the #wrapper element, index 1 is the JSON-like array of element ids and
	 * data-tpl codes, and index 2 is the joined element snippets plus the section main frame. The
	 * three getters near the end pick these indexes.
	 */
	private Map<Long,String[]> portalLayoutContentMap=new ConcurrentHashMap<Long,String[]>();
	/**
	 * Maps an element code to its raw HTML snippet, from layout templates with stype 0. The mobile
	 * map on the next line holds the stype 2 snippets. parseLayoutHtmlFile reads these maps by
	 * data-tpl code.
	 */
	private Map<String,String> portalElementsContentMap_PC=new ConcurrentHashMap<String,String>();
	private Map<String,String> portalElementsContentMap_Mobile=new ConcurrentHashMap<String,String>();
	/**
	 * Maps an element code to its template object, filled from stype 0 (PC) and stype 2 (mobile)
	 * entries. parseLayoutHtmlFile uses these maps to find an element's JS and CSS. The element
	 * import uses them to skip codes whose sysinit is 1.
	 */
	private Map<String,PortalLaytplTemplate> portalLaytplTemplateMap_PC=new ConcurrentHashMap<String,PortalLaytplTemplate>();
	private Map<String,PortalLaytplTemplate> portalLaytplTemplateMap_Mobile=new ConcurrentHashMap<String,PortalLaytplTemplate>();
	/**
	 * These four maps are used as sets, with each style code as both key and value. The
	 * _SystemInit variants only receive templates whose preset is 1. importPageLayout checks the
	 * plain PC and mobile maps to decide whether an imported style code collides and must be
	 * replaced.
	 */
	private Map<String,String> portalLayoutStyleCodeMap_PC=new ConcurrentHashMap<String,String>();
	private Map<String,String> portalLayoutStyleCodeMap_PC_SystemInit=new ConcurrentHashMap<String,String>();
	private Map<String,String> portalLayoutStyleCodeMap_Mobile=new ConcurrentHashMap<String,String>();
	private Map<String,String> portalLayoutStyleCodeMap_Mobile_SystemInit=new ConcurrentHashMap<String,String>();
	/**
	 * Maps a section template code to its HTML, for stype 1 in the PC map and for other stypes in
	 * the mobile map. The customize helpers treat a code found here as already bundled and do not
	 * read its files again.
	 */
	private Map<String,String> sectionElementsContentMap_PC=new ConcurrentHashMap<String,String>();
	private Map<String,String> sectionElementsContentMap_Mobile=new ConcurrentHashMap<String,String>();
	/**
	 * Holds, for each decoration code, either the generated layout.js URL or the raw stored path,
	 * which may be a numeric file id. getDecorationJsPath turns a numeric path into a jsData URL.
	 */
	private Map<String,String> decorationPathMap=new ConcurrentHashMap<String,String>();
	/**
	 * Cache of decoration HTML keyed by code. It is filled only for decorations whose path is a
	 * numeric file id.
	 */
	private Map<String,String> decorationContentMap=new ConcurrentHashMap<String,String>();
	/**
	 * Keyed by template id. Preset templates are added first, so a database row with the same id
	 * replaces the preset object while the entry keeps its original position.
	 */
	private Map<Long,PortalTemplate> allPortalTemplateMap=Collections.synchronizedMap(new LinkedHashMap<Long,PortalTemplate>());
	/**
	 * Keyed by style code, split by template type: type 1 goes to the mobile map and any other
	 * type to the PC map. A later template with the same style code replaces the earlier one.
	 */
	private Map<String,PortalTemplate> allPortalTemplateCodeMap_PC=Collections.synchronizedMap(new LinkedHashMap<String,PortalTemplate>());
	private Map<String,PortalTemplate> allPortalTemplateCodeMap_Mobile=Collections.synchronizedMap(new LinkedHashMap<String,PortalTemplate>());
	private Map<Long,PortalSkinSet> allPortalSkinSetMap=new ConcurrentHashMap<Long,PortalSkinSet>();
	private Map<Long,PortalSkin> allPortalSkinMap=new ConcurrentHashMap<Long,PortalSkin>();
	/**
	 * Skins by code, one map per stype from 0 to 5. Stypes 0 and 3 are page-layout skins, 1 and 4
	 * are section skins, and 2 and 5 are component skins. Imports check these maps for code
	 * collisions.
	 */
	private Map<String,PortalSkin> allPortalSkin0Map=new ConcurrentHashMap<String,PortalSkin>();
	private Map<String,PortalSkin> allPortalSkin1Map=new ConcurrentHashMap<String,PortalSkin>();
	private Map<String,PortalSkin> allPortalSkin2Map=new ConcurrentHashMap<String,PortalSkin>();
	private Map<String,PortalSkin> allPortalSkin3Map=new ConcurrentHashMap<String,PortalSkin>();
	private Map<String,PortalSkin> allPortalSkin4Map=new ConcurrentHashMap<String,PortalSkin>();
	private Map<String,PortalSkin> allPortalSkin5Map=new ConcurrentHashMap<String,PortalSkin>();
	private Map<String,PortalDecoration> allPortalDecorationMap=new ConcurrentHashMap<String,PortalDecoration>();
	private Map<Long,PortalDecoration> allPortalDecorationIdMap=new ConcurrentHashMap<Long,PortalDecoration>();
	/**
	 * Cache of section main frame HTML keyed by "sectionMainFrame" plus an optional suffix.
	 * initPortal clears it so that each full load reads the frame files again.
	 */
	private Map<String,String> sectionMainFrameMap=new ConcurrentHashMap<String,String>();
	/**
	 * Created in init and never reassigned. Calling reload on one of the two instruction keys
	 * makes the data loader run the matching rebuild.
	 */
	private CacheMap<String,String> vPortalSynInstructCacheMap=null;
	private VPortalEngineDao vPortalEngineDao;
	private FileManager fileManager;
	private HtmlImageGeneratorManager htmlImageGeneratorManager;
	private SpaceManager spaceManager;
	private PortalCacheManager portalCacheManager;
	private OrgManager orgManager;
	private PortalManager portalManager;
	private GlobalConfigManager globalConfigManager;
	private PortalSetDao portalSetDao;
	private PortalPresetDataManager portalPresetDataManager;
	private PortalThemeManager portalThemeManager;
	private PortalDecorationManager decorationManager;
	private PortalSectionFrameManager portalSectionFrameManager;
	private PortalIconStyleDao portalIconStyleDao;
	private PortalIconDao portalIconDao;
	private SlideVPortalManager slideVPortalManager;
	private MagnettempleteManager magnettempleteManager;
	private PortalSectionStyleManager portalSectionStyleManager;
	/**
	 * The four keys of the map that getCustomizeJsAndCssContent returns. initPortal reads the same
	 * keys to append custom section JS and CSS to the bundles.
	 */
	private static final String pcCustomizeJsContentKey="pcCustomizeJsContent";
	private static final String pcCustomizeCssContentKey="pcCustomizeCssContent";
	private static final String mobileCustomizeJsContentKey="mobileCustomizeJsContent";
	private static final String mobileCustomizeCssContentKey="mobileCustomizeCssContent";
	public MagnettempleteManager getMagnettempleteManager() {
		return magnettempleteManager;
	}
	public void setMagnettempleteManager(MagnettempleteManager magnettempleteManager) {
		this.magnettempleteManager=magnettempleteManager;
	}
	public PortalSectionStyleManager getPortalSectionStyleManager() {
		return portalSectionStyleManager;
	}
	public void setPortalSectionStyleManager(PortalSectionStyleManager portalSectionStyleManager) {
		this.portalSectionStyleManager = portalSectionStyleManager;
	}
	/**
	 * Cache access for this manager interface. init uses it to create the instruction map, and
	 * importPortalPackage separately asks CacheFactory whether clustering is enabled.
	 */
	private static final CacheAccessable cacheFactory=CacheFactory.getInstance(VPortalEngineManager.class);
	/**
	 * Must run before any import or icon change, because both call reload on the map created here.
	 * Any Throwable is logged and not rethrown, so startup continues even when the first load
	 * fails and the maps stay empty or partly filled.
	 */
	public void init() {
		try {
			this.vPortalSynInstructCacheMap=cacheFactory.createMap("vPortalSynInstructCacheMap");
			this.vPortalSynInstructCacheMap.setDataLoader(new AbstractMapDataLoader<String,String>(this.vPortalSynInstructCacheMap){
				// Nothing is preloaded. The map serves only as a trigger, and entries are produced
				// on demand through the keyed loader below.
				protected Map<String,String> loadLocal(){
					return new HashMap<String,String>();
				}
				// The keyed loader exists for its side effect. It runs a full rebuild or
				// regenerates the icon CSS in cluster mode, depending on the key, and then returns
				// "" as the cached value. Any other key returns "" and does nothing.
				protected String loadLocal(String key){
					if(key.equals(VPortalEngineManagerImpl.SYN_INSTRCT_IMPORT)){
						VPortalEngineManagerImpl.this.initPortal();
					}else if(key.equals(VPortalEngineManagerImpl.SYN_INSTRCT_ICON_CHANGE)){
						VPortalEngineManagerImpl.this.initPortalIcon("",true);
					}
					return "";
				}
			});
			// The first full load happens here, after the loader is attached, so a reload
			// requested later finds a working loader.
			initPortal();
		}catch(Throwable e) {
			LOGGER.error("V-Portal门户资源加载异常",e);
		}
	}
	/**
	 * A blank styleId regenerates the CSS for every icon style the DAO returns, and a non-blank
	 * one must parse as a long. isClusterLoad is passed through unchanged: false builds new CSS,
	 * true only fetches the CSS file already recorded for the style.
	 */
	public void initPortalIcon(String styleId,boolean isClusterLoad) {
		PortalIconStyle portalIconStyle=null;
		if(Strings.isNotBlank(styleId)) {
			portalIconStyle=this.portalIconStyleDao.getPortalIconStyleById(Long.parseLong(styleId));
			generatePortalIconCssFile(portalIconStyle,isClusterLoad);
		}else {
			List<PortalIconStyle> portalIconStyleList=this.portalIconStyleDao.getAll();
			for(PortalIconStyle portalIconStyleNew:portalIconStyleList) {
				generatePortalIconCssFile(portalIconStyleNew,isClusterLoad);
			}
		}
	}
	/**
	 * Has two modes. In local mode it builds a CSS rule for each icon that has a stored image,
	 * writes the rules to <base>/portal/<newId>.css, registers that file, deletes the previous CSS
	 * mirror and saves the new id on the style. In cluster mode it reuses the style's
	 * modifiedCssId and copies the file from the file manager when the local mirror is missing.
	 * Any error is logged and swallowed.
	 */
	private void generatePortalIconCssFile(PortalIconStyle portalIconStyle,boolean isClusterLoad) {
		try {
			// A fresh id is used for local generation. In cluster mode it is replaced by the id
			// that the generating node saved, so every node reads the same stored file.
			Long fileId=UUIDLong.longUUID();
			if(isClusterLoad)
				fileId=portalIconStyle.getModifiedCssId();
			if(!isClusterLoad) {
				StringBuffer content=new StringBuffer("");
				List<PortalIcon> getPortalIconList=this.portalIconDao.getAll(portalIconStyle.getId().intValue());
				for(PortalIcon portalIcon:getPortalIconList) {
					// The icon url field holds a numeric file id, not a URL. Long.parseLong throws
					// on any other text, and the outer catch then abandons the whole style.
					if(Strings.isNotBlank(portalIcon.getUrl())) {
						String imageUrlId=portalIcon.getUrl();
						Long imagefileId=Long.parseLong(imageUrlId);
						V3XFile imageV3XFile=this.fileManager.getV3XFile(imagefileId);
						// An icon whose file record is gone gets no rule. The rest of the icons
						// are still processed.
						if(null == imageV3XFile)
							continue;
						// This call also copies the stored file to the base-folder mirror when the
						// mirror is missing, so the image can be served through the portal image
						// URL.
						File imageFile=getFileByIdAndCreateDate(imageV3XFile);
						if(null != imageFile && imageFile.isFile() && imageFile.exists()) {
							// Example: an icon with class ".ic-home" and url "55" produces
							// ".ic-home{background-image:url(\".../portalController.do?method=showPortalImage&fileId=55&type=image\");width:
							// inherit; ...}" and then ".ic-home:before{content:\"\"!important;}".
							// The :before rule empties any content that the class's :before would
							// otherwise show.
							String imageUrl="/rentedex/portal/portalController.do?method=showPortalImage&fileId="+portalIcon.getUrl()+"&type=image";
							content.append("\n"+portalIcon.getClassName());
							content.append("{background-image:url(\""+imageUrl+"\");");
							content.append("width: inherit; height: inherit; background-size: 100%; background-position: center; background-repeat: no-repeat; display: inline-block;}\n"+portalIcon.getClassName()+":before{content:\"\"!important;}");
						}
					}
				}
				String portalIconCssContent=content.toString();
				// The file is written and registered only when at least one icon produced a rule.
				if(Strings.isNotBlank(portalIconCssContent)) {
					String portalIconCssFilePath=SystemEnvironment.getBaseFolder()+"/portal/"+fileId+".css";
					File portalIconCssFile=new File(portalIconCssFilePath);
					FileUtils.writeStringToFile(portalIconCssFile,portalIconCssContent,"UTF-8");
					// The CSS is written directly into the base-folder mirror path.
					// saveFileToUpload copies it into the dated upload folder, and because the
					// source and mirror paths are equal it skips the second copy.
					saveFileToUpload(AppContext.getCurrentUser(),new Date(),fileId,"text/css",portalIconCssFile);
				}
			}else {
				// A cluster node rebuilds the local mirror from the shared file store by id when
				// the mirror is missing. This keeps nodes consistent without regenerating the CSS.
				String portalIconCssFilePath=SystemEnvironment.getBaseFolder()+"/portal/"+fileId+ ".css";
				File portalIconCssFile=new File(portalIconCssFilePath);
				if(null == portalIconCssFile || !portalIconCssFile.exists()) {
					File imageFile=this.fileManager.getFile(fileId);
					FileUtils.copyFile(imageFile,portalIconCssFile);
				}
			}
			if(!isClusterLoad) {
				// Before the new id is recorded, the CSS mirror of the previous id is removed from
				// the base folder, so each style keeps at most one generated CSS mirror there. The
				// stored file record of the old id stays.
				if(portalIconStyle.getModifiedCssId()!=null) {
					String portalIconCssFilePath=SystemEnvironment.getBaseFolder()+"/portal/"+portalIconStyle.getModifiedCssId()+".css";
					File portalIconCssFile=new File(portalIconCssFilePath);
					if(portalIconCssFile.isFile() && portalIconCssFile.exists())
						FileUtils.forceDelete(portalIconCssFile);
				}
				// The style is saved and pushed to the portal cache only in local mode. Cluster
				// nodes just read the id that the generating node stored.
				portalIconStyle.setModifiedCssId(fileId);
				this.portalIconStyleDao.save(portalIconStyle);
				this.portalCacheManager.saveOrUpdatePortalIconStyleToCache(portalIconStyle);
			}
		}catch(Throwable e) {
			LOGGER.error("",e);
		}
	}
	/**
	 * Registers mobile element templates (stype 2) that exist as files but not as records. It
	 * scans element_mobile for tpl-*.html files whose code is not already in the given list,
	 * builds records with sysinit 1 and sort numbers starting at 201, saves them in one batch and
	 * appends them to the caller's list. Example: list codes {tpl-a}, files tpl-a.html, tpl-b.html
	 * and tpl-b.css give one record tpl-b with sort 201, cssPath set and jsPath "".
	 */
	private void loadPortalLaytplTemplate(List<PortalLaytplTemplate> allPortalLaytplTemplate) {
		int stype=2;
		Set<String> portalLaytplTemplateSet=new HashSet<String>();
		for(PortalLaytplTemplate portalLaytplTemplate:allPortalLaytplTemplate) {
			if(portalLaytplTemplate.getStype().intValue() == stype)
				portalLaytplTemplateSet.add(portalLaytplTemplate.getCode());
		}
		String sectionTplPath=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element_mobile";
		File sectionTplDirectory=new File(sectionTplPath);
		if(sectionTplDirectory.exists()) {
			File[] files=sectionTplDirectory.listFiles();
			int sort=200;
			int sysinit=1;
			long updateUser=0l;
			Date currentTime=new Date();
			List<PortalLaytplTemplate> sectionTpls=new ArrayList<PortalLaytplTemplate>();
			for(File file:files) {
				String fileName=file.getName();
				if(fileName.startsWith("tpl-") && fileName.endsWith(".html")) {
					String htmlFilePath="";
					String cssFilePath="";
					String jsFilePath="";
					String name="";
					htmlFilePath="/portal/pagelayout/element_mobile/"+fileName;
					// The code is the file name without its last extension, so "tpl-news.html"
					// becomes "tpl-news". The same code names the optional .css and .js files
					// beside it.
					String tplCode=fileName.substring(0,fileName.lastIndexOf("."));
					// Adding the code to the set prevents a second record for the same code.
					// Because of the prefix and suffix filter above, the directory gives at most
					// one html file per code anyway.
					if(!portalLaytplTemplateSet.contains(tplCode)) {
						portalLaytplTemplateSet.add(tplCode);
						name=tplCode;
						sort++;
						String cssFileAbsolutePath=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element_mobile/"+tplCode+".css";
						String jsFileAbsolutePath=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element_mobile/"+tplCode+".js";
						File cssFile=new File(cssFileAbsolutePath);
						if(cssFile.exists())
							cssFilePath="/portal/pagelayout/element_mobile/"+tplCode+".css";
						File jsFile=new File(jsFileAbsolutePath);
						if(jsFile.exists())
							jsFilePath="/portal/pagelayout/element_mobile/"+tplCode+".js";
						PortalLaytplTemplate laytplTemplate=new PortalLaytplTemplate();
						laytplTemplate.setIdIfNew();
						laytplTemplate.setCode(tplCode);
						laytplTemplate.setName(name);
						laytplTemplate.setHtmlPath(htmlFilePath);
						laytplTemplate.setCssPath(cssFilePath);
						laytplTemplate.setJsPath(jsFilePath);
						laytplTemplate.setSort(sort);
						laytplTemplate.setStype(stype);
						laytplTemplate.setSysinit(sysinit);
						laytplTemplate.setUpdateTime(currentTime);
						laytplTemplate.setUpdateUser(updateUser);
						sectionTpls.add(laytplTemplate);
					}
				}
			}
			if(!sectionTpls.isEmpty()) {
				DBAgent.saveAll(sectionTpls);
				allPortalLaytplTemplate.addAll(sectionTpls);
			}
		}
	}
	/**
	 * Rebuilds the portal resources. It loads layout templates and sorts them by stype into four
	 * ordered maps, loads section and element templates, skin sets, skins, page templates and
	 * decorations, and finally writes the section and element bundle files. Steps that depend on
	 * others keep their order: PC elements must be in the maps before page templates are parsed,
	 * because parsing looks up element snippets by code. Any Throwable stops the remaining steps
	 * and is logged.
	 */
	private void initPortal() {
		try {
			this.sectionMainFrameMap.clear();
			// Builders for bundle content: PC sections, mobile elements and mobile sections. PC
			// element JS and CSS is instead collected per page template inside the template loop.
			StringBuffer sectionJsBuilder=new StringBuffer("");
			StringBuffer sectionCssBuilder=new StringBuffer("");
			StringBuffer mobileElementJsBuilder=new StringBuffer("");
			StringBuffer mobileElementCssBuilder=new StringBuffer("");
			StringBuffer mobileSectionJsBuilder=new StringBuffer("");
			StringBuffer mobileSectionCssBuilder=new StringBuffer("");
			LinkedHashMap<String,PortalLaytplTemplate> map0=new LinkedHashMap<String,PortalLaytplTemplate>();
			LinkedHashMap<String,PortalLaytplTemplate> map1=new LinkedHashMap<String,PortalLaytplTemplate>();
			LinkedHashMap<String,PortalLaytplTemplate> map2=new LinkedHashMap<String,PortalLaytplTemplate>();
			LinkedHashMap<String,PortalLaytplTemplate> map3=new LinkedHashMap<String,PortalLaytplTemplate>();
			// The XML definitions go into the maps first. The database loop only adds codes that
			// are not yet present, so an XML entry wins over a database row with the same code and
			// stype.
			List<PortalLaytplTemplate> allPortalLaytplTemplate=initPortalLaytplTemplateFromXml();
			for(PortalLaytplTemplate portalLaytplTemplate:allPortalLaytplTemplate) {
				int sType=portalLaytplTemplate.getStype().intValue();
				// Stypes: 0 is PC page elements, 1 is PC sections, 2 is mobile page elements and 3
				// is mobile sections. Any other value is dropped.
				if(sType == 0) {
					map0.put(portalLaytplTemplate.getCode(),portalLaytplTemplate);
				}else if(sType == 1) {
					map1.put(portalLaytplTemplate.getCode(),portalLaytplTemplate);
				}else if(sType == 2) {
					map2.put(portalLaytplTemplate.getCode(),portalLaytplTemplate);
				}else if(sType == 3) {
					map3.put(portalLaytplTemplate.getCode(),portalLaytplTemplate);
				}
			}
			List<PortalLaytplTemplate> dbPortalLaytplTemplate=this.vPortalEngineDao.getAllPortalLaytplTemplate();
			if(null !=dbPortalLaytplTemplate)
				for(PortalLaytplTemplate portalLaytplTemplate:dbPortalLaytplTemplate){
					int sType=portalLaytplTemplate.getStype().intValue();
					if(sType == 0 && !map0.containsKey(portalLaytplTemplate.getCode())){
						map0.put(portalLaytplTemplate.getCode(),portalLaytplTemplate);
					}else if(sType == 1 && !map1.containsKey(portalLaytplTemplate.getCode())){
						map1.put(portalLaytplTemplate.getCode(),portalLaytplTemplate);
					}else if(sType == 2 && !map2.containsKey(portalLaytplTemplate.getCode())){
						map2.put(portalLaytplTemplate.getCode(),portalLaytplTemplate);
					}else if(sType == 3 && !map3.containsKey(portalLaytplTemplate.getCode())){
						map3.put(portalLaytplTemplate.getCode(),portalLaytplTemplate);
					}
				}
			// PC elements are stored by content and object only. Their JS and CSS go into a page
			// template's element bundle only when that template's layout references them.
			if(null != map0 && !map0.isEmpty()) {
				Set<String> keys=map0.keySet();
				for(String code:keys) {
					PortalLaytplTemplate portalLaytplTemplate=map0.get(code);
					initPortalElementsContent(portalLaytplTemplate);
					this.portalLaytplTemplateMap_PC.put(portalLaytplTemplate.getCode(),portalLaytplTemplate);
				}
			}
			// Each PC section template adds its JS and CSS to the shared section builders, which
			// become sectiontpls.js and sectiontpls.css below.
			if(null != map1 && !map1.isEmpty()) {
				Set<String> keys=map1.keySet();
				for(String code:keys) {
					PortalLaytplTemplate portalLaytplTemplate=map1.get(code);
					initSectionTpl(portalLaytplTemplate,sectionJsBuilder,sectionCssBuilder);
				}
			}
			// Mobile elements differ from PC ones: their JS and CSS are appended to one global
			// mobile element bundle, whatever the layout references.
			if(null != map2 && !map2.isEmpty()) {
				Set<String> keys=map2.keySet();
				for(String code:keys) {
					PortalLaytplTemplate portalLaytplTemplate=map2.get(code);
					initPortalElementsContent(portalLaytplTemplate);
					initPageLayoutElement(portalLaytplTemplate,mobileElementJsBuilder,mobileElementCssBuilder);
					this.portalLaytplTemplateMap_Mobile.put(portalLaytplTemplate.getCode(),portalLaytplTemplate);
				}
			}
			if(null != map3 && !map3.isEmpty()) {
				Set<String> keys=map3.keySet();
				for(String code:keys) {
					PortalLaytplTemplate portalLaytplTemplate=map3.get(code);
					initSectionTpl(portalLaytplTemplate,mobileSectionJsBuilder,mobileSectionCssBuilder);
				}
			}
			// Preset skin sets are added before the configured ones. A later set with the same id
			// replaces the earlier map entry. A purely numeric imageOrColor is a file id, and the
			// lookup mirrors that file into the base folder.
			List<PortalSkinSet> allPortalSkinSetList=new ArrayList<PortalSkinSet>();
			List<PortalSkinSet> defaultPortalSkinSets=this.portalPresetDataManager.getDefaultPortalSkinSetList();
			List<PortalSkinSet> allPortalSkinSets=this.portalManager.getPortalSkinSets("");
			Strings.addAllIgnoreEmpty(allPortalSkinSetList,defaultPortalSkinSets);
			Strings.addAllIgnoreEmpty(allPortalSkinSetList,allPortalSkinSets);
			for(PortalSkinSet portalSkinSet:allPortalSkinSetList) {
				if(Strings.isNotBlank(portalSkinSet.getImageOrColor()) && Strings.isDigits(portalSkinSet.getImageOrColor())) {
					getFileById(Long.parseLong(portalSkinSet.getImageOrColor()),false);
				}
				this.allPortalSkinSetMap.put(portalSkinSet.getId(), portalSkinSet);
			}
			List<PortalSkin> allPortalSkinList=new ArrayList<PortalSkin>();
			List<PortalSkin> defaultPortalSkins=this.portalPresetDataManager.getDefaultPortalSkinList();
			List<PortalSkin> allPortalSkins=this.vPortalEngineDao.getAllPortalSkin();
			Strings.addAllIgnoreEmpty(allPortalSkinList,defaultPortalSkins);
			Strings.addAllIgnoreEmpty(allPortalSkinList,allPortalSkins);
			// For each skin, the CSS path and the image are mirrored into the base folder before
			// the skin is filed under its stype pair. A later skin with the same id or code
			// replaces the earlier one.
			for(PortalSkin portalSkin:allPortalSkinList) {
				copyFileToBase(portalSkin.getPath());
				copyFileToBase(portalSkin.getImage());
				int sType=portalSkin.getStype().intValue();
				if(sType ==0 || sType ==3) {
					initPageLayoutSkin(portalSkin);
				}else if(sType ==1 || sType ==4) {
					initSectionSkin(portalSkin);
				}else if(sType ==2 || sType ==5) {
					initComponentSkin(portalSkin);
				}
				this.allPortalSkinMap.put(portalSkin.getId(),portalSkin);
			}
			// Page templates come from presets first and the DAO second. Each one is parsed into
			// portalLayoutContentMap and registered by style code in the PC or mobile code map.
			List<PortalTemplate> allPortalTemplateList=new ArrayList<PortalTemplate>();
			List<PortalTemplate> defaultPortalTemplates=this.portalPresetDataManager.getDefaultPortalTemplateList();
			List<PortalTemplate> allPortalTemplates=this.vPortalEngineDao.getAllPortalTemplate();
			Strings.addAllIgnoreEmpty(allPortalTemplateList,defaultPortalTemplates);
			Strings.addAllIgnoreEmpty(allPortalTemplateList,allPortalTemplates);
			for(PortalTemplate portalTemplate:allPortalTemplateList) {
				this.allPortalTemplateMap.put(portalTemplate.getId(),portalTemplate);
				if(portalTemplate.getType().intValue() ==1) {
					this.allPortalTemplateCodeMap_Mobile.put(portalTemplate.getStyleCode(),portalTemplate);
					// For mobile templates (type 1), the builders only serve the parse call. The
					// mobile element bundle is written later from the stype 2 loop.
					StringBuffer elementJsBuilder1=new StringBuffer("");
					StringBuffer elementCssBuilder1=new StringBuffer("");
					initPageLayout(portalTemplate,elementJsBuilder1,elementCssBuilder1);
				}else {
					this.allPortalTemplateCodeMap_PC.put(portalTemplate.getStyleCode(),portalTemplate);
					StringBuffer elementJsBuilder=new StringBuffer("");
					StringBuffer elementCssBuilder=new StringBuffer("");
					initPageLayout(portalTemplate,elementJsBuilder,elementCssBuilder);
					// For PC templates, the element bundle is default.js followed by the element
					// JS that this layout references. It is written as elements_<id>_full.js and
					// minified into elements_<id>.js. The matching CSS is written unminified as
					// elements_<id>.css.
					String elementDefaultJs=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element/default.js";
					// Unlike the section defaults below, this file is read without an existence
					// check. If it is missing, the read throws, and the outer catch ends the whole
					// load at this template.
					String elementDefaultJsContent=FileUtils.readFileToString(new File(elementDefaultJs),"utf-8");
					String allElementJsContent=elementDefaultJsContent+"\n\r"+elementJsBuilder.toString();
					String elementJs=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element/elements_"+portalTemplate.getId()+"_full.js";
					FileUtils.writeStringToFile(new File(elementJs),allElementJsContent,"utf-8");
					String minElementJs=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element/elements_"+portalTemplate.getId()+".js";
					LOGGER.info("开始压缩文件:"+minElementJs);
					RentedexCompressorUtils.compressJS(new File(elementJs),new File(minElementJs));
					String elementDefaultCss=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element/default.css";
					String elementDefaultCssContent=FileUtils.readFileToString(new File(elementDefaultCss),"utf-8");
					String allElementCssContent=elementDefaultCssContent+"\n\r"+elementCssBuilder.toString();
					String elementCss=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element/elements_"+portalTemplate.getId()+".css";
					FileUtils.writeStringToFile(new File(elementCss),allElementCssContent.toString(),"utf-8");
				}
			}
			// Decorations are registered by code and by id. For those whose path is a numeric file
			// id, the HTML is also read now and cached by code, so later lookups do not have to
			// reach the file store.
			List<PortalDecoration> allPortalDecoration=this.vPortalEngineDao.getAllPortalDecoration();
			for(PortalDecoration portalDecoration:allPortalDecoration) {
				initPortalDecoration(portalDecoration);
				this.allPortalDecorationMap.put(portalDecoration.getCode(),portalDecoration);
				this.allPortalDecorationIdMap.put(portalDecoration.getId(),portalDecoration);
				String path=portalDecoration.getPath();
				if(Strings.isNotBlank(path) && Strings.isDigits(path)) {
					Long fileId=Long.parseLong(path);
					String decorationHtmlContent=getDecorationHtmlContentFromFile(portalDecoration.getCode(),fileId);
					this.decorationContentMap.put(portalDecoration.getCode(),decorationHtmlContent);
				}
			}
			// The section bundle is the optional default.js, then each section template's JS, then
			// custom section JS. The custom JS comes from templates referenced by configured
			// section templates or magnet templates but not loaded as records. Each part is
			// separated by "\n\r".
			String sectionDefaultJs=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl/default.js";
			File sectionDefaultJsFile=new File(sectionDefaultJs);
			String sectionDefaultJsContent="";
			if(sectionDefaultJsFile.exists())
				sectionDefaultJsContent=FileUtils.readFileToString(sectionDefaultJsFile,"utf-8");
			Map<String,String> customizeMagnetJsAndCssContent=getCustomizeJsAndCssContent();
			String pcJsContent=customizeMagnetJsAndCssContent.get(pcCustomizeJsContentKey);
			String pcCssContent=customizeMagnetJsAndCssContent.get(pcCustomizeCssContentKey);
			String mobileJsConent=customizeMagnetJsAndCssContent.get(mobileCustomizeJsContentKey);
			String mobileCssConent=customizeMagnetJsAndCssContent.get(mobileCustomizeCssContentKey);
			if(Strings.isNotBlank(pcJsContent))
				sectionJsBuilder.append("\n\r").append(pcJsContent);
			String allsectionJsContent=sectionDefaultJsContent+"\n\r"+sectionJsBuilder.toString();
			String sectionJs=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl/sectiontpls.js";
			FileUtils.writeStringToFile(new File(sectionJs),allsectionJsContent,"utf-8");
			String sectionDefaultCss=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl/default.css";
			File sectionDefaultCssFile=new File(sectionDefaultCss);
			String sectionDefaultCssContent="";
			if(sectionDefaultCssFile.exists())
				sectionDefaultCssContent=FileUtils.readFileToString(sectionDefaultCssFile,"utf-8");
			if(Strings.isNotBlank(pcCssContent))
				sectionCssBuilder.append("\n\r").append(pcCssContent);
			String allsectionCssContent=sectionDefaultCssContent+"\n\r"+sectionCssBuilder.toString();
			// The section CSS is written in full as sectiontpls_full.css and then minified into
			// sectiontpls.css. The section JS bundle above is written without minifying.
			String sectionCss=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl/sectiontpls_full.css";
			String minSectionCss=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl/sectiontpls.css";
			FileUtils.writeStringToFile(new File(sectionCss),allsectionCssContent,"utf-8");
			RentedexCompressorUtils.compressCSS(new File(sectionCss),new File(minSectionCss));
			if(Strings.isNotBlank(mobileJsConent))
				mobileSectionJsBuilder.append("\n\r").append(mobileJsConent);
			if(Strings.isNotBlank(mobileCssConent))
				mobileSectionCssBuilder.append("\n\r").append(mobileCssConent);
			// The mobile section bundles follow the PC pattern with the tpl_mobile defaults. The
			// mobile section CSS has no default file and is written as collected, without
			// minifying.
			String mobileSectionDefaultJs=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl_mobile/default.js";
			File mobileSectionDefaultJsFile=new File(mobileSectionDefaultJs);
			String mobileSectionDefaultJsContent="";
			if(mobileSectionDefaultJsFile.exists())
				mobileSectionDefaultJsContent=FileUtils.readFileToString(mobileSectionDefaultJsFile,"utf-8");
			String mobileSectionJs=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl_mobile/sectiontpls_mobile.js";
			String allMobileSectionJsContent=mobileSectionDefaultJsContent+"\n\r"+mobileSectionJsBuilder.toString();
			FileUtils.writeStringToFile(new File(mobileSectionJs),allMobileSectionJsContent.toString(),"utf-8");
			String mobileSectionCss=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl_mobile/sectiontpls_mobile.css";
			FileUtils.writeStringToFile(new File(mobileSectionCss),mobileSectionCssBuilder.toString(),"utf-8");
			// The mobile element bundle files are elements.js and elements.css, shared by every
			// mobile layout. Their default files are read without an existence check, so a missing
			// one throws and ends the load.
			String mobileElementDefaultJs=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element_mobile/default.js";
			String mobileElementDefaultJsContent=FileUtils.readFileToString(new File(mobileElementDefaultJs),"utf-8");
			String allMobileElementJsContent=mobileElementDefaultJsContent+"\n\r"+mobileElementJsBuilder.toString();
			String mobileElementJs=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element_mobile/elements.js";
			FileUtils.writeStringToFile(new File(mobileElementJs),allMobileElementJsContent,"utf-8");
			String mobileElementDefaultCss=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element_mobile/default.css";
			String mobileElementDefaultCssContent=FileUtils.readFileToString(new File(mobileElementDefaultCss),"utf-8");
			String allMobileElementCssContent=mobileElementDefaultCssContent+"\n\r"+mobileElementCssBuilder.toString();
			String mobileElementCss=SystemEnvironment.getApplicationFolder()+"/portal/pagelayout/element_mobile/elements.css";
			FileUtils.writeStringToFile(new File(mobileElementCss),allMobileElementCssContent,"utf-8");
		}catch(Throwable e) {
			LOGGER.error("V-Portal门户资源加载异常",e);
		}
	}
	/**
	 * Resolves a file record to a readable file. It prefers the base-folder mirror
	 * <base>/portal/<id><suffix> and otherwise asks the file manager using the record's create
	 * date, copying the result to the mirror. Example: id 42 with filename "logo.png" checks
	 * <base>/portal/42.png. A filename without a dot makes substring(-1) throw. A null record
	 * returns null.
	 */
	private File getFileByIdAndCreateDate(V3XFile v3xFile) throws BusinessException, IOException {
		File file=null;
		if(null == v3xFile)
			return file;
		Date createDate=v3xFile.getCreateDate();
		Long fileId=v3xFile.getId();
		String fileName=v3xFile.getFilename();
		int suffixIndex=fileName.lastIndexOf(".");
		String suffix=fileName.substring(suffixIndex);
		String fileUrlPath="/portal/"+fileId+suffix;
		String fileAbsolutePath=SystemEnvironment.getBaseFolder()+fileUrlPath;
		file=new File(fileAbsolutePath);
		if(null == file || !file.isFile() || !file.exists()) {
			file=this.fileManager.getFile(fileId,createDate);
			if(null != file && file.isFile() && file.exists() )
				FileUtils.copyFile(file,new File(fileAbsolutePath));
		}
		// When the mirror was missing, this returns the file manager's file, not the copy just
		// made in the base folder.
		return file;
	}
	/**
	 * Collects PC section JS and CSS for template names that have no loaded section record. Each
	 * name gets the "tpl-" prefix; for example "news" becomes "tpl-news", read from
	 * portal/sections/tpl/tpl-news.js and .css. Names whose prefixed code is already a key in
	 * sectionElementsContentMap_PC are skipped, because initSectionTpl has already put their files
	 * in the bundle.
	 */
	private Map<String,String> getCustomizeJsAndCss4Pc(List<String> templeteList)throws Exception{
		HashMap<String,String> map=new HashMap<String,String>(2);
		StringBuilder pcJsBuilder=new StringBuilder("");
		StringBuilder pcCssBuilder=new StringBuilder("");
		if(templeteList !=null && templeteList.size()>0) {
			for(String templete:templeteList) {
				String fileTplTemlleteName="tpl-"+templete;
				if(!this.sectionElementsContentMap_PC.keySet().contains(fileTplTemlleteName)) {
					LOGGER.info("补偿自定义的模板文件:"+fileTplTemlleteName);
					String filePahtJsStr=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl/"+fileTplTemlleteName+".js";
					String filePahtCssStr=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl/"+fileTplTemlleteName+".css";
					File jsfile=new File(filePahtJsStr);
					File cssfile=new File(filePahtCssStr);
					if(jsfile.isFile() && jsfile.exists()) {
						pcJsBuilder.append(FileUtils.readFileToString(jsfile,"utf-8")).append("\n\r");
					}
					if(cssfile.isFile() && cssfile.exists()) {
						pcCssBuilder.append(FileUtils.readFileToString(cssfile,"utf-8")).append("\n\r");
					}
				}
			}
		}
		// Both keys are always present in the result. Their value is "" when the list is null or
		// empty or when no file matched, and callers test with isNotBlank before appending.
		map.put(pcCustomizeJsContentKey,new String(pcJsBuilder));
		map.put(pcCustomizeCssContentKey,new String(pcCssBuilder));
		return map;
	}
	/**
	 * The mobile counterpart of the PC helper above. It checks sectionElementsContentMap_Mobile
	 * and reads from portal/sections/tpl_mobile. A name appearing twice in the list is read twice,
	 * because the skip test only looks at loaded templates.
	 */
	private Map<String,String> getCustomizeJsAndCss4Mobile(List<String> templeteList)throws Exception{
		HashMap<String,String> map=new HashMap<String,String>(2);
		StringBuilder mobileJsBuilder=new StringBuilder("");
		StringBuilder mobileCssBuilder=new StringBuilder("");
		if(templeteList !=null && templeteList.size()>0) {
			for(String templete:templeteList) {
				String fileTplTemlleteName="tpl-"+templete;
				if(!this.sectionElementsContentMap_Mobile.keySet().contains(fileTplTemlleteName)) {
					LOGGER.info("补偿自定义的模板文件:"+fileTplTemlleteName);
					String filePahtJsStr=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl_mobile/"+fileTplTemlleteName+".js";
					String filePahtCssStr=SystemEnvironment.getApplicationFolder()+"/portal/sections/tpl_mobile/"+fileTplTemlleteName+".css";
					File jsfile=new File(filePahtJsStr);
					File cssfile=new File(filePahtCssStr);
					if(jsfile.isFile() && jsfile.exists()) {
						mobileJsBuilder.append(FileUtils.readFileToString(jsfile,"utf-8")).append("\n\r");
					}
					if(cssfile.isFile() && cssfile.exists()) {
						mobileCssBuilder.append(FileUtils.readFileToString(cssfile,"utf-8")).append("\n\r");
					}
				}
			}
		}
		map.put(mobileCustomizeJsContentKey,new String(mobileJsBuilder));
		map.put(mobileCustomizeCssContentKey,new String(mobileCssBuilder));
		return map;
	}
	/**
	 * Joins the section templates listed in configuration with the magnet template names, per
	 * platform, and returns the four customize keys. addAll throws on a null list, so both
	 * managers must return non-null lists. A failure here propagates to initPortal's outer catch.
	 */
	private Map<String,String> getCustomizeJsAndCssContent() throws Exception {
		Map<String,String> map=new HashMap<String,String>(4);
		List<String> pcTempleteList=new ArrayList<String>();
		List<String> mobileTempleteList=new ArrayList<String>();
		List<String> pcConfigSectionTemplete=this.portalSectionStyleManager.getPcConfigSectionTemplete();
		List<String> mobileConfigSectionTemplete=this.portalSectionStyleManager.getMobileConfigSectionTemplete();
		List<String> pcMagnetTempleteList=this.magnettempleteManager.getPcMagnetTempleteList();
		List<String> mobileMagnetTempleteList=this.magnettempleteManager.getMobileMagnetTempleteList();
		pcTempleteList.addAll(pcConfigSectionTemplete);
		pcTempleteList.addAll(pcMagnetTempleteList);
		mobileTempleteList.addAll(mobileConfigSectionTemplete);
		mobileTempleteList.addAll(mobileMagnetTempleteList);
		Map<String,String> customizeJsAndCss4Pc=getCustomizeJsAndCss4Pc(pcTempleteList);
		Map<String,String> customizeJsAndCss4Mobile=getCustomizeJsAndCss4Mobile(mobileTempleteList);
		map.put(pcCustomizeJsContentKey,customizeJsAndCss4Pc.get(pcCustomizeJsContentKey));
		map.put(pcCustomizeCssContentKey,customizeJsAndCss4Pc.get(pcCustomizeCssContentKey));
		map.put(mobileCustomizeJsContentKey,customizeJsAndCss4Mobile.get(mobileCustomizeJsContentKey));
		map.put(mobileCustomizeCssContentKey,customizeJsAndCss4Mobile.get(mobileCustomizeCssContentKey));
		return map;
	}
	
	/**
	 * Reads the four XML files in a fixed order and tags each entry with the stype of its file:
	 * elements 0, sections 1, mobile elements 2, mobile sections 3. A file that cannot be read
	 * contributes nothing and the others still load.
	 */
	private List<PortalLaytplTemplate> initPortalLaytplTemplateFromXml(){
		String path0=SystemEnvironment.getApplicationFolder()+"/portal/config/portal_laytpl_template/elements.xml";
		String path1=SystemEnvironment.getApplicationFolder()+"/portal/config/portal_laytpl_template/sections.xml";
		String path2=SystemEnvironment.getApplicationFolder()+"/portal/config/portal_laytpl_template/elements_mobile.xml";
		String path3=SystemEnvironment.getApplicationFolder()+"/portal/config/portal_laytpl_template/sections_mobile.xml";
		List<PortalLaytplTemplate> list0=initPortalLaytplTemplate(path0,0);
		List<PortalLaytplTemplate> list1=initPortalLaytplTemplate(path1,1);
		List<PortalLaytplTemplate> list2=initPortalLaytplTemplate(path2,2);
		List<PortalLaytplTemplate> list3=initPortalLaytplTemplate(path3,3);
		List<PortalLaytplTemplate> allList=new ArrayList<PortalLaytplTemplate>();
		allList.addAll(list0);
		allList.addAll(list1);
		allList.addAll(list2);
		allList.addAll(list3);
		return allList;
	}
	/**
	 * Each <laytpl> child of the root becomes a template with sort 0 and sysinit 1. The id text
	 * must parse as a long. Errors are logged and not rethrown, so the caller receives the entries
	 * built before the failure, or an empty list when the document itself failed to parse.
	 */
	private List<PortalLaytplTemplate>  initPortalLaytplTemplate(String path,int stype){
		List<PortalLaytplTemplate> allList=new ArrayList<PortalLaytplTemplate>();
		try {
			SAXReader reader=new SAXReader();
			InputStream ifile=new FileInputStream(path);
			InputStreamReader isr=new InputStreamReader(ifile,"UTF-8");
			Document document=null;
			try {
				document=reader.read(isr);
			}finally {
				// Closing the reader also closes the FileInputStream wrapped inside it, so the
				// file handle is released even when reading fails.
				isr.close();
			}
			Element rootElement1=document.getRootElement();
			List<Element> laytplElements=rootElement1.elements("laytpl");
			for(Element laytplElement:laytplElements) {
				String id=laytplElement.elementTextTrim("id");
				String code=laytplElement.elementTextTrim("code");
				String name=laytplElement.elementTextTrim("name");
				String htmlPath=laytplElement.elementTextTrim("htmlPath");
				String jsPath=laytplElement.elementTextTrim("jsPath");
				String cssPath=laytplElement.elementTextTrim("cssPath");
				PortalLaytplTemplate portalLaytplTemplate=new PortalLaytplTemplate();
				portalLaytplTemplate.setId(Long.parseLong(id));
				portalLaytplTemplate.setName(name);
				portalLaytplTemplate.setCode(code);
				portalLaytplTemplate.setHtmlPath(htmlPath);
				portalLaytplTemplate.setJsPath(jsPath);
				portalLaytplTemplate.setCssPath(cssPath);
				portalLaytplTemplate.setStype(stype);
				portalLaytplTemplate.setSort(0);
				portalLaytplTemplate.setSysinit(1);
				allList.add(portalLaytplTemplate);
			}
		}catch(Throwable e) {
			LOGGER.error("",e);
		}
		return allList;
	}
	/**
	 * A path containing "decoration" is treated as an application-folder HTML file. Its content is
	 * escaped for JavaScript and written as layout.js in the same folder, and the path map records
	 * the URL. Example: code "d1" writes ' vPortal.decoration["d1"]="...";'. The recorded URL is
	 * built from the code, so it matches the written file only when the HTML lives at
	 * /portal/decoration/layout/<code>/.
	 */
	private void initPortalDecoration(PortalDecoration portalDecoration) throws Exception {
		String htmlPath=portalDecoration.getPath();
		String code=portalDecoration.getCode();
		if(htmlPath.indexOf("decoration")!=-1) {
			String htmlAbsolutePath=SystemEnvironment.getApplicationFolder()+htmlPath;
			File htmlFile=new File(htmlAbsolutePath);
			String sdHtmlContent=FileUtils.readFileToString(htmlFile,"utf-8");
			String dest=Strings.escapeJavascript(sdHtmlContent);
			String decorationJsContent=" vPortal.decoration[\""+code+"\"]=\""+dest+"\";";
			String decorationJsFilePath=htmlFile.getParent()+"/layout.js";
			FileUtils.writeStringToFile(new File(decorationJsFilePath),decorationJsContent,"utf-8");
			String value="/portal/decoration/layout/"+code+"/layout.js";
			this.decorationPathMap.put(code, value);
		}else{
			// Any other path, such as a numeric file id, is stored unchanged. getDecorationJsPath
			// later turns a numeric id into a jsData URL.
			this.decorationPathMap.put(code, htmlPath);
		}
	}
	/**
	 * First mirrors the template's JS, CSS and thumbnail into the base folder; only numeric or
	 * cssData-style paths are copied. The HTML is then resolved from the file store when its path
	 * is numeric, or from the application folder otherwise. If the HTML file exists, the parsed
	 * three-part content is stored by template id and the style code is registered for its
	 * platform. If the file is missing, the template gets no layout content.
	 */
	private void initPageLayout(PortalTemplate portalTemplate,StringBuffer elementJsBuilder,StringBuffer elementCssBuilder)throws Exception {
		portalTemplate.getLayout();
		String htmlPath=portalTemplate.getPath();
		String jsPath=portalTemplate.getJsPath();
		String cssPath=portalTemplate.getCssPath();
		String styleCode=portalTemplate.getStyleCode();
		String thumbnail=portalTemplate.getThumbnail();
		String htmlAbsolutePath=SystemEnvironment.getApplicationFolder()+htmlPath;
		String jsAbsolutePath=SystemEnvironment.getApplicationFolder()+jsPath;
		String cssAbsolutePath=SystemEnvironment.getApplicationFolder()+cssPath;
		copyFileToBase(jsPath);
		copyFileToBase(cssPath);
		copyFileToBase(thumbnail);
		File htmlFile=null;
		if(NumberUtils.isNumber(htmlPath)){
			htmlFile=getFileById(Long.parseLong(htmlPath),false);
		}else{
			htmlFile=new File(htmlAbsolutePath);
		}
		if(null != htmlFile && htmlFile.exists() && htmlFile.isFile()) {
			String[] layoutHtmlArr=parseLayoutHtmlFile(portalTemplate.getType().intValue(),htmlFile,elementJsBuilder,elementCssBuilder);
			if(portalTemplate.getType().intValue() !=1) {
				if(portalTemplate.getPreset().intValue() ==1) 
					this.portalLayoutStyleCodeMap_PC_SystemInit.put(styleCode,styleCode);
				this.portalLayoutStyleCodeMap_PC.put(styleCode,styleCode);
				this.portalLayoutContentMap.put(portalTemplate.getId(),layoutHtmlArr);
			}else {
				if(portalTemplate.getPreset().intValue() ==1) 
					this.portalLayoutStyleCodeMap_Mobile_SystemInit.put(styleCode,styleCode);
				this.portalLayoutStyleCodeMap_Mobile.put(styleCode,styleCode);
				this.portalLayoutContentMap.put(portalTemplate.getId(),layoutHtmlArr);
			}
		}
	}
	
	/**
	 * Files a component skin by code under stype 2 or 5. Any other stype is ignored.
	 */
	private void initComponentSkin(PortalSkin portalSkin) {
		portalSkin.getPath();
		String code=portalSkin.getCode();
		if(portalSkin.getStype().intValue() ==2) {
			this.allPortalSkin2Map.put(code,portalSkin);
		}else if(portalSkin.getStype().intValue() ==5) {
			this.allPortalSkin5Map.put(code,portalSkin);
		}
	}
	
	/**
	 * Files a section skin by code under stype 1 or 4. updateSectionFrameCache calls this too, so
	 * a skin edited elsewhere can be refreshed without a full reload.
	 */
	private void initSectionSkin(PortalSkin portalSkin) {
		portalSkin.getPath();
		String code=portalSkin.getCode();
		if(portalSkin.getStype().intValue() ==1) {
			this.allPortalSkin1Map.put(code,portalSkin);
		}else if(portalSkin.getStype().intValue() ==4) {
			this.allPortalSkin4Map.put(code,portalSkin);
		}
	}
	
	/**
	 * Files a page-layout skin by code under stype 0 or 3. importMainSkin checks both maps to
	 * decide whether an imported code must be renamed.
	 */
	private void initPageLayoutSkin(PortalSkin portalSkin) {
		portalSkin.getPath();
		String code=portalSkin.getCode();
		if(portalSkin.getStype().intValue() ==0) {
			this.allPortalSkin0Map.put(code,portalSkin);
		}else if(portalSkin.getStype().intValue() ==3) {
			this.allPortalSkin3Map.put(code,portalSkin);
		}
	}
	
	/**
	 * Loads a section template's HTML into a content map and appends its JS and CSS to the given
	 * builders, each part preceded by "\n\r". Numeric paths are file ids resolved through the file
	 * store; other paths are relative to the application folder. A null path becomes the text
	 * "null" in the concatenation, which normally names no existing file, so that part is skipped.
	 */
	private void initSectionTpl(PortalLaytplTemplate portalLaytplTemplate,StringBuffer jsBuilder,StringBuffer cssBuilder)throws Exception {
		String htmlPath=portalLaytplTemplate.getHtmlPath();
		String jsPath=portalLaytplTemplate.getJsPath();
		String cssPath=portalLaytplTemplate.getCssPath();
		String code=portalLaytplTemplate.getCode();
		int sType=portalLaytplTemplate.getStype();
		String htmlAbsolutePath=SystemEnvironment.getApplicationFolder()+htmlPath;
		String jsAbsolutePath=SystemEnvironment.getApplicationFolder()+jsPath;
		String cssAbsolutePath=SystemEnvironment.getApplicationFolder()+cssPath;
		File htmlFile=null;
		File jsFile=null;
		File cssFile=null;
		boolean copyHtmlToDirectory=false;
		boolean copyCssToDirectory=false;
		boolean copyJsToDirectory=false;
		if(NumberUtils.isNumber(htmlPath)){
			htmlFile=getFileById(Long.parseLong(htmlPath),false);
			// Only mobile sections (stype 3) stored by file id are also written to
			// portal/sections/tpl_mobile/<code>.<ext>, so the mobile side can load them from a
			// fixed location. Templates with folder paths already live there.
			if(sType == 3){
				copyHtmlToDirectory=true;
			}
		}else{
			htmlFile=new File(htmlAbsolutePath);
		}
		if(NumberUtils.isNumber(jsPath)){
			jsFile=getFileById(Long.parseLong(jsPath),false);
			if(sType == 3){
				copyJsToDirectory=true;
			}
		}else{
			jsFile=new File(jsAbsolutePath);
		}
		if(NumberUtils.isNumber(cssPath)) {
			cssFile=getFileById(Long.parseLong(cssPath),false);
			if(sType == 3){
				copyCssToDirectory=true;
			}
		}else{
			cssFile=new File(cssAbsolutePath);
		}
		if(null != htmlFile && htmlFile.exists() && htmlFile.isFile()) {
			String datatplContent=FileUtils.readFileToString(htmlFile,"utf-8");
			// Stype 1 goes to the PC map and any other stype to the mobile map, so the PC
			// customize helper treats only stype 1 codes as already bundled.
			if(portalLaytplTemplate.getStype().intValue()==1)
				this.sectionElementsContentMap_PC.put(code,datatplContent);
			else
				this.sectionElementsContentMap_Mobile.put(code,datatplContent);
			if(copyHtmlToDirectory){
				String sectionPath=SystemEnvironment.getApplicationFolder()+File.separator+"portal/sections/tpl_mobile/";
				String sectionHtmlPath=sectionPath+portalLaytplTemplate.getCode()+".html";
				File elementHtmlFile=new File(sectionHtmlPath);
				FileUtils.writeStringToFile(elementHtmlFile,datatplContent,"UTF-8");
			}
		}
		if(null != jsFile && jsFile.exists() && jsFile.isFile()) {
			String jsContent=FileUtils.readFileToString(jsFile,"utf-8");
			jsBuilder.append("\n\r").append(jsContent);
			if(copyJsToDirectory){
				String sectionPath=SystemEnvironment.getApplicationFolder()+File.separator+"portal/sections/tpl_mobile/";
				String sectionJsPath=sectionPath+portalLaytplTemplate.getCode()+".js";
				File elementJsFile=new File(sectionJsPath);
				FileUtils.writeStringToFile(elementJsFile,jsContent,"UTF-8");
			}
		}
		if(null != cssFile && cssFile.exists() && cssFile.isFile()) {
			String cssContent=FileUtils.readFileToString(cssFile,"utf-8");
			cssBuilder.append("\n\r").append(cssContent);
			if(copyCssToDirectory){
				String sectionPath=SystemEnvironment.getApplicationFolder()+File.separator+"portal/sections/tpl_mobile/";
				String sectionCssPath=sectionPath+portalLaytplTemplate.getCode()+".css";
				File elementCssFile=new File(sectionCssPath);
				FileUtils.writeStringToFile(elementCssFile,cssContent,"UTF-8");
			}
		}
	}
	
	/**
	 * Reads an element template's HTML into the PC map (stype 0) or the mobile map (stype 2). A
	 * mobileHtmlPath is considered only when the main path is a numeric file id. For stype 2
	 * elements stored by id, the HTML is also written to element_mobile/<code>.html, and the
	 * mobile variant to <code>-mobile.html when it resolved.
	 */
	private void initPortalElementsContent(PortalLaytplTemplate portalLaytplTemplate)throws Exception {
		String htmlPath=portalLaytplTemplate.getHtmlPath();
		String mobileHtmlPath=portalLaytplTemplate.getMobileHtmlPath();
		String code=portalLaytplTemplate.getCode();
		int stype=portalLaytplTemplate.getStype();
		String htmlAbsolutePath=SystemEnvironment.getApplicationFolder()+htmlPath;
		File htmlFile=null;
		File mobileHtmlFile=null;
		boolean copyToDirectory=false;
		if(NumberUtils.isNumber(htmlPath)){
			htmlFile=getFileById(Long.parseLong(htmlPath),false);
			if(Strings.isNotBlank(mobileHtmlPath) && NumberUtils.isNumber(mobileHtmlPath)){
				mobileHtmlFile=getFileById(Long.parseLong(mobileHtmlPath),false);
			}
			if(stype == 2){
				copyToDirectory=true;
			}
		}else{
			htmlFile=new File(htmlAbsolutePath);
		}
		if(null != htmlFile && htmlFile.exists() && htmlFile.isFile()) {
			String datatplContent=FileUtils.readFileToString(htmlFile,"utf-8");
			if(portalLaytplTemplate.getStype().intValue()==0)
				this.portalElementsContentMap_PC.put(code,datatplContent);
			else if(portalLaytplTemplate.getStype().intValue()==2){
				this.portalElementsContentMap_Mobile.put(code,datatplContent);
				if(copyToDirectory){
					String elementPath=SystemEnvironment.getApplicationFolder()+File.separator+"portal/pagelayout/element_mobile/";
					String elementHtmlPath=elementPath+portalLaytplTemplate.getCode()+".html";
					File elementHtmlFile=new File(elementHtmlPath);
					FileUtils.writeStringToFile(elementHtmlFile,datatplContent,"UTF-8");
					if(null != mobileHtmlFile){
						String mobileDatatplContent=FileUtils.readFileToString(mobileHtmlFile,"utf-8");
						String elementMobiletHtmlPath=elementPath+portalLaytplTemplate.getCode()+"-mobile.html";
						File elementMobileHtmlFile=new File(elementMobiletHtmlPath);
						FileUtils.writeStringToFile(elementMobileHtmlFile,mobileDatatplContent,"UTF-8");
					}
				}
			}
		}
	}
	
	/**
	 * Appends an element template's JS and CSS to the builders, each preceded by "\n\r".
	 * parseLayoutHtmlFile calls it for elements referenced by a layout, and initPortal calls it
	 * for every mobile element. For stype 2 elements stored by file id it also writes the files
	 * into element_mobile as <code>.js and <code>.css.
	 */
	private void initPageLayoutElement(PortalLaytplTemplate portalLaytplTemplate,StringBuffer jsBuilder,StringBuffer cssBuilder)throws Exception {
		String jsPath=portalLaytplTemplate.getJsPath();
		String cssPath=portalLaytplTemplate.getCssPath();
		int sType=portalLaytplTemplate.getStype();
		String jsAbsolutePath=SystemEnvironment.getApplicationFolder()+jsPath;
		String cssAbsolutePath=SystemEnvironment.getApplicationFolder()+cssPath;
		File jsFile=null;
		File cssFile=null;
		boolean copyJsToDirectory=false;
		boolean copyCssToDirectory=false;
		if(NumberUtils.isNumber(jsPath)){
			jsFile=getFileById(Long.parseLong(jsPath),false);
			if(sType == 2){
				copyJsToDirectory=true;
			}
		}else{
			jsFile=new File(jsAbsolutePath);
		}
		if(NumberUtils.isNumber(cssPath)) {
			cssFile=getFileById(Long.parseLong(cssPath),false);
			if(sType == 2){
				copyCssToDirectory=true;
			}
		}else{
			cssFile=new File(cssAbsolutePath);
		}
		if(null != jsFile && jsFile.exists() && jsFile.isFile()) {
			String jsContent=FileUtils.readFileToString(jsFile,"utf-8");
			jsBuilder.append("\n\r").append(jsContent);
			if(copyJsToDirectory){
				String elementPath=SystemEnvironment.getApplicationFolder()+File.separator+"portal/pagelayout/element_mobile/";
				String elementJsPath=elementPath+portalLaytplTemplate.getCode()+".js";
				File elementJsFile=new File(elementJsPath);
				FileUtils.writeStringToFile(elementJsFile,jsContent,"UTF-8");
			}
		}
		if(null != cssFile && cssFile.exists() && cssFile.isFile()) {
			String cssContent=FileUtils.readFileToString(cssFile,"utf-8");
			cssBuilder.append("\n\r").append(cssContent);
			if(copyCssToDirectory){
				String elementPath=SystemEnvironment.getApplicationFolder()+File.separator+"portal/pagelayout/element_mobile/";
				String elementJsPath=elementPath+portalLaytplTemplate.getCode()+".css";
				File elementJsFile=new File(elementJsPath);
				FileUtils.writeStringToFile(elementJsFile,cssContent,"UTF-8");
			}
		}
	}
	/**
	 * Returns null for an unknown code or before the first load. The mobile variant on the next
	 * method behaves the same.
	 */
	public PortalLaytplTemplate getPcPortalLaytplTemplateByCode(String code) {
		return this.portalLaytplTemplateMap_PC.get(code);
	}
	public PortalLaytplTemplate getMobilePortalLaytplTemplateByCode(String code) {
		return this.portalLaytplTemplateMap_Mobile.get(code);
	}
	/**
	 * Parses a layout HTML file. The document must contain an element with id "wrapper"; otherwise
	 * Jsoup returns null and outerHtml throws. Every element with class rentedexElement and a
	 * non-blank data-tpl contributes once per trimmed code. The first occurrence supplies the id,
	 * looks up the snippet and template by code in the platform maps (PC unless type is 1), and
	 * appends the element's JS and CSS to the builders.
	 */
	private String[] parseLayoutHtmlFile(int type, File htmlFile, StringBuffer elementJsBuilder,StringBuffer elementCssBuilder) throws Exception {
		org.jsoup.nodes.Document htmlDocument=Jsoup.parse(htmlFile, encoding);
		org.jsoup.nodes.Element wrapper=htmlDocument.getElementById("wrapper");
		String tHtmlContent=wrapper.outerHtml();
		String datatpl="data-tpl";
		String className="rentedexElement";
		String rentedexElementId="id";
		String attributeKey=datatpl;
		String datatplJsArr="[";
		String datatplContents="\n\r";
		Elements rentedexElements=htmlDocument.getElementsByClass(className);
		Set<String> rentedexElementsMap=new HashSet<String>();
		for(org.jsoup.nodes.Element rentedexElement:rentedexElements) {
			String dataTpl=rentedexElement.attr(attributeKey);
			if(Strings.isNotBlank(dataTpl)) {
				dataTpl=dataTpl.trim();
				if(!rentedexElementsMap.contains(dataTpl)) {
					String rentedexElementIdValue=rentedexElement.attr(rentedexElementId);
					// Example: elements (id e1, tpl-a), (id e2, tpl-a) and (id e3, tpl-b) give
					// "[{\"id\":\"e1\",\"tpl\":\"tpl-a\"},{\"id\":\"e3\",\"tpl\":\"tpl-b\"}]"
					// after the trailing comma is cut below. The id and code are inserted as they
					// appear in the HTML.
					datatplJsArr=datatplJsArr+ "{\""+rentedexElementId+"\":\""+rentedexElementIdValue+"\",\"tpl\":\""+dataTpl+"\"},";
					rentedexElementsMap.add(dataTpl);
					String datatplContent="";
					PortalLaytplTemplate portalLaytplTemplate=null;
					if(type !=1) {
						datatplContent=this.portalElementsContentMap_PC.get(dataTpl);
						portalLaytplTemplate=this.portalLaytplTemplateMap_PC.get(dataTpl);
					}else {
						datatplContent=this.portalElementsContentMap_Mobile.get(dataTpl);
						portalLaytplTemplate=this.portalLaytplTemplateMap_Mobile.get(dataTpl);
					}
					// A code with no snippet is logged and left out of the joined contents, but it
					// stays in the id array.
					if(Strings.isNotBlank(datatplContent)) {
						datatplContents=datatplContents+ datatplContent+"\n\r";
					}else {
						LOGGER.warn(dataTpl+"不存在");
					}
					if(null != portalLaytplTemplate)
						initPageLayoutElement(portalLaytplTemplate,elementJsBuilder,elementCssBuilder);
				}
			}
		}
		// Cuts the trailing comma added after the last entry. With no entries the array is written
		// as "[]".
		if(!rentedexElementsMap.isEmpty())
			datatplJsArr=datatplJsArr.substring(0,datatplJsArr.length()-1)+ "]";
		else
			datatplJsArr="[]";
		// The default section main frame, with no suffix, is appended after the element snippets.
		// Every layout's third content string therefore ends with it.
		String sectionMainFrameHtmlContent=getSectionMainFrameHtmlContent("");
		datatplContents=datatplContents+ sectionMainFrameHtmlContent+"\n\r";
		String[] restul={tHtmlContent,datatplJsArr,datatplContents};
		return restul;
	}
	/**
	 * Imports a portal package. It unzips the file into a fresh temp folder, reads import.xml,
	 * requires the root "type" attribute to equal the requested type, and then dispatches on
	 * importType: "theme" creates or updates a theme with its layout, skin set, elements and
	 * hotspots; "sectionSkin" and "decoration" import one resource each. Other values do nothing
	 * after the checks. On success the temp folder is deleted and a reload instruction is
	 * broadcast.
	 */
	public void importPortalPackage(String themeId,File file,String tempRootPath,String importType,String type,String category)throws BusinessException {
		try {
			User user=AppContext.getCurrentUser();
			Date createDate=new Date();
			String importXmlPath=null;
			// Each import unpacks into its own folder, <tempRoot>/vportal/import/<currentMillis>,
			// so the unpacked files of two imports are kept apart. Every later path check uses
			// this folder as its boundary.
			String tempPath=tempRootPath+File.separator+"vportal"+File.separator+"import"+File.separator+System.currentTimeMillis();
			File portalPackageTempDir=new File(tempPath);
			if(!portalPackageTempDir.exists()) {
				portalPackageTempDir.mkdirs();
			}
			ZipUtil.unzip(new CtpLocalFile(file), new CtpLocalFile(portalPackageTempDir));
			importXmlPath=tempPath+ File.separator+"import.xml";
			File importXmlFile=new File(importXmlPath);
			SAXReader reader=new SAXReader();
			// the uploaded package is untrusted: no external entities or DTDs
			reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
			InputStream ifile=new FileInputStream(importXmlFile);
			InputStreamReader isr=new InputStreamReader(ifile,"UTF-8");
			Document document=null;
			try {
				document=reader.read(isr);
			}finally {
				isr.close();
			}
			Element root=document.getRootElement();
			String importXmlType=root.attributeValue("type");
			// A missing type attribute or one that differs from the requested type, for example
			// "1" against "0", stops the import before anything is written.
			if(Strings.isBlank(importXmlType) || !importXmlType.equals(type))
				throw new BusinessException(ResourceUtil.getString("protal.import.info001"));
			Long tid=null;
			Long skinSetId=null;
			// In theme mode the theme name must be non-blank and free of the listed special
			// characters. A new theme, meaning a blank themeId, must have a name unused within its
			// type. An existing theme must not be a system theme (sysinit 1), and its name must be
			// unused by other themes.
			if("theme".equals(importType)) {
				Element themeNameElement=(Element)root.selectSingleNode("/portal/theme/name");
				Element iconElement=(Element)root.selectSingleNode("/portal/theme/icon");
				Element staticResoucePathElement=(Element)root.selectSingleNode("/portal/theme/staticResourcePath");
				// A fresh code is generated on every theme import, so updating an existing theme
				// replaces its code as well.
				String themeCode=UUIDLong.longUUID()+"";
				String themeName=themeNameElement.getTextTrim();
				String staticResoucePath="";
				if(null != staticResoucePathElement)
					staticResoucePath=staticResoucePathElement.getTextTrim();
				if(Strings.isBlank(themeName))
					throw new BusinessException(ResourceUtil.getString("protal.import.info002"));
				// The character class matches backslash ! @ # $ | % ^ & * _ + ? : < > / and the
				// single quote. For example "Blue Sky" passes, while "blue_sky" fails because of
				// the underscore and the message shows the pattern itself.
				String specialChars="[\\\\!@#$|%^&*_+?:<>/\\']";
				Pattern p=Pattern.compile(specialChars);
				Matcher m=p.matcher(themeName);
				if(m.find())
					throw new BusinessException(ResourceUtil.getString("protal.import.info003")+specialChars);
				PortalTheme portalTheme=null;
				if(Strings.isBlank(themeId)) {
					boolean isExistName=this.portalThemeManager.isExistName(type,themeName);
					if(isExistName) {
						throw new BusinessException(ResourceUtil.getString("protal.import.info004"));
					}
				}else {
					portalTheme=this.portalCacheManager.getPortalTheme(Long.valueOf(Long.parseLong(themeId)));
					if(null != portalTheme && portalTheme.getSysinit().intValue() ==1)
						throw new BusinessException(ResourceUtil.getString("protal.import.info023"));
					boolean isExistName=this.portalThemeManager.isExistName(Long.valueOf(Long.parseLong(themeId)),type,themeName);
					if(isExistName) {
						throw new BusinessException(ResourceUtil.getString("protal.import.info004"));
					}
				}
				File staticResouceAbsolutePathDir=null;
				// A declared static resource path must start with the fixed prefix and, once
				// resolved below <temp>/staticResourcePath, must stay inside that folder and
				// exist. A value such as "<prefix>/../../x" resolves outside the folder and is
				// rejected.
				if(Strings.isNotBlank(staticResoucePath)) {
					if(!staticResoucePath.startsWith("/rentedex/")) {
						throw new BusinessException(ResourceUtil.getString("protal.import.info005"));
					}
					String staticResouceAbsolutePath=tempPath+File.separator+"staticResourcePath"+staticResoucePath;
					staticResouceAbsolutePathDir=new File(staticResouceAbsolutePath);
					if(!isInsideFolder(new File(tempPath+File.separator+"staticResourcePath"),staticResouceAbsolutePathDir)) {
						throw new BusinessException(ResourceUtil.getString("protal.import.info005"));
					}
					if(!staticResouceAbsolutePathDir.exists()) {
						throw new BusinessException(ResourceUtil.getString("protal.import.info006"));
					}
				}
				
				if(null != portalTheme) {
					this.portalThemeManager.putThemeMainAtt(portalTheme,null);
				}
				// Order matters: the layout is imported first to get the template id, then the
				// skin set, which reads the theme's existing skin ids when updating, then the page
				// elements. Any exception here ends the import before the theme is saved.
				PortalTemplate portalTemplate=importPageLayout(portalTheme,tempPath,user,createDate,root,type);
				tid=portalTemplate.getId();
				PortalSkinSet skinSet=importPortalSkinSet(portalTheme,tempPath,user,createDate,root,importType,type);
				skinSetId=skinSet.getId();
				importPageLayoutElement(tempPath,user,createDate,root,type);
				// The theme icon element is required. Its file under portal/images must stay
				// inside the temp folder and is stored under a new id as the theme's preview
				// image.
				String preImg=iconElement.getTextTrim();
				checkInsideTemp(tempPath,tempPath+"/portal/images/"+preImg);
				Long fileId=UUIDLong.longUUID();
				String mineType="image/png";
				File uploadFile=new File(tempPath+"/portal/images/"+preImg);
				saveFileToUpload(user,createDate,fileId,mineType,uploadFile);
				boolean update=true;
				if(null == portalTheme) {
					portalTheme=new PortalTheme();
					portalTheme.setIdIfNew();
					update=false;
				}else {
					// When updating, the previous preview image's base-folder mirror is removed
					// before the new preview id is recorded.
					deleteOldFileFromBase(portalTheme.getPreviewImg());
				}
				portalTheme.setCode(themeCode);
				portalTheme.setName(themeName);
				portalTheme.setTid(tid);
				portalTheme.setSkinSetId(skinSetId);
				// The theme's sort is the current maximum sort returned by the theme manager.
				int maxSort=this.portalThemeManager.getMaxSort();
				portalTheme.setSort(maxSort);
				portalTheme.setSysinit(0);
				portalTheme.setType(Integer.parseInt(type));
				portalTheme.setProductId("");
				portalTheme.setIsdelete(0);
				portalTheme.setAccountId(user.getLoginAccount());
				portalTheme.setPreviewImg(fileId+"");
				Integer themeCategory=Strings.isNotBlank(category) ? Integer.valueOf(Integer.parseInt(category)):null;
				portalTheme.setCategory(themeCategory);
				// A group-level skin choice, with entity and account ids 0, links the theme id to
				// the new skin set id. It is handed to the cache manager before the theme record
				// is saved.
				PortalSkinChoice portalSkinChoice=new PortalSkinChoice();
				portalSkinChoice.setIdIfNew();
				portalSkinChoice.setCurrentAccountid(0l);
				portalSkinChoice.setEntityId(0l);
				portalSkinChoice.setEntityType("group");
				portalSkinChoice.setTemplateId(portalTheme.getId());
				portalSkinChoice.setSkinStyle(skinSet.getId()+"");
				portalCacheManager.saveOrUpdatePortalSkinChoiceToCache(portalSkinChoice);
				// Records the static resource path per theme under the item
				// "ImportStaticResource_Path_<themeId>". The value is "" when the package declared
				// none.
				PortalGlobalConfig config=new PortalGlobalConfig();
				config.setNewId();
				config.setItem("ImportStaticResource_Path_"+portalTheme.getId());
				config.setValue(staticResoucePath);
				config.setEntityId(0L);
				config.setAccountId(0L);
				config.setEntityType("group");
				this.globalConfigManager.saveGlobalCofig(config);
				// Static resources are copied into the application folder only when clustering is
				// disabled. The leading prefix segment is stripped, so "<prefix>/themes/blue"
				// lands in <app>/themes/blue, and the target must still resolve inside the
				// application folder.
				if(!CacheFactory.isClusterEnabled()) {
					if(null !=staticResouceAbsolutePathDir && staticResouceAbsolutePathDir.exists()) {
						String staticResoucePathOnServer=SystemEnvironment.getApplicationFolder()+File.separator+staticResoucePath.substring("/rentedex/".length());
						File staticResoucePathOnServerDir=new File(staticResoucePathOnServer);
						if(!isInsideFolder(new File(SystemEnvironment.getApplicationFolder()),staticResoucePathOnServerDir)) {
							throw new BusinessException(ResourceUtil.getString("protal.import.info005"));
						}
						if(!staticResoucePathOnServerDir.exists()) {
							staticResoucePathOnServerDir.mkdirs();
						}
						FileUtils.copyDirectory(staticResouceAbsolutePathDir,staticResoucePathOnServerDir);
					}
				}
				// Hotspots come from /portal/theme/hotspots. A "slideVPortal" entry is saved
				// through the slide manager and skipped here; every other entry becomes a
				// PortalHotspot tied to the theme and the new skin set.
				List<PortalHotspot> hotspotList=new ArrayList<PortalHotspot>();
				Element hotspotsElement=(Element)root.selectSingleNode("/portal/theme/hotspots");
				if(null != hotspotsElement) {
					List<Element> hotspotElements=hotspotsElement.elements("hotspot");
					for(Element hotspotElement:hotspotElements) {
						String key=hotspotElement.elementTextTrim("key");
						String value=hotspotElement.elementTextTrim("value");
						// The slide definition gets new ids and the theme id. Each banner whose
						// image exists as upload/<bannerImageId>.<suffix> in the package is stored
						// under a new file id, and the id in the JSON is replaced before the value
						// is written back.
						if("slideVPortal".equals(key) && Strings.isNotBlank(value)){
							SlideVPortalPO slideVPortalPO=JSONUtil.parseJSONString(value, SlideVPortalPO.class);
							if(null !=slideVPortalPO){
								slideVPortalPO.setAccountId(0L);
								slideVPortalPO.setEntityId(0L);
								slideVPortalPO.setThemeId(portalTheme.getId());
								slideVPortalPO.setId(UUIDLong.longUUID());
								String slideValue=slideVPortalPO.getValue();
								if(Strings.isNotBlank(slideValue)){
									JSONArray objArr=(JSONArray)JSONUtil.parseJSONString(slideValue);
									if(null != objArr && objArr.size()>0){
										for(Object object:objArr){
											JSONObject jsonObject=(JSONObject)object;
											String bannerImageId=jsonObject.getString("bannerImageId");
											if(Strings.isNotBlank(bannerImageId)){
												String hotSpotValueMapKey="bannerImage";
												String newKey0=hotSpotValueMapKey+"_Image_MimeType";
												String imageMimeType=jsonObject.getString(newKey0);
												String newKey1=hotSpotValueMapKey+"_Image_Suffix";
												String imageSuffix=jsonObject.getString(newKey1);
												String newImagePath=tempPath+File.separator+"upload"+File.separator+bannerImageId+"."+imageSuffix;
												File newImageFile=new File(newImagePath);
												if(newImageFile.exists()){
													Long newImageFileId=UUIDLong.longUUID();
													saveFileToUpload(user,createDate,newImageFileId,imageMimeType,newImageFile);
													jsonObject.put("bannerImageId",newImageFileId.toString());
												}
											}
										}
										slideValue=objArr.toJSONString();
									}
									slideVPortalPO.setValue(slideValue);
								}
								this.slideVPortalManager.saveSlideVPortalInner(slideVPortalPO);
							}
							continue;
						}
						PortalHotspot hotspot=new PortalHotspot();
						hotspot.setIdIfNew();
						hotspot.setTemplateid(portalTheme.getId());
						hotspot.setExt10(skinSet.getId()+"");
						hotspot.setHotspotkey(key);
						hotspot.setEntityId(0L);
						hotspot.setExt4("0");
						hotspot.setEntityLevel("Group,Account,Member");
						hotspot.setName("hotspot.name.style."+key);
						hotspot.setModule(1);
						// The hotspot value must be a JSON object. Values that are lists are
						// serialized back to JSON text before the string checks below, and other
						// values are compared through toString.
						Map<String,Object> hotSpotValueMap=(Map<String,Object>)JSONUtil.parseJSONString(value,Map.class);
						Set<String> hotSpotValueMapKeySet=hotSpotValueMap.keySet();
						for(String hotSpotValueMapKey:hotSpotValueMapKeySet){
							String hotSpotValue="";
							Object hotSpotValueObj=hotSpotValueMap.get(hotSpotValueMapKey);
							if(hotSpotValueObj instanceof List){
								hotSpotValue=JSONUtil.toJSONString(hotSpotValueObj);
							}else{
								hotSpotValue=hotSpotValueObj.toString();
							}
							// A numeric cssPath names upload/<id>.css in the package. That file is
							// stored under a new id and the value replaced. The continue skips the
							// image URL handling for this key.
							if("cssPath".equals(hotSpotValueMapKey)){
								if(Strings.isNotBlank(hotSpotValue) && Strings.isDigits(hotSpotValue)){
									String newCssPath=tempPath+File.separator+"upload"+File.separator+hotSpotValue+".css";
									File newCssFile=new File(newCssPath);
									Long newCssFileId=UUIDLong.longUUID();
									saveFileToUpload(user,createDate,newCssFileId,"text/plain",newCssFile);
									hotSpotValueMap.put("cssPath",newCssFileId.toString());
								}
								continue;
							}
							
							// Image values use the showRTE URL. The file id runs up to the first
							// "&", so "...fileId=123&type=image" gives 123, and the package file
							// upload/123.<suffix> is stored under a new id. The value is rewritten
							// to point at the new id only when the package file exists; otherwise
							// the old URL is kept.
							if(hotSpotValue.startsWith("/rentedex/fileUpload.do?method=showRTE&fileId=")){
								String newKey0=hotSpotValueMapKey+"_Image_MimeType";
								String imageMimeType=(String)hotSpotValueMap.get(newKey0);
								String newKey1=hotSpotValueMapKey+"_Image_Suffix";
								String imageSuffix=(String)hotSpotValueMap.get(newKey1);
								String fileIdStr=hotSpotValue.substring("/rentedex/fileUpload.do?method=showRTE&fileId=".length());
								int lastIndex=fileIdStr.indexOf("&");
								if(lastIndex>-1){
									fileIdStr=fileIdStr.substring(0,lastIndex);
								}
								Long imageFileId=Long.valueOf(fileIdStr);
								String newImagePath=tempPath+File.separator+"upload"+File.separator+imageFileId+"."+imageSuffix;
								File newImageFile=new File(newImagePath);
								if(newImageFile.exists()){
									Long newImageFileId=UUIDLong.longUUID();
									saveFileToUpload(user,createDate,newImageFileId,imageMimeType,newImageFile);
									hotSpotValueMap.put(hotSpotValueMapKey,"/rentedex/fileUpload.do?method=showRTE&fileId="+newImageFileId+"&type=image");
								}
							}
						}
						// The "main" hotspot is given the ids created by this import: template,
						// main, section and component skins, icon style, chart style and preview
						// image. Ids that are absent are left out or written as "".
						if("main".equals(key)){
							hotSpotValueMap.put("tid",portalTheme.getTid().toString());
							hotSpotValueMap.put("msid",skinSet.getMsid().toString());
							if(null != skinSet.getSsid())
								hotSpotValueMap.put("ssid",skinSet.getSsid().toString());
							if(null != skinSet.getCsid())
								hotSpotValueMap.put("csid",skinSet.getCsid().toString());
							Long iconId=skinSet.getIconid();
							String iconIdStr="";
							if(null !=iconId)
								iconIdStr=iconId.toString();
							hotSpotValueMap.put("iconid",iconIdStr);
							String echartStyleIdStr="";
							Long echartStyleId=skinSet.getEchartStyleid();
							if(null !=echartStyleId)
								echartStyleIdStr=echartStyleId.toString();
							hotSpotValueMap.put("echartStyleId",echartStyleIdStr);
							hotSpotValueMap.put("preview",portalTheme.getPreviewImg());
						}else if("icon".equals(key)){
							Long iconId=skinSet.getIconid();
							String iconIdStr="";
							if(null !=iconId)
								iconIdStr=iconId.toString();
							hotSpotValueMap.put("iconStyle",iconIdStr);
						}
						String _hotspotvalue=JSONUtil.toJSONString(hotSpotValueMap);
						hotspot.setHotspotvalue(_hotspotvalue);
						hotspotList.add(hotspot);
					}
				}
				// Hotspots are saved before the theme record. The theme is merged when it already
				// existed and saved when new, and after both steps the theme and each hotspot are
				// pushed to the portal cache.
				if(Strings.isNotEmpty(hotspotList)){
					DBAgent.saveAll(hotspotList);
				}
				if(update){
					DBAgent.merge(portalTheme);
				}else{
					DBAgent.save(portalTheme);
				}
				this.portalCacheManager.updatePortalTheme(portalTheme);
				if(Strings.isNotEmpty(hotspotList)){
					for(PortalHotspot portalHotspot:hotspotList){
						portalCacheManager.updateThemeHotspotCache(portalHotspot, true);
					}
				}
			}else if("sectionSkin".equals(importType)){
				// Section-skin import runs without a theme, which selects the standalone branch of
				// importSectionSkinPC. That branch reads /portal/sectionSkin and its hotspots.
				importSectionSkinPC(null,tempPath,user,createDate,root,importType);
			}
			else if("decoration".equals(importType)) {
				importDecorationPC(tempPath,user,createDate,root,importType);
			}
			FileUtils.forceDelete(portalPackageTempDir);
			// Reloading this key runs the loader, so the node rebuilds all resources through
			// initPortal and the imported data appears in the maps.
			this.vPortalSynInstructCacheMap.reload(SYN_INSTRCT_IMPORT);
		}catch(DocumentException e) {
			LOGGER.error("门户资源包导入异常",e);
			throw new BusinessException(ResourceUtil.getString("protal.import.info019"));
		}catch(BusinessException e) {
			LOGGER.error("门户资源包导入异常",e);
			throw new BusinessException(e.getMessage(),e);
		}catch(Throwable e) {
			LOGGER.error("门户资源包导入异常",e);
			throw new BusinessException(ResourceUtil.getString("protal.import.info020"));
		}
	}

	/**
	 * Both paths are canonicalized, which resolves ".." segments and symbolic links. The target
	 * counts as inside when it equals the base or starts with the base plus a separator. For base
	 * /tmp/a, the target /tmp/a/x is inside and /tmp/ab/x is not.
	 */
	private static boolean isInsideFolder(File baseDir,File target) throws IOException {
		String basePath=baseDir.getCanonicalPath();
		String targetPath=target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath+File.separator);
	}

	/**
	 * Rejects the first path that resolves outside the temp folder. A failure while canonicalizing
	 * is reported with the same message, so the import stops either way.
	 */
	private static void checkInsideTemp(String tempPath,String... paths) throws BusinessException {
		try {
			for(String path:paths) {
				if(!isInsideFolder(new File(tempPath),new File(path)))
					throw new BusinessException(ResourceUtil.getString("protal.import.info005"));
			}
		}catch(IOException e) {
			throw new BusinessException(ResourceUtil.getString("protal.import.info005"),e);
		}
	}

	/**
	 * Returns false when no rentedexElement carries a data-tpl starting with "tpl-loginPreBtn".
	 * When such an element exists, the result turns false only if exactly one element has class
	 * loginPreBtnIframe and the element with id loginPreBtnIframeId is not an iframe. If either is
	 * missing, the result stays true.
	 */
	private boolean containLoginButtonElement(File layoutHtmlFile) throws Exception{
		org.jsoup.nodes.Document htmlDocument=Jsoup.parse(layoutHtmlFile, encoding);
		String datatpl="data-tpl";
		String className="rentedexElement";
		String attributeKey=datatpl;
		Elements rentedexElements=htmlDocument.getElementsByClass(className);
		boolean containLoginPreBtn=false;
		for(org.jsoup.nodes.Element rentedexElement:rentedexElements) {
			String dataTpl=rentedexElement.attr(attributeKey);
			if(Strings.isNotBlank(dataTpl)) {
				dataTpl=dataTpl.trim();
				if(dataTpl.startsWith("tpl-loginPreBtn")){
					containLoginPreBtn=true;
				}
			}
		}
		if(containLoginPreBtn){
			Elements loginPreBtnIframeElement=htmlDocument.getElementsByClass("loginPreBtnIframe");
			if(null != loginPreBtnIframeElement && loginPreBtnIframeElement.size()==1){
				org.jsoup.nodes.Element loginPreBtnIframeIdElement=htmlDocument.getElementById("loginPreBtnIframeId");
				if(null != loginPreBtnIframeIdElement){
					String tagName=loginPreBtnIframeIdElement.tagName();
					if("iframe".equals(tagName.toLowerCase())){
						containLoginPreBtn=true;
					}else{
						containLoginPreBtn=false;
					}
				}
			}
		}
		return containLoginPreBtn;
	}
	/**
	 * Builds the skin set for a theme import. The main skin is always imported; the section and
	 * component skins only when type is not "1"; the icon and chart style codes are copied from
	 * the XML. An existing theme's skin set is updated by copying every property onto the database
	 * copy, and otherwise a new set is saved. The code is regenerated each time.
	 */
	private PortalSkinSet importPortalSkinSet(PortalTheme portalTheme,String tempPath, User user, Date createDate,Element root,String importType,String type)throws Exception{
		Long msid=importMainSkin(portalTheme,tempPath,user,createDate,root,type);
		Long ssid=null;
		Long csid=null;
		if(!"1".equals(type)){
			ssid=importSectionSkinPC(portalTheme,tempPath,user,createDate,root,importType);
			csid=importComponentSkinPC(portalTheme,tempPath,user,createDate,root);
		}
		String iconCode=importIconSkin(tempPath,user,createDate,root);
		String echartStyleCode=importEchartStyleSkin(tempPath,user,createDate,root);
		Element portalSkinSetNameElement=(Element)root.selectSingleNode("/portal/theme/skinSet/name");
		Element portalSkinSetIconElement=(Element)root.selectSingleNode("/portal/theme/skinSet/icon");
		String name=portalSkinSetNameElement.getTextTrim();
		// The icon text is used untrimmed, but whitespace alone counts as blank, so the set then
		// gets an empty imageOrColor and no file is stored.
		String icon=portalSkinSetIconElement.getText();
		Long fileId=null;
		if(Strings.isNotBlank(icon)){
			checkInsideTemp(tempPath,tempPath+"/portal/images/"+icon);
			fileId=UUIDLong.longUUID();
			String mineType="image/png";
			File uploadFile=new File(tempPath+"/portal/images/"+icon);
			saveFileToUpload(user,createDate,fileId,mineType,uploadFile);
		}
		PortalSkinSet portalSkinSet=null;
		if(null !=portalTheme){
			Long skinSetId = portalTheme.getSkinSetId();
			portalSkinSet = portalCacheManager.getPortalSetSkinById(skinSetId);
		}
		String code=UUIDLong.longUUID()+"";
		boolean update=true;
		if(null == portalSkinSet){
			portalSkinSet=new PortalSkinSet();
			portalSkinSet.setIdIfNew();
			update=false;
		}else{
			// When updating, the old skin set image mirror is removed before imageOrColor is
			// overwritten with the new id or "".
			deleteOldFileFromBase(portalSkinSet.getImageOrColor());
		}
		portalSkinSet.setName(name);
		portalSkinSet.setCode(code);
		portalSkinSet.setDeft(1);
		portalSkinSet.setCsid(csid);
		// The chart style and icon codes must be numeric when present, since Long.valueOf throws
		// on other text. Blank codes become null ids.
		portalSkinSet.setEchartStyleid(Strings.isNotBlank(echartStyleCode) ? Long.valueOf(echartStyleCode) : null);
		portalSkinSet.setIconid(Strings.isNotBlank(iconCode) ? Long.valueOf(iconCode) : null);
		portalSkinSet.setImageOrColor(fileId==null ? "":fileId + "");
		portalSkinSet.setMsid(msid);
		portalSkinSet.setProductId("");
		portalSkinSet.setSort(1);
		portalSkinSet.setSsid(ssid);
		portalSkinSet.setSysinit(1);
		portalSkinSet.setUpdateTime(new Date());
		portalSkinSet.setUpdateUser(0L);
		portalSkinSet.setType(Integer.parseInt(type));
		if(update){
			// The skin set object is copied onto the row loaded from the database. If no row
			// exists, nothing is written, although the built object is still returned.
			PortalSkinSet skinSetDb = DBAgent.get(PortalSkinSet.class, portalSkinSet.getId());
			if(skinSetDb != null) {
				BeanUtils.copyProperties(portalSkinSet, skinSetDb);
				DBAgent.update(skinSetDb);
			}
		}else{
			DBAgent.save(portalSkinSet);
		}
		return portalSkinSet;
	}
	/**
	 * Returns the trimmed code under skinSet/echartStyle, or "" when the element is absent. A
	 * present element without a code child throws.
	 */
	private String importEchartStyleSkin(String tempPath, User user, Date createDate, Element root) {
		Element componentSkinElement=(Element)root.selectSingleNode("/portal/theme/skinSet/echartStyle");
		if(null != componentSkinElement) {
			return componentSkinElement.element("code").getTextTrim();
		}
		return "";
	}
	/**
	 * Returns the trimmed code under skinSet/iconSkin, or "" when absent. The caller turns a
	 * non-blank value into the skin set's icon id.
	 */
	private String importIconSkin(String tempPath, User user, Date createDate,Element root){
		Element componentSkinElement=(Element)root.selectSingleNode("/portal/theme/skinSet/iconSkin");
		if(null != componentSkinElement) {
			return componentSkinElement.element("code").getTextTrim();
		}
		return "";
	}
	/**
	 * Imports page elements listed in /portal/theme/elements, as stype 0, or stype 2 when type is
	 * "1". Each code's files are looked up first in the standard folder and then under custom/,
	 * and every path must stay inside the temp folder. Codes that match a system element are
	 * skipped. Each element needs HTML, while JS, CSS and the mobile HTML are optional. New
	 * records are batch-saved and existing ones batch-updated; any failure is rethrown with one
	 * fixed message.
	 */
	private void importPageLayoutElement(String tempPath,User user,Date createDate,Element root,String type)throws BusinessException{
		try {
			List<Element> pageLayoutElementTemplateList=root.selectNodes("/portal/theme/elements/element");
			if(null != pageLayoutElementTemplateList && !pageLayoutElementTemplateList.isEmpty()) {
				int stype=0;
				if(Strings.isNotBlank(type) && "1".equals(type)) 
					stype=2;
				List<PortalLaytplTemplate> pageLayoutElementList=new ArrayList<PortalLaytplTemplate>();
				List<PortalLaytplTemplate> updatePageLayoutElementList=new ArrayList<PortalLaytplTemplate>();
				for(Element pageLayoutElement:pageLayoutElementTemplateList){
					String code=pageLayoutElement.element("code").getTextTrim();
					String name=pageLayoutElement.element("name").getTextTrim();
					String tempTplHtmlFilePath=tempPath+File.separator+"portal/pagelayout/element/" +code+".html";
					String tempTplJsFilePath=tempPath+File.separator+"portal/pagelayout/element/" +code+".js";
					String tempTplCssFilePath=tempPath+File.separator+"portal/pagelayout/element/"+code+".css";
					String tempTplHtmlFileCustomPath=tempPath+File.separator+"portal/pagelayout/element/custom/"+code+".html";
					String tempTplJsFileCustomPath=tempPath+File.separator+"portal/pagelayout/element/custom/"+code+".js";
					String tempTplCssFileCustomPath=tempPath+File.separator+"portal/pagelayout/element/custom/"+code+".css";
					String tempTplMobileHtmlFilePath = null;
					String tempTplMobileHtmlFileCustomPath = null;
					// Mobile imports read from element_mobile and also look for an optional
					// <code>-mobile.html variant, which PC imports never have.
					if(stype ==2) {
						tempTplMobileHtmlFilePath=tempPath+File.separator+"portal/pagelayout/element_mobile/"+code+"-mobile.html";
						tempTplHtmlFilePath=tempPath+File.separator+"portal/pagelayout/element_mobile/"+code+".html";
						tempTplJsFilePath=tempPath+File.separator+"portal/pagelayout/element_mobile/" +code+".js";
						tempTplCssFilePath=tempPath+File.separator+"portal/pagelayout/element_mobile/"+code+".css";
						tempTplMobileHtmlFileCustomPath=tempPath+File.separator+"portal/pagelayout/element_mobile/custom/"+code+"-mobile.html";
						tempTplHtmlFileCustomPath=tempPath+File.separator+"portal/pagelayout/element_mobile/custom/"+code+".html";
						tempTplJsFileCustomPath=tempPath+File.separator+"portal/pagelayout/element_mobile/custom/"+code+".js";
						tempTplCssFileCustomPath=tempPath+File.separator+"portal/pagelayout/element_mobile/custom/"+code+".css";
					}
					checkInsideTemp(tempPath,tempTplHtmlFilePath,tempTplJsFilePath,tempTplCssFilePath,tempTplHtmlFileCustomPath,tempTplJsFileCustomPath,tempTplCssFileCustomPath);
					PortalLaytplTemplate portalLaytplTemplate=null;
					File tempTplHtmlFile=new File(tempTplHtmlFilePath);
					File tempTplHtmlCustomFile=new File(tempTplHtmlFileCustomPath);
					// An existing element whose sysinit is 1 is left untouched and none of its
					// files are uploaded. Other existing elements are updated in place.
					if(stype ==2) {
						portalLaytplTemplate=this.portalLaytplTemplateMap_Mobile.get(code);
						if(null !=portalLaytplTemplate && portalLaytplTemplate.getSysinit().intValue()==1)
							continue;
					}else {
						portalLaytplTemplate=this.portalLaytplTemplateMap_PC.get(code);
						if(null != portalLaytplTemplate && portalLaytplTemplate.getSysinit().intValue()==1)
							continue;
					}
					Long htmlFileId=null;
					Long jsFileId=null;
					Long cssFileId=null;
					Long mobileHtmlFileId=null;
					// The standard file wins over the custom one. Without either HTML file the
					// method throws, and the wrapper turns that into its fixed message.
					if(tempTplHtmlFile.exists()) {
						htmlFileId=UUIDLong.longUUID();
						saveFileToUpload(user,createDate,htmlFileId,"text/html",tempTplHtmlFile);
					}else if(tempTplHtmlCustomFile.exists()) {
						htmlFileId=UUIDLong.longUUID();
						saveFileToUpload(user,createDate,htmlFileId,"text/html",tempTplHtmlCustomFile);
					}else {
						LOGGER.error("tempTplHtmlFilePath:="+tempTplHtmlFilePath);
						LOGGER.error("tempTplHtmlFileCustomPath:="+tempTplHtmlFileCustomPath);
						throw new BusinessException("门户元素文件不存在:/portal/pagelayout/element/"+code+".html");
					}
					if(Strings.isNotBlank(tempTplMobileHtmlFilePath)){
						File tempTplMobileHtmlFile=new File(tempTplMobileHtmlFilePath);
						if(tempTplMobileHtmlFile.exists() && tempTplMobileHtmlFile.isFile()){
							mobileHtmlFileId=UUIDLong.longUUID();
							saveFileToUpload(user, createDate, mobileHtmlFileId, "text/html", tempTplMobileHtmlFile);
						}else if(Strings.isNotBlank(tempTplMobileHtmlFileCustomPath)){
							File tempTplMobileHtmlCustomFile=new File(tempTplMobileHtmlFileCustomPath);
							if(tempTplMobileHtmlCustomFile.exists() && tempTplMobileHtmlCustomFile.isFile()){
								mobileHtmlFileId=UUIDLong.longUUID();
								saveFileToUpload(user, createDate, mobileHtmlFileId, "text/html", tempTplMobileHtmlCustomFile);
							}
						}
					}
					File tempTplJsFile=new File(tempTplJsFilePath);
					File tempTplJsCustomFile=new File(tempTplJsFileCustomPath);
					if(tempTplJsFile.exists()) {
						jsFileId=UUIDLong.longUUID();
						saveFileToUpload(user,createDate,jsFileId,"text/javascript",tempTplJsFile);
					}else if(tempTplJsCustomFile.exists()) {
						jsFileId=UUIDLong.longUUID();
						saveFileToUpload(user,createDate,jsFileId,"text/javascript",tempTplJsCustomFile);
					}
					File tempTplCssFile=new File(tempTplCssFilePath);
					File tempTplCssCustomFile=new File(tempTplCssFileCustomPath);
					if(tempTplCssFile.exists()) {
						cssFileId=UUIDLong.longUUID();
						saveFileToUpload(user,createDate,cssFileId,"text/plain",tempTplCssFile);
					}else if(tempTplCssCustomFile.exists()) {
						cssFileId=UUIDLong.longUUID();
						saveFileToUpload(user,createDate,cssFileId,"text/plain",tempTplCssCustomFile);
					}
					if(null !=htmlFileId){
						boolean update=true;
						if(null==portalLaytplTemplate) {
							portalLaytplTemplate=new PortalLaytplTemplate();
							portalLaytplTemplate.setIdIfNew();
							update=false;
						}else {
							// Before the new ids are recorded, the base-folder mirrors of the old
							// files are removed. JS, CSS and mobile HTML ids are replaced only
							// when the package supplied those files.
							deleteOldFileFromBase(portalLaytplTemplate.getHtmlPath());
							deleteOldFileFromBase(portalLaytplTemplate.getMobileHtmlPath());
							deleteOldFileFromBase(portalLaytplTemplate.getJsPath());
							deleteOldFileFromBase(portalLaytplTemplate.getCssPath());
						}
						portalLaytplTemplate.setCode(code);
						portalLaytplTemplate.setName(name);
						portalLaytplTemplate.setHtmlPath(htmlFileId+"");
						if(null != mobileHtmlFileId){
							portalLaytplTemplate.setMobileHtmlPath(mobileHtmlFileId+"");
						}
						if(null != jsFileId){
							portalLaytplTemplate.setJsPath(jsFileId+"");
						}
						if(null != cssFileId){
							portalLaytplTemplate.setCssPath(cssFileId+"");
						}
						portalLaytplTemplate.setSort(1);
						portalLaytplTemplate.setSysinit(0);
						portalLaytplTemplate.setUpdateTime(createDate);
						portalLaytplTemplate.setUpdateUser(user.getId());
						portalLaytplTemplate.setStype(stype);
						if(update) 
							updatePageLayoutElementList.add(portalLaytplTemplate);
						else
							pageLayoutElementList.add(portalLaytplTemplate);
					}
				}
				if(null !=pageLayoutElementList && !pageLayoutElementList.isEmpty())
					DBAgent.saveAll(pageLayoutElementList);
				if(null != updatePageLayoutElementList && !updatePageLayoutElementList.isEmpty())
					DBAgent.updateAll(updatePageLayoutElementList);	
			}
		}catch(Throwable e) {
			throw new BusinessException("导入门户元素发生异常",e);
		}
	}
	/**
	 * Serves two callers. In theme mode (importType not "sectionSkin") it reads
	 * skinSet/sectionSkin and may reuse an existing skin id. In standalone mode it reads
	 * /portal/sectionSkin, rejects a name already used by a stype 1 skin, renames a clashing code
	 * and saves the hotspots of the section frame. It returns null when the element is absent.
	 */
	private Long importSectionSkinPC(PortalTheme portalTheme,String tempPath,User user,Date createDate,Element root,String importType)throws BusinessException{
		Element sectionSkinElement=(Element)root.selectSingleNode("/portal/theme/skinSet/sectionSkin");
		List<Element> hotspotElements=null;
		if("sectionSkin".equals(importType)){
			sectionSkinElement=(Element)root.selectSingleNode("/portal/sectionSkin");
			Element hotspotsElement=(Element)root.selectSingleNode("/portal/sectionSkin/hotspots");
			if(null != hotspotsElement){
				hotspotElements=hotspotsElement.elements("hotspot");
			}
		}
		if(null !=sectionSkinElement) {
			String code=sectionSkinElement.element("code").getTextTrim();
			String name=sectionSkinElement.element("name").getTextTrim();
			if(Strings.isBlank(name))
				throw new BusinessException(ResourceUtil.getString("protal.import.info007"));
			String specialChars="[\\\\!@#$|%^&*_+?:<>/\\']";
			Pattern p=Pattern.compile(specialChars);
			Matcher m=p.matcher(name);
			if(m.find())
				throw new BusinessException(ResourceUtil.getString("protal.import.info008")+specialChars);
			if(Strings.isBlank(code))
				throw new BusinessException(ResourceUtil.getString("protal.import.info009"));
			PortalSkin oldPortalSkin=null;
			if("sectionSkin".equals(importType) || null ==portalTheme){
				List<Integer> types=new ArrayList<Integer>();
				types.add(Integer.valueOf(1));
				oldPortalSkin=this.portalManager.existsSectionSkin(name,types);
				if(null !=oldPortalSkin && "sectionSkin".equals(importType))
					throw new BusinessException(ResourceUtil.getString("protal.import.info010"));
			}
			String icon=sectionSkinElement.element("icon").getTextTrim();
			String tempSkinFilePath=tempPath+File.separator+"portal/sections/skin/"+code+".css";
			String myKey="/portal/sections/skin/"+code+".css";
			checkInsideTemp(tempPath,tempSkinFilePath,tempPath+"/portal/images/"+icon);
			PortalSkin portalSkin=null;
			if(null != portalTheme){
				Long ssId=portalTheme.getSsid();
				portalSkin=this.allPortalSkinMap.get(ssId);
			}
			// When the code is already used by a stype 1 skin: standalone mode renames the new
			// skin's code to the current millis; theme mode with no theme returns the existing
			// skin's id; with a theme it also returns the existing id unless the theme's own skin
			// has this code and is not a system skin, in which case that skin is overwritten.
			if(null !=this.allPortalSkin1Map.get(code)) {
				PortalSkin existSkin=this.allPortalSkin1Map.get(code);
				if("sectionSkin".equals(importType)){
					code=System.currentTimeMillis()+"";
				}else if(null ==portalTheme){
					return existSkin.getId();
				} else{
					if(null == portalSkin || !code.equals(portalSkin.getCode()) || portalSkin.getSysinit().intValue()==1){
						return existSkin.getId();
					}
				}
			}else{
				// When the code is new but a skin with the same name exists: with no theme the
				// existing id is returned, and with a theme it is returned when that skin's name
				// differs from the theme's current section skin.
				if(null !=oldPortalSkin){
					if(null == portalTheme)
						return oldPortalSkin.getId();
					if(!oldPortalSkin.getName().equals(portalSkin.getName()))
					return oldPortalSkin.getId();
				}
			}
			try {
				File tempSkinFile=new File(tempSkinFilePath);
				if(!tempSkinFile.exists())
					throw new BusinessException(ResourceUtil.getString("protal.import.info011")+myKey);
				long fileId=UUIDLong.longUUID();
				// The stored path is a cssData URL carrying the file id. deleteOldFileFromBase and
				// copyFileToBase strip this exact prefix to recover the id.
				String componentSkinRealPath="/portal/portalController.do?method=cssData&fileId="+fileId;
				saveFileToUpload(user,createDate,fileId,"text/plain",tempSkinFile);
				Long preImgFileId=UUIDLong.longUUID();
				String mineType="image/png";
				File uploadFile=new File(tempPath+"/portal/images/"+icon);
				saveFileToUpload(user,createDate,preImgFileId,mineType,uploadFile);
				boolean update=true;
				if(null == portalSkin) {
					portalSkin=new PortalSkin();
					portalSkin.setIdIfNew();
					update=false;
				}else {
					deleteOldFileFromBase(portalSkin.getPath());
					deleteOldFileFromBase(portalSkin.getImage());
				}
				portalSkin.setCode(code);
				portalSkin.setName(name);
				portalSkin.setImage(preImgFileId+"");
				portalSkin.setPath(componentSkinRealPath);
				portalSkin.setSort(0);
				portalSkin.setStype(1);
				portalSkin.setSysinit(0);
				portalSkin.setUpdateTime(createDate);
				portalSkin.setUpdateUser(user.getId());
				portalSkin.setAccountId(user.getLoginAccount());
				if(update){
					PortalSkin skin = DBAgent.get(PortalSkin.class, portalSkin.getId());
					if(skin!=null)
						DBAgent.update(portalSkin);
				}else{
					DBAgent.save(portalSkin);
				}
				// Hotspots exist only in standalone mode. For the three background-image keys, the
				// package file upload/<value>.<suffix> is stored under a new id, the value is
				// replaced by that id and the matching display URL key is set. The whole map is
				// then saved as the section frame of the skin.
				if(Strings.isNotEmpty(hotspotElements)){
					for(Element hotspotElement:hotspotElements){
						String key=hotspotElement.elementTextTrim("key");
						String value=hotspotElement.elementTextTrim("value");
						if("section".equals(key)){
							Map<String,String> hotspotMap=(Map<String,String>)JSONUtil.parseJSONString(value,Map.class);
							Set<String> hotSpotValueMapKeySet=hotspotMap.keySet();
							for(String hotSpotValueMapKey:hotSpotValueMapKeySet){
								String hotSpotValue=hotspotMap.get(hotSpotValueMapKey);
								if(Strings.isNotBlank(hotSpotValue) 
										&& (
												"sectionBodyBgi".equals(hotSpotValueMapKey) 
												|| "sectionHeaderBgi".equals(hotSpotValueMapKey)
												|| "sectionPanelBgi".equals(hotSpotValueMapKey))
										   ){
									String newKey0=hotSpotValueMapKey+"_Image_MimeType";
									String imageMimeType=hotspotMap.get(newKey0);
									String newKey1=hotSpotValueMapKey+"_Image_Suffix";
									String imageSuffix=hotspotMap.get(newKey1);
									String newImagePath=tempPath+File.separator+"upload"+File.separator+hotSpotValue+"."+imageSuffix;
									File newImageFile=new File(newImagePath);
									if(newImageFile.exists()){
										Long newImageFileId=UUIDLong.longUUID();
										saveFileToUpload(user,createDate,newImageFileId,imageMimeType,newImageFile);
										hotspotMap.put(hotSpotValueMapKey,newImageFileId+"");
										if("sectionBodyBgi".equals(hotSpotValueMapKey))
											hotspotMap.put("sectionBodyImageShow","/rentedex/fileUpload.do?method=showRTE&fileId="+newImageFileId+"&type=image");
										if("sectionHeaderBgi".equals(hotSpotValueMapKey))
											hotspotMap.put("sectionHeaderBackgroundImageShow","/rentedex/fileUpload.do?method=showRTE&fileId="+newImageFileId+"&type=image");
										if("sectionPanelBgi".equals(hotSpotValueMapKey))
											hotspotMap.put("sectionPanelBgiShow","/rentedex/fileUpload.do?method=showRTE&fileId="+newImageFileId+"&type=image");
									}
								}
							}
							this.portalSectionFrameManager.saveSectionFrame(portalSkin,hotspotMap,0L,0L);
						}
					}
				}
				return portalSkin.getId();
			}catch(BusinessException e) {
				LOGGER.error("",e);
				throw new BusinessException(e.getMessage(),e);
			}catch(Throwable e) {
				LOGGER.error("",e);
				throw new BusinessException(ResourceUtil.getString("protal.import.info012",code),e);
			}
		}else{
			return null;
		}
	}
	/**
	 * Imports a decoration from /portal/decoration. The name and code checks run only for
	 * importType "decoration". A code already in decorationPathMap is not imported; that is
	 * logged, and for "decoration" imports it is also raised as an error. The layout HTML is
	 * stored as a file named layout.js and the decoration's path holds that file id.
	 */
	private void importDecorationPC(String tempPath, User user,Date createDate, Element root,String importType) throws BusinessException {
		Element decorationLayoutElement=(Element)root.selectSingleNode("/portal/decoration");
		if(null !=decorationLayoutElement) {
			String code=decorationLayoutElement.element("code").getTextTrim();
			String name=decorationLayoutElement.element("name").getTextTrim();
			if("decoration".equals(importType)){
				if(Strings.isBlank(name))
					throw new BusinessException(ResourceUtil.getString("protal.import.info014"));
				String specialChars="[\\\\!@#$|%^&*_+?:<>/\\']";
				Pattern p=Pattern.compile(specialChars);
				Matcher m=p.matcher(name);
				if(m.find())
					throw new BusinessException(ResourceUtil.getString("protal.import.info015")+specialChars);
				if(Strings.isBlank(code))
					throw new BusinessException(ResourceUtil.getString("protal.import.info016"));
				boolean isExistName=this.decorationManager.existsName("",name);
				if(isExistName)
					throw new BusinessException(ResourceUtil.getString("protal.import.info010"));
			}
			String icon=decorationLayoutElement.element("icon").getTextTrim();
			String type="importColumn";
			String tempSkinFilePath=tempPath+File.separator+"portal/decoration/layout/"+code+"/layout.html";
			String myKey="/portal/decoration/layout/"+code+"/layout.html";
			checkInsideTemp(tempPath,tempSkinFilePath,tempPath+"/portal/images/"+icon);
			// The existence check uses the path map that initPortal filled, so a decoration
			// imported earlier but not yet reloaded is not detected here.
			if(null ==this.decorationPathMap.get(code)) {
				try {
					long fileId=UUIDLong.longUUID();
					String sdHtmlContent=FileUtils.readFileToString(new File(tempSkinFilePath),"utf-8");
					saveJavaScriptToUpload(user,createDate,fileId,"text/html",sdHtmlContent);
					Long preImgFileId=UUIDLong.longUUID();
					String mineType="image/png";
					File uploadFile=new File(tempPath+"/portal/images/"+icon);
					saveFileToUpload(user,createDate,preImgFileId,mineType,uploadFile);
					PortalDecoration portalDecoration=new PortalDecoration();
					portalDecoration.setIdIfNew();
					portalDecoration.setCode(code);
					portalDecoration.setName(name);
					portalDecoration.setImage(preImgFileId+"");
					portalDecoration.setIsmutiple(1);
					portalDecoration.setAddcolumn(0);
					portalDecoration.setPath(fileId+"");
					portalDecoration.setSort(1);
					portalDecoration.setStype(type);
					portalDecoration.setSysinit(0);
					portalDecoration.setUpdateTime(createDate);
					portalDecoration.setUpdateUser(user.getId());
					portalDecoration.setAccountId(user.getLoginAccount());
					portalDecoration.setIsdelete(0);
					DBAgent.save(portalDecoration);
				}catch(BusinessException e) {
					LOGGER.error("",e);
					throw new BusinessException(e.getMessage(),e);
				}catch(Throwable e) {
					LOGGER.error("",e);
					throw new BusinessException(ResourceUtil.getString("protal.import.info017",code),e);
				}
			}else {
				LOGGER.warn(myKey+"文件已经存在，不能导入，忽略");
				if("decoration".equals(importType))
					throw new BusinessException(ResourceUtil.getString("protal.import.info018",code));
			}
		}
	}
	
	/**
	 * Imports the main skin CSS from pagelayout/skin, or from skin_mobile when type is "1", with
	 * stype 3 for mobile and 0 otherwise. A code clashing with any stype 0 or 3 skin is replaced
	 * by the current millis. The CSS is copied without an existence check, so a missing file fails
	 * the copy and aborts the import. The method returns null when the element is absent.
	 */
	private Long importMainSkin(PortalTheme portalTheme,String tempPath, User user, Date createDate,Element root,String type)throws Exception{
		Element pageLayoutSkinElement=(Element)root.selectSingleNode("/portal/theme/skinSet/mainSkin");
		if(null !=pageLayoutSkinElement) {
			String code=pageLayoutSkinElement.element("code").getTextTrim();
			String name=pageLayoutSkinElement.element("name").getTextTrim();
			String tempSkinFilePath=tempPath+File.separator+"portal/pagelayout/skin/"+code+".css";
			if(Strings.isNotBlank(type) && "1".equals(type))
				tempSkinFilePath=tempPath+File.separator+"portal/pagelayout/skin_mobile/"+code+".css";
			checkInsideTemp(tempPath,tempSkinFilePath);
			PortalSkin portalSkin=null;
			if(null != portalTheme){
				Long msid=portalTheme.getMsid();
				portalSkin=this.allPortalSkinMap.get(msid);
			}
			// Example: code "blue" already used by a PC layout skin becomes, say, "1700000000000".
			// The package file is still read under its original name "blue.css", because the path
			// was built before the rename.
			if(null !=this.allPortalSkin3Map.get(code) || null != this.allPortalSkin0Map.get(code)) {
				code=System.currentTimeMillis()+"";
			}
			File tempSkinFile=new File(tempSkinFilePath);
			long fileId=UUIDLong.longUUID();
			String componentSkinRealPath="/portal/portalController.do?method=cssData&fileId="+fileId;
			saveFileToUpload(user,createDate,fileId,"text/plain",tempSkinFile);
			boolean update=true;
			if(null == portalSkin) {
				portalSkin=new PortalSkin();
				portalSkin.setIdIfNew();
				update=false;
			}else {
				String oldPath=portalSkin.getPath();
				deleteOldFileFromBase(oldPath);
			}
			portalSkin.setCode(code);
			portalSkin.setName(name);
			portalSkin.setImage("");
			portalSkin.setPath(componentSkinRealPath);
			portalSkin.setSort(0);
			if("1".equals(type)) 
				portalSkin.setStype(3);
			else
				portalSkin.setStype(0);
			portalSkin.setSysinit(0);
			portalSkin.setUpdateTime(createDate);
			portalSkin.setUpdateUser(user.getId());
			portalSkin.setAccountId(user.getLoginAccount());
			if(update){
				PortalSkin skin = DBAgent.get(PortalSkin.class, portalSkin.getId());
				if(skin!=null){
					BeanUtils.copyProperties(portalSkin, skin);
					DBAgent.update(skin);
				}
			}else{
				DBAgent.save(portalSkin);
			}
			return portalSkin.getId();
		}else {
			return null;
		}
	}
	/**
	 * Imports the page layout from layout/<code>/<styleCode>.html, or layout_mobile/... when type
	 * is "1", with optional CSS and JS beside it and an optional icon. Type "3" requires the login
	 * button check to pass. A style code already registered for either platform is replaced by the
	 * current millis. A missing HTML file throws, and a missing layout element returns null.
	 */
	private PortalTemplate importPageLayout(PortalTheme portalTheme,String tempPath,User user,Date createDate,Element root,String type)throws Exception {
		Element pageLayoutElement=(Element)root.selectSingleNode("/portal/theme/layout");
		if(null != pageLayoutElement) {
			String code=pageLayoutElement.element("code").getTextTrim();
			String styleCode=pageLayoutElement.element("styleCode").getTextTrim();
			String name=pageLayoutElement.element("name").getTextTrim();
			String icon=pageLayoutElement.element("icon").getTextTrim();
			String tempLayoutRootPath=tempPath+File.separator+"portal/pagelayout/layout/"+code+"/";
			if(Strings.isNotBlank(type) && "1".equals(type)) 
				tempLayoutRootPath=tempPath+File.separator+"portal/pagelayout/layout_mobile/"+code+"/";
			String layoutHtmlTempPath=tempLayoutRootPath+styleCode+".html";
			String layoutCssTempPath=tempLayoutRootPath+styleCode+".css";
			String layoutJsTempPath=tempLayoutRootPath+styleCode+".js";
			checkInsideTemp(tempPath,layoutHtmlTempPath,layoutCssTempPath,layoutJsTempPath,tempPath+"/portal/images/"+icon);
			File layoutHtmlFile=new File(layoutHtmlTempPath);
			File layoutCssFile=new File(layoutCssTempPath);
			File layoutJsFile=new File(layoutJsTempPath);
			String layoutHtmlPath="";
			String layoutCssPath="";
			String layoutJsPath="";
			if(layoutHtmlFile.exists() && "3".equals(type)){
				boolean containLoginBttonElement=containLoginButtonElement(layoutHtmlFile);
				if(!containLoginBttonElement){
					String errorMsg=ResourceUtil.getString("protal.import.info021");
					throw new BusinessException(errorMsg);
				}
			}
			PortalTemplate portalTemplate=null;
			if(null !=portalTheme){
				Long tid=portalTheme.getTid();
				portalTemplate=this.portalCacheManager.getPortalTemplate(tid);
			}
			if((null !=this.portalLayoutStyleCodeMap_Mobile.get(styleCode)) 
					|| (null !=this.portalLayoutStyleCodeMap_PC.get(styleCode))) {
				styleCode=System.currentTimeMillis()+"";
			}
			if(layoutHtmlFile.exists()) {
				boolean update=true;
				if(null == portalTemplate) {
					portalTemplate=new PortalTemplate();
					portalTemplate.setId(UUIDLong.longUUID());
					update=false;
				}
				long htmlFileId=UUIDLong.longUUID();
				saveFileToUpload(user,createDate,htmlFileId,"text/html",layoutHtmlFile);
				layoutHtmlPath=htmlFileId+"";
				// Both CSS and JS are recorded as cssData URLs with their file ids. The template
				// stores these URLs while the HTML path holds the bare id.
				if(layoutCssFile.exists()) {
					long cssFileId=UUIDLong.longUUID();
					String path="/portal/portalController.do?method=cssData&fileId="+cssFileId;
					saveFileToUpload(user,createDate,cssFileId,"text/css",layoutCssFile);
					layoutCssPath=path;
				}
				if(layoutJsFile.exists()) {
					long jsFileId=UUIDLong.longUUID();
					String path="/portal/portalController.do?method=cssData&fileId="+jsFileId;
					saveFileToUpload(user,createDate,jsFileId,"text/javascript",layoutJsFile);
					layoutJsPath=path;
				}
				Long previewImageIconUrl=null;
				if(Strings.isNotBlank(icon)) {
					String mineType="image/png";
					File uploadFile=new File(tempPath+"/portal/images/"+icon);
					if(uploadFile.exists() && uploadFile.isFile()) {
						previewImageIconUrl=UUIDLong.longUUID();
						saveFileToUpload(user,createDate,previewImageIconUrl,mineType,uploadFile);
					}
				}
				if(update){
					deleteOldFileFromBase(portalTemplate.getPath());
					deleteOldFileFromBase(portalTemplate.getJsPath());
					deleteOldFileFromBase(portalTemplate.getCssPath());
					deleteOldFileFromBase(portalTemplate.getThumbnail());
				}
				List<PortalTemplate> defaultPortalTemplateList=this.portalPresetDataManager.getDefaultPortalTemplateList();
				boolean isXmlDefault=false;
				// When the template being updated has the id of a preset template, its fields are
				// not overwritten. The new files have still been uploaded, and the old mirrors
				// deleted, by that point.
				for(int i=0;i<defaultPortalTemplateList.size();i++) {
					PortalTemplate template = defaultPortalTemplateList.get(i);
					if(template!=null && template.getId()!=null) {
						if(portalTemplate.getId().longValue()==template.getId().longValue()) {
							isXmlDefault=true;
							break;
						}
					}
				}
				if(!isXmlDefault) {
					portalTemplate.setCdefault(0);
					portalTemplate.setCssPath(layoutCssPath);
					portalTemplate.setDescription(name);
					portalTemplate.setJsPath(layoutJsPath);
					portalTemplate.setLayout(code);
					portalTemplate.setLayoutName(name);
					portalTemplate.setName(name);
					portalTemplate.setPath(layoutHtmlPath);
					portalTemplate.setPreset(0);
					portalTemplate.setSort(0L);
					portalTemplate.setType(Integer.parseInt(type));
					portalTemplate.setStyleCode(styleCode);
					portalTemplate.setUpdateTime(createDate);
					portalTemplate.setUpdateUser(user.getId());
					portalTemplate.setThumbnail(null == previewImageIconUrl ? "" : previewImageIconUrl+"");
				}
				if(update){
					Long templateId = portalTemplate.getId();
					PortalTemplate templateDb = DBAgent.get(PortalTemplate.class, templateId);
					if(templateDb != null) {
						BeanUtils.copyProperties(portalTemplate, templateDb);
						DBAgent.update(templateDb);
					}
				}else{
					DBAgent.save(portalTemplate);
				}
				return portalTemplate;
			}else {
				String errorMsg=ResourceUtil.getString("protal.import.info022");
				throw new BusinessException(errorMsg);
			}
		}else{
			return null;
		}
	}
	/**
	 * Imports the component skin from skin/dist/components/<code>.css as stype 2. A code clashing
	 * with an existing stype 2 skin is replaced by the current millis, and a missing file aborts
	 * with an error. A theme's existing component skin is updated in place; otherwise a new skin
	 * is saved. Returns null when the element is absent.
	 */
	private Long importComponentSkinPC(PortalTheme portalTheme,String tempPath,User user,Date createDate,Element root) throws BusinessException {
		Element componentSkinElement=(Element)root.selectSingleNode("/portal/theme/skinSet/componentSkin");
		if(null !=componentSkinElement) {
			String code=componentSkinElement.element("code").getTextTrim();
			String name=componentSkinElement.element("name").getTextTrim();
			String tempSkinFilePath=tempPath+File.separator+"skin/dist/components/"+code+".css";
			checkInsideTemp(tempPath,tempSkinFilePath);
			if(null !=this.allPortalSkin2Map.get(code)) {
				code=System.currentTimeMillis()+"";
			}
			try {
				PortalSkin portalSkin=null;
				if(null !=portalTheme){
					Long csId=portalTheme.getCsid();
					portalSkin=this.allPortalSkinMap.get(csId);
				}
				File tempSkinFile=new File(tempSkinFilePath);
				if(!tempSkinFile.exists())
					throw new BusinessException("二级页面组件样式文件不存在:"+tempSkinFilePath);
				long fileId=UUIDLong.longUUID();
				String componentSkinRealPath="/portal/portalController.do?method=cssData&fileId="+fileId;
				saveFileToUpload(user,createDate,fileId,"text/plain",tempSkinFile);
				boolean update=true;
				if(null == portalSkin) {
					portalSkin=new PortalSkin();
					portalSkin.setIdIfNew();
					update=false;
				}else {
					String oldPath=portalSkin.getPath();
					deleteOldFileFromBase(oldPath);
				}
				portalSkin.setCode(code);
				portalSkin.setName(name);
				portalSkin.setImage("");
				portalSkin.setPath(componentSkinRealPath);
				portalSkin.setSort(0);
				portalSkin.setSysinit(0);
				portalSkin.setStype(2);
				portalSkin.setUpdateTime(createDate);
				portalSkin.setUpdateUser(user.getId());
				portalSkin.setAccountId(user.getLoginAccount());
				if(update){
					PortalSkin skin = DBAgent.get(PortalSkin.class, portalSkin.getId());
					if(skin!=null)
						DBAgent.update(portalSkin);
				}else{
					DBAgent.save(portalSkin);
				}
				return portalSkin.getId();
			}catch(Throwable e) {
				throw new BusinessException("二级页面组件样式文件导入异常",e);
			}
		}else{
			return null;
		}
	}
	/**
	 * Removes only the base-folder mirror of a stored file, never the stored file or its record. A
	 * cssData URL is reduced to its id, and other non-numeric paths are ignored. Example:
	 * "/portal/portalController.do?method=cssData&fileId=77" with filename "a.css" deletes
	 * <base>/portal/77.css when the stored file still exists.
	 */
	public void deleteOldFileFromBase(String oldPath) throws BusinessException, IOException {
		String oldFileIdStr=oldPath;
		if(oldPath.startsWith("/portal/portalController.do?method=cssData&fileId=")){
			int beginIndex="/portal/portalController.do?method=cssData&fileId=".length();
			oldFileIdStr=oldPath.substring(beginIndex);
		}
		if(Strings.isNotBlank(oldFileIdStr) && Strings.isDigits(oldFileIdStr)){
			Long imagefileId=Long.parseLong(oldFileIdStr);
			V3XFile imageV3XFile=this.fileManager.getV3XFile(imagefileId);
			if(null != imageV3XFile){
				File imageFile=this.fileManager.getFile(imagefileId);
				if(null != imageFile && imageFile.isFile() && imageFile.exists()){
					String fileName1=imageV3XFile.getFilename();
					int suffixIndex=fileName1.lastIndexOf(".");
					String suffix=fileName1.substring(suffixIndex);
					String imageUrlPath="/portal/"+imagefileId+ suffix;
					String imageAbsolutePath=SystemEnvironment.getBaseFolder()+imageUrlPath;
					File oldImageFile=new File(imageAbsolutePath);
					if(oldImageFile.isFile() && oldImageFile.exists()){
						FileUtils.forceDelete(oldImageFile);
					}
				}
			}
		}
	}
	/**
	 * Copies the file into the file manager's dated folder under its bare id, saves a record with
	 * the original name, size and MIME type, and mirrors it as <base>/portal/<id><suffix>.
	 * Example: "a.css" with id 9 gives <folder>/9 and <base>/portal/9.css. The source name must
	 * contain a dot, or substring throws. The mirror copy is skipped when the source already is
	 * the mirror path.
	 */
	private void saveFileToUpload(User user,Date createDate,Long fileId,String mineType, File uploadFile)throws Exception {
		String dir=this.fileManager.getFolder(createDate,true);
		File destFile=new File(dir+File.separator+String.valueOf(fileId));
		FileUtils.copyFile(uploadFile,destFile);
		V3XFile v3xfile=new V3XFile(fileId);
		v3xfile.setCreateDate(createDate);
		v3xfile.setFilename(uploadFile.getName());
		v3xfile.setSize(uploadFile.length());
		v3xfile.setMimeType(mineType);
		v3xfile.setType(Constants.ATTACHMENT_TYPE.FILE.ordinal());
		v3xfile.setCreateMember(user.getId());
		v3xfile.setAccountId(user.getAccountId());
		this.fileManager.save(v3xfile);
		String fileName=v3xfile.getFilename();
		int suffixIndex=fileName.lastIndexOf(".");
		String suffix=fileName.substring(suffixIndex);
		String imageUrlPath="/portal/"+fileId+suffix;
		String imageAbsolutePath=SystemEnvironment.getBaseFolder()+imageUrlPath;
		File imageAbsoluteFile=new File(imageAbsolutePath);
		if(!imageAbsoluteFile.getAbsolutePath().equals(uploadFile.getAbsolutePath()))
			FileUtils.copyFile(uploadFile,imageAbsoluteFile);
	}
	/**
	 * Writes a string instead of copying a file. The record's filename is fixed to "layout.js", so
	 * the mirror is always <base>/portal/<id>.js whatever MIME type is passed.
	 */
	private void saveJavaScriptToUpload(User user,Date createDate,Long fileId,String mineType,String fileContent)throws Exception {
		String dir=this.fileManager.getFolder(createDate,true);
		File destFile=new File(dir+File.separator+String.valueOf(fileId));
		FileUtils.writeStringToFile(destFile,fileContent,"utf-8");
		V3XFile v3xfile=new V3XFile(fileId);
		v3xfile.setCreateDate(createDate);
		v3xfile.setFilename("layout.js");
		v3xfile.setSize(destFile.length());
		v3xfile.setMimeType(mineType);
		v3xfile.setType(Constants.ATTACHMENT_TYPE.FILE.ordinal());
		v3xfile.setCreateMember(user.getId());
		v3xfile.setAccountId(user.getAccountId());
		this.fileManager.save(v3xfile);
		String fileName=v3xfile.getFilename();
		int suffixIndex=fileName.lastIndexOf(".");
		String suffix=fileName.substring(suffixIndex);
		String imageUrlPath="/portal/"+fileId+suffix;
		String imageAbsolutePath=SystemEnvironment.getBaseFolder()+imageUrlPath;
		File imageAbsoluteFile=new File(imageAbsolutePath);
		if(!imageAbsoluteFile.getAbsolutePath().equals(destFile.getAbsolutePath()))
			FileUtils.copyFile(destFile,imageAbsoluteFile);
	}
	/**
	 * Returns the template map itself, not a copy, so callers see later loads and must synchronize
	 * on it while iterating.
	 */
	public PortalTemplate getPortalTemplate(Long id) {
		return this.allPortalTemplateMap.get(id);
	}
	public Map<Long,PortalTemplate> getAllPortalTemplateMap() {
		return this.allPortalTemplateMap;
	}
	/**
	 * A null id returns null here, before the map lookup. ConcurrentHashMap would throw on a null
	 * key.
	 */
	public PortalSkin getPortalSkin(Long id) {
		if(null == id)
			return null;
		return this.allPortalSkinMap.get(id);
	}
	public PortalDecoration getPortalDecoration(String code) {
		return this.allPortalDecorationMap.get(code);
	}
	public PortalDecoration getPortalDecoration(Long id) {
		return this.allPortalDecorationIdMap.get(id);
	}
	/**
	 * Re-registers one decoration without a full reload. initPortalDecoration may record a
	 * layout.js URL, but the raw path is then written over it in decorationPathMap. For a numeric
	 * path the cached HTML is dropped and read again. Errors are logged and not rethrown.
	 */
	public void putPortalDecorationIntoCache(PortalDecoration pd) {
		try {
			initPortalDecoration(pd);
			this.allPortalDecorationMap.put(pd.getCode(),pd);
			this.allPortalDecorationIdMap.put(pd.getId(),pd);
			this.decorationPathMap.put(pd.getCode(),pd.getPath());
			this.decorationContentMap.remove(pd.getCode());
			if(Strings.isNotBlank(pd.getPath()) &&  Strings.isDigits(pd.getPath())) {
				getDecorationHtmlContent(pd.getCode(),Long.parseLong(pd.getPath()));
			}
		}catch(Exception e) {
			LOGGER.error("",e);
		}
	}
	/**
	 * A blank cached value triggers a file read each time. Since a failed read caches "", later
	 * calls keep retrying the file.
	 */
	public String getDecorationHtmlContent(String decorationCode, Long fileId) {
		String decorationHtmlContent=this.decorationContentMap.get(decorationCode);  
		if(Strings.isBlank(decorationHtmlContent)){
			decorationHtmlContent=getDecorationHtmlContentFromFile(decorationCode, fileId);
			this.decorationContentMap.put(decorationCode,decorationHtmlContent);
		}
		return decorationHtmlContent;
	}
	/**
	 * Prefers the mirror <base>/portal/<code>.js and otherwise fetches the stored file by id and
	 * date, copying it to that mirror. If the file record is missing, the null dereference is
	 * caught, logged as a warning, and "" is returned.
	 */
	private String getDecorationHtmlContentFromFile(String decorationCode, Long fileId) {
		File file=null;
		String decorationHtmlContent="";
		try {
			String portalDecorationFilePath=SystemEnvironment.getBaseFolder()+"/portal/"+decorationCode+".js";
			file=new File(portalDecorationFilePath);
			if(null == file || !file.isFile() || !file.exists()){
				V3XFile f=this.fileManager.getV3XFile(fileId);
				Date createDate=f.getCreateDate();
				file=this.fileManager.getFile(fileId,createDate);
				if(null != file && file.isFile() && file.exists()){
					FileUtils.copyFile(file,new File(portalDecorationFilePath));
				}
			}
			if(null != file)
				decorationHtmlContent=FileUtils.readFileToString(file,"utf-8");
		}catch(Throwable e) {
			LOGGER.warn(decorationCode+"["+fileId+"]",e);
		}
		return decorationHtmlContent;
	}
	/**
	 * A blank code gives "". A numeric stored path becomes a jsData URL carrying the code and file
	 * id, or "" when the HTML cannot be read. Other stored paths are returned as they are, and an
	 * unknown code returns null.
	 */
	public String getDecorationJsPath(String decorationCode) {
		if(Strings.isBlank(decorationCode)) {
			return "";
		}
		String path=this.decorationPathMap.get(decorationCode);
		if(NumberUtils.isNumber(path)) {
			String decorationHtmlContent = getDecorationHtmlContent(decorationCode,Long.parseLong(path));
			if(Strings.isBlank(decorationHtmlContent))
				return "";
			path="/portal/portalController.do?method=jsData&decorationCode="+decorationCode+"&fileId="+path;
		}
		return path;
	}
	public VPortalEngineDao getvPortalEngineDao() {
		return this.vPortalEngineDao;
	}
	public void setvPortalEngineDao(VPortalEngineDao vPortalEngineDao) {
		this.vPortalEngineDao=vPortalEngineDao;
	}
	public FileManager getFileManager() {
		return this.fileManager;
	}
	public void setFileManager(FileManager fileManager) {
		this.fileManager=fileManager;
	}
	/**
	 * The three getters below index the array stored per layout id: 0 is the wrapper HTML, 2 the
	 * joined element snippets and 1 the data-tpl array. Each returns "" for an unknown id.
	 */
	public String getPageLayoutHtmlContent(Long layoutId) {
		String[] content=this.portalLayoutContentMap.get(layoutId);
		if(null !=content)
			return content[0];
		else
			return "";
	}
	public String getPageLayoutElements(Long layoutId) {
		String[] content=this.portalLayoutContentMap.get(layoutId);
		if(null !=content)
			return content[2];
		else
			return "";
	}
	public String getPortaLayoutDataTpls(Long layoutId) {
		String[] content=this.portalLayoutContentMap.get(layoutId);
		if(null != content)
			return content[1];
		else
			return "";
	}
	public HtmlImageGeneratorManager getHtmlImageGeneratorManager() {
	    return this.htmlImageGeneratorManager;
	}
	public void setHtmlImageGeneratorManager(HtmlImageGeneratorManager htmlImageGeneratorManager) {
		this.htmlImageGeneratorManager=htmlImageGeneratorManager;
	}
	public PortalSkinSet getPortalSkinSet(Long skinSetId) {
		if(null == skinSetId )
			return null;
		return this.allPortalSkinSetMap.get(skinSetId);
	}
	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager=spaceManager;
	}
	/**
	 * The suffix selects both the cache key and the file. For example "_m" reads
	 * sectionMainFrame_m.html under key "sectionMainFrame_m". A blank suffix uses the plain key.
	 * If the read fails, the warning is logged and the value from the map is returned, which is
	 * null when nothing was cached.
	 */
	public String getSectionMainFrameHtmlContent(String suffix) {
		String cacheKey="sectionMainFrame";
		if(Strings.isNotBlank(suffix)) {
			cacheKey=cacheKey+suffix;
		}
		String sectionMainFrameHtmlContent=this.sectionMainFrameMap.get(cacheKey);
		if(Strings.isBlank(sectionMainFrameHtmlContent)) {
			String sectionMainFrameHtml=SystemEnvironment.getApplicationFolder()+"/portal/sections/sectionMainFrame"+suffix+".html";
			try{
				sectionMainFrameHtmlContent=FileUtils.readFileToString(new File(sectionMainFrameHtml),"utf-8");
				this.sectionMainFrameMap.put(cacheKey,sectionMainFrameHtmlContent);
			}catch(IOException e) {
				LOGGER.warn(sectionMainFrameHtml,e);
			}
		}
		return sectionMainFrameHtmlContent;
	}
	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager=portalCacheManager;
	}
	/**
	 * Returns the decoration map itself, keyed by code, which later imports and reloads keep
	 * changing.
	 */
	public Map<String,PortalDecoration> getAllPortalDecorationFromCache() {
		return this.allPortalDecorationMap;
	}
	/**
	 * The three update methods re-file a skin under its stype-specific code map and its id. An
	 * entry under a previous code is not removed here.
	 */
	public void updateSectionFrameCache(PortalSkin sectionFrame) {
		initSectionSkin(sectionFrame);
		this.allPortalSkinMap.put(sectionFrame.getId(),sectionFrame);
	}
	public void updatePageLayoutCache(PortalSkin layout) {
		initPageLayoutSkin(layout);
		this.allPortalSkinMap.put(layout.getId(),layout);
	}
	public void updateComponentSkinCache(PortalSkin comp) {
		initComponentSkin(comp);
		this.allPortalSkinMap.put(comp.getId(),comp);
	}
	public OrgManager getOrgManager() {
		return this.orgManager;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager=orgManager;
	}
	public PortalManager getPortalManager() {
		return this.portalManager;
	}
	public void setPortalManager(PortalManager portalManager) {
		this.portalManager=portalManager;
	}
	public GlobalConfigManager getGlobalConfigManager() {
		return this.globalConfigManager;
	}
	public void setGlobalConfigManager(GlobalConfigManager globalConfigManager) {
		this.globalConfigManager=globalConfigManager;
	}
	public PortalSetDao getPortalSetDao() {
		return this.portalSetDao;
	}
	public void setPortalSetDao(PortalSetDao portalSetDao) {
		this.portalSetDao=portalSetDao;
	}
	public void setPortalPresetDataManager(PortalPresetDataManager portalPresetDataManager) {
		this.portalPresetDataManager=portalPresetDataManager;
	}
	public void setPortalThemeManager(PortalThemeManager portalThemeManager) {
		this.portalThemeManager=portalThemeManager;
	}
	/**
	 * Removes the skin from the code map of its stype and from the id map. Unknown ids are
	 * ignored.
	 */
	public void removePortalSkinFromCache(Long id) {
		PortalSkin portalSkin=this.allPortalSkinMap.get(id);
		if(null !=portalSkin) {
			String code=portalSkin.getCode();
			if(portalSkin.getStype().intValue() ==0) {
				this.allPortalSkin0Map.remove(code);
			}else if(portalSkin.getStype().intValue() ==1) {
				this.allPortalSkin1Map.remove(code);
			}else if(portalSkin.getStype().intValue() ==2) {
				this.allPortalSkin2Map.remove(code);
			}else if(portalSkin.getStype().intValue() ==3) {
				this.allPortalSkin3Map.remove(code);
			}else if(portalSkin.getStype().intValue() ==4) {
				this.allPortalSkin4Map.remove(code);
			}else if(portalSkin.getStype().intValue() ==5) {
				this.allPortalSkin5Map.remove(code);
			}
			this.allPortalSkinMap.remove(id);
		}
	}
	/**
	 * Removes the decoration from the code, path and id maps. Its cached HTML in
	 * decorationContentMap is kept.
	 */
	public void removePortalDecorationFromCache(Long id) {
		PortalDecoration portalDecoration=this.allPortalDecorationIdMap.get(id);
		if(null != portalDecoration) {
			String code=portalDecoration.getCode();
			this.allPortalDecorationMap.remove(code);
			this.decorationPathMap.remove(code);
			this.allPortalDecorationIdMap.remove(id);
		}
	}
	/**
	 * Like getFileByIdAndCreateDate, but the file manager's getSpicFile is called with the given
	 * decryption flag when the mirror is missing. Returns null when no record exists for the id.
	 */
	private File getFileById(Long fileId, boolean decryption) throws BusinessException, IOException {
		File file=null;
		V3XFile v3xFile=this.fileManager.getV3XFile(fileId);
		if(null != v3xFile){
			String fileName=v3xFile.getFilename();
			int suffixIndex=fileName.lastIndexOf(".");
			String suffix=fileName.substring(suffixIndex);
			String fileUrlPath="/portal/"+fileId+suffix;
			String fileAbsolutePath=SystemEnvironment.getBaseFolder()+fileUrlPath;
			file=new File(fileAbsolutePath);
			if(null == file || !file.isFile() || !file.exists()){
				file=this.fileManager.getSpicFile(fileId,decryption);
				if(null != file && file.isFile() && file.exists()){
					FileUtils.copyFile(file,new File(fileAbsolutePath));
				}
			}
		}
		return file;
	}
	/**
	 * Unlike the lookup helpers, this copies the stored file over the mirror on every call, even
	 * when the mirror already exists. Blank and non-numeric paths are ignored.
	 */
	private void copyFileToBase(String path) throws BusinessException, IOException {
		String oldFileIdStr=path;
		if(Strings.isNotBlank(path) && path.startsWith("/portal/portalController.do?method=cssData&fileId=")){
			int beginIndex="/portal/portalController.do?method=cssData&fileId=".length();
			oldFileIdStr=path.substring(beginIndex);
		}
		if(Strings.isNotBlank(oldFileIdStr) && Strings.isDigits(oldFileIdStr)){
			Long fileId=Long.parseLong(oldFileIdStr);
			V3XFile v3XFile=this.fileManager.getV3XFile(fileId);
			if(null != v3XFile){
				File file=this.fileManager.getFile(fileId);
				if(null != file && file.isFile() && file.exists()){
					String fileName1=v3XFile.getFilename();
					int suffixIndex=fileName1.lastIndexOf(".");
					String suffix=fileName1.substring(suffixIndex);
					String baseUrlPath="/portal/"+fileId+ suffix;
					String baseAbsolutePath=SystemEnvironment.getBaseFolder()+baseUrlPath;
					File baseFile=new File(baseAbsolutePath);
					FileUtils.copyFile(file,baseFile);
				}
			}
		}
	}
	public PortalDecorationManager getDecorationManager() {
		return decorationManager;
	}
	public void setDecorationManager(PortalDecorationManager decorationManager) {
		this.decorationManager = decorationManager;
	}
	public PortalSectionFrameManager getPortalSectionFrameManager() {
		return portalSectionFrameManager;
	}
	public void setPortalSectionFrameManager(PortalSectionFrameManager portalSectionFrameManager) {
		this.portalSectionFrameManager = portalSectionFrameManager;
	}
	public SlideVPortalManager getSlideVPortalManager() {
		return slideVPortalManager;
	}
	public void setSlideVPortalManager(SlideVPortalManager slideVPortalManager) {
		this.slideVPortalManager = slideVPortalManager;
	}
	public PortalIconDao getPortalIconDao() {
		return portalIconDao;
	}
	public void setPortalIconDao(PortalIconDao portalIconDao) {
		this.portalIconDao = portalIconDao;
	}
	public PortalIconStyleDao getPortalIconStyleDao() {
		return portalIconStyleDao;
	}
	public void setPortalIconStyleDao(PortalIconStyleDao portalIconStyleDao) {
		this.portalIconStyleDao = portalIconStyleDao;
	}
	/**
	 * Regenerates the icon CSS locally and then broadcasts the change. The reload runs the loader,
	 * which takes the cluster path and copies the CSS file recorded for each style instead of
	 * rebuilding it.
	 */
	public void processPortalIcon(String styleId) {
		initPortalIcon(styleId,false);
		this.vPortalSynInstructCacheMap.reload(SYN_INSTRCT_ICON_CHANGE);
	}
	/**
	 * Removes the skin set from the in-memory map and then deletes it through DBAgent. Themes or
	 * choices that reference it are not changed here.
	 */
	public void removePortalSkinSet(PortalSkinSet portalSkinSet) {
		this.allPortalSkinSetMap.remove(portalSkinSet.getId());
		DBAgent.delete(portalSkinSet);
	}
}
