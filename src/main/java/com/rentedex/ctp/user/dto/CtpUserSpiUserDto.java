/*
 * Carries one user's account, organization and login data between layers, with Lombok generating
 * accessors, builder and constructors. Bean Validation constraints are split by group: the id is
 * required only when validating for update, and the name only for create. Two methods derive
 * status from the current clock: whether the account is in force and whether its password is
 * unexpired. Both answer false whenever a value they need is missing.
 */
package com.rentedex.ctp.user.dto;

import com.rentedex.boot.annotation.AppService;
import com.rentedex.boot.annotation.DtoAttribute;
import com.rentedex.boot.annotation.DtoInfo;
import com.rentedex.boot.transport.BaseDto;
import com.rentedex.ctp.user.enums.CtpUserSpiUserTypeEnum;

import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>
 * 用户
 * </p>
 *
 */

@DtoInfo("用户信息")
@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CtpUserSpiUserDto extends BaseDto {

    /**
     * Required only under the Update validation group, so a create request may leave it null.
     */
    @DtoAttribute(value = "用户ID", example = "60828711522402304")
    @NotNull(groups = AppService.ValidationGroup.Update.class)
    private Long id;
    @DtoAttribute(value = "租户标识", hidden = true)
    private Long tenantId;
    @DtoAttribute(value = "用户名称", example = "张三")
    @NotBlank(groups = AppService.ValidationGroup.Create.class)
    private String name;
    /**
     * No group is given, so these constraints apply under the Default group only.
     */
    @DtoAttribute(value = "登录名", example = "zhangsan")
    @NotBlank
    @Size(max = 50)
    private String loginName;
    @DtoAttribute(value = "密码", example = "123456")
    @Size(max = 100)
    private String password;
    @DtoAttribute(value = "密码过期时间", example = "1637480629922")
    private Date expiredTime;
    @DtoAttribute(value = "头像", example = "60828711522402304")
    @Size(max = 150)
    private String avatar;
    @DtoAttribute(value = "手机号", example = "13512345678")
    private String phoneNumber;
    @DtoAttribute(value = "邮箱", example = "")
    private String email;
    @DtoAttribute(value = "是否管理员", example = "false")
    private Boolean admin;
    @DtoAttribute(value = "类型", example = "INTERNAL")
    private CtpUserSpiUserTypeEnum type = CtpUserSpiUserTypeEnum.INTERNAL;
    @DtoAttribute(value = "人员ID", example = "60828711522402304")
    private Long memberId;
    @DtoAttribute(value = "所属机构ID", example = "60828711522402304")
    private Long orgId;
    @DtoAttribute(value = "所属机构名称", example = "示例科技")
    private String orgName;
    @DtoAttribute(value = "授权登录机构ID集合", example = "[60828711522402304,60828711522402304]")
    private List<Long> authOrgIdList;
    @DtoAttribute(value = "是否启用", example = "true")
    private Boolean enabled = true;
    @DtoAttribute(value = "首选语言", example = "zh_CN")
    private String locale;
    @DtoAttribute(value = "生效时间", example = "1604467355352")
    private Date effectiveTime;
    @DtoAttribute(value = "失效时间", example = "1637480629922")
    private Date invalidTime;
    @DtoAttribute(value = "是否生效", example = "true")
    private Boolean effective;
    @DtoAttribute(value = "最近登录设备", example = "60828711522402304")
    private String lastLoginDevice;
    @DtoAttribute(value = "最近登录IP", example = "192.168.1.1")
    private String lastLoginIp;
    @DtoAttribute(value = "最近登录时间", example = "1604467355352")
    private Date lastLoginTime;
    @DtoAttribute(value = "创建时间", example = "1604467355352")
    private Date createTime;
    @DtoAttribute(value = "任职id", example = "-1")
    private Long memberPostId = -1L;
    @DtoAttribute(value = "各端登录时间", example = "")
    private String clientLoginTime;

    /**
     * Overrides the Lombok getter and is computed at each call rather than read from the field. It
     * is true only when enabled is true, effectiveTime is at or before now, and invalidTime is
     * strictly after now. With effectiveTime yesterday and invalidTime tomorrow it returns true;
     * if invalidTime equals now it returns false. A null enabled, effectiveTime or invalidTime
     * throws inside the try and gives false.
     */
    public Boolean getEffective() {
        try {
            Date date = new Date();
            return getEnabled() && !getEffectiveTime().after(date) && getInvalidTime().after(date);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when expiredTime is strictly after the moment of the call. A null expiredTime
     * throws inside the try and gives false, so a user without one counts as expired.
     */
    public boolean isCredentialsNonExpired() {
        try {
            Date date = new Date();
            return getExpiredTime().after(date);
        } catch (Exception e) {
            return false;
        }
    }

}
