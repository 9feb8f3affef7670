<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MicroServiceController.getPlatformConfig/updatePlatformConfig: the single sign-on parameters of each platform (getPlatformConfig); saved through updatePlatformConfig (fields named platform-key) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>unite_config</title>
</head>
<body>
<h1>unite_config</h1>
<table>
<tr><td>save_flag</td><td><c:out value="${save_flag}"/></td></tr>
</table>
<form method="post" action="<c:url value='/microService.do'/>">
<input type="hidden" name="method" value="updatePlatformConfig">
<table>
<tr><th>platform</th><th>key</th><th>value</th><th>defaultValue</th><th>description</th></tr>
<c:forEach items="${configMap}" var="entry">
<c:forEach items="${entry.value}" var="item">
<tr><td><c:out value="${entry.key}"/></td><td><c:out value="${item.key}"/></td><td><input type="text" name="<c:out value='${entry.key}-${item.key}'/>" value="<c:out value='${item.value}'/>"></td><td><c:out value="${item.defaultValue}"/></td><td><c:out value="${item.description}"/></td></tr>
</c:forEach>
</c:forEach>
</table>
<input type="submit" value="updatePlatformConfig">
</form>
</body>
</html>
