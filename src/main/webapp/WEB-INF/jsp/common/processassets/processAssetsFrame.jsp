<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ProcessAssetsController.processAssetsFrame: the process assets frame of a unit --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>processAssetsFrame</title>
</head>
<body>
<h1>processAssetsFrame</h1>
<table>
<tr><td>accountId</td><td><c:out value="${accountId}"/></td></tr>
<tr><td>accountName</td><td><c:out value="${accountName}"/></td></tr>
<tr><td>isAdmin</td><td><c:out value="${isAdmin}"/></td></tr>
</table>
<a href="<c:url value='/processAssets.do?method=categoryTree'/>">categoryTree</a>
<a href="<c:url value='/processAssets.do?method=orgTree'/>">orgTree</a>
<a href="<c:url value='/processAssets.do?method=listProcessAssetsAuth'/>">listProcessAssetsAuth</a>
<a href="<c:url value='/processAssets.do?method=processAssetsExplain'/>">processAssetsExplain</a>
</body>
</html>
