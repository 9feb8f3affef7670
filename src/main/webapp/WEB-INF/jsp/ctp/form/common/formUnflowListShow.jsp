<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormListController.getUnflwoFormList4Effect: the unflow forms the validation found, with their total --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>unflow forms</title>
</head>
<body>
<table>
<tr><th>totalCount</th><td><c:out value="${totalCount}"/></td></tr>
</table>
</body>
</html>
