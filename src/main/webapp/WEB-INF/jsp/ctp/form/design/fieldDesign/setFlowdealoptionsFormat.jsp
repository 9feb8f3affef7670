<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.setFlowdealoptionFormat: the opinion types and the format of a flow opinion field --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>flow opinion format</title>
</head>
<body>
<table>
<tr><th>formatStr</th><td><c:out value="${formatStr}"/></td></tr>
<tr><th>hasSetted</th><td><c:out value="${hasSetted}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>text</th></tr>
<c:forEach var="item" items="${opinionTypes}">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
