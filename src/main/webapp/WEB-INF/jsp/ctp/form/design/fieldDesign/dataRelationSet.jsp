<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.subTableRelationSet (second step): the fields of two sub tables to relate their data by --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sub table data relation</title>
</head>
<body>
<table>
<tr><th>fromSub</th><td><c:out value="${fromSub}"/></td></tr>
<tr><th>toSub</th><td><c:out value="${toSub}"/></td></tr>
</table>
<table>
<tr><th>tableName</th><th>display</th></tr>
<c:forEach var="item" items="${subTables}">
<tr><td><c:out value="${item.tableName}"/></td><td><c:out value="${item.display}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th></tr>
<c:forEach var="item" items="${fromFieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th></tr>
<c:forEach var="item" items="${toFieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
