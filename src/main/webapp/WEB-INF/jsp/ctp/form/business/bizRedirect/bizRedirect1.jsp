<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.fieldDesign: redirect to the field design (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>field design</title>
</head>
<body>
</body>
</html>
