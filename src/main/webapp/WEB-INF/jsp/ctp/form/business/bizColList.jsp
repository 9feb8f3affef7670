<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BusinessController.listBizColList: the collaborations of a business menu (the resource code, name and merged templates) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>business collaborations</title>
</head>
<body>
<table>
<tr><th>code</th><td><c:out value="${code}"/></td></tr>
<tr><th>name</th><td><c:out value="${name}"/></td></tr>
<tr><th>templateIds</th><td><c:out value="${templateIds}"/></td></tr>
</table>
</body>
</html>
