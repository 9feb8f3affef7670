<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.importBiz: the forms and categories of the imported business configuration --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>import business configuration</title>
</head>
<body>
<table>
<tr><th>id</th><th>name</th><th>parentId</th><th>type</th></tr>
<c:forEach var="item" items="${ffformColumnTree}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentId}"/></td><td><c:out value="${item.type}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
