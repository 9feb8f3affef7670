<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.setWorkflowNodeProperty (/workflow/designer.do): the properties of a node to set: policy, deadline, form views, matching --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>setWorkflowNodeProperty</title>
</head>
<body>
<table>
<tr><th>defaultDealTerm</th><td><c:out value="${defaultDealTerm}"/></td></tr>
<tr><th>policyId_es</th><td><c:out value="${policyId_es}"/></td></tr>
<tr><th>nodeId</th><td><c:out value="${nodeId}"/></td></tr>
<tr><th>formqsFlag</th><td><c:out value="${formqsFlag}"/></td></tr>
<tr><th>queryType</th><td><c:out value="${queryType}"/></td></tr>
<tr><th>statisticsType</th><td><c:out value="${statisticsType}"/></td></tr>
<tr><th>queryIds</th><td><c:out value="${queryIds}"/></td></tr>
<tr><th>statisticsIds</th><td><c:out value="${statisticsIds}"/></td></tr>
<tr><th>queryIdsText</th><td><c:out value="${queryIdsText}"/></td></tr>
<tr><th>statisticsIdsText</th><td><c:out value="${statisticsIdsText}"/></td></tr>
<tr><th>defaultTolerantModel</th><td><c:out value="${defaultTolerantModel}"/></td></tr>
<tr><th>isMatchup</th><td><c:out value="${isMatchup}"/></td></tr>
<tr><th>nodeName</th><td><c:out value="${nodeName}"/></td></tr>
<tr><th>policyId</th><td><c:out value="${policyId}"/></td></tr>
<tr><th>dealTerm</th><td><c:out value="${dealTerm}"/></td></tr>
<tr><th>remindTime</th><td><c:out value="${remindTime}"/></td></tr>
<tr><th>processMode</th><td><c:out value="${processMode}"/></td></tr>
<tr><th>isTemplete</th><td><c:out value="${isTemplete}"/></td></tr>
<tr><th>isFromTemplete</th><td><c:out value="${isFromTemplete}"/></td></tr>
<tr><th>formApp</th><td><c:out value="${formApp}"/></td></tr>
<tr><th>form</th><td><c:out value="${form}"/></td></tr>
<tr><th>operationName</th><td><c:out value="${operationName}"/></td></tr>
<tr><th>nodeType</th><td><c:out value="${nodeType}"/></td></tr>
<tr><th>isEditor</th><td><c:out value="${isEditor}"/></td></tr>
<tr><th>nodePolicyName</th><td><c:out value="${nodePolicyName}"/></td></tr>
<tr><th>partyType</th><td><c:out value="${partyType}"/></td></tr>
<tr><th>partyId</th><td><c:out value="${partyId}"/></td></tr>
<tr><th>formField</th><td><c:out value="${formField}"/></td></tr>
<tr><th>dealTermType</th><td><c:out value="${dealTermType}"/></td></tr>
<tr><th>dealTermUserId</th><td><c:out value="${dealTermUserId}"/></td></tr>
<tr><th>dealTermUserName</th><td><c:out value="${dealTermUserName}"/></td></tr>
<tr><th>matchScope</th><td><c:out value="${matchScope}"/></td></tr>
<tr><th>isShowApplyToAll</th><td><c:out value="${isShowApplyToAll}"/></td></tr>
<tr><th>isShowMatchScope</th><td><c:out value="${isShowMatchScope}"/></td></tr>
<tr><th>isRootPost</th><td><c:out value="${isRootPost}"/></td></tr>
<tr><th>isGroupVersion</th><td><c:out value="${isGroupVersion}"/></td></tr>
<tr><th>formFieldString</th><td><c:out value="${formFieldString}"/></td></tr>
<tr><th>flag1</th><td><c:out value="${flag1}"/></td></tr>
<tr><th>flag2</th><td><c:out value="${flag2}"/></td></tr>
<tr><th>disable0</th><td><c:out value="${disable0}"/></td></tr>
<tr><th>disable1</th><td><c:out value="${disable1}"/></td></tr>
<tr><th>disable2</th><td><c:out value="${disable2}"/></td></tr>
<tr><th>nodePolicyExplainUrl</th><td><c:out value="${nodePolicyExplainUrl}"/></td></tr>
<tr><th>processModeDisable</th><td><c:out value="${processModeDisable}"/></td></tr>
<tr><th>processModeDisableClass</th><td><c:out value="${processModeDisableClass}"/></td></tr>
<tr><th>singleChecked</th><td><c:out value="${singleChecked}"/></td></tr>
<tr><th>allChecked</th><td><c:out value="${allChecked}"/></td></tr>
<tr><th>multipleChecked</th><td><c:out value="${multipleChecked}"/></td></tr>
<tr><th>competitionChecked</th><td><c:out value="${competitionChecked}"/></td></tr>
<tr><th>matchScope2Checked</th><td><c:out value="${matchScope2Checked}"/></td></tr>
<tr><th>matchScope5Checked</th><td><c:out value="${matchScope5Checked}"/></td></tr>
<tr><th>matchScope1Checked</th><td><c:out value="${matchScope1Checked}"/></td></tr>
<tr><th>matchScope3Checked</th><td><c:out value="${matchScope3Checked}"/></td></tr>
<tr><th>matchScope4Checked</th><td><c:out value="${matchScope4Checked}"/></td></tr>
<tr><th>matchScope1AChecked</th><td><c:out value="${matchScope1AChecked}"/></td></tr>
<tr><th>isFormTemplate</th><td><c:out value="${isFormTemplate}"/></td></tr>
<tr><th>formAndOperationDisable</th><td><c:out value="${formAndOperationDisable}"/></td></tr>
<tr><th>currentFormOperation</th><td><c:out value="${currentFormOperation}"/></td></tr>
<tr><th>caseId</th><td><c:out value="${caseId}"/></td></tr>
<tr><th>_isTemplete</th><td><c:out value="${_isTemplete}"/></td></tr>
<tr><th>hasNewflow</th><td><c:out value="${hasNewflow}"/></td></tr>
<tr><th>desc</th><td><c:out value="${desc}"/></td></tr>
<tr><th>nodeState</th><td><c:out value="${nodeState}"/></td></tr>
<tr><th>isProIncludeChild</th><td><c:out value="${isProIncludeChild}"/></td></tr>
<tr><th>scene</th><td><c:out value="${scene}"/></td></tr>
<tr><th>isFormAdvanced</th><td><c:out value="${isFormAdvanced}"/></td></tr>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>flowPermAccountId</th><td><c:out value="${flowPermAccountId}"/></td></tr>
<tr><th>rup</th><td><c:out value="${rup}"/></td></tr>
<tr><th>pup</th><td><c:out value="${pup}"/></td></tr>
<tr><th>na</th><td><c:out value="${na}"/></td></tr>
<tr><th>isShowAdvancedSetting</th><td><c:out value="${isShowAdvancedSetting}"/></td></tr>
<tr><th>isShowNodeDeadLine</th><td><c:out value="${isShowNodeDeadLine}"/></td></tr>
</table>
<table id="selectedFormViewMap">
<c:forEach var="e" items="${selectedFormViewMap}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<table id="selectedFormViewOperationMap">
<c:forEach var="e" items="${selectedFormViewOperationMap}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value}"/></td></tr>
</c:forEach>
</table>
<table id="nodeBindMutiFormViewMap">
<c:forEach var="e" items="${nodeBindMutiFormViewMap}">
<tr><th><c:out value="${e.key}"/></th><td><c:out value="${e.value.formName}"/></td></tr>
</c:forEach>
</table>
<table id="views">
<tr><th>id</th><th>formViewName</th><th>formViewType</th></tr>
<c:forEach var="item" items="${views}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.formViewName}"/></td><td><c:out value="${item.formViewType}"/></td></tr>
</c:forEach>
</table>
<table id="nodeAuthorityList">
<tr><th>value</th><th>name</th><th>isEnabled</th></tr>
<c:forEach var="item" items="${nodeAuthorityList}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td><td><c:out value="${item.isEnabled}"/></td></tr>
</c:forEach>
</table>
<table id="nodeDeadlineTimeList">
<tr><th>value</th><th>name</th></tr>
<c:forEach var="item" items="${nodeDeadlineTimeList}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
<table id="nodeRemindTimeList">
<tr><th>value</th><th>name</th></tr>
<c:forEach var="item" items="${nodeRemindTimeList}">
<tr><td><c:out value="${item.value}"/></td><td><c:out value="${item.name}"/></td></tr>
</c:forEach>
</table>
<table id="nodeBindFormViewList">
<tr><th>id</th><th>formName</th><th>operations</th><th>category</th></tr>
<c:forEach var="item" items="${nodeBindFormViewList}">
<tr><td><c:out value="${item.id}"/></td><td><c:out value="${item.formName}"/></td><td><c:out value="${item.operations}"/></td><td><c:out value="${item.category}"/></td></tr>
</c:forEach>
</table>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="propertyBind"/><c:param name="type" value="${queryType}"/><c:param name="formApp" value="${formApp}"/><c:param name="selectedIds" value="${queryIds}"/></c:url>
<a href="<c:out value='${u}'/>">bind queries</a>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="propertyBind"/><c:param name="type" value="${statisticsType}"/><c:param name="formApp" value="${formApp}"/><c:param name="selectedIds" value="${statisticsIds}"/></c:url>
<a href="<c:out value='${u}'/>">bind statistics</a>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="policyExplain"/><c:param name="type" value="${policyId}"/></c:url>
<a href="<c:out value='${u}'/>">policy explained</a>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showMatchScopeExplain"/><c:param name="isGroup" value="${isGroupVersion}"/></c:url>
<a href="<c:out value='${u}'/>">match scope explained</a>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showDealExplain"/><c:param name="desc" value="${desc}"/></c:url>
<a href="<c:out value='${u}'/>">the note</a>
<a href="<c:url value='/workflow/designer.do?method=advancedSetting'/>">advanced setting</a>
</body>
</html>
