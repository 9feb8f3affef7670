<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- EnumController.enumIndex: enumIndex: a new or edited enumeration (ffenumArea: its id, name, sort number, description); saved through saveOrUpdateEnum (JSON parameters), deleted through delEnum --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>enum</title>
</head>
<body>
<h1>enum</h1>
<table>
<tr><td>isRef</td><td><c:out value="${isRef}"/></td></tr>
<tr><td>nodeType</td><td><c:out value="${nodeType}"/></td></tr>
<tr><td>parentId</td><td><c:out value="${parentId}"/></td></tr>
<tr><td>roleType</td><td><c:out value="${roleType}"/></td></tr>
<tr><td>pageType</td><td><c:out value="${pageType}"/></td></tr>
<tr><td>tabType</td><td><c:out value="${tabType}"/></td></tr>
</table>
<table>
<c:forEach items="${ffenumArea}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
