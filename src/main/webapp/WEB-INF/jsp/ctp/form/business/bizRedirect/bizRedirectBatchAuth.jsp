<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.batchAuth: the authorizations of the forms of a business configuration, handed to the script as JSON --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>batch authorization</title>
<script type="text/javascript">
var batchAuth = ${empty batchAuth ? 'null' : batchAuth};
</script>
</head>
<body>
<table>
<tr><th>key</th><th>text</th></tr>
<c:forEach var="item" items="${locationEnum}">
<tr><td><c:out value="${item.key}"/></td><td><c:out value="${item.text}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
