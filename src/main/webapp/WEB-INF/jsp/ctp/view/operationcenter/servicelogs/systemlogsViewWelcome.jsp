<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SystemLogsManageController.welcome: welcome: the system logs' welcome page (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>systemlogsViewWelcome</title>
</head>
<body>
<h1>systemlogsViewWelcome</h1>
</body>
</html>
