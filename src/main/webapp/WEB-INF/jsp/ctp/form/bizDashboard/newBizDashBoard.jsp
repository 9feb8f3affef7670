<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizDashboardController.saveBizDashboard: the business dashboard is saved --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business dashboard saved</title>
</head>
<body>
<p><a href="<c:url value='/form/bizDashboard.do'/>?method=listBizDashboard">business dashboards</a></p>
</body>
</html>
