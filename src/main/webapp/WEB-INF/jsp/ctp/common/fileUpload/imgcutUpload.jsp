<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ImagecutUploadController.imgCutting: imgCutting: the picture cutting upload page (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>imgcutUpload</title>
</head>
<body>
<h1>imgcutUpload</h1>
</body>
</html>
