<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FileController.initFile: initFile: the attachments of the sample reference (attachmentsJSON for the script); saved through saveFile --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>inituploadfile</title>
<script type="text/javascript">
var attachmentsJSON = ${empty attachmentsJSON ? 'null' : attachmentsJSON};
</script>
</head>
<body>
<h1>inituploadfile</h1>
<form method="post" action="<c:url value='/file.do'/>">
<input type="hidden" name="method" value="saveFile">
<input type="submit" value="saveFile">
</form>
</body>
</html>
