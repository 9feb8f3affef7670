/*
 * Builds the models for the form-trigger pages that create or update organization members from a
 * CAP4 form. Each handler reads formId and other values from the request, loads the FormBean
 * through FormApi4Cap4, and puts what its template needs into a new ModelAndView. The two
 * fill-back handlers follow the same steps: URL-decode a comma-separated list of pipe-separated
 * entries, add each form-field entry's input type and display name from the FormBean, then attach
 * the address-book custom columns and the group-version flag. Both managers must be injected
 * through the setters before any handler runs, and the handlers keep no per-request state in
 * fields.
 */
package com.rentedex.ctp.form.modules.trigger.cap4;

import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.modules.engin.trigger.FormTriggerBaseDesignInterface;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.util.Strings;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

public class FormTriggerV5Member4CAP4Controller extends BaseController {

    private static Log logger = CtpLogFactory.getLog(FormTriggerV5Member4CAP4Controller.class);

    /**
     * Source of the FormBean and of the registered trigger design managers, and set only through
     * its setter.
     */
    private FormApi4Cap4 formApi4Cap4;

    /**
     * Supplies the customer address-book columns that both fill-back pages list as custom member
     * fields.
     */
    private AddressBookManager addressBookManager;

    public void setFormApi4Cap4(FormApi4Cap4 formApi4Cap4) {
        this.formApi4Cap4 = formApi4Cap4;
    }

    public void setAddressBookManager(AddressBookManager addressBookManager) {
        this.addressBookManager = addressBookManager;
    }

    /**
     * Opens the member trigger page. formId must parse as a Long. Only actions registered for this
     * form's type under the Member business type are offered.
     */
    public ModelAndView v5Member4CAP4(HttpServletRequest request, HttpServletResponse response) throws Exception {
        //主页面
        ModelAndView mav = new ModelAndView("ctp/form/trigger/cap4/v5Member4CAP4");
        // The three raw parameters go back to the page unchanged, so the template sees exactly
        // what the caller sent.
        String formId = request.getParameter("formId");
        mav.addObject("formId", formId);
        String type = request.getParameter("type");
        mav.addObject("type", type);
        String triggerId = request.getParameter("triggerId");
        mav.addObject("triggerId", triggerId);

        List<FormTriggerBaseDesignInterface> actionList = new ArrayList<>();
        // Long.valueOf throws NumberFormatException when formId is missing or not numeric, so the
        // request fails before any model is returned.
        FormBean formBean = formApi4Cap4.getForm(Long.valueOf(formId));
        // The form's stored type key is mapped to the enum that getDesignManagerList needs in
        // order to filter actions by form type.
        Enums.FormType formType = Enums.FormType.getEnumByKey(formBean.getFormType());
        // The results are copied into a fresh list, so the page receives a separate ArrayList
        // rather than the object the API returned.
        actionList.addAll(formApi4Cap4.getDesignManagerList(formType, FormTriggerBean.TriggerBusinessType.Member));
        mav.addObject("actionList", actionList);
        return mav;
    }

    /**
     * Rebuilds the saved create-member fill-back setting for the page. Each comma-separated entry
     * is "key|formField". Form-field entries get "|inputType|display" appended, e.g.
     * "name|field0001" becomes "name|field0001|text|Name".
     */
    public ModelAndView triggerFillCreateMemberBack(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/trigger/createMember/fillMemberBackSet");
        String formId = request.getParameter("formId");
        FormBean formBean = formApi4Cap4.getForm(Long.valueOf(formId));
        //表单中已经建立好的回填字段
        String createMemberFillBackValue = request.getParameter("createMemberFillBackValue");
        // Decoding uses UTF-8 so non-ASCII display text survives the round trip. A missing
        // parameter reaches decode as null and the request fails there.
        createMemberFillBackValue = URLDecoder.decode(createMemberFillBackValue, "UTF-8");
        mav.addObject("formId", formId);
        String oldFillBackValue = "";
        String ownerTableName = "";
        if (Strings.isNotBlank(createMemberFillBackValue)) {
            // Splitting on "," means an entry cannot hold a comma itself. A value such as
            // "name|field0001,onlyType|1" yields two entries.
            String[] cpInfo = createMemberFillBackValue.split(",");
            for (String ci : cpInfo) {
                //组织模型字段
                String mId = ci.split("\\|")[0];
                // onlyType and repeatDealType are option flags rather than field mappings, so they
                // pass through unchanged.
                if (!"onlyType".equals(mId) && !"repeatDealType".equals(mId)) {
                    if ("ownerTableName".equals(mId)) {
                        // The owner table comes from the first form-field entry already processed.
                        // An ownerTableName entry placed before any field entry keeps its
                        // submitted value. After a field entry, it is rewritten to that field's
                        // table.
                        if (Strings.isBlank(ownerTableName)) {
                            oldFillBackValue += ((Strings.isBlank(oldFillBackValue) ? "" : ",") + ci);
                        } else {
                            // The leading comma is always written here because a non-blank owner
                            // table means at least one field entry has already been appended.
                            oldFillBackValue += ("," + (new StringBuilder("ownerTableName|")).append(ownerTableName).toString());
                        }
                    } else {
                        //表单字段
                        String fbId = ci.split("\\|")[1];
                        // The second pipe segment is the form field name. An entry with no "|" has
                        // no index 1, and the split throws.
                        FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
                        if (Strings.isBlank(ownerTableName)) {
                            // Only the first form field sets the owner table. Later fields do not
                            // change it.
                            ownerTableName = ffb.getOwnerTableName();
                        }

                        //表单字段类型
                        String type = ffb.getInputType();
                        //表单显示字段
                        String display = ffb.getDisplay();
                        //拼接
                        if (Strings.isBlank(oldFillBackValue)) {
                            // The first appended entry gets no leading comma, so the rebuilt
                            // string never starts with ",".
                            oldFillBackValue = ci + "|" + type + "|" + display;
                        } else {
                            oldFillBackValue += ("," + ci + "|" + type + "|" + display);
                        }
                    }
                } else {
                    // Option entries get a comma only when something is already in the string,
                    // which keeps the separators the same as for field entries.
                    oldFillBackValue += ((Strings.isBlank(oldFillBackValue) ? "" : ",") + ci);
                }

            }
        }
        // The page gets an empty string when the submitted value was blank, so it starts with no
        // saved mappings.
        mav.addObject("oldFillBackValue", oldFillBackValue);

        //自定义组织模型字段
        List<MetadataColumnBO> customFieldList = new ArrayList<>();
        // The returned column objects are changed in place by setDescription, so this method works
        // on the manager's objects, not on copies.
        List<MetadataColumnBO> addressBookList = addressBookManager.getCustomerAddressBookList();
        if (Strings.isNotEmpty(addressBookList)) {
            // Description becomes "columnName|kind" for type codes 0 to 5. Other codes keep their
            // description but are still listed.
            for (MetadataColumnBO mc : addressBookList) {
                // The if blocks are independent, but one int can match only one of them. A code of
                // 6, for example, skips them all and keeps its original description.
                int type = mc.getType();
                if (type == 0) {
                    mc.setDescription(mc.getColumnName() + "|" + "text");
                }
                if (type == 1) {
                    mc.setDescription(mc.getColumnName() + "|" + "decimal");
                }
                if (type == 2) {
                    mc.setDescription(mc.getColumnName() + "|" + "date");
                }
                if (type == 3) {
                    mc.setDescription(mc.getColumnName() + "|" + "radio,select");
                }
                if (type == 4) {
                    mc.setDescription(mc.getColumnName() + "|" + "member");
                }
                if (type == 5) {
                    mc.setDescription(mc.getColumnName() + "|" + "department");
                }
                // Every column is added whatever its code, so the page's list has the same length
                // as the address-book list.
                customFieldList.add(mc);
            }
        }
        mav.addObject("customFieldList", customFieldList);
        boolean isGroupVer = false;
        // Only the exact string "true" turns on group mode. A missing or different value leaves it
        // off.
        if ("true".equals(SystemProperties.getInstance().getProperty("org.isGroupVer"))) {
            isGroupVer = true;
        }
        // The flag is passed as a boolean, not the raw property string, so the template only has
        // to test true or false.
        mav.addObject("isGroupVer", isGroupVer);

        return mav;
    }

    /**
     * Rebuilds the update-member setting. updateMemberField must hold at least "x|formField". It
     * is re-sent as "updateMember|formField|member|ownerTable|display".
     */
    public ModelAndView triggerFillUpdateMemberBack(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/trigger/updateMember/fillUpdateMemberBackSet");
        String formId = request.getParameter("formId");
        FormBean formBean = formApi4Cap4.getForm(Long.valueOf(formId));
        //表单中已经建立好的回填字段
        String updateMemberFillBackValue = request.getParameter("updateMemberFillBackValue");
        updateMemberFillBackValue = URLDecoder.decode(updateMemberFillBackValue, "UTF-8");
        String updateMemberField = request.getParameter("updateMemberField");
        updateMemberField = URLDecoder.decode(updateMemberField, "UTF-8");
        // Only the field name in the second segment is kept. For "x|field0003" on a field in table
        // t1 shown as Manager, the value becomes "updateMember|field0003|member|t1|Manager".
        String fbId = updateMemberField.split("\\|")[1];
        FormFieldBean ffb = formBean.getFieldBeanByName(fbId);
        // This line runs before the loop below, which reuses fbId and ffb, so overwriting them in
        // the loop does not change updateMemberField.
        updateMemberField = "updateMember|" + fbId + "|member|" + ffb.getOwnerTableName() + "|" + ffb.getDisplay();
        mav.addObject("formId", formId);

        String oldFillBackValue = "";
        if (Strings.isNotBlank(updateMemberFillBackValue)) {
            // Entries are split the same way as on the create page. There is no owner-table or
            // option-flag handling here, so every entry other than updateMember must name a form
            // field.
            String[] cpInfo = updateMemberFillBackValue.split(",");
            for (String ci : cpInfo) {
                //组织模型字段
                String mId = ci.split("\\|")[0];
                // The updateMember entry is left out here because it reaches the page separately
                // through updateMemberField. Every other entry gets "|inputType|display" appended.
                if (!"updateMember".equals(mId)) {
                    //表单字段
                    fbId = ci.split("\\|")[1];
                    // Each entry is looked up by its second segment. An entry with no "|" throws
                    // when indexed.
                    ffb = formBean.getFieldBeanByName(fbId);
                    //表单字段类型
                    String type = ffb.getInputType();
                    //表单显示字段
                    String display = ffb.getDisplay();
                    //拼接
                    if (Strings.isBlank(oldFillBackValue)) {
                        // The first enriched entry is stored without a comma, and later ones are
                        // joined with "," as on the create page.
                        oldFillBackValue = ci + "|" + type + "|" + display;
                    } else {
                        oldFillBackValue += ("," + ci + "|" + type + "|" + display);
                    }
                }

            }
        }
        mav.addObject("oldFillBackValue", oldFillBackValue);
        // The rebuilt updateMember entry goes to the page under its own key, apart from
        // oldFillBackValue.
        mav.addObject("updateMemberField", updateMemberField);
        //自定义组织模型字段
        List<MetadataColumnBO> customFieldList = new ArrayList<>();
        List<MetadataColumnBO> addressBookList = addressBookManager.getCustomerAddressBookList();
        if (Strings.isNotEmpty(addressBookList)) {
            for (MetadataColumnBO mc : addressBookList) {
                // Same code-to-kind mapping as on the create page: codes 0 to 5 get
                // "columnName|kind", other codes keep their description.
                int type = mc.getType();
                if (type == 0) {
                    mc.setDescription(mc.getColumnName() + "|" + "text");
                }
                if (type == 1) {
                    mc.setDescription(mc.getColumnName() + "|" + "decimal");
                }
                if (type == 2) {
                    mc.setDescription(mc.getColumnName() + "|" + "date");
                }
                if (type == 3) {
                    mc.setDescription(mc.getColumnName() + "|" + "radio,select");
                }
                if (type == 4) {
                    mc.setDescription(mc.getColumnName() + "|" + "member");
                }
                if (type == 5) {
                    mc.setDescription(mc.getColumnName() + "|" + "department");
                }
                customFieldList.add(mc);
            }
        }
        mav.addObject("customFieldList", customFieldList);
        boolean isGroupVer = false;
        // Group mode follows the same exact-"true" rule as on the create page.
        if ("true".equals(SystemProperties.getInstance().getProperty("org.isGroupVer"))) {
            isGroupVer = true;
        }
        mav.addObject("isGroupVer", isGroupVer);
        // The update page gets formId, both rebuilt values, the custom columns and the group flag.
        return mav;
    }

}
