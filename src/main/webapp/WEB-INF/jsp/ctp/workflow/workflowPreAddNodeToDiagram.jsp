<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- WorkFlowDesignerController.addNodeToDiagram (/workflow/designer.do): adding a node to the diagram --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowPreAddNodeToDiagram</title>
</head>
<body>
</body>
</html>
