<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- PortalQuotaContentController.reportQuota (/portalQuotaContent.do): the quota categories a report portlet may show and the quotas chosen --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>reportQuota</title>
<script type="text/javascript">
var selectedQuotaListStr = ${empty selectedQuotaListStr ? 'null' : selectedQuotaListStr};
var metroCategoryListStr = ${empty metroCategoryListStr ? 'null' : metroCategoryListStr};
</script>
</head>
<body>
<table>
<tr><th>source_value</th><td><c:out value="${source_value}"/></td></tr>
<tr><th>spaceType</th><td><c:out value="${spaceType}"/></td></tr>
<tr><th>accountId</th><td><c:out value="${accountId}"/></td></tr>
</table>
<table id="metroCategoryList">
<tr><th>categoryId</th><th>categoryName</th></tr>
<c:forEach var="item" items="${metroCategoryList}">
<tr><td><c:out value="${item.categoryId}"/></td><td><c:out value="${item.categoryName}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/portalQuotaContent.do'/>" method="post">
<input type="hidden" name="method" value="getQuotaBySub">
categoryId <input type="text" name="categoryId" value="">
subCategoryId <input type="text" name="subCategoryId" value="">
spaceType <input type="text" name="spaceType" value="<c:out value='${spaceType}'/>">
<input type="submit" value="getQuotaBySub">
</form>
</body>
</html>
