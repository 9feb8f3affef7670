<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ResultController.reportPenetrate: reportPenetrate of a query report: the penetration links of a cell --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>queryPenetrate</title>
</head>
<body>
<h1>queryPenetrate</h1>
<table>
<tr><th>name</th><th>penetrateMode</th><th>baseUrl</th></tr>
<c:forEach items="${urls}" var="item">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.penetrateMode}"/></td><td><c:out value="${item.baseUrl}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
