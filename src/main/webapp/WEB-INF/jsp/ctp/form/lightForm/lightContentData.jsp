<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- LightFormController.formDataDetail: one datum of a light form --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>light form datum</title>
</head>
<body>
<table>
<tr><th>moduleId</th><td><c:out value="${moduleId}"/></td></tr>
<tr><th>moduleType</th><td><c:out value="${moduleType}"/></td></tr>
<tr><th>rightId</th><td><c:out value="${rightId}"/></td></tr>
</table>
</body>
</html>
