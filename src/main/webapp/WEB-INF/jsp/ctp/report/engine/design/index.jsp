<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DesignController.index: the report designs of an application category (the unit's report categories as option markup); a design's data source is chosen through queryDataSource, statsDataSource or newSummaryBatch, checked through performanceReport --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>index</title>
</head>
<body>
<h1>index</h1>
<table>
<tr><td>reportCategory</td><td><c:out value="${reportCategory}"/></td></tr>
<tr><td>showModules</td><td><c:out value="${showModules}"/></td></tr>
<tr><td>options</td><td><select name="reportCategory">${options}</select></td></tr>
<tr><td>simulationEnable</td><td><c:out value="${simulationEnable}"/></td></tr>
<tr><td>useCap4Tpl</td><td><c:out value="${useCap4Tpl}"/></td></tr>
<tr><td>cap4Hidden</td><td><c:out value="${cap4Hidden}"/></td></tr>
<tr><td>appProperties</td><td><c:out value="${appProperties}"/></td></tr>
</table>
<a href="<c:url value='/design.do?method=queryDataSource'/>&category=<c:out value='${param.category}'/>&categoryId=<c:out value='${param.categoryId}'/>">queryDataSource</a>
<a href="<c:url value='/design.do?method=statsDataSource'/>&category=<c:out value='${param.category}'/>&categoryId=<c:out value='${param.categoryId}'/>">statsDataSource</a>
<a href="<c:url value='/design.do?method=newSummaryBatch'/>&category=<c:out value='${param.category}'/>&categoryId=<c:out value='${param.categoryId}'/>">newSummaryBatch</a>
<form method="post" action="<c:url value='/design.do'/>">
<input type="hidden" name="method" value="performanceReport">
designId <input type="text" name="designId"><br>
<input type="submit" value="performanceReport">
</form>
</body>
</html>
