<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkflowManageController.showRepealCommentDialog: showRepealCommentDialog: the comment dialog of repealing an affair's workflow --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>repealCommentDialog</title>
</head>
<body>
<h1>repealCommentDialog</h1>
<table>
<tr><td>template</td><td><c:out value="${template}"/></td></tr>
<tr><td>isAdministrator</td><td><c:out value="${isAdministrator}"/></td></tr>
<tr><td>affairId</td><td><c:out value="${affairId}"/></td></tr>
</table>
</body>
</html>
