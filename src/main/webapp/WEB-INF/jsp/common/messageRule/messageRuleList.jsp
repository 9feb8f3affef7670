<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MessageRuleController.index: index: the message rules of a form (rows from the message rule manager's list); a rule opens in messageRuleDetail --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>messageRuleList</title>
</head>
<body>
<h1>messageRuleList</h1>
<table>
<tr><td>formAppId</td><td><c:out value="${formAppId}"/></td></tr>
</table>
<form method="post" action="<c:url value='/messageRule.do'/>">
<input type="hidden" name="method" value="showSimpleRuleList">
formId <input type="text" name="formId"><br>
messageType <input type="text" name="messageType"><br>
deadline <input type="text" name="deadline"><br>
alreadyRuleIds <input type="text" name="alreadyRuleIds"><br>
<input type="submit" value="showSimpleRuleList">
</form>
<a href="<c:url value='/messageRule.do?method=messageRuleDetail'/>&formAppId=<c:out value='${formAppId}'/>">messageRuleDetail</a>
</body>
</html>
