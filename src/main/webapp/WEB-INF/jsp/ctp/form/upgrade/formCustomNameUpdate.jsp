<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormUpdateController.customName: the page of the custom name update (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form custom name update</title>
</head>
<body>
</body>
</html>
