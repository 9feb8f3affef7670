/*
 * Converts permissions into small name/value pairs, where name takes the permission's display
 * label and value takes its internal name. The single-object overloads copy from either a
 * Permission or a PermissionVO without any check. The list overload filters its input and reuses
 * the Permission overload for each entry it keeps.
 */
package com.rentedex.ctp.common.permission.vo;

import com.rentedex.ctp.common.permission.bo.Permission;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class PermissionMiniVO  {
    private String name = null;
    private String value = null;
    public static PermissionMiniVO valueOf(Permission permission) {
        PermissionMiniVO vo = new PermissionMiniVO();
        vo.setName(permission.getLabel());
        vo.setValue(permission.getName());
        return vo;
    }
    public static PermissionMiniVO valueOf(PermissionVO p) {
        PermissionMiniVO vo = new PermissionMiniVO();
        vo.setName(p.getLabel());
        vo.setValue(p.getName());
        return vo;
    }
    /**
     * Returns a new list in every case; when the input fails the Strings.isNotEmpty check, the
     * result is empty rather than null. Kept entries stay in input order.
     */
    public static List<PermissionMiniVO> valueOf(List<Permission> permissions) {
        List<PermissionMiniVO> ps = new ArrayList<>();
        if(Strings.isNotEmpty(permissions)){
            for(Permission p : permissions) {
                // Each permission needs a non-null location, since it is dereferenced in the
                // start-node comparison below.
                Integer location = p.getLocation();
                // 只保留已启用且不是开始节点的权限
                if(p.getIsEnabled() != 0 && !location.equals(Permission.Node_Location_Start)){
                	ps.add(valueOf(p));
                }
            }
        }
        return ps;
    }
    public String getName() {
        return name;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setName(String name) {
        this.name = name;
    }
}
