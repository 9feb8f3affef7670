<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SimulationController.simulationEntry: the template categories to simulate in; a simulation is made through newSimulation --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>simulationEntry</title>
</head>
<body>
<h1>simulationEntry</h1>
<table>
<tr><td>categoryType</td><td><c:out value="${categoryType}"/></td></tr>
<tr><td>categoryId</td><td><c:out value="${categoryId}"/></td></tr>
</table>
<form method="post" action="<c:url value='/simulation.do'/>">
<input type="hidden" name="method" value="newSimulation">
id <input type="text" name="id"><br>
openFrom <input type="text" name="openFrom"><br>
templateId <input type="text" name="templateId"><br>
disable <input type="text" name="disable"><br>
<input type="submit" value="newSimulation">
</form>
<table>
</html>
