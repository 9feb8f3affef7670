<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.vPortalDetailSet (/portal/portalDesigner.do): one portal to add or edit: its settings, themes, who may share and manage it --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>vPortalDetailSet</title>
<script type="text/javascript">
var themeHotspot = ${empty themeHotspot ? 'null' : themeHotspot};
</script>
</head>
<body>
<table>
<tr><th>mobileCfgDisplay</th><td><c:out value="${mobileCfgDisplay}"/></td></tr>
<tr><th>canManager</th><td><c:out value="${canManager}"/></td></tr>
<tr><th>model</th><td><c:out value="${model}"/></td></tr>
<tr><th>sort</th><td><c:out value="${sort}"/></td></tr>
<tr><th>isMobileMainPortal</th><td><c:out value="${isMobileMainPortal}"/></td></tr>
<tr><th>canshareDisplay</th><td><c:out value="${canshareDisplay}"/></td></tr>
<tr><th>isGroupVer</th><td><c:out value="${isGroupVer}"/></td></tr>
<tr><th>mobileSpaceType</th><td><c:out value="${mobileSpaceType}"/></td></tr>
<tr><th>onlyManageLoginAccount</th><td><c:out value="${onlyManageLoginAccount}"/></td></tr>
<tr><th>userCustomSpace</th><td><c:out value="${userCustomSpace}"/></td></tr>
<tr><th>newPortal</th><td><c:out value="${newPortal}"/></td></tr>
<tr><th>onlyLoginAccount</th><td><c:out value="${onlyLoginAccount}"/></td></tr>
<tr><th>canshareValue</th><td><c:out value="${canshareValue}"/></td></tr>
<tr><th>canshare</th><td><c:out value="${canshare}"/></td></tr>
<tr><th>canshareText</th><td><c:out value="${canshareText}"/></td></tr>
<tr><th>canmanageValue</th><td><c:out value="${canmanageValue}"/></td></tr>
<tr><th>canmanage</th><td><c:out value="${canmanage}"/></td></tr>
<tr><th>canmanageText</th><td><c:out value="${canmanageText}"/></td></tr>
<tr><th>portalType</th><td><c:out value="${portalType}"/></td></tr>
<tr><th>iconCustomPath</th><td><c:out value="${iconCustomPath}"/></td></tr>
<tr><th>iconType</th><td><c:out value="${iconType}"/></td></tr>
<tr><th>iconValue</th><td><c:out value="${iconValue}"/></td></tr>
<tr><th>stateDisabled</th><td><c:out value="${stateDisabled}"/></td></tr>
<tr><th>tipMsg</th><td><c:out value="${tipMsg}"/></td></tr>
<tr><th>portalSortDisplay</th><td><c:out value="${portalSortDisplay}"/></td></tr>
<tr><th>chooseTheme</th><td><c:out value="${chooseTheme}"/></td></tr>
<tr><th>chooseThemeDisabled</th><td><c:out value="${chooseThemeDisabled}"/></td></tr>
<tr><th>canChooseTheme</th><td><c:out value="${canChooseTheme}"/></td></tr>
<tr><th>userModify</th><td><c:out value="${userModify}"/></td></tr>
<tr><th>userModifyDisabled</th><td><c:out value="${userModifyDisabled}"/></td></tr>
<tr><th>canModifyTheme</th><td><c:out value="${canModifyTheme}"/></td></tr>
<tr><th>pcCfgDisplay1</th><td><c:out value="${pcCfgDisplay1}"/></td></tr>
<tr><th>mobileCfgDisplay1</th><td><c:out value="${mobileCfgDisplay1}"/></td></tr>
<tr><th>portalNameDisabled</th><td><c:out value="${portalNameDisabled}"/></td></tr>
<tr><th>portalSortDisabled</th><td><c:out value="${portalSortDisabled}"/></td></tr>
<tr><th>portalIconDisabled</th><td><c:out value="${portalIconDisabled}"/></td></tr>
<tr><th>pcPortalChecked</th><td><c:out value="${pcPortalChecked}"/></td></tr>
<tr><th>pcPortalDisabled</th><td><c:out value="${pcPortalDisabled}"/></td></tr>
<tr><th>mobilePortalChecked</th><td><c:out value="${mobilePortalChecked}"/></td></tr>
<tr><th>mobilePortalDisabled</th><td><c:out value="${mobilePortalDisabled}"/></td></tr>
<tr><th>portalId</th><td><c:out value="${portalId}"/></td></tr>
<tr><th>defaultTheme</th><td><c:out value="${defaultTheme}"/></td></tr>
<tr><th>mobileDefaultTheme</th><td><c:out value="${mobileDefaultTheme}"/></td></tr>
<tr><th>columnLabel</th><td><c:forEach var="e" items="${columnLabel}"><c:out value="${e.key}"/>=<c:out value="${e.value}"/> </c:forEach></td></tr>
<tr><th>spaceCategory</th><td><c:out value="${spaceCategory}"/></td></tr>
<tr><th>portalIconDisplay</th><td><c:out value="${portalIconDisplay}"/></td></tr>
<tr><th>frontManager</th><td><c:out value="${frontManager}"/></td></tr>
</table>
<table id="portal">
<tr><th>id</th><td><c:out value="${portal.id}"/></td></tr>
<tr><th>portalName</th><td><c:out value="${portal.portalName}"/></td></tr>
<tr><th>portalType</th><td><c:out value="${portal.portalType}"/></td></tr>
<tr><th>sortId</th><td><c:out value="${portal.sortId}"/></td></tr>
<tr><th>state</th><td><c:out value="${portal.state}"/></td></tr>
<tr><th>parentId</th><td><c:out value="${portal.parentId}"/></td></tr>
<tr><th>accountId</th><td><c:out value="${portal.accountId}"/></td></tr>
<tr><th>createTime</th><td><c:out value="${portal.createTime}"/></td></tr>
</table>
<table id="themes">
<tr><th></th><th>id</th><th>code</th><th>name</th><th>sort</th></tr>
<tr><th>theme</th><td><c:out value="${theme.id}"/></td><td><c:out value="${theme.code}"/></td><td><c:out value="${theme.name}"/></td><td><c:out value="${theme.sort}"/></td></tr>
<tr><th>mobileTheme</th><td><c:out value="${mobileTheme.id}"/></td><td><c:out value="${mobileTheme.code}"/></td><td><c:out value="${mobileTheme.name}"/></td><td><c:out value="${mobileTheme.sort}"/></td></tr>
</table>
<c:url var="themeDesignerUrl" value="/portal/portalDesigner.do"><c:param name="method" value="themeDesigner"/><c:param name="portalId" value="${portalId}"/><c:param name="themeId" value="${theme.id}"/></c:url>
<a href="<c:out value='${themeDesignerUrl}'/>">design the theme</a>
<c:url var="menuSelectUrl" value="/portal/portalDesigner.do"><c:param name="method" value="menuSelect"/><c:param name="portalId" value="${portalId}"/></c:url>
<a href="<c:out value='${menuSelectUrl}'/>">menus</a>
<c:url var="navigationSelectUrl" value="/portal/portalDesigner.do"><c:param name="method" value="navigationSelect"/><c:param name="portalId" value="${portalId}"/></c:url>
<a href="<c:out value='${navigationSelectUrl}'/>">navigation</a>
</body>
</html>
