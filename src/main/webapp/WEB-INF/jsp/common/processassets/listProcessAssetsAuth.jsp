<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ProcessAssetsController.listProcessAssetsAuth: the process assets authorisations list (rows from the manager's ajax); one is added or edited through newProcessAssetsAuth --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>listProcessAssetsAuth</title>
</head>
<body>
<h1>listProcessAssetsAuth</h1>
<form method="post" action="<c:url value='/processAssets.do'/>">
<input type="hidden" name="method" value="newProcessAssetsAuth">
id <input type="text" name="id"><br>
<input type="submit" value="newProcessAssetsAuth">
</form>
</body>
</html>
