<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- FormReportDesignController.goSetReportChartDialog: a dialog of the report designer; what is chosen goes back into reportDesign's form --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>set_reportChart_dialog</title>
</head>
<body>
<h1>set_reportChart_dialog</h1>
</body>
</html>
