<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ResultController.reportPenetrate: reportPenetrate of a statistics report: the penetration of a cell (the PenetrateInfo's values) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>statsPenetrate</title>
</head>
<body>
<h1>statsPenetrate</h1>
<table>
<tr><td>designId</td><td><c:out value="${designId}"/></td></tr>
<tr><td>name</td><td><c:out value="${name}"/></td></tr>
<tr><td>pathType</td><td><c:out value="${pathType}"/></td></tr>
<tr><td>penetrateMode</td><td><c:out value="${penetrateMode}"/></td></tr>
<tr><td>baseUrl</td><td><c:out value="${baseUrl}"/></td></tr>
<tr><td>headFieldMaps</td><td><c:out value="${headFieldMaps}"/></td></tr>
<tr><td>filterFieldMaps</td><td><c:out value="${filterFieldMaps}"/></td></tr>
<tr><td>showFields</td><td><c:out value="${showFields}"/></td></tr>
</table>
</body>
</html>
