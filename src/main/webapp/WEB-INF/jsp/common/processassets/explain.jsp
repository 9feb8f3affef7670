<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ProcessAssetsController.processAssetsExplain: processAssetsExplain: the explanation page of process assets (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>explain</title>
</head>
<body>
<h1>explain</h1>
</body>
</html>
