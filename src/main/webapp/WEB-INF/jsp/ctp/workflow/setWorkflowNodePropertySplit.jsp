<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- WorkFlowDesignerController.setWorkflowNodeProperty (/workflow/designer.do): a split node (nodeName "split"), which has no properties to set --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>setWorkflowNodePropertySplit</title>
</head>
<body>
</body>
</html>
