<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- WorkFlowDesignerController.showWorkFlowMultiPeopleSelectPage (/workflow/designer.do): choosing among several people of a node --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showWorkFlowMultiPeopleSelectPage</title>
</head>
<body>
</body>
</html>
