<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.templateList: the templates of a form section --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>section templates</title>
</head>
<body>
<table>
<tr><th>value</th><th>name</th><th>formName</th><th>creater</th><th>pendingNum</th><th>doneNum</th><th>sentNum</th><th>trackNum</th><th>superviseNum</th></tr>
<c:forEach var="item" items="${templateList}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.formName}"/></td><td><c:out value="${item.creater}"/></td><td><c:out value="${item.pendingNum}"/></td><td><c:out value="${item.doneNum}"/></td><td><c:out value="${item.sentNum}"/></td><td><c:out value="${item.trackNum}"/></td><td><c:out value="${item.superviseNum}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
