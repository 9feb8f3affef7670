<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.desc: the help page of the business configurations, with their total --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business configuration help</title>
</head>
<body>
<table>
<tr><th>total</th><td><c:out value="${size}"/></td></tr>
</table>
</body>
</html>
