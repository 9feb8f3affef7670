<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizDashboardController.listBizDashboard: the business dashboards (the list comes by ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business dashboards</title>
</head>
<body>
<p><a href="<c:url value='/form/bizDashboard.do'/>?method=newDashboard">new dashboard</a></p>
<form action="<c:url value='/form/bizDashboard.do'/>" method="post">
<input type="hidden" name="method" value="editDashboard">
boardId <input type="text" name="boardId"><br>
<input type="submit" value="edit">
</form>
<p><a href="<c:url value='/form/bizDashboard.do'/>?method=helpInfo">help</a></p>
</body>
</html>
