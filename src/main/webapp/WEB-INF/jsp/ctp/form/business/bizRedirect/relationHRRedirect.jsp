<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.dataRelationHRSet: the member attributes a field can be related to --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>member relation</title>
</head>
<body>
<table>
<tr><th>fieldType</th><td><c:out value="${fieldType}"/></td></tr>
</table>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${viewAttrValueList}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
