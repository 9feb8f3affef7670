<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormListController.helpInfo: the help page of the forms of a type, with their total --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form help</title>
</head>
<body>
<table>
<tr><th>formtype</th><td><c:out value="${formtype}"/></td></tr>
<tr><th>title</th><td><c:out value="${title}"/></td></tr>
<tr><th>size</th><td><c:out value="${size}"/></td></tr>
</table>
</body>
</html>
