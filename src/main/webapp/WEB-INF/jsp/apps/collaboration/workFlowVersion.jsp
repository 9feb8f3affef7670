<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- TemplateApproveController.workFlowVersion: the version list page of a template --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workFlowVersion</title>
</head>
<body>
<h1>workFlowVersion</h1>
<table>
<tr><td>templateId</td><td><c:out value="${templateId}"/></td></tr>
</table>
</body>
</html>
