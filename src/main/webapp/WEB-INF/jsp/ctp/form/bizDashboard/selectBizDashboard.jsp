<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizDashboardController.selectBizDashboard: the dashboards the user may see (the list comes by ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>select business dashboard</title>
</head>
<body>
</body>
</html>
