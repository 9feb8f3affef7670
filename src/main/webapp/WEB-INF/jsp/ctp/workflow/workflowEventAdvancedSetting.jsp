<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.advancedSetting (/workflow/designer.do): the workflow event managers to choose from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowEventAdvancedSetting</title>
</head>
<body>
<table id="eventManagerLabelMap">
<c:forEach var="e" items="${eventManagerLabelMap}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
