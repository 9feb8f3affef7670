<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- FileController.index/saveFile: a file's name and length (index), or the attachments saved (saveFile, attachmentsJSON for the script); they are listed through showFile --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>selfupload</title>
<script type="text/javascript">
var attachmentsJSON = ${empty attachmentsJSON ? 'null' : attachmentsJSON};
</script>
</head>
<body>
<h1>selfupload</h1>
<table>
<tr><td>filename</td><td><c:out value="${filename}"/></td></tr>
<tr><td>filelength</td><td><c:out value="${filelength}"/></td></tr>
</table>
<form method="post" action="<c:url value='/file.do'/>">
<input type="hidden" name="method" value="showFile">
<input type="submit" value="showFile">
</form>
</body>
</html>
