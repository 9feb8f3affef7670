<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerCreateVjoinController.triggerFillMemberBack (/form/formTriggerCreateVjoin.do) and FormTriggerVjoin4CAP4Controller.triggerFillCreateVjoin4MemberBack (/form/formTriggerVjoin4CAP4.do): the fill-back of the created external unit's member --%>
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
