<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ThreadMonitorController.index: index: the thread monitor page (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>threadmonitor</title>
</head>
<body>
<h1>threadmonitor</h1>
</body>
</html>
