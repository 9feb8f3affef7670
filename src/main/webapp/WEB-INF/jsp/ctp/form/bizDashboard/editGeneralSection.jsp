<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizDashboardController.editGeneralSection: the show types of a general section --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>general section</title>
</head>
<body>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${showTypeList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
