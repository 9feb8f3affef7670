<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CustomFunctionController.showSystemVariables (/customFunction.do): the system variables a parameter may be bound to --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showSystemVariables</title>
</head>
<body>
<table>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>formAppId</th><td><c:out value="${formAppId}"/></td></tr>
<tr><th>fieldType</th><td><c:out value="${fieldType}"/></td></tr>
</table>
<table id="systemVariablesList">
<tr><th>formulaName</th><th>formulaAlias</th><th>formulaType</th><th>dataType</th><th>returnType</th><th>description</th></tr>
<c:forEach var="item" items="${systemVariablesList}">
<tr><td><c:out value="${item.formulaName}"/></td><td><c:out value="${item.formulaAlias}"/></td><td><c:out value="${item.formulaType}"/></td><td><c:out value="${item.dataType}"/></td><td><c:out value="${item.returnType}"/></td><td><c:out value="${item.description}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
