<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showMatchScopeExplain (/workflow/designer.do): what the match scopes mean --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowShowMatchScopeExplain</title>
</head>
<body>
<table>
<tr><th>isGroup</th><td><c:out value="${isGroup}"/></td></tr>
</table>
</body>
</html>
