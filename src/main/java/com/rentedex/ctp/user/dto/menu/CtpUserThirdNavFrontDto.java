/*
 * Carries one node of a user's navigation menu tree for the front end: display fields such as
 * title, icon, url and open mode, plus its place in the tree. Nesting is held both by the children
 * list and by parentId, and setting one does not update the other.
 */
package com.rentedex.ctp.user.dto.menu;

import com.google.common.collect.Lists;
import com.rentedex.boot.annotation.DtoAttribute;
import com.rentedex.boot.annotation.DtoInfo;
import com.rentedex.boot.transport.BaseDto;

import java.util.List;

import javax.validation.Valid;

@DtoInfo("前端用户导航栏用到的dto")
public class CtpUserThirdNavFrontDto extends BaseDto {

    private static final long serialVersionUID = 7020235073887850881L;


    @DtoAttribute(value = "菜单Id", example = "123456", hidden = true)
    private Long id;
    @DtoAttribute(value = "名称", example = "资源名称")
    private String title;

    @DtoAttribute(value = "图标", example = "icon")
    private String icon = "";

    @DtoAttribute(value = "跳转链接", example = "/demo-order/order-info")
    private String url;

    @DtoAttribute(value = "打开方式:WORKSPACE,NEWWINDOW,MAIN", example = "WORKSPACE")
    private String openType = "";

    @DtoAttribute(value = "所属应用", example = "portal")
    private String appId;

    @Valid
    @DtoAttribute("子节点")
    private List<CtpUserThirdNavFrontDto> children = Lists.newArrayList();

    @DtoAttribute(value = "父菜单id", example = "26565685986454")
    private Long parentId;

    @DtoAttribute(value = "数据型资源的类型", example = "BIZ_HOME")
    private String dataType;

    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChildren(List<CtpUserThirdNavFrontDto> children) {
        this.children = children;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getOpenType() {
        return openType;
    }

    public String getAppId() {
        return appId;
    }

    public List<CtpUserThirdNavFrontDto> getChildren() {
        return children;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getDataType() {
        return dataType;
    }
}
