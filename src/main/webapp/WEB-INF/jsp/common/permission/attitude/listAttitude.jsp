<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- AttitudeController.attitudeChoose: attitudeChoose: the attitudes a node permission offers; a new one through newAttitude --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>listAttitude</title>
</head>
<body>
<h1>listAttitude</h1>
<table>
<tr><td>permissionId</td><td><c:out value="${permissionId}"/></td></tr>
<tr><td>chooseAttitude</td><td><c:out value="${chooseAttitude}"/></td></tr>
<tr><td>defaultAttitude</td><td><c:out value="${defaultAttitude}"/></td></tr>
<tr><td>haveRead</td><td><c:out value="${haveRead}"/></td></tr>
<tr><td>agree</td><td><c:out value="${agree}"/></td></tr>
<tr><td>disagree</td><td><c:out value="${disagree}"/></td></tr>
</table>
<form method="post" action="<c:url value='/attitude.do'/>">
<input type="hidden" name="method" value="newAttitude">
labelName <input type="text" name="labelName"><br>
displayName <input type="text" name="displayName"><br>
<input type="submit" value="newAttitude">
</form>
</body>
</html>
