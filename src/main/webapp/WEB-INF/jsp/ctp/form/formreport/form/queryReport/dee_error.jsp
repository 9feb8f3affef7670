<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.toDee: the answer when a report's data-exchange task is asked for (meg 0 or 1) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dee_error</title>
</head>
<body>
<h1>dee_error</h1>
<table>
<tr><td>meg</td><td><c:out value="${meg}"/></td></tr>
</table>
</body>
</html>
