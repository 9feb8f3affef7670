<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ShortCutController.shortcutSectionConfig (/shortCut.do): the shortcut section's categories, navigation and magnet styles --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>shortcutSectionConfig</title>
<script type="text/javascript">
var mobileShortCutListStr = ${empty mobileShortCutListStr ? 'null' : mobileShortCutListStr};
var mobileGroupListStr = ${empty mobileGroupListStr ? 'null' : mobileGroupListStr};
var mobileNavStr = ${empty mobileNavStr ? 'null' : mobileNavStr};
var iconTypeStyleStr = ${empty iconTypeStyleStr ? 'null' : iconTypeStyleStr};
</script>
</head>
<body>
<table>
<tr><th>isAllowdefined</th><td><c:out value="${isAllowdefined}"/></td></tr>
<tr><th>skinPathKey</th><td><c:out value="${skinPathKey}"/></td></tr>
<tr><th>configFrom</th><td><c:out value="${configFrom}"/></td></tr>
<tr><th>iconType</th><td><c:out value="${iconType}"/></td></tr>
<tr><th>iconCustomPath</th><td><c:out value="${iconCustomPath}"/></td></tr>
<tr><th>portalId</th><td><c:out value="${portalId}"/></td></tr>
<tr><th>firstCustomizeMenuId</th><td><c:out value="${firstCustomizeMenuId}"/></td></tr>
<tr><th>pcMagnetConfig</th><td><c:forEach var="s" items="${pcMagnetConfig.shortcutStyleList}"><c:out value="${s.i18nname}"/> </c:forEach>/ <c:forEach var="s" items="${pcMagnetConfig.groupStyleList}"><c:out value="${s.i18nname}"/> </c:forEach></td></tr>
<tr><th>mobileMagnetConfig</th><td><c:forEach var="s" items="${mobileMagnetConfig.shortcutStyleList}"><c:out value="${s.i18nname}"/> </c:forEach>/ <c:forEach var="s" items="${mobileMagnetConfig.groupStyleList}"><c:out value="${s.i18nname}"/> </c:forEach></td></tr>
<tr><th>accountId</th><td><c:out value="${accountId}"/></td></tr>
</table>
<table id="metroCategoryList">
<tr><th>categoryId</th><th>categoryName</th></tr>
<c:forEach var="item" items="${metroCategoryList}">
<tr><td><c:out value="${item[0]}"/></td><td><c:out value="${item[1]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
