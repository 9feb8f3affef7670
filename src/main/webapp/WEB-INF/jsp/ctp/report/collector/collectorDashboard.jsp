<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ReportController.collectorDashboard: the report data collector's dashboard: its run times and tasks --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>collectorDashboard</title>
</head>
<body>
<h1>collectorDashboard</h1>
<table>
<tr><td>showRuntask</td><td><c:out value="${showRuntask}"/></td></tr>
<tr><td>showCollectorlog</td><td><c:out value="${showCollectorlog}"/></td></tr>
<tr><td>showTimeSetting</td><td><c:out value="${showTimeSetting}"/></td></tr>
</table>
<table>
<tr><th>type</th><th>runtime</th><th>hour</th><th>minute</th><th>second</th><th>typeI18n</th></tr>
<c:forEach items="${datas}" var="item">
<tr><td><c:out value="${item.type}"/></td><td><c:out value="${item.runtime}"/></td><td><c:out value="${item.hour}"/></td><td><c:out value="${item.minute}"/></td><td><c:out value="${item.second}"/></td><td><c:out value="${item.typeI18n}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach items="${tasks}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
