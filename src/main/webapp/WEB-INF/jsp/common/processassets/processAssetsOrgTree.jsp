<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ProcessAssetsController.orgTree: orgTree: the process assets by organisation, with the template owners --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>processAssetsOrgTree</title>
</head>
<body>
<h1>processAssetsOrgTree</h1>
<table>
<tr><td>hasEdocPlugin</td><td><c:out value="${hasEdocPlugin}"/></td></tr>
<tr><td>hasFormPlugin</td><td><c:out value="${hasFormPlugin}"/></td></tr>
<tr><td>showTreeType</td><td><c:out value="${showTreeType}"/></td></tr>
</table>
<table>
<tr><th>memberId</th><th>memberName</th></tr>
<c:forEach items="${belongSection}" var="item">
<tr><td><c:out value="${item.memberId}"/></td><td><c:out value="${item.memberName}"/></td></tr>
</c:forEach>
</table>
<a href="<c:url value='/processAssets.do?method=listProcessAssets'/>">listProcessAssets</a>
</body>
</html>
