<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ReportCategoryController.newReportCategory/editReportCategory: a new (newReportCategory) or edited (editReportCategory) report category: the parent chosen among the unit's categories (options: the option markup the action builds); saved through the report category manager's ajax --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>reportCategory</title>
</head>
<body>
<h1>reportCategory</h1>
<table>
<tr><td>parentId</td><td><c:out value="${parentId}"/></td></tr>
<tr><td>parent</td><td><select name="parentId">${options}</select></td></tr>
</table>
<table>
<tr><td>id</td><td><c:out value="${category.id}"/></td></tr>
<tr><td>name</td><td><c:out value="${category.name}"/></td></tr>
<tr><td>description</td><td><c:out value="${category.description}"/></td></tr>
<tr><td>createDate</td><td><c:out value="${category.createDate}"/></td></tr>
<tr><td>sort</td><td><c:out value="${category.sort}"/></td></tr>
<tr><td>parentId</td><td><c:out value="${category.parentId}"/></td></tr>
<tr><td>nodePath</td><td><c:out value="${category.nodePath}"/></td></tr>
<tr><td>orgAccountId</td><td><c:out value="${category.orgAccountId}"/></td></tr>
</table>
</body>
</html>
