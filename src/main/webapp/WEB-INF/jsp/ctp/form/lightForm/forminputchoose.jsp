<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- LightFormController.formInputChoose: the fields of a view of the light form, with the other items --%>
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
<tr><th>customJson</th><td><c:out value="${customJson}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th><th>fieldType</th><th>ownerTableName</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td><td><c:out value="${item.fieldType}"/></td><td><c:out value="${item.ownerTableName}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>inputType</th></tr>
<c:forEach var="item" items="${otherFields}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${rightDatas}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
