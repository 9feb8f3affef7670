<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.flowFieldMap: the fields a flow trigger maps --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>flow field map</title>
</head>
<body>
<table>
<c:forEach var="e" items="${fieldMap}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
