/*
 * Builds the HTML page for one stored business dashboard. A script method manager is loaded from
 * the caller's paths, and each dashboard section is matched to an extension template whose name
 * equals the section's source type. Each match yields an li element. The list items are spliced
 * into a bundled dashboard.html after its first ul tag and compiled by S3DHtmlPaser. A generated
 * getContent script then replaces the token replaceStr, and the escaped dashboard name replaces
 * DashboardTitleStr. init must run before the manager is used, and the manager field is shared by
 * later calls on the same instance.
 */
package com.rentedex.ctp.form.modules.bizDashboard.s3Script4BizDashBoard.sample;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.modules.bizDashboard.SectionBaseBean;
import com.rentedex.ctp.form.modules.bizDashboard.manager.BizDashboardManager;
import com.rentedex.ctp.form.util.Enums;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.s3.script.IS3ScriptTemplate;
import org.s3.script.ScriptMethodManager;
import org.s3.script.impl.S3DHtmlPaser;
import org.s3.script.impl.ScriptUtils;
import org.s3.script.web.WebInstance;
import org.songjian.utils.ScriptReplace;
import org.songjian.utils.StreamUtils;
import org.songjian.utils.json.JSON;
import org.songjian.utils.json.JSONObject;
import org.songjian.utils.json.SerializerFeature;

public class S3script4BizDashBorad {
    private final Log LOGGER=LogFactory.getLog(S3script4BizDashBorad.class);
    /**
     * Assigned by init on each getComponentInfo call; if init throws before the assignment, it
     * keeps its earlier value, because init only logs.
     */
    private ScriptMethodManager fScriptMethodManager;

    /**
     * Supplies placeholder values to ScriptReplace by looking each name up in a JSON object; in
     * makeOutScript that object holds only the keys id and param.
     */
    private class prvMatch implements ScriptReplace.IMatchValue {

        private JSONObject fObj;

        public prvMatch(JSONObject aObj) {
            fObj = aObj;
        }

        @Override
        public String matchValue(String aName) {
            return fObj.getString(aName);
        }

    }

    /**
     * Error callback handed to the manager; it prints the template name, message and stack trace
     * to standard output.
     */
    private class prvOnError implements ScriptMethodManager.IOnLoadError {

        private PrintWriter fWriter = new PrintWriter(System.out);

        @Override
        public void outException(String aTemplateFileName, String aLastErrorMsg, Exception aEx) throws IOException {

            // PrintWriter over System.out has no autoflush, so the writer is flushed before and
            // after the report to get it written out.
            fWriter.flush();
            fWriter.println("template file =" + aTemplateFileName + " ");
            fWriter.println(aLastErrorMsg);
            aEx.printStackTrace(fWriter);
            fWriter.flush();
        }
    }

    /**
     * Reads the common-data JSON resource, creates the manager with the template path, that data,
     * the error callback and one extension package, then applies the remaining settings; any
     * Throwable is logged and swallowed.
     */
    private final void init(runParam aParam) {
        try {
            prvOnError fOnError = new prvOnError();
            String fText = StreamUtils.readResourceText_UTF8(aParam.fCommonData);
            JSONObject fCommonData = JSON.parseObject(fText);
            String[] fExtPackageFiles = new String[] { aParam.fExtPackagePath.toString() };

            fScriptMethodManager = WebInstance.newScriptMethodManager(aParam.fPath, fCommonData, fOnError,
                    fExtPackageFiles);

            fScriptMethodManager.setTestDataPath(aParam.fTestDataPath);
            fScriptMethodManager.setNotExportPaths(aParam.fNoExportPaths);
            fScriptMethodManager.setNotScriptList(aParam.fNotScriptList);

            // initParam sets this flag true, so the branch below runs for getComponentInfo.
            fScriptMethodManager.setMakeBuildVersion(aParam.fBuildVersion);

            if (fScriptMethodManager.isMakeBuildVersion()) {
                // 生成带版本号的通用数据, 并重新设置给 fScriptMethodManager
                fCommonData = ScriptUtils.makeBuildVersion(fCommonData, fScriptMethodManager.isMakeBuildVersion());
                fScriptMethodManager.setCommonData(fCommonData);
            }
        } catch (Throwable ex) {
            LOGGER.error(ex.getMessage(),ex);
        }
    }

    /**
     * Defaults: empty paths, null lists, build version on; getComponentInfo then overwrites fPath,
     * fCommonData and fExtPackagePath.
     */
    private runParam initParam() {
        runParam result = new runParam();
        result.fBuildVersion = true;
        result.fPath = "";
        result.fTestDataPath = "";
        result.fNoExportPaths = null;
        result.fCommonData = "";
        result.fNotScriptList = null;
        result.fBuildVersion = true;
        result.fExportMoudleHead = false;
        result.fExtPackagePath = "";
        return result;
    }

    /**
     * Parse errors are logged and rethrown as IOException.
     */
    private final void doPubulishHtml(Reader aReader, Writer aWriter, String aFileName) throws IOException {
        try {
            // Depends on init having set fScriptMethodManager, since the parser takes its common
            // data and build-version flag from it.
            S3DHtmlPaser fPaser = new S3DHtmlPaser(fScriptMethodManager.getCommonData(),
                    fScriptMethodManager.isMakeBuildVersion());
            fPaser.setParseFileName(aFileName);
            fPaser.setInJspParser(false);
            fPaser.doConvertHtml(aReader, aWriter, fScriptMethodManager, true);
            aWriter.flush();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Compiles a template held in memory; template.html is only the name given to the parser for
     * error reports.
     */
    private final String complie(String aTemplateData) throws IOException {
        StringReader fReader = new StringReader(aTemplateData);
        Writer fWriter = new StringWriter(aTemplateData.length());
        doPubulishHtml(fReader, fWriter, "template.html");
        fWriter.flush();
        return fWriter.toString();
    }

    /**
     * Serializes a map of id and param to JSON and parses it back into a JSONObject, then lets
     * ScriptReplace fill the placeholders in aOutScript from it; for section 12 with param
     * {"a":1}, the name id resolves to 12 and the name param to that JSON text.
     */
    private final String makeOutScript(String aCfgUrl, String aOutScript,String paramStr,long sectionId) throws IOException {
        
        Map params = new HashMap();
        params.put("id",sectionId);
        params.put("param", paramStr);
        JSONObject fUrlResultData = JSON.parseObject(JSON.toJSONString(params, new SerializerFeature[0]));
        prvMatch fMatchValue = new prvMatch(fUrlResultData);
        StringReader fReader = new StringReader(aOutScript);
        StringWriter fWriter = new StringWriter(aOutScript.length());
        ScriptReplace fScriptReplace = new ScriptReplace(fMatchValue);
        fScriptReplace.doConvert(fReader, fWriter);
        return fWriter.toString();
    }

    /**
     * initParam must hold fPath, commonDataPath, fExtPackagePath and boardId; the first three are
     * read outside the try, so a missing one raises NullPointerException rather than
     * BusinessException.
     */
    public String getComponentInfo(Map<String,Object> initParam) throws BusinessException {

        runParam result = initParam();
        result.fPath = initParam.get("fPath").toString().replace("\\", "/");
        result.fCommonData = initParam.get("commonDataPath").toString().replace("\\", "/");
        result.fExtPackagePath = initParam.get("fExtPackagePath").toString().replace("\\", "/");
        
        // Rebuilds the manager on every call from the normalized forward-slash paths.
        init(result);
    
        Map<String, IS3ScriptTemplate> fMap = fScriptMethodManager.getExtTemplateMap();
        StringBuffer sbf = new StringBuffer();
        try {
            // A non-numeric boardId throws NumberFormatException, which is caught below and turned
            // into BusinessException.
            long id = Long.parseLong(String.valueOf(initParam.get("boardId")));
            BizDashboardManager dashboardManager = (BizDashboardManager) AppContext.getBean("bizDashboardManager");
            BizDashboardBean bizDashboard =  dashboardManager.getBizDashboard(id);
            List<Map<String,Object>> sectionParamList = new ArrayList<Map<String, Object>>();
            String resultStr = "";
            // A null dashboard leads formatHtml to emit the error-message script instead of
            // section loaders.
            if(null != bizDashboard){
                List<SectionBaseBean> sectionBaseBeanList = bizDashboard.getSections() ;
                for(SectionBaseBean sectionBaseBean : sectionBaseBeanList){
          
                    // The first template whose name parses to the section's source type wins
                    // (break below); a section with no match gets no li and no loader, and any
                    // non-numeric template name checked on the way fails the whole call.
                    for (Map.Entry<String, IS3ScriptTemplate> fEntry : fMap.entrySet()) {
                        String fId = fEntry.getKey();
                        String fName = fEntry.getValue().getName();
                        if (sectionBaseBean.getSourceType().intValue() == Long.parseLong(fName)) {
                            fEntry.getValue().getPackage();
                            String fCfgUrl = fEntry.getValue().getExtProperty("portalcfgurl");
                            // The template's test parameter serves as the markup text whose
                            // placeholders makeOutScript fills.
                            String fOutScriptTemplate = fEntry.getValue().getTestParam();
                            String functionName = fEntry.getValue().getFuncName();
                            DataContainer map = sectionBaseBean.getSectionBaseInfo();
                            // This changes the section's own info container, so the dashboard id
                            // is included in the JSON passed as param.
                            map.put("dashboardId", bizDashboard.getId()+"");//看板ID
                            String paramStr = map.getJson();
                            Map<String,Object> sectionMap = new HashMap<String,Object>();
                            sectionMap.put("functionName", functionName);
                            sectionMap.put("nameSpace", fEntry.getValue().getNamespace());
                            sectionMap.put("id", sectionBaseBean.getId());
                            sectionMap.put("param", paramStr);
                            // sectionParamList keeps the same order as the li elements, and
                            // formatHtml batches loaders by this order.
                            sectionParamList.add(sectionMap);
                            String fOut = makeOutScript(fCfgUrl, fOutScriptTemplate,paramStr,sectionBaseBean.getId());
                            // The li id is the section id, which the generated script looks up
                            // with getElementById.
                            sbf.append("<li id='").append(sectionBaseBean.getId()).append("'");
                            // Only query, general-section and report source types get a CSS class;
                            // other types get a bare li.
                            if(Long.parseLong(fName) == Enums.SourceType.SOURCE_TYPE_QUERY.getKey()){
                                sbf.append(" class='query-box'");
                            }else if(Long.parseLong(fName) == Enums.SourceType.SOURCE_TYPE_GENERALSECTION.getKey()){
                                sbf.append(" class='model-box'");
                            }else if(Long.parseLong(fName) == Enums.SourceType.SOURCE_TYPE_REPORT.getKey()){
                                sbf.append(" class='report-box'");
                            }
                            sbf.append(">").append(fOut).append("</li>");
                            break;
                        }
                    }
                }
                resultStr = this.formatHtml(initParam, sbf, bizDashboard, sectionParamList);
            }else{
                resultStr = this.formatHtml(initParam, sbf, bizDashboard, null);
            }
            
          
            return resultStr;
        } catch (Exception e) {
            // The localized message is thrown without the original cause, which survives only in
            // the log.
            LOGGER.error(ResourceUtil.getString("biz.dashboard.s3.error.label2"), e);
            throw new BusinessException(ResourceUtil.getString("biz.dashboard.s3.error.label2"));
        }
    }

    private String formatHtml(Map<String, Object> initParam, StringBuffer sbf, BizDashboardBean bizDashboard,List<Map<String,Object>> sectionParamList)
            throws IOException {
        String resultStr = "";
        String fTemplateData = StreamUtils.readResourceText_UTF8("com/rentedex/ctp/form/modules/bizDashboard/s3Script4BizDashBoard/sample/bizDashBoardHtml/resource/dashboard.html");
        // Only the text before the first ul tag and the text between the first and second ones are
        // kept, so the resource must contain at least one ul tag.
        String[] strs = fTemplateData.split("<ul>");
        // All backslashes are stripped from the generated list markup before compiling.
        fTemplateData = strs[0]+"<ul>"+sbf.toString().replace("\\", "")+strs[1];
        resultStr = this.complie(fTemplateData);
        String[] lineSplit = resultStr.split("\r");
        StringBuilder respaceStr = new StringBuilder();
        String sectionId = "";
        int setTimeOutCount = 0;//设置进行加载看板组件的次数
        int setTimeOutItems = 0; //进行定时器内的加载的组件个数
        if(null!= sectionParamList && sectionParamList.size() > 0){
            // The generated getContent(aData, aRefrushIds) starts each section's loader and passes
            // the refresh ids to s3utils.
            respaceStr.append("<script type=\"text/javascript\">\n").append("function getContent(aData,aRefrushIds){\n");
            for(int j =0;j<sectionParamList.size();j++){
                
                Map map = sectionParamList.get(j);
                // With 7 sections, j 0 to 2 run at once; j 3 opens a one-second setTimeout
                // covering j 3 to 5; j 6 opens a two-second one, closed at the last index.
                if(j >= 3 && j%3 == 0 ){//每批最多加载3个看板组件,其余的分批延时加载
                    setTimeOutCount ++;
                    respaceStr.append("setTimeout(function(){\n");
                    setTimeOutItems = 0;
                } 
                
                // Variable names use the id with hyphens removed, and each loader calls
                // nameSpace.functionName(param, callback); "</" in param becomes "<\/" so the
                // inline JSON cannot end the script element.
                respaceStr.append("\tvar ").append("fDomItem_").append(String.valueOf(map.get("id")).replace("-", "")).append(",fRefresh_")
                .append(String.valueOf(map.get("id")).replace("-", "")).append(";\n").append("\tfDomItem_").append(String.valueOf(map.get("id")).replace("-", ""))
                .append("=document.getElementById(\"").append(map.get("id")).append("\");\n").append("\tfRefresh_")
                .append(String.valueOf(map.get("id")).replace("-", "")).append("=s3utils.isRefreshOrAppend(aRefrushIds,\"").append(map.get("id")).append("\");\n")
                .append(String.valueOf(map.get("nameSpace"))).append(".")
                .append(String.valueOf(map.get("functionName"))).append("(").append(null != map.get("param") ? String.valueOf(map.get("param")).replace("</", "<\\/"):"").append(",function(result) {\n")
                .append("\ts3utils.refreshElement(fDomItem_").append(String.valueOf(map.get("id")).replace("-", "")).append(", fRefresh_").append(String.valueOf(map.get("id")).replace("-", "")).append(",result, true);\n")
                .append(" });\n");
                
                setTimeOutItems++;
                // A batch closes after three items or at the last section, and only once the first
                // delayed batch has opened, so the first three loaders are never wrapped.
                if(setTimeOutCount > 0  && (setTimeOutItems >= 3 || j == (sectionParamList.size()-1))){
                    respaceStr.append("},"+(1000 * setTimeOutCount)+");\n");//每一批比上一批多延时1秒
                }
                
            }
          
            respaceStr.append("}</script>");

            // replaceAll reads replaceStr as a regex, a plain literal here; quoteReplacement keeps
            // $ and backslashes in the script literal.
            resultStr = resultStr.replaceAll("replaceStr", Matcher.quoteReplacement(respaceStr.toString()));
            
            // The title placeholder is filled only in this branch, so the error branch leaves
            // DashboardTitleStr in the page.
            resultStr = resultStr.replaceAll("DashboardTitleStr", Matcher.quoteReplacement(escapeHtml(bizDashboard.getName())));
        }else{
            
            respaceStr.append("<script type=\"text/javascript\">\n").append("function getContent(aData,aRefrushIds){\n");
            // Reached for a missing dashboard and also for a dashboard whose sections all lack a
            // matching template; it shows a message that the dashboard data does not exist.
            respaceStr.append("showErrMsg('看板数据不存在')");
            respaceStr.append("}</script>");
            resultStr = resultStr.replaceAll("replaceStr", Matcher.quoteReplacement(respaceStr.toString()));
            
        }
        return resultStr;
    }

    /**
     * Escapes the five HTML-special characters, for example A&B becomes A&amp;B; null returns
     * null.
     */
    private static String escapeHtml(String aText) {
        if (aText == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(aText.length());
        for (int i = 0; i < aText.length(); i++) {
            char c = aText.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
