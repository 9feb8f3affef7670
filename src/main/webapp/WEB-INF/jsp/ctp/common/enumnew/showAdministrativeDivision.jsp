<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- EnumController.showAdministrativeDivision: the enabled provinces, the first level of the preset administrative division enum --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showAdministrativeDivision</title>
</head>
<body>
<h1>showAdministrativeDivision</h1>
<table id="provinceList">
<c:forEach var="item" items="${provinceList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.label}"/></td><td><c:out value="${item.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
