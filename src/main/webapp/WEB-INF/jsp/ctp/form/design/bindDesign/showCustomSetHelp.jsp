<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormBindDesignController.showCustomSetHelp: the help of the custom settings (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>custom setting help</title>
</head>
<body>
</body>
</html>
