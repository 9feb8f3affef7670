<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ProcessAssetsController.listProcessAssets: the process assets list (rows from the process assets manager's ajax), with the template owners to filter by --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>listProcessAssets</title>
</head>
<body>
<h1>listProcessAssets</h1>
<table>
<tr><th>memberId</th><th>memberName</th></tr>
<c:forEach items="${belongSection}" var="item">
<tr><td><c:out value="${item.memberId}"/></td><td><c:out value="${item.memberName}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
