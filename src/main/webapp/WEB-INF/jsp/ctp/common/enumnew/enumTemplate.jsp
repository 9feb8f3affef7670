<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- EnumController.enumTemplate: the enumerations of a kind (public, unit, ...); one opens in enumIndex, moves through moveEnumIndex --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>enumTemplate</title>
</head>
<body>
<h1>enumTemplate</h1>
<table>
<tr><td>orgHTML</td><td><select>${orgHTML}</select></td></tr>
<tr><td>enumType</td><td><c:out value="${enumType}"/></td></tr>
<tr><td>roleType</td><td><c:out value="${roleType}"/></td></tr>
<tr><td>productId</td><td><c:out value="${productId}"/></td></tr>
<tr><td>isOrgAdmin</td><td><c:out value="${isOrgAdmin}"/></td></tr>
</table>
<a href="<c:url value='/enum.do?method=enumIndex'/>&roleType=<c:out value='${roleType}'/>">enumIndex</a>
<a href="<c:url value='/enum.do?method=moveEnumIndex'/>">moveEnumIndex</a>
</body>
</html>
