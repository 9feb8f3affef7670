<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.formFlow: the numbers of pending, done, sent, tracked and supervised flows of a form section's templates --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>section flows</title>
</head>
<body>
<table>
<tr><th>templateId</th><td><c:out value="${templateId}"/></td></tr>
<tr><th>pendingNum</th><td><c:out value="${pendingNum}"/></td></tr>
<tr><th>doneNum</th><td><c:out value="${doneNum}"/></td></tr>
<tr><th>sentNum</th><td><c:out value="${sentNum}"/></td></tr>
<tr><th>trackNum</th><td><c:out value="${trackNum}"/></td></tr>
<tr><th>superviseNum</th><td><c:out value="${superviseNum}"/></td></tr>
</table>
<form action="<c:url value='/form/formSection.do'/>" method="post">
<input type="hidden" name="method" value="getColUrl">
<input type="hidden" name="sectionId" value="<c:out value='${param.sectionId}'/>">
type <input type="text" name="type"><br>
<input type="submit" value="open list">
</form>
<p><a href="<c:url value='/form/formSection.do'/>?method=listPending">pending</a></p>
<p><a href="<c:url value='/form/formSection.do'/>?method=listDone">done</a></p>
<p><a href="<c:url value='/form/formSection.do'/>?method=listSent">sent</a></p>
<p><a href="<c:url value='/form/formSection.do'/>?method=listTrack">tracked</a></p>
<p><a href="<c:url value='/form/formSection.do'/>?method=listSupervise">supervised</a></p>
</body>
</html>
