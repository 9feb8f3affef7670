<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- MicroServiceController.getDataTransferCofig/upgradeSlaveDatabase/updateDataTransferCofig: the data transfer settings of the micro-service database (getDataTransferCofig; upgradeSlaveDatabase and updateDataTransferCofig show it again); saved through updateDataTransferCofig --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>datatransfer</title>
</head>
<body>
<h1>datatransfer</h1>
<table>
<tr><td>mainDBVersion</td><td><c:out value="${mainDBVersion}"/></td></tr>
<tr><td>slaveDBVersion</td><td><c:out value="${slaveDBVersion}"/></td></tr>
<tr><td>isSameVersion</td><td><c:out value="${isSameVersion}"/></td></tr>
<tr><td>lastDate</td><td><c:out value="${lastDate}"/></td></tr>
<tr><td>showMsg</td><td><c:out value="${showMsg}"/></td></tr>
<tr><td>flag</td><td><c:out value="${flag}"/></td></tr>
<tr><td>serverIp</td><td><c:out value="${serverIp}"/></td></tr>
<tr><td>serverPort</td><td><c:out value="${serverPort}"/></td></tr>
<tr><td>dailyFlag</td><td><c:out value="${dailyFlag}"/></td></tr>
<tr><td>startHour</td><td><c:out value="${startHour}"/></td></tr>
<tr><td>startMinute</td><td><c:out value="${startMinute}"/></td></tr>
<tr><td>endHour</td><td><c:out value="${endHour}"/></td></tr>
<tr><td>endMinute</td><td><c:out value="${endMinute}"/></td></tr>
<tr><td>dateBefore</td><td><c:out value="${dateBefore}"/></td></tr>
<tr><td>confirmMsg</td><td><c:out value="${confirmMsg}"/></td></tr>
</table>
<form method="post" action="<c:url value='/microService.do'/>">
<input type="hidden" name="method" value="updateDataTransferCofig">
flag <input type="text" name="flag" value="<c:out value='${flag}'/>"><br>
serverIp <input type="text" name="serverIp" value="<c:out value='${serverIp}'/>"><br>
serverPort <input type="text" name="serverPort" value="<c:out value='${serverPort}'/>"><br>
dailyFlag <input type="text" name="dailyFlag" value="<c:out value='${dailyFlag}'/>"><br>
startHour <input type="text" name="startHour" value="<c:out value='${startHour}'/>"><br>
startMinute <input type="text" name="startMinute" value="<c:out value='${startMinute}'/>"><br>
endHour <input type="text" name="endHour" value="<c:out value='${endHour}'/>"><br>
endMinute <input type="text" name="endMinute" value="<c:out value='${endMinute}'/>"><br>
dateBefore <input type="text" name="dateBefore" value="<c:out value='${dateBefore}'/>"><br>
<input type="submit" value="updateDataTransferCofig">
</form>
<form method="post" action="<c:url value='/microService.do'/>">
<input type="hidden" name="method" value="upgradeSlaveDatabase">
<input type="submit" value="upgradeSlaveDatabase">
</form>
</body>
</html>
