<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- BizMapController.linkColList: the suffixes of the collaboration and supervision lists of the linked items --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>linked collaborations</title>
</head>
<body>
<table>
<tr><th>colSuffix</th><td><c:out value="${colSuffix}"/></td></tr>
<tr><th>supSuffix</th><td><c:out value="${supSuffix}"/></td></tr>
</table>
</body>
</html>
