<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.listbizdata: the items of a source type that can be added as menus --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business items</title>
</head>
<body>
<table>
<tr><th>needExpan</th><td><c:out value="${needExpan}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>sourceType</th><th>sourceValue</th><th>categoryId</th><th>formAppmainId</th></tr>
<c:forEach var="item" items="${ffformTemplateTree}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.sourceType}"/></td><td><c:out value="${item.sourceValue}"/></td><td><c:out value="${item.categoryId}"/></td><td><c:out value="${item.formAppmainId}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
