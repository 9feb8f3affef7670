<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showWorkflowBranchMoreOption (/workflow/designer.do): the description and options of a branch --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowBranchMoreOption</title>
</head>
<body>
<table>
<tr><th>readonly</th><td><c:out value="${readonly}"/></td></tr>
<tr><th>linkId</th><td><c:out value="${linkId}"/></td></tr>
<tr><th>branchDescTitle</th><td><c:out value="${branchDescTitle}"/></td></tr>
</table>
</body>
</html>
