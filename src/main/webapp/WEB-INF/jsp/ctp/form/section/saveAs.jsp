<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormSectionController.saveAs: saving a form section as another (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>save section as</title>
</head>
<body>
</body>
</html>
