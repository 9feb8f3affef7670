<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormReportViewController.goIndexRight: the query conditions of a form report (fields, saved query, state conditions as JSON for the script); the report is run through showReportGrid, a saved query deleted through delMyQuery --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>index_right</title>
<script type="text/javascript">
var showDataList = ${empty showDataList ? 'null' : showDataList};
var stateCon = ${empty stateCon ? 'null' : stateCon};
var finishedFlagValues = ${empty finishedFlagValues ? 'null' : finishedFlagValues};
var stateValues = ${empty stateValues ? 'null' : stateValues};
var ratifyFlagValues = ${empty ratifyFlagValues ? 'null' : ratifyFlagValues};
</script>
</head>
<body>
<h1>index_right</h1>
<table>
<tr><td>reportId</td><td><c:out value="${reportId}"/></td></tr>
<tr><td>formid</td><td><c:out value="${formid}"/></td></tr>
<tr><td>type</td><td><c:out value="${type}"/></td></tr>
<tr><td>deeId</td><td><c:out value="${deeId}"/></td></tr>
<tr><td>dee</td><td><c:out value="${dee}"/></td></tr>
<tr><td>fieldSize</td><td><c:out value="${fieldSize}"/></td></tr>
<tr><td>hasFastCondition</td><td><c:out value="${hasFastCondition}"/></td></tr>
<tr><td>isAcross</td><td><c:out value="${isAcross}"/></td></tr>
<tr><td>fromPortal</td><td><c:out value="${fromPortal}"/></td></tr>
<tr><td>rowSumType</td><td><c:out value="${rowSumType}"/></td></tr>
<tr><td>stateLabel</td><td><c:out value="${stateLabel}"/></td></tr>
<tr><td>ratifyLabel</td><td><c:out value="${ratifyLabel}"/></td></tr>
<tr><td>infoxml</td><td><c:out value="${infoxml}"/></td></tr>
<tr><td>saveShowDataList</td><td><c:out value="${saveShowDataList}"/></td></tr>
<tr><td>saveRowSumType</td><td><c:out value="${saveRowSumType}"/></td></tr>
<tr><td>reportSave</td><td><c:out value="${reportSave.name}"/></td></tr>
</table>
<table>
<tr><th>name</th><th>display</th><th>fieldType</th></tr>
<c:forEach items="${fields}" var="item">
<tr><td><c:out value="${item.name}"/></td><td><c:out value="${item.display}"/></td><td><c:out value="${item.fieldType}"/></td></tr>
</c:forEach>
</table>
<table>
<c:forEach items="${userConditionList}" var="item">
<tr><td><c:out value="${item}"/></td></tr>
</c:forEach>
</table>
<form method="post" action="<c:url value='/report/queryReport.do'/>">
<input type="hidden" name="method" value="showReportGrid">
<input type="hidden" name="reportId" value="<c:out value='${reportId}'/>">
<input type="hidden" name="fromPortal" value="<c:out value='${fromPortal}'/>">
<input type="hidden" name="reportSaveId" value="<c:out value='${reportSave.id}'/>">
userCondition <input type="text" name="userCondition"><br>
userFastCon <input type="text" name="userFastCon"><br>
stateCon <input type="text" name="stateCon"><br>
summaryType <input type="text" name="summaryType"><br>
<input type="submit" value="showReportGrid">
</form>
<form method="post" action="<c:url value='/report/queryReport.do'/>">
<input type="hidden" name="method" value="delMyQuery">
<input type="hidden" name="rsId" value="<c:out value='${reportSave.id}'/>">
<input type="submit" value="delMyQuery">
</form>
</body>
</html>
