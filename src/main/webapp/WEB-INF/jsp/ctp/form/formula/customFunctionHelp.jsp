<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFormulaController.customFunctionHelp: the help of the custom functions (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>custom function help</title>
</head>
<body>
</body>
</html>
