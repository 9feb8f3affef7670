<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.setMobileHome: the source types of the mobile home page --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>mobile home</title>
</head>
<body>
<table>
<tr><th>key</th><th>pcKey</th><th>text</th></tr>
<c:forEach var="item" items="${typeList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.pcKey}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
