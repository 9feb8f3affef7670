<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFormulaController.formulaHelp: the help of the formulas (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>formula help</title>
</head>
<body>
</body>
</html>
