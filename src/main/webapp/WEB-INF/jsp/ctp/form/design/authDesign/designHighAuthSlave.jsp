<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormAuthDesignController.formDesignHighAuthSlave: the advanced authorities of the sub tables of the form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sub table advanced authority</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${fb.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${fb.formName}"/></td></tr>
</table>
<table>
<tr><th>tableName</th><th>display</th><th>tableType</th></tr>
<c:forEach var="item" items="${fb.tableList}">
<tr><td><c:out value="${item.tableName}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.tableType}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
