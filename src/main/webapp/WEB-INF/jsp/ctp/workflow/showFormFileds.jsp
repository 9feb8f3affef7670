<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CustomFunctionController.showFormFileds (/customFunction.do): the form's fields a parameter may be bound to --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showFormFileds</title>
</head>
<body>
<table>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>formAppId</th><td><c:out value="${formAppId}"/></td></tr>
<tr><th>fieldType</th><td><c:out value="${fieldType}"/></td></tr>
</table>
<table id="formFieldsDefinitionMap">
<tr><th>fieldName</th><th>display</th><th>name</th><th>inputType</th><th>fieldType</th><th>ownerTableName</th><th>masterField</th></tr>
<c:forEach var="e" items="${formFieldsDefinitionMap}">
<tr><td><c:out value="${e.value.fieldName}"/></td><td><c:out value="${e.value.display}"/></td><td><c:out value="${e.value.name}"/></td><td><c:out value="${e.value.inputType}"/></td><td><c:out value="${e.value.fieldType}"/></td><td><c:out value="${e.value.ownerTableName}"/></td><td><c:out value="${e.value.masterField}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
