<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.chartView: the relations of a form as a chart --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form relations</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formName}"/></td></tr>
<tr><th>isA6</th><td><c:out value="${isA6}"/></td></tr>
</table>
<p><a href="<c:url value='/formRelationView.do'/>?method=tableView&formId=<c:out value='${formId}'/>">table</a></p>
</body>
</html>
