<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormBindDesignController.editFrame: the official document content of a template --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>template content</title>
</head>
<body>
<table>
<tr><th>editType</th><td><c:out value="${editType}"/></td></tr>
<tr><th>connotEdit</th><td><c:out value="${connotEdit}"/></td></tr>
<tr><th>contentType</th><td><c:out value="${contentType}"/></td></tr>
<tr><th>govdocContentType</th><td><c:out value="${govdocContentType}"/></td></tr>
<tr><th>govdocContentCreateTime</th><td><c:out value="${govdocContentCreateTime}"/></td></tr>
<tr><th>content</th><td><c:out value="${content}"/></td></tr>
</table>
</body>
</html>
