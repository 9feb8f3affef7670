<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.showReportPre: the preview of a form report's definition; the report runs through showReportGrid --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>index_right_preview</title>
</head>
<body>
<h1>index_right_preview</h1>
<table>
<tr><td>formName</td><td><c:out value="${formName}"/></td></tr>
<tr><td>reportName</td><td><c:out value="${reportName}"/></td></tr>
<tr><td>reportId</td><td><c:out value="${reportId}"/></td></tr>
<tr><td>name</td><td><c:out value="${reportCfg.name}"/></td></tr>
<tr><td>description</td><td><c:out value="${reportCfg.description}"/></td></tr>
</table>
<a href="<c:url value='/report/queryReport.do?method=showReportGrid'/>&reportId=<c:out value='${reportId}'/>">showReportGrid</a>
</body>
</html>
