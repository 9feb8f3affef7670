<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- WorkflowPredictionController.prediction: prediction: the predicted process (predictionProcessVO, JSON) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>showPredictionResult</title>
<script type="text/javascript">
var predictionProcessVO = ${empty predictionProcessVO ? 'null' : predictionProcessVO};
</script>
</head>
<body>
<h1>showPredictionResult</h1>
</body>
</html>
