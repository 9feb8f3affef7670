package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.util.DBAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class PortalTemplateManagerImpl implements PortalTemplateManager {


	private static final String Template_Parent_Path;

	static {
		String ApplicationRoot = AppContext.getSystemProperty("ApplicationRoot");
		// The path ends with a separator so entry names can be appended directly, e.g.
		// ApplicationRoot + "/main/frames/" + "blue/".
		Template_Parent_Path = (ApplicationRoot + File.separator + "main" + File.separator + "frames" + File.separator);
	}



	/**
	 * Validates every top-level definition file in the archive and builds one template per file.
	 * It throws BusinessException at the first problem found.
	 */
	private List<PortalTemplate> releaseTemplateDefinitionFile(ZipFile zipFile) throws BusinessException {
		List<PortalTemplate> portalTemplates = new ArrayList<PortalTemplate>();
		List<PortalHotspot> hotspotList = new ArrayList<PortalHotspot>();



		@SuppressWarnings("unchecked")
		Enumeration<ZipEntry> e = (Enumeration<ZipEntry>) zipFile.getEntries();

		List<ZipEntry> directoryList = new ArrayList<ZipEntry>();
		List<ZipEntry> defFileEntryList = new ArrayList<ZipEntry>();
		while(e.hasMoreElements()){
			ZipEntry entry = e.nextElement();

			// Only a definition file exactly one level deep counts, e.g.
			// "blue/portalTemplateDef.xml". "a/b/portalTemplateDef.xml" is ignored.
			if(!entry.isDirectory() && entry.getName().matches("[^/]*/portalTemplateDef.xml")){
				defFileEntryList.add(entry);
			}else if(entry.isDirectory() && !entry.getName().contains("/")){
				directoryList.add(entry);
			}
		}

		if(defFileEntryList == null || defFileEntryList.size() == 0){
			throw new BusinessException("portalTemplateDef.xml文件不存在！");
		}

		int size = defFileEntryList.size();
		// Only the counts are compared. The check does not pair each directory with its own
		// definition file.
		if(size < directoryList.size()){
			throw new BusinessException("模板根目录下缺少portalTemplateDef.xml文件！");
		}

		//校验模板是否已导入过模板
		for(ZipEntry entry : directoryList){
			// An existing directory with the same name under the frames folder is taken to mean
			// the template was imported before.
			File file = new File(Template_Parent_Path + entry.getName());
			if(file.isDirectory() && file.exists()){
				throw new BusinessException("模板已经导入过，不能重复导入！模板文件根目录：" + entry.getName());
			}
		}

		String rootDirectoryName;
		// These maps catch duplicate names and paths across different definition files in the same
		// archive. The database check catches clashes with earlier imports.
		Map<String, String> nameMap = new HashMap<String, String>(size);
		Map<String, String> pathMap = new HashMap<String, String>(size);
		for(int i = 0; i < size; i++){
			ZipEntry defFileEntry = defFileEntryList.get(i);
			// The text before the first slash, e.g. "blue" from "blue/portalTemplateDef.xml", is
			// used only in error messages.
			rootDirectoryName = defFileEntry.getName().substring(0, defFileEntry.getName().indexOf("/"));
			//开始解析xml文件
			Document doc = null;

			InputStream is = null;
			try {
				is = zipFile.getInputStream(defFileEntry);

				// Lines are joined without their line breaks, so text that spans several lines in
				// the XML becomes one run with no separator.
				InputStreamReader ireader = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(ireader);
				StringBuilder sb = new StringBuilder();
				String str = null;
				while((str = br.readLine()) != null){
					sb.append(str);
				}

				// 不解析外部实体
				SAXReader reader = new SAXReader();
				// Entity expansion and external DTD loading are turned off so parsing does not
				// read anything outside the definition file itself.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				doc = reader.read(new StringReader(sb.toString()));
			} catch(FileNotFoundException fe){
				throw new BusinessException(fe);
			} catch (IOException ie) {
				throw new BusinessException(ie);
			} catch (SAXException se) {
				throw new BusinessException(se);
			} catch(DocumentException de){
				de.printStackTrace();
				//解析失败，有可能需要该文件内容（文件格式）
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件解析失败，请检查文件格式！");
			} finally {
				// A failure while closing throws and replaces any exception already leaving the
				// try block.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e1) {
						throw new BusinessException(e1);
					}
				}
			}

			Element rootElt = doc.getRootElement();
			if(rootElt == null || !rootElt.getName().equals("portalTemplate")){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件格式不对，portalTemplate节点不存在");
			}

			String name = rootElt.elementTextTrim("name");
			if(name == null || name.length() == 0 || name.equals("null")){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中name节点为空！");
			}else if(name.replaceAll("[一-龥]", "a").length() > 85){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中name不能超过85个字！");
			}

			if (nameMap.containsKey(name)) {
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中，name有重复，name: " + name);
			}
			nameMap.put(name, name);
			//与数据库中是否重复
			if (this.checkDuplicateInDB("name", new Object[]{name}, -1l)) {
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中name节点值在数据库中重复！");
			}

			String path = rootElt.elementTextTrim("path");
			if(path == null || path.length() == 0 || path.equals("null")){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中path节点为空！");
			}else if(path.replaceAll("[^一-龥]", "").length() > 0){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中path不能含有中文！");
			}

			if (pathMap.containsKey(path)) {
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中，path有重复，path: " + path);
			}
			pathMap.put(path, path);
			//与数据库中是否重复
			if (this.checkDuplicateInDB("path", new Object[]{path}, -1l)) {
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中path节点值在数据库中重复！");
			}

			String description = rootElt.elementTextTrim("description");//可为null
			if(description != null){
				if(description.replaceAll("[一-龥]", "a").length() > 500){
					throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中description不能超过500个字！");
				}
			}

			String preset = rootElt.elementTextTrim("preset");
			if(preset == null || preset.length() == 0 || preset.equals("null")){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中preset节点为空！");
			}else if(!(preset.equals("0") || preset.equals("1"))){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中preset节点值不为0或者1！");
			}

			String sort = rootElt.elementTextTrim("sort");
			if(sort == null || sort.length() == 0 || sort.equals("null")){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中sort节点为空！");
			}else{
				try {
					// The catch below handles only parse failures, so the range exception passes
					// through unchanged. "12.5" or "abc" fails to parse.
					long sortL = Long.valueOf(sort);
					if(sortL < -9999 || sortL > 9999){
						throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中sort节点必须在-9999到9999之间！");
					}
				} catch (NumberFormatException e1) {
					throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中sort节点必须是整型！");
				}
			}

			PortalTemplate pt = new PortalTemplate();
			pt.setNewId();
			pt.setName(name);
			pt.setPath(path);
			// This re-parse cannot fail because the same string was validated above.
			pt.setSort(Long.valueOf(sort));
			pt.setDescription(description);
			pt.setPreset(Integer.valueOf(preset));
			pt.setUpdateTime(new Date());
			pt.setUpdateUser(AppContext.currentUserId());
			pt.setCdefault(0);

			portalTemplates.add(pt);

			Element hotspotsElt = rootElt.element("hotspots");
			if(hotspotsElt != null){
				List<Element> hotspotEltList = hotspotsElt.elements("hotspot");
				if(hotspotEltList != null && hotspotEltList.size() > 0){
					// Hotspot names and keys need only be unique within one template, since these
					// maps are rebuilt for each definition file.
					Map<String, String> hotspotNameMap = new HashMap<String, String>(hotspotEltList.size());
					Map<String, String> keyMap = new HashMap<String, String>(hotspotEltList.size());
					for(Element hotspotElt : hotspotEltList){
						String hotspotName = hotspotElt.elementTextTrim("hotspotName");
						if(hotspotName == null || hotspotName.length() == 0 || hotspotName.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中hotspotName节点为空！");
						}else if(hotspotName.replaceAll("[一-龥]", "a").length() > 40 && hotspotName.replaceAll("[一-龥]", "a").length() < hotspotName.length()){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中hotspotName不能超过40个字！");
						}

						if (hotspotNameMap.containsKey(hotspotName)) {
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中，hotspotName有重复，hotspotName: " + hotspotName);
						}
						hotspotNameMap.put(hotspotName, hotspotName);
						String key = hotspotElt.elementTextTrim("key");
						if(key == null || key.length() == 0 || key.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中key节点为空！");
						}

						if (keyMap.containsKey(key)) {
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中，key有重复，key: " + key);
						}
						keyMap.put(key, key);
						String value = hotspotElt.elementTextTrim("value");
						if(value == null || value.trim().length() == 0 || value.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中value节点为空！");
						}else if(value.replaceAll("[一-龥]", "a").length() > 500){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中value不能超过500个字！");
						}

						String type = hotspotElt.elementTextTrim("type");
						if(type == null || type.length() == 0 || type.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中type节点为空！");
						}else if(!(type.equals("0") || type.equals("1") || type.equals("2"))){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中type节点值不为0或1或2！");
						}else if(type.equals("1")){
							//判断文件是否存在
							if(zipFile.getEntry(value) == null){
								throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中" + value + "文件不存在！");
							}
						}

						String tiling = hotspotElt.elementTextTrim("tiling");
						if(tiling == null || tiling.length() == 0 || tiling.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中tiling节点为空！");
						}else if(!(tiling.equals("0") || tiling.equals("1"))){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中tiling节点值不为0或1！");
						}else if(!type.equals("1") && tiling.equals("1")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中type不为1时，tiling节点值必须为0！");
						}

						String display = hotspotElt.elementTextTrim("display");
						if(display == null || display.length() == 0 || display.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中display节点为空！");
						}

						String showdisplay = hotspotElt.elementTextTrim("showdisplay");
						if(showdisplay == null || showdisplay.length() == 0 || showdisplay.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中showdisplay节点为空！");
						}

						// Both display fields are checked for presence first, so an empty
						// showdisplay is reported before a bad display value.
						if(!(display.equals("0") || display.equals("1"))){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中display节点值不为0或1！");
						}else if(!(showdisplay.equals("0") || showdisplay.equals("1"))){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中showdisplay节点值不为0或1！");
						}


						String hotSpotDescription = hotspotElt.elementTextTrim("description");
						if(hotSpotDescription != null && hotSpotDescription.replaceAll("[一-龥]", "a").length() > 200){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中hotSpotDescription不能超过200个字！");
						}

						// entityLevel is optional and stored as given, which may be null.
						String entityLevel = hotspotElt.elementTextTrim("entityLevel");
						String hotSpotSort = hotspotElt.elementTextTrim("sort");
						if(hotSpotSort == null || hotSpotSort.length() == 0 || hotSpotSort.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件热点配置中sort节点为空！");
						}else{
							try {
								long sortL = Long.valueOf(hotSpotSort);
								if(sortL < -9999 || sortL > 9999){
									throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件热点配置中sort节点必须在-9999到9999之间！");
								}
							} catch (NumberFormatException e1) {
								throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件热点配置中sort节点必须是整型！");
							}
						}

						String readonly = hotspotElt.elementTextTrim("readonly");
						if(readonly == null || readonly.length() == 0 || readonly.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中readonly节点为空！");
						}else if(!(readonly.equals("0") || readonly.equals("1"))){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中readonly节点值不为0或1！");
						}


						PortalHotspot hotspot = new PortalHotspot();
						hotspot.setNewId();
						hotspot.setName(hotspotName);
						// Each hotspot is linked to the id set on the template above, so setNewId
						// must run before this.
						hotspot.setTemplateid(pt.getId());
						hotspot.setType(Integer.valueOf(type));
						hotspot.setModule(1);
						hotspot.setHotspotkey(key);
						hotspot.setHotspotvalue(value);
						hotspot.setTiling(Integer.valueOf(tiling));
						hotspot.setDescription(hotSpotDescription);
						hotspot.setEntityId(0L);
						hotspot.setDisplay(Integer.valueOf(display));
						hotspot.setEntityLevel(entityLevel);
						// The generic extension columns carry sort, readonly and showdisplay in
						// that order. ext4 is always "0".
						hotspot.setExt1(hotSpotSort);
						hotspot.setExt2(readonly);
						hotspot.setExt3(showdisplay);
						hotspot.setExt4("0");

						hotspotList.add(hotspot);
					}
				}
			}
		}

		// Only hotspots are saved here, and only after every definition file in the archive has
		// passed validation, so one bad file saves nothing. The returned templates are not saved
		// by this method.
		DBAgent.saveAll(hotspotList);
		return portalTemplates;
	}

}
