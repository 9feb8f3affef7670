<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- HastenController.openHastenDialog/openHasten: the reminder dialog: the members who may be reminded (openHastenDialog for an affair, openHasten for a summary) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>hastenDialog</title>
</head>
<body>
<h1>hastenDialog</h1>
<table>
<tr><th>memberId</th><th>memberName</th><th>processId</th><th>activityId</th></tr>
<c:forEach items="${userList}" var="item">
<tr><td><c:out value="${item.memberId}"/></td><td><c:out value="${item.memberName}"/></td><td><c:out value="${item.processId}"/></td><td><c:out value="${item.activityId}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
