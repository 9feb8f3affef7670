<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.tableEchoSetting and echoSetting: the echo settings between related forms and their fill-back triggers --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>echo setting</title>
</head>
<body>
<table>
<tr><th>isChar</th><td><c:out value="${isChar}"/></td></tr>
<tr><th>triggerId</th><td><c:out value="${triggerId}"/></td></tr>
<tr><th>srcFormId</th><td><c:out value="${srcFormId}"/></td></tr>
<tr><th>tarFormId</th><td><c:out value="${tarFormId}"/></td></tr>
<tr><th>tarFormName</th><td><c:out value="${tarFormName}"/></td></tr>
</table>
<table>
<tr><th>actionId</th><th>actionType</th><th>srcField</th><th>tarField</th></tr>
<c:forEach var="item" items="${result}">
<tr><td><c:out value="${item.actionId}"/></td><td><c:out value="${item.actionType}"/></td><td><c:out value="${item.srcField}"/></td><td><c:out value="${item.tarField}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${resultSet}">
<tr><td><c:out value="${item}"/></td></tr>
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
