<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.setOwner: the form administrators and the accounts to choose the owner from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>owner</title>
</head>
<body>
<table>
<tr><th>moduleFlag</th><td><c:out value="${moduleFlag}"/></td></tr>
<tr><th>isAdmin</th><td><c:out value="${isAdmin}"/></td></tr>
<tr><th>currentAccountId</th><td><c:out value="${currentAccountId}"/></td></tr>
<tr><th>currAccountName</th><td><c:out value="${currAccountName}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>loginName</th></tr>
<c:forEach var="item" items="${formAdminList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.loginName}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th><th>superior</th></tr>
<c:forEach var="item" items="${ffaccessableAccounts4Tree}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.superior}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
