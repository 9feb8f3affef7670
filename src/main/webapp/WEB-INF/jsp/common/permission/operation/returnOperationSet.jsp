<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CtpPermissionOperationController.returnOperationSet: the operation set returned to the caller (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>returnOperationSet</title>
</head>
<body>
<h1>returnOperationSet</h1>
</body>
</html>
