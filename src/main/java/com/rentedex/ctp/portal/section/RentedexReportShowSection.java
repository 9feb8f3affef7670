/*
 * Portal section that embeds a report template's chart page in an iframe. The template id comes
 * from the singleBoardId preference and is used for the title, the iframe URL and the "more"
 * button. getName prefers a custom column name and otherwise falls back to the template's subject.
 * The section is offered only when the "seeyonreport" plugin is present, and each user needs
 * template auth for the chosen board id.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.section.bridge.GenericIframeSection;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportTemplateManager;
import com.rentedex.ctp.seeyonreport.po.ReportTemplate;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.v3x.util.Strings;

import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * 水晶报表图形显示组件
 */
public class RentedexReportShowSection extends GenericIframeSection{

    private static Log log = LogFactory.getLog(RentedexReportShowSection.class);
    
    private RentedexReportTemplateManager rentedexReportTemplateManager;

    public void setRentedexReportTemplateManager(
            RentedexReportTemplateManager rentedexReportTemplateManager) {
        this.rentedexReportTemplateManager = rentedexReportTemplateManager;
    }

    @Override
    public String getIcon() {
        
        return null;
    }

    @Override
    public String getId() {
        return "rentedexReportShowSection";
    }

    @Override
    public String getName(Map<String, String> preference) {
        String name = preference.get("columnsName");
        if(Strings.isNotBlank(name)){
            return name;
        }
        // NumberUtils.toLong yields -1 for a missing or non-numeric id, and -1 means there is no
        // template to look up.
        Long sectionId = NumberUtils.toLong(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()), -1);
        if(sectionId != -1){
            try {
                // A lookup failure is logged and the method falls through to return null, the same
                // as when no template exists.
                ReportTemplate template = rentedexReportTemplateManager.getReportTemplate(sectionId);
                if(template == null){
                    return null;
                }else{//只取名称，不返回bid
                    return template.getSubject();
                }
            } catch (BusinessException e) {
                log.error(e);
            }
        }
        return null;
    }

    @Override
    public String getBaseName(Map<String, String> preference) {
        
        // The base name is resolved exactly like the display name, including the template lookup.
        return getName(preference);
    }
    
    @Override
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {
        String baseUrl = AppContext.getRawRequest().getContextPath();
        IframeTemplete h = new IframeTemplete(this);

        //图表高度
        String chartHeight = preference.get("chartHeight");
        // An unset height becomes "400". Because of that, the else branch below only runs when
        // checkNull passes but Strings.isNotBlank fails, and it applies the same 400.
        if(StringUtil.checkNull(chartHeight)){
        	chartHeight = "400";//默认图像高度横向区域高度
        }
        if(Strings.isNotBlank(chartHeight)){
	        h.setHeight(chartHeight);
        }else{
        	h.setHeight("400");
        }
        
        Long templateId = NumberUtils.toLong(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()), -1);
        // Without a valid template id the iframe is returned with its height but no URL.
        if(templateId ==-1){
            return h;
        }
        
        // The context path is prefixed and srcFrom=showSection is added. The "more" button below
        // uses the same controller without either of these.
        StringBuilder urlsb = new StringBuilder(baseUrl + "/rentedexReport/rentedexReportController.do?method=redirectRentedexReport&templateId=" +
        		templateId+"&srcFrom=showSection");
        
        h.setUrl(urlsb.toString());
        h.setFrameborder("0");
        h.setScrolling("auto");
        h.addBottomButton("common_more_label", "/rentedexReport/rentedexReportController.do?method=redirectRentedexReport&templateId=" + templateId);
        
        return h;
    }
    
    @Override
    public boolean isAllowUsed() {
    	//判断是否有水晶系统服务
    	return AppContext.hasPlugin("seeyonreport");
    }

    @Override
    public boolean isAllowUserUsed(String singleBoardId) {
        // A blank board id is denied outright, before any parsing.
        if(Strings.isBlank(singleBoardId)) {
            return false;
        }
        boolean isHasRight = false;
        // A non-numeric board id is logged and denied. A BusinessException from the auth check
        // also leaves isHasRight false, so the user is denied.
        try{
            //权限判断
            isHasRight = rentedexReportTemplateManager.checkReportTemplateAuth(
                    AppContext.currentUserId(), 
                    Long.parseLong(singleBoardId));
        }catch (NumberFormatException e) {
            log.error(e);
        }catch(BusinessException e){
        }
        return isHasRight;

    }

}
