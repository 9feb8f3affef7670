<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormBindDesignController.index: the bindings of the unflow form being edited, its log fields and the authority types --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>bind design</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formBean.id}"/></td></tr>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>formType</th><td><c:out value="${formBean.formType}"/></td></tr>
<tr><th>formCode</th><td><c:out value="${formBean.bind.formCode}"/></td></tr>
<tr><th>logsId</th><td><c:out value="${logsId}"/></td></tr>
<tr><th>logs</th><td><c:out value="${logs}"/></td></tr>
<tr><th>redTemplete</th><td><c:out value="${redTemplete}"/></td></tr>
<tr><th>issetPhone</th><td><c:out value="${issetPhone}"/></td></tr>
<tr><th>add</th><td><c:out value="${add}"/></td></tr>
<tr><th>browse</th><td><c:out value="${browse}"/></td></tr>
<tr><th>update</th><td><c:out value="${update}"/></td></tr>
<tr><th>baseInfo</th><td><c:out value="${baseInfo}"/></td></tr>
<tr><th>manageInfo</th><td><c:out value="${manageInfo}"/></td></tr>
<tr><th>dynamicForm</th><td><c:out value="${dynamicForm}"/></td></tr>
<tr><th>processesForm</th><td><c:out value="${processesForm}"/></td></tr>
</table>
<table>
<c:forEach var="e" items="${formBean.bind.unFlowTemplateMap}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/form/bindDesign.do'/>" method="post">
<input type="hidden" name="method" value="bindLogsAndCodeSave">
<textarea name="_json_params" rows="4" cols="80">{"formCode":"<c:out value='${formBean.bind.formCode}'/>","logsId":"<c:out value='${logsId}'/>"}</textarea><br>
<input type="submit" value="save code and logs">
</form>
<p><a href="<c:url value='/form/bindDesign.do'/>?method=bindAuthDesign">new binding</a></p>
<form action="<c:url value='/form/bindDesign.do'/>" method="post">
<input type="hidden" name="method" value="viewSetting4Phone">
bindAuthId <input type="text" name="bindAuthId"><br>
<input type="submit" value="phone view setting">
</form>
<form action="<c:url value='/form/bindDesign.do'/>" method="post">
<input type="hidden" name="method" value="showSetting4Phone">
bindAuthId <input type="text" name="bindAuthId"><br>
flag <input type="text" name="flag"><br>
<input type="submit" value="phone show setting">
</form>
<p><a href="<c:url value='/form/bindDesign.do'/>?method=showCustomSetHelp">help</a></p>
</body>
</html>
