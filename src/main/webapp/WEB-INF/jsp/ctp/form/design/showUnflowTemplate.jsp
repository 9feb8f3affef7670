<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormListController.showUnflowTemplate: the bindings of an unflow form, with their fields and authorities --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>unflow bindings</title>
</head>
<body>
<table>
<tr><th>formtype</th><td><c:out value="${formtype}"/></td></tr>
<tr><th>showFields</th><td><c:out value="${showFields}"/></td></tr>
<tr><th>orderFields</th><td><c:out value="${orderFields}"/></td></tr>
<tr><th>power</th><td><c:out value="${power}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th></tr>
<c:forEach var="item" items="${templateList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
