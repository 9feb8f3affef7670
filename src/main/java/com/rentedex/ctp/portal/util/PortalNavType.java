package com.rentedex.ctp.portal.util;

public enum PortalNavType {
	space,//空间
	linkProject,//非协同应用
	menu,//自定义菜单 目录
	linkSystem,//关联系统
	portal,//页面
	spaceGroup,//空间分组，自定义的空间目录
	thirdPartyPortal, //g6三方页面
}
