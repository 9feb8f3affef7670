package com.rentedex.ctp.portal.portlet;

/**
 * Groups the enum value sets used by portlet layouts: image source, link target type, module size
 * and category.
 */
public class PortletConstants {
    //图片类型
    public enum ImageType{
        system,//系统图片
        link,//链接图片
    }
    //链接类型
    public enum UrlType{
        space,//空间
        workspace,//个人空间文档
        open,
        link,//链接（外链）
        portal//门户
    }


    //模块大小
    public enum PortletSize{
        middle,//中
        large,//大
    }

    public enum PortletCategory{
        space, // 空间
        linkSystemSpace,// 关联系统
        projectSpace,
        common, //公用模板
        collaboration, // 协同
        formbizconfigs,
        edoc, //公文
        timeManagement, // 日程
        vreport, // 报表
        meeting, //会议
        doc, // 文档
        performanceAnalysis,//绩效
        integratedoffice,//融合办公
        publicInformation,//公共信息管理
        hrmanage,//人力资源应用
        uccenter,//统一通信
        info,//信息管理
        businessfactory,
        mytool,
    }



    public enum PortletAppCategory{
        u8, //U8应用
        allinone, //AllinONE应用
        nc, // NC应用
    }

}
