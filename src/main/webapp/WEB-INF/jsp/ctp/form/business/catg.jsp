<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.listcatg: the menu categories of a business configuration --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>menu categories</title>
</head>
<body>
<table>
<tr><th>id</th><th>name</th><th>sourceType</th><th>sourceValue</th><th>categoryId</th></tr>
<c:forEach var="item" items="${ffformTemplateTree}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.sourceType}"/></td><td><c:out value="${item.sourceValue}"/></td><td><c:out value="${item.categoryId}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
