<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BatchController.batch: the batch dialog: the attitudes offered and the opinion (the batch itself runs through the batch manager's ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>batchDeal</title>
</head>
<body>
<h1>batchDeal</h1>
<table>
<tr><td>attitude</td><td><c:out value="${attitude}"/></td></tr>
<tr><td>opinion</td><td><c:out value="${opinion}"/></td></tr>
</table>
<table>
<tr><th>value</th><th>showValue</th></tr>
<c:forEach items="${attitudeList}" var="item">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.showValue}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
