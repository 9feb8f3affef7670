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
<input type="hidden" name="id" value="<c:out value='${ffmyfrm.id}'/>">
variableName <input type="text" name="variableName" value="<c:out value='${ffmyfrm.variableName}'/>"><br>
prefix <input type="text" name="prefix" value="<c:out value='${ffmyfrm.prefix}'/>"><br>
<input type="checkbox" name="radio1" value="1"> radio1<br>
<input type="checkbox" name="radio2" value="1"> radio2<br>
<input type="checkbox" name="radio3" value="1"> radio3<br>
<input type="checkbox" name="radio4" value="1"> radio4<br>
minValue <input type="text" name="minValue" value="<c:out value='${ffmyfrm.minValue}'/>"><br>
suffix <input type="text" name="suffix" value="<c:out value='${ffmyfrm.suffix}'/>"><br>
<input type="checkbox" name="radio5" value="1"> radio5<br>
<input type="checkbox" name="radio6" value="1"> radio6<br>
<input type="checkbox" name="radio7" value="1"> radio7<br>
<input type="checkbox" name="radio8" value="1"> radio8<br>
digit <input type="text" name="digit" value="<c:out value='${ffmyfrm.digit}'/>"><br>
<input type="checkbox" name="fixLenShow" value="1"> fixLenShow<br>
textTimeBehind <input type="text" name="textTimeBehind" value="<c:out value='${ffmyfrm.textTimeBehind}'/>"><br>
<input type="submit" value="save">
</form>
</body>
</html>
