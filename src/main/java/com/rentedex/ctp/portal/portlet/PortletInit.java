/*
 * Loads portlet definitions from a portletCfg.xml file in each plugin folder under the config
 * home's plugin path and gathers them for getPortlets. Each file is parsed with dom4j into
 * ImagePortletLayout objects. The portletIds list is shared across every file so that an id is
 * accepted only once for the whole load. Call init before reading getPortlets.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.DirOnlyFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PortletInit {
	private static final Logger LOGGER = Logger.getLogger(PortletInit.class);

	/** 项目初始化时候去满足的portlet的配置文件的存放地 */
	public static final String INIT_PLUGIN_PATH_DEFAULT = "/plugin";
	/**
	 * 已加载的portlet id，用于去重
	 */
	private List<String> portletIds = new ArrayList<String>();
	/** 所有满足portlet结构和命名要求的门户组件XML定义文件对应的PortletDefinition */
	private List<ImagePortletLayout> allPortletDefinitions = new ArrayList<ImagePortletLayout>();

	public void init( ){
		System.currentTimeMillis( );

		// If the folder is missing, init returns early and getPortlets stays empty.
		final File pluginHome = new File(AppContext.getCfgHome(), INIT_PLUGIN_PATH_DEFAULT);
		if (!pluginHome.exists() || !pluginHome.isDirectory( )) {
			LOGGER.warn("系统插件定义文件路径不存在：" + pluginHome.getAbsolutePath( ));
			return;
		}

		final File[] plugins = pluginHome.listFiles(new DirOnlyFilter( ));

		String userProps = System.getProperty("RENTEDEX_HOME");
		if (null == userProps) {
			userProps = AppContext.getCfgHome() + "/../../../../../";
			LOGGER.warn("未配置SEEYON_HOME环境变量，使用默认路径：" + userProps);
		}

		// File.listFiles gives no ordering guarantee, and the first accepted id wins, so it
		// depends on that order which plugin keeps a duplicated id.
		for (File plugin : plugins) {
			final File portletCfg = new File(plugin, "portletCfg.xml");

			if (portletCfg.exists( ) && portletCfg.isFile( )) {
				List<ImagePortletLayout> imagePortletLayouts = portletLoader(portletCfg);
				// A null result means the whole file was dropped, either for an empty root or a
				// parse or field error.
				if (imagePortletLayouts != null) {
					allPortletDefinitions.addAll(imagePortletLayouts);
				}
			}
		}
	}

	/**
	 * 解析Portlet配置文件
	 * 
	 * @param file
	 */
	@SuppressWarnings("unchecked")
	private List<ImagePortletLayout> portletLoader(File file) {
		if (file == null)
			throw new IllegalArgumentException("Parameter 'file' can't be null.");
		if (!file.exists() || !file.isFile())
			throw new IllegalArgumentException("Properties file not exists:" + file.getAbsolutePath());
		// Marks where this file's reservations begin so that a failure can undo them. Example: 5
		// ids are held, the file adds 2, then throws; subList(5, 7).clear() brings the list back
		// to 5.
		final int reservedBefore = portletIds.size();
		try {
			SAXReader builder = new SAXReader();
			// 禁止解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.read(file);
			Element root = doc.getRootElement();
			List<Element> portletList = root.elements();

			List<ImagePortletLayout> imagePortletLayouts = null;
			// A root with no child elements yields null rather than an empty list.
			if (portletList == null || portletList.size() <= 0)
				return null;

			imagePortletLayouts = new ArrayList<ImagePortletLayout>();
			for (Element portlet : portletList) {
				Element portletId = portlet.element("portletId");
				if (portletId == null || "".equals(portletId.getTextTrim())) {
					LOGGER.error("Portlet not loaded, 'id' missing: " + file.getAbsolutePath());
					continue;
				}

				// Duplicate ids are checked against every file loaded so far, not only this one.
				if(portletIds.contains(portletId.getTextTrim())){
					LOGGER.error("Portlet not loaded, 'id'  is exists : " + file.getAbsolutePath());
					continue;
				}
				
				// The id is reserved only once the definition has passed every check below.
				
				Element portletName = portlet.element("portletName");
				Element displayName = portlet.element("displayName");
				if (displayName == null || "".equals(displayName.getTextTrim())) {
					LOGGER.error("Portlet not loaded, 'displayName' missing: " + file.getAbsolutePath());
					continue;
				}

				Element category = portlet.element("category");
				if (category == null || "".equals(category.getTextTrim())) {
					LOGGER.error("Portlet not loaded, 'category' missing: " + file.getAbsolutePath());
					continue;
				}

				Element portletUrl = portlet.element("portletUrl");
				// portletUrl is tested on its untrimmed data, so whitespace-only text passes,
				// unlike the trimmed checks above.
				if (portletUrl == null || "".equals((String) portletUrl.getData())) {
					LOGGER.error("Portlet not loaded, 'portletUrl' missing: " + file.getAbsolutePath());
					continue;
				}
				
				Element mobileUrl = portlet.element("mobileUrl");
				Element portletUrlType = portlet.element("portletUrlType");
				Element resourceCode = portlet.element("resourceCode");
				Element pluginId = portlet.element("pluginId");
				Element size = portlet.element("size");
				Element order = portlet.element("order");
				Element mOrder = portlet.element("mOrder");

				Element imageLayouts = portlet.element("imageLayouts");
				Element spaceTypes = portlet.element("spaceTypes");
				Element needNumber = portlet.element("needNumber");

				List<ImageLayout> imageLayoutList = new ArrayList<ImageLayout>();
				if (imageLayouts != null) {
					List<Element> images = imageLayouts.elements();
					// An imageLayouts element with no children drops the whole portlet, while an
					// absent element gives an empty image list.
					if (images == null || images.size() <= 0) {
						LOGGER.error("Portlet not loaded, 'imageLayouts' missing: " + file.getAbsolutePath());
						continue;
					}
					for (Element image : images) {
						Element imageUrl = image.element("imageUrl");
						// A missing or empty imageUrl skips only that image, and the portlet still
						// loads.
						if (imageUrl == null || "".equals((String) imageUrl.getData())) {
							LOGGER.error("Image not loaded, 'imageUrl' missing: " + (imageUrl == null ? null : (String) imageUrl.getData()));
							LOGGER.error("Image not loaded, 'imageUrl' missing: " + file.getAbsolutePath());
							continue;
						}
						Element imageName = image.element("imageName");
						Element imageTitle = image.element("imageTitle");
						Element summary = image.element("summary");

						ImageLayout im = new ImageLayout();
						im.setImageUrl((String) imageUrl.getData());
						// imageName, imageTitle and summary are read without null checks; if any
						// is absent the exception reaches the catch and the whole file is dropped.
						im.setImageName(imageName.getTextTrim());
						im.setImageTitle(imageTitle.getTextTrim());
						im.setSummary(summary.getTextTrim());
						imageLayoutList.add(im);
					}
				}

				ImagePortletLayout portletLayout = new ImagePortletLayout();
				portletLayout.setPortletId(portletId.getTextTrim());
				// resourceCode, pluginId, portletName, portletUrlType, size and order are likewise
				// required in practice: a missing one ends the file in the catch.
				portletLayout.setResourceCode(resourceCode.getTextTrim());
				portletLayout.setPluginId(pluginId.getTextTrim());
				portletLayout.setPortletName(portletName.getTextTrim());
				portletLayout.setDisplayName(displayName.getTextTrim());
				portletLayout.setCategory(category.getTextTrim());
				portletLayout.setMobileUrl(mobileUrl == null ? "" : (String) mobileUrl.getData());
				portletLayout.setPortletUrl((String) portletUrl.getData());
				portletLayout.setPortletUrlType(portletUrlType.getTextTrim());
				// needNumber and mOrder may be absent or empty and default to 0; non-numeric text
				// in any numeric field throws and drops the whole file.
				portletLayout.setNeedNumber(needNumber != null && !"".equals(needNumber.getTextTrim()) ? Integer.parseInt(needNumber.getTextTrim()) : 0);
				// An empty size becomes null, whereas an empty order becomes 0.
				portletLayout.setSize("".equals(size.getTextTrim()) ? null : Integer.parseInt(size.getTextTrim()));
				portletLayout.setOrder("".equals(order.getTextTrim()) ? 0 : Integer.parseInt(order.getTextTrim()));
				portletLayout.setmOrder( mOrder != null && !"".equals(mOrder.getTextTrim()) ? Integer.parseInt(mOrder.getTextTrim( )) : 0);
				portletLayout.setImageLayouts(imageLayoutList);
				portletLayout.setSpaceTypes(spaceTypes == null ? null : (String) spaceTypes.getData());
				portletIds.add(portletId.getTextTrim());
				imagePortletLayouts.add(portletLayout);
			}
			return imagePortletLayouts;
		} catch (Exception e) {
			LOGGER.error("Error parsing XML file:" + file.getAbsolutePath(), e);
			// Releases only the ids this file reserved, so those ids can still load from later
			// plugin files.
			portletIds.subList(reservedBefore, portletIds.size()).clear();
			return null;
		}
	}

	public List<ImagePortletLayout> getPortlets( ){
		// Returns the internal list itself, so callers see, and can change, the loaded
		// definitions.
		return allPortletDefinitions;
	}
}
