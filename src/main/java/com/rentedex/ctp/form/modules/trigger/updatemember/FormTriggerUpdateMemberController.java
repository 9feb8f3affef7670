/*
 * Backs the two setup pages of the form trigger action that updates an existing address-book
 * member. updateMember only passes formId to its view. triggerFillMemberBack builds a descriptor
 * for the form field that picks the member to update. It rebuilds the other saved fill-back
 * entries from the form currently being edited, lists address-book custom columns tagged with type
 * words, and passes a group-edition flag. AddressBookManager and FormApi4Cap3 are injected through
 * setters and must be set before the fill-back page is served.
 */
package com.rentedex.ctp.form.modules.trigger.updatemember;

import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.util.Strings;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class FormTriggerUpdateMemberController extends BaseController{
    private AddressBookManager addressBookManager;//通讯录
    private FormApi4Cap3 formApi4Cap3;

    public FormTriggerUpdateMemberController() {
        super();
    }
    /**
     *
     * @param addressBookManager the addressBookManager to set
     */
    public void setAddressBookManager(AddressBookManager addressBookManager) {
        this.addressBookManager = addressBookManager;
    }

    /**
     *
     * @param formApi4Cap3 the formApi4Cap3 to set
     */
    public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
        this.formApi4Cap3 = formApi4Cap3;
    }

    /**
     * 更新人员触发的配置页
     */
    public ModelAndView updateMember(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The view only needs formId; the page loads the rest itself.
        ModelAndView mav = new ModelAndView("ctp/form/trigger/updateMember/updateMember");

        String formId = request.getParameter("formId");//表单id
        mav.addObject("formId", formId);

        return mav;
    }

    public ModelAndView triggerFillMemberBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/trigger/updateMember/fillUpdateMemberBackSet");

        String formId = request.getParameter("formId");//表单id
        FormBean formBean = formApi4Cap3.getEditingForm();
        String updateMemberFillBackValue = request.getParameter("updateMemberFillBackValue");//更新人员需要填回的值
        // Decoding comes before splitting, so encoded commas and pipes act as separators.
        updateMemberFillBackValue = URLDecoder.decode(updateMemberFillBackValue, "UTF-8");

        String updateMemberField = request.getParameter("updateMemberField");//表单相关属性字段
        // This parameter is a "key|fieldName" pair naming the form field that holds the member to
        // update.
        updateMemberField = URLDecoder.decode(updateMemberField, "UTF-8");
        //被更新人员对应的表单字段名
        String fbId = updateMemberField.split("\\|")[1];
        FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
        // The field is rebuilt as "updateMember|<fieldName>|member|<ownerTable>|<display>"; for
        // example "x|field0002" becomes "updateMember|field0002|member|..." with that field's
        // table and label.
        updateMemberField = "updateMember" + "|" + fbId + "|member|" + ffb.getOwnerTableName() + "|" + ffb.getDisplay();

        mav.addObject("formId", formId);
        //已回显的字段值
        String oldFillBackValue = "";


        //对已填写赋值
        if(Strings.isNotBlank(updateMemberFillBackValue)){
            String[] cpInfo = updateMemberFillBackValue.split(",");
            for(String ci :cpInfo){
                String mId = ci.split("\\|")[0];
                //跳过被更新人员字段本身
                if(!"updateMember".equals(mId)){
                    // Every other entry must name a form field in its second segment; fbId and ffb
                    // are reused from the descriptor step above.
                    fbId = ci.split("\\|")[1];
                    ffb = formBean.getFieldBeanByName(fbId);
                    String type = ffb.getInputType();
                    String display = ffb.getDisplay();

                    if(Strings.isBlank(oldFillBackValue)){
                        // Each entry gains its input type and display name, in the same format the
                        // create-member page uses.
                        oldFillBackValue = ci + "|" + type + "|" + display;
                    }else{
                        oldFillBackValue = oldFillBackValue + "," + ci + "|" + type + "|" + display;
                    }

                }

            }
        }
        mav.addObject("oldFillBackValue", oldFillBackValue);
        mav.addObject("updateMemberField", updateMemberField);

        //通讯录自定义字段
        List<MetadataColumnBO> customFieldList = new ArrayList<MetadataColumnBO>();
        // Every column is kept; only types 0 to 5 have their description overwritten as
        // "<columnName>|<typeWord>".
        List<MetadataColumnBO> customFieldList0 = addressBookManager.getCustomerAddressBookList();

        if(Strings.isNotEmpty(customFieldList0)){
            for(MetadataColumnBO mc : customFieldList0){
                int type = mc.getType();
                if(type == 0){
                    mc.setDescription(mc.getColumnName() + "|text");
                }
                if(type == 1){
                    mc.setDescription(mc.getColumnName() + "|decimal");
                }
                if(type == 2){
                    mc.setDescription(mc.getColumnName() + "|date");
                }
                //单选、下拉
                if(type == 3){
                    // Type 3 is offered for both radio and select fields.
                    mc.setDescription(mc.getColumnName() + "|radio,select");
                }
                //人员
                if(type == 4){
                    mc.setDescription(mc.getColumnName() + "|member");
                }
                //部门
                if(type == 5){
                    mc.setDescription(mc.getColumnName() + "|department");
                }
                customFieldList.add(mc);
            }
        }

        mav.addObject("customFieldList",customFieldList);

        boolean isGroupVer = false;
        // Only the exact string "true" sets the flag.
        if("true".equals(SystemProperties.getInstance().getProperty("org.isGroupVer"))){
            isGroupVer = true;
        }

        mav.addObject("isGroupVer", isGroupVer);

        return mav;
    }
}
