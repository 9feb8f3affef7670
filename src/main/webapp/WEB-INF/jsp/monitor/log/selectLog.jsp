<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SensorControl.selectLog: the choice of the day whose log is checked (checkLog) and uploaded (uploadLog) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>selectLog</title>
</head>
<body>
<h1>selectLog</h1>
<form method="post" action="<c:url value='/sensorControl.do'/>">
<input type="hidden" name="method" value="uploadLog">
logDateStr <input type="text" name="logDateStr"><br>
<input type="submit" value="uploadLog">
</form>
<form method="post" action="<c:url value='/sensorControl.do'/>">
<input type="hidden" name="method" value="checkLog">
logDateStr <input type="text" name="logDateStr"><br>
<input type="submit" value="checkLog">
</form>
</body>
</html>
