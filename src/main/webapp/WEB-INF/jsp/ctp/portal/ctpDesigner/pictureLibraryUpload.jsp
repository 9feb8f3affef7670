<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalDesignerController.selectPictures (/portal/portalDesigner.do): the picture categories to choose pictures from --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>pictureLibraryUpload</title>
</head>
<body>
<table>
<tr><th>maxSelectNum</th><td><c:out value="${maxSelectNum}"/></td></tr>
</table>
<table id="allCategoryList">
<tr><th>id</th><th>name</th><th>sort</th></tr>
<c:forEach var="item" items="${allCategoryList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.sort}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
