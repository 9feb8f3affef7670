<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- TemplateApproveController.workFlowApproveForm: workFlowApproveForm: the approval form of a template version (a workflow with an approval node) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>tempalteApproveForm</title>
</head>
<body>
<h1>tempalteApproveForm</h1>
<table>
<tr><td>isNew</td><td><c:out value="${isNew}"/></td></tr>
<tr><td>templateRelreaseTime</td><td><c:out value="${templateRelreaseTime}"/></td></tr>
</table>
<table>
<tr><td>id</td><td><c:out value="${templateWorkFlowApprove.id}"/></td></tr>
<tr><td>type</td><td><c:out value="${templateWorkFlowApprove.type}"/></td></tr>
<tr><td>createDate</td><td><c:out value="${templateWorkFlowApprove.createDate}"/></td></tr>
<tr><td>templateID</td><td><c:out value="${templateWorkFlowApprove.templateID}"/></td></tr>
<tr><td>approveName</td><td><c:out value="${templateWorkFlowApprove.approveName}"/></td></tr>
<tr><td>version</td><td><c:out value="${templateWorkFlowApprove.version}"/></td></tr>
<tr><td>creater</td><td><c:out value="${templateWorkFlowApprove.creater}"/></td></tr>
<tr><td>modifier</td><td><c:out value="${templateWorkFlowApprove.modifier}"/></td></tr>
</table>
</body>
</html>
