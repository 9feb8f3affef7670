<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- DataI18nController.batchSet: the values of many multi-language data at once (the languages as JSON for the script) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>batchSet</title>
<script type="text/javascript">
var allLocales = ${empty allLocales ? 'null' : allLocales};
</script>
</head>
<body>
<h1>batchSet</h1>
</body>
</html>
