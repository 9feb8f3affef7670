<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormBindDesignController.cycleSetting: the cycle settings of a template (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>cycle setting</title>
</head>
<body>
</body>
</html>
