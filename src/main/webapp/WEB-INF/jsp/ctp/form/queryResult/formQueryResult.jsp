<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormQueryResultController.queryExc: a query, its user conditions and its result columns (the rows come by ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>query result</title>
<script type="text/javascript">
var userCondition = ${empty userCondition ? 'null' : userCondition};
var showFieldObjs = ${empty showFieldObjs ? 'null' : showFieldObjs};
</script>
</head>
<body>
<table>
<tr><th>type</th><td><c:out value="${type}"/></td></tr>
<tr><th>queryId</th><td><c:out value="${queryId}"/></td></tr>
<tr><th>queryName</th><td><c:out value="${queryBean.name}"/></td></tr>
<tr><th>hasUserCondition</th><td><c:out value="${hasUserCondition}"/></td></tr>
<tr><th>code</th><td><c:out value="${code}"/></td></tr>
<tr><th>stateLabel</th><td><c:out value="${stateLabel.text}"/></td></tr>
<tr><th>userDefine</th><td><c:out value="${userDefine}"/></td></tr>
<tr><th>userFieldTable</th><td><c:out value="${userFieldTable}"/></td></tr>
</table>
<table>
<c:forEach var="e" items="${ffshowCol}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<table>
<tr><th>.</th></tr>
<c:forEach var="item" items="${multiEnumUserfields}">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/queryResult.do'/>" method="post">
<input type="hidden" name="method" value="saveMyQuery">
<textarea name="_json_params" rows="4" cols="80">{"baseInfo":{},"showCol":{},"userConditionTable":[],"myQueryTable":{},"conditionDiv2":{}}</textarea><br>
<input type="submit" value="save as my query">
</form>
<form action="<c:url value='/form/queryResult.do'/>?page=1&size=20" method="post">
<input type="hidden" name="method" value="exportQueryResult">
<textarea name="_json_params" rows="4" cols="80">{"queryInfo":""}</textarea><br>
<input type="submit" value="export">
</form>
</body>
</html>
