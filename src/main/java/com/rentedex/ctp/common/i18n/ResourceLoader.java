/*
 * Loads i18n resources for each locale through the file, product and custom loaders, copies the
 * collected maps into ResourceCache, and then runs the JS loader. It then writes JavaScript
 * resource files into the application folder for the browser. The static block listens for
 * I18nReload notifications and reloads through the list-based initResources. The boolean overload
 * sends that notification when it loads asynchronously. Lookup helpers read from ResourceCache
 * with language fallbacks, and initSuccess turns true once a load pass ends.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.MessageChannel;
import com.rentedex.ctp.common.config.MessageListener;
import com.rentedex.ctp.common.config.PlatformConfigUtil;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.expand.CustomLoader;
import com.rentedex.ctp.common.i18n.expand.FileResourceLoader;
import com.rentedex.ctp.common.i18n.expand.JsI18nLoader;
import com.rentedex.ctp.common.i18n.expand.I18nResource;
import com.rentedex.ctp.common.i18n.expand.ProductLoader;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 加载国际化资源,系统启动时装载工具类
 * <ul>
 * <li>系统内置语言(项目)文件</li>
 * <li>基础产品国际化文件</li>
 * <li>定制扩展，用户修改的国际化文件</li>
 * </ul>
 */
public final class ResourceLoader {

	private static final Log log = CtpLogFactory.getLog(ResourceLoader.class);

	/**
	 * Keys exported to JS in addition to every key ending in ".js". It is only added to, so keys
	 * from earlier loads remain.
	 */
	private static final Set<String> exportJSKeyList = new HashSet<String>();

	/**
	 * Maps a plugin id to the resource keys written into that plugin's own script. putAll merges
	 * in each reload.
	 */
	private static Map<String, List<String>> pluginResourceMap = new HashMap<String, List<String>>();

	static{
		// Registered once, when the class is first loaded. A received I18nReload calls the list
		// overload directly, which sends no further I18nReload.
		NotificationManager.getInstance().register(new NotificationListener(){
			@Override
			public void handle(Object info) {
				initResources(getLocales());
			}

			@Override
			public NotificationType getType() {
				return NotificationType.I18nReload;
			}
		});
	}

	/**
	 * 根据转入的的Locale变量获取所有语言资源
	 */
	@Deprecated
	public static Map<String, ResourceInfo> getResources(Locale locale) {

		// If the full locale is missing, it retries with the language alone. For example, a
		// missing fr_CA falls back to fr.
		Map<String, ResourceInfo> map = ResourceCache.getInstance().get(locale);
		if (map == null) {
			String lang = locale.getLanguage();
			map = ResourceCache.getInstance().get(new Locale(lang));
		}
		return map;
	}

	/**
	 * 根据转入的的Locale变量获取指定Key的资源值
	 */
	public static String getResources(Locale locale, String key) {
		// Maps the locale only when the cache lacks it. English drops the country (en_GB becomes
		// en). Chinese maps a country ending in cn to zh_CN and one ending in tw to zh_TW. Any
		// other locale is passed on unchanged.
		Locale loc = locale;
		if (!ResourceCache.getInstance().containsKey(loc)) {
			if (log.isDebugEnabled()) {
				log.debug("Locale脱靶：" + locale);
			}
			String lang = loc.getLanguage();
			if ("en".equals(lang)) {
				loc = new Locale(lang);
				if (log.isDebugEnabled()) {
					log.debug("en lang：" + lang);
				}
			} else if ("zh".equals(lang)) {
				if (log.isDebugEnabled()) {
					log.debug("zh lang：" + lang);
				}
				String country = locale.getCountry();
				if (Strings.isNotBlank(country)) {
					country = country.toLowerCase();
				}
				// getCountry returns "" when there is no country, so a bare zh matches neither
				// suffix and loc stays as it was.
				if (country.endsWith("cn")) {
					loc = Locale.SIMPLIFIED_CHINESE;
					if (log.isDebugEnabled()) {
						log.debug("SIMPLIFIED_CHINESE lang：" + country);
					}
				} else if (country.endsWith("tw")) {
					loc = Locale.TRADITIONAL_CHINESE;
					if (log.isDebugEnabled()) {
						log.debug("TRADITIONAL_CHINESE lang：" + country);
					}
				}
			}
		}
		return ResourceCache.getInstance().getValue(loc, key);
	}

	/**
	 * 更新缓存.字符资源更新后，更新缓存.
	 * 
	 * @param locale
	 * @param resourceMap 资源
	 */
	public static void updateResourcesCache(Locale locale, Map<String, ResourceInfo> resourceMap) {
		ResourceCache.getInstance().put(locale, resourceMap);
	}

	/**
	 * 重置缓存.字符资源更新后，重置缓存.
	 * @param locale
	 * @param key 资源Key
	 */
	public static void resetResourcesCache(Locale locale, String key) {
		ResourceCache.getInstance().remove(locale, key);
	}

	//判断是否初始化成功，由于初始化是异步操作，不能确定是否已经初始化成功，所以提供一个加载成功标志，方便取值使用
	static boolean initSuccess = false;

	public static boolean isInitSuccess() {
		return initSuccess;
	}

	public static void setInitSuccess(boolean initSuccess) {
		ResourceLoader.initSuccess = initSuccess;
	}

	/**
	 * 初始化国际化资源
	 */
	public static void initResources() {
		ResourceLoader.initResources(true);
	}

	/**
	 * Registers the locales with LocaleContext before any loading starts. Outside suite deploy
	 * mode async is forced to true, so a synchronous load can only happen in suite mode.
	 */
	public static void initResources(boolean async) {

		List<Locale> locales = getLocales();

		LocaleContext.intAllLocales(locales);

		if (!SystemEnvironment.isSuitDeployMode()) {
			async = true;
		}
		if (async) {
			log.info("准备异步加载国际化资源...");
			// The notification is sent right after the task is submitted, not after it finishes.
			// Listeners may therefore reload while this node is still loading.
			ExecutorServiceFactory.getDefaultThreadPool().submit(new LocaleInitTask(locales));
			NotificationManager.getInstance().send(new Notification(NotificationType.I18nReload, locales));
		} else {
			initResources(locales);
		}

	}

	/**
	 * Suite mode uses the system locales from I18nResourceCacheHolder. Every other mode loads only
	 * zh_CN.
	 */
	private static List<Locale> getLocales() {

		List<Locale> locales;
		if (SystemEnvironment.isSuitDeployMode()) {
			locales = I18nResourceCacheHolder.getSystemLocales();
		} else {
			locales = new ArrayList<Locale>();
			locales.add(Locale.SIMPLIFIED_CHINESE); // 默认只采用中文简体
		}

		return locales;
	}

	private static final class LocaleInitTask implements Runnable {
		private final List<Locale> locales;

		private LocaleInitTask(List<Locale> locales) {
			this.locales = locales;
		}

		@Override
		public void run() {
			initResources(locales);
		}
	}

	/**
	 * 把国际化资源加载到系统缓存中
	 * @param locales 需要进行初始化的语言
	 */
	private static void initResources(List<Locale> locales) {
		//关闭通知
		boolean isSendEnabled = NotificationManager.getInstance().isSendEnabled();
		// Sending is turned off for the whole load and turned back on in finally, but only if it
		// was on to begin with.
		if (isSendEnabled) {
			NotificationManager.getInstance().enableSend(false);
		}

		log.info("开始加载国际化资源...");
		int i = 0;
		try {

			// For each locale, the three loaders run in a fixed order: file, product, then custom.
			for (; i < locales.size(); i++) {
				Locale locale = locales.get(i);
				new FileResourceLoader().loadResource(locale);
				new ProductLoader().loadResource(locale);
				new CustomLoader().loadResource(locale);
			}

			//把加载器加载的资源加入到缓存中
			Map<Locale, Map<String, ResourceInfo>> resourceMap = I18nResource.getResourceMap();
			// Copies every locale the loaders produced into the cache, which may include locales
			// not in the requested list.
			for (Locale locale : resourceMap.keySet()) {
				ResourceCache.getInstance().put(locale, resourceMap.get(locale));
			}
			// JS resources last, so the custom_js values find their keys in the cache
			for (Locale locale : locales) {
				new JsI18nLoader(locale).loadResource(locale);
			}

			//生成JavaScript国际化文件
			initJavaScriptI18n();

		} catch (Exception e) {
			// Any exception skips the remaining steps, including JS file generation. The steps
			// after finally still run.
			log.error(e.getLocalizedMessage(), e);
		} finally {
			//打开通知
			if (isSendEnabled) {
				NotificationManager.getInstance().enableSend(true);
			}
		}

		loadFinished();

		log.info("国际化资源加载完成。");

		// Clears the JDK ResourceBundle cache and the loaders' cache once their content has been
		// copied into ResourceCache.
		ResourceBundle.clearCache();
		I18nResource.clearCache();

		initSuccess = true;
	}

	/**
	 * 把国际化国际化脚本进行加载
	 */
	public static void initJavaScriptI18n() {
		exportJSKeyList.addAll(I18nResource.getExportJSKeyList());

		pluginResourceMap.putAll(I18nResource.getPluginResourceMap());

		//生成当前项目国际化脚本
		initResourceJavaScriptI18n();

		//更新插件国际化脚本
		initPluginJavaScriptI18n();

		// In distributed mode it polls every 3 seconds until boot has finished. An interrupt is
		// logged and waiting continues. It then broadcasts this app's id and listens on the same
		// channel. A message carrying this node's own id, compared ignoring case, is skipped. Any
		// other id regenerates only the main JS files, not the plugin files.
		if (SystemEnvironment.isDistributedMode()) {
			while (!SystemEnvironment.isBootFinished()) {
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					log.error(e.getLocalizedMessage());
				}
			}
			PlatformConfigUtil.sendMessage(MessageChannel.EXPORT_JS_KEY_CHANGE,
					SystemEnvironment.getAppId());

			PlatformConfigUtil.addMessageListener(MessageChannel.EXPORT_JS_KEY_CHANGE,
					new MessageListener() {
						@Override
						public void onMessage(String message) {
							try {
								if (message.equalsIgnoreCase(SystemEnvironment.getAppId())) {
									return;
								}
								initResourceJavaScriptI18n();
							} catch (Exception e) {
								log.error("process distributed message["+MessageChannel.EXPORT_JS_KEY_CHANGE+"] error, deatail: "+e.getLocalizedMessage());
							}
						}
					});
		}
	}

	// 生成当前项目国际化脚本
	private static void initResourceJavaScriptI18n() {
		// For each cached locale it writes two files: i18n_<locale>.js, a CTPLang object literal,
		// and i18n_init_<locale>.js, a script that stores the data in localStorage.
		CtpLocalFile base = new CtpLocalFile(SystemEnvironment.getApplicationFolder());

		ResourceCache cache = ResourceCache.getInstance();

		for (Locale loc : cache.keySet()) {
			try {
				CtpLocalFile locFile = new CtpLocalFile(base, "i18n_"
						+ I18nUtil.getLocalAsString(loc) + ".js");

				Writer fos = null;
				try {
					// The file is deleted and recreated, then written as UTF-8 with no append, so
					// old content never carries over.
					if (locFile.exists())
						locFile.delete();
					locFile.createNewFile();
					// 文件创建完成
					fos = new OutputStreamWriter(new FileOutputStream(locFile, false), "UTF-8");
					Map<String, ResourceInfo> resMap = cache.get(loc);

					//写文件头
					fos.write("var CTPLang = [];CTPLang['");
					fos.write(I18nUtil.getLocalAsString(loc));
					fos.write("'] = {");

					StringBuilder buf = new StringBuilder();

					int i = 0;
					for (String resKey : resMap.keySet()) {
						if (!(resKey.endsWith(".js") || exportJSKeyList.contains(resKey))) {
							continue;
						}
						// The key comes from resMap's own key set, so the plain-key fallback
						// always finds a value.
						ResourceInfo info = getResourceInfoFromResourceMap(resMap, resKey);
						// For example, key a.js with value say "hi" is written as "a.js":"say
						// \"hi\"", followed by a comma.
						buf.append('"').append(resKey).append('"').append(":\"");
						// Backslashes, ", CR and LF are escaped here.
						buf.append(info.getValue().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"")
								.replaceAll("\\\r", "\\\\r").replaceAll("\\\n", "\\\\n"));
						buf.append("\",");
						i++;
					}

					// 删除最后的逗号
					if (i > 0) {
						// Drops the trailing comma only when at least one entry was written. A
						// locale with no exported keys produces an empty object literal.
						buf.deleteCharAt(buf.length() - 1);
						fos.write(buf.toString());
					}

					//写文件尾
					fos.write("};");

					fos.flush();
				} finally {
					if (null != fos) {
						fos.close();
					}
				}
			} catch (Exception e) {
				// A failure is logged per locale, so the other locales' files are still written.
				log.error(e.getLocalizedMessage(), e);
			}
		}

		// The timestamp is updated after the i18n_ files are written and before the i18n_init_
		// files.
		I18nResource.setI18ntimestamp(String.valueOf(new Date().getTime()));
		// 生成 i18n_init_ 的文件
		final String dataKey = "DATA";
		for (Locale loc : cache.keySet()) {
			try {
				CtpLocalFile locFile = new CtpLocalFile(base, "i18n_init_"
						+ I18nUtil.getLocalAsString(loc) + ".js");
				Writer fos = null;
				try {
					if (locFile.exists())
						locFile.delete();
					locFile.createNewFile();
					// 文件创建完成
					fos = new OutputStreamWriter(new FileOutputStream(locFile, false), "UTF-8");
					Map<String, ResourceInfo> resMap = cache.get(loc);
					StringBuilder buf = new StringBuilder();
					//写文件头,方法定义后执行
					buf.append("(function($) {\n");
					// The generated IIFE defines i(k,v), which stores the value under 'i18n_'+k.
					// It also defines ii, which writes a single DATA item only when
					// window.localStorage exists. ii runs at once, with jQuery passed in as $.
					buf.append("function i(k,v){window.localStorage.setItem('i18n_'+k,v);};\n");
					buf.append("function ii(){var s = window.localStorage;\nif(typeof(s) !== 'undefined' && s !== null){\n");

					StringBuilder sb = new StringBuilder();

					for (String resKey : resMap.keySet()) {
						if (!(resKey.endsWith(".js") || exportJSKeyList.contains(resKey))) {
							continue;
						}
						ResourceInfo info = getResourceInfoFromResourceMap(resMap, resKey);

						// Entries are packed as |_key,value_| back to back, for example
						// |_a.js,Hi_||_b.js,Yo_|. The whole string goes into one double-quoted JS
						// string, so replaceChar escapes each value.
						sb.append("|_");
						sb.append(resKey);
						sb.append(",");
						replaceChar(sb, info.getValue());
						sb.append("_|");
					}
					buf.append("i('").append(dataKey).append("',\"").append(sb).append("\");\n");
					buf.append("}}\nii();\n})(jQuery);");
					fos.write(buf.toString());
					fos.flush();
				} finally {
					if (null != fos) {
						fos.close();
					}
				}
			} catch (Exception e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}

	}

	// 更新插件国际化脚本
	private static void initPluginJavaScriptI18n() {
		// For each cached locale and each plugin, it writes
		// i18n/<pluginId>/<pluginId>_i18n_<locale>.js and creates the directory when needed.
		CtpLocalFile base = new CtpLocalFile(SystemEnvironment.getApplicationFolder());

		ResourceCache cache = ResourceCache.getInstance();

		for (Locale loc : cache.keySet()) {
			// One try covers all plugins for a locale, so an exception skips that locale's
			// remaining plugins.
			try {
				Iterator<Map.Entry<String, List<String>>> ite = pluginResourceMap.entrySet()
						.iterator();

				while (ite.hasNext()) {
					Map.Entry<String, List<String>> entry = ite.next();

					String pluginId = entry.getKey();

					String fileDirPath = base + File.separator + "i18n" + File.separator + pluginId
							+ File.separator;

					CtpLocalFile baseFile = new CtpLocalFile(fileDirPath);

					if (!baseFile.exists()) {
						baseFile.mkdirs();
					}

					CtpLocalFile pluginFile = new CtpLocalFile(fileDirPath + pluginId + "_i18n_"
							+ I18nUtil.getLocalAsString(loc) + ".js");

					if (pluginFile.exists()) {
						pluginFile.delete();
					}

					pluginFile.createNewFile();

					Writer fos = null;

					StringBuilder buf = new StringBuilder();

					try {
						fos = new OutputStreamWriter(new FileOutputStream(pluginFile, false),
								"UTF-8");
						Map<String, ResourceInfo> resMap = cache.get(loc);
						fos.write("var CTPLang = [];CTPLang['");
						fos.write(I18nUtil.getLocalAsString(loc));
						fos.write("'] = {");

						int j = 0;
						List<String> entryValue = entry.getValue();
						for (int i = 0; i < entryValue.size(); i++) {
							String resKey = entryValue.get(i);
							// Only keys present in the locale's map are written. Because the plain
							// key is checked, an edition-suffixed value is used only when the
							// plain key also exists.
							if (resMap.containsKey(resKey)) {
								ResourceInfo info = getResourceInfoFromResourceMap(resMap, resKey);
								buf.append('"').append(resKey).append('"').append(":\"");
								buf.append(info.getValue().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"")
										.replaceAll("\\\r", "\\\\r").replaceAll("\\\n", "\\\\n"));
								buf.append("\",");
								j++;
							}
						}

						if (j > 0) {
							buf.deleteCharAt(buf.length() - 1);
							fos.write(buf.toString());
						}

						fos.write("};");

						fos.flush();
					} finally {
						if (null != fos) {
							fos.close();
						}
					}
				}
			} catch (Exception e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}

	}


	/**
	 * Reads every top-level file in the folder whose name ends in "_en.properties". It writes each
	 * property key as a <resKey> element inside <export> in export_to_js.xml in that same folder.
	 * If the folder is missing, it only logs.
	 */
	public static void extportToXml(String sourceFolder) throws Exception, FileNotFoundException {
		CtpLocalFile parentDir = new CtpLocalFile(sourceFolder);

		CtpLocalFile extFile = new CtpLocalFile(sourceFolder + File.separator
				+ "export_to_js.xml");

		if (!parentDir.exists()) {
			log.info("当前文件夹不存在");
		} else {
			CtpLocalFile[] listFile = parentDir.listFiles();
			// Overwrites any existing export file. The file listing was taken before this line,
			// and the XML name does not match the properties filter anyway.
			Writer fos = new OutputStreamWriter(new FileOutputStream(extFile, false), "UTF-8");
			try {
				InputStream in = null;
				fos.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				fos.write("\r\n");
				fos.write("<export>");

				for (int i = 0; i < listFile.length; i++) {
					CtpLocalFile file = listFile[i];
					if (file.getName().endsWith("_en.properties")) {
						Properties prop = new Properties();
						if (file.exists()) {
							try {
								in = new BufferedInputStream(new FileInputStream(file.getPath()));
								prop.load(in);
								Iterator<String> it = prop.stringPropertyNames().iterator();
								while (it.hasNext()) {
									String key = it.next();
									fos.write("<resKey>" + key + "</resKey>");
									fos.write("\r\n");
								}
							} finally {
								if (in != null)
									in.close();
							}
						}
					}
				}
				fos.write("</export>");
			} finally {
				if (null != fos) {
					fos.close();
				}
			}
		}
	}

	/**
	 *  系统资源加载完毕之后，验证资源的加载情况
	 */
	private static void loadFinished() {

		if (log.isDebugEnabled()) {
			log.debug("resource load finished---->>>>>> ");
		}
		if (log.isDebugEnabled()) {
			log.debug("cache:");
		}

		// Fetches each known locale's map through the deprecated lookup, with its language
		// fallback, but only logs the sizes at debug level.
		for (Locale locale : LocaleContext.getAllLocales()) {
			Map<String, ResourceInfo> resMap = getResources(locale);
			if (log.isDebugEnabled()) {
				log.debug(locale.toString() + ":" + resMap.size());
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("resInfoMap:");
		}

		if (log.isDebugEnabled()) {
			log.debug("Resource total count is " + I18nResourceCacheHolder.getResourceSize());
		}

		if (log.isDebugEnabled()) {
			log.debug("-----------------");
		}

	}

	/**
	 * Appends srcVal escaped for a JS double-quoted string. A backslash followed by r or n is kept
	 * as that two-character escape, any other backslash is doubled, real CR and LF become \r and
	 * \n, and quotes are escaped. For example, the text a\nb stays a\nb, while c\d becomes c\\d.
	 */
	private static void replaceChar(StringBuilder appender, String srcVal) {
		char[] valArr = srcVal.toCharArray();
		int vallen = valArr.length;
		for (int vali = 0; vali < vallen; vali++) {
			char current = valArr[vali];
			if ('\\' == current) {
				if (vali + 1 < vallen) {
					char next = valArr[vali + 1];
					if (next == 'r' || next == 'n') {
						appender.append("\\").append(next);
						vali++;
						continue;
					}
				}
				appender.append("\\\\");
			} else if ('\r' == current) {
				appender.append("\\r");
			} else if ('\n' == current) {
				appender.append("\\n");
			} else if ('"' == current) {
				appender.append("\\\"");
			} else {
				appender.append(current);
			}
		}
	}

	/**
	 * 根据产品版本获取具体资源
	 * @param resMap
	 * @param resKey
	 */
	private static ResourceInfo getResourceInfoFromResourceMap(Map<String, ResourceInfo> resMap, String resKey){
		// When the current edition has a non-empty suffix, key+suffix is tried first, then the
		// plain key. The result is null if neither exists.
		String i18nSuffixUpperCase = ProductEditionEnum.getCurrentProductEditionEnum().getI18nSuffix();
		ResourceInfo info = null;
		if(!Strings.isEmpty(i18nSuffixUpperCase)){
			info = resMap.get(resKey+i18nSuffixUpperCase);
		}
		if(info==null){
			info = resMap.get(resKey);
		}
		return info;
	}

}
