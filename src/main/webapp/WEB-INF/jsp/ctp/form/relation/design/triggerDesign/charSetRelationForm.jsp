<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.relationCharFormRelation: the form relations between a source and a target form --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form relations</title>
</head>
<body>
<table>
<tr><th>srcFormId</th><td><c:out value="${srcFormId}"/></td></tr>
<tr><th>tarFormId</th><td><c:out value="${tarFormId}"/></td></tr>
<tr><th>srcFormName</th><td><c:out value="${srcForm.formName}"/></td></tr>
</table>
<table>
<tr><th>triggerId</th><th>triggerName</th><th>relationField</th><th>relationForm</th><th>relationAttrbute</th></tr>
<c:forEach var="item" items="${result}">
<tr><td><c:out value="${item.triggerId}"/></td><td><c:out value="${item.triggerName}"/></td><td><c:out value="${item.relationField}"/></td><td><c:out value="${item.relationForm}"/></td><td><c:out value="${item.relationAttrbute}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
