<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ComponentController.formInputChooseRename: the system variables and fields of the same type a field's default value can take --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>field default value</title>
</head>
<body>
<table>
<tr><th>inputType</th><td><c:out value="${inputType}"/></td></tr>
<tr><th>externalType</th><td><c:out value="${externalType}"/></td></tr>
<tr><th>fieldType</th><td><c:out value="${fieldType}"/></td></tr>
<tr><th>digitNum</th><td><c:out value="${digitNum}"/></td></tr>
<tr><th>fieldLength</th><td><c:out value="${fieldLength}"/></td></tr>
<tr><th>urlPage</th><td><c:out value="${urlPage}"/></td></tr>
<tr><th>pageFrom</th><td><c:out value="${pageFrom}"/></td></tr>
</table>
<table>
<tr><th>[0]</th><th>[1]</th></tr>
<c:forEach var="item" items="${systemVarList}">
<tr><td><c:out value="${item[0]}"/></td><td><c:out value="${item[1]}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${sameTypeFields}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
