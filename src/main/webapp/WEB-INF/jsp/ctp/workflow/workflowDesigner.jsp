<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showDiagram (/workflow/designer.do): the workflow of a process, template or case: its XML, logs, rules and what the designer may do --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowDesigner</title>
<script type="text/javascript">
var subProcessJson = ${empty subProcessJson ? 'null' : subProcessJson};
var subProcessSettingJson = ${empty subProcessSettingJson ? 'null' : subProcessSettingJson};
var process_event = ${empty process_event ? 'null' : process_event};
var case_log_xml = "${case_log_xml}";
var flash_args_xml = "${flash_args_xml}";
var workflowRule = "${workflowRule}";
var verifyResultXml = "${verifyResultXml}";
</script>
</head>
<body>
<table>
<tr><th>isHistoryFlag</th><td><c:out value="${isHistoryFlag}"/></td></tr>
<tr><th>formMutilOprationIds</th><td><c:out value="${formMutilOprationIds}"/></td></tr>
<tr><th>wendanId</th><td><c:out value="${wendanId}"/></td></tr>
<tr><th>oldProcessTemplateId</th><td><c:out value="${oldProcessTemplateId}"/></td></tr>
<tr><th>isTemplate</th><td><c:out value="${isTemplate}"/></td></tr>
<tr><th>processId</th><td><c:out value="${processId}"/></td></tr>
<tr><th>currentFormTempleteId</th><td><c:out value="${currentFormTempleteId}"/></td></tr>
<tr><th>superviseId</th><td><c:out value="${superviseId}"/></td></tr>
<tr><th>canAddSubProcess</th><td><c:out value="${canAddSubProcess}"/></td></tr>
<tr><th>appName</th><td><c:out value="${appName}"/></td></tr>
<tr><th>subAppName</th><td><c:out value="${subAppName}"/></td></tr>
<tr><th>urlParams</th><td><c:out value="${urlParams}"/></td></tr>
<tr><th>formApp</th><td><c:out value="${formApp}"/></td></tr>
<tr><th>scene</th><td><c:out value="${scene}"/></td></tr>
<tr><th>endFlag</th><td><c:out value="${endFlag}"/></td></tr>
<tr><th>editHelp</th><td><c:out value="${editHelp}"/></td></tr>
<tr><th>isModalDialog</th><td><c:out value="${isModalDialog}"/></td></tr>
<tr><th>selectPeoplePanels</th><td><c:out value="${selectPeoplePanels}"/></td></tr>
<tr><th>selectPeopleTypes</th><td><c:out value="${selectPeopleTypes}"/></td></tr>
<tr><th>flowPermAccountId</th><td><c:out value="${flowPermAccountId}"/></td></tr>
<tr><th>processState</th><td><c:out value="${processState}"/></td></tr>
<tr><th>stepBackCount</th><td><c:out value="${stepBackCount}"/></td></tr>
<tr><th>caseId</th><td><c:out value="${caseId}"/></td></tr>
<tr><th>defaultPolicyId</th><td><c:out value="${defaultPolicyId}"/></td></tr>
<tr><th>defaultPolicyName</th><td><c:out value="${defaultPolicyName}"/></td></tr>
<tr><th>showToMe</th><td><c:out value="${showToMe}"/></td></tr>
<tr><th>showReGo</th><td><c:out value="${showReGo}"/></td></tr>
<tr><th>showPeopleTip</th><td><c:out value="${showPeopleTip}"/></td></tr>
<tr><th>accountExcludeElements</th><td><c:out value="${accountExcludeElements}"/></td></tr>
<tr><th>dialogTitle</th><td><c:out value="${dialogTitle}"/></td></tr>
<tr><th>isShowAdvancedSetting</th><td><c:out value="${isShowAdvancedSetting}"/></td></tr>
</table>
<textarea id="case_workitem_log_xml" readonly><c:out value="${case_workitem_log_xml}"/></textarea>
<form action="<c:url value='/workflow/designer.do'/>" method="post">
<input type="hidden" name="method" value="sendWorkFlow">
processTemplateId <input type="text" name="processTemplateId" value="<c:out value='${processId}'/>">
processId <input type="text" name="processId" value="<c:out value='${processId}'/>">
caseId <input type="text" name="caseId" value="<c:out value='${caseId}'/>">
process_xml <textarea name="process_xml"><c:out value='${process_xml}'/></textarea>
workflow_node_peoples_input <input type="text" name="workflow_node_peoples_input" value="">
workflow_node_condition_input <input type="text" name="workflow_node_condition_input" value="">
workflow_newflow_input <input type="text" name="workflow_newflow_input" value="">
<input type="submit" value="sendWorkFlow">
</form>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showWorkitemList"/><c:param name="caseId" value="${caseId}"/><c:param name="processId" value="${processId}"/></c:url>
<a href="<c:out value='${u}'/>">work items</a>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showNodeProperty"/><c:param name="processId" value="${processId}"/><c:param name="appName" value="${appName}"/><c:param name="isTemplete" value="${isTemplate}"/><c:param name="isHistoryFlag" value="${isHistoryFlag}"/></c:url>
<a href="<c:out value='${u}'/>">node property</a>
<a href="<c:url value='/workflow/designer.do?method=advancedSetting'/>">advanced setting</a>
</body>
</html>
