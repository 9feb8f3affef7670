<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showProcessCreatePage (/workflow/designer.do): a new template workflow for the form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>createTemplateWorkflow</title>
</head>
<body>
<table>
<tr><th>from</th><td><c:out value="${from}"/></td></tr>
<tr><th>formApp</th><td><c:out value="${formApp}"/></td></tr>
</table>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showDiagram"/><c:param name="formApp" value="${formApp}"/><c:param name="isTemplate" value="${'true'}"/></c:url>
<a href="<c:out value='${u}'/>">design it</a>
</body>
</html>
