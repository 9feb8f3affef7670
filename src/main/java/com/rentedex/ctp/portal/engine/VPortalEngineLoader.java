/*
 * Loads portal resources from the application folder into static, synchronized lookup maps, and
 * imports further resources from an uploaded zip package into those same maps. The startup scan
 * fills maps with layout HTML, element and section template HTML, and the URLs of skins and
 * decorations. Along the way it rebuilds the combined custom JS/CSS files and each decoration's
 * layout.js on disk. The import unzips the package into a temp folder and reads import.xml; for
 * each listed resource kind it copies files into file-manager storage, adds a controller URL or
 * content to the matching map, and saves records through DBAgent. Element templates must be in
 * portalElementsContentMap before layouts are parsed, so both the scan and the import handle
 * elements before layouts. Imports skip codes already in a map, so the startup scan should run
 * first.
 */
package com.rentedex.ctp.portal.engine;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.po.PortalLaytplTemplate;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.ZipUtil;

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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.io.SAXReader;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds only static members, so every map below is process-wide state shared by all callers of the
 * startup scan, the import and the two getters.
 */
public class VPortalEngineLoader {
	private static final Log LOGGER = LogFactory.getLog(VPortalEngineLoader.class);

	/**
	 * Charset for every template read and generated-file write through FileUtils; jsoup parsing
	 * and the import.xml reader pass the "UTF-8" literal instead.
	 */
	private static final String encoding = "utf-8";

	private static Map<String, String> portalLayoutContentMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Layout HTML file name to style code: the name itself after startup, the stored file id after
	 * import; importPageLayout uses it to skip file names already known.
	 */
	private static Map<String, String> portalLayoutStyleCodeMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Element template name (file name without ".html") to raw HTML; parseLayoutHtmlFile reads it
	 * to inline the templates a layout uses.
	 */
	private static Map<String, String> portalElementsContentMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Page layout skin code (css file name without ".css") to a "/rentedex" URL or, for imported
	 * skins, a controller URL.
	 */
	private static Map<String, String> portalSkinsContentMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Section skin code to its css URL, filled the same way as the page layout skins.
	 */
	private static Map<String, String> sectionSkinsContentMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Section template code to raw HTML, from both the default and custom section template folders
	 * and from imports.
	 */
	private static Map<String, String> sectionElementsContentMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Maps a decoration code to either the generated "/rentedex" layout.js path or a controller URL
	 * for an imported decoration.
	 */
	private static Map<String, String> decorationPathMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Component skin code to a css URL under "/rentedex/skin/dist/components/" or, when imported,
	 * a controller URL.
	 */
	private static Map<String, String> componentSkinsMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * 加载V-Portal门户引擎默认资源
	 */
	public static boolean initPortalDefaultResource() {
		try {
			// Matches tab, CR and LF; step 5 strips these from decoration HTML so it fits on one
			// line inside a JavaScript string literal.
			Pattern p = Pattern.compile("\t|\r|\n");

			// Every scanned folder is this root plus a relative path; the "/rentedex" prefix added
			// to the same relative path forms the web URL stored in the maps.
			String applicationFolder = SystemEnvironment.getApplicationFolder();
			//1、扫描并加载门户引擎页面布局组件资源(html等)
			String portalLayoutElements = "/portal/pagelayout/element/";
			String portalLayoutDefaultElementsRootPath = applicationFolder + portalLayoutElements;
			File portalLayoutDefaultElementsDir = new File(portalLayoutDefaultElementsRootPath);
			if (portalLayoutDefaultElementsDir.isDirectory()) {
				File[] portalLayoutDefaultElementsFiles = portalLayoutDefaultElementsDir.listFiles();
				// File.listFiles can return null on an I/O error even after isDirectory; the loop
				// would then throw, and the outer catch returns false.
				for (File dataTplFile : portalLayoutDefaultElementsFiles) {
					if (dataTplFile.isFile() && dataTplFile.getName().endsWith(".html")) {
						// Drops the 5-character ".html" suffix, e.g. "banner.html" becomes key
						// "banner"; a later file with the same key replaces the earlier content.
						String dataTplName = dataTplFile.getName().substring(0, dataTplFile.getName().length() - 5);
						String datatplContent = FileUtils.readFileToString(dataTplFile, encoding);
						portalElementsContentMap.put(dataTplName, datatplContent);

						// The URL is only logged; nothing stores it.
						String datatplPath = "/rentedex" + portalLayoutElements + dataTplFile.getName();
						LOGGER.info(dataTplName + "--->" + datatplPath);
					}
				}
			}

			//2.1、扫描并加载门户引擎页面布局CustomElement代码(js、css)
			String elementsCustomJs = "/portal/pagelayout/element/elements_custom.js";
			String elementsCustomCss = "/portal/pagelayout/element/elements_custom.css";
			String elementsCustomJsPath = applicationFolder + elementsCustomJs;
			String elementsCustomCssPath = applicationFolder + elementsCustomCss;
			// Collect the custom element scripts and styles from step 2.2, joined in listFiles
			// order, which the platform does not fix.
			StringBuilder customJsContent = new StringBuilder("");
			StringBuilder customCssContent = new StringBuilder("");

			//2.2、扫描并加载门户引擎页面布局CustomElement(html等)
			String portalLayoutCustomElements = "/portal/pagelayout/element/custom/";
			String portalLayoutCustomElementsRootPath = applicationFolder + portalLayoutCustomElements;
			File portalLayoutCustomElementsDir = new File(portalLayoutCustomElementsRootPath);
			if (portalLayoutCustomElementsDir.isDirectory()) {
				File[] portalLayoutCustomElementsFiles = portalLayoutCustomElementsDir.listFiles();
				for (File portalLayoutCustomElementsFile : portalLayoutCustomElementsFiles) {
					if (portalLayoutCustomElementsFile.isFile() && portalLayoutCustomElementsFile.getName().endsWith(".html")) {
						// Custom elements share portalElementsContentMap with the defaults from
						// step 1, so a custom file named like a default one replaces the default
						// entry.
						String dataTplName = portalLayoutCustomElementsFile.getName().substring(0, portalLayoutCustomElementsFile.getName().length() - 5);

						String dataTplContent = FileUtils.readFileToString(portalLayoutCustomElementsFile, encoding);
						portalElementsContentMap.put(dataTplName, dataTplContent);

						String datatplPath = "/rentedex" + portalLayoutCustomElements + portalLayoutCustomElementsFile.getName();
						LOGGER.info(dataTplName + "--->" + datatplPath);
					} else if (portalLayoutCustomElementsFile.isFile() && portalLayoutCustomElementsFile.getName().endsWith(".js")) {
						String dataTplCustomJsContent = FileUtils.readFileToString(portalLayoutCustomElementsFile, encoding);
						// Each fragment is preceded by "\n\r", so the output starts with that
						// separator whenever at least one file was found.
						customJsContent.append("\n\r").append(dataTplCustomJsContent);
					} else if (portalLayoutCustomElementsFile.isFile() && portalLayoutCustomElementsFile.getName().endsWith(".css")) {
						String dataTplCustomCssContent = FileUtils.readFileToString(portalLayoutCustomElementsFile, encoding);
						customCssContent.append("\n\r").append(dataTplCustomCssContent);
					}
				}
			}
			// Written even when the builder is empty, so a missing custom folder leaves
			// elements_custom.css and elements_custom.js rewritten as empty files.
			String customCssContentStr = customCssContent.toString();
			FileUtils.writeStringToFile(new File(elementsCustomCssPath), customCssContentStr, encoding);
			LOGGER.info("elements_custom.css--->/rentedex" + elementsCustomCss);

			String customJsContentStr = customJsContent.toString();
			FileUtils.writeStringToFile(new File(elementsCustomJsPath), customJsContentStr, encoding);
			LOGGER.info("elements_custom.js--->/rentedex" + elementsCustomJs);

			//3、扫描并加载门户引擎页面布局模板(html等)
			String portalLayoutRootPath = applicationFolder + "/portal/pagelayout/layout/";
			File portalLayoutDir = new File(portalLayoutRootPath);
			if (portalLayoutDir.isDirectory()) {
				File[] portalLayoutFiles = portalLayoutDir.listFiles();
				// Each subfolder name is a layout code; its HTML variants, plus "<code>.js" and
				// "<code>.css", are registered below.
				for (File portalLayoutFile : portalLayoutFiles) {
					if (portalLayoutFile.isDirectory()) {
						String layoutCode = portalLayoutFile.getName();

						File[] layoutHtmlFiles = portalLayoutFile.listFiles();
						for (File layoutFile : layoutHtmlFiles) {
							// Accepts any .html file whose name starts with the folder name, e.g.
							// folder twoCol with twoCol.html and twoCol_wide.html gives two
							// variants; twoCol.js and twoCol.css fall through to the branches
							// below.
							if (layoutFile.isFile() && layoutFile.getName().startsWith(layoutCode) && layoutFile.getName().endsWith(".html")) {
								String layoutPath = "/portal/pagelayout/layout/" + layoutCode + "/" + layoutFile.getName();
								// Parsing here depends on steps 1 and 2.2 having already filled
								// portalElementsContentMap; otherwise the element HTML would be
								// missing and only warnings logged.
								String tHtmlPath = SystemEnvironment.getApplicationFolder() + layoutPath;
								String[] layoutHtmlArr = parseLayoutHtmlFile(tHtmlPath);

								String tHtmlContent = layoutHtmlArr[0];
								String datatplJsArr = layoutHtmlArr[1];
								String datatplContents = layoutHtmlArr[2];

								String layoutPathKey = "/rentedex" + layoutPath;
								LOGGER.info(layoutCode + "--->" + layoutPathKey);

								// At startup the style code equals the file name; imported
								// variants store their file id instead.
								portalLayoutStyleCodeMap.put(layoutFile.getName(), layoutFile.getName());
								portalLayoutContentMap.put(layoutFile.getName(), tHtmlContent);
								// Records the code itself so a lookup by layout code returns a
								// non-null value.
								portalLayoutContentMap.put(layoutCode, layoutCode);

								// E.g. "twoCol.html:datatpls" holds a string like
								// "[{'id':'e1','tpl':'news'}]".
								String keyDataTpl = layoutFile.getName() + ":datatpls";
								portalLayoutContentMap.put(keyDataTpl, datatplJsArr);

								String keyElements = layoutFile.getName() + ":elements";
								portalLayoutContentMap.put(keyElements, datatplContents);
							} else if (layoutFile.getName().equals(layoutCode + ".js")) {
								String key = layoutCode + ".js";
								String path = "/rentedex/portal/pagelayout/layout/" + layoutCode + "/" + layoutFile.getName();
								LOGGER.info(key + "--->" + path);
								portalLayoutContentMap.put(key, path);
							} else if (layoutFile.getName().equals(layoutCode + ".css")) {
								String key = layoutCode + ".css";
								String path = "/rentedex/portal/pagelayout/layout/" + layoutCode + "/" + layoutFile.getName();
								LOGGER.info(key + "--->" + path);
								portalLayoutContentMap.put(key, path);
							}
						}
					}
				}
			}

			//4、扫描并加载V-Portal门户引擎页面布局模板样式文件(css)
			String portalLayoutSkin = "/portal/pagelayout/skin/";
			String portalLayoutSkinRootPath = applicationFolder + portalLayoutSkin;
			File portalLayoutSkinRootDir = new File(portalLayoutSkinRootPath);
			if (portalLayoutSkinRootDir.isDirectory()) {
				File[] portalLayoutSkinFiles = portalLayoutSkinRootDir.listFiles();
				for (File portalLayoutSkinFile : portalLayoutSkinFiles) {
					if (portalLayoutSkinFile.isFile() && portalLayoutSkinFile.getName().endsWith(".css")) {
						// Drops the 4-character ".css" suffix, e.g. "blue.css" becomes skin code
						// "blue".
						String portalLayoutSkinCode = portalLayoutSkinFile.getName().substring(0, portalLayoutSkinFile.getName().length() - 4);

						String portalLayoutSkinPath = "/rentedex" + portalLayoutSkin + portalLayoutSkinFile.getName();
						LOGGER.info(portalLayoutSkinCode + "--->" + portalLayoutSkinPath);
						portalSkinsContentMap.put(portalLayoutSkinCode, portalLayoutSkinPath);
					}
				}
			}

			//5、扫描并加载V-Portal门户引擎装饰文件(js)
			String decorationRootPath = applicationFolder + "/portal/decoration/layout/";
			File decorationDir = new File(decorationRootPath);
			if (decorationDir.isDirectory()) {
				File[] decorationFiles = decorationDir.listFiles();
				for (File decorationFile : decorationFiles) {
					// Each subfolder is a decoration code and must contain layout.html; a missing
					// one makes readFileToString throw, ending the whole scan with false.
					if (decorationFile.isDirectory()) {
						String decorationCode = decorationFile.getName();

						String decorationHtmlFilePath = decorationFile.getAbsolutePath() + "/layout.html";
						String sdHtmlContent = FileUtils.readFileToString(new File(decorationHtmlFilePath), encoding);
						Matcher m = p.matcher(sdHtmlContent);
						// Removes the tabs and line breaks matched by p before escaping.
						String dest = m.replaceAll("");
						// Escapes the markup for a double-quoted JavaScript literal so quotes in
						// the HTML do not end the string early.
						dest = Strings.escapeJavascript(dest);
						// Produces e.g. var decoration="<div>...</div>"; so a page loading the
						// script gets the markup as a string.
						String decorationJsContent = "var decoration=\"" + dest + "\";";

						String decorationJsFilePath = decorationFile.getAbsolutePath() + "/layout.js";
						// Regenerated on every run from layout.html, overwriting any existing
						// layout.js.
						FileUtils.writeStringToFile(new File(decorationJsFilePath), decorationJsContent, encoding);

						String value = "/rentedex/portal/decoration/layout/" + decorationCode + "/layout.js";
						LOGGER.info(decorationCode + "--->" + value);
						decorationPathMap.put(decorationCode, value);
					}
				}
			}

			//6、扫描并加载V-Portal门户引擎板块样式文件(css)
			String sectionSkin = "/portal/sections/skin/";
			String sectionSkinRootPath = applicationFolder + sectionSkin;
			File sectionSkinRootDir = new File(sectionSkinRootPath);
			if (sectionSkinRootDir.isDirectory()) {
				File[] sectionSkinFiles = sectionSkinRootDir.listFiles();
				for (File sectionSkinFile : sectionSkinFiles) {
					if (sectionSkinFile.isFile() && sectionSkinFile.getName().endsWith(".css")) {
						String sectionSkinCode = sectionSkinFile.getName().substring(0, sectionSkinFile.getName().length() - 4);

						String sectionSkinPath = "/rentedex" + sectionSkin + sectionSkinFile.getName();
						LOGGER.info(sectionSkinCode + "--->" + sectionSkinPath);
						sectionSkinsContentMap.put(sectionSkinCode, sectionSkinPath);
					}
				}
			}

			//7.1、扫描并加载门户引擎板块模板资源(html等)
			String sectionTpl = "/portal/sections/tpl/";
			String sectionTplRootPath = applicationFolder + sectionTpl;
			File sectionTplRootDir = new File(sectionTplRootPath);
			if (sectionTplRootDir.isDirectory()) {
				File[] sectionTplFiles = sectionTplRootDir.listFiles();
				for (File sectionTplFile : sectionTplFiles) {
					if (sectionTplFile.isFile() && sectionTplFile.getName().endsWith(".html")) {
						// Strips ".html" to form the section template code, as in step 1.
						String sectionTplCode = sectionTplFile.getName().substring(0, sectionTplFile.getName().length() - 5);
						String sectionTplContent = FileUtils.readFileToString(sectionTplFile, encoding);
						sectionElementsContentMap.put(sectionTplCode, sectionTplContent);

						String sectionTplPath = "/rentedex" + sectionTpl + sectionTplFile.getName();
						LOGGER.info(sectionTplCode + "--->" + sectionTplPath);
					}
				}
			}

			//7.2、扫描并加载门户引擎板块SectionCustomElement代码(js、css)
			String sectionsCustomJs = "/portal/sections/tpl/sections_custom.js";
			String sectionsCustomCss = "/portal/sections/tpl/sections_custom.css";
			String sectionsCustomJsPath = applicationFolder + sectionsCustomJs;
			String sectionsCustomCssPath = applicationFolder + sectionsCustomCss;
			StringBuilder sectionCustomJsContent = new StringBuilder("");
			StringBuilder sectionCustomCssContent = new StringBuilder("");

			//7.3、扫描并加载门户引擎板块SectionCustomElement(html等)
			String sectionCustom = "/portal/sections/tpl/custom/";
			String sectionCustomRootPath = applicationFolder + sectionCustom;
			File sectionCustomDir = new File(sectionCustomRootPath);
			if (sectionCustomDir.isDirectory()) {
				File[] sectionCustomFiles = sectionCustomDir.listFiles();
				for (File sectionCustomFile : sectionCustomFiles) {
					if (sectionCustomFile.isFile() && sectionCustomFile.getName().endsWith(".html")) {
						String dataTplName = sectionCustomFile.getName().substring(0, sectionCustomFile.getName().length() - 5);

						String dataTplContent = FileUtils.readFileToString(sectionCustomFile, encoding);
						// Custom section templates share sectionElementsContentMap with step 7.1,
						// so a same-named file replaces the default entry.
						sectionElementsContentMap.put(dataTplName, dataTplContent);

						String datatplPath = "/rentedex" + sectionCustom + sectionCustomFile.getName();
						LOGGER.info(dataTplName + "--->" + datatplPath);
					} else if (sectionCustomFile.isFile() && sectionCustomFile.getName().endsWith(".js")) {
						String dataTplCustomJsContent = FileUtils.readFileToString(sectionCustomFile, encoding);
						sectionCustomJsContent.append("\n\r").append(dataTplCustomJsContent);
					} else if (sectionCustomFile.isFile() && sectionCustomFile.getName().endsWith(".css")) {
						String dataTplCustomCssContent = FileUtils.readFileToString(sectionCustomFile, encoding);
						sectionCustomCssContent.append("\n\r").append(dataTplCustomCssContent);
					}
				}
			}
			// As in step 2, both combined files are rewritten even when empty.
			String sectionCustomCssContentStr = sectionCustomCssContent.toString();
			FileUtils.writeStringToFile(new File(sectionsCustomCssPath), sectionCustomCssContentStr, encoding);
			LOGGER.info("sections_custom.css--->/rentedex" + sectionsCustomCss);

			String sectionCustomJsContentStr = sectionCustomJsContent.toString();
			FileUtils.writeStringToFile(new File(sectionsCustomJsPath), sectionCustomJsContentStr, encoding);
			LOGGER.info("sections_custom.js--->/rentedex" + sectionsCustomJs);

			//8、扫描并加载V-Portal门户引擎组件样式(css)
			String componentSkinsPath = "/skin/dist/components/";
			String componentSkinRootPath = applicationFolder + componentSkinsPath;
			File componentSkinRootDir = new File(componentSkinRootPath);
			if (componentSkinRootDir.isDirectory()) {
				File[] componentSkinFiles = componentSkinRootDir.listFiles();
				for (File componentSkinFile : componentSkinFiles) {
					if (componentSkinFile.isFile() && componentSkinFile.getName().endsWith(".css")) {
						// Strips ".css" to form the component skin code checked later by
						// importComponentSkin.
						String componentSkinCode = componentSkinFile.getName().substring(0, componentSkinFile.getName().length() - 4);

						String componentSkinPath = "/rentedex" + componentSkinsPath + componentSkinFile.getName();
						LOGGER.info(componentSkinCode + "--->" + componentSkinPath);
						componentSkinsMap.put(componentSkinCode, componentSkinPath);
					}
				}
			}
		} catch (Throwable e) {
			LOGGER.error("V-Portal门户引擎默认资源加载异常", e);
			return false;
		}
		return true;
	}

	/**
	 * Returns three strings: [0] the outer HTML of the element with id "wrapper", [1] an array
	 * literal listing the id and data-tpl of each distinct template used by elements of class
	 * rentedexElement, [2] the HTML of those templates joined from portalElementsContentMap. A
	 * page with no element of id wrapper makes wrapper null, and the next call throws.
	 */
	private static String[] parseLayoutHtmlFile(String htmlPath) throws Exception {
		Document htmlDocument = Jsoup.parse(new File(htmlPath), "UTF-8");
		Element wrapper = htmlDocument.getElementById("wrapper");

		String tHtmlContent = wrapper.outerHtml();

		String className = "rentedexElement";

		String rentedexElementId = "id";
		String attributeKey = "data-tpl";
		String datatplJsArr = "[";
		// Starts with a "\n\r" separator, and each found template adds its HTML plus "\n\r"; with
		// none found the result is just "\n\r".
		String datatplContents = "\n\r";

		// Elements are visited in document order, so the first element naming a template decides
		// the id recorded for it.
		Elements rentedexElements = htmlDocument.getElementsByClass(className);
		Set<String> rentedexElementsMap = new HashSet<String>();
		for (Element rentedexElement : rentedexElements) {
			String dataTpl = rentedexElement.attr(attributeKey);
			// Blank data-tpl values are skipped, and the value is trimmed before the duplicate
			// check so " news " and "news" count as one.
			if (Strings.isNotBlank(dataTpl)) {
				dataTpl = dataTpl.trim();
				// Example: divs id "a" and "b" both with data-tpl "news" give
				// "[{'id':'a','tpl':'news'}" plus a trailing comma, and the news HTML is appended
				// once.
				if (!rentedexElementsMap.contains(dataTpl)) {
					String rentedexElementIdValue = rentedexElement.attr(rentedexElementId);
					// The id and template name are inserted as they are between single quotes; the
					// trailing comma is removed after the loop.
					datatplJsArr += "{'id':'" + rentedexElementIdValue + "','tpl':'" + dataTpl + "'},";
					rentedexElementsMap.add(dataTpl);

					String datatplContent = portalElementsContentMap.get(dataTpl);
					// A template missing from the map is only warned about; it still appears in
					// the array literal.
					if (Strings.isNotBlank(datatplContent)) {
						datatplContents += datatplContent + "\n\r";
					} else {
						LOGGER.warn(dataTpl + "不存在");
					}
				}
			}
		}
		// Cuts the final comma, e.g. "[{'id':'a','tpl':'news'}," becomes
		// "[{'id':'a','tpl':'news'}]"; with no templates the lone "[" is replaced by "[]".
		if (!rentedexElementsMap.isEmpty()) {
			datatplJsArr = datatplJsArr.substring(0, datatplJsArr.length() - 1) + "]";
		} else {
			datatplJsArr = "[]";
		}

		String[] restul = { tHtmlContent, datatplJsArr, datatplContents };
		return restul;
	}

	/**
	 * Returns the layout.js URL or controller URL registered for the code, or null when the code
	 * was never loaded or imported.
	 */
	public static String getDecorationPath(String decorationCode) {
		return decorationPathMap.get(decorationCode);
	}

	/**
	 * Plain lookup in portalLayoutContentMap, so the result depends on the key form: "twoCol.js"
	 * gives a URL, "twoCol.html" gives HTML, "twoCol" gives "twoCol", unknown keys give null.
	 */
	public static String getPortaLayoutPath(String decorationCode) {
		return portalLayoutContentMap.get(decorationCode);
	}

	/**
	 * Needs a current user, since each import step writes its id and account onto records.
	 * Failures are logged and swallowed with no result to the caller. Each step saves its own
	 * batch and updates the maps as it goes, so a failure in a later step leaves earlier steps'
	 * records, stored files and map entries in place.
	 */
	public static void importPortalPackage(File file, String tempRootPath) {
		try {
			User user = AppContext.getCurrentUser();
			Date createDate = new Date();

			// A per-import folder under tempRootPath named by the current millisecond timestamp.
			String tempPath = tempRootPath + File.separator + "vportal" + File.separator + "import" + File.separator + System.currentTimeMillis();
			File portalPackageTempDir = new File(tempPath);
			if (!portalPackageTempDir.exists()) {
				portalPackageTempDir.mkdirs();
			}
			// The package is unzipped here, and all later file lookups are relative to tempPath.
			ZipUtil.unzip(new CtpLocalFile(file), new CtpLocalFile(portalPackageTempDir));

			// import.xml must sit at the package root; if it is absent, opening it throws and the
			// outer catch logs the failure.
			String importXmlPath = tempPath + File.separator + "import.xml";
			File importXmlFile = new File(importXmlPath);

			SAXReader reader = new SAXReader();
			// 导入包来自外部，禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The stream is closed in the finally block even when parsing fails.
			InputStream ifile = new FileInputStream(importXmlFile);
			org.dom4j.Document document;
			try {
				InputStreamReader isr = new InputStreamReader(ifile, "UTF-8");
				document = reader.read(isr);
			} finally {
				ifile.close();
			}
			org.dom4j.Element root = document.getRootElement();

			// Elements are imported before layouts so parseLayoutHtmlFile in importPageLayout can
			// inline element templates that arrived in the same package.
			try {
				importComponentSkin(tempPath, user, createDate, root);
				importPageLayoutElement(tempPath, user, createDate, root);
				importPageLayout(tempPath, user, createDate, root);
				importPageLayoutSkin(tempPath, user, createDate, root);
				importDecoration(tempPath, user, createDate, root);
				importSectionSkin(tempPath, user, createDate, root);
				importSectionTpl(tempPath, user, createDate, root);
			} finally {
				// Deletes the unzipped files even when a step throws; the exception then reaches
				// the outer catch.
				FileUtils.deleteQuietly(portalPackageTempDir);
			}
		} catch (Throwable e) {
			LOGGER.error("门户资源包导入异常", e);
		}
	}

	/**
	 * Handles each /portal/pageLayout/elements/element entry, whose code and name children are
	 * required because a missing child makes getTextTrim throw. Codes already in
	 * portalElementsContentMap are skipped without a log line. New templates are saved in one
	 * batch at the end.
	 */
	private static void importPageLayoutElement(String tempPath, User user, Date createDate, org.dom4j.Element root) throws Exception {
		List<org.dom4j.Element> pageLayoutElementTemplateList = root.selectNodes("/portal/pageLayout/elements/element");
		if (null != pageLayoutElementTemplateList && !pageLayoutElementTemplateList.isEmpty()) {
			List<PortalLaytplTemplate> pageLayoutElementList = new ArrayList<PortalLaytplTemplate>();
			for (org.dom4j.Element pageLayoutElement : pageLayoutElementTemplateList) {
				String code = pageLayoutElement.element("code").getTextTrim();
				String name = pageLayoutElement.element("name").getTextTrim();

				if (null == portalElementsContentMap.get(code)) {
					String tempTplHtmlFilePath = tempPath + File.separator + "/portal/pagelayout/element/" + code + ".html";
					String tempTplJsFilePath = tempPath + File.separator + "/portal/pagelayout/element/" + code + ".js";
					String tempTplCssFilePath = tempPath + File.separator + "/portal/pagelayout/element/" + code + ".css";
					// Rejects codes that resolve outside the unzipped folder, e.g. code "../../x"
					// canonicalizes above tempPath; such entries are logged and skipped before any
					// file is copied.
					if (!isInsideFolder(tempPath, tempTplHtmlFilePath) || !isInsideFolder(tempPath, tempTplJsFilePath) || !isInsideFolder(tempPath, tempTplCssFilePath)) {
						LOGGER.warn(code + "路径不合法，忽略");
						continue;
					}

					// Each id stays null unless its file exists, and that null decides below
					// whether the path is set.
					Long htmlFileId = null;
					Long jsFileId = null;
					Long cssFileId = null;

					File tempTplHtmlFile = new File(tempTplHtmlFilePath);
					if (tempTplHtmlFile.exists()) {
						htmlFileId = UUIDLong.longUUID();
						saveFileToUpload(user, createDate, htmlFileId, "text/html", tempTplHtmlFile);
					}

					File tempTplJsFile = new File(tempTplJsFilePath);
					if (tempTplJsFile.exists()) {
						jsFileId = UUIDLong.longUUID();
						saveFileToUpload(user, createDate, jsFileId, "text/javascript", tempTplJsFile);
					}

					File tempTplCssFile = new File(tempTplCssFilePath);
					if (tempTplCssFile.exists()) {
						cssFileId = UUIDLong.longUUID();
						saveFileToUpload(user, createDate, cssFileId, "text/plain", tempTplCssFile);
					}

					// A record and a map entry are created only when the HTML file exists; a js or
					// css file without HTML is still copied to storage but gets no record.
					if (null != htmlFileId) {
						String dataTplContent = FileUtils.readFileToString(tempTplHtmlFile, encoding);
						// The map is updated before the batch save, so layouts parsed later in
						// this import already see the element.
						portalElementsContentMap.put(code, dataTplContent);

						PortalLaytplTemplate portalSectionTemplate = new PortalLaytplTemplate();
						portalSectionTemplate.setIdIfNew();
						portalSectionTemplate.setCode(code);
						portalSectionTemplate.setName(name);
						// Template paths hold the stored file id as a string, not a URL.
						portalSectionTemplate.setHtmlPath(htmlFileId.toString());
						if (null != jsFileId) {
							portalSectionTemplate.setJsPath(jsFileId.toString());
						}
						if (null != cssFileId) {
							portalSectionTemplate.setCssPath(cssFileId.toString());
						}
						portalSectionTemplate.setSort(1);
						portalSectionTemplate.setSysinit(0);
						portalSectionTemplate.setUpdateTime(createDate);
						portalSectionTemplate.setUpdateUser(user.getId());
						portalSectionTemplate.setStype(1);
						pageLayoutElementList.add(portalSectionTemplate);
					}
				}
			}
			// One saveAll per call, after every entry has been processed.
			if (null != pageLayoutElementList && !pageLayoutElementList.isEmpty()) {
				DBAgent.saveAll(pageLayoutElementList);
			}
		}
	}

	/**
	 * Same flow as importPageLayoutElement, but reads /portal/sections/tpls/tpl entries, takes
	 * files from portal/sections/tpl in the package and registers new codes in
	 * sectionElementsContentMap.
	 */
	private static void importSectionTpl(String tempPath, User user, Date createDate, org.dom4j.Element root) throws Exception {
		List<org.dom4j.Element> sectionTplList = root.selectNodes("/portal/sections/tpls/tpl");
		if (null != sectionTplList && !sectionTplList.isEmpty()) {
			List<PortalLaytplTemplate> sectionTemplateList = new ArrayList<PortalLaytplTemplate>();
			for (org.dom4j.Element sectionTplElement : sectionTplList) {
				String code = sectionTplElement.element("code").getTextTrim();
				String name = sectionTplElement.element("name").getTextTrim();

				if (null == sectionElementsContentMap.get(code)) {
					String tempTplHtmlFilePath = tempPath + File.separator + "/portal/sections/tpl/" + code + ".html";
					String tempTplJsFilePath = tempPath + File.separator + "/portal/sections/tpl/" + code + ".js";
					String tempTplCssFilePath = tempPath + File.separator + "/portal/sections/tpl/" + code + ".css";
					if (!isInsideFolder(tempPath, tempTplHtmlFilePath) || !isInsideFolder(tempPath, tempTplJsFilePath) || !isInsideFolder(tempPath, tempTplCssFilePath)) {
						LOGGER.warn(code + "路径不合法，忽略");
						continue;
					}

					Long htmlFileId = null;
					Long jsFileId = null;
					Long cssFileId = null;

					File tempTplHtmlFile = new File(tempTplHtmlFilePath);
					if (tempTplHtmlFile.exists()) {
						htmlFileId = UUIDLong.longUUID();
						saveFileToUpload(user, createDate, htmlFileId, "text/html", tempTplHtmlFile);
					}

					File tempTplJsFile = new File(tempTplJsFilePath);
					if (tempTplJsFile.exists()) {
						jsFileId = UUIDLong.longUUID();
						saveFileToUpload(user, createDate, jsFileId, "text/javascript", tempTplJsFile);
					}

					File tempTplCssFile = new File(tempTplCssFilePath);
					if (tempTplCssFile.exists()) {
						cssFileId = UUIDLong.longUUID();
						saveFileToUpload(user, createDate, cssFileId, "text/plain", tempTplCssFile);
					}

					if (null != htmlFileId) {
						String dataTplContent = FileUtils.readFileToString(tempTplHtmlFile, encoding);
						// The new section template is visible to lookups at once, before its
						// record is saved.
						sectionElementsContentMap.put(code, dataTplContent);

						PortalLaytplTemplate portalSectionTemplate = new PortalLaytplTemplate();
						portalSectionTemplate.setIdIfNew();
						portalSectionTemplate.setCode(code);
						portalSectionTemplate.setName(name);
						portalSectionTemplate.setHtmlPath(htmlFileId.toString());
						if (null != jsFileId) {
							portalSectionTemplate.setJsPath(jsFileId.toString());
						}
						if (null != cssFileId) {
							portalSectionTemplate.setCssPath(cssFileId.toString());
						}
						portalSectionTemplate.setSort(1);
						portalSectionTemplate.setSysinit(0);
						portalSectionTemplate.setUpdateTime(createDate);
						portalSectionTemplate.setUpdateUser(user.getId());
						portalSectionTemplate.setStype(1);
						sectionTemplateList.add(portalSectionTemplate);
					}
				}
			}
			if (null != sectionTemplateList && !sectionTemplateList.isEmpty()) {
				DBAgent.saveAll(sectionTemplateList);
			}
		}
	}

	/**
	 * Imports section skins listed under /portal/sections/skins/skin, expecting "<code>.css" in
	 * the package's portal/sections/skin folder. The file is copied without an existence check, so
	 * a missing css makes copyFile throw, which ends this step and, through the caller, the rest
	 * of the import.
	 */
	private static void importSectionSkin(String tempPath, User user, Date createDate, org.dom4j.Element root) throws Exception {
		List<org.dom4j.Element> sectionSkinsList = root.selectNodes("/portal/sections/skins/skin");
		if (null != sectionSkinsList && !sectionSkinsList.isEmpty()) {
			List<PortalSkin> skinList = new ArrayList<PortalSkin>();
			for (org.dom4j.Element sectionSkinElement : sectionSkinsList) {
				String code = sectionSkinElement.element("code").getTextTrim();
				String name = sectionSkinElement.element("name").getTextTrim();
				String tempSkinFilePath = tempPath + File.separator + "portal/sections/skin/" + code + ".css";
				if (!isInsideFolder(tempPath, tempSkinFilePath)) {
					LOGGER.warn(code + "路径不合法，忽略");
					continue;
				}

				// Used only in the warning for an already registered code.
				String myKey = "/rentedex/portal/sections/skin/" + code + ".css";
				// An existing code is logged and skipped. Startup codes map to "/rentedex" paths,
				// and imported codes map to controller URLs.
				if (null == sectionSkinsContentMap.get(code)) {
					File tempSkinFile = new File(tempSkinFilePath);
					long fileId = UUIDLong.longUUID();
					// The file id becomes part of the controller URL, so the URL stored in the map
					// and in the record point to the copy made below.
					String componentSkinRealPath = "/rentedex/portal/portalController.do?method=cssData&fileId=" + fileId;

					saveFileToUpload(user, createDate, fileId, "text/plain", tempSkinFile);

					// Registering the code here makes a second entry with the same code in the
					// same import.xml take the "already exists" branch.
					sectionSkinsContentMap.put(code, componentSkinRealPath);

					PortalSkin portalSkin = new PortalSkin();
					portalSkin.setIdIfNew();
					portalSkin.setCode(code);
					portalSkin.setName(name);
					portalSkin.setImage("");
					portalSkin.setPath(componentSkinRealPath);
					portalSkin.setSort(0);
					portalSkin.setStype(1);
					portalSkin.setSysinit(0);
					portalSkin.setUpdateTime(createDate);
					portalSkin.setUpdateUser(user.getId());
					portalSkin.setAccountId(user.getLoginAccount());
					skinList.add(portalSkin);
				} else {
					LOGGER.warn(myKey + "文件已经存在，不能导入，忽略");
					continue;
				}
			}
			if (null != skinList && !skinList.isEmpty()) {
				DBAgent.saveAll(skinList);
			}
		}
	}

	/**
	 * Imports decorations listed under /portal/decoration/layouts/layout; each needs code, name
	 * and type children, and "<code>/layout.html" in the package. The HTML is wrapped as a var
	 * decoration script, stored as a file, and served through the controller URL.
	 */
	private static void importDecoration(String tempPath, User user, Date createDate, org.dom4j.Element root) throws Exception {
		List<org.dom4j.Element> decorationLayoutList = root.selectNodes("/portal/decoration/layouts/layout");
		if (null != decorationLayoutList && !decorationLayoutList.isEmpty()) {
			List<PortalDecoration> decorationList = new ArrayList<PortalDecoration>();
			for (org.dom4j.Element decorationLayoutElement : decorationLayoutList) {
				String code = decorationLayoutElement.element("code").getTextTrim();
				String name = decorationLayoutElement.element("name").getTextTrim();
				// The type text is stored unchanged as the decoration's stype.
				String type = decorationLayoutElement.element("type").getTextTrim();
				String tempSkinFilePath = tempPath + File.separator + "portal/decoration/layout/" + code + "/layout.html";
				if (!isInsideFolder(tempPath, tempSkinFilePath)) {
					LOGGER.warn(code + "路径不合法，忽略");
					continue;
				}

				String myKey = "/rentedex/portal/decoration/layout/" + code + "/layout.html";
				if (null == decorationPathMap.get(code)) {
					long fileId = UUIDLong.longUUID();

					String sdHtmlContent = FileUtils.readFileToString(new File(tempSkinFilePath), encoding);
					// Unlike the startup scan, tabs and line breaks are not stripped before
					// escaping here.
					String dest = Strings.escapeJavascript(sdHtmlContent);
					String decorationJsContent = "var decoration=\"" + dest + "\";";

					// The generated script is written straight into storage; no layout.js is
					// created in the application folder.
					saveJavaScriptToUpload(user, createDate, fileId, "text/javascript", decorationJsContent);

					String decorationJsFilePath = "/rentedex/portal/portalController.do?method=jsData&fileId=" + fileId;
					LOGGER.info(code + "--->" + decorationJsFilePath);
					// The decoration code now resolves to the controller URL through
					// getDecorationPath.
					decorationPathMap.put(code, decorationJsFilePath);

					PortalDecoration portalDecoration = new PortalDecoration();
					portalDecoration.setIdIfNew();
					portalDecoration.setCode(code);
					portalDecoration.setName(name);
					portalDecoration.setImage("");
					portalDecoration.setIsmutiple(1);
					portalDecoration.setAddcolumn(0);
					portalDecoration.setPath(decorationJsFilePath);
					portalDecoration.setSort(1);
					portalDecoration.setStype(type);
					portalDecoration.setSysinit(0);
					portalDecoration.setUpdateTime(createDate);
					portalDecoration.setUpdateUser(user.getId());
					portalDecoration.setAccountId(user.getLoginAccount());
					decorationList.add(portalDecoration);
				} else {
					LOGGER.warn(myKey + "文件已经存在，不能导入，忽略");
					continue;
				}
			}
			if (null != decorationList && !decorationList.isEmpty()) {
				DBAgent.saveAll(decorationList);
			}
		}
	}

	/**
	 * Imports page layout skins from /portal/pageLayout/skins/skin into portalSkinsContentMap,
	 * following the same check, copy, register and batch-save flow as importSectionSkin.
	 */
	private static void importPageLayoutSkin(String tempPath, User user, Date createDate, org.dom4j.Element root) throws Exception {
		List<org.dom4j.Element> pageLayoutSkinList = root.selectNodes("/portal/pageLayout/skins/skin");
		if (null != pageLayoutSkinList && !pageLayoutSkinList.isEmpty()) {
			List<PortalSkin> skinList = new ArrayList<PortalSkin>();
			for (org.dom4j.Element pageLayoutSkinElement : pageLayoutSkinList) {
				String code = pageLayoutSkinElement.element("code").getTextTrim();
				String name = pageLayoutSkinElement.element("name").getTextTrim();
				String tempSkinFilePath = tempPath + File.separator + "portal/pagelayout/skin/" + code + ".css";
				if (!isInsideFolder(tempPath, tempSkinFilePath)) {
					LOGGER.warn(code + "路径不合法，忽略");
					continue;
				}

				String myKey = "/rentedex/portal/pagelayout/skin/" + code + ".css";
				if (null == portalSkinsContentMap.get(code)) {
					File tempSkinFile = new File(tempSkinFilePath);
					long fileId = UUIDLong.longUUID();
					String componentSkinRealPath = "/rentedex/portal/portalController.do?method=cssData&fileId=" + fileId;

					saveFileToUpload(user, createDate, fileId, "text/plain", tempSkinFile);

					portalSkinsContentMap.put(code, componentSkinRealPath);

					PortalSkin portalSkin = new PortalSkin();
					portalSkin.setIdIfNew();
					portalSkin.setCode(code);
					portalSkin.setName(name);
					portalSkin.setImage("");
					portalSkin.setPath(componentSkinRealPath);
					portalSkin.setSort(0);
					portalSkin.setStype(0);
					portalSkin.setSysinit(0);
					portalSkin.setUpdateTime(createDate);
					portalSkin.setUpdateUser(user.getId());
					portalSkin.setAccountId(user.getLoginAccount());
					skinList.add(portalSkin);
				} else {
					LOGGER.warn(myKey + "文件已经存在，不能导入，忽略");
					continue;
				}
			}
			if (null != skinList && !skinList.isEmpty()) {
				DBAgent.saveAll(skinList);
			}
		}
	}

	/**
	 * For each layout code, scans the package folder portal/pagelayout/layout/<code>/. HTML
	 * variants not already known are stored and parsed, and css and js files starting with the
	 * code are stored and registered. One PortalTemplate per code is saved only if at least one
	 * new HTML variant was stored.
	 */
	private static void importPageLayout(String tempPath, User user, Date createDate, org.dom4j.Element root) throws Exception {
		List<org.dom4j.Element> pageLayoutList = root.selectNodes("/portal/pageLayout/layouts/layout");
		if (null != pageLayoutList && !pageLayoutList.isEmpty()) {
			List<PortalTemplate> portalTemplateList = new ArrayList<PortalTemplate>();
			for (org.dom4j.Element pageLayoutElement : pageLayoutList) {
				String code = pageLayoutElement.element("code").getTextTrim();
				String name = pageLayoutElement.element("name").getTextTrim();
				String tempLayoutRootPath = tempPath + File.separator + "portal/pagelayout/layout/" + code + "/";
				// The trailing "/" is dropped by canonicalization, so the check compares the
				// folder itself against tempPath.
				if (!isInsideFolder(tempPath, tempLayoutRootPath)) {
					LOGGER.warn(code + "路径不合法，忽略");
					continue;
				}

				File tempLayoutRootDir = new File(tempLayoutRootPath);
				// A missing folder gives null and the code is skipped without a warning.
				File[] files = tempLayoutRootDir.listFiles();
				if (null != files && files.length > 0) {
					PortalTemplate portalTemplate = new PortalTemplate();
					portalTemplate.setId(UUIDLong.longUUID());

					String layoutHtmlPath = "";
					String layoutCssPath = "";
					String layoutJsPath = "";
					String styleCode = "";
					String layoutName = name;

					for (File layoutFile : files) {
						String fileName = layoutFile.getName();

						// A fresh id is drawn for every file, including ones matched by no branch,
						// which leave the id unused.
						long fileId = UUIDLong.longUUID();
						// Only the file name is checked, so a variant already loaded at startup or
						// by an earlier import is not stored again.
						if (fileName.startsWith(code) && fileName.endsWith(".html") && null == portalLayoutStyleCodeMap.get(fileName)) {
							saveFileToUpload(user, createDate, fileId, "text/html", layoutFile);

							String tHtmlPath = layoutFile.getAbsolutePath();
							// Parses the temp copy, so the element templates are read from
							// portalElementsContentMap, including any added earlier in this
							// import.
							String[] layoutHtmlArr = parseLayoutHtmlFile(tHtmlPath);

							String tHtmlContent = layoutHtmlArr[0];
							String datatplJsArr = layoutHtmlArr[1];
							String datatplContents = layoutHtmlArr[2];

							// With several new variants, styleCode and layoutHtmlPath keep the
							// last one in listFiles order, and the single record points to it.
							styleCode = fileName;
							layoutHtmlPath = fileId + "";

							// Imported HTML content is keyed by the file id, while the ":datatpls"
							// and ":elements" keys still use the file name.
							portalLayoutStyleCodeMap.put(fileName, fileId + "");
							portalLayoutContentMap.put(fileId + "", tHtmlContent);
							portalLayoutContentMap.put(code, code);

							String keyDataTpl = layoutFile.getName() + ":datatpls";
							portalLayoutContentMap.put(keyDataTpl, datatplJsArr);

							String keyElements = layoutFile.getName() + ":elements";
							portalLayoutContentMap.put(keyElements, datatplContents);
						} else if (fileName.startsWith(code) && fileName.endsWith(".css")) {
							String key = code + ".css";
							String path = "/rentedex/portal/portalController.do?method=cssData&fileId=" + fileId;
							LOGGER.info(key + "--->" + path);

							saveFileToUpload(user, createDate, fileId, "text/css", layoutFile);
							layoutCssPath = path;

							portalLayoutContentMap.put(key, path);
						} else if (fileName.startsWith(code) && fileName.endsWith(".js")) {
							String key = code + ".js";
							// The value is stored unchanged in the map and in the record's js
							// path.
							String path = "/rentedex/portal/portalController.do?method=cssData&fileId=" + fileId;
							LOGGER.info(key + "--->" + path);

							saveFileToUpload(user, createDate, fileId, "text/javascript", layoutFile);
							layoutJsPath = path;

							portalLayoutContentMap.put(key, path);
						}
					}

					// Missing css or js paths fall back to the static folder URLs of the same
					// code.
					if (Strings.isNotBlank(layoutHtmlPath)) {
						if (Strings.isBlank(layoutJsPath)) {
							layoutJsPath = "/rentedex/portal/pagelayout/layout/" + code + "/" + code + ".js";
						}
						if (Strings.isBlank(layoutCssPath)) {
							layoutCssPath = "/rentedex/portal/pagelayout/layout/" + code + "/" + code + ".css";
						}

						portalTemplate.setCdefault(0);
						portalTemplate.setCssPath(layoutCssPath);
						portalTemplate.setDescription(layoutName);
						portalTemplate.setJsPath(layoutJsPath);
						portalTemplate.setLayout(code);
						portalTemplate.setLayoutName(layoutName);
						portalTemplate.setName(layoutName);
						portalTemplate.setPath(layoutHtmlPath);
						portalTemplate.setPreset(0);
						portalTemplate.setSort(0L);
						portalTemplate.setStyleCode(styleCode);
						portalTemplate.setThumbnail("");
						portalTemplate.setUpdateTime(createDate);
						portalTemplate.setUpdateUser(user.getId());
						portalTemplateList.add(portalTemplate);
					}
				}
			}
			if (null != portalTemplateList && !portalTemplateList.isEmpty()) {
				DBAgent.saveAll(portalTemplateList);
			}
		}
	}

	/**
	 * Imports component skins from /portal/componentstyles/skin into componentSkinsMap, expecting
	 * "<code>.css" under skin/dist/components in the package; otherwise the flow matches
	 * importSectionSkin.
	 */
	private static void importComponentSkin(String tempPath, User user, Date createDate, org.dom4j.Element root) throws Exception {
		List<org.dom4j.Element> componentSkinList = root.selectNodes("/portal/componentstyles/skin");
		if (null != componentSkinList && !componentSkinList.isEmpty()) {
			List<PortalSkin> skinList = new ArrayList<PortalSkin>();
			for (org.dom4j.Element componentSkinElement : componentSkinList) {
				String code = componentSkinElement.element("code").getTextTrim();
				String name = componentSkinElement.element("name").getTextTrim();
				String tempSkinFilePath = tempPath + File.separator + "skin/dist/components/" + code + ".css";
				if (!isInsideFolder(tempPath, tempSkinFilePath)) {
					LOGGER.warn(code + "路径不合法，忽略");
					continue;
				}

				String myKey = "/rentedex/skin/dist/components/" + code + ".css";
				if (null == componentSkinsMap.get(code)) {
					File tempSkinFile = new File(tempSkinFilePath);
					long fileId = UUIDLong.longUUID();
					String componentSkinRealPath = "/rentedex/portal/portalController.do?method=cssData&fileId=" + fileId;

					saveFileToUpload(user, createDate, fileId, "text/plain", tempSkinFile);

					componentSkinsMap.put(code, componentSkinRealPath);

					PortalSkin portalSkin = new PortalSkin();
					portalSkin.setIdIfNew();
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
					skinList.add(portalSkin);
				} else {
					LOGGER.warn(myKey + "文件已经存在，不能导入，忽略");
					continue;
				}
			}
			if (null != skinList && !skinList.isEmpty()) {
				DBAgent.saveAll(skinList);
			}
		}
	}

	/**
	 * Canonical paths resolve "..", ".", and symbolic links before the prefix test. Adding the
	 * separator to the base means the base itself returns false, and "/tmp/a1/x" is not taken as
	 * inside "/tmp/a". Example: "/tmp/a/../b/x.css" becomes "/tmp/b/x.css" and returns false.
	 */
	private static boolean isInsideFolder(String basePath, String filePath) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Copies the file into the file manager's folder for createDate, named by the id, then saves
	 * matching V3XFile metadata. If the copy throws, no metadata is saved.
	 */
	private static void saveFileToUpload(User user, Date createDate, Long fileId, String mineType, File uploadFile) throws Exception {
		FileManager fileManager = (FileManager) AppContext.getBean("fileManager");
		String dir = fileManager.getFolder(createDate, true);
		File destFile = new File(dir + File.separator + String.valueOf(fileId));
		FileUtils.copyFile(uploadFile, destFile);

		V3XFile v3xfile = new V3XFile(fileId);
		v3xfile.setCreateDate(createDate);
		v3xfile.setFilename(uploadFile.getName());
		v3xfile.setSize(uploadFile.length());
		v3xfile.setMimeType(mineType);
		// The type is stored as the ordinal position of the FILE constant.
		v3xfile.setType(Constants.ATTACHMENT_TYPE.FILE.ordinal());
		v3xfile.setCreateMember(user.getId());
		v3xfile.setAccountId(user.getAccountId());
		fileManager.save(v3xfile);
	}

	/**
	 * Like saveFileToUpload, but writes the given text instead of copying a file; the stored name
	 * is fixed as "layout.js".
	 */
	private static void saveJavaScriptToUpload(User user, Date createDate, Long fileId, String mineType, String fileContent) throws Exception {
		FileManager fileManager = (FileManager) AppContext.getBean("fileManager");
		String dir = fileManager.getFolder(createDate, true);
		File destFile = new File(dir + File.separator + String.valueOf(fileId));
		FileUtils.writeStringToFile(destFile, fileContent, encoding);

		V3XFile v3xfile = new V3XFile(fileId);
		v3xfile.setCreateDate(createDate);
		v3xfile.setFilename("layout.js");
		// The size is read from the written file, so it counts the encoded bytes rather than the
		// string's characters.
		v3xfile.setSize(destFile.length());
		v3xfile.setMimeType(mineType);
		v3xfile.setType(Constants.ATTACHMENT_TYPE.FILE.ordinal());
		v3xfile.setCreateMember(user.getId());
		v3xfile.setAccountId(user.getAccountId());
		fileManager.save(v3xfile);
	}
}
