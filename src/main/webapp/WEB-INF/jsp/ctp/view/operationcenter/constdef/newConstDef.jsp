<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ConstDefController.newConstDefPage: newConstDefPage: a new constant definition, saved through newConstDef --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>newConstDef</title>
</head>
<body>
<h1>newConstDef</h1>
</body>
</html>
