<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.vPortalSet/mVPortalSet (/portal/portalDesigner.do): the portals of one type (PC, mobile, big screen) and the master portal --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>vPortalSet</title>
</head>
<body>
<table>
<tr><th>iconCustomPath</th><td><c:out value="${iconCustomPath}"/></td></tr>
<tr><th>portalType</th><td><c:out value="${portalType}"/></td></tr>
<tr><th>masterPortal</th><td><c:out value="${masterPortal}"/></td></tr>
<tr><th>spaceCategory</th><td><c:out value="${spaceCategory}"/></td></tr>
<tr><th>portalLabel</th><td><c:out value="${portalLabel}"/></td></tr>
<tr><th>childPortalLabel</th><td><c:out value="${childPortalLabel}"/></td></tr>
<tr><th>hasVportalAdvancedPlugin</th><td><c:out value="${hasVportalAdvancedPlugin}"/></td></tr>
<tr><th>securityType</th><td><c:out value="${securityType}"/></td></tr>
</table>
<c:url var="vPortalDetailSetUrl" value="/portal/portalDesigner.do"><c:param name="method" value="vPortalDetailSet"/><c:param name="portalType" value="${portalType}"/><c:param name="spaceCategory" value="${spaceCategory}"/></c:url>
<a href="<c:out value='${vPortalDetailSetUrl}'/>">new portal</a>
<form action="<c:url value='/portal/portalDesigner.do'/>" method="get">
<input type="hidden" name="method" value="vPortalDetailSet">
<input type="hidden" name="portalType" value="<c:out value='${portalType}'/>">
<input type="hidden" name="spaceCategory" value="<c:out value='${spaceCategory}'/>">
portalId <input type="text" name="portalId" value="<c:out value='${masterPortal}'/>">
<input type="submit" value="vPortalDetailSet">
</form>
</body>
</html>
