<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFormulaController.formulaHelp (import form type): the explanation of the import (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>import explanation</title>
</head>
<body>
</body>
</html>
