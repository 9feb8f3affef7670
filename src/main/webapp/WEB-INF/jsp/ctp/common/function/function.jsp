<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FunctionController.index: index: the formula functions of a category or template code --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>function</title>
</head>
<body>
<h1>function</h1>
<table>
<tr><th>title</th><th>category</th><th>description</th><th>formulaName</th><th>aliases</th><th>templateCode</th></tr>
<c:forEach items="${functions}" var="item">
<tr><td><c:out value="${item.title}"/></td><td><c:out value="${item.category}"/></td><td><c:out value="${item.description}"/></td><td><c:out value="${item.formulaName}"/></td><td><c:out value="${item.aliases}"/></td><td><c:out value="${item.templateCode}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
