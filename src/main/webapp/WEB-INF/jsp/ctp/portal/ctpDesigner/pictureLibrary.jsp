<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.pictureLibrary (/portal/portalDesigner.do): the system and custom picture categories --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>pictureLibrary</title>
</head>
<body>
<table id="sysList">
<tr><th>id</th><th>name</th><th>sort</th></tr>
<c:forEach var="item" items="${sysList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.sort}"/></td></tr>
</c:forEach>
</table>
<table id="customList">
<tr><th>id</th><th>name</th><th>sort</th></tr>
<c:forEach var="item" items="${customList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.sort}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
