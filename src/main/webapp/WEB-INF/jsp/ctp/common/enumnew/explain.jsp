<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- EnumController.explainDetail: explainDetail: the explanation of an enumeration kind --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>explain</title>
</head>
<body>
<h1>explain</h1>
<table>
<tr><td>enumType</td><td><c:out value="${enumType}"/></td></tr>
<tr><td>total</td><td><c:out value="${total}"/></td></tr>
</table>
</body>
</html>
