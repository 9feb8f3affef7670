<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- EnumController.showHobby: the enabled items of the preset hobby enum (program code "hobby") --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showHobby</title>
</head>
<body>
<h1>showHobby</h1>
<table id="hobbyEnumItems">
<c:forEach var="item" items="${hobbyEnumItems}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.label}"/></td><td><c:out value="${item.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
