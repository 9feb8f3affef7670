<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.authDesign: redirect to the authority design (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>authority design</title>
</head>
<body>
</body>
</html>
