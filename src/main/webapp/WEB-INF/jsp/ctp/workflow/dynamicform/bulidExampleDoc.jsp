<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WFDynamicFormController.bulidExampleDoc: the example document of dynamic forms (no model); the template is downloaded through downdynamicTemplate --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>bulidExampleDoc</title>
</head>
<body>
<h1>bulidExampleDoc</h1>
<a href="<c:url value='/wfDynamicForm.do?method=downdynamicTemplate'/>">downdynamicTemplate</a>
</body>
</html>
