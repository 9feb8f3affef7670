<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ComponentController.formInputChooseSort: the sort of the chosen fields (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sort chosen fields</title>
</head>
<body>
</body>
</html>
