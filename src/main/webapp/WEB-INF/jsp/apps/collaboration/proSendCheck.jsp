<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- TemplateApproveController.dealWithApproveWorkFlowInfo/approveWorkFlowHistoryInfo: a template's workflow approval: the version to approve and its approval records (dealWithApproveWorkFlowInfo for the pending affair, approveWorkFlowHistoryInfo for a past one) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>proSendCheck</title>
</head>
<body>
<h1>proSendCheck</h1>
<table>
<tr><td>isDelete</td><td><c:out value="${isDelete}"/></td></tr>
<tr><td>state</td><td><c:out value="${state}"/></td></tr>
<tr><td>flagShow</td><td><c:out value="${flagShow}"/></td></tr>
<tr><td>content</td><td><c:out value="${content}"/></td></tr>
<tr><td>approveId</td><td><c:out value="${approveId}"/></td></tr>
<tr><td>affairId</td><td><c:out value="${affairId}"/></td></tr>
<tr><td>subject</td><td><c:out value="${subject}"/></td></tr>
<tr><td>showSubject</td><td><c:out value="${showSubject}"/></td></tr>
<tr><td>templateIdHistory</td><td><c:out value="${templateIdHistory}"/></td></tr>
</table>
<table>
<tr><td>handle</td><td><c:out value="${handle}"/></td></tr>
<tr><td>template</td><td><c:out value="${ctpTemplate.subject}"/></td></tr>
<tr><td>approveName</td><td><c:out value="${templateApprovePO.approveName}"/></td></tr>
<tr><td>version</td><td><c:out value="${templateApprovePO.version}"/></td></tr>
<tr><td>remark</td><td><c:out value="${templateApprovePO.remark}"/></td></tr>
<tr><td>ApproveDetailSize</td><td><c:out value="${ApproveDetailSize}"/></td></tr>
</table>
<table>
<tr><th>createDate</th><th>creater</th><th>typeValue</th><th>opinion</th></tr>
<c:forEach items="${ApproveDetails}" var="item">
<tr><td><c:out value="${item.createDate}"/></td><td><c:out value="${item.creater}"/></td><td><c:out value="${item.typeValue}"/></td><td><c:out value="${item.opinion}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
