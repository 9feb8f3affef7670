<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- WorkFlowDesignerController.showWorkFlowMatchResultPage (/workflow/designer.do): the result of matching the workflow's people --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showWorkFlowMatchResultPage</title>
</head>
<body>
</body>
</html>
