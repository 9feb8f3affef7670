<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerDesignController.triggerTemplate and FormRelationViewController.triggerTemplate: the template categories and the chosen templates of a trigger --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>trigger templates</title>
</head>
<body>
<table>
<tr><th>id</th><th>name</th><th>parentId</th></tr>
<c:forEach var="item" items="${category}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentId}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>value</th><th>name</th><th>formName</th></tr>
<c:forEach var="item" items="${templateList}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.formName}"/></td></tr>
</c:forEach>
</table>
<p><a href="<c:url value='/form/triggerDesign.do'/>?method=triggerTemplateList">template categories</a></p>
<form action="<c:url value='/form/triggerDesign.do'/>" method="post">
<input type="hidden" name="method" value="triggerTemplateTree">
<textarea name="_json_params" rows="4" cols="80">{"templateId":"","type":"","selectType":"","value":""}</textarea><br>
<input type="submit" value="search">
</form>
</body>
</html>
