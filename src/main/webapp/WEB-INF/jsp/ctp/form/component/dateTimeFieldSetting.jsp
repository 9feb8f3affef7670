<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ComponentController.dateTimeFieldSetting: the date variables a date or date-time field can take --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>date time field setting</title>
</head>
<body>
<table>
<tr><th>inputType</th><td><c:out value="${inputType}"/></td></tr>
<tr><th>fieldType</th><td><c:out value="${fieldType}"/></td></tr>
</table>
<table>
<tr><th>[0]</th><th>[1]</th></tr>
<c:forEach var="item" items="${dateVarList}">
<tr><td><c:out value="${item[0]}"/></td><td><c:out value="${item[1]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
