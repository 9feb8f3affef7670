<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFormulaController.like: the like function of a field --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>like function</title>
</head>
<body>
<table>
<tr><th>formName</th><td><c:out value="${form.formName}"/></td></tr>
<tr><th>fieldName</th><td><c:out value="${field.name}"/></td></tr>
<tr><th>fieldDisplay</th><td><c:out value="${fieldDisplay}"/></td></tr>
<tr><th>qsType</th><td><c:out value="${qsType}"/></td></tr>
<tr><th>function_str</th><td><c:out value="${function_str}"/></td></tr>
<tr><th>otherForm</th><td><c:out value="${otherForm.formName}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th></tr>
<c:forEach var="item" items="${masterCalcFields}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
