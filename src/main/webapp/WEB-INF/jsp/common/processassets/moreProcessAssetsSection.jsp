<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ProcessAssetsController.moreProcessAssetsSection: the portal's "more" page of the process assets section --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>moreProcessAssetsSection</title>
</head>
<body>
<h1>moreProcessAssetsSection</h1>
<table>
<tr><td>colunms</td><td><c:out value="${colunms}"/></td></tr>
<tr><td>fragmentId</td><td><c:out value="${fragmentId}"/></td></tr>
<tr><td>ordinal</td><td><c:out value="${ordinal}"/></td></tr>
<tr><td>title</td><td><c:out value="${title}"/></td></tr>
</table>
</body>
</html>
