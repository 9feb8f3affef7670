<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- EnumController.bindEnum: the choice of an enumeration to bind a field to --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>bindEnum</title>
</head>
<body>
<h1>bindEnum</h1>
<table>
<tr><td>isfinal</td><td><c:out value="${isfinal}"/></td></tr>
<tr><td>isFinalChild</td><td><c:out value="${isFinalChild}"/></td></tr>
<tr><td>bindId</td><td><c:out value="${bindId}"/></td></tr>
<tr><td>isBind</td><td><c:out value="${isBind}"/></td></tr>
<tr><td>rootEnumId</td><td><c:out value="${rootEnumId}"/></td></tr>
<tr><td>enumLevel</td><td><c:out value="${enumLevel}"/></td></tr>
<tr><td>isNeedImage</td><td><c:out value="${isNeedImage}"/></td></tr>
<tr><td>businessEnum</td><td><c:out value="${businessEnum}"/></td></tr>
<tr><td>businessId</td><td><c:out value="${businessId}"/></td></tr>
<tr><td>isReset</td><td><c:out value="${isReset}"/></td></tr>
</table>
</body>
</html>
