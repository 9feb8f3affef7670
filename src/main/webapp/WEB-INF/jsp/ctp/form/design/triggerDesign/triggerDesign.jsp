<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerDesignController.index: the triggers of the form being edited and the actions it can use --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>trigger design</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>fillBackType</th><td><c:out value="${fillBackType}"/></td></tr>
<tr><th>norType</th><td><c:out value="${norType}"/></td></tr>
<tr><th>formModuleType</th><td><c:out value="${formModuleType}"/></td></tr>
<tr><th>colModuleType</th><td><c:out value="${colModuleType}"/></td></tr>
<tr><th>isAdvanced</th><td><c:out value="${isAdvanced}"/></td></tr>
<tr><th>sendSMS</th><td><c:out value="${sendSMS}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th></tr>
<c:forEach var="item" items="${actionList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th><th>type</th><th>state</th></tr>
<c:forEach var="item" items="${formBean.triggerList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.type}"/></td><td><c:out value="${item.state}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/triggerDesign.do'/>" method="post">
<input type="hidden" name="method" value="saveTrigger">
<textarea name="_json_params" rows="4" cols="80">{"triggerSet":{"id":"","name":"","state":"","triggerType":""},"actionTable":[{"actionType":""}]}</textarea><br>
<input type="submit" value="save">
</form>
<p><a href="<c:url value='/form/triggerDesign.do'/>?method=triggerDateTimeSet">time</a></p>
<p><a href="<c:url value='/form/triggerDesign.do'/>?method=triggerTemplate">templates</a></p>
<p><a href="<c:url value='/form/triggerDesign.do'/>?method=linkage">linkage</a></p>
<p><a href="<c:url value='/form/triggerDesign.do'/>?method=automatic">automatic update</a></p>
</body>
</html>
