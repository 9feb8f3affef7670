<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BatchController.preBatch: the confirmation before a batch (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>preBatch</title>
</head>
<body>
<h1>preBatch</h1>
</body>
</html>
