<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- NoticeController.footerInfoEdit (/notice.do): the footer notice of a unit's home page to edit --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>footerInfo</title>
</head>
<body>
<table>
<tr><th>id</th><td><c:out value="${notice.id}"/></td></tr>
<tr><th>boardId</th><td><c:out value="${notice.boardId}"/></td></tr>
<tr><th>paramName</th><td><c:out value="${notice.paramName}"/></td></tr>
<tr><th>paramValue</th><td><c:out value="${notice.paramValue}"/></td></tr>
<tr><th>createDate</th><td><c:out value="${notice.createDate}"/></td></tr>
<tr><th>updateDate</th><td><c:out value="${notice.updateDate}"/></td></tr>
</table>
</body>
</html>
