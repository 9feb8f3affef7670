<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormBindDesignController.index: the plan templates of the plan form being edited --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>plan template bind</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>fbid</th><td><c:out value="${fbid}"/></td></tr>
<tr><th>subApp</th><td><c:out value="${subApp}"/></td></tr>
<tr><th>startOperation</th><td><c:out value="${startOperation}"/></td></tr>
<tr><th>nomorlOperation</th><td><c:out value="${nomorlOperation}"/></td></tr>
<tr><th>defaultPolicyId</th><td><c:out value="${defaultPolicyId}"/></td></tr>
<tr><th>defaultPolicyName</th><td><c:out value="${defaultPolicyName}"/></td></tr>
<tr><th>productId</th><td><c:out value="${productId}"/></td></tr>
</table>
<table>
<tr><th>id</th><th>subject</th><th>categoryId</th><th>edit</th></tr>
<c:forEach var="item" items="${formBean.bind.flowTemplateList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.subject}"/></td><td><c:out value="${item.categoryId}"/></td><td><a href="<c:url value='/form/bindDesign.do'/>?method=editFlowTemplate&id=<c:out value='${item.id}'/>">edit</a></td></tr>
</c:forEach>
</table>
<table>
<tr><th>id</th><th>projectName</th></tr>
<c:forEach var="item" items="${project}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.projectName}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/bindDesign.do'/>" method="post">
<input type="hidden" name="method" value="saveFlowTemplate">
<textarea name="_json_params" rows="4" cols="80">{"templateNameSet":{},"fileArea":[]}</textarea><br>
<input type="submit" value="save templates">
</form>
</body>
</html>
