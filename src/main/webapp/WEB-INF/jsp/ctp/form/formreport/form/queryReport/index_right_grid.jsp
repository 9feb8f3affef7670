<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.showReportGrid (showReportGridFromPortal from a portal): a form report's result table (charts as JSON for the script); a cell's records open through openShowReportQuery, the table is exported through exportToExcel --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>index_right_grid</title>
<script type="text/javascript">
var chartList = ${empty chartList ? 'null' : chartList};
var chartCfgList = ${empty chartCfgList ? 'null' : chartCfgList};
var echartVoList = ${empty echartVoList ? 'null' : echartVoList};
</script>
</head>
<body>
<h1>index_right_grid</h1>
<table>
<tr><td>error</td><td><c:out value="${error}"/></td></tr>
<tr><td>prompt</td><td><c:out value="${prompt}"/></td></tr>
<tr><td>fromPortal</td><td><c:out value="${fromPortal}"/></td></tr>
<tr><td>reportId</td><td><c:out value="${reportId}"/></td></tr>
<tr><td>reportSaveId</td><td><c:out value="${reportSaveId}"/></td></tr>
<tr><td>formMasterId</td><td><c:out value="${formMasterId}"/></td></tr>
<tr><td>formName</td><td><c:out value="${formName}"/></td></tr>
<tr><td>currentDate</td><td><c:out value="${currentDate}"/></td></tr>
<tr><td>hasUserCondition</td><td><c:out value="${hasUserCondition}"/></td></tr>
<tr><td>userCondition</td><td><c:out value="${userCondition}"/></td></tr>
<tr><td>userFastCondition</td><td><c:out value="${userFastCondition}"/></td></tr>
<tr><td>stateCon</td><td><c:out value="${stateCon}"/></td></tr>
<tr><td>title</td><td><c:out value="${report.title}"/></td></tr>
</table>
<table>
<c:forEach items="${headList}" var="headRow">
<tr><c:forEach items="${headRow}" var="head"><th><c:out value="${head}"/></th></c:forEach></tr>
</c:forEach>
<c:forEach items="${dataList}" var="dataRow">
<tr><c:forEach items="${dataRow}" var="cell"><td><c:out value="${cell}"/></td></c:forEach></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/report/queryReport.do'/>">
<input type="hidden" name="method" value="openShowReportQuery">
<input type="hidden" name="reportid" value="<c:out value='${reportId}'/>">
<input type="hidden" name="formMasterId" value="<c:out value='${formMasterId}'/>">
<input type="hidden" name="userCondition" value="<c:out value='${userCondition}'/>">
<input type="hidden" name="stateCon" value="<c:out value='${stateCon}'/>">
<input type="hidden" name="reportSaveId" value="<c:out value='${reportSaveId}'/>">
<input type="hidden" name="userFastCondition" value="<c:out value='${userFastCondition}'/>">
mapinfo <input type="text" name="mapinfo"><br>
title <input type="text" name="title"><br>
<input type="submit" value="openShowReportQuery">
</form>
<form method="post" action="<c:url value='/report/queryReport.do'/>">
<input type="hidden" name="method" value="exportToExcel">
<input type="hidden" name="reportId" value="<c:out value='${reportId}'/>">
imgId <input type="text" name="imgId"><br>
<input type="submit" value="exportToExcel">
</form>
</body>
</html>
