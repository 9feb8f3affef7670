<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CustomizationController.index (/customization.do): the encrypted key of this installation --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>customizationIndex</title>
</head>
<body>
<table>
<tr><th>key</th><td><c:out value="${key}"/></td></tr>
</table>
</body>
</html>
