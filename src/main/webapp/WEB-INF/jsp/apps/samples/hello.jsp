<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- WorkFlowDesignerController.replaceNodeFromDiagram (/workflow/designer.do): replacing a node of the diagram (a sample page) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>hello</title>
</head>
<body>
</body>
</html>
