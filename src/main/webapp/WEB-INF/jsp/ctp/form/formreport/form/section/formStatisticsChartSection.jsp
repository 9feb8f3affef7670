<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.showFormReportChart: showFormReportChart: a form report's chart in a portal section (echartVo, JSON); the whole report opens through showReportGridFromPortal --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>formStatisticsChartSection</title>
<script type="text/javascript">
var echartVo = ${empty echartVo ? 'null' : echartVo};
</script>
</head>
<body>
<h1>formStatisticsChartSection</h1>
<table>
<tr><td>chartType</td><td><c:out value="${chartType}"/></td></tr>
</table>
<form method="post" action="<c:url value='/report/queryReport.do'/>">
<input type="hidden" name="method" value="showReportGridFromPortal">
<input type="hidden" name="reportId" value="<c:out value='${param.reportId}'/>">
<input type="submit" value="showReportGridFromPortal">
</form>
</body>
</html>
