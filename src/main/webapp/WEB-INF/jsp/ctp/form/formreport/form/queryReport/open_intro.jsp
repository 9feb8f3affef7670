<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.openInfo: the introduction of a form's reports --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>open_intro</title>
</head>
<body>
<h1>open_intro</h1>
<table>
<tr><td>formId</td><td><c:out value="${formId}"/></td></tr>
</table>
</body>
</html>
