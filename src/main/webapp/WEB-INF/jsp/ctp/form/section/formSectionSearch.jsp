<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.formSearch: the queries of a form section's templates --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>section queries</title>
</head>
<body>
<table>
<tr><th>value</th><th>name</th><th>categoryId</th><th>queryId</th><th>queryName</th></tr>
<c:forEach var="item" items="${ffformColumnTree}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.categoryId}"/></td><td><c:out value="${item.queryId}"/></td><td><c:out value="${item.queryName}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
