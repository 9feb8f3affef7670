<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizDashboardController.previewSection: the preview picture of a section type --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>section preview</title>
</head>
<body>
<table>
<tr><th>imageName</th><td><c:out value="${imageName}"/></td></tr>
</table>
</body>
</html>
