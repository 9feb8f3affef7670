<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ComponentController.userConditionSet: the input types, system variables and enums of a user condition --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>user condition</title>
</head>
<body>
<table>
<tr><th>text</th><td><c:out value="${text.key}"/></td></tr>
<tr><th>textArea</th><td><c:out value="${textArea.key}"/></td></tr>
<tr><th>radio</th><td><c:out value="${radio.key}"/></td></tr>
<tr><th>select</th><td><c:out value="${select.key}"/></td></tr>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${userInputTypes}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${systemVarList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>enumname</th></tr>
<c:forEach var="item" items="${enums}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.enumname}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
