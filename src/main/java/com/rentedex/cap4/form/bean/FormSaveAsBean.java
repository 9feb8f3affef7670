/*
 * Holds the working state for copying a form with "save as", on top of BusinessDataBean, whose
 * old-to-new id map it fills and reads. handleFormSimpleInfo gives the copied FormBean a new id,
 * name, state and owner. handleMasterTable and then handleSubTable give each table a new id and a
 * numbered name, and record old-to-new names in the maps passed in. The master table must be
 * handled first, because each sub table takes the master's current name as its owner table.
 * getOldIdByNewId looks the id map up in reverse.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.StringUtils;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单另存为编辑Bean
 *
 */
public class FormSaveAsBean extends BusinessDataBean {
    /**
     * htTable maps an old full table name to its new name; tableName maps the old name without its
     * type prefix to the new number. HandleTableBean fills both.
     */
    private Map<String, String> htTable = new HashMap<String, String>();
    private Map<String, String> tableName = new HashMap<String, String>();

    private Map<String, String> htAuthView = new HashMap<String, String>();
    private FormBean oldFormBean;

    private Long saveToBizId;
    private Long oldBizId;

    public Long getSaveToBizId() {
        return saveToBizId;
    }

    public void setSaveToBizId(Long saveToBizId) {
        this.saveToBizId = saveToBizId;
    }

    public Long getOldBizId() {
        return oldBizId;
    }

    public void setOldBizId(Long oldBizId) {
        this.oldBizId = oldBizId;
    }

    public FormSaveAsBean(){}
    public FormBean getOldFormBean() {
        return oldFormBean;
    }
    public void setOldFormBean(FormBean oldFormBean) {
        this.oldFormBean = oldFormBean;
    }

    public Map<String, String> getHtTable() {
        return htTable;
    }
    public Map<String, String> getTableName() {
        return tableName;
    }
    public Map<String, String> getHtAuthView() {
        return htAuthView;
    }
    public void setHtTable(Map<String, String> htTable) {
        this.htTable = htTable;
    }
    public void setTableName(Map<String, String> tableName) {
        this.tableName = tableName;
    }
    public void setHtAuthView(Map<String, String> htAuthView) {
        this.htAuthView = htAuthView;
    }


    /**
     * The new id comes from saveAsBean's id map, not from this instance. The creator and owner are
     * the current user.
     */
    public void handleFormSimpleInfo(FormBean newFormBean, String formname,
                                     String bizId, FormSaveAsBean saveAsBean) {

        Long newId = saveAsBean.genNewIdByOldId(newFormBean.getId());
        newFormBean.setId(newId);
        newFormBean.setFormName(formname);
        newFormBean.setState(Enums.FormStateEnum.official.getKey());
        User user = AppContext.getCurrentUser();
        newFormBean.setCreatorId(user.getId());
        newFormBean.setOwnerId(user.getId());
        newFormBean.setUseFlag(1);

        // With a non-blank bizId the publish flag is left as copied.
        if (Strings.isBlank(bizId)) {
            newFormBean.setPublishFlag(0);
        }
    }

    public void handleMasterTable(FormBean newFormBean, Long num, Map<String, String> htTable, Map<String, String> tableName,
                                  List<FormTableBean> tables) {
        FormTableBean masterTableBean = newFormBean.getMasterTableBean();

        HandleTableBean(masterTableBean, newFormBean, num, htTable, tableName, tables, Enums.TableType.MASTER.getTableSufName());
    }

    /**
     * num is bumped once per sub table here, and HandleTableBean adds one more to its own copy.
     * Starting from num 5, the first sub table is numbered 6 and the second 7.
     */
    public void handleSubTable(FormBean newFormBean, Long num, Map<String, String> htTable,
                               Map<String, String> tableName, List<FormTableBean> tables) {

        List<FormTableBean> list_SubTableBean = newFormBean.getSubTableBean();
        for (FormTableBean stb : list_SubTableBean) {
            HandleTableBean(stb, newFormBean, num ,htTable, tableName, tables, Enums.TableType.SLAVE.getTableSufName());
            num++;
        }
    }

    /**
     * Increments a local copy of num before formatting it to four digits. The caller's num is
     * unchanged, because Long is passed by value.
     */
    private void HandleTableBean(FormTableBean tableBean, FormBean formBean, Long num, Map<String, String> htTable, Map<String, String> tableName
            , List<FormTableBean> tables, String tableSufName) {
        tableBean.setNewId();
        tableBean.setFormId(formBean.getId());
        String tableNum = StringUtils.getFieldNumByCount(++num, 4);
        String newName = tableSufName + "_" + tableNum;

        // With type prefix S, old name S_0003 and num 5: tableName gets 0003 mapped to the
        // four-digit form of 6, and htTable gets S_0003 mapped to S_ plus that number.
        tableName.put(tableBean.getTableName().replace(tableSufName + "_", ""), tableNum);
        htTable.put(tableBean.getTableName(), newName);
        tableBean.setTableName(newName);

        // Sub tables point at the master's name as it is now, which is already the new name once
        // handleMasterTable has run.
        if (Enums.TableType.SLAVE.getKey().equals(tableBean.getTableType())) {
            tableBean.setOwnerTable(formBean.getMasterTableBean().getTableName());
        }

        tables.add(tableBean);
    }

    /**
     * Scans the whole id map and returns the first old id whose new id equals newId, or null when
     * there is none.
     */
    public Long getOldIdByNewId(Long newId){
        Map<Long, Long> old2NewIdMap = this.getOld2NewIdMap();
        Long oldId = null;
        for(Long aLong : old2NewIdMap.keySet()){
            if(old2NewIdMap.get(aLong).equals(newId)){
                oldId = aLong;
                break;
            }
        }

        return oldId;

    }
}
