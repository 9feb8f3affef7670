<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.chooseProject: the project chooser: the projects to choose from and those chosen (selectedIds) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>chooseProject</title>
</head>
<body>
<h1>chooseProject</h1>
<table>
<tr><th>id</th><th>projectName</th><th>projectNumber</th><th>projectTypeName</th><th>projectState</th><th>projectProcess</th></tr>
<c:forEach items="${pos}" var="item">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.projectName}"/></td><td><c:out value="${item.projectNumber}"/></td><td><c:out value="${item.projectTypeName}"/></td><td><c:out value="${item.projectState}"/></td><td><c:out value="${item.projectProcess}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>projectName</th><th>projectNumber</th><th>projectTypeName</th><th>projectState</th><th>projectProcess</th></tr>
<c:forEach items="${existData}" var="item">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.projectName}"/></td><td><c:out value="${item.projectNumber}"/></td><td><c:out value="${item.projectTypeName}"/></td><td><c:out value="${item.projectState}"/></td><td><c:out value="${item.projectProcess}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
