<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.redirect: the form being edited, the design modules to redirect to, and the conversion info --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>redirect</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>moduleName</th><th>url</th></tr>
<c:forEach var="item" items="${managers}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.moduleName}"/></td><td><c:out value="${item.url}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach var="e" items="${convertInfo}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
