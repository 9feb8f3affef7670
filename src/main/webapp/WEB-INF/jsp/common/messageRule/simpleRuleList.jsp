<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MessageRuleController.showSimpleRuleList: showSimpleRuleList: the rules of a form to choose from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>simpleRuleList</title>
</head>
<body>
<h1>simpleRuleList</h1>
<table>
<tr><td>formAppId</td><td><c:out value="${formAppId}"/></td></tr>
<tr><td>alreadyRuleIds</td><td><c:out value="${alreadyRuleIds}"/></td></tr>
<tr><td>deadline</td><td><c:out value="${deadline}"/></td></tr>
<tr><td>messageType</td><td><c:out value="${messageType}"/></td></tr>
</table>
</body>
</html>
