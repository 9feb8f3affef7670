<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.setCustomControl: the custom controls a field can take and its current one --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>custom control</title>
</head>
<body>
<table>
<tr><th>key</th><th>value.name</th><th>value.valueType</th></tr>
<c:forEach var="item" items="${allCustomExtend}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.value.name}"/></td><td><c:out value="${item.value.valueType}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach var="e" items="${fieldExtend}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
