<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.showColumnTree and showMenuTree: the columns or menus a form section can be mounted on --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>section columns</title>
</head>
<body>
<table>
<tr><th>value</th><th>name</th><th>parentValue</th><th>canSelecte</th><th>selectVal</th></tr>
<c:forEach var="item" items="${ffformColumnTree}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentValue}"/></td><td><c:out value="${item.canSelecte}"/></td><td><c:out value="${item.selectVal}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
