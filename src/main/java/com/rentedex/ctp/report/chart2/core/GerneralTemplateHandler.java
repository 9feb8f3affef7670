/*
 * Asks a chain of template handlers, in the order they were added, to build a chart from a
 * template, and returns the first chart that any of them produces.
 */
package com.rentedex.ctp.report.chart2.core;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart2.exception.TemplateNotFoundException;
import com.rentedex.ctp.report.chart2.vo.ChartVO;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.collections.CollectionUtils;

public class GerneralTemplateHandler implements TemplateHandler {
    private ConcurrentLinkedQueue<TemplateHandler> chain = new ConcurrentLinkedQueue<>();

    @Override
    public ChartVO build(ChartTemplate template) throws BusinessException {
        ChartVO vo = null;
        for (TemplateHandler cur : chain) {
            try{
                vo = cur.build(template);
            }catch (TemplateNotFoundException e){
                continue;
            }catch (BusinessException e){
                throw e;
            }
            if (vo != null)
                break;
        }
        // Null when the chain is empty or when every handler declined or returned null.
        return vo;
    }

    /**
     * Appends to the existing chain rather than replacing it; a null or empty list adds nothing.
     */
    public void setChain(List<TemplateHandler> chain) {
        if (CollectionUtils.isNotEmpty(chain)) {
            for (TemplateHandler handler : chain) {
                this.chain.offer(handler);
            }
        }
    }
}
