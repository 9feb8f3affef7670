<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ComponentController.rename: renames a chosen item (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>rename</title>
</head>
<body>
</body>
</html>
