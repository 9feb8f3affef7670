<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.openShowReportQueryPre: the frame of a report cell's records --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>openshowPre</title>
</head>
<body>
<h1>openshowPre</h1>
<table>
<tr><td>formMasterId</td><td><c:out value="${formMasterId}"/></td></tr>
</table>
</body>
</html>
