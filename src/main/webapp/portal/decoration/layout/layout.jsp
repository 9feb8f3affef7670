<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.themeShow (/portal/portalDesigner.do): a space-only portal (type 4) in its layout --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>layout</title>
</head>
<body>
<table>
<tr><th>random</th><td><c:out value="${random}"/></td></tr>
<tr><th>onlySpace</th><td><c:out value="${onlySpace}"/></td></tr>
<tr><th>spaceName</th><td><c:out value="${spaceName}"/></td></tr>
</table>
<table id="vPortalObj">
<tr><th>portalId</th><td><c:out value="${vPortalObj.portalId}"/></td></tr>
<tr><th>themeId</th><td><c:out value="${vPortalObj.themeId}"/></td></tr>
<tr><th>layoutStyleCode</th><td><c:out value="${vPortalObj.layoutStyleCode}"/></td></tr>
<tr><th>tCssPath</th><td><c:out value="${vPortalObj.tCssPath}"/></td></tr>
<tr><th>tJsPath</th><td><c:out value="${vPortalObj.tJsPath}"/></td></tr>
<tr><th>msPath</th><td><c:out value="${vPortalObj.msPath}"/></td></tr>
<tr><th>ssPath</th><td><c:out value="${vPortalObj.ssPath}"/></td></tr>
<tr><th>csPath</th><td><c:out value="${vPortalObj.csPath}"/></td></tr>
<tr><th>firstSpaceId</th><td><c:out value="${vPortalObj.firstSpaceId}"/></td></tr>
<tr><th>firstSpacePath</th><td><c:out value="${vPortalObj.firstSpacePath}"/></td></tr>
<tr><th>firstSpaceType</th><td><c:out value="${vPortalObj.firstSpaceType}"/></td></tr>
<tr><th>showName</th><td><c:out value="${vPortalObj.showName}"/></td></tr>
<tr><th>iconType</th><td><c:out value="${vPortalObj.iconType}"/></td></tr>
<tr><th>iconCustomPath</th><td><c:out value="${vPortalObj.iconCustomPath}"/></td></tr>
<tr><th>menuSource</th><td><c:out value="${vPortalObj.menuSource}"/></td></tr>
<tr><th>moduleJsPath</th><td><c:out value="${vPortalObj.moduleJsPath}"/></td></tr>
</table>
<div id="theme">${vPortalObj.tHtmlContent}</div>
</body>
</html>
