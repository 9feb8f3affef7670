/*
 * Series-level set of placeholder tokens: each constant holds a {%...} token and a description,
 * with getValue yielding the token and getText the description. It overlaps KeywordsPointEnum,
 * offering SeriesName and SeriesFirstXValue where that enum has Value and YValue, and the shared
 * constants carry identical strings.
 */
package com.rentedex.ctp.report.chart.enums.keywords;

import com.rentedex.ctp.common.code.EnumsCode;

public enum KeywordsSeriesEnum   implements EnumsCode {

        /**
         * These first two constants are the ones unique to this enum; their descriptions refer to
         * the series name attribute and the first X value in a series.
         */
        SeriesName("{%SeriesName}","{%SeriesName} 序列值<series name=''/>")
        ,SeriesFirstXValue("{%SeriesFirstXValue}","{%SeriesFirstXValue} X轴series中第一个point")
        ,YPercentOfCategory("{%YPercentOfCategory}","{%YPercentOfCategory} 该节点在同名的point的比例")
        ,YPercentOfSeries("{%YPercentOfSeries}","{%YPercentOfSeries} 该节点在当前series中占用的比例")
        ,YPercentOfTotal("{%YPercentOfTotal}","{%YPercentOfTotal} 该节点在所有series中占用的比例")
        ,XValue("{%XValue}","{%XValue} X轴的值")
        ,XPercentOfSeries("{%XPercentOfSeries}","{%XPercentOfSeries} X轴节点在该series中占用的比例")
        ,XPercentOfTotal("{%XPercentOfTotal}","{%XPercentOfTotal} X轴节点在所有series中占用的比例")

        ,Name("{%Name}","{%Name} X轴指标名次")
        ,Index("{%Index}","{%Index} X轴从左到右排序位置（从0开始）")
        ,High("{%High}","{%High} point最大值<point high=''/>")
        ,Low("{%Low}","{%Low} 最小值<point low=''/>")
        ,Open("{%Open}","{%Open} point open的值<point open=''/>")
        ,Close("{%Close}","{%Close} <point point close的值close=''/>")
        ,RangeStart("{%RangeStart}","{%RangeStart} point start的值<point start=''/>")
        ,RangeEnd("{%RangeEnd}","{%RangeEnd} point end的值<point end=''/>")
        ,Range("{%Range}","{%Range} point范围值");
        /**
         * key holds the token exactly as it would appear in a template string, braces and percent
         * sign included.
         */
        private String key;
        private String typeStr;
        KeywordsSeriesEnum(String key,String typeStr){
            this.key=key;
            this.typeStr=typeStr;
        }
        public String getKey() {
            return key;
        }

        public String getTypeStr() {
            return typeStr;
        }

        /**
         * getText duplicates getTypeStr.
         */
        @Override
        public String getText() {
            return typeStr;
        }
        @Override
        public String getValue() {
            return key;
        }
    }
