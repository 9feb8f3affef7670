<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormBindDesignController.viewSetting4Phone: the operations of a binding and its phone and PC settings --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>phone view setting</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>display</th><th>value</th></tr>
<c:forEach var="item" items="${sobs}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.value}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach var="e" items="${phoneDatas}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach var="e" items="${pcDatas}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
