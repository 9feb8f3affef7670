<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ProcessAssetsController.newProcessAssetsAuth: a new or edited process assets authorisation (saved through the process assets manager's ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>newProcessAssetsAuth</title>
</head>
<body>
<h1>newProcessAssetsAuth</h1>
<table>
<tr><td>isGroupAdmin</td><td><c:out value="${isGroupAdmin}"/></td></tr>
<tr><td>accountId</td><td><c:out value="${accountId}"/></td></tr>
<tr><td>accountName</td><td><c:out value="${accountName}"/></td></tr>
</table>
<table>
<tr><td>id</td><td><c:out value="${assetsVo.id}"/></td></tr>
<tr><td>scopeType</td><td><c:out value="${assetsVo.scopeType}"/></td></tr>
<tr><td>scopeId</td><td><c:out value="${assetsVo.scopeId}"/></td></tr>
<tr><td>scopeName</td><td><c:out value="${assetsVo.scopeName}"/></td></tr>
<tr><td>authIds</td><td><c:out value="${assetsVo.authIds}"/></td></tr>
<tr><td>authName</td><td><c:out value="${assetsVo.authName}"/></td></tr>
<tr><td>accountId</td><td><c:out value="${assetsVo.accountId}"/></td></tr>
<tr><td>createUserId</td><td><c:out value="${assetsVo.createUserId}"/></td></tr>
</table>
</body>
</html>
