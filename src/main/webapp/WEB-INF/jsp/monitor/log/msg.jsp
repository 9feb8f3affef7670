<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SensorControl.checkLog/uploadLog: the answer of checking (checkLog) or uploading (uploadLog) the log of a day --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>msg</title>
</head>
<body>
<h1>msg</h1>
<table>
<tr><td>msg</td><td><c:out value="${msg}"/></td></tr>
</table>
</body>
</html>
