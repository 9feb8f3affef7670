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
<tr><th>name</th><th>display</th><th>inputType</th><th>fieldType</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td><td><c:out value="${item.fieldType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${sysList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
