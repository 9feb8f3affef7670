<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DetaillogController.showSuperviseLog: showSuperviseLog: the reminders log of a summary; exported through exportRemindersLog --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>superviseLog</title>
</head>
<body>
<h1>superviseLog</h1>
<table>
<tr><th>number</th><th>senderName</th><th>receiverName</th><th>sendTime</th><th>content</th></tr>
<c:forEach items="${ffshowSuperviseInfo.data}" var="item">
<tr><td><c:out value="${item.number}"/></td><td><c:out value="${item.senderName}"/></td><td><c:out value="${item.receiverName}"/></td><td><c:out value="${item.sendTime}"/></td><td><c:out value="${item.content}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/detaillog.do'/>">
<input type="hidden" name="method" value="exportRemindersLog">
summaryId <input type="text" name="summaryId"><br>
<input type="submit" value="exportRemindersLog">
</form>
</body>
</html>
