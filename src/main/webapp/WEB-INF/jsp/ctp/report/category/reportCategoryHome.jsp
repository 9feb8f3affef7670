<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ReportCategoryController.reportCategoryHome: the report categories of the unit; one is made through newReportCategory, edited through editReportCategory --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>reportCategoryHome</title>
</head>
<body>
<h1>reportCategoryHome</h1>
<table>
<tr><td>isAdministrator</td><td><c:out value="${isAdministrator}"/></td></tr>
</table>
<form method="post" action="<c:url value='/reportCategory.do'/>">
<input type="hidden" name="method" value="newReportCategory">
parentId <input type="text" name="parentId"><br>
<input type="submit" value="newReportCategory">
</form>
<form method="post" action="<c:url value='/reportCategory.do'/>">
<input type="hidden" name="method" value="editReportCategory">
id <input type="text" name="id"><br>
<input type="submit" value="editReportCategory">
</form>
</body>
</html>
