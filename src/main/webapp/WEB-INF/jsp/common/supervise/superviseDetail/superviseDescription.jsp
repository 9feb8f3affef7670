<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperviseController.showDescription: showDescription: the description of a supervision, saved through updateContent --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>superviseDescription</title>
</head>
<body>
<h1>superviseDescription</h1>
<table>
<tr><td>content</td><td><c:out value="${content}"/></td></tr>
<tr><td>title</td><td><c:out value="${title}"/></td></tr>
<tr><td>status</td><td><c:out value="${status}"/></td></tr>
</table>
<form method="post" action="<c:url value='/supervise/supervise.do'/>">
<input type="hidden" name="method" value="updateContent">
<input type="hidden" name="superviseId" value="<c:out value='${param.superviseId}'/>">
<textarea name="content"><c:out value="${content}"/></textarea><br>
<input type="submit" value="updateContent">
</form>
</body>
</html>
