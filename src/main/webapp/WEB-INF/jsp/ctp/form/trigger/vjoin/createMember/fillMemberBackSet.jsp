<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerCreateVjoinMemberController.triggerFillMemberBack (/form/formTriggerCreateVjoinMember.do) and FormTriggerVjoin4CAP4Controller.triggerFillCreateMemberBack (/form/formTriggerVjoin4CAP4.do): the fill-back of a created external member --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fillMemberBackSet</title>
</head>
<body>
<table>
<tr><th>formId</th><td><c:out value="${formId}"/></td></tr>
<tr><th>oldFillBackValue</th><td><c:out value="${oldFillBackValue}"/></td></tr>
</table>
</body>
</html>
