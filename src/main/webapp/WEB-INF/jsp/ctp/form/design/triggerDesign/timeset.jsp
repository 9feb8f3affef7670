<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerDesignController.triggerDateTimeSet and FormRelationViewController.triggerDateTimeSet: the time of a timed trigger, from the start of the work day --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>trigger time</title>
</head>
<body>
<table>
<tr><th>formName</th><td><c:out value="${formBean.formName}"/></td></tr>
<tr><th>timeQuartz</th><td><c:out value="${timeQuartz}"/></td></tr>
</table>
</body>
</html>
