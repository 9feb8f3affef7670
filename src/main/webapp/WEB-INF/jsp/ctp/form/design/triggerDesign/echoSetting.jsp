<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerDesignController.echoSetting: the outside-written fields, their relations and the fill-back triggers --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>echo setting</title>
</head>
<body>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${outWriteFields}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>[0]</th><th>[1]</th></tr>
<c:forEach var="item" items="${relation}">
<tr><td><c:out value="${item[0]}"/></td><td><c:out value="${item[1]}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th><th>type</th><th>state</th></tr>
<c:forEach var="item" items="${fillBackSet}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.type}"/></td><td><c:out value="${item.state}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
