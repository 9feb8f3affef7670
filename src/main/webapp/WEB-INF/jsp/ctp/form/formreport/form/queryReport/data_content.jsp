<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.getContent: the content frame of a form report (its charts and whether it asks for user input); the report opens through showReportGrid --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>data_content</title>
</head>
<body>
<h1>data_content</h1>
<table>
<tr><td>reportId</td><td><c:out value="${reportId}"/></td></tr>
<tr><td>formMasterId</td><td><c:out value="${formMasterId}"/></td></tr>
<tr><td>stateCon</td><td><c:out value="${stateCon}"/></td></tr>
<tr><td>hasUserInput</td><td><c:out value="${hasUserInput}"/></td></tr>
</table>
<table>
<tr><th>charts</th></tr>
<c:forEach items="${charts}" var="item">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/report/queryReport.do'/>">
<input type="hidden" name="method" value="showReportGrid">
<input type="hidden" name="reportId" value="<c:out value='${reportId}'/>">
<input type="hidden" name="formMasterId" value="<c:out value='${formMasterId}'/>">
<input type="hidden" name="stateCon" value="<c:out value='${stateCon}'/>">
userCondition <input type="text" name="userCondition"><br>
userFastCon <input type="text" name="userFastCon"><br>
<input type="submit" value="showReportGrid">
</form>
</body>
</html>
