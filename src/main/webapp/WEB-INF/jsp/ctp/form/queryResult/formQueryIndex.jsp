<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormQueryResultController.queryIndex: the form queries of a form type --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form queries</title>
</head>
<body>
<table>
<tr><th>formType</th><td><c:out value="${formType}"/></td></tr>
</table>
<p><a href="<c:url value='/form/queryResult.do'/>?method=queryMain&formType=<c:out value='${formType}'/>">my queries</a></p>
</body>
</html>
