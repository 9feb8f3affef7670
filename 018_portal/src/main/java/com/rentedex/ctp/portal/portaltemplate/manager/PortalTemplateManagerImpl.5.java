package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Portal template service: imports an uploaded template file, re-seeds the preset templates,
 * restores a user's skin and hotspot settings to the inherited ones, and serves the skin list as a
 * JSON string.
 */
public class PortalTemplateManagerImpl implements PortalTemplateManager {

	private static final Log log = LogFactory.getLog(PortalTemplateManagerImpl.class);
	private PortalSkinChoiceManager portalSkinChoiceManager;
	private PortalHotSpotManager portalHotSpotManager;
	private FileManager fileManager;
	
	@Override
	@AjaxAccess
	public void transProcessUploadedFile(long fileId) throws BusinessException {
		try {
			// The file is looked up by ID with the current time. On failure only the message is
			// kept, prefixed with "导入失败：" ("import failed"); the original exception is not
			// attached as the cause.
			File file = fileManager.getFile(fileId, new Date());
			this.transProcessUploadedFile(file);
		} catch (BusinessException e) {
			throw new BusinessException("导入失败：" + e.getMessage());
		}
	}
	
	/***
	 * 初始化预制门户模版
	 * @throws BusinessException
	 * @throws SQLException
	 */
	@Override
	public void transInitPortalTemplate() throws BusinessException, SQLException {
		int productId = SystemProperties.getInstance().getIntegerProperty("system.ProductId");
		boolean isEnterpriseVer = (boolean) SysFlag.sys_isEnterpriseVer.getFlag();
		boolean isGroupVer = (boolean) SysFlag.sys_isGroupVer.getFlag();

		JDBCAgent agent = new JDBCAgent();
		// Preset rows are deleted before inserting, so running this again replaces them instead of
		// adding duplicates. If no branch below matches, the table is left with no preset rows at
		// all.
		agent.execute("delete from Portal_Template where PRESET = 1");

		// productId is compared with enum ordinals, so reordering ProductEditionEnum changes which
		// branch matches. Every branch inserts the same two rows: ID 141322537970846464
		// (defaultV51, SORT 1) and ID 8950558293947007546 (defaultV56, SORT 2). Both have PRESET=1
		// and CDEFAULT=0.
		if (ProductEditionEnum.a6s.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.a6.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.a6u8.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.government.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.governmentgroup.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.enterprise.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.a8u8.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.entgroup.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (isEnterpriseVer) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (isGroupVer) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		}
		agent.close();
	}
	
	/**
	 * 当用户点击还原配置按钮，需要清除 PortalSkinChoice PortalHotSpot关联的数据
	 */
	@Override
	@AjaxAccess
	public void transReSetToDefault(long templateId, String skinStyle) throws BusinessException {
		boolean isGroupVer = (boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long userId = user.getId();
		long accountId = user.getLoginAccount();
		long parentEntityId = 0l;
		
		// This picks the scope being reset. A group admin, or any admin or system admin outside
		// the group edition, works on group-level settings with no parent. An account admin works
		// on its login account and inherits from the group. Anyone else works on their own
		// settings and inherits from their login account.
		if (user.isGroupAdmin() || (!isGroupVer && (user.isAdministrator() || user.isSystemAdmin()))) {
			userId = OrgConstants.GROUPID;
			accountId = OrgConstants.GROUPID;
			parentEntityId = 0l;
		} else if (user.isAdministrator()) {
			userId = user.getLoginAccount();
			accountId = user.getLoginAccount();
			parentEntityId = OrgConstants.GROUPID;
		} else {
			parentEntityId = accountId;
		}
		// 删除使用者的 PortalSkinChoice 
		PortalSkinChoice selfSkinChoice = portalSkinChoiceManager.getSelfSkinChoiceBy(templateId, userId, accountId);
		if (selfSkinChoice != null) {
			DBAgent.delete(selfSkinChoice);
		}

		// 删除使用者的PortalHotspot 配置
		portalHotSpotManager.deleteHotSpotsBy(templateId, skinStyle, userId, accountId);

		// 根据使用者的父类ID查询父类皮肤
		PortalSkinChoice portalSkinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(templateId, parentEntityId,
				parentEntityId);

		// 删除使用者的PortalHotspot 配置
		portalHotSpotManager.deleteHotSpotsBy(templateId, portalSkinChoice.getSkinStyle(), userId, accountId);
		// Only admin scopes (group, or an account where userId equals accountId) announce a skin
		// switch. They do so only when the restored parent skin differs from the skin the caller
		// had.
		if ((userId == OrgConstants.GROUPID || userId == accountId)
				&& !skinStyle.equals(portalSkinChoice.getSkinStyle())) {
			sendSwictchSkinMsgAfterRestore(templateId, portalSkinChoice.getSkinStyle());
		}
	}

	/**
	 * The style order here sets the order of skins in getSkinDatas. Both template branches
	 * currently return the same list; only the government flag changes it.
	 */
	private String[] getSkinStyles(Long templateId) {
		
		boolean isGovVer = (boolean)SysFlag.sys_isGovVer.getFlag();
		log.info("getSkinStyles,isGovVer:"+isGovVer);
		if (isGovVer) {
			if (templateId == 141322537970846464L) {
				return new String[] { "GOV_red3", "GOV_red2", "GOV_blue2", "GOV_red", "GOV_blue3", "GOV_blue" };
			} else {
				return new String[] { "GOV_red3", "GOV_red2", "GOV_blue2", "GOV_red", "GOV_blue3", "GOV_blue" };
			}
		} else {
			if (templateId == 141322537970846464L) {
				return new String[] { "harmony", "peaceful", "tint", "wisdom", "morning", "material" };
			} else {
				return new String[] { "harmony", "peaceful", "tint", "wisdom", "morning", "material" };
			}
		}
		
	}

	@Override
	@AjaxAccess
	public String getSkinDatas(Long templateId) throws BusinessException {
		StringBuilder strs = new StringBuilder();

		String[] skinStyles = getSkinStyles(templateId);

		strs.append("[");
		for (String skinStyle : skinStyles) {
			List<PortalHotspot> hotspots = getHotSpotsByExt10(templateId, skinStyle);
			if (hotspots == null || (hotspots != null && hotspots.size() == 0)) {
				continue;
			}
			PortalHotspot topImgBg = null;
			PortalHotspot logoImg = null;
			PortalHotspot topBgColor = null;
			PortalHotspot lBgColor = null;
			PortalHotspot cBgColor = null;
			PortalHotspot mainBgColor = null;
			PortalHotspot mainBgImg = null;
			PortalHotspot breadFontColor = null;
			PortalHotspot sectionContentColor = null;

			// Unknown keys are ignored. If a key appears twice, the last hotspot wins.
			for (PortalHotspot portalHotspot : hotspots) {
				if (portalHotspot.getHotspotkey().equals("logoImg")) {
					logoImg = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("topBgImg")) {
					topImgBg = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("topBgColor")) {
					topBgColor = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("lBgColor")) {
					lBgColor = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("cBgColor")) {
					cBgColor = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("mainBgColor")) {
					mainBgColor = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("mainBgImg")) {
					mainBgImg = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("breadFontColor")) {
					breadFontColor = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("sectionContentColor")) {
					sectionContentColor = portalHotspot;
				}
			}
			// logoImg, topBgImg, topBgColor, lBgColor and cBgColor are read below without null
			// checks. Any style that has hotspots is expected to have all five.
			strs.append("{");
			// 皮肤ID
			strs.append("\"id\":").append("\"").append(logoImg.getExt10()).append("\"").append(",");

			// 门户Id
			strs.append("\"templateId\":").append("\"").append(templateId).append("\"").append(",");

			// 皮肤名称
			String skinName = ResourceUtil.getString("portal.skin." + skinStyle);

			// Skin names come from the resource key "portal.skin." plus the style, e.g.
			// "portal.skin.harmony".
			strs.append("\"name\":").append("\"").append(skinName).append("\"").append(",");

			// 皮肤模板缩略图
			strs.append("\"image\":").append("\"").append(logoImg.getExt9()).append("\"").append(",");

			// The "color", "navBg" and "column" objects come from topBgColor, lBgColor and
			// cBgColor. Each carries value, ext7, ext5 and ext8 as color, colorList, colorOpacity
			// and colorIndex.
			strs.append("\"color\":").append("{");
			strs.append("\"color\":").append("\"").append(topBgColor.getHotspotvalue()).append("\"").append(",");
			strs.append("\"colorList\":").append("\"").append(topBgColor.getExt7()).append("\"").append(",");
			strs.append("\"colorOpacity\":").append("\"").append(topBgColor.getExt5()).append("\"").append(",");
			strs.append("\"colorIndex\":").append("\"").append(topBgColor.getExt8()).append("\"");
			strs.append("},");
			strs.append("\"navBg\":").append("{");
			strs.append("\"color\":").append("\"").append(lBgColor.getHotspotvalue()).append("\"").append(",");
			strs.append("\"colorList\":").append("\"").append(lBgColor.getExt7()).append("\"").append(",");
			strs.append("\"colorOpacity\":").append("\"").append(lBgColor.getExt5()).append("\"").append(",");
			strs.append("\"colorIndex\":").append("\"").append(lBgColor.getExt8()).append("\"");
			strs.append("},");

			strs.append("\"column\":").append("{");
			strs.append("\"color\":").append("\"").append(cBgColor.getHotspotvalue()).append("\"").append(",");
			strs.append("\"colorList\":").append("\"").append(cBgColor.getExt7()).append("\"").append(",");
			strs.append("\"colorOpacity\":").append("\"").append(cBgColor.getExt5()).append("\"").append(",");
			strs.append("\"colorIndex\":").append("\"").append(cBgColor.getExt8()).append("\"");
			strs.append("},");
			
			// Optional groups are left out entirely when their hotspot is missing. Each ends with
			// "," because "banner" always follows.
			if (mainBgColor != null) {
				strs.append("\"mainBgColor\":").append("{");
				strs.append("\"color\":").append("\"").append(mainBgColor.getHotspotvalue()).append("\"").append(",");
				strs.append("\"colorList\":").append("\"").append(mainBgColor.getExt7()).append("\"").append(",");
				strs.append("\"colorOpacity\":").append("\"").append(mainBgColor.getExt5()).append("\"").append(",");
				strs.append("\"colorIndex\":").append("\"").append(mainBgColor.getExt8()).append("\"");
				strs.append("},");
			}
			if (breadFontColor != null) {
				strs.append("\"breadFontColor\":").append("{");
				strs.append("\"color\":").append("\"").append(breadFontColor.getHotspotvalue()).append("\"").append(",");
				strs.append("\"colorList\":").append("\"").append(breadFontColor.getExt7()).append("\"").append(",");
				strs.append("\"colorOpacity\":").append("\"").append(breadFontColor.getExt5()).append("\"").append(",");
				strs.append("\"colorIndex\":").append("\"").append(breadFontColor.getExt8()).append("\"");
				strs.append("},");
			}
			
			if (sectionContentColor != null) {
				strs.append("\"sectionContentColor\":").append("{");
				strs.append("\"color\":").append("\"").append(sectionContentColor.getHotspotvalue()).append("\"").append(",");
				strs.append("\"colorList\":").append("\"").append(sectionContentColor.getExt7()).append("\"").append(",");
				strs.append("\"colorOpacity\":").append("\"").append(sectionContentColor.getExt5()).append("\"").append(",");
				strs.append("\"colorIndex\":").append("\"").append(sectionContentColor.getExt8()).append("\"");
				strs.append("},");
			}
			// The comma after banner is safe because "logo" is always written last without one.
			strs.append("\"banner\":").append("\"").append(topImgBg.getHotspotvalue()).append("\"");
			strs.append(",");
			if (mainBgImg != null) {
				strs.append("\"mainBgImg\":").append("\"").append(mainBgImg.getHotspotvalue()).append("\"");
				strs.append(",");
			}
			strs.append("\"logo\":").append("\"").append(logoImg.getHotspotvalue()).append("\"");

			// Every skin object ends with ",". The check below trims the final one.
			strs.append("},");

		}
		
		// With no skins the builder holds only "[", which ends in no comma, so the result is "[]".
		if (strs.charAt(strs.length() - 1) == ',') {
			strs.deleteCharAt(strs.length() - 1);//删除多余的 ","
		}
		strs.append("]");
		return strs.toString();

	}

}
