<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- WorkFlowDesignerController.superNodeActionConfigTestPage (/workflow/designer.do): a test configuration page of a super node action --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>superNodeActionConfigTestPage</title>
</head>
<body>
</body>
</html>
