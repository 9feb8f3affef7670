<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormFieldCustomRoleExtendController.formToPlug: formToPlug: the custom role plug-in of form fields (no model); saved through save (JSON parameters) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>roleCustomPlug</title>
</head>
<body>
<h1>roleCustomPlug</h1>
</body>
</html>
