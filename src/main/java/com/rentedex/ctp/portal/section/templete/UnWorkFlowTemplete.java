/*
 * Section template that holds a row-by-column layout and a list of entries. Each entry has an id,
 * optional field records and an image URL string, alongside plain string attributes such as module
 * type, template name, form and right ids and edit authority. Entries are built top-down:
 * addUnWorkflowList creates an entry bound to this template, and addFieldList on that entry
 * appends blank field records to fill in. getPageSize does not read this state; it turns portlet
 * preferences into a page size, a row count and a column count.
 */
package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.portal.util.PortletPropertyContants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

public final class UnWorkFlowTemplete extends BaseSectionTemplete implements Serializable {
    private static final long serialVersionUID = 7706533671381254513L;
    public static final String RESOLVE_FUNCTION = "unWorkFlowTemplete";

    @Override
    public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }

    /**
     * Both default to 1 and change only together, through setLayout.
     */
    private int columnNumber = 1;// 一共几列
    private int rowNumber = 1;// 一共几行
    private List<UnWorkflowList> unWorkFlowList; // 用来存储列表(用fieldList)或者图标(用imgUrl)数据
    private String moduleType; // 排队空间显示的应用名称
    private String templateName; // 自定义显示的模板名称
    private String formId;
    private String formTemplateId;// 排队空间显示的应用id
    private String rightId;
    private String editAuth;

    /**
     * Takes rows first and columns second, so swapping the arguments transposes the grid.
     */
    public void setLayout(int rowNumber, int columnNumber) {
        this.rowNumber = rowNumber;
        this.columnNumber = columnNumber;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormTemplateId() {
        return formTemplateId;
    }

    public void setFormTemplateId(String formTemplateId) {
        this.formTemplateId = formTemplateId;
    }

    public String getRightId() {
        return rightId;
    }

    public void setRightId(String rightId) {
        this.rightId = rightId;
    }

    public List<UnWorkflowList> getUnWorkFlowList() {
        return unWorkFlowList;
    }

    public void setUnWorkFlowList(List<UnWorkflowList> unWorkFlowList) {
        this.unWorkFlowList = unWorkFlowList;
    }

    public String getEditAuth() {
        return editAuth;
    }

    public void setEditAuth(String editAuth) {
        this.editAuth = editAuth;
    }

    /**
     * Creates the list on first use, then appends a new entry with the given id and returns it so
     * the caller can fill its fields or image URL. A duplicate id is appended as a separate entry,
     * not merged.
     */
    public UnWorkflowList addUnWorkflowList(String id) {
        if (unWorkFlowList == null) {
            unWorkFlowList = new ArrayList<UnWorkflowList>();
        }
        UnWorkflowList unWorkflowList = new UnWorkflowList(id);
        unWorkFlowList.add(unWorkflowList);
        return unWorkflowList;
    }

    /**
     * This is a non-static inner class, so each entry holds a reference to its enclosing template.
     * Outside this class an instance needs template.new UnWorkflowList(), which addUnWorkflowList
     * does implicitly.
     */
    public class UnWorkflowList implements Serializable {
        private static final long serialVersionUID = -1666883934391743051L;
        private List<FieldList> fieldList;
        private String id;
        private String imgUrl;// 多图的时候用

        public UnWorkflowList() {
        }

        public UnWorkflowList(String id) {
            this.id = id;
        }

        public List<FieldList> getFieldList() {
            return fieldList;
        }

        public void setFieldList(List<FieldList> fieldList) {
            this.fieldList = fieldList;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Creates the field list on first use, then appends a blank FieldList and returns it for
         * the caller to set. That FieldList is bound to the same enclosing template as this entry.
         */
        public FieldList addFieldList() {
            if (fieldList == null) {
                fieldList = new ArrayList<FieldList>();
            }
            FieldList fieldLists = new FieldList();
            fieldList.add(fieldLists);
            return fieldLists;
        }
    }

    public class FieldList implements Serializable {
        private String displayName;// 表单字段在表单domain中的字段名
        private String displayNameValue;// 表单字段中文显示名称
        private String displayNameValueUrlForImage; 

        public String getDisplayNameValueUrlForImage() {
			return displayNameValueUrlForImage;
		}

		public void setDisplayNameValueUrlForImage(String displayNameValueUrlForImage) {
			this.displayNameValueUrlForImage = displayNameValueUrlForImage;
		}

		public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayNameValue() {
            return displayNameValue;
        }

        public void setDisplayNameValue(String displayNameValue) {
            this.displayNameValue = displayNameValue;
        }
    }

    /**
     * 定制条数改变列表页面显示条数
     */
    public int[] getPageSize(Map<String, String> preference) {
        // preference must not be null. width and sectionWidth must be present decimal integers, or
        // Integer.parseInt throws NumberFormatException.
        String style = preference.get("_style");
        int width = Integer.parseInt(preference.get(PortletPropertyContants.PropertyName.width.name()));
        int sectionWidth = Integer.parseInt(preference.get(PortletPropertyContants.PropertyName.sectionWidth.name()));
        String heightStr = preference.get(PortletPropertyContants.PropertyName.height.name());
        // A missing or non-digit height falls back to 300. NumberUtils.isDigits rejects null,
        // empty and signed text, so a negative height also gets the default.
        int height = 300;
        if (NumberUtils.isDigits(heightStr)) {
            height = Integer.parseInt(heightStr);
        }
        // 空间会有上下内边距10px
        height = height - 20;

        // These defaults apply to any other style, including a null one: eight rows in one column,
        // for a page size of 8.
        int rows = 8;
        int cols = 1;

        if ("pictureAndListData".equals(style)) {// 带图片
            // The wide layout applies when width exceeds 5. Cells are 188 wide and 279 high, and
            // 33 is taken off the section width before dividing. Example: height 600 leaves 580,
            // so rows = 580 / 279 = 2; sectionWidth 1000 gives cols = 967 / 188 = 5, so pageSize
            // is 10.
            if (width > 5) {//横排
                int cellWidth = 188;
                int cellHeight = 279;
                rows = height / cellHeight;
                cols = (sectionWidth - 33) / cellWidth;
            } else {//单排
                // Single column of 85-high rows. Example: height 600 leaves 580, so rows = 580 /
                // 85 = 6.
                int cellHeight = 85;
                rows = height / cellHeight;
                cols = 1;
            }

        } else if ("cardData".equals(style)) {// 卡片
            // Card rows are 90 high. Example: height 600 leaves 580, so rows = 580 / 90 = 6.
            int cellHeight = 90;
            rows = height / cellHeight;
            cols = 1;
        }

        // Integer division truncates, so a small height or section width yields 0 rows or 0
        // columns and a page size of 0. For the wide picture style that happens whenever height is
        // below 299.
        int pageSize = rows * cols;
        // The array order is fixed: index 0 holds the page size, 1 the rows, 2 the columns.
        return new int[] {pageSize, rows, cols};
    }
}
