<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FormAuthDesignController.formDesignAuthSlave: the authorities of a sub table (no model) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>sub table authority</title>
</head>
<body>
</body>
</html>
