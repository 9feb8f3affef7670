<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizDashboardController.editReportSection: the show types of a report section, the report's charts and the graph types --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>report section</title>
</head>
<body>
<table>
<tr><th>reportName</th><td><c:out value="${reportName}"/></td></tr>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${showTypeList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>chartId</th><th>name</th><th>hasMultColumn</th></tr>
<c:forEach var="item" items="${chartCfgList}">
<tr><td><c:out value="${item.chartId}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.hasMultColumn}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${graphList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
