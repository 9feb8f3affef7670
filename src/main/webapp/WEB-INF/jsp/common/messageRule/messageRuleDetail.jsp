<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MessageRuleController.messageRuleDetail: a message rule of a form, saved through saveOrUpdate (the JSON domain messageRule) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>messageRuleDetail</title>
</head>
<body>
<h1>messageRuleDetail</h1>
<table>
<tr><td>messageModes</td><td><c:out value="${messageModes}"/></td></tr>
<tr><td>hasSms</td><td><c:out value="${hasSms}"/></td></tr>
<tr><td>hasEmail</td><td><c:out value="${hasEmail}"/></td></tr>
<tr><td>openFrom</td><td><c:out value="${openFrom}"/></td></tr>
<tr><td>formAppId</td><td><c:out value="${formAppId}"/></td></tr>
<tr><td>isCap4Form</td><td><c:out value="${isCap4Form}"/></td></tr>
</table>
<table>
<tr><td>id</td><td><c:out value="${rule.id}"/></td></tr>
<tr><td>createDate</td><td><c:out value="${rule.createDate}"/></td></tr>
<tr><td>messageTitle</td><td><c:out value="${rule.messageTitle}"/></td></tr>
<tr><td>default</td><td><c:out value="${rule['default']}"/></td></tr>
<tr><td>messageSubject</td><td><c:out value="${rule.messageSubject}"/></td></tr>
<tr><td>messageType</td><td><c:out value="${rule.messageType}"/></td></tr>
<tr><td>receivers</td><td><c:out value="${rule.receivers}"/></td></tr>
<tr><td>messageCondition</td><td><c:out value="${rule.messageCondition}"/></td></tr>
</table>
<form method="post" action="<c:url value='/messageRule.do'/>" id="messageRule">
<input type="hidden" name="method" value="saveOrUpdate">
<input type="hidden" name="ruleId" value="<c:out value='${rule.id}'/>">
messageTitle <input type="text" name="messageTitle" value="<c:out value='${rule.messageTitle}'/>"><br>
messageSubject <input type="text" name="messageSubject" value="<c:out value='${rule.messageSubject}'/>"><br>
messageType <input type="text" name="messageType" value="<c:out value='${rule.messageType}'/>"><br>
receivers <input type="text" name="receivers" value="<c:out value='${rule.receivers}'/>"><br>
messageCondition <input type="text" name="messageCondition" value="<c:out value='${rule.messageCondition}'/>"><br>
<input type="submit" value="saveOrUpdate">
</form>
</body>
</html>
