/*
 * Serves the batch-processing dialogs of collaboration by rendering the batch, confirmation and
 * result views. It also keeps a registry of BatchAppHandler beans keyed by application category.
 * The registry fills lazily: the first lookup through getBatchHandlerMap finds it empty and calls
 * init, which pulls every BatchAppHandler bean from AppContext. The batch view turns a
 * comma-separated attitude parameter into pairs of values and localized labels for the page.
 */
package com.rentedex.ctp.common.batch.controller;

import com.rentedex.apps.collaboration.enums.CommentExtAtt1Enum;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.batch.manager.BatchAppHandler;
import com.rentedex.ctp.common.batch.manager.BatchManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.metadata.manager.MetadataManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * 批处理Controller
 *
 */
public class BatchController extends BaseController {
    /**
     * 日志对象
     */
    private static final Log                                    LOGGER          = LogFactory.getLog(BatchController.class);
    /**
     * 元数据manager
     */
    private MetadataManager                                     metadataManager ;
    /**
     * 批处理manager
     */
    private BatchManager                                        batchManager;
    /**
     * 批处理一般节点状态的处理器BatchHandler的集合
     */
    private Map<ApplicationCategoryEnum, BatchAppHandler> batchHandlerMap = new ConcurrentHashMap<ApplicationCategoryEnum, BatchAppHandler>();
    
    /**
     * Get方法 
     * @return
     */
    public MetadataManager getMetadataManager() {
        return metadataManager;
    }
    /**
     * Set方法 
     * @return void
     */
    public void setMetadataManager(MetadataManager metadataManager) {
        this.metadataManager = metadataManager;
    }
    /**
     * Get方法 
     * @return
     */
    public BatchManager getBatchManager() {
        return batchManager;
    }
    /**
     * Set方法 
     * @return void
     */
    public void setBatchManager(BatchManager batchManager) {
        this.batchManager = batchManager;
    }
    /**
     * 初始化工作，收集所有批处理处理器
     */
    public void init() {
        // Asks AppContext for all BatchAppHandler beans and registers each under the category it
        // reports; if two handlers report the same category, only the one visited last stays.
        Map<String, BatchAppHandler> superviseHandlers = AppContext.getBeansOfType(BatchAppHandler.class);
        for (String key : superviseHandlers.keySet()) {
            BatchAppHandler handler = superviseHandlers.get(key);
            try {
                // A handler whose getAppEnum throws is logged and left out, and the loop goes on
                // with the rest.
                batchHandlerMap.put(handler.getAppEnum(), handler);
            } catch (BusinessException e) {
                LOGGER.error("", e);
            }
        }
    }
    /**
     * 初始化批处理handlerMap
     * @return handlerMap集合
     */
    private Map<ApplicationCategoryEnum, BatchAppHandler> getBatchHandlerMap() {
        // If no handler is registered, init runs again on every call; concurrent first calls may
        // both run init, which only puts entries into the concurrent map again.
        if (batchHandlerMap.isEmpty()) {
            init();
        }
        return batchHandlerMap;
    }
    /**
     * 获取批处理处理器
     * @param appEnum 
     * @return
     * @throws BusinessException
     * BatchAppHandler
     */
    private BatchAppHandler getBatchHandler(ApplicationCategoryEnum appEnum) throws BusinessException {
        // Rejects a null category up front and throws when no handler is registered for it, so
        // callers never receive null.
        if (appEnum == null){
            throw new BusinessException("获取批处理处理器传入的枚举为Null");
        }
        BatchAppHandler handler = getBatchHandlerMap().get(appEnum);
        if (handler != null) {
            return handler;
        } else {
            throw new BusinessException("没有找到节点超期处理器_" + appEnum.key());
        }
    }
    /**
     * 批处理对话框
     * @param request
     * @param response
     * @return ModelAndView
     * @throws Exception
     */
    public ModelAndView batch(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("apps/collaboration/batch/batchDeal");
        String attitude = request.getParameter("attitude");
        List<Map<String, String>> attitudeList = new ArrayList<Map<String, String>>();
        if (Strings.isNotBlank(attitude)) {
            // Each comma-separated token becomes one entry only if it is haveRead, agree or
            // disagree; for example "agree,foo,disagree" yields two entries, and foo is dropped by
            // the continue below.
            String[] attitudeArr = attitude.split(",");
            for (String att : attitudeArr) {
                Map<String, String> attitudeMap = new HashMap<String, String>();
                attitudeMap.put("value", att);
                // The label is resolved through ResourceUtil from the i18n key of the matching
                // CommentExtAtt1Enum constant.
                if ("haveRead".equals(att)) {
                	 attitudeMap.put("showValue", ResourceUtil.getString(CommentExtAtt1Enum.haveRead.i18nLabel()));
                } else if ("agree".equals(att)) {
                	attitudeMap.put("showValue", ResourceUtil.getString(CommentExtAtt1Enum.agree.i18nLabel()));
                } else if ("disagree".equals(att)) {
                	attitudeMap.put("showValue", ResourceUtil.getString(CommentExtAtt1Enum.disagree.i18nLabel()));
                } else {
                    continue;
                }
                attitudeList.add(attitudeMap);
            }
        }
        // The raw attitude string also goes to the view, including any tokens filtered out of
        // attitudeList, and the opinion parameter passes through unchanged.
        mav.addObject("attitude",attitude);
        mav.addObject("attitudeList", attitudeList);
        mav.addObject("opinion", request.getParameter("opinion"));
        return mav;
    }
    /**
     * 批处理前的确认框
     * @param request
     * @param response
     * @return ModelAndView
     * @throws Exception
     */
    public ModelAndView preBatch(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Renders the confirmation page with no model data; the request is not read.
        return new ModelAndView("apps/collaboration/batch/preBatch");
    }
    /**
     * 展示处理结果
     * @param request
     * @param response
     * @return ModelAndView
     * @throws Exception
     */
    public ModelAndView showResult(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("apps/collaboration/batch/showBatchResult");
    }
    
}
