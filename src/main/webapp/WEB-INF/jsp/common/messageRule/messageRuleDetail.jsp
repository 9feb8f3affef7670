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
</body>
</html>
