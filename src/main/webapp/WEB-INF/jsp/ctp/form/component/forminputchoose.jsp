<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ComponentController.formInputChoose: the form fields and system variables to choose from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>choose form field</title>
</head>
<body>
<table>
<tr><th>choose</th><td><c:out value="${choose}"/></td></tr>
<tr><th>splitObj</th><td><c:out value="${splitObj}"/></td></tr>
<tr><th>pageFrom</th><td><c:out value="${pageFrom}"/></td></tr>
<tr><th>isGovDocForm</th><td><c:out value="${isGovDocForm}"/></td></tr>
<tr><th>customJson</th><td><c:out value="${customJson}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th><th>fieldType</th><th>ownerTableName</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td><td><c:out value="${item.fieldType}"/></td><td><c:out value="${item.ownerTableName}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${systemVarList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
