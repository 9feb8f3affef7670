<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormAuthDesignController.highSet: the tasks and data exchange tasks bound to an operation --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>operation events</title>
</head>
<body>
<table>
<tr><th>isGovForm</th><td><c:out value="${isGovForm}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>taskId</th><th>taskType</th></tr>
<c:forEach var="item" items="${taskList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.taskId}"/></td><td><c:out value="${item.taskType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th><th>taskParam</th></tr>
<c:forEach var="item" items="${deeList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.taskParam}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
