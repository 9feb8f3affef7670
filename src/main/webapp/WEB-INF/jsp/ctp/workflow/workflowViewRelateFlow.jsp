<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SubProcessController.viewRelateFlow (/subProcess.do): the sub-processes a node of a process started --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowViewRelateFlow</title>
<script type="text/javascript">
var subListJson = ${empty subListJson ? 'null' : subListJson};
</script>
</head>
<body>
<table>
<tr><th>processId</th><td><c:out value="${processId}"/></td></tr>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>commonTrue</th><td><c:out value="${commonTrue}"/></td></tr>
<tr><th>commonFalse</th><td><c:out value="${commonFalse}"/></td></tr>
<tr><th>isHistoryFlag</th><td><c:out value="${isHistoryFlag}"/></td></tr>
</table>
<table id="subList">
<tr><th>subProcessTempleteId</th><th>subProcessProcessId</th><th>subProcessCaseId</th><th>subProcessSender</th><th>conditionTitle</th><th>isForce</th><th>isFinished</th><th>createTime</th></tr>
<c:forEach var="item" items="${subList}">
<tr><td><c:out value="${item.subProcessTempleteId}"/></td><td><c:out value="${item.subProcessProcessId}"/></td><td><c:out value="${item.subProcessCaseId}"/></td><td><c:out value="${item.subProcessSender}"/></td><td><c:out value="${item.conditionTitle}"/></td><td><c:out value="${item.isForce}"/></td><td><c:out value="${item.isFinished}"/></td><td><c:out value="${item.createTime}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
