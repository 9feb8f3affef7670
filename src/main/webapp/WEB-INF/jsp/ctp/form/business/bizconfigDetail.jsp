<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.formDetail: one business configuration and its menus --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business configuration</title>
</head>
<body>
<table>
<tr><th>id</th><td><c:out value="${bizConfig.id}"/></td></tr>
<tr><th>name</th><td><c:out value="${bizConfig.name}"/></td></tr>
<tr><th>createDate</th><td><c:out value="${bizConfig.createDate}"/></td></tr>
<tr><th>bizState</th><td><c:out value="${bizConfig.bizState}"/></td></tr>
<tr><th>scopeNames</th><td><c:out value="${scopeNames}"/></td></tr>
</table>
<table>
<tr><th>menuId</th><th>name</th><th>sourceType</th><th>sourceTypeName</th><th>sourceId</th><th>formAppmainId</th></tr>
<c:forEach var="item" items="${bizConfig.items}">
<tr><td><c:out value="${item.menuId}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.sourceType}"/></td><td><c:out value="${item.sourceTypeName}"/></td><td><c:out value="${item.sourceId}"/></td><td><c:out value="${item.formAppmainId}"/></td></tr>
</c:forEach>
</table>
<p><a href="<c:url value='/form/business.do'/>?method=editBusiness&bizConfigId=<c:out value='${bizConfig.id}'/>">edit</a></p>
</body>
</html>
