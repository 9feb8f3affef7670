<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SimulationController.list/execute: the workflow simulations (list; execute runs one and shows the list again); rows from the simulation manager's ajax --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>list</title>
</head>
<body>
<h1>list</h1>
<form method="post" action="<c:url value='/simulation.do'/>">
<input type="hidden" name="method" value="execute">
id <input type="text" name="id"><br>
<input type="submit" value="execute">
</form>
<form method="post" action="<c:url value='/simulation.do'/>">
<input type="hidden" name="method" value="listReports">
id <input type="text" name="id"><br>
<input type="submit" value="listReports">
</form>
<a href="<c:url value='/simulation.do?method=newSimulation'/>">newSimulation</a>
</body>
</html>
