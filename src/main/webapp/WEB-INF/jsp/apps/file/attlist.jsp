<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FileController.showFile: showFile: the attachments of the sample reference (attachmentsJSON for the script) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>attlist</title>
<script type="text/javascript">
var attachmentsJSON = ${empty attachmentsJSON ? 'null' : attachmentsJSON};
</script>
</head>
<body>
<h1>attlist</h1>
</body>
</html>
