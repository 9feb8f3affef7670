<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.designMappingField: the official document elements a field can map to, found by a condition --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>mapping field</title>
</head>
<body>
<table>
<tr><th>conditionType</th><td><c:out value="${conditionType}"/></td></tr>
<tr><th>conditionValue</th><td><c:out value="${conditionValue}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>code</th><th>length</th><th>digitNum</th></tr>
<c:forEach var="item" items="${lists}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.code}"/></td><td><c:out value="${item.length}"/></td><td><c:out value="${item.digitNum}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/fieldDesign.do'/>" method="post">
<input type="hidden" name="method" value="designMappingField">
conditionType <input type="text" name="conditionType"><br>
conditionValue <input type="text" name="conditionValue"><br>
<input type="submit" value="search">
</form>
</body>
</html>
