<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- AttitudeController.newAttitude: a new attitude: its label and display name --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>newAttitude</title>
</head>
<body>
<h1>newAttitude</h1>
<table>
<tr><td>labelName</td><td><c:out value="${labelName}"/></td></tr>
<tr><td>displayName</td><td><c:out value="${displayName}"/></td></tr>
</table>
</body>
</html>
