<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.formTemplate: the template categories and the chosen templates of a form section --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>section templates</title>
</head>
<body>
<table>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>templateId</th><td><c:out value="${templateId}"/></td></tr>
<tr><th>disabled</th><td><c:out value="${disabled}"/></td></tr>
</table>
<table>
<tr><th>value</th><th>name</th><th>formName</th><th>creater</th></tr>
<c:forEach var="item" items="${templateList}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.formName}"/></td><td><c:out value="${item.creater}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>name</th><th>parentId</th></tr>
<c:forEach var="item" items="${category}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.parentId}"/></td></tr>
</c:forEach>
</table>
<p><a href="<c:url value='/form/formSection.do'/>?method=formTemplateTree&templateId=<c:out value='${templateId}'/>">template tree</a></p>
<form action="<c:url value='/form/formSection.do'/>" method="post">
<input type="hidden" name="method" value="searchTemplateTree">
<textarea name="_json_params" rows="4" cols="80">{"selectType":"","value":"","option":""}</textarea><br>
<input type="submit" value="search">
</form>
<p><a href="<c:url value='/form/formSection.do'/>?method=moreTemplate">more templates</a></p>
</body>
</html>
