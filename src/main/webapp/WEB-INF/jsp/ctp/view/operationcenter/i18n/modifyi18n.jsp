<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- I18NResourceController.getResourceModify/saveResourceModify: a resource string in each language (getResourceModify: ffmyfrm), saved through saveResourceModify (which shows the page again) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>modifyi18n</title>
</head>
<body>
<h1>modifyi18n</h1>
<table>
<c:forEach items="${userMap}" var="entry">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/i18NResource.do'/>">
<input type="hidden" name="method" value="saveResourceModify">
<input type="hidden" name="key" value="<c:out value='${ffmyfrm.key}'/>">
key <c:out value="${ffmyfrm.key}"/><br>
cnValue <input type="text" name="cnValue" value="<c:out value='${ffmyfrm.cnValue}'/>"><br>
twValue <input type="text" name="twValue" value="<c:out value='${ffmyfrm.twValue}'/>"><br>
enValue <input type="text" name="enValue" value="<c:out value='${ffmyfrm.enValue}'/>"><br>
<input type="submit" value="saveResourceModify">
</form>
</body>
</html>
