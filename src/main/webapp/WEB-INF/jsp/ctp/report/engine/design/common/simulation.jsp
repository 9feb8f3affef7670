<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DesignController.simulation: the simulation page of report designs (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>simulation</title>
</head>
<body>
<h1>simulation</h1>
</body>
</html>
