<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CustomFunctionController.index (/customFunction.do): the custom functions of a category and a template --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>function</title>
</head>
<body>
<table id="functions">
<tr><th>title</th><th>methodName</th><th>className</th><th>category</th><th>templateCode</th><th>description</th></tr>
<c:forEach var="item" items="${functions}">
<tr><td><c:out value="${item.title}"/></td><td><c:out value="${item.methodName}"/></td><td><c:out value="${item.className}"/></td><td><c:out value="${item.category}"/></td><td><c:out value="${item.templateCode}"/></td><td><c:out value="${item.description}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/customFunction.do'/>" method="post">
<input type="hidden" name="method" value="setParams">
appName <input type="text" name="appName" value="">
formApp <input type="text" name="formApp" value="">
templateCode <input type="text" name="templateCode" value="">
methodName <input type="text" name="methodName" value="">
category <input type="text" name="category" value="">
<input type="submit" value="setParams">
</form>
</body>
</html>
