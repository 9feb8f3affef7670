package com.rentedex.v3x.common.security;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 安全校验入口：把请求的应用、用户和对象交给该应用的各个安全控件（SecurityControl 的 Spring bean）检测，
 * 全部通过才合法；应用没有安全控件时不作限制。
 */
public final class SecurityCheck {
    private static final Log LOG = LogFactory.getLog(SecurityCheck.class);

    private SecurityCheck() {
    }

    public static boolean isLicit(HttpServletRequest request, HttpServletResponse response, ApplicationCategoryEnum appEnum,
            User user, Long objectId, CtpAffair affair, Map<String, Object> ext) {
        SecurityCheckParam param = new SecurityCheckParam(appEnum, user, objectId);
        param.setAffair(affair);
        if (ext != null) {
            for (Map.Entry<String, Object> e : ext.entrySet()) {
                param.addExt(e.getKey(), e.getValue());
            }
        }
        Map<String, SecurityControl> controls = AppContext.getBeansOfType(SecurityControl.class);
        boolean licit = true;
        if (controls != null) {
            for (SecurityControl control : controls.values()) {
                if (appEnum == control.getApplicationCategory() && !control.check(param)) {
                    licit = false;
                    break;
                }
            }
        }
        param.setCheckRet(licit);
        if (!licit) {
            LOG.warn("security check failed: " + appEnum + " " + objectId + " " + (user == null ? null : user.getId()) + " "
                    + param.getCheckMsg());
        }
        return licit;
    }
}
