<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BatchController.showResult: the result of a batch (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showBatchResult</title>
</head>
<body>
<h1>showBatchResult</h1>
</body>
</html>
