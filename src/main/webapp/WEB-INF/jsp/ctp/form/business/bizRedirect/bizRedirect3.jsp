<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.queryDesign: redirect to the query design (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>query design</title>
</head>
<body>
</body>
</html>
