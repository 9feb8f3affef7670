<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormAuthDesignController.fieldAuthAdvanceSet: the advanced authority of one field --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>advanced field authority</title>
</head>
<body>
<table>
<tr><th>name</th><td><c:out value="${field.name}"/></td></tr>
<tr><th>display</th><td><c:out value="${field.display}"/></td></tr>
<tr><th>inputType</th><td><c:out value="${field.inputType}"/></td></tr>
<tr><th>isCollectTable</th><td><c:out value="${isCollectTable}"/></td></tr>
<tr><th>viewType</th><td><c:out value="${viewType}"/></td></tr>
<tr><th>browse</th><td><c:out value="${browse}"/></td></tr>
<tr><th>add</th><td><c:out value="${add}"/></td></tr>
<tr><th>edit</th><td><c:out value="${edit}"/></td></tr>
<tr><th>hide</th><td><c:out value="${hide}"/></td></tr>
<tr><th>isNotNull</th><td><c:out value="${isNotNull}"/></td></tr>
</table>
</body>
</html>
