<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ImageIconUploadController.iconUpload: the icon upload page (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>iconUpload</title>
</head>
<body>
<h1>iconUpload</h1>
</body>
</html>
