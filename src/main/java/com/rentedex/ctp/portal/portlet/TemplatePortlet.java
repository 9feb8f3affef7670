/*
 * Supplies the "TemplatePortlet" portlet, which exposes the current user's form applications as
 * template tiles for vjoin desks (desks for users who are not V5 members). getData lists form apps
 * from the "formApp" source type and skips root and parent entries. It keeps only apps the user
 * may use, where admins see all of them, and gives each kept app a sequential order. getPortlet
 * and isAllowDataUsed rebuild that whole list on every call and then search it by portlet id. Each
 * layout gets a PC URL and a mobile URL according to the app's source type, plus an icon that
 * depends on whether the user is a vjoin user.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.modules.business.BusinessSourceTypeManager;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 模板绑定vjoin桌面用
 *
 */

public class TemplatePortlet implements BasePortlet {
    private static Log log = LogFactory.getLog(TemplatePortlet.class);

	public TemplateManager templateManager;
    private FormApi4Cap3 formApi4Cap3;
	
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	@Override
	public String getId() {
		return "TemplatePortlet";
	}

	@Override
	public List<ImagePortletLayout> getData() {
		User user = AppContext.getCurrentUser();
		boolean isVjoin = !user.isV5Member();

		List<ImagePortletLayout> layouts = new ArrayList<ImagePortletLayout>();

		BusinessSourceTypeManager sourceType = formApi4Cap3.getSourceTypeById("formApp");
		// index grows only when a layout is actually added, so tile orders stay contiguous (0, 1,
		// 2, …) even when apps are skipped.
		int index = 0;
		List<FormAppBO> allList;
		try {
			allList = sourceType.getFormAppBOList(user,null,null,true);
			for (FormAppBO formAppBO : allList) {
				if(formAppBO.getSourceType() == Enums.SourceType.SOURCE_TYPE_ROOT.getKey()
						|| formAppBO.getSourceType() == Enums.SourceType.SOURCE_TYPE_PARENT.getKey()) {
					continue;
				}
				
				if(user.isAdmin() || canUseTemplate(user.getId(), formAppBO)){	
			        ImagePortletLayout layout = getImagePortletLayout(formAppBO, index, isVjoin);
					layouts.add(layout);
					index++;
				}
			}
		} catch (BusinessException e1) {
			log.error("",e1);
		}
		return layouts;
	}
	
	/**
	 * 判断模板是否有使用权限
	 * @param userId
	 * @param formAppBO
	 * @return
	 */
    private boolean canUseTemplate(Long userId, FormAppBO formAppBO) {
        try {
            if (formAppBO.getSourceType() == Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey() || formAppBO.getSourceType() == Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey()) {
                return formApi4Cap3.hasFormInfoRight(userId, formAppBO.getSourceType(), formAppBO.getSourceValue(), formAppBO.getFormAppmainId());
            } else {
                boolean canUseTemplate = templateManager.isTemplateEnabled(formAppBO.getSourceValue(), userId);
                if (canUseTemplate == false) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (BusinessException e) {
            log.error("vjoin磁贴--判断模板是否有使用权限异常：", e);
        }
        return false;
    }

	public ImagePortletLayout getPortlet(String portletId) {
		List<ImagePortletLayout> layouts = getData();
		if (CollectionUtils.isEmpty(layouts)) {
			return null;
		}
		for (ImagePortletLayout layout : layouts) {
			if (portletId.equals(layout.getPortletId())) {
				return layout;
			}
		}
        return null;
    }

	@Override
	public int getDataCount(String portletId) {
		return -1;
	}

	@Override
	public boolean isAllowDataUsed(String portletId) {
		ImagePortletLayout layout = getPortlet(portletId);
		if (layout == null) return false;
		String resourceCode = layout.getResourceCode();
		if (Strings.isBlank(resourceCode)) return true;
		return AppContext.hasResourceCode(resourceCode);
	}

    @Override
    public boolean isAllowUsed() {
        return true;
    }

	/**
	 * Flow templates get collaboration URLs. Base-data and info-manage apps get the form API's
	 * open link plus an unflowForm mobile payload. Other source types leave the mobile URL empty
	 * and set no PC URL.
	 */
	private ImagePortletLayout getImagePortletLayout(FormAppBO formAppBO,
			int index, boolean isVjoin) throws BusinessException {
		ImagePortletLayout layout = new ImagePortletLayout();
		layout.setPortletId(String.valueOf(formAppBO.getSourceValue()));
		layout.setDisplayName(formAppBO.getName());
		layout.setPortletName(formAppBO.getName());

		String url = "";
        
        if (formAppBO.getSourceType() == Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()) {
            //流程
            url = "/rentedex/m3/apps/v5/collaboration/html/newCollaboration.html?templateId="+formAppBO.getSourceValue();
            layout.setPortletUrl("/collaboration/collaboration.do?method=newColl&from=templateNewColl&templateId=" + formAppBO.getSourceValue());
        } else if(formAppBO.getSourceType() == Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey() || formAppBO.getSourceType() == Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey()) {
            //表单直通车
            layout.setPortletUrl(formApi4Cap3.getFormInfoLinkOpenUrl(formAppBO.getSourceType(), Enums.LinkShowType.VIEW.getKey(), formAppBO.getSourceType(), formAppBO.getSourceValue(), formAppBO.getFormAppmainId())[1]);
            url = "unflowForm|" +
                     "{\"showType\":\"add\",\"moduleType\":\"" + formAppBO.getSourceType() + "\"," +
                     "\"formAppmainId\":\""+ formAppBO.getFormAppmainId() + "\"," +
                     "\"sourceId\":\""+ formAppBO.getSourceValue() + "\"," +
                     "\"name\":\""+ escapeJson(formAppBO.getName()) + "\"}";
        }

		layout.setPortletUrlType(PortletConstants.UrlType.open.name());
		layout.setMobileUrl(url);
		layout.setSubCategory(formAppBO.getCategoryId());
		layout.setCategory("templateCategory");
		// Each layout is offered on the desktop, vjoin and mobile space types listed here.
		layout.setSpaceTypes("defaultPC,vjoinpc,vjoinmobile,m3mobile,weixinmobile");
		layout.setOrder(index);
		layout.setSize(0);

		List<ImageLayout> images = new ArrayList<ImageLayout>();
	    ImageLayout image = new ImageLayout();
	    // Vjoin users get a numbered icon chosen by the last character of the source value, e.g.
	    // 12345 gives "formIcon5.png", and the category is replaced by the app's own category id.
	    // Other users get the shared form-template icon.
	    if(isVjoin){
    	    String id = String.valueOf(formAppBO.getSourceValue());
    	    String logoIndex = id.substring(id.length()-1);
    	    image.setImageUrl("formIcon" + logoIndex + ".png");
    	    layout.setCategory(formAppBO.getCategoryId());
	    }else{
	        image.setImageUrl("vp-formtemplate");
	    }
	    images.add(image);
	    layout.setImageLayouts(images);
		return layout;
	}

    private static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public FormApi4Cap3 getFormApi4Cap3() {
        return formApi4Cap3;
    }

    public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
        this.formApi4Cap3 = formApi4Cap3;
    }

}
