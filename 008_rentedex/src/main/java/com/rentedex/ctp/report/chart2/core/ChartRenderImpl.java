/*
 * Turns a chart object into a nested option map by reading its bean properties through reflection,
 * and hands out templates whose building is delegated to a pluggable handler. render first lifts
 * the x and y axes of each axis series and the polar of each radar series up to chart level,
 * leaving an index entry on the series in their place. It then walks the chart recursively with
 * base2Map and finally puts the lifted axes and polars back. setTemplateHandler must be called
 * before any template is built.
 */
package com.rentedex.ctp.report.chart2.core;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.chart2.bo.Axis;
import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.ChartBO;
import com.rentedex.ctp.report.chart2.bo.Polar;
import com.rentedex.ctp.report.chart2.bo.serie.AxisSerie;
import com.rentedex.ctp.report.chart2.bo.serie.RadarSerie;
import com.rentedex.ctp.report.chart2.bo.serie.Serie;
import com.rentedex.ctp.report.chart2.enums.SourceEnum;
import com.rentedex.ctp.report.chart2.vo.AxisParam;
import com.rentedex.ctp.report.chart2.vo.BarParam;
import com.rentedex.ctp.report.chart2.vo.ChartVO;
import com.rentedex.ctp.report.chart2.vo.LineParam;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;

public class ChartRenderImpl implements ChartRender {
    private final static Log                    logger          = CtpLogFactory.getLog(ChartRenderImpl.class);
    private              TemplateHandler        templateHandler;
    /**
     * Passed unchanged to every ChartVO created here; it stays null unless setType is called.
     */
    private              String                 type;

    /**
     * Works on the given chart in place. Index entries added to the chart's and the series' others
     * maps remain after return, while the axis and polar fields are restored.
     */
    public ChartVO render(ChartBO chartBO) throws BusinessException {
        // 防御开始
        if (chartBO == null) {
            String msg = "chartBo should not be null!";
            logger.error(msg);
            throw new BusinessException(msg);
        }
        // 将坐标轴和极坐标系单独拎出来计算索引
        Set<Axis> xAxis = new LinkedHashSet<>(2), yAxis = new LinkedHashSet<>(2);
        Set<Polar> polar = new LinkedHashSet<>();
        List<Pair<AxisSerie<?>, Pair<Axis, Axis>>> clearedAxes = new ArrayList<>();
        List<Pair<RadarSerie, Polar>> clearedPolars = new ArrayList<>();
        for (Serie<?> s : chartBO.getSeries()) {
            if (s instanceof AxisSerie || AxisSerie.class.isAssignableFrom(s.getClass())) {
                AxisSerie<?> axisSerie = (AxisSerie<?>) s;
                xAxis.add(axisSerie.getxAxis());
                yAxis.add(axisSerie.getyAxis());
                // The index written is the axis's own order value, not its place in the set, so
                // each axis's order must match its position in the chart's list. Both axes must be
                // set, because getOrder is called on them directly.
                axisSerie.getOthers().put("xAxisIndex", axisSerie.getxAxis().getOrder());
                axisSerie.getOthers().put("yAxisIndex", axisSerie.getyAxis().getOrder());
                // Clearing the axes keeps them out of each serie's map; they appear once under the
                // chart's xAxis and yAxis. They are set back once the option map is built.
                clearedAxes.add(Pair.<AxisSerie<?>, Pair<Axis, Axis>>of(axisSerie,
                        Pair.<Axis, Axis>of(axisSerie.getxAxis(), axisSerie.getyAxis())));
                axisSerie.setxAxis(null);
                axisSerie.setyAxis(null);
            }
            else if (s instanceof RadarSerie || RadarSerie.class.isAssignableFrom(s.getClass())) {
                RadarSerie radarSerie = (RadarSerie) s;
                polar.add(radarSerie.getPolar());
                // Same scheme as for axes: the polar is listed once at chart level and the series
                // keeps only polarIndex. A radar series without a polar fails here.
                radarSerie.getOthers().put("polarIndex", radarSerie.getPolar().getOrder());
                clearedPolars.add(Pair.<RadarSerie, Polar>of(radarSerie, radarSerie.getPolar()));
                radarSerie.setPolar(null);
            }
        }
        // A chart with no axis series gets no xAxis or yAxis entry at all, rather than an empty
        // list.
        if (xAxis.size() > 0) {
            chartBO.getOthers().put("xAxis", xAxis);
        }
        if (yAxis.size() > 0) {
            chartBO.getOthers().put("yAxis", yAxis);
        }
        if (polar.size() > 0) {
            chartBO.getOthers().put("polar", polar);
        }

        Map<String, Object> option = new HashMap<>();
        try {
            Class<?>         clazz               = chartBO.getClass();
            // Introspector reports every readable property, including class from getClass, which
            // base2Map then drops.
            BeanInfo         beanInfo            = Introspector.getBeanInfo(clazz);
            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            for (PropertyDescriptor property : propertyDescriptors) {
                String    name   = property.getName();
                Method    getter = property.getReadMethod();
                // others, being a map, is merged by base2Map into option at this same top level,
                // so xAxis, yAxis and polar become top-level keys.
                Object    value  = getter.invoke(chartBO);
                base2Map(name, value, option);
            }
        }
        catch (Exception e) {
            throw new BusinessException(e);
        }
        finally {
            for (Pair<AxisSerie<?>, Pair<Axis, Axis>> cleared : clearedAxes) {
                cleared.getLeft().setxAxis(cleared.getRight().getLeft());
                cleared.getLeft().setyAxis(cleared.getRight().getRight());
            }
            for (Pair<RadarSerie, Polar> cleared : clearedPolars) {
                cleared.getLeft().setPolar(cleared.getRight());
            }
        }
        return ChartVO.createInstance(getType(), option);
    }

    /**
     * Writes value into option under name, choosing the branch by type. Null is skipped, a chart
     * object becomes a nested map, a map is merged at the current level, and a collection or an
     * array of chart objects becomes a list. Anything else is stored as it is, unless its name is
     * class.
     */
    @SuppressWarnings("unchecked")
    private void base2Map(String name, Object value, Map<String, Object> option) throws BusinessException {
        if (value == null) {
            return;
        }
        // The new map is put into option before it is filled, so a chart object whose properties
        // are all null still yields an empty map.
        if (Base.class.isAssignableFrom(value.getClass())) {
            Class<?>         clazz               = value.getClass();
            final Map<String, Object> option2 = new HashMap<>();
            option.put(name, option2);
            try {
                BeanInfo         beanInfo            = Introspector.getBeanInfo(clazz);
                PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
                for (PropertyDescriptor property : propertyDescriptors) {
                    String    name2   = property.getName();
                    Method    getter = property.getReadMethod();
                    Object    value2  = getter.invoke(value);
                    base2Map(name2, value2, option2);
                }
            }
            catch (Exception e) {
                throw new BusinessException(e);
            }
        }
        else if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                base2Map(entry.getKey(), entry.getValue(), option);
            }
        }
        else if (value.getClass().isArray() && Base.class.isAssignableFrom(value.getClass().getComponentType()) ||
                Collection.class.isAssignableFrom(value.getClass())) {
            Collection<?>              collection = Collection.class.isAssignableFrom(value.getClass()) ? (Collection<?>) value : Arrays.asList((Object[]) value);
            if (collection.size() > 0) {
                int                              i      = 0;
                Map<String, Object> option2 = new LinkedHashMap<>();
                // Each element is converted under its index as key into an insertion-ordered map
                // whose values form the list. A null element is skipped, so [a, null, b] yields
                // two entries, under keys 0 and 2.
                for (Iterator<?> iterator = collection.iterator(); iterator.hasNext(); i++) {
                    base2Map(i + "", iterator.next(), option2);
                }
                option.put(name, option2.values());
            }
        }
        else if(!"class".equals(name)){
            option.put(name, value);
        }
    }

    /**
     * 批量渲染数据图。
     */
    public List<ChartVO> render(List<ChartBO> chartBos) throws BusinessException {
        // A null or empty list returns null rather than an empty list. Charts are rendered in
        // order, and the first failure aborts the whole batch.
        if (CollectionUtils.isEmpty(chartBos)) {
            return null;
        }
        List<ChartVO> chartVos = new ArrayList<>(chartBos.size());
        for (ChartBO chartBO : chartBos) {
            chartVos.add(render(chartBO));
        }
        return chartVos;
    }

    /**
     * Each call returns a new template bound to the source, so parameters are never shared between
     * templates.
     */
    public ChartTemplate template(SourceEnum source) throws BusinessException {
        return new ImuteChartTemplate(source);
    }

    /**
     * An inner, non-static class, so build reaches the renderer's templateHandler as it stands at
     * build time. Each convenience method records a method name and its arguments, then builds at
     * once. Parameters accumulate, so reusing one template keeps keys from earlier calls.
     */
    private class ImuteChartTemplate implements ChartTemplate {
        private SourceEnum                     source;
        private String                         method;
        private final Map<String, Object> parameters = new HashMap<>();

        @Deprecated
        public ImuteChartTemplate() {
        }

        public ImuteChartTemplate(SourceEnum source) {
            this.source = source;
        }

        public ChartVO bar(String title, String name, List<String> categories, List<? extends Number> values) throws BusinessException {
            method = "bar";
            parameters.put("title", title);
            parameters.put("name", name);
            parameters.put("categories", categories);
            parameters.put("values", values);
            return build();
        }

        public ChartVO multiBar(String title, List<? extends BarParam> barParams, List<String> categories) throws BusinessException {
            method = "multiBar";
            parameters.put("title", title);
            parameters.put("barParams", barParams);
            parameters.put("categories", categories);
            return build();
        }

        public ChartVO line(String title, String name, List<String> categories, List<? extends Number> values) throws BusinessException {
            method = "line";
            parameters.put("title", title);
            parameters.put("name", name);
            parameters.put("categories", categories);
            parameters.put("values", values);
            return build();
        }

        public ChartVO multiLine(String title, List<? extends LineParam> lineParams, List<String> categories) throws BusinessException {
            method = "multiLine";
            parameters.put("title", title);
            parameters.put("lineParams", lineParams);
            parameters.put("categories", categories);
            return build();
        }

        public ChartVO multiAxis(String title, List<? extends AxisParam> axisParams, List<String> categories) throws BusinessException {
            method = "multiAxis";
            parameters.put("title", title);
            parameters.put("axisParams", axisParams);
            parameters.put("categories", categories);

            return build();
        }

        public ChartVO pie(String title, String name, List<Pair<String, ? extends Number>> pairs) throws BusinessException {
            method = "pie";
            parameters.put("title", title);
            parameters.put("name", name);
            parameters.put("pairs", pairs);
            return build();
        }

        public ChartVO raddar(String title, String name, List<String> indicators, List<Pair<String, ? extends Number>> pairs) throws BusinessException {
            method = "raddar";
            parameters.put("title", title);
            parameters.put("name", name);
            parameters.put("indictors", indicators);
            parameters.put("pairs", pairs);
            return build();
        }

        /**
         * Merges params over any earlier parameters; a null map makes putAll throw
         * NullPointerException.
         */
        public ChartVO invoke(String method, Map<String, Object> params) throws BusinessException {
            this.method = method;
            parameters.putAll(params);
            return build();
        }

        public ChartVO build() throws BusinessException {
            return templateHandler.build(this);
        }

        public String getMethod() {
            return method;
        }

        public Map<String, Object> getParameters() {
            return parameters;
        }

        public SourceEnum getSource() {
            return source;
        }

    }


    public void setTemplateHandler(TemplateHandler templateHandler) {
        this.templateHandler = templateHandler;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
