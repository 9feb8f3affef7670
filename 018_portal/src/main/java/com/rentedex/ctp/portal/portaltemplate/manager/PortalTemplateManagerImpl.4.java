package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Imports portal templates from the subfolders of main/frames. Each subfolder that holds a
 * portalTemplateDef.xml becomes one PortalTemplate row plus its PortalHotspot rows.
 */
public class PortalTemplateManagerImpl implements PortalTemplateManager {

	private static final Log log = LogFactory.getLog(PortalTemplateManagerImpl.class);

	private static final String Template_Parent_Path;

	static {
		// Built once from the ApplicationRoot system property. It ends with a separator, so it
		// points at main/frames.
		Template_Parent_Path = AppContext.getSystemProperty("ApplicationRoot") + File.separator + "main" + File.separator + "frames" + File.separator;
	}

	@AjaxAccess
	@Override
	public void transScan() {
		File templateParentDirectory = new File(Template_Parent_Path);//门户模板所在文件夹，即main/frames
		File[] templateRootDirectoryArray = templateParentDirectory.listFiles();//各模板所在文件夹列表

		// listFiles returns null when main/frames is missing or unreadable. That case and an empty
		// folder both import nothing.
		if(templateRootDirectoryArray != null && templateRootDirectoryArray.length > 0){

			for(File templateRootDirectory : templateRootDirectoryArray){//遍历每一个文件夹
				if(templateRootDirectory.isDirectory()){//判断是不是文件夹

					File portalTemplateDefFile = new File(templateRootDirectory.getAbsolutePath() + File.separator + "portalTemplateDef.xml");

					if(portalTemplateDefFile.exists() && portalTemplateDefFile.isFile()){

						FileInputStream fis = null;
						byte[] bytes = null;
						Document doc = null;
						try {

							fis = new FileInputStream(portalTemplateDefFile);

							bytes = new byte[(int)portalTemplateDefFile.length()];
							fis.read(bytes);
							//禁止加载外部实体
							SAXReader reader = new SAXReader();
							// These three features stop the parser from fetching external entities
							// or an external DTD, so only the file's own bytes are parsed.
							reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
							reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							// The bytes are always decoded as UTF-8 and handed over as characters,
							// so the XML prolog's encoding is not used.
							doc = reader.read(new StringReader(new String(bytes, "UTF-8")));

						} catch (FileNotFoundException e) {

							log.error(e.toString());
							continue;

						} catch (IOException e) {

							log.error(e.toString());
							continue;

						} catch (DocumentException e) {

							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件解析失败，请检查文件格式！", e);
							continue;

						} catch (SAXException e) {

							log.error(e.toString());
							continue;

						} finally {

							if(fis != null){
								try {
									fis.close();
								} catch (IOException e) {
									log.error(e.toString());
									continue;
								}
							}
						}

						// Every catch above ends in continue, so reaching here means parsing
						// completed.
						Element rootElt = doc.getRootElement();

						if(rootElt == null || !rootElt.getName().equals("portalTemplate")){
							log.error("模板导入文件格式不对，portalTemplate节点不存在");
							continue;
						}

						String name = rootElt.elementTextTrim("name");

						//校验模板名称
						if(name == null || name.length() == 0 || name.equals("null")){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中name节点为空！");
							continue;
						}else if(name.replaceAll("[\u4e00-\u9fa5]", "a").length() > 85){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中name不能超过85个字！");
							continue;
						}else{
							try {
								// The name must not already be in the database. A lookup error
								// also skips the folder.
								if(this.checkDuplicateInDB("name", new Object[]{name}, -1L)){
									log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中name节点值在数据库中重复！");
									continue;
								}
							} catch (BusinessException e) {
								log.error(e);
								continue;
							}
						}

						String path = rootElt.elementTextTrim("path");

						//校验模板path
						if(path == null || path.length() == 0 || path.equals("null")){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中path节点为空！");
							continue;
						}else if(path.replaceAll("[^\u4e00-\u9fa5]", "").length() > 0){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中path不能含有中文！");
							continue;
						}else{
							try {
								if(this.checkDuplicateInDB("path", new Object[]{path}, -1L)){
									log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中path节点值在数据库中重复！");
									continue;
								}
							} catch (BusinessException e) {
								log.error(e);
								continue;
							}

						}

						String description = rootElt.elementTextTrim("description");

						//校验模板描述
						if(description != null && description.replaceAll("[\u4e00-\u9fa5]", "a").length() > 500){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中description不能超过500个字！");
							continue;
						}

						String preset = rootElt.elementTextTrim("preset");
						//校验模板是否是预定义模板
						if(preset == null || preset.length() == 0 || preset.equals("null")){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中preset节点为空！");
							continue;
						}else if(!preset.equals("0") && !preset.equals("1")){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中preset节点值不为0或者1！");
							continue;
						}

						String sort = rootElt.elementTextTrim("sort");

						//校验排序号
						if(sort == null || sort.length() == 0 || sort.equals("null")){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中sort节点为空！");
							continue;
						}else {
							try {
								// "10000" fails the range check. "abc" or "1.5" throws
								// NumberFormatException.
								long sortL = Long.valueOf(sort);
								if(sortL < -9999L || sortL > 9999L){
									log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中sort节点必须在-9999到9999之间！");
									continue;
								}
							} catch (NumberFormatException e) {
								log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中sort节点必须是整型！");
								continue;
							}
						}

						//模板定义文件校验通过，封装模板对象
						PortalTemplate pt = new PortalTemplate();
						// The id is set before the hotspots are built, because each hotspot stores
						// pt.getId() as its templateid.
						pt.setNewId();
						pt.setName(name);
						pt.setPath(path);
						pt.setSort(Long.valueOf(sort));
						pt.setDescription(description);
						pt.setPreset(Integer.valueOf(preset));
						pt.setUpdateTime(new Date());
						pt.setCdefault(0);
						pt.setUpdateUser(0L);

						//不管热点配置是否有错，模板依然进行封装
						List<PortalHotspot> hotspotList = new ArrayList<PortalHotspot>();

						Element hotspotsElt = rootElt.element("hotspots");
						// A hotspot error leaves the loop through break. This flag then skips the
						// whole folder, so neither the template nor any hotspot is saved.
						boolean checkHotSpotError = false;
						// With no hotspots node, or no hotspot children, the template is saved
						// with no hotspots.
						if(hotspotsElt != null){
							List<Element> hotspotEltList = hotspotsElt.elements("hotspot");

							if(hotspotEltList != null && hotspotEltList.size() > 0){

								// These maps are used only as sets. They reject a hotspotName or
								// key that repeats within this one file.
								Map<String, String> hotspotNameMap = new HashMap<String, String>(hotspotEltList.size());
								Map<String, String> keyMap = new HashMap<String, String>(hotspotEltList.size());

								for (Element hotspotElt : hotspotEltList) {//循环每一个热点

									String hotspotName = hotspotElt.elementTextTrim("hotspotName");

									if(hotspotName == null || hotspotName.length() == 0 || hotspotName.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中hotspotName节点为空！");
										break;
									}

									if(hotspotName != null && hotspotName.replaceAll("[\u4e00-\u9fa5]", "a").length() > 40){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中hotspotName不能超过40个字！");
										break;
									}

									if(hotspotNameMap.containsKey(hotspotName)){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中，hotspotName有重复，hotspotName: " + hotspotName);
										break;
									}else{
										hotspotNameMap.put(hotspotName, hotspotName);
									}

									String key = hotspotElt.elementTextTrim("key");

									if(key == null || key.length() == 0 || key.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中key节点为空！");
										break;
									}

									if(keyMap.containsKey(key)){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中，key有重复，key: " + key);
										break;
									}else{
										keyMap.put(key, key);
									}

									String value = hotspotElt.elementTextTrim("value");

									if(value == null || value.trim().length() == 0 || value.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中value节点为空！");
										break;
									}

									if(value != null && value.replaceAll("[\u4e00-\u9fa5]", "a").length() > 500){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中value不能超过500个字！");
										break;
									}

									String type = hotspotElt.elementTextTrim("type");

									if(type == null || type.length() == 0 || type.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中type节点为空！");
										break;
									}else if (!type.equals("0") && !type.equals("1") && !type.equals("2")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中type节点值不为0或1或2！");
										break;
									}

									// Type 1 is an image hotspot. Its value is a path relative to
									// main/frames, and that file must exist.
									if(type.equals("1")){//判断图片热点的路径是否正确
										String imgPath = SystemEnvironment.getApplicationFolder() + "/main/frames/" + value;

										File tempFile = new File(imgPath);
										if(!tempFile.exists()){
											checkHotSpotError = true;
											log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中" + value + "文件不存在！");
											break;
										}
									}

									String tiling = hotspotElt.elementTextTrim("tiling");

									if(tiling == null || tiling.length() == 0 || tiling.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中tiling节点为空！");
										break;
									}else if(!tiling.equals("0") && !tiling.equals("1")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中tiling节点值不为0或1！");
										break;
									}else if(!type.equals("1") && tiling.equals("1")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中type不为1时，tiling必须为0！");
										break;
									}

									String display = hotspotElt.elementTextTrim("display");

									if(display == null || display.length() == 0 || display.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中display节点为空！");
										break;
									}else if(!display.equals("0") && !display.equals("1")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中display节点值不为0或1！");
										break;
									}

									String showdisplay = hotspotElt.elementTextTrim("showdisplay");

									if(showdisplay == null || showdisplay.length() == 0 || showdisplay.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中showdisplay节点为空！");
										break;
									}else if(!showdisplay.equals("0") && !showdisplay.equals("1")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中showdisplay节点值不为0或1！");
										break;
									}

									String hotSpotDescription = hotspotElt.elementTextTrim("description");

									if(hotSpotDescription != null && hotSpotDescription.replaceAll("[\u4e00-\u9fa5]", "a").length() > 200){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中hotSpotDescription不能超过200个字！");
										break;
									}

									// entityLevel is not validated and may be null.
									String entityLevel = hotspotElt.elementTextTrim("entityLevel");

									String hotSpotSort = hotspotElt.elementTextTrim("sort");
									//校验排序号
									if(hotSpotSort == null || hotSpotSort.length() == 0 || hotSpotSort.equals("null")){
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件热点配置中sort节点为空！");
									}
									try {
										long sortL = Long.valueOf(hotSpotSort);
										if(sortL < -9999L || sortL > 9999L){
											log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件热点配置中sort节点必须在-9999到9999之间！");
										}
									} catch (NumberFormatException e) {
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件热点配置中sort节点必须是整型！");
									}

									String readonly = hotspotElt.elementTextTrim("readonly");

									if(readonly == null || readonly.length() == 0 || readonly.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中readonly节点为空！");
										break;
									}else if(!readonly.equals("0") && !readonly.equals("1")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中readonly节点值不为0或1！");
										break;
									}

									PortalHotspot hotspot = new PortalHotspot();
									hotspot.setNewId();
									hotspot.setName(hotspotName);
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
									// ext1 to ext4 hold sort, readonly, showdisplay and a fixed
									// "0".
									hotspot.setExt1(hotSpotSort);
									hotspot.setExt2(readonly);
									hotspot.setExt3(showdisplay);
									hotspot.setExt4("0");

									// Hotspots are only collected here. They are saved after every
									// hotspot in the file has passed.
									hotspotList.add(hotspot);//暂时不保存

								}

								if(checkHotSpotError){
									continue;
								}
							}
						}

						//模板配置无误，保存模板配置信息
						DBAgent.save(pt);
						DBAgent.saveAll(hotspotList);

						// Removing the definition file keeps the next scan from importing this
						// template again. A second import would fail the name check.
						portalTemplateDefFile.delete();//删除模板定义配置文件

					}

				}
			}

		}
	}


}
