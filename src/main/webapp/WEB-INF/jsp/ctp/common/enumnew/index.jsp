<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- EnumController.index/systemMetadataIndex/orgMetadataIndex: the enumeration management home (index, systemMetadataIndex, orgMetadataIndex); the enumerations of a kind open in enumTemplate --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>index</title>
</head>
<body>
<h1>index</h1>
<table>
<tr><td>adminRoleType</td><td><c:out value="${adminRoleType}"/></td></tr>
<tr><td>productId</td><td><c:out value="${productId}"/></td></tr>
<tr><td>isOrgAdmin</td><td><c:out value="${isOrgAdmin}"/></td></tr>
</table>
<a href="<c:url value='/enum.do?method=enumTemplate'/>&roleType=<c:out value='${adminRoleType}'/>">enumTemplate</a>
</body>
</html>
