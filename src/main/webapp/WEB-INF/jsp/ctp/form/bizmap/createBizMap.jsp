<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizMapController.createBizMap: a new business map of a business configuration; editBizMap: a saved one with its items --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>new business map</title>
</head>
<body>
<table>
<tr><th>isEditData</th><td><c:out value="${isEditData}"/></td></tr>
<tr><th>width</th><td><c:out value="${width}"/></td></tr>
<tr><th>height</th><td><c:out value="${height}"/></td></tr>
<tr><th>bizConfigId</th><td><c:out value="${bizConfigId}"/></td></tr>
<tr><th>bizMapAndItem</th><td><c:out value="${bizMapAndItem}"/></td></tr>
</table>
<p><a href="<c:url value='/form/bizMap.do'/>?method=setLayout">layout</a></p>
</body>
</html>
