<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.goIndexIntro: the introduction of the form reports (their number) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>index_intro</title>
</head>
<body>
<h1>index_intro</h1>
<table>
<tr><td>reportSize</td><td><c:out value="${reportSize}"/></td></tr>
<tr><td>formType</td><td><c:out value="${formType}"/></td></tr>
</table>
</body>
</html>
