<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.triggerFillBack: the fields filled back between a source and a target form --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fill back</title>
</head>
<body>
<table>
<tr><th>fromForm</th><td><c:out value="${fromFormBean.formName}"/></td></tr>
<tr><th>toForm</th><td><c:out value="${toFormBean.formName}"/></td></tr>
<tr><th>hasBack</th><td><c:out value="${hasBack}"/></td></tr>
<tr><th>error</th><td><c:out value="${error}"/></td></tr>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${srcList}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${tarList}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${srcListBack}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${tarListBack}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
