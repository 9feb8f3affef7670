<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.dataFilter: the data filter of a message trigger --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>data filter</title>
</head>
<body>
<table>
<tr><th>dataFilter</th><td><c:out value="${dataFilter}"/></td></tr>
</table>
</body>
</html>
