<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SimulationController.newSimulation/copySimulation: a new, edited (newSimulation) or copied (copySimulation) simulation; saved through save (JSON parameters); the nodes as allNodeName (JSON) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>newSimulation</title>
<script type="text/javascript">
var allNodeName = ${empty allNodeName ? 'null' : allNodeName};
</script>
</head>
<body>
<h1>newSimulation</h1>
<table>
<tr><td>openFrom</td><td><c:out value="${openFrom}"/></td></tr>
<tr><td>disable</td><td><c:out value="${disable}"/></td></tr>
<tr><td>emptyConditionValue</td><td><c:out value="${emptyConditionValue}"/></td></tr>
</table>
<table>
<tr><td>id</td><td><c:out value="${simulation.id}"/></td></tr>
<tr><td>code</td><td><c:out value="${simulation.code}"/></td></tr>
<tr><td>createDate</td><td><c:out value="${simulation.createDate}"/></td></tr>
<tr><td>templateSubject</td><td><c:out value="${simulation.templateSubject}"/></td></tr>
<tr><td>templateModifyDate</td><td><c:out value="${simulation.templateModifyDate}"/></td></tr>
<tr><td>formSubject</td><td><c:out value="${simulation.formSubject}"/></td></tr>
<tr><td>reportNumber</td><td><c:out value="${simulation.reportNumber}"/></td></tr>
<tr><td>moduleType</td><td><c:out value="${simulation.moduleType}"/></td></tr>
</table>
</body>
</html>
