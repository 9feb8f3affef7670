<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DetaillogController.showDealingLog: showDealingLog: the node handling log of a summary; exported through exportExcel --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dealingLog</title>
</head>
<body>
<h1>dealingLog</h1>
<table>
<tr><td>numTotal</td><td><c:out value="${numTotal}"/></td></tr>
<tr><td>numProcessed</td><td><c:out value="${numProcessed}"/></td></tr>
<tr><td>numPending</td><td><c:out value="${numPending}"/></td></tr>
<tr><td>numViewed</td><td><c:out value="${numViewed}"/></td></tr>
<tr><td>numNotViewed</td><td><c:out value="${numNotViewed}"/></td></tr>
<tr><td>_summaryId</td><td><c:out value="${_summaryId}"/></td></tr>
<tr><td>_isHistoryFlag</td><td><c:out value="${_isHistoryFlag}"/></td></tr>
<tr><td>configReadStateEnable</td><td><c:out value="${configReadStateEnable}"/></td></tr>
</table>
<table>
<tr><th>handler</th><th>policyName</th><th>stateLabel</th><th>createDate</th><th>firstViewDate</th><th>finishDate</th><th>deadline</th></tr>
<c:forEach items="${ffshowListInfo.data}" var="item">
<tr><td><c:out value="${item.handler}"/></td><td><c:out value="${item.policyName}"/></td><td><c:out value="${item.stateLabel}"/></td><td><c:out value="${item.createDate}"/></td><td><c:out value="${item.firstViewDate}"/></td><td><c:out value="${item.finishDate}"/></td><td><c:out value="${item.deadline}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/detaillog.do'/>">
<input type="hidden" name="method" value="exportExcel">
<input type="hidden" name="summaryId" value="<c:out value='${_summaryId}'/>">
<input type="hidden" name="isHistoryFlag" value="<c:out value='${_isHistoryFlag}'/>">
appName <input type="text" name="appName"><br>
appTypeName <input type="text" name="appTypeName"><br>
<input type="submit" value="exportExcel">
</form>
</body>
</html>
