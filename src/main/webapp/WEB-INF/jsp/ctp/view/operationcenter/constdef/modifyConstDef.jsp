<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ConstDefController.modifyConstDefPage: modifyConstDefPage: a constant definition (ffmyfrm), saved through modifyConstDef --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>modifyConstDef</title>
</head>
<body>
<h1>modifyConstDef</h1>
<table>
<tr><td>constType</td><td><c:out value="${constType}"/></td></tr>
</table>
</body>
</html>
