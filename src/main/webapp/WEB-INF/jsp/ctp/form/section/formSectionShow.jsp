<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.show: a new, shown or edited form section, its menus and whether it is on a home page --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form section</title>
</head>
<body>
<table>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>id</th><td><c:out value="${ffmyform.id}"/></td></tr>
<tr><th>sectionName</th><td><c:out value="${ffmyform.sectionName}"/></td></tr>
<tr><th>sectionType</th><td><c:out value="${ffmyform.sectionType}"/></td></tr>
<tr><th>createDate</th><td><c:out value="${ffmyform.createDate}"/></td></tr>
<tr><th>isPublish</th><td><c:out value="${isPublish}"/></td></tr>
<tr><th>parent</th><td><c:out value="${parent}"/></td></tr>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${menus}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<p><a href="<c:url value='/form/formSection.do'/>?method=formTemplate&sectionId=<c:out value='${ffmyform.id}'/>">templates</a></p>
<p><a href="<c:url value='/form/formSection.do'/>?method=formTemplate&sectionId=create">templates of a new section</a></p>
<form action="<c:url value='/form/formSection.do'/>" method="post">
<input type="hidden" name="method" value="save">
<textarea name="_json_params" rows="4" cols="80">{"myform":{"id":"<c:out value='${ffmyform.id}'/>","sectionName":"<c:out value='${ffmyform.sectionName}'/>","templateId":"","templateName":"","column":"","authValue":"","authText":"","menuId":""}}</textarea><br>
<input type="submit" value="save">
</form>
</body>
</html>
