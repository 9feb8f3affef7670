<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperviseController.showAffair: the affair of a supervision --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showAffair</title>
</head>
<body>
<h1>showAffair</h1>
<table>
<tr><td>id</td><td><c:out value="${id}"/></td></tr>
</table>
</body>
</html>
