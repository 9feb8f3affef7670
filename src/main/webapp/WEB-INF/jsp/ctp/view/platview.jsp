<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PlatViewController.index: index: the platform view frame; its body opens in body --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>platview</title>
</head>
<body>
<h1>platview</h1>
<table>
<tr><td>pageTitle</td><td><c:out value="${pageTitle}"/></td></tr>
</table>
<a href="<c:url value='/platView.do?method=body'/>">body</a>
</body>
</html>
