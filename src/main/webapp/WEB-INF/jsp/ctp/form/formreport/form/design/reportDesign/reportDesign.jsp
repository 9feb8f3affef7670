<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportDesignController.index: the statistics reports of the form being designed (its views with their read-only
     authorities, the reports with their second category and authority); a report is saved into the form through reportSave
     (_json_params: reportName, the heads, the statistic fields, modifyIndex -1 for a new report), which comes back here --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>reportDesign</title>
<script type="text/javascript">
var varName = "<c:out value='${varName}'/>";
var secondCategory = "<c:out value='${secondCategory}'/>";
var dee = ${dee ? 'true' : 'false'};
</script>
</head>
<body>
<h1>reportDesign</h1>
<p><c:out value="${formBean.formName}"/></p>
<table id="views">${content}</table>
<table id="reports">
<c:forEach items="${formBean.formReportList}" var="report" varStatus="s">
<tr><td><c:out value="${s.index}"/></td><td><c:out value="${report.reportDefinition.id}"/></td><td><c:out value="${report.reportDefinition.name}"/></td>
<td><c:out value="${reportsAuth[s.index].personsName}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/report/reportDesign.do?method=reportSave'/>">
_json_params <textarea name="_json_params" rows="8" cols="80">{"reportName":"","modifyIndex":"-1","ccount":"<c:out value='${varName}'/>","gent":"0","reportHeadHidden":"","reportHeadNewTitleHidden":"","reportHeadDateTypeHidden":"","showDataListHidden":"","showDataListNewTitleHidden":"","showDataListStaticsTypeHidden":"","columntype":"","formattype":"","formulastr":"","enumchange":""}</textarea><br>
<input type="submit" value="reportSave">
</form>
<a href="<c:url value='/report/reportDesign.do?method=goSetReportChartDialog'/>">goSetReportChartDialog</a>
<a href="<c:url value='/report/reportDesign.do?method=goSelectFormField'/>">goSelectFormField</a>
<a href="<c:url value='/report/reportDesign.do?method=goSortColumnInfo'/>">goSortColumnInfo</a>
</body>
</html>
