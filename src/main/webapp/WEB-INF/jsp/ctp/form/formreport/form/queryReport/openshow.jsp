<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.openShowReportQuery: the records behind a report cell (the penetration query) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>openshow</title>
</head>
<body>
<h1>openshow</h1>
<table>
<tr><td>formMasterId</td><td><c:out value="${formMasterId}"/></td></tr>
<tr><td>formId</td><td><c:out value="${formId}"/></td></tr>
<tr><td>formType</td><td><c:out value="${formType}"/></td></tr>
<tr><td>rightId</td><td><c:out value="${rightId}"/></td></tr>
<tr><td>countSize</td><td><c:out value="${countSize}"/></td></tr>
<tr><td>names</td><td><c:out value="${names}"/></td></tr>
<tr><td>displays</td><td><c:out value="${displays}"/></td></tr>
</table>
<table>
<c:forEach items="${requestScope.param}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach items="${ffmytjtable.data}" var="item">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
