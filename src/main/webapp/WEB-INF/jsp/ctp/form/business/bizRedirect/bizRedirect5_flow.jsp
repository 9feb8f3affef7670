<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.bindDesign: the flow templates of the flow form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>bind design</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>startOperation</th><td><c:out value="${startOperation}"/></td></tr>
<tr><th>nomorlOperation</th><td><c:out value="${nomorlOperation}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>subject</th></tr>
<c:forEach var="item" items="${template}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.subject}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
