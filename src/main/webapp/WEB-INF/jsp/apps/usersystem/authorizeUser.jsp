<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- RestUserController.authorizeUser (/restUser.do): the resources a REST user may call --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>authorizeUser</title>
</head>
<body>
<form id="ffmyfrm" method="post">
<input type="hidden" name="id" value="<c:out value='${ffmyfrm.id}'/>">
<input type="hidden" name="callType" value="<c:out value='${ffmyfrm.callType}'/>">
resourceId <input type="text" name="resourceId" value="<c:out value='${ffmyfrm.resourceId}'/>">
</form>
<a href="<c:url value='/restUser.do'/>">REST users</a>
</body>
</html>
