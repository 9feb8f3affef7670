<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- NoticeController.noticeView (/notice.do): the notice of a board --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>noticeView</title>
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
<c:url var="editUrl" value="/notice.do"><c:param name="method" value="noticeEdit"/><c:param name="boardId" value="${notice.boardId}"/></c:url>
<a href="<c:out value='${editUrl}'/>">edit</a>
</body>
</html>
