<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkFlowDesignerController.showNodeProperty (/workflow/designer.do): the properties of a node of a process or case --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>workflowShowNodeProperty</title>
</head>
<body>
<table>
<tr><th>isSNRole</th><td><c:out value="${isSNRole}"/></td></tr>
<tr><th>tolerantModel</th><td><c:out value="${tolerantModel}"/></td></tr>
<tr><th>nodeName</th><td><c:out value="${nodeName}"/></td></tr>
<tr><th>nodePolicy</th><td><c:out value="${nodePolicy}"/></td></tr>
<tr><th>matchScope</th><td><c:out value="${matchScope}"/></td></tr>
<tr><th>nodeId</th><td><c:out value="${nodeId}"/></td></tr>
<tr><th>matchScopeSuffix</th><td><c:out value="${matchScopeSuffix}"/></td></tr>
<tr><th>v3xSuffix</th><td><c:out value="${v3xSuffix}"/></td></tr>
<tr><th>processMode</th><td><c:out value="${processMode}"/></td></tr>
<tr><th>state</th><td><c:out value="${state}"/></td></tr>
<tr><th>hst</th><td><c:out value="${hst}"/></td></tr>
<tr><th>hstv</th><td><c:out value="${hstv}"/></td></tr>
<tr><th>des</th><td><c:out value="${des}"/></td></tr>
<tr><th>remindTime</th><td><c:out value="${remindTime}"/></td></tr>
<tr><th>remindTimeString</th><td><c:out value="${remindTimeString}"/></td></tr>
<tr><th>dealTermType</th><td><c:out value="${dealTermType}"/></td></tr>
<tr><th>dealTermUserId</th><td><c:out value="${dealTermUserId}"/></td></tr>
<tr><th>dealTermUserName</th><td><c:out value="${dealTermUserName}"/></td></tr>
<tr><th>dealTime</th><td><c:out value="${dealTime}"/></td></tr>
<tr><th>deadLine</th><td><c:out value="${deadLine}"/></td></tr>
<tr><th>receiveTime</th><td><c:out value="${receiveTime}"/></td></tr>
<tr><th>completeTime</th><td><c:out value="${completeTime}"/></td></tr>
<tr><th>isOvertopTime</th><td><c:out value="${isOvertopTime}"/></td></tr>
<tr><th>desc</th><td><c:out value="${desc}"/></td></tr>
<tr><th>queryType</th><td><c:out value="${queryType}"/></td></tr>
<tr><th>statisticsType</th><td><c:out value="${statisticsType}"/></td></tr>
<tr><th>queryIds</th><td><c:out value="${queryIds}"/></td></tr>
<tr><th>statisticsIds</th><td><c:out value="${statisticsIds}"/></td></tr>
<tr><th>queryIdsText</th><td><c:out value="${queryIdsText}"/></td></tr>
<tr><th>statisticsIdsText</th><td><c:out value="${statisticsIdsText}"/></td></tr>
<tr><th>display</th><td><c:out value="${display}"/></td></tr>
<tr><th>isTemplete</th><td><c:out value="${isTemplete}"/></td></tr>
<tr><th>disable2</th><td><c:out value="${disable2}"/></td></tr>
<tr><th>nodePolicyExplainUrl</th><td><c:out value="${nodePolicyExplainUrl}"/></td></tr>
<tr><th>na</th><td><c:out value="${na}"/></td></tr>
<tr><th>rup</th><td><c:out value="${rup}"/></td></tr>
<tr><th>pup</th><td><c:out value="${pup}"/></td></tr>
<tr><th>partyId</th><td><c:out value="${partyId}"/></td></tr>
<tr><th>partyType</th><td><c:out value="${partyType}"/></td></tr>
</table>
<table id="mutilDisplayList">
<tr><th>view</th><th>display</th></tr>
<c:forEach var="item" items="${mutilDisplayList}">
<tr><td><c:out value="${item[0]}"/></td><td><c:out value="${item[1]}"/></td></tr>
</c:forEach>
</table>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="showDealExplain"/><c:param name="desc" value="${desc}"/></c:url>
<a href="<c:out value='${u}'/>">the note</a>
<c:url var="u" value="/workflow/designer.do"><c:param name="method" value="policyExplain"/><c:param name="type" value="${nodePolicy}"/></c:url>
<a href="<c:out value='${u}'/>">policy explained</a>
</body>
</html>
