<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DetaillogController.showDetailLog: the detail log frame of a summary: the handling, reminders and process logs --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showDetailLog</title>
</head>
<body>
<h1>showDetailLog</h1>
<table>
<tr><td>summaryId</td><td><c:out value="${summaryId}"/></td></tr>
<tr><td>processId</td><td><c:out value="${processId}"/></td></tr>
<tr><td>showFlag</td><td><c:out value="${showFlag}"/></td></tr>
<tr><td>isHistoryFlag</td><td><c:out value="${isHistoryFlag}"/></td></tr>
</table>
<a href="<c:url value='/detaillog.do?method=showDealingLog'/>&summaryId=<c:out value='${summaryId}'/>&isHistoryFlag=<c:out value='${isHistoryFlag}'/>">showDealingLog</a>
<a href="<c:url value='/detaillog.do?method=showSuperviseLog'/>&summaryId=<c:out value='${summaryId}'/>">showSuperviseLog</a>
<a href="<c:url value='/detaillog.do?method=showProcessLog'/>&processId=<c:out value='${processId}'/>">showProcessLog</a>
</body>
</html>
