<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.desc: the help of the form sections (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form section help</title>
</head>
<body>
</body>
</html>
