<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormTriggerDesignController.fillBackDataFixFormList: the forms whose fill-back data can be repaired (the list comes by ajax) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fill back data fix forms</title>
</head>
<body>
<form action="<c:url value='/form/triggerDesign.do'/>" method="post">
<input type="hidden" name="method" value="showDataList">
formId <input type="text" name="formId"><br>
<input type="submit" value="data">
</form>
</body>
</html>
