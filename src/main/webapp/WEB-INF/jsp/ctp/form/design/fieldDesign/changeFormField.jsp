<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.datamatch: the fields of the new form definition matched against the old one (same name, new, gone) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>change form fields</title>
</head>
<body>
<table>
<tr><th>errorsign</th><td><c:out value="${errorsign}"/></td></tr>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${selefieldlst}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>tableName</th><th>value</th></tr>
<c:forEach var="item" items="${newselelst}">
<tr><td><c:out value="${item.tableName}"/></td><td><c:out value="${item.value}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${deleselelst}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
