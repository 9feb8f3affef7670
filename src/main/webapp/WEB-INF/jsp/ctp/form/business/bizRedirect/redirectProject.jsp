<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.redirectProject: the projects of the account --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>projects</title>
</head>
<body>
<table>
<tr><th>id</th><th>projectName</th><th>projectNumber</th></tr>
<c:forEach var="item" items="${project}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.projectName}"/></td><td><c:out value="${item.projectNumber}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
