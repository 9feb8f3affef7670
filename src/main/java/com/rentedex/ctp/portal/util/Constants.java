package com.rentedex.ctp.portal.util;

import com.rentedex.ctp.common.i18n.ResourceUtil;

/**
 * 门户的常量：空间类型（其序号存在空间的 type 列里）、空间状态、授权类型和登录来源。
 */
public class Constants {

    /** 页面路径 (/rentedex/文件夹/id.psml) 的集团文件夹，与 SpaceManagerImpl.initAccountDefaultSpaces 的路径相同 */
    public static final String GROUP_FOLDER = "/rentedex/group/";

    /** 页面路径的文档类型 (扩展名) */
    public static final String DOCUMENT_TYPE = ".psml";

    /** 登录前门户的 id */
    public static final String preLoginPortalId = "-1";

    /** 空间类型，序号即库里保存的值 */
    public static enum SpaceType {
        personal, department, corporation, group, custom, public_custom, Default_department, public_custom_group, leader, outer,
        Default_personal, Default_out_personal, default_leader, related_project_space, thirdparty, cooperation_work, form_application,
        edoc_manage, meeting_manage, performance_analysis, objective_manage, big_screen, before_login, v_report, personal_custom,
        related_system, related_project, vjoinpc, vjoinmobile, vjoinpc_custom, vjoinmobile_custom, weixinmobile, weixinmobile_custom,
        weixinmobile_leader, weixinmobile_leader_custom, m3mobile, m3mobile_custom, m3mobile_leader, m3mobile_leader_custom,
        m3mobile_corporation;

        /**
         * 按库里保存的值（序号）取空间类型，没有时为 null。
         */
        public static SpaceType getEnumByKey(int key) {
            SpaceType[] all = values();
            return key >= 0 && key < all.length ? all[key] : null;
        }
    }

    /** 移动端自定义页面的文件夹 */
    public static final String M3MOBILE_CUSTOM_FOLDER = "/rentedex/m3mobile_custom/";

    /** 移动端自定义页面的默认页面路径 */
    public static final String DEFAULT_M3MOBILE_CUSTOM_PAGE_PATH = "m3mobile_custom/default";

    /** 外部单位 PC 门户页面的文件夹 */
    public static final String VJOINPC_FOLDER = "/rentedex/vjoinpc/";

    /** 外部单位 PC 门户的默认页面路径 */
    public static final String DEFAULT_VJOINPC_PAGE_PATH = "vjoinpc/default";

    /** 外部单位移动门户页面的文件夹 */
    public static final String VJOINMOBILE_FOLDER = "/rentedex/vjoinmobile/";

    /** 外部单位移动门户的默认页面路径 */
    public static final String DEFAULT_VJOINMOBILE_PAGE_PATH = "vjoinmobile/default";

    /** 空间状态 */
    public static enum SpaceState {
        normal, invalidation
    }

    /** 空间授权：使用者和管理者 */
    public static enum SecurityType {
        used, manager
    }

    /** 登录来源 */
    public static enum login_useragent_from {
        pc, weixin, vjoin
    }

    /** 登录方式 */
    public static enum login_sign {
        phone
    }

    /**
     * 预置（默认）空间类型对应的实际空间类型：默认个人空间即个人空间，默认外部人员空间即外部人员空间，默认领导空间即领导空间；其余不变。
     */
    public static SpaceType parseDefaultSpaceType(SpaceType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
        case Default_personal:
            return SpaceType.personal;
        case Default_out_personal:
            return SpaceType.outer;
        case default_leader:
            return SpaceType.leader;
        default:
            return type;
        }
    }

    /**
     * 个人风格的空间（个人、领导、外部人员空间及其预置空间）：门户里用门户的菜单。
     */
    public static boolean isPersonalStyleSpace(Integer type) {
        SpaceType t = type == null ? null : parseDefaultSpaceType(SpaceType.getEnumByKey(type));
        return t == SpaceType.personal || t == SpaceType.leader || t == SpaceType.outer;
    }

    /**
     * 值若是国际化的 key，返回它的文字；否则返回值本身。
     */
    public static String getValueOfKey(String key) {
        if (key == null) {
            return null;
        }
        return ResourceUtil.getString(key);
    }
}
