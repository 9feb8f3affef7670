<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FileController.saveAssDoc: saveAssDoc: the related documents saved (attachmentsJSON for the script) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>assdoc</title>
<script type="text/javascript">
var attachmentsJSON = ${empty attachmentsJSON ? 'null' : attachmentsJSON};
</script>
</head>
<body>
<h1>assdoc</h1>
</body>
</html>
