<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ImageIconUploadController.imageUpload: the picture upload page (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>imageUpload</title>
</head>
<body>
<h1>imageUpload</h1>
</body>
</html>
