<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportDesignController.goSelectFormField: the field chooser of the report designer (from, chartChoiceData) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>set_sum_form_field</title>
</head>
<body>
<h1>set_sum_form_field</h1>
<table>
<tr><td>from</td><td><c:out value="${from}"/></td></tr>
<tr><td>chartChoiceData</td><td><c:out value="${chartChoiceData}"/></td></tr>
</table>
</body>
</html>
