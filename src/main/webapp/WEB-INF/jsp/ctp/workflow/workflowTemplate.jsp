<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showProcessTemplate (/workflow/designer.do): the process templates' page --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowTemplate</title>
</head>
<body>
<a href="<c:url value='/workflow/designer.do?method=showProcessTemplateList'/>">templates</a>
<a href="<c:url value='/workflow/designer.do?method=showProcessCaseList'/>">cases</a>
<a href="<c:url value='/workflow/designer.do?method=showSendWorkflowPage'/>">send a workflow</a>
<a href="<c:url value='/workflow/designer.do?method=showProcessCreatePage'/>">new template workflow</a>
</body>
</html>
