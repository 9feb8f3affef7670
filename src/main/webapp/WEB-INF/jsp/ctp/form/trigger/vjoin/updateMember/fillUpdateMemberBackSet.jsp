<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerVjoin4CAP4Controller.triggerFillUpdateMemberBack (/form/formTriggerVjoin4CAP4.do): the fill-back of an updated external member --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fillUpdateMemberBackSet</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>oldFillBackValue</th><td><c:out value="${oldFillBackValue}"/></td></tr>
<tr><th>updateMemberField</th><td><c:out value="${updateMemberField}"/></td></tr>
</table>
</body>
</html>
