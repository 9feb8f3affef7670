/*
 * Builds a chart option, either from a ChartBO object graph or from a FreeMarker template, and
 * returns it in a ChartVo together with a type. The object path gathers the axes and polar
 * settings of the series into the BO's others map. It then walks every bean property recursively
 * with base2Map and turns the resulting tree of maps into JSON. The template path fetches a
 * template string from ChartTemplateLoader by key and type and lets ChartTemplateReplacer fill it
 * with parameters. Cache access also goes through the loader, so both collaborators must be set
 * before any call.
 */
package com.rentedex.ctp.report.chart2.core;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart2.bo.Axis;
import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.ChartBO;
import com.rentedex.ctp.report.chart2.bo.Polar;
import com.rentedex.ctp.report.chart2.bo.serie.AxisSerie;
import com.rentedex.ctp.report.chart2.bo.serie.RadarSerie;
import com.rentedex.ctp.report.chart2.bo.serie.Serie;
import com.rentedex.ctp.report.chart2.vo.ChartVo;
import com.rentedex.ctp.util.json.JSONUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartRenderImpl implements ChartRender {

	private static final Logger logger = LoggerFactory.getLogger(ChartRenderImpl.class);

	private ChartTemplateLoader chartTemplateLoader;

	private ChartTemplateReplacer chartTemplateReplacer;

	/**
	 * 渲染为 JSON图形对象
	 * 
	 * @param chartBO
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	public ChartVo render(ChartBO chartBO, String type) throws BusinessException {
		// A null BO is logged and rejected here, before the series loop runs.
		if(chartBO == null) {
			String msg = "chartBo should not be null!";
			logger.error(msg);
			throw new BusinessException(msg);
		}
		// Linked sets keep the axes in the order they first appear and drop repeats by equals, so
		// several series that share an axis produce a single entry.
		Set<Axis> xAxis = new LinkedHashSet<Axis>(2);
		Set<Axis> yAxis = new LinkedHashSet<Axis>(2);
		Set<Polar> polar = new LinkedHashSet<Polar>();

		// An axis series adds both its x and y axis, and a radar series adds its polar. Any other
		// series adds nothing.
		for (Serie<?> s : chartBO.getSeries()) {
			if(s instanceof AxisSerie || AxisSerie.class.isAssignableFrom(s.getClass())) {
				AxisSerie<?> axisSerie = (AxisSerie<?>)s;
				xAxis.add(axisSerie.getxAxis());
				yAxis.add(axisSerie.getyAxis());
			}else if(s instanceof RadarSerie  || RadarSerie.class.isAssignableFrom(s.getClass())){
				RadarSerie radarSerie =(RadarSerie)s;
				polar.add(radarSerie.getPolar());
			}
		}

		// Each key goes into others only when something was found. Because others is a Map
		// property, base2Map later lifts these keys to the top level of the option.
		if (xAxis.size() > 0) {
			chartBO.getOthers().put("xAxis", xAxis);
		}

		if (yAxis.size() > 0) {
			chartBO.getOthers().put("yAxis", yAxis);
		}

		if (polar.size() > 0) {
			chartBO.getOthers().put("polar", polar);
		}

		// The top level is a HashMap, so the order of its keys in the JSON is not fixed.
		Map<String, Object> option = new HashMap<String, Object>();
		try {
			Class<?> clazz = chartBO.getClass();
			BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
			// Every readable property is passed on, including class from getClass, which base2Map
			// drops by name.
			for (PropertyDescriptor property : beanInfo.getPropertyDescriptors()) {
				String name = property.getName();
				Method getter = property.getReadMethod();
				Object value = getter.invoke(chartBO);
				base2Map(name, value, option);
			}
		} catch (Exception e) {
			throw new BusinessException(e);
		}
		return new ChartVo(type, JSONUtil.toJSONString(option));
	}

	/**
	 * Converts one named value into option. A null value is dropped, and a Base bean becomes a
	 * nested map of its own properties. A Map is merged into the current level, and a Collection
	 * or an array of Base becomes a list. Anything else is stored as it is, unless its name is
	 * class. Reflection errors are wrapped in BusinessException.
	 */
	@SuppressWarnings({ "unchecked" })
	private void base2Map(String name, Object value, Map<String, Object> option) throws BusinessException {
		if (value == null) {
			return;
		}
		// 普通子对象
		if (Base.class.isAssignableFrom(value.getClass())) {
			Class<?> clazz = value.getClass();
			Map<String, Object> option2 = new HashMap<String, Object>();
			// The nested map is attached before it is filled, so it still appears, empty, when
			// every property of the bean is null.
			option.put(name, option2);
			try {
				BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
				for (PropertyDescriptor property : beanInfo.getPropertyDescriptors()) {
					String name2 = property.getName();
					Method getter = property.getReadMethod();
					Object value2 = getter.invoke(value);
					base2Map(name2, value2, option2);
				}
			} catch (Exception e2) {
				throw new BusinessException(e2);
			}
			return;
		} else if (value instanceof Map) { // map
			// The entries merge into the same level rather than into a child map, so a key here
			// overwrites a sibling property of the same name. The keys must be Strings for the
			// cast to hold.
			for(Map.Entry<String, Object> entry : ((Map<String, Object>)value).entrySet()) {
				base2Map(entry.getKey(), entry.getValue(), option);
			}
			return;
		} else if (value.getClass().isArray() && Base.class.isAssignableFrom(value.getClass().getComponentType())
				|| Collection.class.isAssignableFrom(value.getClass())) {
			// An array reaches this branch only when its component type extends Base. Other arrays
			// fall through to the plain-value branch.
			Collection<?> collection = Collection.class.isAssignableFrom(value.getClass()) ? ((Collection<?>) value) : Arrays.asList((Object[]) value);
			// An empty collection is not stored at all, so its key is absent from the JSON.
			if (collection.size() > 0) {
				int i = 0;
				// The values are kept in insertion order. For example, two axes become
				// {0:{...},1:{...}}, and then [{...},{...}]. Null elements are dropped, which
				// makes the list shorter.
				Map<String, Object> option2 = new LinkedHashMap<String, Object>();
				for (Object obj : collection) {
					base2Map(i + "", obj, option2); // json 数组的key是无关紧要的，不妨设置为数组成员在原数组中的位置
					i++;
				}
				option.put(name, option2.values());
				return;
			}
		} else {
			if (!name.equals("class")) {
				option.put(name, value);
			}
		}
	}

	@Override
	public ChartVo render(ChartBO chartBO) throws BusinessException {
		// Uses the loader's configured type as the chart type.
		return render(chartBO, chartTemplateLoader.getType());
	}

	/**
	 * 通过KEY渲染自定义图形
	 * 
	 * @param key
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public ChartVo renderCustomerChartByKey(String key, Map<Object, Object> params) throws BusinessException {
		// The template is looked up under the loader's default type. A missing key yields an empty
		// string, which still goes through the replacer.
		return renderCustomerChartByTemplate(getTemplate(key), params, chartTemplateLoader.getType());
	}

	@Override
	public ChartVo renderCustomerChartByTemplate(String template, Map<Object, Object> params, String type)
			throws BusinessException {
		// The filled template is used directly as the option text, with no JSON conversion.
		return assembleChart(type, chartTemplateReplacer.replace(template, params));
	}

	private ChartVo assembleChart(String type, String option) {
		return new ChartVo(type, option);
	}

	@Override
	public String getTemplate(String key) {
		return this.chartTemplateLoader.getTemplate(key);
	}

	@Override
	public String getTemplate(String key, String type) {
		return this.chartTemplateLoader.getTemplate(key, type);
	}

	@Override
	public boolean putTemplateInCache(String key, String template, boolean needReplace) {
		// Stores the template under the loader's default type.
		return this.chartTemplateLoader.putTemplate(key, template, needReplace);
	}

	@Override
	public boolean putTemplateInCache(String key, String template, String type, boolean needReplace) {
		return this.chartTemplateLoader.putTemplateInCache(key, template, type, needReplace);
	}

	public void setChartTemplateLoader(ChartTemplateLoader chartTemplateLoader) {
		this.chartTemplateLoader = chartTemplateLoader;
	}

	public void setChartTemplateReplacer(ChartTemplateReplacer chartTemplateReplacer) {
		this.chartTemplateReplacer = chartTemplateReplacer;
	}

}
