<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showWorkflowFormBranchSettingPage (/workflow/designer.do): the fields of a form that a branch condition may test --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowFormBranchSetting</title>
<script type="text/javascript">
var fieldJSON = ${empty fieldJSON ? 'null' : fieldJSON};
</script>
</head>
<body>
<table>
<tr><th>isA6</th><td><c:out value="${isA6}"/></td></tr>
<tr><th>hasUserDefinedFunction</th><td><c:out value="${hasUserDefinedFunction}"/></td></tr>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>form</th><td><c:out value="${formBean.formName}"/></td></tr>
</table>
<table id="fieldList">
<tr><th>name</th><th>display</th></tr>
<c:forEach var="item" items="${fieldList}">
<tr><td><c:out value="${item[1]}"/></td><td><c:out value="${item[0]}"/></td></tr>
</c:forEach>
</table>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="wfextend">
appName <input type="text" name="appName" value="<c:out value='${appName}'/>">
enumId <input type="text" name="enumId" value="">
inputType <input type="text" name="inputType" value="">
textType <input type="text" name="textType" value="">
<input type="submit" value="wfextend">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="formulaExtend">
formApp <input type="text" name="formApp" value="<c:out value='${formBean.id}'/>">
fieldName <input type="text" name="fieldName" value="">
<input type="submit" value="formulaExtend">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="formulaExtendMulti">
formApp <input type="text" name="formApp" value="<c:out value='${formBean.id}'/>">
fieldName <input type="text" name="fieldName" value="">
<input type="submit" value="formulaExtendMulti">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="inFunc">
formApp <input type="text" name="formApp" value="<c:out value='${formBean.id}'/>">
fieldName <input type="text" name="fieldName" value="">
<input type="submit" value="inFunc">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="showWorkflowFormBranchExistSlave">
appName <input type="text" name="appName" value="<c:out value='${appName}'/>">
formApp <input type="text" name="formApp" value="<c:out value='${formBean.id}'/>">
formsonId <input type="text" name="formsonId" value="">
formShortName <input type="text" name="formShortName" value="">
<input type="submit" value="showWorkflowFormBranchExistSlave">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="dateOrDatetimeCal">
appName <input type="text" name="appName" value="<c:out value='${appName}'/>">
formApp <input type="text" name="formApp" value="<c:out value='${formBean.id}'/>">
formsonId <input type="text" name="formsonId" value="">
formShortName <input type="text" name="formShortName" value="">
type <input type="text" name="type" value="">
<input type="submit" value="dateOrDatetimeCal">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="getMod">
appName <input type="text" name="appName" value="<c:out value='${appName}'/>">
formApp <input type="text" name="formApp" value="<c:out value='${formBean.id}'/>">
formsonId <input type="text" name="formsonId" value="">
formShortName <input type="text" name="formShortName" value="">
fieldName <input type="text" name="fieldName" value="">
textType <input type="text" name="textType" value="">
<input type="submit" value="getMod">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="getDate">
appName <input type="text" name="appName" value="<c:out value='${appName}'/>">
formApp <input type="text" name="formApp" value="<c:out value='${formBean.id}'/>">
formsonId <input type="text" name="formsonId" value="">
formShortName <input type="text" name="formShortName" value="">
fieldName <input type="text" name="fieldName" value="">
textType <input type="text" name="textType" value="">
<input type="submit" value="getDate">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="otherTypeToStringType">
appName <input type="text" name="appName" value="<c:out value='${appName}'/>">
formApp <input type="text" name="formApp" value="<c:out value='${formBean.id}'/>">
formsonId <input type="text" name="formsonId" value="">
formShortName <input type="text" name="formShortName" value="">
fieldName <input type="text" name="fieldName" value="">
textType <input type="text" name="textType" value="">
<input type="submit" value="otherTypeToStringType">
</form>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="showWorkflowFormBranchInExcludeFunction">
appName <input type="text" name="appName" value="<c:out value='${appName}'/>">
formApp <input type="text" name="formApp" value="<c:out value='${formBean.id}'/>">
formsonId <input type="text" name="formsonId" value="">
formShortName <input type="text" name="formShortName" value="">
fieldName <input type="text" name="fieldName" value="">
textType <input type="text" name="textType" value="">
<input type="submit" value="showWorkflowFormBranchInExcludeFunction">
</form>
</body>
</html>
