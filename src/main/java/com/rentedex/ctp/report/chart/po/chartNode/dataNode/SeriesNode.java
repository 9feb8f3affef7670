/*
 * Builds the XML text of one chart series element from its fields, with PointNode supplying the
 * XML of each data point inside it. getXmlStr first writes the optional id, name and y_axis
 * attributes. It then adds a palette attribute chosen from chart-wide settings in the caller's
 * Properties, and a type attribute mapped from seriesType. After the start tag it adds label,
 * marker and tooltip children, then every point's XML in list order.
 */
package com.rentedex.ctp.report.chart.po.chartNode.dataNode;

import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.report.chart.po.chartNode.dataNode.seriesNode.PointNode;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 图系元素
 */
public class SeriesNode extends XMLNode{
    
    private static final long serialVersionUID = -6743833282357117L;

    private String seriesId;                            //图系ID
    
    private String seriesName;                          //图系名称
    
    /**
     * Holds a ChartTypeEnum key; null or 0 leaves the series without a type attribute, and so does
     * a nonzero value that none of the mapped keys match.
     */
    private Integer seriesType;                         //图系元素类型
    
    private String yAxis;                               //Y轴
    
    /**
     * Copied unescaped into the marker element's enabled attribute whenever it is non-empty, so it
     * is expected to hold text such as true or false.
     */
    private String marker_enabled;                      //是否显示图标
    
    private List<PointNode> lstPointNode;               //点列表
    
    private String palette = "default";                 //调色板
    
    private String seriesTooltip;                       //图系元素提示
    
    /**
     * Only "true" or "false", in any letter case, produce a label child; any other non-empty text
     * is ignored by getXmlStr.
     */
    private String label;                               //数据标签是否显示
    
    /**
     * Constructors without a seriesId leave it null, so getXmlStr writes no id attribute. yAxis,
     * label, marker and tooltip can only be set through their setters.
     */
    public SeriesNode(String seriesName, Integer seriesType, List<PointNode> lstPointNode) {
        super();
        this.seriesName = seriesName;
        this.seriesType = seriesType;
        this.lstPointNode = lstPointNode;
    }

    public SeriesNode(String seriesId, String seriesName, Integer seriesType, List<PointNode> lstPointNode) {
        super();
        this.seriesId = seriesId;
        this.seriesName = seriesName;
        this.seriesType = seriesType;
        this.lstPointNode = lstPointNode;
    }

    public SeriesNode(String seriesName, List<PointNode> lstPointNode) {
        super();
        this.seriesName = seriesName;
        this.lstPointNode = lstPointNode;
    }
    
    public SeriesNode(String seriesId, String seriesName, List<PointNode> lstPointNode) {
        super();
        this.seriesId = seriesId;
        this.seriesName = seriesName;
        this.lstPointNode = lstPointNode;
    }

    /**
     * Requires properties to hold a numeric "chartType" entry; "legend" and "seriesNums" may be
     * absent. The id is trimmed before escaping, but name and yAxis are escaped as given.
     */
    public String getXmlStr(Properties properties){
        StringBuilder sbXML = new StringBuilder();
        sbXML.append("<series ");
        // StringUtils.isEmpty is false for whitespace, so an id of "  " passes this test and,
        // after trimming, is written as id=''.
        if(!StringUtils.isEmpty(this.seriesId)){
            sbXML.append("id='").append(StringEscapeUtils.escapeXml(this.seriesId.trim())).append("' ");
        }
        if(!StringUtils.isEmpty(this.seriesName)){
            sbXML.append("name='").append(StringEscapeUtils.escapeXml(this.seriesName)).append("' ");
        }
        if(!StringUtils.isEmpty(this.yAxis)){
            sbXML.append("y_axis='").append(StringEscapeUtils.escapeXml(this.yAxis)).append("' ");
        }
        // Integer.valueOf throws NumberFormatException when "chartType" is missing or not an
        // integer, so the whole series fails to render.
        int defaultChartType = Integer.valueOf(properties.getProperty("chartType"));
        String legend = properties.getProperty("legend");
        boolean isBarOrColumn = defaultChartType == ChartTypeEnum.column.getKey() || defaultChartType == ChartTypeEnum.column_cylinder.getKey() || defaultChartType == ChartTypeEnum.bar.getKey()|| defaultChartType == ChartTypeEnum.bar_cylinder.getKey();
        // The palette attribute is added only when all three conditions hold. For example, a
        // column chart with no legend property and seriesNums "1" gets palette='default'. The same
        // chart with seriesNums "2", or with legend "true", gets no palette attribute.
        if(!"true".equals(legend) && isBarOrColumn && "1".equals(properties.getProperty("seriesNums"))){
            sbXML.append("palette='default' ");
        }
        // Horizontal and vertical variants map to the same type, and column and bar both become
        // Bar. The cylinder variants add shape_type as well.
        if(this.seriesType != null && this.seriesType != 0){
            if(ChartTypeEnum.column.getKey() == this.seriesType || ChartTypeEnum.bar.getKey() == this.seriesType){
                sbXML.append("type='Bar' ");
            }else if(ChartTypeEnum.column_cylinder.getKey() == this.seriesType || ChartTypeEnum.bar_cylinder.getKey() == this.seriesType){
                sbXML.append("type='Bar' shape_type='Cylinder' ");
            }else if(ChartTypeEnum.area_horizontal.getKey() == this.seriesType || ChartTypeEnum.area_vertical.getKey() == this.seriesType){
                sbXML.append("type='Area' ");
            }else if(ChartTypeEnum.line_horizontal.getKey() == this.seriesType || ChartTypeEnum.line_vertical.getKey() == this.seriesType){
                sbXML.append("type='Line' ");
            }else if(ChartTypeEnum.spline_horizontal.getKey() == this.seriesType || ChartTypeEnum.spline_vertical.getKey() == this.seriesType){
                sbXML.append("type='Spline' ");
            }else if(ChartTypeEnum.marker_horizontal.getKey() == this.seriesType || ChartTypeEnum.marker_vertical.getKey() == this.seriesType){
                sbXML.append("type='Marker' ");
            }
        }
        // Closes the start tag; children always follow in the order label, marker, tooltip,
        // points.
        sbXML.append(">");
        if(!StringUtils.isEmpty(this.label)){
            if("true".equalsIgnoreCase(this.label)){
                sbXML.append("<label enabled='true' />");
            }else if("false".equalsIgnoreCase(this.label)){
                sbXML.append("<label enabled='false' />");
            }
        }
        if(!StringUtils.isEmpty(this.marker_enabled)){
            sbXML.append("<marker enabled='").append(this.marker_enabled).append("'/>");
        }
        // Any non-empty tooltip turns the default tooltip off and adds an enabled extra tooltip
        // whose format is the escaped seriesTooltip text.
        if(!StringUtils.isEmpty(this.seriesTooltip)){
            sbXML.append("<tooltip enabled='false' />");
            sbXML.append("<extra_tooltips>");
            sbXML.append("<tooltip enabled='true'>");
            sbXML.append("<format>").append(StringEscapeUtils.escapeXml(this.seriesTooltip)).append("</format>");
            sbXML.append("</tooltip>");
            sbXML.append("</extra_tooltips>");
        }
        // A null or empty point list still yields a valid but empty series element.
        if(this.lstPointNode != null && this.lstPointNode.size() > 0){
            for (PointNode pointNode : this.lstPointNode) {
                sbXML.append(pointNode.getXmlStr());
            }
        }
        sbXML.append("</series>");
        return sbXML.toString();
    }

    public String getMarkerEnabled() {
        return marker_enabled;
    }

    public void setMarkerEnabled(String markerEnabled) {
        this.marker_enabled = markerEnabled;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public List<PointNode> getLstPointNode() {
        return lstPointNode;
    }

    public void setLstPointNode(List<PointNode> lstPointNode) {
        this.lstPointNode = lstPointNode;
    }

    public Integer getSeriesType() {
        return seriesType;
    }

    public void setSeriesType(Integer seriesType) {
        this.seriesType = seriesType;
    }

    public String getyAxis() {
        return yAxis;
    }

    public void setyAxis(String yAxis) {
        this.yAxis = yAxis;
    }

    public String getPalette() {
        return palette;
    }

    public void setPalette(String palette) {
        this.palette = palette;
    }

    public String getSeriesTooltip() {
        return seriesTooltip;
    }

    public void setSeriesTooltip(String seriesTooltip) {
        this.seriesTooltip = seriesTooltip;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
}
