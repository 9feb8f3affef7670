<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.index: the form sections (the list comes by ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form sections</title>
</head>
<body>
<p><a href="<c:url value='/form/formSection.do'/>?method=show&type=create">new section</a></p>
<form action="<c:url value='/form/formSection.do'/>" method="post">
<input type="hidden" name="method" value="show">
id <input type="text" name="id"><br>
type <input type="text" name="type"><br>
<input type="submit" value="open">
</form>
<form action="<c:url value='/form/formSection.do'/>" method="post">
<input type="hidden" name="method" value="delete">
ids <input type="text" name="ids"><br>
<input type="submit" value="delete">
</form>
<p><a href="<c:url value='/form/formSection.do'/>?method=desc">help</a></p>
</body>
</html>
