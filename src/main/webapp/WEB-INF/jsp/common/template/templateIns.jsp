<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- TemplateInsController.templateIns/templateHistoryIns: the instructions of a template (templateIns) or of a template history version (templateHistoryIns) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>templateIns</title>
</head>
<body>
<h1>templateIns</h1>
<table>
<tr><td>isCap4</td><td><c:out value="${isCap4}"/></td></tr>
<tr><td>formAppId</td><td><c:out value="${formAppId}"/></td></tr>
<tr><td>templateType</td><td><c:out value="${templateType}"/></td></tr>
<tr><td>id</td><td><c:out value="${id}"/></td></tr>
<tr><td>bodyType</td><td><c:out value="${bodyType}"/></td></tr>
<tr><td>moduleType</td><td><c:out value="${moduleType}"/></td></tr>
<tr><td>workflowId</td><td><c:out value="${workflowId}"/></td></tr>
<tr><td>showCollForm</td><td><c:out value="${showCollForm}"/></td></tr>
<tr><td>showGovdocForm</td><td><c:out value="${showGovdocForm}"/></td></tr>
<tr><td>showGovdocContent</td><td><c:out value="${showGovdocContent}"/></td></tr>
<tr><td>showInfoForm</td><td><c:out value="${showInfoForm}"/></td></tr>
<tr><td>showInfoContent</td><td><c:out value="${showInfoContent}"/></td></tr>
<tr><td>showEdocForm</td><td><c:out value="${showEdocForm}"/></td></tr>
<tr><td>showEdocContent</td><td><c:out value="${showEdocContent}"/></td></tr>
<tr><td>showProcess</td><td><c:out value="${showProcess}"/></td></tr>
<tr><td>showIns</td><td><c:out value="${showIns}"/></td></tr>
</table>
</body>
</html>
