<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CustomFunctionController.setParams (/customFunction.do): the parameters of a form's custom functions, to bind --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>setParams</title>
</head>
<body>
<table>
<tr><th>templateCode</th><td><c:out value="${templateCode}"/></td></tr>
<tr><th>methodName</th><td><c:out value="${methodName}"/></td></tr>
<tr><th>category</th><td><c:out value="${category}"/></td></tr>
<tr><th>find</th><td><c:out value="${find}"/></td></tr>
<tr><th>formAppId</th><td><c:out value="${formAppId}"/></td></tr>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
</table>
<table id="functionParams">
<c:forEach var="fp" items="${functionParams}">
<tr><c:forEach var="e" items="${fp}"><td><c:out value="${e.key}"/>=<c:out value="${e.value}"/></td></c:forEach></tr>
</c:forEach>
</table>
</body>
</html>
