<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormQueryDesignController.queryDesign4Phone: the phone settings of a query, its show fields and indicators --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>phone query design</title>
</head>
<body>
<table>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>queryName</th><td><c:out value="${queryName}"/></td></tr>
<tr><th>showFieldList</th><td><c:out value="${showFieldList}"/></td></tr>
<tr><th>showFieldIdList</th><td><c:out value="${showFieldIdList}"/></td></tr>
<tr><th>showFieldList4Phone</th><td><c:out value="${showFieldList4Phone}"/></td></tr>
<tr><th>showFieldNameList4Phone</th><td><c:out value="${showFieldNameList4Phone}"/></td></tr>
<tr><th>indicatorCount</th><td><c:out value="${indicatorCount}"/></td></tr>
</table>
<table>
<tr><th>type</th><th>indicateField</th><th>fieldDisplay</th><th>showTitle</th></tr>
<c:forEach var="item" items="${indicatorList}">
<tr><td><c:out value="${item.type}"/></td><td><c:out value="${item.indicateField}"/></td><td><c:out value="${item.fieldDisplay}"/></td><td><c:out value="${item.showTitle}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${typeList}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/queryDesign.do'/>" method="post">
<input type="hidden" name="method" value="savePhoneQuerySet">
<textarea name="_json_params" rows="4" cols="80">{"queryIdForPhone":"<c:out value='${param.queryId}'/>","showFieldList4Phone":"<c:out value='${showFieldList4Phone}'/>","showFieldNameList4Phone":"<c:out value='${showFieldNameList4Phone}'/>","indicatorList":"","deleteFlag":""}</textarea><br>
<input type="submit" value="save">
</form>
</body>
</html>
