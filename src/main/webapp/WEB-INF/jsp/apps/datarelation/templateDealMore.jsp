<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.templateDealMore: the "more" page of template affairs to handle (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>templateDealMore</title>
</head>
<body>
<h1>templateDealMore</h1>
</body>
</html>
