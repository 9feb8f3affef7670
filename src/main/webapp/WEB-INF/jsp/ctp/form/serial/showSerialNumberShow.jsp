<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- SerialNumberController.showSerialNumberView: one serial number, to edit and save --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>serial number</title>
</head>
<body>
<table>
<tr><th>variableName</th><td><c:out value="${ffmyfrm.variableName}"/></td></tr>
<tr><th>prefix</th><td><c:out value="${ffmyfrm.prefix}"/></td></tr>
<tr><th>digit</th><td><c:out value="${ffmyfrm.digit}"/></td></tr>
<tr><th>minValue</th><td><c:out value="${ffmyfrm.minValue}"/></td></tr>
<tr><th>value</th><td><c:out value="${ffmyfrm.value}"/></td></tr>
<tr><th>suffix</th><td><c:out value="${ffmyfrm.suffix}"/></td></tr>
<tr><th>timeDate</th><td><c:out value="${ffmyfrm.timeDate}"/></td></tr>
<tr><th>ruleReset</th><td><c:out value="${ffmyfrm.ruleReset}"/></td></tr>
<tr><th>fixLenShow</th><td><c:out value="${ffmyfrm.fixLenShow}"/></td></tr>
<tr><th>textTimeBehind</th><td><c:out value="${ffmyfrm.textTimeBehind}"/></td></tr>
<tr><th>createDate</th><td><c:out value="${ffmyfrm.createDate}"/></td></tr>
</table>
<form action="<c:url value='/serialNumber.do'/>" method="post">
<input type="hidden" name="method" value="saveSerialNumberInfo">
<textarea name="_json_params" rows="4" cols="80">{"id":"<c:out value='${ffmyfrm.id}'/>","variableName":"<c:out value='${ffmyfrm.variableName}'/>","prefix":"<c:out value='${ffmyfrm.prefix}'/>","radio1":"1","minValue":"<c:out value='${ffmyfrm.minValue}'/>","suffix":"<c:out value='${ffmyfrm.suffix}'/>","radio5":"1","digit":"<c:out value='${ffmyfrm.digit}'/>","textTimeBehind":"<c:out value='${ffmyfrm.textTimeBehind}'/>"}</textarea><br>
<input type="submit" value="save">
</form>
</body>
</html>
