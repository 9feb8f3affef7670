<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CommonPhraseController.gotolistpage: gotolistpage: the personal phrase list page (no model; rows from the phrase manager's ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>personalphraselist</title>
</head>
<body>
<h1>personalphraselist</h1>
</body>
</html>
