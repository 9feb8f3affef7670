<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SubProcessController.editSubProcessSetting (/subProcess.do): the sub-process setting of a node: how many new flows a form's templates allow --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowEditSubProcess</title>
</head>
<body>
<table>
<tr><th>oldProcessTemplateId</th><td><c:out value="${oldProcessTemplateId}"/></td></tr>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>maxNewflowNum</th><td><c:out value="${maxNewflowNum}"/></td></tr>
</table>
<form action="<c:url value='/subProcess.do'/>" method="post">
<input type="hidden" name="method" value="selectTemplate">
formId <input type="text" name="formId" value="<c:out value='${formId}'/>">
oldProcessTemplateId <input type="text" name="oldProcessTemplateId" value="<c:out value='${oldProcessTemplateId}'/>">
currentFormTempleteId <input type="text" name="currentFormTempleteId" value="">
subProcessTempleteId <input type="text" name="subProcessTempleteId" value="">
<input type="submit" value="selectTemplate">
</form>
</body>
</html>
