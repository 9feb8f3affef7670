/*
 * Implements the public QR code service. At startup, initialize collects the
 * PublicQrCodeDataManager beans into a map keyed by category, and getPublicQrCodeDataManager reads
 * from that map. Creating a code builds a scan link from two configuration items, the account id
 * and a new id. It renders the link to a temporary image, stores the image through FileManager,
 * and only then saves a PublicQrCodePO under the same id. Deletion and lookup delegate to the DAO.
 */
package com.rentedex.ctp.common.publicqrcode.manager;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.barCode.uitl.BarCodeUtil;
import com.rentedex.ctp.common.barCode.vo.BarCodeParamVo;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.publicqrcode.dao.PublicQrCodeDao;
import com.rentedex.ctp.common.publicqrcode.po.PublicQrCodePO;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Description:公共服务号二维码接口实现类
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class PublicQrCodeManagerImpl extends AbstractSystemInitializer implements PublicQrCodeManager {

	private static Log log = LogFactory.getLog(PublicQrCodeManagerImpl.class);

	/**
	 * Maps a category to its manager. Only initialize fills it and nothing clears it, so a later
	 * run keeps the existing entries and skips categories that are already present.
	 */
	private Map<String, PublicQrCodeDataManager> publicQrCodeDataManagerMap = new HashMap<String, PublicQrCodeDataManager>();

	private PublicQrCodeDao publicQrCodeDao;

	private ConfigManager configManager;

	private FileManager fileManager;

	public void setPublicQrCodeDao(PublicQrCodeDao publicQrCodeDao) {
		this.publicQrCodeDao = publicQrCodeDao;
	}

	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	/**
	 * For each category the first bean seen wins, and the iteration order of the returned map
	 * decides which one that is. A repeat is logged and skipped, and an exception thrown by a bean
	 * is logged without stopping the loop.
	 */
	@RefreshInterfacesAfterUpdate(inface = PublicQrCodeDataManager.class)
	public void initialize() {
		long start = System.currentTimeMillis();
		Map<String, PublicQrCodeDataManager> beans = AppContext.getBeansOfType(PublicQrCodeDataManager.class);
		Set<java.util.Map.Entry<String, PublicQrCodeDataManager>> enities = beans.entrySet();

		for (java.util.Map.Entry<String, PublicQrCodeDataManager> entry : enities) {
			String id = entry.getKey();
			PublicQrCodeDataManager manager = entry.getValue();
			try {
				if (publicQrCodeDataManagerMap.containsKey(manager.getCategory())) {
					log.info("PublicQrCodeDataManager load failure,repeat:" + manager.getCategory());
					continue;
				}
				publicQrCodeDataManagerMap.put(manager.getCategory(), manager);
				log.info("PublicQrCodeDataManager load success:" + manager.getCategory() + "," + id);
			} catch (Exception e) {
				log.error("", e);
			}
		}
		log.info("Load all PublicQrCodeDataManager:" + publicQrCodeDataManagerMap.size() + "," + (System.currentTimeMillis() - start) + " MS");
	}

	@Override
	public PublicQrCodeDataManager getPublicQrCodeDataManager(String category) throws BusinessException {
		// A blank category and an unknown category both yield null, so callers must check the
		// result.
		if (Strings.isBlank(category)) {
			return null;
		}
		return publicQrCodeDataManagerMap.get(category);
	}

	@Override
	public PublicQrCodePO getPublicQrCode(Long id) throws BusinessException {
		return publicQrCodeDao.getPublicQrCode(id);
	}

	@Override
	public Long createPublicQrCode(String category, Long objectId, Long accountId, Map<String, String> params, BarCodeParamVo barCodeParamVo) throws BusinessException {
		V3XFile file = null;
		// Generated up front because it goes into the scan link and also becomes the record id,
		// which ties the printed code to the stored row.
		Long id = UUIDLong.longUUID();
		try {
			/*拼接跳转内容链接信息*/
			String mpUrl = "";
			ConfigItem configItem = configManager.getConfigItem("wechat_switch", "mp_url");
			if (configItem != null) {
				mpUrl = configItem.getConfigValue();
			}
			// A missing or blank mp_url falls back to the built-in address, while oa_url has no
			// fallback and is left empty in the link.
			if (Strings.isBlank(mpUrl)) {
				mpUrl = "https://mp.vendor.example";
			}
			String oaUrl = "";
			ConfigItem configItem2 = configManager.getConfigItem("wechat_switch", "oa_url");
			if (configItem2 != null) {
				oaUrl = configItem2.getConfigValue();
			}
			if (Strings.isBlank(oaUrl)) {
				oaUrl = "";
			}
			// Example: with mpUrl M, an empty oaUrl, accountId 5 and id 9, the content is
			// M/scan?v5Domain=&v5AccountId=5&M3QRCode=9; the values are concatenated without URL
			// encoding.
			String contents = mpUrl + "/scan?v5Domain=" + oaUrl + "&v5AccountId=" + accountId + "&M3QRCode=" + id;

			/*生成图片*/
			String tempFolder = SystemEnvironment.getSystemTempFolder();
			// A second fresh id names the temporary image, so each call writes its own file. A
			// null barCodeParamVo fails here and is caught below.
			File tempFile = new File(tempFolder, UUIDLong.longUUID() + "." + barCodeParamVo.getFileExt());
			BarCodeUtil.encode(contents, barCodeParamVo, tempFile);

			file = fileManager.save(tempFile, ApplicationCategoryEnum.global, tempFile.getName(), new Date(), true);
		} catch (Exception e) {
			// A failure while reading configuration, rendering or saving the image is only logged.
			// The file then stays null and the method returns null without storing a record.
			log.error("", e);
		}
		if (file != null) {
			/*生成二维码管理对象，维护内容链接信息*/
			String linkParams = JSONUtil.toJSONString(params);
			Date date = new Date();
			PublicQrCodePO publicQrCodePO = new PublicQrCodePO();
			publicQrCodePO.setId(id);
			publicQrCodePO.setCategory(category);
			publicQrCodePO.setObjectId(objectId);
			publicQrCodePO.setLinkParams(linkParams);
			// State 0 marks an active code; deletePublicQrCode later sets it to 1.
			publicQrCodePO.setState(0);
			publicQrCodePO.setCreateDate(date);
			publicQrCodePO.setUpdateDate(date);
			publicQrCodePO.setAccountId(accountId);
			publicQrCodeDao.createPublicQrCode(publicQrCodePO);
			// Returns the image file id, so callers that need the record have to find it by
			// objectId.
			return file.getId();
		}
		return null;
	}

	@Override
	public void deletePublicQrCode(String category, Long objectId) throws BusinessException {
		publicQrCodeDao.deletePublicQrCode(category, objectId);
	}

	@Override
	public List<PublicQrCodePO> getPublcQrCodeByObjectId(Long objectId) throws BusinessException {
		// Sets only objectId, which is the one key findByParams filters on.
		Map<String, Object> params = new HashMap<String, Object>(16);
		params.put("objectId", objectId);
		return publicQrCodeDao.findByParams(params);
	}

}
