/*
 * Reads each setting, turns it into a display text plus an advice string that is "无" when there is
 * nothing to advise, and adds both to one ModelAndView for the page. The config and partition
 * beans are looked up from AppContext on every request, and the class carries a role check for the
 * system administrator role.
 */
package com.rentedex.ctp.view.modules.operationcenter.systemwarning.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.filemanager.manager.PartitionManager;
import com.rentedex.ctp.monitor.perfmon.PerfLogConfig;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 系统告警：重建索引、附件加密、性能跟踪开关、附件分区和应用目录使用率
 */
@CheckRoleAccess(roleTypes = OrgConstants.Role_NAME.SystemAdmin)
public class SystemWarningController extends BaseController {
   /**
    * 系统告警首页
    */
    public ModelAndView  index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/view/operationcenter/systemwarning/systemwarning");
        ConfigManager configManager = (ConfigManager) AppContext.getBean("configManager");
        //1)重建索引
        String rebuildIndexStatus = configManager.getConfigValue("com.v3x.plugin.indexresume.Configuration","RESUME_STATE");
        String rebuildIndexFlag  = "";
        // Any non-null value other than "no" shows as on, yet the schedule text and warning need
        // exactly "true", so a value like "yes" shows on with no times.
        if(rebuildIndexStatus != null && !"no".equals(rebuildIndexStatus)){
            rebuildIndexFlag  = "开启";
        }else{
            rebuildIndexFlag  = "未开启";
        }
        String rebuildIndexStartTime = configManager.getConfigValue("com.v3x.plugin.indexresume.Configuration","RESUME_START_TIME");
        String rebuildIndexStopTime = configManager.getConfigValue("com.v3x.plugin.indexresume.Configuration","RESUME_END_TIME");
        String rebuildIndexText  = "true".equals(rebuildIndexStatus)?(", 运行时间：每天"+rebuildIndexStartTime+"  停止时间：每天"+rebuildIndexStopTime+""):"";
        boolean isNight = false;
        // 运行时间在晚18点之后开始、早8点之前停止，视为空闲时段
        if("true".equals(rebuildIndexStatus)
                && Integer.parseInt(rebuildIndexStartTime.substring(0,rebuildIndexStartTime.indexOf(":"))) >= 18
                && Integer.parseInt(rebuildIndexStopTime.substring(0,rebuildIndexStopTime.indexOf(":"))) <= 8){
            isNight = true;
        }
        String rebuildIndexWarn = "true".equals(rebuildIndexStatus) && !isNight?"建议重建索引的运行时间设置在系统较为空闲时期进行":"无";

        mav.addObject("rebuildIndexStatus",rebuildIndexStatus);
        mav.addObject("rebuildIndexFlag",rebuildIndexFlag);
        mav.addObject("rebuildIndexText",rebuildIndexText);
        mav.addObject("rebuildIndexWarn",rebuildIndexWarn);
        
        //2)附件加密
        String attachEncrypt = configManager.getConfigValue("system_switch","attach_encrypt");
        // Only the exact value "no" counts as unencrypted; a missing setting shows as encrypted
        // with no warning.
        String attachEncryptText = "no".equals(attachEncrypt)?"不加密":"加密";
        String attachEncryptWarn = "no".equals(attachEncrypt)?"建议开启附件加密":"无";

        mav.addObject("attachEncrypt",attachEncrypt);
        mav.addObject("attachEncryptText",attachEncryptText);
        mav.addObject("attachEncryptWarn",attachEncryptWarn);
        
        //3)性能跟踪开关
        boolean performanceFlag = PerfLogConfig.isRunning();
        String performanceText = performanceFlag?"开":"关";
        String performanceWarn = performanceFlag?"生产环境建议关闭性能跟踪开关":"无";
        
        mav.addObject("performanceFlag",performanceFlag);
        mav.addObject("performanceText", performanceText);
        mav.addObject("performanceWarn", performanceWarn);
        
        //4）附件分区和应用目录
        PartitionManager partitionManager = (PartitionManager) AppContext.getBean("partitionManager");
        // On Unix-like systems this is the single root "/", on Windows one entry per drive.
        File[] roots = File.listRoots();//获取本地磁盘
        String appServerPath = request.getSession().getServletContext().getRealPath("/");//应用所在路径
        String attPartition = partitionManager.getPartitionPath(new Date(), true);
        
        // Each row holds a label, the usage text and the advice, and a root matching both paths
        // adds two rows.
        List<String[]> attmsglist = new ArrayList<String[]>();
        String[] temp;
        for (File file : roots) {
            long useRatio = 0;
            // Matching is by path prefix, so a lone "/" root matches every absolute path and its
            // usage is reported for both rows.
            if (attPartition.startsWith(file.getPath())) {// 附件分区
                // Integer division truncates the free share: 15 GB free of 200 GB gives 1500/200 =
                // 7, so usage reads 93% and the threshold of 90 is met.
                useRatio = 100 - (file.getFreeSpace() * 100 / file.getTotalSpace());
                temp = new String[3];
                temp[0] = "附件分区目录";
                temp[1] = "当前附件分区（" + attPartition + "）使用率：" + useRatio + "%";
                if (useRatio >= 90) {
                    temp[2] = "建议及时新增附件分区";
                } else {
                    temp[2] = "无";
                }
                attmsglist.add(temp);
            }
            if (appServerPath.startsWith(file.getPath())) {
                useRatio = 100 - (file.getFreeSpace() * 100 / file.getTotalSpace());
                temp = new String[3];
                temp[0] = "应用目录";
                temp[1] = "当前应用分区（" + appServerPath + "）使用率：" + useRatio + "%";
                
                if (useRatio >= 90) {
                    temp[2] = "建议清理系统日志，或及时扩容应用程序所在分区空间";
                } else {
                    temp[2] = "无";
                }
                attmsglist.add(temp);
            }
        }
        mav.addObject("attmsglist",attmsglist);
        return mav;
    }
    

}
