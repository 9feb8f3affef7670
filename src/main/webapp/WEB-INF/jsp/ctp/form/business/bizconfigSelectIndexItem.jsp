<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.editIndexItem (with a search type): the queries with phone indicators found --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>select index items</title>
</head>
<body>
<table>
<tr><th>id</th><th>name</th></tr>
<c:forEach var="item" items="${formQueryBeanList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
