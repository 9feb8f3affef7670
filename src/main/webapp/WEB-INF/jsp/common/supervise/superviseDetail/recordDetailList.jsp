<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SuperviseController.listRecord: listRecord: the supervision records of the given templates --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>recordDetailList</title>
</head>
<body>
<h1>recordDetailList</h1>
<table>
<tr><td>recordType</td><td><c:out value="${recordType}"/></td></tr>
<tr><td>paramTemplateIds</td><td><c:out value="${paramTemplateIds}"/></td></tr>
</table>
</body>
</html>
