<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.setHeadColumn (/portal/portalDesigner.do): the sections of a mobile theme's head column --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>setHeadColumn</title>
</head>
<body>
<table>
<tr><th>themeId</th><td><c:out value="${themeId}"/></td></tr>
</table>
<table id="sections">
<c:forEach var="s" items="${sections}">
<tr><c:forEach var="e" items="${s}"><td><c:out value="${e.key}"/>=<c:out value="${e.value}"/></td></c:forEach></tr>
</c:forEach>
</table>
</body>
</html>
