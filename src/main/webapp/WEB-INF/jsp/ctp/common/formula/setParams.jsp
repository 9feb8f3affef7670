<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormulaController.setParams (/formula.do): the parameters of one formula --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>setParams</title>
</head>
<body>
<table>
<tr><th>methodName</th><td><c:out value="${methodName}"/></td></tr>
<tr><th>formAppId</th><td><c:out value="${formAppId}"/></td></tr>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
</table>
<table id="params">
<tr><th>name</th><th>description</th></tr>
<c:forEach var="item" items="${params}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.description}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
