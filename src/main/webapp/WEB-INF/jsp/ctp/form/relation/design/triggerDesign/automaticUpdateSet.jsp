<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.automaticUpdateSet: the fields set by an automatic update between related forms --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>automatic update set</title>
</head>
<body>
<table>
<tr><th>actionType</th><td><c:out value="${actionType}"/></td></tr>
</table>
<table>
<c:forEach var="e" items="${fieldMap}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
