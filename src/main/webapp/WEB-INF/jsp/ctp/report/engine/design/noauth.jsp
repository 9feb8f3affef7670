<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DesignController.index: index, when the user may not design reports of the category (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>noauth</title>
</head>
<body>
<h1>noauth</h1>
</body>
</html>
