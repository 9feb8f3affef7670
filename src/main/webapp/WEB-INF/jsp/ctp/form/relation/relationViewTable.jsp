<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormRelationViewController.tableView: the relations of a form as a table --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>form relations</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>isA6</th><td><c:out value="${isA6}"/></td></tr>
<tr><th>language</th><td><c:out value="${language}"/></td></tr>
</table>
<form action="<c:url value='/formRelationView.do'/>" method="post">
<input type="hidden" name="method" value="tableEchoSetting">
<input type="hidden" name="srcFormId" value="<c:out value='${formId}'/>">
triggerId <input type="text" name="triggerId"><br>
<input type="submit" value="echo setting">
</form>
<p><a href="<c:url value='/formRelationView.do'/>?method=chartView&formId=<c:out value='${formId}'/>">chart</a></p>
</body>
</html>
