<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SimulationController.simulationMain: the simulation page of a template; a simulation is made through newSimulation --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>simulationMain</title>
</head>
<body>
<h1>simulationMain</h1>
<table>
<tr><td>appName</td><td><c:out value="${appName}"/></td></tr>
<tr><td>showTitle</td><td><c:out value="${showTitle}"/></td></tr>
</table>
<table>
<tr><td>subject</td><td><c:out value="${template.subject}"/></td></tr>
<tr><td>type</td><td><c:out value="${template.type}"/></td></tr>
<tr><td>state</td><td><c:out value="${template.state}"/></td></tr>
<tr><td>description</td><td><c:out value="${template.description}"/></td></tr>
<tr><td>memberId</td><td><c:out value="${template.memberId}"/></td></tr>
<tr><td>createDate</td><td><c:out value="${template.createDate}"/></td></tr>
<tr><td>sort</td><td><c:out value="${template.sort}"/></td></tr>
<tr><td>toBeReleasedVersion</td><td><c:out value="${template.toBeReleasedVersion}"/></td></tr>
</table>
<form method="post" action="<c:url value='/simulation.do'/>">
<input type="hidden" name="method" value="newSimulation">
id <input type="text" name="id"><br>
openFrom <input type="text" name="openFrom"><br>
templateId <input type="text" name="templateId"><br>
disable <input type="text" name="disable"><br>
<input type="submit" value="newSimulation">
</form>
</body>
</html>
