<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldDesignController.bindOutWriteEnum: the enum an outside-written field is bound to --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>bound enum</title>
</head>
<body>
<table>
<tr><th>formatEnumName</th><td><c:out value="${formatEnumName}"/></td></tr>
<tr><th>maxLevel</th><td><c:out value="${maxLevel}"/></td></tr>
<tr><th>hasMoreLevel</th><td><c:out value="${hasMoreLevel}"/></td></tr>
<tr><th>enumType</th><td><c:out value="${enumType}"/></td></tr>
<tr><th>imageEnumType</th><td><c:out value="${imageEnumType}"/></td></tr>
<tr><th>businessImageEnumType</th><td><c:out value="${businessImageEnumType}"/></td></tr>
<tr><th>imageEnumFormatOpHtml</th><td><c:out value="${imageEnumFormatOpHtml}"/></td></tr>
</table>
</body>
</html>
