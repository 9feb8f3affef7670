<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormQueryDesignController.queryIndex: the queries of the form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>query design</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>formType</th><td><c:out value="${formType}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>name</th><th>phone</th></tr>
<c:forEach var="item" items="${formBean.formQueryList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.name}"/></td><td><a href="<c:url value='/form/queryDesign.do'/>?method=queryDesign4Phone&queryId=<c:out value='${item.id}'/>">phone</a></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/queryDesign.do'/>" method="post">
<input type="hidden" name="method" value="querySave">
<textarea name="_json_params" rows="4" cols="80">{"queryId":"","queryName":"","description":"","showFieldList":"","showFieldNameList":"","searchFieldList":"","searchFieldNameList":"","orderByList":"","orderByNameList":"","userCondition":"","systemCondition":"","authTo":""}</textarea><br>
<input type="submit" value="save query">
</form>
<form action="<c:url value='/form/queryDesign.do'/>" method="post">
<input type="hidden" name="method" value="queryAuthSave">
<textarea name="_json_params" rows="4" cols="80">{"selectedQueryId":"","authTo":""}</textarea><br>
<input type="submit" value="save query authority">
</form>
</body>
</html>
