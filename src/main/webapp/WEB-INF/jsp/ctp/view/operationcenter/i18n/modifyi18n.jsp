<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- I18NResourceController.getResourceModify/saveResourceModify: a resource string in each language (getResourceModify: ffmyfrm), saved through saveResourceModify (which shows the page again) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>modifyi18n</title>
</head>
<body>
<h1>modifyi18n</h1>
<table>
<c:forEach items="${userMap}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
