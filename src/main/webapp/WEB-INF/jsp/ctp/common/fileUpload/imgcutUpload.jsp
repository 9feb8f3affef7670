<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- ImagecutUploadController.imgCutting: the picture cutting of an uploaded picture: the ajax call
     imagecutManager.imgCuttingAndSave with the picture's file id, its size, the cut box and the format; it answers the
     id of the cut picture (the original is deleted) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>imgcutUpload</title>
</head>
<body>
<h1>imgcutUpload</h1>
<form method="post" action="<c:url value='/ajax.do'/>">
<input type="hidden" name="method" value="ajaxAction">
<input type="hidden" name="managerName" value="imagecutManager">
<input type="hidden" name="managerMethod" value="imgCuttingAndSave">
arguments <input type="text" name="arguments" size="120"
 value='[{"originalImgFileId":"","originalWidth":"","originalHeight":"","x":"0","y":"0","w":"","h":"","formatName":"png"}]'><br>
<input type="submit" value="imgCuttingAndSave">
</form>
</body>
</html>
