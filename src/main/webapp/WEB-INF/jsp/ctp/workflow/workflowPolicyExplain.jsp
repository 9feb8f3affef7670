<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.policyExplain (/workflow/designer.do): what a node policy means --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowPolicyExplain</title>
</head>
<body>
<table>
<tr><th>isGovVersion</th><td><c:out value="${isGovVersion}"/></td></tr>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
</table>
</body>
</html>
