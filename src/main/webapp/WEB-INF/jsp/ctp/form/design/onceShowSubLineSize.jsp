<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormListController.setOnceShowSubLineSize: the number of sub table lines shown at once --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sub table lines shown</title>
</head>
<body>
<table>
<tr><th>subLineSize</th><td><c:out value="${subLineSize}"/></td></tr>
</table>
</body>
</html>
