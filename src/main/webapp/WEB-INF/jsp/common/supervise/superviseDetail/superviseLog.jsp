<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperviseController.showLog: showLog: the supervision log page (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>superviseLog</title>
</head>
<body>
<h1>superviseLog</h1>
</body>
</html>
