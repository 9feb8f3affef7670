/*
 * Backs the two setup pages of the form trigger action that creates address-book members.
 * createMember only passes formId to its view. triggerFillMemberBack rebuilds the saved fill-back
 * string from the form currently being edited. It also lists address-book custom columns, each
 * tagged with a field-type word, and passes a group-edition flag. AddressBookManager and
 * FormApi4Cap3 arrive through setters and must be set before triggerFillMemberBack runs.
 */
package com.rentedex.ctp.form.modules.trigger.createmember;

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

public class FormTriggerCreateMemberController extends BaseController {
    private AddressBookManager addressBookManager;//通讯录
    private FormApi4Cap3 formApi4Cap3;

    public FormTriggerCreateMemberController() {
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
     * 创建人员触发的配置页
     */
    public ModelAndView createMember(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The view only needs formId; the page loads the rest of its setup itself.
        ModelAndView mav = new ModelAndView("ctp/form/trigger/createMember/createMember");

        String formId = request.getParameter("formId");//表单id
        mav.addObject("formId", formId);

        return mav;
    }

    /**
     * 创建人员的回填设置页
     */
    public ModelAndView triggerFillMemberBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/trigger/createMember/fillMemberBackSet");

        String formId = request.getParameter("formId");//表单id
        // Field lookups below go against the form being edited, not against one loaded by formId.
        FormBean formBean = formApi4Cap3.getEditingForm();
        String createMemberFillBackValue = request.getParameter("createMemberFillBackValue");//创建人员需要填回的值
        // Decoding comes before splitting, so URL-encoded commas and pipes become separators.
        createMemberFillBackValue = URLDecoder.decode(createMemberFillBackValue, "UTF-8");

        mav.addObject("formId", formId);

        String oldFillBackValue = "";

        String ownerTableName = "";

        //对已填写赋值
        if(Strings.isNotBlank(createMemberFillBackValue)){
            // Entries are comma-separated and each entry is pipe-separated, with a key first, such
            // as "name|field0001".
            String[] cpInfo = createMemberFillBackValue.split(",");
            for(String ci :cpInfo){
                String mId = ci.split("\\|")[0];
                //单独处理只允许唯一登录号创建和重复数据处理两个字段
                if("onlyType".equals(mId) || "repeatDealType".equals(mId)){
                    // Entries keyed onlyType or repeatDealType are not form fields, so they are
                    // copied through as they are.
                    oldFillBackValue = oldFillBackValue + (Strings.isBlank(oldFillBackValue) ? "" : ",") + ci;
                }else if("ownerTableName".equals(mId)){
                    // ownerTableName is set only by a field entry seen earlier, so this entry is
                    // kept as sent only when it comes before every field entry.
                    if(Strings.isBlank(ownerTableName)){
                        oldFillBackValue = oldFillBackValue + (Strings.isBlank(oldFillBackValue) ? "" : ",") + ci;
                    }else{
                        // If a field entry came earlier, the sent table name is replaced by that
                        // field's owner table; a field was already appended, so the leading comma
                        // is always needed here.
                        oldFillBackValue = oldFillBackValue + "," + "ownerTableName|" + ownerTableName;
                    }
                } else{
                    // Any other key must have a second segment naming a field of the editing form.
                    String fbId = ci.split("\\|")[1];
                    FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
                    if(Strings.isBlank(ownerTableName)){
                        // Only the first field entry sets the owner table.
                        ownerTableName = ffb.getOwnerTableName();
                    }
                    String type = ffb.getInputType();
                    String display = ffb.getDisplay();

                    if(Strings.isBlank(oldFillBackValue)){
                        // Each field entry gains its input type and display name, so
                        // "name|field0001" becomes "name|field0001|<inputType>|<display>".
                        oldFillBackValue = ci + "|" + type + "|" + display;
                    }else{
                        oldFillBackValue = oldFillBackValue + "," + ci + "|" + type + "|" + display;
                    }

                }

            }
        }
        mav.addObject("oldFillBackValue", oldFillBackValue);

        //通讯录自定义字段
        List<MetadataColumnBO> customFieldList = new ArrayList<MetadataColumnBO>();
        // Every returned column is added to the list; only types 0 to 5 get a new description.
        List<MetadataColumnBO> customFieldList0 = addressBookManager.getCustomerAddressBookList();

        if(Strings.isNotEmpty(customFieldList0)){
            for(MetadataColumnBO mc : customFieldList0){
                int type = mc.getType();
                // The description is overwritten as "<columnName>|<typeWord>", for example
                // "age|decimal" for type 1.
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
                    // Type 3 maps to both radio and select.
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
        // Only the exact string "true" turns the flag on; a missing or differently cased value
        // leaves it false.
        if("true".equals(SystemProperties.getInstance().getProperty("org.isGroupVer"))){
            isGroupVer = true;
        }

        mav.addObject("isGroupVer", isGroupVer);

        return mav;
    }

}
