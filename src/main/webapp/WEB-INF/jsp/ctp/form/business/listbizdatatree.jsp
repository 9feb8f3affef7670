<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.listbizdatatree: a source type with a search, and the categories to search its items in --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business item categories</title>
</head>
<body>
<table>
<tr><th>queryType</th><td><c:out value="${queryType}"/></td></tr>
<tr><th>url</th><td><c:out value="${url}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>parentId</th></tr>
<c:forEach var="item" items="${category}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentId}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/business.do'/>" method="post">
<input type="hidden" name="method" value="listbizdata">
<input type="hidden" name="type" value="<c:out value='${param.type}'/>">
queryType <input type="text" name="queryType"><br>
condition <input type="text" name="condition"><br>
textfield <input type="text" name="textfield"><br>
<input type="submit" value="search">
</form>
</body>
</html>
