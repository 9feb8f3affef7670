<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- FormReportDesignController.goSortColumnInfo: a dialog of the report designer; what is chosen goes back into reportDesign's form --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>set_sort_info</title>
</head>
<body>
<h1>set_sort_info</h1>
</body>
</html>
