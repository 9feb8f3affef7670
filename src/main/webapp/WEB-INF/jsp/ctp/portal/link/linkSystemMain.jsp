<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- signinController.insertSignin: insertSignin names this view but answers null after saving (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>linkSystemMain</title>
</head>
<body>
<h1>linkSystemMain</h1>
</body>
</html>
