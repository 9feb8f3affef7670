<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ComponentController.selectFormField and selectFormField4Portal: the form fields and system variables to select --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>select form field</title>
</head>
<body>
<table>
<tr><th>value</th><th>name</th><th>inputType</th><th>fieldType</th><th>ownerTable</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.inputType}"/></td><td><c:out value="${item.fieldType}"/></td><td><c:out value="${item.ownerTable}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>value</th><th>name</th><th>inputType</th><th>fieldType</th></tr>
<c:forEach var="item" items="${sysList}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.inputType}"/></td><td><c:out value="${item.fieldType}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
