<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.templateSendConfig: the settings of templates to send (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>templateSendConfig</title>
</head>
<body>
<h1>templateSendConfig</h1>
</body>
</html>
