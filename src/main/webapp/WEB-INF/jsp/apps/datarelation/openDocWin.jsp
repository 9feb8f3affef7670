<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.openDocWin: the document chooser window (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>openDocWin</title>
</head>
<body>
<h1>openDocWin</h1>
</body>
</html>
