<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- GroovyNodeController.edit: the script of a script node, saved through save --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>config</title>
</head>
<body>
<h1>config</h1>
<form method="post" action="<c:url value='/workflow/groovyNodeController.do'/>">
<input type="hidden" name="method" value="save">
<input type="hidden" name="activityId" value="<c:out value='${activityId}'/>">
token <c:out value="${token}"/><br>
name <input type="text" name="name" value="<c:out value='${name}'/>"><br>
script <textarea name="script"><c:out value="${script}"/></textarea><br>
<input type="submit" value="save">
</form>
</body>
</html>
