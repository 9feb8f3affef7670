<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.projectConfig: the project relation settings (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>projectConfig</title>
</head>
<body>
<h1>projectConfig</h1>
</body>
</html>
