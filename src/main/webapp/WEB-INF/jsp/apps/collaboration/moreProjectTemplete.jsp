<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CollProjectController.moreProjectTemplete: the templates of a project --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>moreProjectTemplete</title>
</head>
<body>
<h1>moreProjectTemplete</h1>
<table>
<tr><td>projectProcess</td><td><c:out value="${projectProcess}"/></td></tr><tr><td>isManager</td><td><c:out value="${isManager}"/></td></tr>
</table>
<table>
<tr><td>id</td><td><c:out value="${project.id}"/></td></tr>
<tr><td>projectName</td><td><c:out value="${project.projectName}"/></td></tr>
<tr><td>projectNumber</td><td><c:out value="${project.projectNumber}"/></td></tr>
<tr><td>projectTypeName</td><td><c:out value="${project.projectTypeName}"/></td></tr>
<tr><td>projectState</td><td><c:out value="${project.projectState}"/></td></tr>
<tr><td>projectProcess</td><td><c:out value="${project.projectProcess}"/></td></tr>
<tr><td>beginTime</td><td><c:out value="${project.beginTime}"/></td></tr>
<tr><td>closeTime</td><td><c:out value="${project.closeTime}"/></td></tr>
</table>
<table>
<tr><th>subject</th><th>type</th><th>state</th><th>description</th><th>memberId</th><th>createDate</th></tr>
<c:forEach items="${templeteList}" var="item">
<tr><td><c:out value="${item.subject}"/></td><td><c:out value="${item.type}"/></td><td><c:out value="${item.state}"/></td><td><c:out value="${item.description}"/></td><td><c:out value="${item.memberId}"/></td><td><c:out value="${item.createDate}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
