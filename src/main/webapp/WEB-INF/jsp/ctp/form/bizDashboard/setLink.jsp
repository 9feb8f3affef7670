<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizDashboardController.setLink: the section types that support a link --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>section link</title>
</head>
<body>
<table>
<tr><th>id</th><th>name</th><th>sections</th></tr>
<c:forEach var="item" items="${sectionTypeList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><a href="<c:url value='/form/bizDashboard.do'/>?method=sectionTypeIndex&type=<c:out value='${item.id}'/>">sections</a></td></tr>
</c:forEach>
</table>
</body>
</html>
