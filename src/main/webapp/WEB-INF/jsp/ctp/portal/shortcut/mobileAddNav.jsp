<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ShortCutController.mobileAddNavConfig (/shortCut.do): the categories a mobile portal's navigation may add, and its navigation --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>mobileAddNav</title>
<script type="text/javascript">
var mobileNavStr = ${empty mobileNavStr ? 'null' : mobileNavStr};
</script>
</head>
<body>
<table>
<tr><th>alllayoutIds</th><td><c:out value="${alllayoutIds}"/></td></tr>
<tr><th>allSubCategory</th><td><c:out value="${allSubCategory}"/></td></tr>
<tr><th>skinPathKey</th><td><c:out value="${skinPathKey}"/></td></tr>
<tr><th>configFrom</th><td><c:out value="${configFrom}"/></td></tr>
<tr><th>iconType</th><td><c:out value="${iconType}"/></td></tr>
<tr><th>iconCustomPath</th><td><c:out value="${iconCustomPath}"/></td></tr>
<tr><th>portalId</th><td><c:out value="${portalId}"/></td></tr>
</table>
<table id="metroCategoryList">
<tr><th>categoryId</th><th>categoryName</th></tr>
<c:forEach var="item" items="${metroCategoryList}">
<tr><td><c:out value="${item[0]}"/></td><td><c:out value="${item[1]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
