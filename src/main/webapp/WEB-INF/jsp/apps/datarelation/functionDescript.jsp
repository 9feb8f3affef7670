<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.functionDescription: the description of a data relation's template: template, form, creator and department --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>functionDescript</title>
</head>
<body>
<h1>functionDescript</h1>
<table>
<tr><td>templateName</td><td><c:out value="${templateName}"/></td></tr>
<tr><td>formName</td><td><c:out value="${formName}"/></td></tr>
<tr><td>createMemberName</td><td><c:out value="${createMemberName}"/></td></tr>
<tr><td>departName</td><td><c:out value="${departName}"/></td></tr>
<tr><td>local</td><td><c:out value="${local}"/></td></tr>
</table>
</body>
</html>
