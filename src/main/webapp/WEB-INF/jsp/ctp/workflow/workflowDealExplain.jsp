<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showDealExplain (/workflow/designer.do): the note of a node --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowDealExplain</title>
</head>
<body>
<table>
<tr><th>desc</th><td><c:out value="${desc}"/></td></tr>
</table>
</body>
</html>
