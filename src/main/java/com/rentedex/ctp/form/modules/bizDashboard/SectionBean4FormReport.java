/*
 * Binds a dashboard section to a statistic report of a form, with optional chart settings, a row
 * count and a "more" switch. toXML4DB writes the section as one XML element for storage, and
 * loadXML reads it back, failing if the form or its report no longer exists. setSectionInfo takes
 * the editor's JSON, and getSectionContent produces JSON with the same keys, so the two
 * round-trip. GraphTypeEnum maps the numeric chart keys to localized labels.
 */
package com.rentedex.ctp.form.modules.bizDashboard;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class SectionBean4FormReport extends SectionBaseBean {

    /**
     * Null means no chart is chosen; it is written as an empty attribute or string.
     */
    private Long graphId;// 权限图表ID

    private Integer graphType;// 统计样式

    /**
     * Starts false; setSectionInfo can only switch it to true, never back to false.
     */
    private Boolean hasMore = false;

    /**
     * Null means no row count is set; it is serialized as an empty value that loadXML skips.
     */
    private Integer rows;// 行数

    public Long getGraphId() {
        return graphId;
    }

    public void setGraphId(Long graphId) {
        this.graphId = graphId;
    }

    public Integer getGraphType() {
        return graphType;
    }

    public void setGraphType(Integer graphType) {
        this.graphType = graphType;
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    @Override
    public String toXML4DB() {
        // Indent of four spaces in front of the open and close tags.
        int aSpace = 4;
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.space(aSpace)).append("<").append("section").append(" ");
        sb.append("id").append("=\"").append(this.getId()).append("\"").append(" ");
        // Only the name is escaped here; loadXML reverses this through selfXML2JDK.
        sb.append("name").append("=\"").append(StringUtils.Java2XMLStr(this.getSectionName())).append("\"").append(" ");
        sb.append("sourceType").append("=\"").append(this.getSourceType()).append("\"").append(" ");
        sb.append("showType").append("=\"").append(this.getShowType()).append("\"").append(" ");
        sb.append("sourceId").append("=\"").append(this.getSourceId()).append("\"").append(" ");
        sb.append("formId").append("=\"").append(this.getFormId()).append("\"").append(" ");
        // Null fields become empty attributes so the blank checks in loadXML leave the field null
        // on reload.
        sb.append("graphId").append("=\"").append(this.graphId == null ? "" : this.graphId).append("\"").append(" ");
        sb.append("graphType").append("=\"").append(this.graphType == null ? "" : this.graphType).append("\"").append(" ");
        sb.append("rows").append("=\"").append(this.rows == null ? "" : this.getRows()).append("\"").append(" ");
        // The element has no children, so it is closed straight after it is opened.
        sb.append("hasMore").append("=\"").append(hasMore).append("\"").append(">\r\n");
        sb.append(StringUtils.space(aSpace)).append("</").append("section").append(">\r\n");
        return sb.toString();
    }

    @Override
    public void loadXML(Element element) throws BusinessException {
        // Used only to check that the section's form still exists.
        FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
        Attribute att;
        // 栏目id
        att = element.attribute("id");
        // id, name, sourceType, showType, formId and sourceId must be present; a missing one fails
        // on getValue, and non-numeric text fails in the parse.
        this.setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
        // 栏目名称
        att = element.attribute("name");
        this.setSectionName(FormCharset.getInstance().selfXML2JDK(att.getValue()));
        // 栏目数据源类型
        att = element.attribute("sourceType");
        this.setSourceType(Integer.parseInt(att.getValue()));
        // 栏目展现形式
        att = element.attribute("showType");
        this.setShowType(FormCharset.getInstance().selfXML2JDK(att.getValue()));
        // 栏目所属表单ID
        att = element.attribute("formId");
        this.setFormId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
        // 确定表单是否已经被删除了
        FormBean formBean = formApi4Cap3.getForm(this.getFormId());
        if (formBean == null) throw new BusinessException("栏目表单没找到，可能已经被删除了！");

        // 统计ID
        att = element.attribute("sourceId");
        this.setSourceId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));

        // The report is looked up inside the form by sourceId, so a report removed from a live
        // form is also rejected.
        FormReportBean reportBean = formBean.getFormReportBean(this.getSourceId());
        if (reportBean == null) throw new BusinessException("栏目统计没找到，可能已经被删除了！");
        // 权限图表ID
        att = element.attribute("graphId");
        // Only graphId may be absent; graphType, hasMore and rows must exist, though they may be
        // empty.
        if (att != null) {
            String graphId = FormCharset.getInstance().selfXML2JDK(att.getValue());
            if (Strings.isNotBlank(graphId)) {
                this.setGraphId(Long.parseLong(graphId));
            }
        }

        // 统计样式
        att = element.attribute("graphType");
        String graphType = FormCharset.getInstance().selfXML2JDK(att.getValue());
        if (Strings.isNotBlank(graphType)) {
            this.setGraphType(Integer.parseInt(graphType));
        }

        // 是否启用更多
        att = element.attribute("hasMore");
        // parseBoolean yields true only for "true" in any case; an empty value gives false.
        this.setHasMore(Boolean.parseBoolean(FormCharset.getInstance().selfXML2JDK(att.getValue())));

        // 行数
        att = element.attribute("rows");
        String rowsStr = FormCharset.getInstance().selfXML2JDK(att.getValue());
        if (Strings.isNotBlank(rowsStr)) {
            this.setRows(Integer.parseInt(rowsStr));
        }

    }

    @Override
    public void setSectionInfo(String content) {
        if (Strings.isNotBlank(content)) {
            // content must be a JSON object; the cast is unchecked.
            Map<String, Object> map = (Map<String, Object>) JSONUtil.parseJSONString(content);
            String sectionName = (String) map.get("sectionName");
            this.setSectionName(sectionName);
            String showType = (String) map.get("showType");
            this.setShowType(showType);

            // rows may come as a number or a string, so toString is used; a literal "null" is
            // skipped along with blanks, and a skipped value keeps the current rows.
            String rowsStr = map.get("rows") == null ? "" : map.get("rows").toString();
            if (Strings.isNotBlank(rowsStr) && !"null".equals(rowsStr)) {
                this.setRows(Integer.valueOf(rowsStr));
            }
            String graphId = map.get("graphId") == null ? "" : map.get("graphId").toString();
            // graphId and graphType are taken only when showType equals the graph section key; for
            // other show types the previous values stay unchanged.
            if (SectionBaseBean.DashboardSectionShowType.SectionGraph.getKey().equals(this.getShowType()) && Strings.isNotBlank(graphId)) {
                this.setGraphId(Long.valueOf(graphId));
            }
            String graphType = map.get("graphType") == null ? "" : map.get("graphType").toString();
            if (SectionBaseBean.DashboardSectionShowType.SectionGraph.getKey().equals(this.getShowType()) && Strings.isNotBlank(graphType)) {
                this.setGraphType(Integer.valueOf(graphType));
            }
            // The JSON key is "more", not "hasMore"; an absent or non-"true" value leaves the
            // field as it was.
            String more = map.get("more") == null ? "" : map.get("more").toString();
            if ("true".equals(more)) {
                this.setHasMore(true);
            }

        }
    }

    /**
     * Writes the same keys that setSectionInfo reads, with null numbers as "", which
     * setSectionInfo treats as unset.
     */
    public String getSectionContent() {
        DataContainer sectionContent = new DataContainer();
        sectionContent.add("sectionName", this.getSectionName());
        sectionContent.add("showType", this.getShowType());
        sectionContent.add("graphId", this.getGraphId() == null ? "" : this.getGraphId().toString());
        sectionContent.add("graphType", this.getGraphType() == null ? "" : this.getGraphType().toString());
        // Gives "true" or "false", or "null" if the field was set to null.
        sectionContent.add("more", this.getHasMore() + "");
        sectionContent.add("rows", this.getRows() == null ? "" : this.getRows().toString());
        return sectionContent.getJson();
    }

    public String getEditUrl() {
        return super.getEditUrl("formReport");
    }

    @Override
    public DataContainer getSectionBaseInfo() {
        DataContainer resultMap = super.getSectionBaseInfo();
        resultMap.put("graphId", this.getGraphId() == null ? "" : this.getGraphId().toString());
        // Unlike graphId, graphType and rows are put in as they are and may be null.
        resultMap.put("graphType", this.getGraphType());
        resultMap.put("hasMore", this.getHasMore());
        resultMap.put("rows", this.getRows());
        return resultMap;
    }

    public enum GraphTypeEnum {
        BarChart(1, "柱状图", "report.queryReport.index_right.toolbar.barChart"), LineChart(3, "折线图", "report.queryReport.index_right.toolbar.lineChart"), PieChart(7,
                "饼图", "report.queryReport.index_right.toolbar.pieChart"), RadarChart(11, "雷达图", "report.queryReport.index_right.toolbar.radarChart");

        int key;

        String text;
        String i18n;

        GraphTypeEnum(int key, String text, String i18n) {
            this.key = key;
            this.text = text;
            this.i18n = i18n;
        }

        public int getKey() {
            return key;
        }

        /**
         * Falls back to the built-in Chinese text when the resource key resolves to blank.
         */
        public String getText() {
            String str = ResourceUtil.getString(i18n);
            if (Strings.isBlank(str)) return text;
            return str;
        }

        public String getI18n() {
            return i18n;
        }

        /**
         * Linear scan over the four constants; a key with no match, such as 2, returns null.
         */
        public static GraphTypeEnum getEnumByKey(int key) {
            for (GraphTypeEnum graphType : GraphTypeEnum.values()) {
                if (graphType.getKey() == key)
                    return graphType;
            }
            return null;
        }

        /**
         * Builds a new list in declaration order, so callers can change it without touching the
         * enum.
         */
        public static List<GraphTypeEnum> getAllEnum() {
            List<GraphTypeEnum> list = new ArrayList<GraphTypeEnum>();
            for (GraphTypeEnum temp : GraphTypeEnum.values()) {
                list.add(temp);
            }
            return list;
        }
    }
}
