<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.changeConfig: the column of a form section --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>section column</title>
</head>
<body>
<table>
<tr><th>id</th><td><c:out value="${ffmyform.id}"/></td></tr>
<tr><th>sectionName</th><td><c:out value="${ffmyform.sectionName}"/></td></tr>
<tr><th>isPublish</th><td><c:out value="${isPublish}"/></td></tr>
</table>
<form action="<c:url value='/form/formSection.do'/>" method="post">
<input type="hidden" name="method" value="saveChangeConfig">
<input type="hidden" name="sectionId" value="<c:out value='${ffmyform.id}'/>">
value <input type="text" name="value"><br>
<input type="submit" value="save">
</form>
</body>
</html>
