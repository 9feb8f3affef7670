<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataRelationController.selfCollMore: the "more" page of the user's own collaborations (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>selfCollMore</title>
</head>
<body>
<h1>selfCollMore</h1>
</body>
</html>
