<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SimulationController.listReports: the reports of a simulation; one opens in reportDetail --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>listReports</title>
</head>
<body>
<h1>listReports</h1>
<table>
<tr><td>simulationId</td><td><c:out value="${simulationId}"/></td></tr>
</table>
<form method="post" action="<c:url value='/simulation.do'/>">
<input type="hidden" name="method" value="reportDetail">
<input type="hidden" name="simulationId" value="<c:out value='${simulationId}'/>">
openType <input type="text" name="openType"><br>
<input type="submit" value="reportDetail">
</form>
</body>
</html>
