<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PlatViewController.body: body: the platform view's body --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>platview_body</title>
</head>
<body>
<h1>platview_body</h1>
<table>
<tr><td>i18nFlag</td><td><c:out value="${i18nFlag}"/></td></tr>
</table>
</body>
</html>
