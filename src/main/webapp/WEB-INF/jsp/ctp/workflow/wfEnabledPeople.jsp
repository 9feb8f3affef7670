<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- WorkFlowReplaceNodeController.enabledPeople (/workFlowReplaceNode.do): the enabled people to replace with --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>wfEnabledPeople</title>
</head>
<body>
</body>
</html>
