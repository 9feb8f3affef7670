<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CommonPhraseController.turntophrase: turntophrase: the common phrase settings frame (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>commonphraseset</title>
</head>
<body>
<h1>commonphraseset</h1>
</body>
</html>
