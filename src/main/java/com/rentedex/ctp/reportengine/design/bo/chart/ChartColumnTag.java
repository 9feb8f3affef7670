/*
 * Represents one chart category or series column: loadXML reads sourceKey, display and the
 * "default" attribute, builds a DrillDownTag from the first DrillDown child when one exists, and
 * finally collects extra settings into the inherited properties.
 */
package com.rentedex.ctp.reportengine.design.bo.chart;

import com.rentedex.ctp.reportengine.design.bo.BaseXMLBO;
import com.rentedex.ctp.reportengine.design.bo.common.DrillDownTag;
import com.rentedex.ctp.reportengine.utils.XMLUtil;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * <ChartPoints><br>
 *   <Point sourceKey="" display=""/><br>
 * </ChartPoints><br>
 * <ChartSeries><br>
 * 		<Series sourceKey="" display=""/><br>
 * </ChartSeries><br>
 * 
 */
public class ChartColumnTag extends BaseXMLBO {

	private static final long serialVersionUID = 3113157317305482604L;
	protected String sourceKey = "";
	protected String display = "";
	protected String defaultValut="";
	/**
	 * Stays null unless the node has a DrillDown child, so callers must check it before use.
	 */
	protected DrillDownTag drillDown;
	
	@Override
	public void loadXML(Element element) {
		
	}

	@Override
	public void loadXML(HierarchicalConfiguration config) {
		setSourceKey(XMLUtil.getAttrValue(config, "sourceKey", ""));
		setDisplay(XMLUtil.getAttrValue(config, "display", ""));
		// The XML attribute is named "default", not defaultValut; a missing one gives "".
		setDefaultValut(XMLUtil.getAttrValue(config, "default", ""));
		List<HierarchicalConfiguration> dd = config.configurationsAt("DrillDown");
		// Only the first DrillDown child is read; any further ones are ignored.
		if (CollectionUtils.isNotEmpty(dd)){
			drillDown = new DrillDownTag();
			drillDown.loadXML(dd.get(0));
		}
		// Runs after the named attributes, reading the same node into properties through XMLUtil.
		loadXML4Property(config);
	}

	
	@Override
	public void loadXML(String xml) {
		
	}

	@Override
	protected String toXML() throws Exception {
		return null;
	}

	public String getSourceKey() {
		return sourceKey;
	}

	public void setSourceKey(String sourceKey) {
		this.sourceKey = sourceKey;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

    public DrillDownTag getDrillDown() {
        return drillDown;
    }

    public void setDrillDown(DrillDownTag drillDown) {
        this.drillDown = drillDown;
    }

	public String getDefaultValut() {
		return defaultValut;
	}

	public void setDefaultValut(String defaultValut) {
		this.defaultValut = defaultValut;
	}

}
