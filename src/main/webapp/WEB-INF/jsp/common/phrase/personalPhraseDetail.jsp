<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- CommonPhraseController.openPersonalPhraseDetail: openPersonalPhraseDetail: one personal phrase (the phrase manager's ajax saves it) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>personalPhraseDetail</title>
</head>
<body>
<h1>personalPhraseDetail</h1>
<table>
<tr><td>objId</td><td><c:out value="${objId}"/></td></tr>
<tr><td>objContent</td><td><c:out value="${objContent}"/></td></tr>
</table>
</body>
</html>
