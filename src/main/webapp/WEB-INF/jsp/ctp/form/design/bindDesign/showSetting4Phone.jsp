<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormBindDesignController.showSetting4Phone: the show (flag 1) or search fields of a binding on the phone --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>phone field setting</title>
</head>
<body>
<table>
<tr><th>flag</th><td><c:out value="${flag}"/></td></tr>
<tr><th>imageFields</th><td><c:out value="${imageFields}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${showFieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${showSystemVarList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>name</th><th>display</th><th>inputType</th></tr>
<c:forEach var="item" items="${searchFieldList}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.inputType}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${searchSystemVarList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
