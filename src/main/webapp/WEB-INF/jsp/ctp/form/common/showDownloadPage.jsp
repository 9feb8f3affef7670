<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormListController.showDownloadPage: the exported file of the user, ready or not --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>download</title>
</head>
<body>
<table>
<tr><th>state</th><td><c:out value="${state}"/></td></tr>
<tr><th>fileName</th><td><c:out value="${fileName}"/></td></tr>
</table>
<c:if test="${state}"><p><a href="<c:out value='${url}'/>"><c:out value="${fileName}"/></a></p></c:if>
</body>
</html>
