<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFormulaController.getPreRow: the previous row function of a sub table field --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>previous row function</title>
</head>
<body>
<table>
<tr><th>formName</th><td><c:out value="${form.formName}"/></td></tr>
<tr><th>fieldName</th><td><c:out value="${field.name}"/></td></tr>
<tr><th>oFieldName</th><td><c:out value="${oField.name}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
