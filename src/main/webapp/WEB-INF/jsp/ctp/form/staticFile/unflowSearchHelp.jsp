<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- StaticFileController.getUnflowSearchHelp: the static help page of the unflow form search --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>unflow search help</title>
</head>
<body>
</body>
</html>
