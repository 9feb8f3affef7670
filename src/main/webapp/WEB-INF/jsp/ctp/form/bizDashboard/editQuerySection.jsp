<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizDashboardController.editQuerySection: the show types of a query section and the query's indicators --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>query section</title>
</head>
<body>
<table>
<tr><th>queryName</th><td><c:out value="${queryName}"/></td></tr>
<tr><th>queryId</th><td><c:out value="${formQueryBean.id}"/></td></tr>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${showTypeList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>type</th><th>indicateField</th><th>fieldDisplay</th><th>showTitle</th></tr>
<c:forEach var="item" items="${indicatorList}">
<tr><td><c:out value="${item.type}"/></td><td><c:out value="${item.indicateField}"/></td><td><c:out value="${item.fieldDisplay}"/></td><td><c:out value="${item.showTitle}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
