/*
 * Chart categories, each pairing an integer key with a display label.
 */
package com.rentedex.ctp.report.chart.enums;

import com.rentedex.ctp.common.code.EnumsCode;

public enum ChartCatgoryEnum implements EnumsCode{
            performanceReport(1,"绩效报表")
            ,formReport(2,"单表统计")
            ,mobile(3,"移动平台");

            private Integer key;
            private String value;
            ChartCatgoryEnum(Integer key,String value){
                this.key=key;
                this.value=value;

            }

            public Integer getKey(){
                return this.key;
            }

            /**
             * getText returns the key as a string, so performanceReport gives "1", while getValue
             * returns the label; the code side is the text and the label is the value.
             */
            @Override
            public String getText() {
                return String.valueOf(key);
            }

            @Override
            public String getValue() {
                return this.value;
            }
        }
