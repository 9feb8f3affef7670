<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.relationCharMessage: the message triggers of a form in the relation chart --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>message triggers</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>isFlow</th><td><c:out value="${isFlow}"/></td></tr>
<tr><th>stop</th><td><c:out value="${stop}"/></td></tr>
</table>
<table>
<tr><th>triggerId</th><th>triggerName</th><th>actionType</th><th>srcFormId</th><th>tarFormId</th></tr>
<c:forEach var="item" items="${triggerList}">
<tr><td><c:out value="${item.triggerId}"/></td><td><c:out value="${item.triggerName}"/></td><td><c:out value="${item.actionType}"/></td><td><c:out value="${item.srcFormId}"/></td><td><c:out value="${item.tarFormId}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
